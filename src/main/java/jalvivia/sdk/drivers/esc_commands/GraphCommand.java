package jalvivia.sdk.drivers.esc_commands;

/**
 * The interface will use the printer driver to create the body of the
 * image for the command in one of the coding formats.
 *
 */

public interface GraphCommand {
    /**
     To print a body of an image, you must specify:
     the binary matrix of the image (1 byte stores one pixel)
     the width of the array is exactly divisible by 8
     height can be any number
     *
     * @param pixs byte[height*width] 1 byte - 1 pixel
     * @param widthPixels width of the image in pixels
     * @param heightPixels height of the image in pixels
     */
       void graphics(final byte[] pixs, final int widthPixels, final int heightPixels);

}
