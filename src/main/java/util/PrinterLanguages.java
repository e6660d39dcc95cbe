package util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import app.printer.settings2.PrinterSettings;
import jalvivia.api.Constant;
import jalvivia.api.JalviviaMediaTypes;
import jalvivia.api.command.CommandBytesInBase64;
import jalvivia.api.command.CommandParcelable;
import jalvivia.sdk.JalviviaPrintJob;
import ru.a402d.rawbtprinter.RawPrinterApp;

/**
 * The printer languages with a sample text in each, the raw JSON lists of the screens, and print
 * requests of other apps turned into jobs.
 */
public class PrinterLanguages {

    /**
     * Language codes in the order of the printer_languages array; "" is the default.
     */
    public static final List<String> languages = Arrays.asList(
            "", "en", "ru", "uk", "be", "bg", "sr", "mk", "kk", "de", "fr", "es", "it", "nl", "pt",
            "da", "nb", "no", "pl", "cs", "sk", "hu", "ro", "hr", "sl", "el", "lt", "lv", "et");

    // a sentence with the letters of each language, in the order of languages
    private static final String[] samples = {
            "The quick brown fox jumps over the lazy dog",
            "The quick brown fox jumps over the lazy dog",
            "Съешь же ещё этих мягких французских булок, да выпей чаю",
            "Чуєш їх, доцю, га? Кумедна ж ти, прощайся без ґольфів!",
            "У Іўі худы жвавы чорт у зялёнай камізэльцы пабег пад’есці фаршу з юшкай",
            "Ах, чудна българска земьо, полюшвай цъфтящи жита",
            "Фијуче ветар у шибљу, леди пасаже и куће иза њих и гунђа у оџацима",
            "Ѕидарски пејзаж: шугав билмез со чудење џвака ќофте и кељ на туѓ цех",
            "Әсем Қазақстан: ғылым, ұлт, үміт, өнер, жаңа һәм ірі",
            "Victor jagt zwölf Boxkämpfer quer über den großen Sylter Deich",
            "Voix ambiguë d’un cœur qui, au zéphyr, préfère les jattes de kiwis",
            "El veloz murciélago hindú comía feliz cardillo y kiwi; la cigüeña tocaba el saxofón",
            "Quel vituperabile xenofobo zelante assaggia il whisky ed esclama: alleluja!",
            "Pa’s wijze lynx bezag vroom het fikse aquaduct",
            "Luís argüia à Júlia que «brações, fé, chá, óxido, pôr, zângão» eram palavras do português",
            "Høj bly gom vandt fræk sexquiz på wc",
            "Vår sære Zulu fra badeøya spilte jo whist og quickstep i min taxi",
            "Vår sære Zulu fra badeøya spilte jo whist og quickstep i min taxi",
            "Pchnąć w tę łódź jeża lub ośm skrzyń fig",
            "Příliš žluťoučký kůň úpěl ďábelské ódy",
            "Kŕdeľ šťastných ďatľov učí pri ústí Váhu mĺkveho koňa obhrýzať kôru",
            "Árvíztűrő tükörfúrógép",
            "Înjurând pițigăiat, zoofobul comandă vexat whisky și tequila",
            "Gojazni đačić s biciklom drži hmelj i finu vatu u džepu nošnje",
            "Šerif bo za vajo spet kuhal domače žgance",
            "Ξεσκεπάζω την ψυχοφθόρα βδελυγμία",
            "Įlinkdama fechtuotojo špaga sublykčiojusi pragręžė apvalų arbūzą",
            "Glāžšķūņa rūķīši dzērumā čiepj Baha koncertflīģeļu vākus",
            "Põdur Zagrebi tšellomängija-följetonist Ciqo külmetas kehvas garaažis"
    };

    /**
     * A line in that language, to test the printer's code page; English for an unknown one.
     */
    public static String getSampleText(String lang) {
        int i = languages.indexOf(lang);
        return samples[Math.max(i, 0)];
    }

    /**
     * A raw resource holding a JSON object of strings.
     */
    public static Map<String, String> loadMap(Context context, int rawId) {
        return readJson(context, rawId, new TypeToken<Map<String, String>>() {}.getType());
    }

    /**
     * A raw resource holding a JSON array of string arrays (e.g. codes and their labels).
     */
    public static String[][] loadStringArrays(Context context, int rawId) {
        return readJson(context, rawId, String[][].class);
    }

    private static <T> T readJson(Context context, int rawId, Type type) {
        try (Reader r = new InputStreamReader(context.getResources().openRawResource(rawId), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(r, type);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * What a print request carries: a file (uri, with what it holds) or a text.
     */
    public static class PrintData {
        public Uri uri;
        public Constant.JALVIVIA_CONTENT_TYPE tip;
        public String text;
    }

    /**
     * The file of EXTRA_STREAM (or the data of ACTION_VIEW), else the text of EXTRA_TEXT or of the
     * "jalvivia" extra; null when the intent has none.
     */
    public static PrintData parse(Intent intent) {
        PrintData data = new PrintData();
        data.uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (data.uri == null && Intent.ACTION_VIEW.equals(intent.getAction())) data.uri = intent.getData();
        if (data.uri != null) {
            data.tip = JalviviaMediaTypes.detectContentType(RawPrinterApp.getAppContext(), data.uri, intent.getType());
            return data;
        }
        CharSequence text = intent.getCharSequenceExtra(Intent.EXTRA_TEXT);
        if (text == null) text = intent.getStringExtra("jalvivia");
        if (text == null) return null;
        data.text = text.toString();
        return data;
    }

    /**
     * A job of a request's text: "base64,..." is raw printer data, any other text is printed as
     * text in the app's text settings.
     */
    public static JalviviaPrintJob createJob(String text, PrinterSettings settings, Context context) {
        JalviviaPrintJob job = new JalviviaPrintJob();
        if (text.startsWith("base64,")) {
            job.add(new CommandBytesInBase64(Base64.decode(text.substring(7), Base64.DEFAULT)));
        } else {
            job.println(text, settings.createStringAttributes());
        }
        return job;
    }

    /**
     * A job of what a shared intent carries (see parse); null when it carries nothing.
     */
    public static JalviviaPrintJob jobFromIntent(Intent intent, PrinterSettings settings) {
        PrintData data = parse(intent);
        if (data == null) return null;
        if (data.uri == null) return createJob(data.text, settings, RawPrinterApp.getAppContext());
        JalviviaPrintJob job = new JalviviaPrintJob();
        job.add(new CommandParcelable(data.uri, data.tip));
        return job;
    }
}
