package lf.eScale.ui.dal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import lf.eScale.PinyinUtils.PinyinUtilsPro;
import lf.eScale.ui.comm.Lb_Keys;
import lf.eScale.ui.model.Goods;
import lf.eScale.ui.model.sys_variable;

@RunWith(RobolectricTestRunner.class)
public class dal_goodsTest {

    @Before
    public void setUp() {
        Lb_Keys.mContext = RuntimeEnvironment.getApplication();
        Lb_Keys.SQLiteDb = null;
        sys_variable.SFAiApi = null;
    }

    @After
    public void tearDown() {
        sys_variable.use_ai_flag = 0;
    }

    /** A goods record as the PC download and the goods dialog write it: the name's pinyin initials in item_rem. */
    private static Goods goods(String plu, String sub, String name, float price) {
        Goods goods = new Goods(plu, name, "", price);
        goods.setsub_code(sub);
        goods.setitem_rem(PinyinUtilsPro.getFirstSpell(name));
        goods.setby_count((byte) 1);
        return goods;
    }

    private static List<String> codes(List<Goods> list) {
        List<String> codes = new ArrayList<>();
        for (Goods goods : list) {
            codes.add(goods.getplu_code());
        }
        return codes;
    }

    /** The main screen's searches (MainActivity.queryItem): code prefix, exact code or sub code, pinyin initials. */
    @Test
    public void goodsAddedAreFoundByCodePrefixExactCodeAndPinyinInitials() {
        dal_goods dal = new dal_goods();
        dal.addOrUpdate(goods("1001", "", "苹果", 12.5f), true);
        dal.addOrUpdate(goods("1002", "", "香蕉", 6f), true);
        dal.addOrUpdate(goods("2001", "1002", "葡萄", 20f), true);
        Goods pear = goods("1001", "", "梨", 8f);
        dal.addOrUpdate(pear, !dal.Exists("1001"));

        assertEquals(List.of("1001", "1002"), codes(dal.getList(0, " plu_code like '10%'", "plu_code,click_count desc")));
        assertEquals(List.of("1002", "2001"), codes(dal.getList(0, " plu_code = '1002' or sub_code = '1002'", "plu_code,click_count desc")));
        assertEquals(List.of("2001"), codes(dal.getList(0, "item_rem like '%" + "PT".toLowerCase() + "%'", "click_count desc,item_rem")));
        assertEquals("梨", dal.getModel("1001").getplu_name());
        assertEquals(8f, dal.getModel("1001").getunit_price(), 0);
        assertEquals("l", dal.getModel("1001").getitem_rem());
        assertNull(dal.getModel("3001"));
    }

    /** With AI on and activated but not started (yet), a goods write is kept; nothing waits for the upload. */
    @Test
    public void goodsWriteNeedsNoStartedAi() {
        sys_variable.use_ai_flag = 1;
        new dal_goods().addOrUpdate(goods("1001", "", "苹果", 12.5f), true);
        assertEquals("苹果", new dal_goods().getModel("1001").getplu_name());
    }
}
