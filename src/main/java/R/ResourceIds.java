/*
 * Holds one integer resource identifier as a compile-time constant.
 */
package R;

public abstract class ResourceIds {

	public static final int resourceId = 2131297194;
}
