/*
 * Prints one weighed item through Print_API.exec_print_comm with printer C attached on USB and
 * checks its return code, Print_API's barcode, and the bytes PrinterC recorded. barcodeOnLabel
 * rebuilds the image from the ESC * 33 bands in those bytes and decodes it with ZXing, so the test
 * reads the barcode from what was actually sent to the printer. Printer status, the label printer
 * switch and the serial port folder are changed per test.
 */
package lf.eScale.print_comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import lf.eScale.PrinterC;
import lf.eScale.lable_prt.Lable_Prt_API;
import lf.eScale.ui.comm.LB_WeightData;
import lf.eScale.ui.comm.Lb_Keys;
import lf.eScale.ui.model.Goods;
import lf.eScale.ui.model.sys_variable;

/** One label printed through Print_API as the main screen does it, printer C attached on USB. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PrinterC.Connection.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Print_APITest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Goods apples;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        Lb_Keys.mContext = context;
        Lb_Keys.SQLiteDb = null;
        sys_variable.start_lable_printer = 1;
        sys_variable.lable_style = 0;
        // Five zero status bytes have no error bit set, so printing goes ahead;
        // printerErrorRefusesTheLabel sets bit 5 instead.
        PrinterC.status = new byte[5];
        PrinterC.attach(context);
        // Print_API's static label printer is replaced for each test with one made on the
        // application context.
        Print_API.mLongflyLablePrt = new Lable_Prt_API(context);
        // Cleared last, so the bytes recorded come only from the print under test;
        // printerOffSendsTheBarcodeToTheSerialPort expects zero of them.
        PrinterC.sent.reset();

        apples = new Goods("123", "苹果", "", 10f);
        apples.setsub_code("");
        apples.setlabel_no("");
        apples.setextra_text_no("");
        // The weigh data's price is set to the item's 10, matching the money in the barcode.
        LB_WeightData.Item_Price = 10;
    }

    /** 1.250 kg at 10.00/kg: prefix 20, PLU 00123, money 01250 and the check digit. */
    @Test
    public void weighedItemLabelCarriesTheRulesBarcode() throws Exception {
        assertEquals(0, Print_API.exec_print_comm(apples, 1.25));

        // EAN-13 check on 200012301250: odd-position digits 2+0+1+3+1+5=12, even ones
        // (0+0+2+0+2+0)*3=12, total 24, check (10-4)%10=6.
        assertEquals("2000123012506", LB_WeightData.print_bar_code);
        // The same text decoded from the printed image shows the printer got this barcode, not
        // just the static field.
        assertEquals("2000123012506", barcodeOnLabel(PrinterC.sent.toByteArray()));
    }

    /** Cover open (status byte 1, bit 5): nothing is printed and the reason is kept. */
    @Test
    public void printerErrorRefusesTheLabel() {
        PrinterC.status = new byte[]{0, 0x20, 0, 0, 0};

        // 3 is the code returned for a printer error; no label is sent.
        assertEquals(3, Print_API.exec_print_comm(apples, 1.25));

        assertTrue(Print_API.getErrMsg().startsWith("打印机开盖"));
        // No ESC * 33 band reached the printer.
        assertEquals(-1, indexOf(PrinterC.sent.toByteArray(), 0, 0x1b, 0x2a, 0x21));
    }

    /** Label printer switched off: the barcode goes out on the serial port instead. */
    @Test
    public void printerOffSendsTheBarcodeToTheSerialPort() throws Exception {
        // The property is cleared in finally so a failing assert cannot leave later tests writing
        // into this temporary folder.
        System.setProperty("lf.serialport.dir", folder.getRoot().getPath());
        sys_variable.start_lable_printer = 0;
        try {
            assertEquals(0, Print_API.exec_print_comm(apples, 1.25));
        } finally {
            System.clearProperty("lf.serialport.dir");
        }

        File[] ports = folder.getRoot().listFiles();
        assertEquals(1, ports.length);
        // The port file holds the barcode followed by CR LF.
        assertEquals("2000123012506\r\n", new String(Files.readAllBytes(ports[0].toPath()), StandardCharsets.US_ASCII));
        assertEquals(0, PrinterC.sent.size());
    }

    /** Paints the ESC * 24-dot bands printer C received and reads the barcode in them. */
    private static String barcodeOnLabel(byte[] sent) throws NotFoundException {
        // 480 dots wide with room for 40 bands of 24 rows; every pixel starts white.
        int width = 480, bands = 0;
        int[] pixels = new int[width * 24 * 40];
        java.util.Arrays.fill(pixels, 0xffffffff);
        // Each search starts after the previous band's data, and each band is drawn 24 rows below
        // the last.
        for (int at = indexOf(sent, 0, 0x1b, 0x2a, 0x21); at >= 0; at = indexOf(sent, at, 0x1b, 0x2a, 0x21), bands++) {
            // The column count follows ESC * 33 low byte first, e.g. 0x80 0x01 gives 384 columns.
            int columns = (sent[at + 3] & 0xff) | (sent[at + 4] & 0xff) << 8;
            at += 5;
            for (int x = 0; x < columns; x++)
                for (int dot = 0; dot < 24; dot++)
                    if ((sent[at + x * 3 + dot / 8] >> (7 - dot % 8) & 1) == 1)
                        pixels[(bands * 24 + dot) * width + x] = 0xff000000;
            at += columns * 3;
        }
        // With no band the image would have no height and decoding could not be attempted.
        assertNotEquals(0, bands);
        // Only the rows bands actually filled are passed to the decoder.
        RGBLuminanceSource image = new RGBLuminanceSource(width, bands * 24, pixels);
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(image)),
                Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE)).getText();
    }

    /**
     * Compares each byte as unsigned against the int pattern, so values such as 0x80 and above
     * match; returns the first match at or after from, or -1, also when the data is shorter than
     * the pattern.
     */
    private static int indexOf(byte[] data, int from, int... pattern) {
        search:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int k = 0; k < pattern.length; k++)
                if ((data[i + k] & 0xff) != pattern[k])
                    continue search;
            return i;
        }
        return -1;
    }
}
