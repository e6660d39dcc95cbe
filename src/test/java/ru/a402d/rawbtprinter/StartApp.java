package ru.a402d.rawbtprinter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import jalvivia.api.JalviviaApiHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import ru.a402d.rawbtprinter.activity.MainActivity;

/**
 * Not a test: starts the app as Android does (README "Start"). Builds the launcher activity of the
 * manifest, under the manifest's Application, with an intent made of -D properties, lets the main
 * looper run, prints the title and the visible texts and saves a PNG. Like Android, it lets the
 * bind of the app's own print service reach JalviViaPrintService.
 *   mvn -q test -Dtest=StartApp
 *   mvn -q test -Dtest=StartApp -Dstart.action=android.intent.action.SEND -Dstart.type=text/plain -Dstart.text=hi
 * Properties: start.action, start.type, start.text, start.file (path: EXTRA_STREAM for SEND, data
 * otherwise), start.uri (data), start.activity (class name; default: the launcher),
 * start.png (default target/start.png), start.idleMs (default 1000).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("START application: " + app.getClass().getName());

        // Android's part: the service the manifest names is created when it is bound.
        Intent service = JalviviaApiHelper.createExplicitIntent();
        JalviViaPrintService created = Robolectric.buildService(JalviViaPrintService.class, service).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(service.getComponent(), created.onBind(service));

        String activity = System.getProperty("start.activity");
        Intent intent = activity != null ? new Intent().setClassName(app, activity)
                : app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        String action = System.getProperty("start.action");
        String type = System.getProperty("start.type");
        String text = System.getProperty("start.text");
        String file = System.getProperty("start.file");
        String uri = System.getProperty("start.uri");
        if (action != null) {
            intent.setAction(action);
            intent.removeCategory(Intent.CATEGORY_LAUNCHER);
        }
        Uri data = file != null ? Uri.fromFile(new File(file).getAbsoluteFile()) : uri != null ? Uri.parse(uri) : null;
        if (data != null && Intent.ACTION_SEND.equals(action)) {
            intent.putExtra(Intent.EXTRA_STREAM, data);
            intent.setType(type);
        } else if (data != null) {
            intent.setDataAndType(data, type);
        } else if (type != null) {
            intent.setType(type);
        }
        if (text != null) intent.putExtra(Intent.EXTRA_TEXT, text);
        System.out.println("START intent: " + intent + " extras=" + intent.getExtras());

        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity a = Robolectric.buildActivity(cls, intent).setup().get();
        for (long end = System.currentTimeMillis() + Long.getLong("start.idleMs", 1000); System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();   // posted work; background threads are real
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("START activity: " + a.getClass().getName() + " title=" + a.getTitle() + " finishing=" + a.isFinishing());
        if (a instanceof MainActivity) {
            System.out.println("START print service: " + (((MainActivity) a).printService != null ? "connected" : "not connected"));
        }
        for (Intent next; (next = shadowOf(a).getNextStartedActivity()) != null; ) {
            System.out.println("START started another activity: " + next);
        }
        View root = a.getWindow().getDecorView();
        dump(root);

        File png = new File(System.getProperty("start.png", "target/start.png")).getAbsoluteFile();
        png.getParentFile().mkdirs();
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        try (FileOutputStream os = new FileOutputStream(png)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("START png " + png + " (" + bmp.getWidth() + "x" + bmp.getHeight() + ")");
    }

    /** Prints each shown TextView's text (buttons, the toolbar title, ...) in view order. */
    static void dump(View v) {
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("TEXT " + v.getClass().getSimpleName() + idName(v) + ": \"" + ((TextView) v).getText() + "\"");
        } else if (!(v instanceof TextView) && v.getContentDescription() != null) {
            System.out.println("DESC " + v.getClass().getSimpleName() + idName(v) + ": \"" + v.getContentDescription() + "\"");
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i));
        }
    }

    static String idName(View v) {
        try {
            return v.getId() == View.NO_ID ? "" : "#" + v.getResources().getResourceEntryName(v.getId());
        } catch (Exception e) {
            return "#" + v.getId();
        }
    }
}
