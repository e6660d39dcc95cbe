/*
 * Checks that resource ids written as fixed numbers match the generated ones. Each entry in
 * public.xml must resolve to its own type and name. Each field in the nested classes of
 * AppResources, and the DimenIds values and R.ResourceIds listed here, must equal the same-named
 * field in R. A last test loads the manifest's package and label.
 */
package ru.a402d.rawbtprinter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.res.Resources;

import java.io.File;
import java.lang.reflect.Field;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.nio.file.Files;

import jalvivia.sdk.AppResources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The resource ids that the code writes as numbers are the resources it means, and they load. */
@RunWith(RobolectricTestRunner.class)
public class PinnedResourcesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void everyPinnedNumberNamesItsResource() throws Exception {
        String xml = new String(Files.readAllBytes(new File("src/main/res/values/public.xml").toPath()), "UTF-8");
        // Only entries with exactly eight lowercase hex digits match, and other forms are skipped
        // without notice.
        Matcher m = Pattern.compile("<public type=\"(\\w+)\" name=\"(\\w+)\" id=\"0x([0-9a-f]{8})\"").matcher(xml);
        Resources res = context.getResources();
        int count = 0;
        while (m.find()) {
            // Parsing as a long and then casting keeps ids of 0x80000000 and above, which are out
            // of range for Integer.parseInt.
            int id = (int) Long.parseLong(m.group(3), 16);
            assertEquals(m.group(1), res.getResourceTypeName(id));
            assertEquals(m.group(2), res.getResourceEntryName(id));
            count++;
        }
        // Stops the test from passing when the pattern matches nothing.
        assertFalse("no pinned ids found", count == 0);
    }

    @Test
    public void namedConstantsInTheCodeAreTheGeneratedIds() throws Exception {
        for (Class<?> type : AppResources.class.getDeclaredClasses()) {
            // Each nested class of AppResources must have an R nested class of the same simple
            // name; otherwise forName throws.
            Class<?> r = Class.forName(R.class.getName() + "$" + type.getSimpleName());
            for (Field f : type.getDeclaredFields()) {
                assertEquals(type.getSimpleName() + "." + f.getName(), r.getField(f.getName()).getInt(null), f.getInt(null));
            }
        }
        assertEquals(R.dimen.standard_dp_6, app.ids.DimenIds.standard_dp_6);
        assertEquals(R.dimen.standard_dp_60, app.ids.DimenIds.standard_dp_60);
        assertEquals(R.dimen.standard_dp_7, app.ids.DimenIds.standard_dp_7);
        // package R is shadowed by this package's class R here
        assertEquals(androidx.lifecycle.viewmodel.R.id.view_tree_view_model_store_owner,
                Class.forName("R.ResourceIds").getField("resourceId").getInt(null));
    }

    @Test
    public void manifestAndResourcesLoad() {
        assertEquals("ru.a402d.rawbtprinter", context.getPackageName());
        assertEquals(context.getString(R.string.app_name), context.getApplicationInfo().loadLabel(context.getPackageManager()).toString());
    }
}
