/*
 * Progress of a PreviewTask: bytes parsed of the total, and the HTML lines of the hex log and the
 * parse log added since the last call.
 */
package jalvivia.sdk.emulator.common;

public interface PreviewTaskCallback {
    void updateProgress(int position, int total, String hexHtml, String logHtml);
}
