package lf.eScale.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import lf.eScale.ui.model.Goods;
import lf.eScale.ui.model.sys_variable;
import standin.EslCloud;

/**
 * The Data tab's price-label upload (setActivity.UploadPriceLableDialog) to the ESL cloud
 * stand-in: log in with the RSA-encrypted password, then send the goods 200 at a time.
 */
@RunWith(RobolectricTestRunner.class)
public class Http_ZKESL_APITest {
    private EslCloud cloud;

    @Before
    public void setUp() throws Exception {
        cloud = new EslCloud("shop01", "secret").start(0);
        sys_variable.esl_host_url = "http://127.0.0.1:" + cloud.server.getAddress().getPort();
        sys_variable.esl_user_account = "shop01";
        sys_variable.esl_store_Id = "S1";
    }

    @After
    public void tearDown() {
        cloud.server.stop(0);
    }

    private static Http_ZKESL_API api() {
        return new Http_ZKESL_API(sys_variable.esl_host_url, sys_variable.esl_user_account, sys_variable.esl_user_password,
                sys_variable.esl_token, sys_variable.esl_store_Id, sys_variable.esl_merchant_Id, sys_variable.esl_agency_Id);
    }

    @Test
    public void goodsAreUploadedInBatchesOf200AfterLogin() {
        sys_variable.esl_user_password = "secret";
        Http_ZKESL_API esl = api();
        assertTrue(esl.Comm_App_user_login());
        sys_variable.esl_token = esl.get_token();
        sys_variable.esl_merchant_Id = esl.get_merchantId();
        sys_variable.esl_agency_Id = esl.get_agencyId();

        List<Goods> itemList = new ArrayList<>();
        for (int i = 1; i <= 450; i++) itemList.add(new Goods(String.valueOf(1000 + i), "商品" + i, "", 1.5f));
        ArrayList<Goods> secondList = new ArrayList<>();
        int errors = 0;
        for (int i = 0; i < itemList.size(); i++) {
            secondList.add(itemList.get(i));
            if ((i + 1) % 200 == 0 || i + 1 >= itemList.size()) {
                if (!esl.Comm_App_user_batchImportItem(secondList)) errors += secondList.size();
                secondList.clear();
            }
        }

        assertEquals(0, errors);
        assertEquals(List.of(200, 200, 50), cloud.batches);
        assertEquals(450, cloud.items.get("S1").size());
        assertEquals(150, cloud.items.get("S1").get("1450").getIntValue("price"));
        assertEquals("商品450", cloud.items.get("S1").get("1450").getString("itemTitle"));
    }

    @Test
    public void wrongPasswordAndStaleTokenAreRefused() {
        sys_variable.esl_user_password = "guess";
        Http_ZKESL_API esl = api();
        assertFalse(esl.Comm_App_user_login());
        assertEquals("14015 账号或密码错误", esl.getErrorMsg());

        sys_variable.esl_token = "old-token";
        ArrayList<Goods> one = new ArrayList<>();
        one.add(new Goods("1001", "苹果", "", 6.5f));
        Http_ZKESL_API stale = api();
        assertFalse(stale.Comm_App_user_batchImportItem(one));
        assertEquals("10001 token 无效", stale.getErrorMsg());
        assertTrue(cloud.batches.isEmpty());
    }
}
