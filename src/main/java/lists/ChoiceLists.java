package lists;

import java.util.Arrays;
import java.util.List;

/**
 * The choices of the QR screen's spinners, read by position: multiplier p is the module size p
 * (entry 0 stands for 3); type p is the prefix QrPrintFragment adds (Text, URL, Instagram,
 * WhatsApp, PayPal).
 */
public abstract class ChoiceLists {
    public static List<String> getMultiplyOptions() {
        return Arrays.asList("3", "1", "2", "3", "4", "5", "6", "7", "8");
    }

    public static List<String> getQrTypes() {
        return Arrays.asList("Text", "URL", "Instagram", "WhatsApp", "PayPal");
    }
}
