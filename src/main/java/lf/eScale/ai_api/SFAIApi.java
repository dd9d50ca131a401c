/*
 * Wraps a produce-recognition SDK for a weighing scale. It covers SDK start-up and teardown,
 * turning a camera bitmap into a ranked candidate list, feeding the sold item back as learning
 * data, sharing learned features with other scales and a cloud service, syncing the goods table
 * over a message-queue service, and reporting sales for loss prevention. Api_Init runs InitDevice
 * and then initProductSyncManager. GetRecognizedResult stores last_RecognizedResult and
 * itemDataList, which the later feedback and loss-prevention calls read. Api_UnInit stops the
 * services in reverse and releases the SDK. Many methods return 0 for success and 1 for failure
 * and leave a readable status in errorMsg.
 */
package lf.eScale.ai_api;

import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.util.Log;

import com.blankj.utilcode.util.StringUtils;
import com.google.gson.Gson;
import com.mitator.recognition.SFAiFreshManager;
import com.mitator.recognition.SFAiFreshParam;
import com.mitator.recognition.SFAiUpdateManager;
import com.mitator.recognition.SFErrorCode;
import com.mitator.recognition.bean.CropPoints;
import com.mitator.recognition.bean.MatchResult;
import com.mitator.recognition.bean.SFActiveInfo;
import com.mitator.recognition.bean.SFAppInfo;
import com.mitator.recognition.bean.SFProductInfo;
import com.mitator.recognition.bean.SFRecognizedResult;
import com.mitator.recognition.config.SFConstant;
import com.mitator.recognition.config.SFMethods;
import com.mitator.saas.fresh.domain.commodity.CommodityReq;
import com.mitator.saas.fresh.domain.commodity.CommodityResp;
import com.mitator.scale.sync.data.SFDataSharingErrorCode;
import com.mitator.scale.sync.data.bean.SFDataSharingDeviceInfo;
import com.mitator.scale.sync.data.cloud.SFDataSharingCloudManager;
import com.mitator.scale.sync.data.local.SFDataSharingInnerManager;
import com.mitator.scale.sync.data.local.SFDataSharingLocalManager;
import com.mitator.scale.sync.product.SFMqErrorCode;
import com.mitator.scale.sync.product.SFMqServiceConfig;
import com.mitator.scale.sync.product.SFMqServiceManager;
import com.mitator.scale.sync.product.bean.SFLossPreventProductBean;
import com.mitator.scale.sync.product.listener.SFMqProductSyncListener;
import com.mitator.scale.sync.product.listener.SFMqServiceListener;
import com.mitator.scale.sync.product.lossprevent.SFLossPreventManager;
import com.mitator.scale.sync.product.lossprevent.SFLossPreventParam;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import lf.eScale.PinyinUtils.PinyinUtilsPro;
import lf.eScale.R;
import lf.eScale.ui.comm.FileUtil;
import lf.eScale.ui.comm.LB_WeightData;
import lf.eScale.ui.comm.Lb_Keys;
import lf.eScale.ui.comm.comm_funs;
import lf.eScale.ui.dal.dal_goods;
import lf.eScale.ui.model.AiItem;
import lf.eScale.ui.model.Goods;
import lf.eScale.ui.model.sys_variable;
import lf.eScale.ui.model.weight_notes;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <pre>
 *     desc   : SFAiSDK
 * </pre>
 */
public class SFAIApi {

    private static final String TAG = "SFAIApi";
    /**
     * Shared SDK manager, assigned in each constructor from getInstance and never set back to null
     * here, so its null checks only matter if getInstance returns null. Several methods cast it to
     * SFAiUpdateManager. If the instance is not of that type, the cast throws, and each caller's
     * catch turns that into its failure path.
     */
    private SFAiFreshManager ralbeVioInterface = null;
    /**
     * Non-null only while a receiver registered by regReceiverListener is pending removal.
     * Api_UnInit unregisters it and then nulls it, so a second teardown skips the unregister call.
     */
    private UpdateModelReceiver reloadFeatureListener;
    /**
     * Null until initSharingData runs on a successful InitDevice. startAutoSync, stopAutoSync,
     * stopSyncServer and updateDeviceList check for null. startSyncServer and restartSyncServer do
     * not, so they depend on initSharingData having already run.
     */
    private SFDataSharingLocalManager dataSharingManager = null;//LocalSharingManager
    /**
     * Also set only by initSharingData, so startCloudSyncServer must run after a successful init;
     * stopCloudSyncServer checks for null.
     */
    private SFDataSharingCloudManager dataSharingCloudManager = null;//CloudSharingManager
    /**
     * Candidate list rebuilt by each successful GetRecognizedResult; a failed recognition leaves
     * the previous contents in place.
     */
    private ArrayList<AiItem> itemDataList = new ArrayList<>();
    /**
     * True only between a fully successful InitDevice and the next InitDevice or Api_UnInit;
     * Api_Init reads it to decide whether to tear down first.
     */
    private boolean isInit = false;
    private String rootCachePath = "/mnt/sdcard/LFAiPOS";
    Context context;
    /**
     * Holds only the most recent status text. Every operation that calls setErrorMsg overwrites
     * it, so read it right after the call whose outcome you want.
     */
    private String errorMsg = "";
    /**
     * Filled by initCommonData and stamped into every uploaded CommodityReq; they stay null until
     * initProductSyncManager has run.
     */
    private String storeNo;
    private String licenseNo;
    private String appAuth;
    /**
     * Null when product sync is switched off by the upload flag or has been released; both
     * uploadProduct overloads return early on null.
     */
    private SFMqServiceManager productSyncManager;

    public String AICompanyID = "0";
    public ArrayList<AiItem> getItemData() {
        // Returns the live list, not a copy, so a later recognition clears and refills what a
        // caller holds.
        return itemDataList;
    }
    private String appKey = "YOUR_APP_KEY";
    private String secretKey = "";
    /**
     * The same key is used as app auth for SDK init, cloud feature sharing, the message-queue
     * service and the activation JSON, so changing it affects all four.
     */
    private String serviceKey = "YOUR_SERVICE_KEY";

    /**
     * Request id of the last successful recognition, copied into each AiItem built from that
     * result.
     */
    private String sidTmp = "";
    public String getSidTmp() {
        return sidTmp;
    }
    public String setSidTmp(String newRequest) {
        // Returns the value just stored, so a caller can set and read in one expression.
        this.sidTmp = newRequest;
        return sidTmp;
    }
    private String inTop = "true";
    public String setInTop(String newInTop) {
        this.inTop = newInTop;
        return inTop;
    }
    private String imageData = "";
    /**
     * Null until a recognition succeeds and reset to null at the start of each recognition. Loss
     * prevention, feedback and study uploads act only when it is non-null.
     */
    private SFRecognizedResult last_RecognizedResult = null;

    //==系统商品列表同步管理类
    private void initCommonData(){
        // Store number and license number are read back from the SDK for the application context
        // each time product sync is set up, so a change in SDK authorization is picked up on the
        // next Api_Init.
        appAuth = serviceKey;
        storeNo = SFMethods.getAuthStoreNo(Lb_Keys.mContext);
        licenseNo = SFMethods.getAuthLicenseNo(Lb_Keys.mContext);
    }
    /**
     * Connection callbacks for the message-queue service only write to the log; nothing here
     * retries or changes state on a connection error.
     */
    private final SFMqServiceListener mqServiceListener = new SFMqServiceListener() {
        @Override
        public void onConnectSuccess() {
            Log.i(TAG,  "连接成功");
        }

        @Override
        public void onConnectError(Throwable t) {
            Log.i(TAG, "连接失败:" + t.getMessage());
        }
    };

    private void releaseProductSyncManager() {
        // The field is cleared even when it was already null, so after this call both
        // uploadProduct overloads see null and return without sending.
        if (productSyncManager != null) {
            productSyncManager.release();
        }
        productSyncManager = null;
    }
    private final SFMqProductSyncListener productSyncListener = new SFMqProductSyncListener() {

        @Override
        public void onProductUploadSuccess() {
            Log.i(TAG,  "productSyncListener: 服务连接成功");
        }

        @Override
        public void onProductUploadError(Throwable t) {
            Log.i(TAG, "productSyncListener: 服务出错" + t.getMessage());
        }

        //商品接收成功
        @Override
        public void onProductReceived(List<CommodityResp> products) {
            // Each received product is merged into the local goods table by PLU. An empty list
            // logs and changes nothing.
            Log.i(TAG, "商品接收成功, data:" + new Gson().toJson(products));
            dal_goods itemD = new dal_goods();
            for(int idx=0;idx<products.size();idx++){
                // An unknown PLU gets a new Goods record and isInsert is set, so AIaddOrUpdate
                // inserts rather than updates.
                Goods gd = itemD.getModel(products.get(idx).getPlu());
                boolean isInsert=false;
                if (gd == null) {
                    // The price passed to the constructor is the raw received value; it is
                    // replaced by the scaled price a few lines below, so only the scaled value is
                    // stored.
                    gd = new Goods(products.get(idx).getPlu(), products.get(idx).getName(),"",products.get(idx).getPrice().floatValue());
                    isInsert=true;
                }
                Goods goods = gd;
                goods.setplu_name(products.get(idx).getName());
                // The search-helper field is rebuilt from the name on every receive, so a renamed
                // product also gets a new search key.
                goods.setitem_rem(PinyinUtilsPro.getFirstSpell(products.get(idx).getName()));
                // Received prices are in hundredths and are stored divided by 100, for example a
                // received 1250 becomes a stored unit price of 12.5.
                goods.setunit_price((float)(products.get(idx).getPrice().floatValue()/100.0));
                // 可售商品状态为0，停售为1
                goods.setstatus(products.get(idx).getSaleFlag()?(byte)0:(byte)1);
                // The isInsert flag chosen above tells the data layer whether to insert a new row
                // or update the existing one.
                itemD.AIaddOrUpdate(goods,isInsert);
            }
        }

        @Override
        public void onProductReceivedError(Throwable t) {
            Log.i(TAG, "商品接收失败:" + t.getMessage());
        }
    };


    private void initProductSyncManager() {
        // Calling this again first releases the old manager, so a re-init never leaves two
        // managers with listeners attached.
        if (productSyncManager != null) {
            releaseProductSyncManager();
        }
        // Store and license numbers are loaded before the flag check, so they are set even when
        // product sync stays off.
        initCommonData();
        // With the upload flag at 0 the method returns with productSyncManager still null, which
        // disables uploads and leaves the received-product callback unregistered.
        if(sys_variable.upload_itemprice_flag==0){
            return;
        }
        // The product listener is attached before init so that products delivered on connect reach
        // onProductReceived; the config below turns on both product sync and loss prevention and
        // asks for an update right after connecting.
        productSyncManager = SFMqServiceManager.getInstance(Lb_Keys.mContext);
        // 设置商品同步事件
        productSyncManager.setMqProductSyncListener(productSyncListener);
        // 参数设置
        SFMqServiceConfig mqServiceConfig = new SFMqServiceConfig();
        // 鉴权码
        mqServiceConfig.appAuth = appAuth;
        // 门店编号
        mqServiceConfig.storeNo = storeNo;
        // 小票机构码
        mqServiceConfig.licenseNo = licenseNo;
        // 开启商品同步服务
        mqServiceConfig.productSyncConfig.open = true;
        // 是否立即更新商品
        mqServiceConfig.productSyncConfig.updateProductOnConnect = true;
        // 开启防损服务
        mqServiceConfig.productLossPreventConfig.open = true;

        // A failed init is only logged. productSyncManager stays non-null, so later uploads are
        // still attempted and their own error codes are logged.
        SFMqErrorCode result = productSyncManager.init(mqServiceConfig, mqServiceListener);
        if(result != SFMqErrorCode.SUCCESS){
            Log.i(TAG, "服务初始化失败:" + result);
        }
    }
    public void uploadProduct(ArrayList<Goods> products){
        // Nothing is sent when sync is off or the list is empty; both conditions produce the same
        // log line with the list size.
        if(productSyncManager==null||products.size()<=0){
            Log.i(TAG, "尚未初始化或无可上传的记录:" + products.size());
            return;
        }
        List<CommodityReq> productList = new ArrayList<>();
        for (int idx=0;idx<products.size();idx++){
            // Each Goods maps to one CommodityReq. The price is sent in hundredths, for example a
            // unit price of 12.5 is sent as 12.5 × 100 = 1250, the reverse of the division in
            // onProductReceived.
            CommodityReq temp = new CommodityReq();
            // 商品编号
            temp.setCode(products.get(idx).getsub_code());
            // 商品条码
            temp.setPlu(products.get(idx).getplu_code());
            // 商品价格
            temp.setPrice(BigDecimal.valueOf(products.get(idx).getunit_price()*100));
            // 商品名称
            temp.setName(products.get(idx).getplu_name());
            // 售价单位
            if(products.get(idx).getby_count()==2){
                // A by_count of 2 means priced per piece; every other value is sent as priced per
                // kilogram.
                temp.setPriceUnit("PCS");
            }
            else{
                temp.setPriceUnit("KG");
            }
            //商品状态
            if(products.get(idx).getstatus()==1){
                // Status 1 marks the item as not for sale; every other status is sent as sellable,
                // matching the mapping in onProductReceived.
                temp.setSaleFlag(false);
            }
            else{
                temp.setSaleFlag(true);
            }
            // 门店编号
            temp.setStoreNo(storeNo);
            // 小票机构码
            temp.setLicenseNo(licenseNo);
            // 创建人（ 机构码）
            temp.setEndCreatedBy(licenseNo);
            // 最后更新人（ 机构码）
            temp.setEndLastModifiedBy(licenseNo);
            // 创建时间
            temp.setEndCreatedDate(System.currentTimeMillis());
            // 最后更新时间
            temp.setEndLastModifiedDate(System.currentTimeMillis());

            // The whole list goes out in one uploadProduct call, so a failure is reported once for
            // the batch rather than per item.
            productList.add(temp);
        }
        // Creation and modification times are both the current clock at build time, since the
        // scale has no server-side record of when an item was first created.
        SFMqErrorCode result = productSyncManager.uploadProduct(productList);
        if(!result.isOk()){
            Log.i(TAG, "上传失败:" + result);
        }
    }

    public void uploadProduct(Goods products){
        // Single-item form of the batch upload, with the same field mapping and unit and status
        // rules; a null Goods or a disabled sync returns silently without logging.
        if(productSyncManager==null||products==null){
            return;
        }
        List<CommodityReq> productList = new ArrayList<>();
        // The request is still wrapped in a one-element list because uploadProduct takes a list.
        // Price follows the same hundredths rule, so 3.2 is sent as 320.
        CommodityReq temp = new CommodityReq();
        // 商品编号
        temp.setCode(products.getsub_code());
        // 商品条码
        temp.setPlu(products.getplu_code());
        // 商品价格
        temp.setPrice(BigDecimal.valueOf(products.getunit_price()*100));
        // 商品名称
        temp.setName(products.getplu_name());
        // 售价单位
        if(products.getby_count()==2){
            temp.setPriceUnit("PCS");
        }
        else{
            temp.setPriceUnit("KG");
        }
        //商品状态
        if(products.getstatus()==1){
            temp.setSaleFlag(false);
        }
        else{
            temp.setSaleFlag(true);
        }
        // 门店编号
        temp.setStoreNo(storeNo);
        // 小票机构码
        temp.setLicenseNo(licenseNo);
        // 创建人（ 机构码）
        temp.setEndCreatedBy(licenseNo);
        // 最后更新人（ 机构码）
        temp.setEndLastModifiedBy(licenseNo);
        // 创建时间
        temp.setEndCreatedDate(System.currentTimeMillis());
        // 最后更新时间
        temp.setEndLastModifiedDate(System.currentTimeMillis());

        productList.add(temp);

        SFMqErrorCode result = productSyncManager.uploadProduct(productList);
        if(!result.isOk()){
            Log.i(TAG, "上传失败:" + result);
        }
    }
    public SFAIApi(){
        // The SDK manager is obtained at construction, but nothing is initialized until Api_Init
        // or InitDevice runs.
        if (ralbeVioInterface == null) {
            ralbeVioInterface = SFAiFreshManager.getInstance(Lb_Keys.mContext);
        }
    }
    public SFAIApi(String rootCachePath){
        // The cache path is set before the SDK manager is fetched. The argument must be non-null,
        // because setCachePath calls equals on it.
        setCachePath(rootCachePath);
        if(ralbeVioInterface == null){
            ralbeVioInterface = SFAiFreshManager.getInstance(Lb_Keys.mContext);
        }
    }
    public void setCachePath(String rootCachePath){
        // An empty string selects the application's own cache directory; any other string is
        // stored as given, without checking that the path exists.
        this.rootCachePath = rootCachePath.equals("") ? Lb_Keys.mContext.getCacheDir().getAbsolutePath():rootCachePath;
    }

    //==SDK初始化
    private void regReceiverListener(){
        // A fresh receiver object is created on each call, which is why Api_Init tears down an
        // initialized instance before running InitDevice again.
        reloadFeatureListener = new UpdateModelReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // Four SDK broadcast actions around feature extraction are routed to UpdateModelReceiver.
        intentFilter.addAction("com.mitator.action.FinishFeature");
        intentFilter.addAction("com.mitator.action.StartExtract");
        intentFilter.addAction("com.mitator.action.ProcessFeature");
        intentFilter.addAction("com.mitator.action.ExceptionExtract");
        // With no application context the receiver is kept in the field but not registered.
        // Api_UnInit checks the context the same way before unregistering.
        if(Lb_Keys.mContext!=null){
            Lb_Keys.mContext.registerReceiver(reloadFeatureListener, intentFilter);
        }

    }

    public boolean getAiInitIsOk() {
        return isInit;
    }
    /**
     * Returns 1 when the SDK reports a failing init code or a step throws. isInit becomes true only after
     * every step below has finished without throwing.
     */
    public int InitDevice(int type) {
        int ret = 0;
        // The flag is cleared before any step, so a re-init that fails or throws leaves the
        // instance marked not initialized.
        isInit = false;
        try {
            //鉴权
            ralbeVioInterface.setAppAuth(serviceKey);
            ralbeVioInterface.setAppInfo(new SFAppInfo(sys_variable.branch_name, comm_funs.getVersionName()));
            SFAiFreshParam aiParam = new SFAiFreshParam();
            // The compare threshold is carried over from the SDK's current parameters, so a value
            // set earlier through Api_SetParam survives re-init. The base threshold is fixed at
            // 0.2. A type of 1 turns on trial mode and any other value turns it off.
            aiParam.compareThreshold = ralbeVioInterface.getParam().compareThreshold;
            aiParam.baseThreshold = 0.2f;
            //试用模式
            if (type == 1) {
                ((SFAiUpdateManager) ralbeVioInterface).setTrial(true);
            } else {
                ((SFAiUpdateManager) ralbeVioInterface).setTrial(false);
            }
            //初始化sdk
            SFErrorCode errorCode = ralbeVioInterface.init(aiParam);
            // After a successful SDK init the order matters. initSharingData must create
            // dataSharingManager before startSyncServer uses it, and isInit is set only after the
            // receiver is registered.
            if (errorCode.isOk()) {
                initSharingData();
                startSyncServer();
                regReceiverListener();
                isInit=true;
                setErrorMsg(StringUtils.getString(R.string.ai_init_successd));
            } else {
                // A failing SDK code gives 1 with the code's text in errorMsg; sharing, sync
                // server and receiver are not started.
                ret = 1;
                setErrorMsg("Init:" + errorCode);
            }
        } catch (Exception e) {
            // Any exception, including a failed cast to SFAiUpdateManager, also gives 1 and leaves
            // isInit false.
            ret = 1;
            setErrorMsg(e.toString());
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Sets up the two feature-sharing managers: the local one in inner-folder mode and the cloud
     * one. Every listener attached here only logs. Neither manager is started here;
     * startSyncServer, startAutoSync and startCloudSyncServer do that.
     */
    private void initSharingData() {
        // 创建为内部文件夹模式
        dataSharingManager = (SFDataSharingInnerManager) SFDataSharingLocalManager.getInstance(Lb_Keys.mContext);
        // 设置同步服务状态监听器
        dataSharingManager.setLocalSharingServerStatusListener(new SFDataSharingLocalManager.SFLocalSharingServerStatusListener() {
            // 服务启动回调
            @Override
            public void onServerStart() {
                Log.i(TAG, "onServerStart: 同步服务已启动");
            }
            // 服务停止回调
            @Override
            public void onServerStop() {
                Log.i(TAG, "onServerStop: 同步服务已停止");
            }
            // 服务异常回调
            @Override
            public void onServerError(Throwable t) {
                Log.i(TAG, "onServerError: 同步服务异常：" + t.getMessage());
            }
        });
        // 设置学习数据同步监听器
        dataSharingManager.setFeatureUpdateListener(new SFDataSharingLocalManager.SFFeatureUpdateListener(){
            // 学习数据同步开始回调
            @Override
            public void onSyncStart() {
                Log.i(TAG, "onSyncStart: 学习数据同步开始");
            }
            // 学习数据同步完成完成回调
            @Override
            public void onSyncCompleted() {
                Log.i(TAG, "onSyncCompleted: 学习数据同步结束");
            }
            // 单个设备学习数据同步开始回调
            @Override
            public void onSyncDeviceStart(SFDataSharingDeviceInfo distributor) {
                Log.i(TAG, "onSyncDeviceStart: 当前同步学习数据设备" + distributor);
            }
            // 单个设备学习数据同步完成回调
            @Override
            public void onSyncDeviceCompleted(SFDataSharingDeviceInfo distributor) {
                Log.i(TAG, "onSyncDeviceCompleted: 设备:" + distributor + "学习数据同步完成");
            }
            // 单个设备学习数据同步异常回调
            @Override
            public void onSyncDeviceError(SFDataSharingDeviceInfo distributor, String error) {
                Log.i(TAG, "onSyncDeviceError: 设备:" + distributor + "学习数据同步失败，失败信息:" + error);
            }
            // 学习数据同步下载过程回调
            @Override
            public void onSyncDownloadProcess(String s, int i) {
                Log.i(TAG, "onSyncDownloadProcess: var1:" + s + " var2:" + i);
            }
        });
        // 云端数据同步管理
        dataSharingCloudManager = SFDataSharingCloudManager.getInstance(Lb_Keys.mContext);
        // 设置要同步数据的监听器
        dataSharingCloudManager.setFeatureCloudSharingListener(new SFDataSharingCloudManager.SFFeatureCloudSharingListener() {
            // 同步开始回调
            @Override
            public void onSyncStart() {
                Log.i(TAG, "onSyncStart: 云同步服务已启动");
            }
            // 同步完全完成回调
            @Override
            public void onSyncCompleted() {
                Log.i(TAG, "onSyncCompleted: 云同步服务已完成");
            }
            // 同步异常回调
            @Override
            public void onSyncError(String s) {
                Log.i(TAG, "onSyncError: 云同步服务异常：" + s);
            }
            // 同步下载回调
            @Override
            public void onSyncDownloadProcess(String s, int i, int total) {
                Log.i(TAG, "onSyncDownloadProcess: var1：" + s + " var2:" + i + " var3:" + total);
            }
        });
    }

    /**
     * Starts the local sharing server on fixed port 4661 so other scales can pull features from
     * this one.
     */
    private void startSyncServer() {
        if(ralbeVioInterface!=null){
            //初始化同步服务，并使其支持其他设备访问，以进行同步
            SFDataSharingErrorCode error = dataSharingManager.startServer(4661);
            // A failed server start only puts a message in errorMsg; InitDevice still goes on to
            // mark the SDK as initialized.
            if (error != SFDataSharingErrorCode.SUCCESS) {
                setErrorMsg(StringUtils.getString(R.string.ai_start_error)+error);
            }
        }
    }
    public void startCloudSyncServer() {
        // Needs a successful init first, because dataSharingCloudManager is created only by
        // initSharingData.
        if (ralbeVioInterface != null) {
            //初始化同步服务，并使其支持其他设备访问，以进行同步
            int syncInterval = sys_variable.i_ai_update_rate;//同步间隔时间(分)
            // A missing or non-positive rate falls back to 10 minutes, for example
            // i_ai_update_rate of 0 gives a 10-minute interval.
            if (syncInterval <= 0) syncInterval = 10;
            dataSharingCloudManager.getCloudSharingParam().setSharingIntervalMinutes(syncInterval);
            dataSharingCloudManager.getCloudSharingParam().setStoreName(sys_variable.branch_id);
            // The service is started with the shared service key. The SDK's message for the
            // returned code is stored in errorMsg in both branches, so success text also shows up
            // there.
            SFDataSharingErrorCode error = dataSharingCloudManager.startCloudFeatureAutoSharingService(serviceKey);
            if (error != SFDataSharingErrorCode.SUCCESS) {
                setErrorMsg(error.getMessage());
            }else{
                setErrorMsg(error.getMessage());
            }
        }
    }
    private void stopCloudSyncServer(){
        // Safe to call before init because of the null check; Api_UnInit relies on this.
        if(dataSharingCloudManager!=null){
            dataSharingCloudManager.stopCloudFeatureAutoSharingService();
        }
    }

    private void stopSyncServer() {
        // Stops only the local sharing server; the periodic update thread is stopped separately by
        // stopAutoSync, which Api_UnInit calls first.
        if (dataSharingManager != null) {
            dataSharingManager.stopServer();
        }
    }

    private void restartSyncServer() {
        // The restart runs on a new thread, so the caller does not block and gets no result;
        // dataSharingManager must already exist.
        Thread restartThread = new Thread() {
            @Override
            public void run() {
                dataSharingManager.restartServer();
            }
        };
        restartThread.start();
    }

    public void startAutoSync() {
        // The not-initialized message is set only when the SDK manager is missing. If init has not
        // yet created dataSharingManager, the method returns silently below.
        if(ralbeVioInterface==null)
        {
            setErrorMsg(StringUtils.getString(R.string.ai_need_init));
            Log.i(TAG, "startAutoSync: "+StringUtils.getString(R.string.ai_need_init));
            return;
        }
        if(dataSharingManager!=null){
            //同步间隔时间
            int syncInterval = sys_variable.i_ai_update_rate;//同步间隔时间(分)
            // Same fallback as the cloud service: a rate of 0 or less means 10 minutes.
            if(syncInterval<=0)syncInterval=10;
            dataSharingManager.getLocalSharingParam().setSharingIntervalMinutes(syncInterval);
            dataSharingManager.getLocalSharingParam().setSharingFeatures(true);//是否同步学习数据
            // 未知模式时沿用同步间隔值
            int maxRow = syncInterval;
            // Sync mode picks the cap on features per round, for example ai_sysc_model 2 allows 30
            // features per sync.
            switch (sys_variable.ai_sysc_model) {
                case 0:
                    maxRow = 8;
                    break;
                case 1:
                    maxRow = 20;
                    break;
                case 2:
                    maxRow = 30;
                    break;
                case 3:
                    maxRow = 40;
                    break;
                case 4:
                    maxRow = 50;
                    break;
            }
            dataSharingManager.getLocalSharingParam().setMaxSyncFeatureCount(maxRow);//单次最大同步学习数(不包含图片)
            // The update thread starts with the interval, feature flag and cap set just above; its
            // outcome is only logged, not placed in errorMsg.
            SFDataSharingErrorCode error = dataSharingManager.startLocalDataAutoUpdateThread();
            if(error!=SFDataSharingErrorCode.SUCCESS)
            {
                Log.i(TAG, "startAutoSync: 开启数据同步失败:"+error);
            }else{
                Log.i(TAG, "startAutoSync: 已开始数据同步，同步间隔(分):"+dataSharingManager.getLocalSharingParam().getSharingIntervalMinutes());
            }
        }
    }

    private void stopAutoSync() {
        // Only the periodic update thread stops; the local sharing server keeps running until
        // stopSyncServer.
        if (dataSharingManager != null) {
            dataSharingManager.stopLocalDataAutoUpdateThread();
            Log.i(TAG, "stopAutoSync: 数据同步已停止");
        }
    }

    //==激活设备
    public int Api_Activate(String appkey,String secretkey,final Lb_Keys.OnActivateListener onActivateListener) {
        try {
            // Activation runs on a worker thread and this method returns 1 right away. The outcome
            // reaches the caller only through the listener, called on that worker thread, so UI
            // work in it must be posted to the main thread.
            JSONObject obj = new JSONObject();
            obj.put("appKey", appkey);
            obj.put("secretKey", secretkey);
            obj.put("serviceKey", serviceKey);
            SFActiveInfo activeInfo = new SFActiveInfo();
            // The app key argument is sent as the store number and the secret key argument as the
            // license number.
            activeInfo.storeNo = appkey;
            activeInfo.licenseNo = secretkey;
            //调用激活接口
            new Thread(){
                @Override
                public void run() {
                    // A failed SDK code passes its message to showMsg; success calls ActivateOK;
                    // with no listener the outcome is dropped.
                    SFErrorCode errorCode = ralbeVioInterface.activeDevice(activeInfo);
                    if (!errorCode.isOk()) {
                        if (onActivateListener != null){
                            onActivateListener.showMsg(errorCode.getMessage());
                        }
                    }
                    else {
                        if (onActivateListener != null) {
                            onActivateListener.ActivateOK();
                        }
                    }
                }
            }.start();
        } catch (Exception e) {
            if (onActivateListener != null) onActivateListener.showMsg(e.getMessage());
        }
        // The return value does not reflect activation; only the listener reports it.
        return 1;
    }
    //==解激活设备
    public int Api_UnActivate(String appKey, String secretKey, final Lb_Keys.OnActivateListener onActivateListener) {
        // Returns 0 once the worker thread has started. The listener reports the real deactivation
        // outcome from that thread, and showMsg also receives any exception thrown while starting
        // it.
        int ret = 1;
        try {
            new Thread(){
                @Override
                public void run() {
                    SFErrorCode errorCode = ralbeVioInterface.deactivateDevice();
                    if (!errorCode.isOk()) {
                        if (onActivateListener != null)  onActivateListener.showMsg(errorCode.getMessage());
                    } else {
                        if (onActivateListener != null) onActivateListener.ActivateOK();
                    }
                }
            }.start();

            ret = 0;
        } catch (Exception e){
            if(onActivateListener!=null) onActivateListener.showMsg(e.getMessage());
        }
        return ret;
    }
    public int Api_TakePicture(Lb_Keys.OnTakePictureListener onBitMapLisetener) {

        try {
            // With no camera helper nothing happens and the listener is not called. Exceptions are
            // swallowed, so the return value is 0 in every case.
            if (sys_variable.sf_CameraHelper != null) {
                Bitmap bitMap=sys_variable.sf_CameraHelper.generateAlgoImage();
                if(onBitMapLisetener!=null){
                    onBitMapLisetener.onSetBitMap(bitMap);
                }
            }
        } catch (Exception e) {

        }
        return 0;
    }
    //==AI初始化
    public int Api_Init(int type) {
        // An already initialized instance is fully torn down first, including the 2-second pause
        // in Api_UnInit, so this call can block for that long.
        if (getAiInitIsOk()) {
            Api_UnInit();
        }
        // Product sync is set up only after the SDK itself initialized, and its own failures do
        // not change the return value.
        int ret = InitDevice(type);
        if (ret == 0) {
            initProductSyncManager();
            setErrorMsg("Init succeed");
        }
        return ret;
    }

    //==重置AI
    public int resetDevice() {
        // Stays 1 when there is no SDK manager; otherwise 0 or 1 follows whether all learned
        // product features were cleared.
        int ret = 1;
        try {
            if (ralbeVioInterface != null) {
                //重置AI学习数据
                boolean bool = ralbeVioInterface.clearAllProductFeature();
                ret = bool ? 0 : 1;
            }
            setErrorMsg(ErrorCode(ret));
        } catch (Exception e) {
            setErrorMsg(e.toString());
            e.printStackTrace();
        }
        return ret;
    }

    public void setCropPoints(CropPoints cropPoints){
        // Forwarded unchanged; with no SDK manager the crop region is dropped without notice.
        if(ralbeVioInterface!=null)
        {
            ralbeVioInterface.setCropPoints(cropPoints);
        }
    }
    //==AI上锁
    public int activeDevice(String appkey, String clientName) {
        int ret = 1;
        try {
            // Builds a request of the form
            // {"method":"ActiveDevice","parameters":{"clientName":...}}; the result code is turned
            // into text by ErrorCode.
            JSONObject obj = new JSONObject();
            obj.put("method", "ActiveDevice");
            JSONObject parm = new JSONObject();
            parm.put("clientName", clientName);
            obj.put("parameters", parm);
            ret = Api_Exec(obj.toString(), "");
            setErrorMsg(ErrorCode(ret));
        } catch (Exception e) {
            setErrorMsg(e.toString());
            e.printStackTrace();
        }
        return ret;
    }

    //==AI解锁
    public int reactiveDevice(String shopNo) {
        int ret = 1;
        // An empty shop number returns 1 with a prompt message before any JSON is built; the same
        // value fills both clientID and clientName.
        if (shopNo.length() <= 0) {
            setErrorMsg(StringUtils.getString(R.string.ai_input_shopno));
            return ret;
        }
        try {
            JSONObject obj = new JSONObject();
            obj.put("method", "ReactiveDevice");
            JSONObject parm = new JSONObject();
            parm.put("clientID", shopNo);
            parm.put("clientName", shopNo);
            obj.put("parameters", parm);
            ret = Api_Exec(obj.toString(), "");
            setErrorMsg(ErrorCode(ret));
        } catch (Exception e) {
            setErrorMsg(e.toString());
            e.printStackTrace();
        }
        return ret;
    }

    //==设置校正区域
    public int SetCalib(int left, int top, int width, int height) {
        int ret = 1;
        int retSize = 1024;
        StringBuffer retBuffer = new StringBuffer(retSize);
        try {
            JSONObject obj = new JSONObject();
            obj.put("method", "SetCalib");
            JSONObject parm = new JSONObject();
            parm.put("height", height);
            parm.put("left", left);
            parm.put("top", top);
            parm.put("width", width);
            obj.put("parameters", parm);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            setErrorMsg(e.toString());
            e.printStackTrace();
        }
        return ret;
    }

    //==获取校正区域
    public int GetCalib(int[] calibResultArray) {
        int ret = 1;
        int retSize = 1024;
        StringBuffer retBuffer = new StringBuffer(retSize);
        try {
            JSONObject obj = new JSONObject();
            obj.put("method", "GetCalib");
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            setErrorMsg(e.toString());
            e.printStackTrace();
        }
        return ret;
    }

    //==商品列表匹配
    public int Api_ItemListMatch(List<Goods> itemList) {
        int ret = 1;
        try {
            // Each goods record becomes {"itemId": PLU code, "itemName": name} inside
            // parameters.itemList; an empty list yields an empty array.
            JSONObject obj = new JSONObject();
            obj.put("method", "ItemListMatch");
            JSONArray items = new JSONArray();
            for (Goods goods : itemList) {
                JSONObject item = new JSONObject();
                item.put("itemId", goods.getplu_code());
                item.put("itemName", goods.getplu_name());
                items.put(item);
            }
            JSONObject parm = new JSONObject();
            parm.put("itemList", items);
            obj.put("parameters", parm);
            ret = Api_Exec(obj.toString(), "");
            setErrorMsg(ErrorCode(ret));
        } catch (Exception e) {
            setErrorMsg(e.toString());
            e.printStackTrace();
        }
        return ret;
    }

    //==获取设备信息
    public String getDeviceInfo() {
        // Produces one "key:value" line per field, for example a line "sn:" followed by the device
        // id. deviceInfo is assigned only after every part is built, so any exception returns an
        // empty string.
        String deviceInfo = "";
        try {
            String clientCheck = "NORMAL\n";
            String firmware_version = "1\n";
            String model_version = String.valueOf(SFConstant.getCurrentModelVersion()) + "\n";
            String sdk_version = ralbeVioInterface.getVersion() + "\n";
            String sn = ralbeVioInterface.getDeviceId() + "\n";
            deviceInfo= "clientCheck:" + clientCheck + "firmware_version:" + firmware_version + "model version:" + model_version + "sdk_version:" + sdk_version + "sn:" + sn;
        } catch (Exception e) {

            Log.e(TAG, e.toString());
            setErrorMsg(e.toString());
            e.printStackTrace();
        }
        return deviceInfo;
    }


    //==释放AI资源
    public int Api_UnInit() {
        // Teardown order is auto-sync thread, local server, cloud service, then SDK release, so
        // the sharing services stop before the SDK they use is released.
        int ret = 0;
        try {
            if(ralbeVioInterface!=null){
                stopAutoSync();
                stopSyncServer();
                stopCloudSyncServer();
                ret = ralbeVioInterface.release();
                isInit = false;
                Log.e("onDestroy", "ret: "+ret);
                setErrorMsg(ErrorCode(ret));
            }
            // The receiver is unregistered whether or not the SDK manager existed. Because all
            // steps share one try block, an exception skips the remaining steps, including this
            // one and the pause.
            if(reloadFeatureListener!=null){
                if(Lb_Keys.mContext!=null){
                    Lb_Keys.mContext.unregisterReceiver(reloadFeatureListener);
                }
                reloadFeatureListener = null;
            }
            releaseProductSyncManager();
            // The calling thread is blocked for 2 seconds after release, which delays any re-init
            // that follows through Api_Init.
            Thread.sleep(2000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    //==删除已注册的商品
    public int DeleteRegisteredItemID(String itemID) {
        int ret = 1;
        // Returns 0 only when the SDK confirms the feature was removed. A plain false gives 1
        // without touching errorMsg; only an exception writes to it.
        try {
            boolean bool = ralbeVioInterface.clearProductFeature(itemID);
            ret = bool ? 0 : 1;
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            setErrorMsg(e.toString());
            e.printStackTrace();
        }
        return ret;
    }

    //==设备列表更新，当AI主机服务器变更后需要更新
    public boolean updateDeviceList(String ip,String shopID) {
        try {

            // Adds one master device to sync from, named from the shop id, for example shopID "12"
            // gives "device-12". Returns false when sharing is not yet set up or the add throws.
            if(dataSharingManager!=null){
                SFDataSharingDeviceInfo deviceInfo = new SFDataSharingDeviceInfo();
                deviceInfo.needSync = true;
                deviceInfo.ip = ip;
                deviceInfo.name = "device-" + shopID;
                dataSharingManager.addMasterDevices(deviceInfo);
                return true;
            }
        } catch (Exception e) {
            Log.i(TAG, "updateDeviceList: 设备列表解析异常:" + e.getMessage());
        }
        return false;
    }

    //==获取识别TOP结果
    public int GetRecognizedResult(Bitmap bitmapData) {
        int ret = 1;
        try {
            SFRecognizedResult result = new SFRecognizedResult();
            // The old result is dropped before recognizing, so after a failed recognition
            // feedback, study and loss-prevention uploads see null and do nothing.
            last_RecognizedResult = null;
            long start = System.currentTimeMillis();
            SFErrorCode errorCode = ralbeVioInterface.recognize(bitmapData, sys_variable.AIRecognizedTop + 3, result);//推荐列表是设置的几条数据再加3条
            Log.i("mitator_test", "recognize run time:" + (System.currentTimeMillis() - start) + ", thread:" + Thread.currentThread().getName());
            if (errorCode.isOk()) {
                last_RecognizedResult = result;
                setSidTmp(result.getRequestId());
                ArrayList<MatchResult> products = result.getMatchResults();
                // The list is cleared even if the new result has no usable codes, so callers then
                // see an empty candidate list.
                if (itemDataList == null) {
                    itemDataList = new ArrayList<>();
                }
                itemDataList.clear();
                for (int i = 0; i < products.size(); i++) {
                    // The SDK is asked for AIRecognizedTop + 3 matches and the loop stops once the
                    // list already holds more than that many. For example, with AIRecognizedTop 5
                    // up to 8 matches are requested.
                    if (itemDataList.size() > sys_variable.AIRecognizedTop + 3) {
                        break;
                    }
                    MatchResult product = products.get(i);
                    String code = product.code;
                    Double score = product.score;
                    // Matches with an empty code are skipped, so the list may be shorter than the
                    // number of matches returned.
                    if (code.length() <= 0) {
                        continue;
                    }
                    // Every item carries this recognition's request id, so a chosen item can be
                    // tied back to its recognition.
                    itemDataList.add(new AiItem(code, score,sidTmp));
                }
                ret = 0;
            } else {
                Log.i(TAG, "GetRecognizedResult: " + errorCode.toString());
                setErrorMsg(errorCode.toString());
            }
        } catch (Throwable e) {
            setErrorMsg(e.getMessage());
            e.printStackTrace();
        }
        return ret;
    }

    public void uploadLossPrevent(weight_notes model) {
        // Reads the field at call time, so the report refers to whatever recognition ran last, and
        // a null field fails inside the private overload.
        uploadLossPrevent(model, last_RecognizedResult);
    }

    private void uploadLossPrevent(weight_notes model, SFRecognizedResult temp) {
        // This expects temp to be non-null. uploadReportWithName passes its own snapshot of
        // last_RecognizedResult, only when that snapshot was non-null.
        ArrayList<MatchResult> recognizedProducts = temp.getMatchResults();
        // The sold item's score is taken from the first candidate whose code equals the weighed
        // item code; with no such candidate the selected product is reported with score 0.
        MatchResult selectRecognizedProducts = null;
        if(recognizedProducts!=null){
            for(int idx=0;idx<recognizedProducts.size();idx++){
                if(recognizedProducts.get(idx).code.equals(model.item_code)){
                    selectRecognizedProducts = recognizedProducts.get(idx);
                    break;
                }
            }
        }
        // Java evaluates arguments left to right, so getLossPreventParam reads and then resets the
        // pending price-change operation before the product beans are built.
        SFMqErrorCode errorCode = SFLossPreventManager.getInstance(Lb_Keys.mContext).collectLossPreventProducts(getLossPreventParam(model,temp.getRequestId()), getSelectProduct(model,selectRecognizedProducts), getRecognizedProductList(recognizedProducts));
        if (!errorCode.isOk()) {
            // Both outcomes only go to the log file. INVALID_STATUS is recorded as ignored and any
            // other failure as failed; nothing is retried or reported to the caller.
            if (errorCode == SFMqErrorCode.INVALID_STATUS) {
                FileUtil.writeLogsToFile("忽略防损记录:" + errorCode);
            } else {
                FileUtil.writeLogsToFile("防损记录失败:" + errorCode);
            }
        }
    }
    private SFLossPreventParam getLossPreventParam(weight_notes model,String requestId) {
        SFLossPreventParam param = new SFLossPreventParam();
        param.setRequestId(requestId);
        // Operation types 1, 3 and 4 map to single discount, total-price change and unit-price
        // change, each with its value. Any other type leaves the parameter's operation unset.
        switch (LB_WeightData.operationType){
            case 1 :
                param.setOperationType(SFLossPreventParam.OperationType.SingleDiscount);
                param.setOperationValue(LB_WeightData.operationValue);
                break;
            case 3  :
                param.setOperationType(SFLossPreventParam.OperationType.ModifyTotalPrice);
                param.setOperationValue(LB_WeightData.operationValue);
                break;
            case 4 :
                param.setOperationType(SFLossPreventParam.OperationType.ModifyUnitPrice);
                param.setOperationValue(LB_WeightData.operationValue);
                break;
            default :
                break;
        }
        param.setScaleNo(sys_variable.escale_no);
        param.setAppVersion(comm_funs.getVersionName());
        //操作人编号
        param.setOperator("");
        //操作人名称
        param.setOperatorName("");
        // The pending operation is consumed here: type and value go back to 0, so one price change
        // is reported with one sale only.
        LB_WeightData.operationType = 0;
        LB_WeightData.operationValue = 0d;
        FileUtil.writeLogsToFile("getLossPreventParam:" + param.toString());
        return param;
    }

    private SFLossPreventProductBean getSelectProduct(weight_notes model,MatchResult SelectRecognizedProducts) {
        SFLossPreventProductBean product = new SFLossPreventProductBean();
        // The selected product is built from the sale record, not from the goods table; the match
        // score comes from the candidate found in uploadLossPrevent.
        product.setCode(model.item_code);
        if(SelectRecognizedProducts!=null){
            product.setMatchScore(SelectRecognizedProducts.score);
        }
        else {
            product.setMatchScore(0.0d);//未识别
        }
        // The numeric PLU is parsed from the item code; the second argument to strToInt is the
        // value used when the code does not parse.
        int plu = comm_funs.strToInt(model.item_code,0);
        product.setPlu(plu);
        product.setName(model.item_name);
        // Weights go from kilograms to grams and prices from yuan to fen, truncated by floor on
        // the decimal value. For example, 1.2345 kg becomes 1234 g and 12.5 becomes 1250 fen.
        product.setNetWeightG(toScaledInt(String.valueOf(model.sale_weight), 3));
        product.setUnitPriceFen(toScaledInt(String.valueOf(model.sale_price), 2));
        product.setOriginalUnitPriceFen(toScaledInt(String.valueOf(model.sale_sourceprice), 2));
        product.setTotalPriceFen(toScaledInt(String.valueOf(model.sale_money), 2));
        product.setTareWeightG(toScaledInt(String.valueOf(model.tare_weight), 3));
        // A positive sale_count marks a per-piece sale. The original total is then source price
        // times count, for example 3.5 × 2 = 7.0, sent as 700 fen. Otherwise it is source price
        // times weight, for example 12.5 × 0.4 = 5.0, sent as 500 fen.
        if (model.sale_count > 0) {
            product.setPriceUnit(SFLossPreventProductBean.PriceUnit.Count);
            // The piece count is floored, so 2.7 is reported as 2.
            product.setPcsCount((int)Math.floor(model.sale_count));
            product.setPriceUnitStr("PCS");
            product.setOriginalTotalPriceFen(toScaledInt(String.valueOf(model.sale_sourceprice * model.sale_count), 2));
        }
        else {
            product.setPriceUnit(SFLossPreventProductBean.PriceUnit.Weight);
            product.setPriceUnitStr("KG");
            product.setOriginalTotalPriceFen(toScaledInt(String.valueOf(model.sale_sourceprice * model.sale_weight), 2));
        }
        FileUtil.writeLogsToFile("getSelectProduct:" + product.toString());
        return product;
    }

    private static int toScaledInt(String value, int places) {
        // Going through the decimal string avoids the binary expansion that new BigDecimal(double)
        // would give, so 0.1 stays exactly 0.1. Flooring rounds negatives down, for example
        // -0.0015 kg becomes -2 g. intValue keeps only the low 32 bits of a result too large for
        // an int.
        return new BigDecimal(value).movePointRight(places).setScale(0, RoundingMode.FLOOR).intValue();
    }

    private List<SFLossPreventProductBean> getRecognizedProductList(ArrayList<MatchResult> recognizedProducts) {
        // A null or empty match list is passed on as null rather than an empty list.
        if (recognizedProducts != null && !recognizedProducts.isEmpty()) {
            List<SFLossPreventProductBean> productList = new ArrayList<>();
            for(int idx=0;idx<recognizedProducts.size();idx++){
                productList.add(getSelectProduct(recognizedProducts.get(idx)));
            }
            return productList;
        }
        return null;
    }

    private SFLossPreventProductBean getSelectProduct(MatchResult recognizedProduct) {
        // Each candidate becomes a bean with code, parsed PLU and match score; name, unit and
        // prices are added only when the code exists in the local goods table.
        SFLossPreventProductBean product = new SFLossPreventProductBean();
        product.setCode(recognizedProduct.code);
        int plu = comm_funs.strToInt(recognizedProduct.code,0);
        product.setPlu(plu);
        product.setMatchScore(recognizedProduct.score);
        dal_goods dal = new dal_goods();
        Goods selectedProduct = dal.getModel(recognizedProduct.code);
        if (selectedProduct != null){
            product.setName(selectedProduct.getplu_name());
            // The goods table's by_count of 2 means per piece, as in uploadProduct; every other
            // value is reported as per kilogram.
            if (selectedProduct.getby_count() == 2) {
                product.setPriceUnit(SFLossPreventProductBean.PriceUnit.Count);
                product.setPriceUnitStr("PCS");
            }
            else {
                product.setPriceUnit(SFLossPreventProductBean.PriceUnit.Weight);
                product.setPriceUnitStr("KG");
            }

            // The current and original unit price are the same local price here, for example 12.5
            // becomes 1250 fen for both.
            product.setUnitPriceFen(toScaledInt(String.valueOf(selectedProduct.getunit_price()), 2));

            product.setOriginalUnitPriceFen(toScaledInt(String.valueOf(selectedProduct.getunit_price()), 2));
        }
        FileUtil.writeLogsToFile("getSelectProductList:" + product.toString());
        return product;
    }


    //==上传带有Name的识别学习
    public int uploadReportWithName(weight_notes model) {
        // A null sale returns 0 without touching errorMsg.
        if(model==null){
            return 0;
        }
        try {
            // The current result is copied to a local on the calling thread, so a recognition
            // started before the worker runs cannot change which result this feedback refers to.
            SFRecognizedResult temp = last_RecognizedResult;
            SFProductInfo info = new SFProductInfo();
            info.setCode(model.getitem_code());
            info.setName(model.getitem_name());
            // For per-piece sales the count is sent in the weight field; otherwise the sold weight
            // is sent.
            if (model.getsale_count() > 0) {
                info.setWeight(model.getsale_count());
            }
            else {
                info.setWeight(model.getsale_weight());
            }
            // Money and price are attached only when the price-upload flag is 1. The same flag
            // decides below whether a loss-prevention report goes out.
            if(sys_variable.upload_itemprice_flag==1){
                info.setAmount(model.getsale_money());
                info.setPrice(model.getsale_price());
            }
            // Loss prevention and SDK feedback run on a new thread, loss prevention first. When
            // the snapshot is null the thread does nothing.
            Thread uploadThread = new Thread() {
                @Override
                public void run() {
                    if (temp != null) {
                        if(sys_variable.upload_itemprice_flag==1){
                            uploadLossPrevent(model, temp);
                        }
                        ralbeVioInterface.feedback(temp, info);
                    }
                }
            };
            uploadThread.start();
            // The success message is set as soon as the thread starts, before feedback has run,
            // and the method returns 0 in every case.
            setErrorMsg(ErrorCode(0));
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            setErrorMsg(e.toString());
        }
        return 0;
    }
    //==上传识别学习
    public int uploadStudyReportWithName(String itemPLUCode,String itemWeight,String itemName,Bitmap bitMap) {
        int ret = 1;
        try {
            SFProductInfo info = new SFProductInfo();
            info.setCode(itemPLUCode);
            info.setName(itemName);
            info.setWeight(comm_funs.strToDouble(itemWeight,0d));
            // Saving a labeled image needs an earlier recognition result; without one the method
            // returns 1 and nothing is saved.
            if (last_RecognizedResult!=null) {
                // The bitmap is first cropped by the SDK's algorithm crop, and the crop is what
                // gets saved with the code, name and parsed weight; an unparseable weight string
                // becomes 0.
                ret = ((SFAiUpdateManager) ralbeVioInterface).saveImageFeature(getAlgoCropImage(bitMap), info).isOk() ? 0 : 1;
            }
            setErrorMsg(ErrorCode(ret));
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            setErrorMsg(e.toString());
        }
        return ret;
    }

    public Bitmap getAlgoCropImage(Bitmap bitmap) {
        Bitmap image=null;
        try {

            // Returns null when there is no SDK manager or the crop throws; callers get no other
            // sign of failure.
            if (ralbeVioInterface != null) {
                image = ((SFAiUpdateManager) ralbeVioInterface).getAlgoCropImage(bitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return image;
    }

    private int Api_Exec(String parm0, String parm1) {
        int ret = 1;
        try {
            ret = 0;
            setErrorMsg(ErrorCode(ret));
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            setErrorMsg(e.toString());
            e.printStackTrace();
        }
        return ret;
    }

    //==获取AI参数
    public float Api_GetParam_topSimilarity() {
        // 0.05 is returned only when reading the SDK parameters throws; otherwise it is the live
        // compare threshold.
        float ret = 0.05f;
        try {
            SFAiFreshParam aiParam = ralbeVioInterface.getParam();
            ret = aiParam.compareThreshold;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    //==设置AI参数
    public int Api_SetParam(float top1, int topN) {
        int ret = 0;
        try {
            SFAiFreshParam aiParam = new SFAiFreshParam();
            if (ralbeVioInterface != null) {
                // Only the compare threshold is changed on the SDK's current parameters, so other
                // fields keep their values. With no SDK manager the method returns 0 without
                // setting anything.
                aiParam = ralbeVioInterface.getParam();
                aiParam.compareThreshold = top1;
                ret = ralbeVioInterface.setParam(aiParam);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    public int getDeviceReady() {
        return 0;
    }


    public String ErrorCode(int errorcode) {
        // Maps an SDK result code to display text. 0 gives "succeed", each listed negative code
        // gives its string resource, and any other value gives the unknown-error text with the
        // number appended, for example -9999.
        String Message;
        switch (errorcode) {
            case 0:
                Message = "succeed";
                break;
            case -6000:
                Message = StringUtils.getString(R.string.ai_error_code6000);
                break;
            case -6001:
                Message = StringUtils.getString(R.string.ai_error_code6001);
                break;
            case -6002:
                Message = StringUtils.getString(R.string.ai_error_code6002);
                break;
            case -6003:
                Message = StringUtils.getString(R.string.ai_error_code6003);
                break;
            case -6004:
                Message = StringUtils.getString(R.string.ai_error_code6004);
                break;
            case -6005:
                Message = StringUtils.getString(R.string.ai_error_code6005);
                break;
            case -6050:
                Message = StringUtils.getString(R.string.ai_error_code6050);
                break;
            case -6051:
                Message = StringUtils.getString(R.string.ai_error_code6051);
                break;
            case -6052:
                Message = StringUtils.getString(R.string.ai_error_code6052);
                break;
            case -6053:
                Message = StringUtils.getString(R.string.ai_error_code6053);
                break;
            case -6054:
                Message = StringUtils.getString(R.string.ai_error_code6054);
                break;
            case -6055:
                Message = StringUtils.getString(R.string.ai_error_code6055);
                break;
            case -6056:
                Message = StringUtils.getString(R.string.ai_error_code6056);
                break;
            case -6060:
                Message = StringUtils.getString(R.string.ai_error_code6060);
                break;
            case -6061:
                Message = StringUtils.getString(R.string.ai_error_code6061);
                break;
            case -6070:
                Message = StringUtils.getString(R.string.ai_error_code6070);
                break;
            case -6100:
                Message = StringUtils.getString(R.string.ai_error_code6100);
                break;
            case -6101:
                Message = StringUtils.getString(R.string.ai_error_code6101);
                break;
            case -6102:
                Message = StringUtils.getString(R.string.ai_error_code6102);
                break;
            case -6103:
                Message = StringUtils.getString(R.string.ai_error_code6103);
                break;
            case -6104:
                Message = StringUtils.getString(R.string.ai_error_code6104);
                break;
            case -6105:
                Message = StringUtils.getString(R.string.ai_error_code6105);
                break;
            case -6106:
                Message = StringUtils.getString(R.string.ai_error_code6106);
                break;
            case -6107:
                Message = StringUtils.getString(R.string.ai_error_code6107);
                break;
            case -6108:
                Message = StringUtils.getString(R.string.ai_error_code6108);
                break;
            case -6109:
                Message = StringUtils.getString(R.string.ai_error_code6109);
                break;
            case -6110:
                Message = StringUtils.getString(R.string.ai_error_code6110);
                break;
            case -6111:
                Message = StringUtils.getString(R.string.ai_error_code6111);
                break;
            case -6112:
                Message = StringUtils.getString(R.string.ai_error_code6112);
                break;
            case -6113:
                Message = StringUtils.getString(R.string.ai_error_code6113);
                break;
            case -6114:
                Message = StringUtils.getString(R.string.ai_error_code6114);
                break;
            case -6115:
                Message = StringUtils.getString(R.string.ai_error_code6115);
                break;
            case -6116:
                Message = StringUtils.getString(R.string.ai_error_code6116);
                break;
            case -6117:
                Message = StringUtils.getString(R.string.ai_error_code6117);
                break;
            case -6121:
                Message = StringUtils.getString(R.string.ai_error_code6121);
                break;
            case -6122:
                Message = StringUtils.getString(R.string.ai_error_code6122);
                break;
            case -6123:
                Message = StringUtils.getString(R.string.ai_error_code6123);
                break;
            case -6124:
                Message = StringUtils.getString(R.string.ai_error_code6124);
                break;
            case -6125:
                Message = StringUtils.getString(R.string.ai_error_code6125);
                break;
            case -6126:
                Message = StringUtils.getString(R.string.ai_error_code6126);
                break;
            case -6127:
                Message = StringUtils.getString(R.string.ai_error_code6127);
                break;
            case -6128:
                Message = StringUtils.getString(R.string.ai_error_code6128);
                break;
            case -6129:
                Message = StringUtils.getString(R.string.ai_error_code6129);
                break;
            case -6130:
                Message = StringUtils.getString(R.string.ai_error_code6130);
                break;
            case -6131:
                Message = StringUtils.getString(R.string.ai_error_code6131);
                break;
            case -6132:
                Message = StringUtils.getString(R.string.ai_error_code6132);
                break;
            case -6133:
                Message = StringUtils.getString(R.string.ai_error_code6133);
                break;
            case -6134:
                Message = StringUtils.getString(R.string.ai_error_code6134);
                break;
            case -6200:
                Message = StringUtils.getString(R.string.ai_error_code6200);
                break;
            case -6201:
                Message = StringUtils.getString(R.string.ai_error_code6201);
                break;
            case -6202:
                Message = StringUtils.getString(R.string.ai_error_code6202);
                break;
            case -6203:
                Message = StringUtils.getString(R.string.ai_error_code6203);
                break;
            case -6204:
                Message = StringUtils.getString(R.string.ai_error_code6204);
                break;
            case -6205:
                Message = StringUtils.getString(R.string.ai_error_code6205);
                break;
            case -6206:
                Message = StringUtils.getString(R.string.ai_error_code6206);
                break;
            case -6207:
                Message = StringUtils.getString(R.string.ai_error_code6207);
                break;
            case -6208:
                Message = StringUtils.getString(R.string.ai_error_code6208);
                break;
            case -6300:
                Message = StringUtils.getString(R.string.ai_error_code6300);
                break;
            case -6301:
                Message = StringUtils.getString(R.string.ai_error_code6301);
                break;
            case -6302:
                Message = StringUtils.getString(R.string.ai_error_code6302);
                break;
            case -6305:
                Message = StringUtils.getString(R.string.ai_error_code6305);
                break;
            case -6400:
                Message = StringUtils.getString(R.string.ai_error_code6400);
                break;
            case -6500:
                Message = StringUtils.getString(R.string.ai_error_code6500);
                break;
            case -6501:
                Message = StringUtils.getString(R.string.ai_error_code6501);
                break;
            case -6502:
                Message = StringUtils.getString(R.string.ai_error_code6502);
                break;
            case -6503:
                Message = StringUtils.getString(R.string.ai_error_code6503);
                break;
            case -6504:
                Message = StringUtils.getString(R.string.ai_error_code6504);
                break;
            case -6505:
                Message = StringUtils.getString(R.string.ai_error_code6505);
                break;
            case -6506:
                Message = StringUtils.getString(R.string.ai_error_code6506);
                break;
            case -6507:
                Message = StringUtils.getString(R.string.ai_error_code6507);
                break;
            case -6508:
                Message = StringUtils.getString(R.string.ai_error_code6508);
                break;
            case -6509:
                Message = StringUtils.getString(R.string.ai_error_code6509);
                break;
            case -6510:
                Message = StringUtils.getString(R.string.ai_error_code6510);
                break;
            case -6511:
                Message = StringUtils.getString(R.string.ai_error_code6511);
                break;
            case -6512:
                Message = StringUtils.getString(R.string.ai_error_code6512);
                break;
            case -6513:
                Message = StringUtils.getString(R.string.ai_error_code6513);
                break;
            case -6514:
                Message = StringUtils.getString(R.string.ai_error_code6514);
                break;
            case -6515:
                Message = StringUtils.getString(R.string.ai_error_code6515);
                break;
            case -6516:
                Message = StringUtils.getString(R.string.ai_error_code6516);
                break;
            case -6517:
                Message = StringUtils.getString(R.string.ai_error_code6517);
                break;
            case -6518:
                Message = StringUtils.getString(R.string.ai_error_code6518);
                break;
            case -6519:
                Message = StringUtils.getString(R.string.ai_error_code6519);
                break;
            case -6520:
                Message = StringUtils.getString(R.string.ai_error_code6520);
                break;
            case -6521:
                Message = StringUtils.getString(R.string.ai_error_code6521);
                break;
            case -6522:
                Message = StringUtils.getString(R.string.ai_error_code6522);
                break;
            case -6523:
                Message = StringUtils.getString(R.string.ai_error_code6523);
                break;
            case -6524:
                Message = StringUtils.getString(R.string.ai_error_code6524);
                break;
            case -6525:
                Message = StringUtils.getString(R.string.ai_error_code6525);
                break;
            case -6526:
                Message = StringUtils.getString(R.string.ai_error_code6526);
                break;
            case -6527:
                Message = StringUtils.getString(R.string.ai_error_code6527);
                break;
            case -6528:
                Message = StringUtils.getString(R.string.ai_error_code6528);
                break;
            case -6529:
                Message = StringUtils.getString(R.string.ai_error_code6529);
                break;
            case -6530:
                Message = StringUtils.getString(R.string.ai_error_code6530);
                break;
            case -6531:
                Message = StringUtils.getString(R.string.ai_error_code6531);
                break;
            case -6532:
                Message = StringUtils.getString(R.string.ai_error_code6532);
                break;
            case -6533:
                Message = StringUtils.getString(R.string.ai_error_code6533);
                break;
            case -6534:
                Message = StringUtils.getString(R.string.ai_error_code6534);
                break;
            case -6535:
                Message = StringUtils.getString(R.string.ai_error_code6535);
                break;
            case -6536:
                Message = StringUtils.getString(R.string.ai_error_code6536);
                break;
            case -6537:
                Message = StringUtils.getString(R.string.ai_error_code6537);
                break;
            case -6538:
                Message = StringUtils.getString(R.string.ai_error_code6538);
                break;
            case -6539:
                Message = StringUtils.getString(R.string.ai_error_code6539);
                break;
            case -6540:
                Message = StringUtils.getString(R.string.ai_error_code6540);
                break;
            case -6541:
                Message = StringUtils.getString(R.string.ai_error_code6541);
                break;
            case -6542:
                Message = StringUtils.getString(R.string.ai_error_code6542);
                break;
            case -6543:
                Message = StringUtils.getString(R.string.ai_error_code6543);
                break;
            case -6544:
                Message = StringUtils.getString(R.string.ai_error_code6544);
                break;
            case -6545:
                Message = StringUtils.getString(R.string.ai_error_code6545);
                break;
            case -6546:
                Message = StringUtils.getString(R.string.ai_error_code6546);
                break;
            case -6547:
                Message = StringUtils.getString(R.string.ai_error_code6547);
                break;
            case -6548:
                Message = StringUtils.getString(R.string.ai_error_code6548);
                break;
            case -6549:
                Message = StringUtils.getString(R.string.ai_error_code6549);
                break;
            case -6550:
                Message = StringUtils.getString(R.string.ai_error_code6550);
                break;
            case -6551:
                Message = StringUtils.getString(R.string.ai_error_code6551);
                break;
            case -6552:
                Message = StringUtils.getString(R.string.ai_error_code6552);
                break;
            case -6553:
                Message = StringUtils.getString(R.string.ai_error_code6553);
                break;
            case -6554:
                Message = StringUtils.getString(R.string.ai_error_code6554);
                break;
            case -6555:
                Message = StringUtils.getString(R.string.ai_error_code6555);
                break;
            case -6556:
                Message = StringUtils.getString(R.string.ai_error_code6556);
                break;
            case -6557:
                Message = StringUtils.getString(R.string.ai_error_code6557);
                break;
            case -6558:
                Message = StringUtils.getString(R.string.ai_error_code6558);
                break;
            case -6559:
                Message = StringUtils.getString(R.string.ai_error_code6559);
                break;
            case -6560:
                Message = StringUtils.getString(R.string.ai_error_code6560);
                break;
            case -6561:
                Message = StringUtils.getString(R.string.ai_error_code6561);
                break;
            case -6562:
                Message = StringUtils.getString(R.string.ai_error_code6562);
                break;
            case -6563:
                Message = StringUtils.getString(R.string.ai_error_code6563);
                break;
            case -6564:
                Message = StringUtils.getString(R.string.ai_error_code6564);
                break;
            case -6565:
                Message = StringUtils.getString(R.string.ai_error_code6565);
                break;
            case -6566:
                Message = StringUtils.getString(R.string.ai_error_code6566);
                break;
            case -6567:
                Message = StringUtils.getString(R.string.ai_error_code6567);
                break;
            case -6568:
                Message = StringUtils.getString(R.string.ai_error_code6568);
                break;
            case -6569:
                Message = StringUtils.getString(R.string.ai_error_code6569);
                break;
            case -6570:
                Message = StringUtils.getString(R.string.ai_error_code6570);
                break;
            case -6571:
                Message = StringUtils.getString(R.string.ai_error_code6571);
                break;
            case -6572:
                Message = StringUtils.getString(R.string.ai_error_code6572);
                break;
            case -6573:
                Message = StringUtils.getString(R.string.ai_error_code6573);
                break;
            case -6574:
                Message = StringUtils.getString(R.string.ai_error_code6574);
                break;
            case -6575:
                Message = StringUtils.getString(R.string.ai_error_code6575);
                break;
            case -6576:
                Message = StringUtils.getString(R.string.ai_error_code6576);
                break;
            case -6577:
                Message = StringUtils.getString(R.string.ai_error_code6577);
                break;
            case -6578:
                Message = StringUtils.getString(R.string.ai_error_code6578);
                break;
            case -6579:
                Message = StringUtils.getString(R.string.ai_error_code6579);
                break;
            case -6580:
                Message = StringUtils.getString(R.string.ai_error_code6580);
                break;
            case -6581:
                Message = StringUtils.getString(R.string.ai_error_code6581);
                break;
            case -6582:
                Message = StringUtils.getString(R.string.ai_error_code6582);
                break;
            case -6583:
                Message = StringUtils.getString(R.string.ai_error_code6583);
                break;
            case -6584:
                Message = StringUtils.getString(R.string.ai_error_code6584);
                break;
            case -6585:
                Message = StringUtils.getString(R.string.ai_error_code6585);
                break;
            case -6586:
                Message = StringUtils.getString(R.string.ai_error_code6586);
                break;
            case -6587:
                Message = StringUtils.getString(R.string.ai_error_code6587);
                break;
            case -6588:
                Message = StringUtils.getString(R.string.ai_error_code6588);
                break;
            // Codes missing from the table, such as -6006, fall through to this generic text with
            // the raw code.
            default:
                Message = StringUtils.getString(R.string.ai_unknown_error) + errorcode;
        }
        return Message;
    }

    private void setErrorMsg(String msg) {
        // Every update is also written to the log, so the log keeps the history that this single
        // field overwrites.
        Log.i(TAG, "setErrorMsg: "+msg);
        errorMsg = msg;
    }

    public String getErrorMsg() {
        // Reading also writes a log entry, so polling this in a loop fills the log.
        Log.i(TAG, "getErrorMsg: "+errorMsg);
        return errorMsg;
    }

}
