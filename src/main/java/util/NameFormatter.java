package util;

/**
 * Turns a Bluetooth device name into the form printer names take: trimmed, spaces as "_";
 * a missing or blank name is "unknown".
 */
public abstract class NameFormatter {
    public static String normalize(String name) {
        if (name == null || name.trim().isEmpty()) return "unknown";
        return name.trim().replaceAll("\\s+", "_");
    }
}
