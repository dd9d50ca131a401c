/*
 * Stores two sales through dal_weight_notes, back-dates one of them in SQL, then runs the
 * seven-day clean-up. It checks that only the recent note is left and that its code, weight,
 * money, barcode and timestamp read back unchanged.
 */
package lf.eScale.ui.dal;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import lf.eScale.ui.comm.Lb_Keys;
import lf.eScale.ui.comm.comm_funs;
import lf.eScale.ui.model.weight_notes;

@RunWith(RobolectricTestRunner.class)
public class dal_weight_notesTest {

    /**
     * Lb_Keys holds the context and database handle in static fields, so both are reset before
     * each test.
     */
    @Before
    public void setUp() {
        Lb_Keys.mContext = RuntimeEnvironment.getApplication();
        Lb_Keys.SQLiteDb = null;
    }

    private static weight_notes sale(String code, float weight, float money) {
        weight_notes note = new weight_notes();
        note.item_code = code;
        note.item_name = "苹果";
        note.sale_price = 6.5f;
        note.sale_weight = weight;
        note.sale_money = money;
        note.bar_code = "2000001008134";
        note.ai_sid = "";
        return note;
    }

    /** A printed sale is kept in weight_notes_table; the start-up clean-up drops notes older than 7 days. */
    @Test
    public void saleIsStoredAndNotesOlderThanSevenDaysAreDropped() {
        dal_weight_notes notes = new dal_weight_notes();
        notes.add(sale("1001", 1.25f, 8.13f));
        notes.add(sale("1002", 0.5f, 3.25f));
        // oper_time is a 14-character digit string, the same form checked below. This value is far
        // older than seven days, so delData(7) must drop this note.
        comm_funs.getSqliteDb().execSQL("update weight_notes_table set oper_time='20200101120000' where item_code='1002'");

        notes.delData(7);

        ArrayList<weight_notes> list = notes.getList(0, "", "mID");
        assertEquals(1, list.size());
        weight_notes kept = list.get(0);
        assertEquals("1001", kept.getitem_code());
        assertEquals(1.25f, kept.getsale_weight(), 0.0001f);
        assertEquals(8.13f, kept.getsale_money(), 0.0001f);
        assertEquals("2000001008134", kept.getbar_code());
        // A note written by add gets a 14-character oper_time, the form the clean-up compares
        // against.
        assertEquals(14, kept.getoper_time().length());
    }
}
