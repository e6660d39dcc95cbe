package options;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The choices of the barcode screen's spinners. Entries are read by position: height p is p*12
 * dots (entry 0 stands for 162), width p is the module width (entry 0 stands for 3), font p is
 * font p+1; types and HRI positions are the values BarCodeDraw reads.
 */
public abstract class BarcodeOptions {
    private static final List<String> TYPES = Arrays.asList("upc_a", "upc_e", "ean8", "jan8", "ean13", "jan13",
            "code128", "gs1_128", "code93", "code39", "itf", "codabar",
            "databar_trunc", "databar_omni", "databar_expand", "databar_limit");
    private static final List<String> HRI_POSITIONS = Arrays.asList("none", "above", "below", "both");

    public static final Map<String, Integer> typeIndex = indexOf(TYPES);
    public static final Map<String, Integer> hriIndex = indexOf(HRI_POSITIONS);

    public static List<String> getHeights() {
        List<String> heights = new ArrayList<>();
        heights.add("162");
        for (int p = 1; p <= 21; p++) heights.add(String.valueOf(p * 12));
        return heights;
    }

    public static List<String> getWidths() {
        return Arrays.asList("3", "1", "2", "3", "4", "5", "6");
    }

    public static List<String> getFonts() {
        return Arrays.asList("A", "B");
    }

    public static List<String> getTypes() {
        return TYPES;
    }

    public static List<String> getHriPositions() {
        return HRI_POSITIONS;
    }

    private static Map<String, Integer> indexOf(List<String> values) {
        Map<String, Integer> index = new HashMap<>();
        for (int i = 0; i < values.size(); i++) index.put(values.get(i), i);
        return index;
    }
}
