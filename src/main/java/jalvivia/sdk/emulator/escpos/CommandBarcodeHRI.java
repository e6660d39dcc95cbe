/*
 * Maps HRI position values 0–3 to none, above, below and both on the emulator's barcode settings;
 * values of 4 and above leave the settings unchanged and only report an invalid value.
 */
package jalvivia.sdk.emulator.escpos;

class CommandBarcodeHRI extends Bytes3PrinterCommand {
	
	@Override
	public void apply(EscPosEmulator printer) {
			int barcodeHRI = get_arg_norm(printer);
			if(barcodeHRI<4){
			    String pos;
			    switch(barcodeHRI){
                    case 1:pos="above";
                    break;
                    case 2:pos="below";
                        break;
                    case 3:pos="both";
                        break;
                    case 0: pos="none";
                    break;
                    default: pos="none";
                }
				printer.commandMessage = ("GS H " + barcodeHRI + " - Select print position of HRI characters");
				printer.barcode.setHri(pos);
			} else {
				printer.commandMessage = ("[!] GS H " + barcodeHRI + " / Invalid value");

			}
	}

}
