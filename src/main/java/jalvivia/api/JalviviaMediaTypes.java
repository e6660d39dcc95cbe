/*
 * Tells what a Uri holds. The first bytes decide for PDF and the common image formats whatever the
 * name or MIME type says. Otherwise the MIME type decides: the ContentResolver's, else the one the
 * caller passes, else the one of the file extension. Text is checked for HTML markup and for
 * control bytes of raw printer data (prn). With no MIME type at all, a .prn name means prn and the
 * content is sniffed the same way.
 */
package jalvivia.api;

import android.content.Context;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Locale;

public class JalviviaMediaTypes {

    private static final int HEAD_SIZE = 1024;

    public static Constant.JALVIVIA_CONTENT_TYPE detectContentType(Context context, Uri uri, String mimeType) {
        byte[] head = readHead(context, uri);
        String start = new String(head, StandardCharsets.ISO_8859_1);

        if (start.startsWith("%PDF")) return Constant.JALVIVIA_CONTENT_TYPE.pdf;
        if (isImage(head, start)) return Constant.JALVIVIA_CONTENT_TYPE.image;

        String type = context.getContentResolver().getType(uri);
        if (type == null || "application/octet-stream".equals(type)) type = mimeType;
        String ext = MimeTypeMap.getFileExtensionFromUrl(uri.toString()).toLowerCase(Locale.ROOT);
        if (type == null) type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);

        if (type == null || "application/octet-stream".equals(type)) {
            if ("prn".equals(ext)) return Constant.JALVIVIA_CONTENT_TYPE.prn;
            if (head.length == 0) return Constant.JALVIVIA_CONTENT_TYPE.unsupported;
            return sniffText(head, start);
        }
        type = type.toLowerCase(Locale.ROOT);
        if ("application/pdf".equals(type)) return Constant.JALVIVIA_CONTENT_TYPE.pdf;
        if (type.startsWith("image/")) return Constant.JALVIVIA_CONTENT_TYPE.image;
        if ("text/html".equals(type)) return Constant.JALVIVIA_CONTENT_TYPE.html;
        if (type.startsWith("text/")) return sniffText(head, start);
        return Constant.JALVIVIA_CONTENT_TYPE.unsupported;
    }

    // html markup at the start, control bytes (ESC, GS, NUL ...) of printer commands, or plain text
    private static Constant.JALVIVIA_CONTENT_TYPE sniffText(byte[] head, String start) {
        String s = start.replace("\u00EF\u00BB\u00BF", "").trim().toLowerCase(Locale.ROOT);
        if (s.startsWith("<!doctype html") || s.startsWith("<html")) return Constant.JALVIVIA_CONTENT_TYPE.html;
        for (byte b : head) {
            if (b >= 0 && b < 0x20 && b != '\t' && b != '\n' && b != '\r' && b != '\f')
                return Constant.JALVIVIA_CONTENT_TYPE.prn;
        }
        return Constant.JALVIVIA_CONTENT_TYPE.txt;
    }

    // PNG, JPEG, GIF and WEBP signatures
    private static boolean isImage(byte[] h, String start) {
        if (h.length >= 4 && (h[0] & 0xFF) == 0x89 && start.startsWith("PNG", 1)) return true;
        if (h.length >= 3 && (h[0] & 0xFF) == 0xFF && (h[1] & 0xFF) == 0xD8 && (h[2] & 0xFF) == 0xFF) return true;
        if (start.startsWith("GIF8")) return true;
        return start.startsWith("RIFF") && start.startsWith("WEBP", 8);
    }

    private static byte[] readHead(Context context, Uri uri) {
        try (InputStream is = context.getContentResolver().openInputStream(uri)) {
            byte[] buf = new byte[HEAD_SIZE];
            int n = 0;
            int r;
            while (is != null && n < HEAD_SIZE && (r = is.read(buf, n, HEAD_SIZE - n)) > 0) n += r;
            return Arrays.copyOf(buf, n);
        } catch (Exception e) {
            return new byte[0];
        }
    }
}
