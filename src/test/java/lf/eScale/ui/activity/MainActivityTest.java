package lf.eScale.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.widget.CheckBox;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import lf.eScale.PrinterC;
import lf.eScale.R;
import lf.eScale.ui.dal.dal_goods;

/** The main screen's jobs, worked through the views a user touches, as the launcher starts it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h600dp-land", shadows = PrinterC.Connection.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private MainScreen screen;

    @After
    public void tearDown() throws Exception {
        if (screen != null)
            screen.stop();
    }

    private boolean checked(int id) {
        return ((CheckBox) screen.view(id)).isChecked();
    }

    /** Weight and total as the scale reports them; negative, unstable and overload readings. */
    @Test
    public void weighingShowsTheScalesReadings() throws Exception {
        screen = MainScreen.start(folder.getRoot());
        MainScreen.download(0x98, "goods.json");
        screen.tap(R.id.floatKeyBoard);
        screen.keys("1001");
        screen.weigh(1250);
        assertEquals("1.250", screen.text(R.id.tvItemWeight));
        assertEquals("6.50", screen.text(R.id.tvItemprice));
        assertEquals("8.13", screen.text(R.id.tvTotalSum));
        assertTrue(checked(R.id.chk_wdStatus));

        screen.weigh(-50);
        assertEquals("-0.050", screen.text(R.id.tvItemWeight));
        assertEquals(screen.activity.getColor(R.color.colorbtnDel), ((ColorDrawable) screen.view(R.id.tvItemWeight).getBackground()).getColor());

        screen.weigh(1300, false, 0);
        assertEquals("1.300", screen.text(R.id.tvItemWeight));
        assertFalse(checked(R.id.chk_wdStatus));

        screen.weigh(31000, true, -2);
        assertEquals("------", screen.text(R.id.tvItemWeight));
        assertEquals("过载", screen.text(R.id.tvMsgInfo));
    }

    /** Zero, tare and cancel tare by the buttons, a preset tare typed in. */
    @Test
    public void zeroTareAndPresetTare() throws Exception {
        screen = MainScreen.start(folder.getRoot());
        screen.weigh(20);
        screen.tap(R.id.btn_clear_zero);
        assertEquals("清零成功", screen.message());
        screen.weigh(20);
        assertEquals("0.000", screen.text(R.id.tvItemWeight));
        assertTrue(checked(R.id.chk_zeroStatus));

        screen.weigh(320);
        screen.tap(R.id.btn_clear_tare);
        assertEquals("去皮成功", screen.message());
        screen.weigh(1320);
        assertEquals("0.300", screen.text(R.id.tvItemTare));
        assertEquals("1.000", screen.text(R.id.tvItemWeight));
        assertTrue(checked(R.id.chk_tareStatus));
        assertEquals("取消去皮", screen.text(R.id.btn_clear_tare));

        screen.tap(R.id.btn_clear_tare);
        assertEquals("取消去皮成功", screen.message());
        screen.weigh(1320);
        assertEquals("1.300", screen.text(R.id.tvItemWeight));
        assertEquals("去皮", screen.text(R.id.btn_clear_tare));

        screen.answer("150");
        screen.tap(R.id.btn_set_tare);
        assertEquals("预置皮重成功", screen.message());
        screen.weigh(1320);
        assertEquals("0.150", screen.text(R.id.tvItemTare));
        assertEquals("1.150", screen.text(R.id.tvItemWeight));
    }

    /**
     * Goods found by code or pinyin initials from the keys (one hit the big card, several the grid,
     * none nothing), by big and small group, by hot-key class; the keyboard switch.
     */
    @Test
    public void findingGoods() throws Exception {
        screen = MainScreen.start(folder.getRoot());
        MainScreen.download(0x97, "classes.json");
        MainScreen.download(0x98, "goods.json");
        MainScreen.download(0x94, "hotkeys.json");
        screen.restart();
        assertFalse(screen.shown(R.id.key_area));
        screen.tap(R.id.floatKeyBoard);
        assertTrue(screen.shown(R.id.key_area));

        screen.keys("100");
        assertEquals(2, screen.count(R.id.goods_item_list));
        assertFalse(screen.shown(R.id.one_item_area));
        screen.keys("2");
        assertTrue(screen.shown(R.id.one_item_area));
        assertEquals("香蕉", screen.text(R.id.one_item_name));
        assertEquals("3.20￥/kg", screen.text(R.id.one_item_price));
        screen.keys("clear");
        screen.keys("jd");
        assertEquals("鸡蛋", screen.text(R.id.one_item_name));
        assertEquals("1.20￥/PCS", screen.text(R.id.one_item_price));
        screen.keys("x");
        assertFalse(screen.shown(R.id.one_item_area));
        assertEquals(0, screen.count(R.id.goods_item_list));
        screen.tap(R.id.btn_key_point);
        screen.tap(R.id.btn_key_show);
        assertFalse(screen.shown(R.id.key_area));

        assertEquals(3, screen.count(R.id.goods_group_list));
        screen.pick(R.id.goods_group_list, 2);
        assertEquals("鸡蛋", screen.text(R.id.one_item_name));
        screen.pick(R.id.goods_group_list, 1);
        assertEquals(2, screen.count(R.id.goods_item_list));
        assertEquals(1, screen.count(R.id.goods_smallgroup_list));
        screen.pick(R.id.goods_group_list, 0);
        screen.pick(R.id.goods_smallgroup_list, 0);
        assertEquals(3, screen.count(R.id.goods_item_list));

        assertEquals(1, screen.count(R.id.hotkey_class_list));
        screen.pick(R.id.hotkey_class_list, 0);
        assertEquals(2, screen.count(R.id.goods_item_list));
        assertEquals("1001", ((lf.eScale.ui.model.Goods) ((android.widget.GridView) screen.view(R.id.goods_item_list)).getItemAtPosition(0)).getplu_code());
    }

    /**
     * An item picked on the card is weighed and its label printed: the sale is kept (the PC reads
     * it back) and the item joins the hot goods row, whose tap prints it again; print by typed
     * code, an unknown code refused; the reprint; a counted item asks its count.
     */
    @Test
    public void pickedItemIsWeighedPrintedAndSold() throws Exception {
        screen = MainScreen.start(folder.getRoot());
        MainScreen.download(0x98, "goods.json");
        screen.tap(R.id.floatKeyBoard);
        screen.keys("1001");
        screen.weigh(1250);
        PrinterC.sent.reset();
        screen.tap(R.id.one_item_area);
        assertTrue(PrinterC.sent.size() > 0);
        JSONArray sales = MainScreen.PC.read(0x199, 0);
        assertEquals(1, sales.size());
        JSONObject sale = sales.getJSONObject(0);
        assertEquals("苹果", sale.getString("item_name"));
        assertEquals(1.25f, sale.getFloatValue("sale_weight"), 0.0001f);
        assertEquals(8.13f, sale.getFloatValue("sale_money"), 0.0001f);
        assertEquals("2001001008130", sale.getString("bar_code"));
        assertEquals(1, new dal_goods().getModel("1001").getclick_count());
        assertEquals("", screen.text(R.id.edtKeyvalue));

        screen.weigh(1500);
        screen.pick(R.id.hot_item_list, 0);
        assertEquals(2, new dal_goods().getModel("1001").getclick_count());
        PrinterC.sent.reset();
        screen.tap(R.id.btn_key_Print);
        assertTrue(PrinterC.sent.size() > 0);
        assertEquals(3, MainScreen.PC.read(0x199, 0).size());

        screen.tap(R.id.floatKeyBoard);
        screen.keys("9999");
        screen.tap(R.id.btn_key_Print);
        assertEquals("商品不存在：9999", screen.message());
        screen.keys("clear");
        screen.keys("2001");
        screen.answer("3");
        screen.tap(R.id.btn_key_Print);
        JSONObject eggs = MainScreen.PC.read(0x199, 0).getJSONObject(3);
        assertEquals("鸡蛋", eggs.getString("item_name"));
        assertEquals(3f, eggs.getFloatValue("sale_count"), 0.0001f);
        assertEquals(3.6f, eggs.getFloatValue("sale_money"), 0.0001f);
    }

    /** Labels refused: no weight, under the item's tare, not stable, the same weight again, no price, off sale. */
    @Test
    public void printingRefusals() throws Exception {
        screen = MainScreen.start(folder.getRoot(), "avert_same_print", "1");
        MainScreen.download(0x98, "goods.json");
        JSONObject free = new JSONObject();
        free.put("plu_code", "3001");
        free.put("plu_name", "赠品");
        free.put("by_count", 1);
        free.put("sale_price", 0);
        MainScreen.PC.download(0x98, java.util.List.of(free));
        screen.tap(R.id.floatKeyBoard);
        screen.keys("1002");
        screen.tap(R.id.one_item_area);
        assertEquals("重量错误", screen.message());
        screen.weigh(15);
        screen.tap(R.id.one_item_area);
        assertEquals("重量异常，须大于商品皮重", screen.message());
        screen.weigh(800, false, 0);
        screen.tap(R.id.one_item_area);
        assertEquals("重量不稳定", screen.message());

        screen.weigh(800);
        screen.tap(R.id.one_item_area);
        screen.tap(R.id.floatKeyBoard);
        screen.keys("1002");
        screen.weigh(801);
        screen.tap(R.id.one_item_area);
        assertEquals("相同重量已打印，请勿重复打印", screen.message());
        screen.keys("clear");
        screen.keys("3001");
        screen.weigh(900);
        screen.tap(R.id.one_item_area);
        assertEquals("商品单价异常", screen.message());
        assertEquals(1, MainScreen.PC.read(0x199, 0).size());

        MainScreen.download(0x9a, "status.json");
        screen.keys("clear");
        screen.keys("1002");
        screen.tap(R.id.one_item_area);
        assertEquals("该商品已停售", screen.message());
        assertTrue(screen.shown(R.id.one_item_status));
    }
}
