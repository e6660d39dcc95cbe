/*
 * Printer code pages: a name (cp866), the Java charset that encodes text for it (IBM866) and the
 * number that selects it on the printer (ESC t n; -1 when there is none to send). The tables are
 * the raw resources: cp_to_page (ESC/POS), cp_to_page_pt210 (Goojprt PT-210 and alike),
 * cp_to_star (Star), and default_cp, the usual code page of each language.
 */
package jalvivia.sdk;

import android.content.Context;
import android.os.Build;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class PrinterEncoding {

    private final String name;
    private final String charset;
    private final int value;

    private PrinterEncoding(String name, String charset, int value) {
        this.name = name;
        this.charset = charset;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    /**
     * The Java charset name, as String.getBytes(String) takes it.
     */
    public String getEncoding() {
        return charset;
    }

    /**
     * The code page number of ESC t n, or -1.
     */
    public int getValue() {
        return value;
    }

    /**
     * The ESC/POS code pages, in the order of cp_to_page.
     */
    public static List<PrinterEncoding> getCodePages(Context context) {
        return load(context, R.raw.cp_to_page);
    }

    /**
     * The ESC/POS code page of that name. A name not in the table (e.g. "UTF-8") is taken as a
     * charset name with no number to send.
     */
    public static PrinterEncoding getByName(String name, Context context) {
        PrinterEncoding pe = find(getCodePages(context), name);
        return pe != null ? pe : new PrinterEncoding(name, name, -1);
    }

    /**
     * The usual ESC/POS code page of a language ("ru", "de" ...).
     */
    public static PrinterEncoding getByLanguage(String language, Context context) {
        return byLanguage(R.raw.cp_to_page, language, context);
    }

    public static PrinterEncoding getByLanguageGoojprt(String language, Context context) {
        return byLanguage(R.raw.cp_to_page_pt210, language, context);
    }

    public static PrinterEncoding getByLanguageStar(String language, Context context) {
        return byLanguage(R.raw.cp_to_star, language, context);
    }

    /**
     * The first locale of the context's configuration.
     */
    public static Locale getCurrentLocale(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return context.getResources().getConfiguration().getLocales().get(0);
        }
        return context.getResources().getConfiguration().locale;
    }

    // the language's code page in that table; the "default" one when the language has none or
    // the table lacks it
    private static PrinterEncoding byLanguage(int table, String language, Context context) {
        JsonObject defaults = parse(context, R.raw.default_cp, JsonObject.class);
        String fallback = defaults.get("default").getAsString();
        String name = defaults.has(language) ? defaults.get(language).getAsString() : fallback;
        List<PrinterEncoding> codePages = load(context, table);
        PrinterEncoding pe = find(codePages, name);
        return pe != null ? pe : find(codePages, fallback);
    }

    private static PrinterEncoding find(List<PrinterEncoding> codePages, String name) {
        for (PrinterEncoding pe : codePages) {
            if (pe.name.equals(name)) return pe;
        }
        return null;
    }

    private static List<PrinterEncoding> load(Context context, int table) {
        return Arrays.asList(parse(context, table, PrinterEncoding[].class));
    }

    private static <T> T parse(Context context, int rawId, Class<T> type) {
        try (Reader r = new InputStreamReader(context.getResources().openRawResource(rawId), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(r, type);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
