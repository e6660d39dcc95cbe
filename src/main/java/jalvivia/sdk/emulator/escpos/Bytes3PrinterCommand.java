/*
 * A three-byte command: two command bytes and one parameter n.
 */
package jalvivia.sdk.emulator.escpos;

abstract class Bytes3PrinterCommand extends PrinterCommand {

    @Override
    public int get_length() {
        return 3;
    }

    /**
     * The parameter n. Many commands take the digits '0'..'9' for 0..9 as well (GS H 49 is GS H
     * 1), so those come back as 0..9.
     */
    int get_arg_norm(EscPosEmulator printer) {
        setParamPos(2);
        int n = readByte(printer) & 0xFF;
        return (n >= '0' && n <= '9') ? n - '0' : n;
    }
}
