/*
 * Holds a single integer resource identifier for a layout as a constant.
 */
package app.ids;

public abstract class LayoutIds {
    public static final int layoutId = 0x7f0403da;
    
}
