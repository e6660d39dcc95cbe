/*
 * Byte helpers for printer profiles, the terminal and print jobs.
 *
 * The byte syntax of a profile's init/finish commands and of the terminal's HEX mode: pairs of hex
 * digits are bytes, text in double quotes is sent as its characters, anything else separates.
 * Example: 1B 40 "Hello" 0A.
 */
package jalvivia.sdk.utils;

import android.content.Context;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.List;

import jalvivia.api.command.CommandParcelable;
import jalvivia.api.command.JalviviaCommand;
import jalvivia.sdk.JalviviaPrintJob;

public class JalviviaHelper {

    private static final char[] HEX_ARRAY = "0123456789ABCDEF".toCharArray();

    /**
     * The bytes of a profile's init/finish commands; quoted text is taken as UTF-8.
     */
    public static byte[] getBytes(String s) {
        try {
            return getBytesWithCp(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return new byte[0];
        }
    }

    /**
     * The bytes of a HEX-mode line; quoted text is encoded in the code page codePage.
     */
    public static byte[] getBytesWithCp(String s, String codePage) throws UnsupportedEncodingException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // terminal tokens separated by ';': hex pairs or "quoted" text, a control name (ESC, GS, ...)
        // or other text in the code page ("ESC;@;" resets the printer)
        if (s.contains(";")) {
            List<String> names = Arrays.asList("NUL", "SOH", "STX", "ETX", "EOT", "ENQ", "ACK", "BEL", "BS", "HT", "LF", "VT", "FF", "CR",
                    "SO", "SI", "DLE", "DC1", "DC2", "DC3", "DC4", "NAK", "SYN", "ETB", "CAN", "EM", "SUB", "ESC", "FS", "GS", "RS", "US");
            for (String token : s.split(";")) {
                byte[] b = token.matches("[0-9A-Fa-f\\s]*|.*\".*") ? getBytesWithCp(token, codePage)
                        : names.contains(token.trim()) ? new byte[]{(byte) names.indexOf(token.trim())} : token.getBytes(codePage);
                out.write(b, 0, b.length);
            }
            return out.toByteArray();
        }
        int nibble = -1;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '"') {
                int end = s.indexOf('"', i + 1);
                if (end < 0) end = s.length();
                byte[] text = s.substring(i + 1, end).getBytes(codePage);
                out.write(text, 0, text.length);
                i = end;
                nibble = -1;
                continue;
            }
            int d = Character.digit(c, 16);
            if (d < 0) {
                nibble = -1;
            } else if (nibble < 0) {
                nibble = d;
            } else {
                out.write(nibble * 16 + d);
                nibble = -1;
            }
        }
        return out.toByteArray();
    }

    /**
     * The first len bytes as upper-case hex without separators.
     */
    public static String bytesToHex(byte[] bytes, int len) {
        char[] hexChars = new char[len * 2];
        for (int j = 0; j < len; j++) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = HEX_ARRAY[v >>> 4];
            hexChars[j * 2 + 1] = HEX_ARRAY[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * The first len bytes as hex separated by spaces: "1B 40 0A".
     */
    public static String bytesToHexFormatted(byte[] bytes, int len) {
        StringBuilder sb = new StringBuilder();
        for (int j = 0; j < len; j++) {
            if (j > 0) sb.append(' ');
            sb.append(HEX_ARRAY[(bytes[j] & 0xFF) >>> 4]).append(HEX_ARRAY[bytes[j] & 0x0F]);
        }
        return sb.toString();
    }

    /**
     * One dump row of up to 8 bytes: the hex column padded to 8 bytes, then the printable
     * characters, others as '.': "1B 40 48 69             |.@Hi".
     */
    public static String bytesToHexWithAscii(byte[] bytes, int len) {
        StringBuilder sb = new StringBuilder(bytesToHexFormatted(bytes, len));
        while (sb.length() < 8 * 3) sb.append(' ');
        sb.append('|');
        for (int j = 0; j < len; j++) {
            int v = bytes[j] & 0xFF;
            sb.append(v >= 0x20 && v < 0x7F ? (char) v : '.');
        }
        return sb.toString();
    }

    /**
     * Copies the content of every stream command into a temp file of the app's cache and points
     * the command at it, so the service can still read it after the sending app's Uri grant ends.
     * File.deleteTempFiles removes these files after the job.
     */
    public static JalviviaPrintJob prepareJob(JalviviaPrintJob job, Context context) throws IOException {
        for (JalviviaCommand command : job.getCommands()) {
            if (!(command instanceof CommandParcelable)) continue;
            CommandParcelable stream = (CommandParcelable) command;
            java.io.File tmp = java.io.File.createTempFile(File.TEMP_PREFIX, null, context.getCacheDir());
            try (InputStream in = context.getContentResolver().openInputStream(Uri.parse(stream.getUri()));
                 OutputStream out = new FileOutputStream(tmp)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
            }
            stream.setUri(Uri.fromFile(tmp).toString());
        }
        return job;
    }
}
