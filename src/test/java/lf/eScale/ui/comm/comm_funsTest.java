package lf.eScale.ui.comm;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

import lf.eScale.ui.model.sys_variable;

public class comm_funsTest {

    @After
    public void restoreSettings() {
        sys_variable.decimal_Count = 2;
        sys_variable.calc_decimal_mode = 0;
        sys_variable.print_barcode_unit = 0;
    }

    /** Totals keep decimal_Count decimals, rounded half up, cut off or rounded up by calc_decimal_mode. */
    @Test
    public void moneyIsRoundedByTheDecimalSettings() {
        assertEquals("8.13", comm_funs.formatMoney(6.5, 1.25));
        assertEquals("1.01", comm_funs.formatMoney(1.005));
        assertEquals("12.00", comm_funs.formatMoney(12));

        sys_variable.calc_decimal_mode = 1;
        assertEquals("8.12", comm_funs.formatMoney(6.5, 1.25));
        sys_variable.calc_decimal_mode = 2;
        assertEquals("8.12", comm_funs.formatMoney(6.5, 1.2481));
        sys_variable.decimal_Count = 0;
        assertEquals("9", comm_funs.formatMoney(6.5, 1.25));
    }

    /** The five-digit barcode fields: code, money in fen, weight in grams (or jin, or pieces), second code. */
    @Test
    public void labelContentFieldsFollowLabDataArr() {
        assertEquals("01001", comm_funs.getlableContent("1001", "77", 8.13, 1.25, (byte) 0, 1));
        assertEquals("00813", comm_funs.getlableContent("1001", "77", 8.13, 1.25, (byte) 1, 1));
        assertEquals("01250", comm_funs.getlableContent("1001", "77", 8.13, 1.25, (byte) 2, 1));
        assertEquals("00003", comm_funs.getlableContent("1001", "77", 9.0, 3, (byte) 2, 2));
        assertEquals("00077", comm_funs.getlableContent("1001", "77", 8.13, 1.25, (byte) 3, 1));
        sys_variable.print_barcode_unit = 1;
        assertEquals("02500", comm_funs.getlableContent("1001", "77", 8.13, 1.25, (byte) 2, 1));
        // a field that does not fit gives no barcode
        assertEquals("", comm_funs.getlableContent("123456", "77", 8.13, 1.25, (byte) 0, 1));
        assertEquals("", comm_funs.getlableContent("1001", "77", 1000.0, 1.25, (byte) 1, 1));
        assertEquals("", comm_funs.getlableContent("A01", "77", 8.13, 1.25, (byte) 0, 1));
    }

    /** A code rule from the PC software: digits are copied, each letter run is a zero-padded field. */
    @Test
    public void codeRuleBuildsTheBarcodeOrNothing() {
        assertEquals("2800100100813", comm_funs.getlableCode("13=28CCCCCCMMMMM", "1001", "", 8.13, 1.25, 1));
        assertEquals("2101250", comm_funs.getlableCode("21WWWWW", "1001", "", 8.13, 1.25, 1));
        assertEquals("", comm_funs.getlableCode("7=???????", "1001", "", 8.13, 1.25, 1));
        assertEquals("", comm_funs.getlableCode("28CCC", "1001", "", 8.13, 1.25, 1));
        assertEquals("", comm_funs.getlableCode("", "1001", "", 8.13, 1.25, 1));
    }
}
