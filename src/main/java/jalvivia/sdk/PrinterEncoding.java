/*
 * Printer code pages. For now only the locale lookup that PrinterSettings uses for its default
 * code page language.
 */
package jalvivia.sdk;

import android.content.Context;
import android.os.Build;

import java.util.Locale;

public class PrinterEncoding {

    /**
     * The first locale of the context's configuration.
     */
    public static Locale getCurrentLocale(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return context.getResources().getConfiguration().getLocales().get(0);
        }
        return context.getResources().getConfiguration().locale;
    }
}
