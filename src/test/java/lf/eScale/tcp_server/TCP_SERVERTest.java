package lf.eScale.tcp_server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lf.eScale.PrinterC;
import lf.eScale.print_comm.Print_API;
import lf.eScale.tcp_client.BarCodeScale;
import lf.eScale.tcp_client.BarCodeScaleGoods;
import lf.eScale.ui.activity.MainScreen;
import lf.eScale.ui.comm.AIHelper;
import lf.eScale.ui.comm.Lb_Keys;
import lf.eScale.ui.dal.dal_goods;
import lf.eScale.ui.dal.dal_parameter;
import lf.eScale.ui.model.Goods;
import lf.eScale.ui.model.sys_variable;
import standin.PcSoftware;

/**
 * The PC software's link to the scale: TCP_SERVER on port 3001 (the port is fixed in the code),
 * started as MainActivity starts it, with the PC side played by the program's own sender
 * BarCodeScale and by the PcSoftware stand-in.
 */
@RunWith(RobolectricTestRunner.class)
// The main-screen tests' set-up: one Robolectric sandbox, so one server on the fixed port for both
@Config(shadows = PrinterC.Connection.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TCP_SERVERTest {

    @Before
    public void startServer() throws Exception {
        Lb_Keys.mContext = RuntimeEnvironment.getApplication();
        Lb_Keys.SQLiteDb = null;
        sys_variable.price_unit = 0;
        sys_variable.use_ai_flag = 0;
        sys_variable.SFAiApi = null;
        // MainActivity.onStart asks AIHelper on the main thread, whose looper AIHelper's handler
        // takes, before any goods write on the server thread reports to the AI.
        AIHelper.getUseAIFlag();
        // As MainActivity.onCreate: the server is created once and started on every onCreate;
        // a second start of the running thread throws, which onCreate's catch swallows.
        try {
            if (sys_variable.tcp_server == null)
                sys_variable.tcp_server = new TCP_SERVER();
            sys_variable.tcp_server.start();
        } catch (IllegalThreadStateException alreadyRunning) {
        }
        MainScreen.awaitPcLink();
    }

    /** Back to the defaults: the main-screen tests share this sandbox. */
    @After
    public void restoreSettings() {
        sys_variable.price_unit = 0;
        sys_variable.use_ai_flag = 0;
    }

    private static JSONObject row(Object... keyValues) {
        JSONObject r = new JSONObject(true);
        for (int i = 0; i < keyValues.length; i += 2)
            r.put((String) keyValues[i], keyValues[i + 1]);
        return r;
    }

    private static List<JSONObject> rows(JSONObject... r) {
        return new ArrayList<>(List.of(r));
    }

    private static BarCodeScaleGoods goods(String code, String name, double price, byte byCount) {
        BarCodeScaleGoods g = new BarCodeScaleGoods();
        g.pluCode = code;
        g.sub_code = code;
        g.plu_name = name;
        g.sale_price = price;
        g.price_type = byCount;
        return g;
    }

    /**
     * Goods sent by the program's own sender are stored, weighed prices from jin to kg, while the
     * AI is activated but not started, and come back through 0x198; the transfer time is kept.
     */
    @Test
    public void goodsDownloadIsReadBack() throws Exception {
        sys_variable.price_unit = 1;
        sys_variable.use_ai_flag = 1;
        ArrayList<BarCodeScaleGoods> list = new ArrayList<>();
        list.add(goods("1001", "苹果", 6.5, (byte) 1));
        list.add(goods("1002", "鸡蛋", 1.2, (byte) 2));

        BarCodeScale scale = new BarCodeScale("127.0.0.1");
        assertEquals(scale.getMessage(), 0, scale.sendPLUToeScale(list));

        JSONArray back = MainScreen.PC.read(0x198, 0);
        assertEquals(2, back.size());
        JSONObject apple = back.getJSONObject(0);
        assertEquals("1001", apple.getString("plu_code"));
        assertEquals("苹果", apple.getString("plu_name"));
        assertEquals(13.0f, apple.getFloatValue("sale_price"), 0.001f);
        assertEquals(1, apple.getIntValue("by_count"));
        JSONObject egg = back.getJSONObject(1);
        assertEquals("鸡蛋", egg.getString("plu_name"));
        assertEquals(1.2f, egg.getFloatValue("sale_price"), 0.001f);
        assertEquals(2, egg.getIntValue("by_count"));
        assertFalse(sys_variable.str_last_transfer_time.isEmpty());
        assertEquals(sys_variable.str_last_transfer_time, new dal_parameter().getKeyValue("str_last_transfer_time"));
    }

    /** A code rule and its label link from the PC make the next label's barcode. */
    @Test
    public void codeRuleDownloadMakesTheNextLabelsBarcode() throws Exception {
        assertArrayEquals(new byte[]{6}, MainScreen.PC.download(0x9d, rows(row("label_no", "3", "code_no", "5"))).get(0));
        assertArrayEquals(new byte[]{6}, MainScreen.PC.download(0x9c, rows(row("code", "5", "coderule", "22CCCCCWWWWW"))).get(0));
        assertArrayEquals(new byte[]{6}, MainScreen.PC.download(0x98, rows(row("plu_code", "1001", "sub_code", "1", "plu_name", "苹果",
                "by_count", 1, "sale_price", 6.5, "lableNo", "3"))).get(0));

        Goods item = new dal_goods().getModel("1001");
        assertEquals("2201001012346", Print_API.Get_BarCodeEx(item.getlabel_no(), item.getplu_code(),
                item.getsub_code(), 8.02, 1.234, item.getby_count()));
    }

    /** A B+ item whose date offset carries no Type is stored; only the sell-by offset is kept. */
    @Test
    public void bPlusItemWithAnUntypedOffsetIsStored() throws Exception {
        MainScreen.PC.sendXml("<Message><ARTSCommonHeader MessageType=\"Request\" ActionCode=\"Add\"/><Item><PLU>3001</PLU>"
                + "<Description Type=\"ItemName\">西瓜</Description><ItemPrice ValueTypeCode=\"Price1\" UnitOfMeasureCode=\"KGM\">2.8</ItemPrice>"
                + "<DateOffset>5</DateOffset></Item></Message>");

        Goods melon = new dal_goods().getModel("3001");
        assertEquals("西瓜", melon.getplu_name());
        assertEquals(2.8f, melon.getunit_price(), 0.001f);
        assertEquals(0, melon.getsell_by_days());
    }

    /**
     * A goods frame whose JSON is cut short is answered by closing the link without a reply and
     * stores nothing; the server goes on and answers the next link test.
     */
    @Test
    public void malformedFrameClosesTheLinkAndTheServerGoesOn() throws Exception {
        byte[] bad = PcSoftware.frame(0x98, 1, 0, 0, "[{\"plu_code\":\"1001\",\"plu_na".getBytes(Charset.forName("GBK")));
        assertEquals(0, MainScreen.PC.exchange(bad).length);
        assertNull(new dal_goods().getModel("1001"));

        byte[] link = PcSoftware.frame(0x01, 1, 0, 0, new byte[0]);
        byte[] echo = MainScreen.PC.exchange(link);
        assertEquals(0x66, echo[0]);
        assertArrayEquals(link, Arrays.copyOfRange(echo, 1, echo.length));
    }
}
