/*
 * Selects the HRI font: values 0 and 1 become barcode font 1 or 2, and larger values only produce
 * a warning.
 */
package jalvivia.sdk.emulator.escpos;

class CommandBarcodeFont  extends Bytes3PrinterCommand{

    @Override
    public void apply(EscPosEmulator printer) {
        int barcodeHRIFont = get_arg_norm(printer);
        if (barcodeHRIFont < 2) {
            printer.commandMessage = ("GS f " + barcodeHRIFont + " - Select HRI font");
            printer.barcode.setFont(barcodeHRIFont+1);
        } else {
            printer.commandMessage = ("[!]GS f " + barcodeHRIFont + " . Emulated only A & B");
        }
    }
}
