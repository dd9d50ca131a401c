/*
 * Starts an EslCloud server for account shop01 and secret before each test and stops it
 * afterwards, pointing the static sys_variable ESL host, account and store at it. Each test builds
 * an Http_ZKESL_API from those statics and checks its result, its error text and the batches the
 * server recorded.
 */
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

import lf.eScale.ui.model.Goods;
import lf.eScale.ui.model.sys_variable;
import standin.EslCloud;

/**
 * The Data tab's price-label upload (setActivity.UploadPriceLableDialog, through the screen in
 * setActivityTest) to the ESL cloud stand-in: a batch sent with a token the cloud no longer knows.
 */
@RunWith(RobolectricTestRunner.class)
public class Http_ZKESL_APITest {
    private EslCloud cloud;

    @Before
    public void setUp() throws Exception {
        // The port the server actually bound is read back from its address on the next line, so
        // nothing depends on a fixed port.
        cloud = new EslCloud("shop01", "secret").start(0);
        sys_variable.esl_host_url = "http://127.0.0.1:" + cloud.server.getAddress().getPort();
        sys_variable.esl_user_account = "shop01";
        sys_variable.esl_store_Id = "S1";
    }

    @After
    public void tearDown() {
        cloud.server.stop(0);
    }

    /**
     * The client is built from the sys_variable fields at call time, so a test must set the token
     * before calling this; password, merchant and agency keep whatever values the statics hold.
     */
    private static Http_ZKESL_API api() {
        return new Http_ZKESL_API(sys_variable.esl_host_url, sys_variable.esl_user_account, sys_variable.esl_user_password,
                sys_variable.esl_token, sys_variable.esl_store_Id, sys_variable.esl_merchant_Id, sys_variable.esl_agency_Id);
    }

    @Test
    public void staleTokenIsRefused() {
        sys_variable.esl_token = "old-token";
        ArrayList<Goods> one = new ArrayList<>();
        one.add(new Goods("1001", "苹果", "", 6.5f));
        Http_ZKESL_API stale = api();
        assertFalse(stale.Comm_App_user_batchImportItem(one));
        assertEquals("10001 token 无效", stale.getErrorMsg());
        // An empty batch list shows the refused call left nothing stored on the server side.
        assertTrue(cloud.batches.isEmpty());
    }
}
