/*
 * Command whose byte count is either fixed through set_length or taken from the stream. get_length
 * adds a 5-byte header (6 for the Star form) to the value read16 returns at parameter position 3
 * (4 for Star).
 */
package jalvivia.sdk.emulator.escpos;

class BytesMultiPrinterCommand extends PrinterCommand {
    private int length = -1;
    private boolean isStar = false;
    private final String mes;
    EscPosEmulator escPosEmulator = null;

    BytesMultiPrinterCommand() {
        this.mes = null;
        this.escPosEmulator = null;
    }

    @Override
    public void apply(EscPosEmulator printer) {
        this.escPosEmulator = printer;
        if (this.mes != null)
            printer.commandMessage = mes;
    }

    @Override
    public int get_length() {

        // A positive set_length value takes precedence; until apply has supplied a printer, only a
        // 3-byte minimum is reported.
        if (length > 0)
            return length;

        EscPosEmulator printer = this.escPosEmulator;


        if (printer == null)
            return 3;

        this.setParamPos(isStar ? 4 : 3);
        return (isStar ? 6 : 5) + read16(printer);
    }

    void set_length(int len) {
        length = len;
    }

    BytesMultiPrinterCommand(EscPosEmulator parent, String mes) {
        this.mes = mes;
        this.escPosEmulator = parent;
    }

    BytesMultiPrinterCommand(EscPosEmulator parent, String mes, boolean isStar) {
        this.mes = mes;
        this.escPosEmulator = parent;
        this.isStar = isStar;
    }
}
