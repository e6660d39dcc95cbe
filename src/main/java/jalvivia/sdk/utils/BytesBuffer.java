/*
 * Collects byte arrays one after another. getBuffer() returns everything collected so far and
 * keeps it; clear() empties the buffer.
 */
package jalvivia.sdk.utils;

import java.io.ByteArrayOutputStream;

public class BytesBuffer {
    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

    public synchronized void add(byte[] data) {
        buffer.write(data, 0, data.length);
    }

    public synchronized byte[] getBuffer() {
        return buffer.toByteArray();
    }

    public synchronized void clear() {
        buffer.reset();
    }
}
