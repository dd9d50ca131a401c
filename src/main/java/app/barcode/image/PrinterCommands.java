package app.barcode.image;

/**
 * Command bytes for label printer F, an ESC/POS printer: the commands it shares with printer C
 * come from EscPosCommands.
 */
public class PrinterCommands {

	public static final byte[] CMD_GET_VERSION = { 0x1d, 0x49, 0x41 };		// Transmit printer ID: firmware version

	public static byte[] initialize() {
		return EscPosCommands.CMD_INIT;
	}

	public static byte[] setDark(int dark) {
		return EscPosCommands.setDark(dark);
	}

	public static byte[] feedPaper() {
		return EscPosCommands.feedPaper();
	}

	public static byte[] paperStudy() {
		return EscPosCommands.paperStudy();
	}

	public static byte[] printSelfTest() {
		return EscPosCommands.printSelfTest();
	}

	public static byte[] getVersion() {
		return CMD_GET_VERSION;
	}
}
