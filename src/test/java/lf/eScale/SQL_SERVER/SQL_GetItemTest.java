package lf.eScale.SQL_SERVER;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import lf.eScale.ui.activity.MainActivityTest;
import lf.eScale.ui.comm.Lb_Keys;
import lf.eScale.ui.dal.dal_goods;
import lf.eScale.ui.model.sys_variable;
import standin.GoodsServer;

/**
 * Goods sync from the shop's SQL Server (the stand-in, over jTDS) through SQL_GetItem: a wrong
 * password and a server that is down (the main screen's timer sync is MainActivityTest's, the
 * settings Data tab's setActivityTest's).
 */
@RunWith(RobolectricTestRunner.class)
public class SQL_GetItemTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private File data;
    private GoodsServer server;
    private final List<String> messages = new ArrayList<>();
    private final Lb_Keys.OnProgressListener listener = new Lb_Keys.OnProgressListener() {
        public void ShowMsgBox(String msg) { messages.add(msg); }
        public void SetProgressMax(long max) { }
        public void SetProgressValue(long value) { }
        public void DissProgress() { }
        public void SendErr(String err) { messages.add(err); }
    };

    @Before
    public void setUp() throws Exception {
        Lb_Keys.mContext = RuntimeEnvironment.getApplication();
        Lb_Keys.SQLiteDb = null;
        data = folder.newFile("goods.txt");
        MainActivityTest.goodsOnTheHost(data, "2024-05-01 08:00:00", "6.50");
        // Port 0 lets the server pick a free port, which getPort reads back for SQL_HOST_PORT.
        server = new GoodsServer(0, data, "shop", "sa", "pw").start();
        sys_variable.host_url = "127.0.0.1";
        sys_variable.SQL_HOST_PORT = server.getPort();
        sys_variable.SQL_DB_NAME = "shop";
        sys_variable.SQL_DB_USER = "sa";
        sys_variable.SQL_DB_PSW = "pw";
        sys_variable.branch_no = "000001";
        sys_variable.LAST_UPDATE_DTTIME = "";
        sys_variable.price_unit = 0;
    }

    @After
    public void tearDown() throws Exception {
        // Also runs after a test that has already closed the server, so close is called twice
        // there.
        server.close();
    }

    @Test
    public void wrongPasswordAndServerDownAreReported() throws Exception {
        sys_variable.SQL_DB_PSW = "wrong";
        // The wrong password fails the link check, and the driver's login-failure text becomes the
        // first recorded message.
        assertFalse(SQL_GetItem.Comm_App_Check_Link(listener));
        assertEquals("连接失败 Login failed for user 'sa'.", messages.get(0));

        sys_variable.SQL_DB_PSW = "pw";
        server.close();
        // With the server closed, the goods fetch fails and the second message holds the driver's
        // refused or closed text after the sync-error prefix. Nothing is written, so goods 1001
        // stays absent and the host time is empty.
        assertFalse(SQL_GetItem.Comm_App_Get_PLU(listener, true));
        assertTrue(messages.get(1), messages.get(1).matches("数据同步错误：.*(refused|closed).*"));
        assertEquals("", SQL_GetItem.getHostDatetime());
        assertNull(new dal_goods().getModel("1001"));
    }

    /** Thirteen-digit item numbers (barcodes) keep their own code, not "0" for all of them. */
    @Test
    public void barcodeItemNumbersStayApart() throws Exception {
        // Replaces the file with a header line and two rows whose item numbers differ only in
        // their last digit, so any lossy conversion of the number would make them collide.
        Files.write(data.toPath(), String.join("\n",
                "[pr_lableitem_interface]",
                "item_no\titem_name\tsale_price\titem_pricetype\titem_subno\titem_clsno\tvalid_days\tbranch_no\tlast_update",
                "6901234567890\t苹果\t6.50\t1\tA1\t01\t3\t\t2024-05-01 08:00:00",
                "6901234567891\t梨\t8.00\t1\tA2\t01\t3\t\t2024-05-01 08:00:00").getBytes(StandardCharsets.UTF_8));

        // The recorded messages serve as the failure text if the fetch returns false.
        assertTrue(messages.toString(), SQL_GetItem.Comm_App_Get_PLU(listener, true));
        assertEquals("苹果", new dal_goods().getModel("6901234567890").getplu_name());
        assertEquals("梨", new dal_goods().getModel("6901234567891").getplu_name());
    }
}
