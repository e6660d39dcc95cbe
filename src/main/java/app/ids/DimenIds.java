/*
 * Holds integer resource identifiers for three dimension values as compile-time constants.
 */
package app.ids;

public abstract class DimenIds {


	public static final int     standard_dp_6 =
			0x7f070098;
	public static final int     standard_dp_60 =
			0x7f070099;
	public static final int     standard_dp_7 =
			0x7f07009a;
}
