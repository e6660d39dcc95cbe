/*
 * Helpers for clients of the print service.
 */
package jalvivia.api;

import android.content.ComponentName;
import android.content.Intent;

public class JalviviaApiHelper {

    private static final String SERVICE_PACKAGE = "ru.a402d.rawbtprinter";
    private static final String SERVICE_CLASS = "ru.a402d.rawbtprinter.JalviViaPrintService";

    /**
     * An explicit Intent for bindService that names the app's own print service by package and
     * class.
     */
    public static Intent createExplicitIntent() {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(SERVICE_PACKAGE, SERVICE_CLASS));
        return intent;
    }
}
