/*
 * "sendBytes": raw bytes for the printer, as Base64 text.
 */
package jalvivia.api.command;

import android.util.Base64;

public class CommandBytesInBase64 extends JalviviaCommand {

    private String base64;

    public CommandBytesInBase64() {
        super("sendBytes");
    }

    public CommandBytesInBase64(byte[] bytes) {
        this();
        this.base64 = Base64.encodeToString(bytes, Base64.DEFAULT);
    }

    public String getBase64() {
        return base64;
    }
}
