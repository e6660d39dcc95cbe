/*
 * A driver whose printer does not speak ESC/POS: raw bytes given to it are rendered by the ESC/POS
 * emulator with this code page and width and printed as an image.
 */
package jalvivia.sdk.drivers;

public interface IVirtualEscPos {
    void injectVirtual(String codePage, int widthDots);
}
