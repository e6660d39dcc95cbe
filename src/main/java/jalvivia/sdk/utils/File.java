/*
 * File helpers of the print service and the screens: reading text and binary content, names and
 * extensions, and removing the temp copies JalviviaHelper.prepareJob made for a job.
 */
package jalvivia.sdk.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import jalvivia.api.command.CommandParcelable;
import jalvivia.api.command.JalviviaCommand;
import jalvivia.sdk.JalviviaPrintJob;
import jalvivia.sdk.R;

public class File {

    /**
     * Name prefix of the temp copies in the cache folder.
     */
    static final String TEMP_PREFIX = "jalvivia_tmp_";

    /**
     * Deletes the temp copies the job's stream commands point at.
     */
    public static void deleteTempFiles(JalviviaPrintJob job) {
        for (JalviviaCommand command : job.getCommands()) {
            if (!(command instanceof CommandParcelable)) continue;
            Uri uri = Uri.parse(((CommandParcelable) command).getUri());
            if ("file".equals(uri.getScheme()) && uri.getLastPathSegment().startsWith(TEMP_PREFIX))
                new java.io.File(uri.getPath()).delete();
        }
    }

    /**
     * The text (UTF-8) of at most maxBytes bytes. A longer text is cut there and ends with the
     * "file is larger than allowed" note.
     */
    public static String readTxtFile(InputStream is, int maxBytes, Context context) {
        byte[] buffer = new byte[maxBytes + 1];
        int n = 0;
        try {
            int r;
            while (n < buffer.length && (r = is.read(buffer, n, buffer.length - n)) > 0) n += r;
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (n > maxBytes)
            return new String(buffer, 0, maxBytes, StandardCharsets.UTF_8) + "\n" + context.getString(R.string.ErrorOverFileSize) + "\n";
        return new String(buffer, 0, n, StandardCharsets.UTF_8);
    }

    public static byte[] readBinary(InputStream is) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = is.read(buffer)) > 0) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    /**
     * The last part of a path: "/sdcard/Download/a.pdf" gives "a.pdf".
     */
    public static String getFileName(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * The file's path, or for a content Uri its display name; "" when there is neither.
     */
    public static String getFilePath(Uri uri, Context context) {
        if ("content".equals(uri.getScheme())) {
            try (Cursor c = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                if (c != null && c.moveToFirst()) return c.getString(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        String path = uri.getPath();
        return path == null ? "" : path;
    }

    /**
     * The lower-case extension of the Uri's file name, or defaultExt when the name has none.
     */
    public static String getFileExtension(Uri uri, String defaultExt, Context context) {
        String name = getFileName(getFilePath(uri, context));
        int dot = name.lastIndexOf('.');
        if (dot < 0) return defaultExt;
        return name.substring(dot + 1).toLowerCase(Locale.ROOT);
    }
}
