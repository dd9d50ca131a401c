/*
 * Keeps one MQTT connection per process. It dispatches incoming store and device messages to
 * registered listeners, and runs product fetches, uploads and loss-prevention config fetches
 * against the SaaS client on background threads. init stores the config, builds the SaaS client,
 * writes MqttConstants, creates the client and connects. connectListener then subscribes the three
 * topics and may start a full product fetch and a loss-prevention fetch. connectCallback routes
 * each message by topic. Each listener is a single slot that its setter overwrites, and the
 * released flag stops reconnects once release has run.
 */
package com.mitator.scale.sync.product.mqtt;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.mitator.recognition.SFAiFreshManagerImpl;
import com.mitator.saas.fresh.config.FreshSaasClientConfig;
import com.mitator.saas.fresh.domain.commodity.CommodityReq;
import com.mitator.saas.fresh.domain.commodity.CommodityResp;
import com.mitator.saas.fresh.sdk.FreshSaasClient;
import com.mitator.saas.fresh.sdk.FreshSaasSettingsConfig;
import com.mitator.scale.sync.product.SFMqErrorCode;
import com.mitator.scale.sync.product.SFMqServiceConfig;
import com.mitator.scale.sync.product.SFProductSyncConfig;
import com.mitator.scale.sync.product.listener.SFMqProductPreventConfigListener;
import com.mitator.scale.sync.product.listener.SFMqProductSyncListener;
import com.mitator.scale.sync.product.listener.SFMqResetPasswordListener;
import com.mitator.scale.sync.product.listener.SFMqServiceListener;
import com.mitator.scale.sync.product.listener.SFMqUpdateFeaturesListener;
import com.mitator.scale.sync.product.listener.SFMqUpdateVersionListener;
import com.mitator.scale.sync.product.listener.SFMqUploadFileListener;
import com.mitator.scale.sync.product.log.LogWriter;

import java.util.List;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;

public class MqttManager {
    /**
     * Created lazily under lock; every caller shares this one instance, its config and its
     * listeners.
     */
    private static MqttManager instance;
    private static final Object lock = new Object();
    
    /**
     * Built by createClient during init and set to null by release; connect does not try to
     * connect while it is null.
     */
    private MqttAndroidClient client;
    private MqttConnectOptions connectOptions;
    
    private Context context;
    private final SharedPreferences prefs;
    /**
     * Package-private so ProductLossFetchThread can use it; built once by initSaasClient and
     * reused after that.
     */
    FreshSaasClient saasClient;
    FreshSaasSettingsConfig settingsConfig;
    /**
     * Supplies licenseNo, storeNo, appAuth and the sync and loss-prevention switches. The
     * callbacks and worker threads read it without a null check, so init or setServiceConfig must
     * set it first.
     */
    SFMqServiceConfig serviceConfig;
    /**
     * Passed to MqttConnectOptions, which takes seconds: 30 s to connect and 3600 s between
     * keep-alive pings.
     */
    private int connectTimeout = 30;
    private int keepAliveInterval = 3600;
    private SFMqServiceListener serviceListener;
    private SFMqProductSyncListener productSyncListener;
    private SFMqUploadFileListener uploadFileListener;
    private SFMqResetPasswordListener resetPasswordListener;
    private SFMqUpdateVersionListener updateVersionListener;
    private SFMqUpdateFeaturesListener updateFeaturesListener;
    SFMqProductPreventConfigListener productPreventConfigListener;
    
    /**
     * 是否主动关闭了
     */
    private boolean released;
    
    /**
     * Receives the result of client.connect and is replayed by connectComplete after an automatic
     * reconnect with a null token; onSuccess never reads the token.
     */
    private final IMqttActionListener connectListener = new IMqttActionListener() {
        @Override
        public void onSuccess(IMqttToken token) {
            SFProductSyncConfig config = serviceConfig.productSyncConfig;
            LogWriter.log("mqtt manager onSuccess, config:" + serviceConfig);
            // Each topic has its own try, so a failure on one subscribe does not stop the others;
            // QoS 2 asks the broker for exactly-once delivery.
            try {
                client.subscribe(MqttConstants.Topics.productTopic, 2);
            } catch (Exception e) {
                LogWriter.log("mqtt manager onSuccess subscribe up prod exception:" + e.getMessage());
            }
            try {
                client.subscribe(MqttConstants.Topics.fileTopic, 2);
            } catch (Exception e) {
                LogWriter.log("mqtt manager onSuccess subscribe up file exception:" + e.getMessage());
            }
            try {
                client.subscribe(MqttConstants.Topics.storeTopic, 2);
            } catch (Exception e) {
                LogWriter.log("mqtt manager onSuccess subscribe store op exception:" + e.getMessage());
            }
            // The flag is cleared after the first full fetch, so later reconnects, which run this
            // method again, do not repeat it. With open and updateProductOnConnect both true, all
            // products are fetched once, and later product messages trigger only incremental
            // fetches.
            if (config.open && config.updateProductOnConnect) {
                fetchProduct(true);
                config.updateProductOnConnect = false;
            }
            
            if (serviceConfig.productLossPreventConfig.open) {
                // processProductConfig checks the same switch again, so this call always takes its
                // prevent_loss branch.
                processProductConfig("prevent_loss");
            }
            if (serviceListener != null) {
                serviceListener.onConnectSuccess();
            }
        }

        @Override
        public void onFailure(IMqttToken token, Throwable e) {
            String msg1 = String.valueOf(token);
            String msg2 = String.valueOf(e);
            LogWriter.log("mqtt manager onFailure token:" + msg1 + ", exception:" + msg2);
            // Only reports the failure; nothing here schedules a retry.
            if (serviceListener != null) {
                serviceListener.onConnectError(e);
            }
        }
        
    };
    
    private final MqttCallbackExtended connectCallback = new MqttCallbackExtended() {
        @Override
        public void connectComplete(boolean b, String s) {
            LogWriter.log("mqtt manager connectComplete b:" + b);
            // An automatic reconnect gets a clean session, so the topics must be subscribed again.
            if (b) {
                connectListener.onSuccess(null);
            }
        }

        @Override
        public void connectionLost(Throwable throwable) {
            LogWriter.log("mqtt manager connectionLost 连接断开,重连:" + !released);
            // Reconnects through connect, which retries every 3 s while no network is available;
            // once release has set the flag, nothing reconnects.
            if (!released) {
                connect();
            }
        }

        @Override
        public void messageArrived(String s, MqttMessage message) throws Exception {
            // Decoded with the platform default charset.
            String receiveBody = new String(message.getPayload());
            // Payloads on any topic ending in resetPassword are masked in the log, so a new
            // password never reaches the log file.
            boolean isPasswordMessage = s != null && s.endsWith("resetPassword");
            LogWriter.log("mqtt manager messageArrived topic:" + s + ", receiveBody:"
                    + (isPasswordMessage ? "***" : receiveBody));
            //更新产品
            if (serviceConfig.productSyncConfig.open && MqttConstants.Topics.productTopic.equals(s)) {
                // A payload equal to this device's license number skips the fetch, and any other
                // payload starts an incremental fetch. In both cases the method returns, so while
                // sync is open, product messages never reach the type dispatch below.
                if (!receiveBody.equals(serviceConfig.licenseNo)) {
                    fetchProduct(false);
                }
                return;
            }
            try {
                // The last topic segment selects the handler: "AI/SCALE/<licenseNo>/uploadlog"
                // gives "uploadlog". When sync is closed, a product message on
                // "stores/<storeNo>/commodity" gives "commodity", which matches no branch and is
                // dropped. A null topic throws here and is only logged.
                String[] strs = s.split("/");
                String type = strs[strs.length - 1];
                if (type.equals("uploadlog")) {
                    if (uploadFileListener != null) {
                        uploadFileListener.onRequestUpload();
                    }
                } else if (type.equals("productConfig")) {
                    // On this topic the payload names the config type, so "prevent_loss" starts a
                    // loss-prevention fetch.
                    processProductConfig(receiveBody);
                } else if (type.equals("resetPassword")) {
                    Log.e("获取到新密码", "received");
                    if (resetPasswordListener != null) {
                        resetPasswordListener.onResetPassword(receiveBody);
                    }
                } else if (type.equals("upgradeversion")) {
                    Log.e("更新版本", receiveBody);
                    if (updateVersionListener != null) {
                        updateVersionListener.onUpdateVersion(receiveBody);
                    }
                } else if (type.equals("syncFeatures")) {
                    Log.e("更新学习数据", receiveBody);
                    if (updateFeaturesListener != null) {
                        updateFeaturesListener.onUpdateFeatures(receiveBody);
                    }
                }
            } catch (Exception e) {
                LogWriter.log("mqtt manager exception " + e.getMessage());
            }
        }

        @Override
        public void deliveryComplete(IMqttDeliveryToken iMqttDeliveryToken) {
            LogWriter.log("mqtt manager deliveryComplete arg0:" + iMqttDeliveryToken);
        }
    };
    
    private MqttManager(Context context) {
        // Keeps the application context, so the singleton does not hold on to the first caller's
        // component.
        this.context = context.getApplicationContext();
        prefs = this.context.getSharedPreferences("mqtt", Context.MODE_PRIVATE);
        settingsConfig = FreshSaasSettingsConfig.getInstance(this.context);
    }
    
    public SFMqErrorCode init(SFMqServiceConfig config, SFMqServiceListener listener) {
        try {
            LogWriter.log("mqtt manager init start");
            // A connected client returns early, so a second init with a new config or listener
            // changes nothing until release has run.
            if (client != null && client.isConnected()) {
                LogWriter.log("mqtt manager init already init");
                return SFMqErrorCode.SUCCESS;
            }
            if (config == null || config.isParamInvalid()) {
                LogWriter.log("mqtt manager init, param invalid:" + config);
                return SFMqErrorCode.PARAM_ERROR;
            }
            // Order matters: initSaasClient reads serviceConfig.appAuth, prepareConstants needs
            // saasClient to request the token, and createClient reads the token and licenseNo that
            // prepareConstants wrote.
            serviceConfig = config;
            serviceListener = listener;
            // Cleared so that after an earlier release, connectionLost may reconnect again.
            released = false;
            initSaasClient();
            prepareConstants();
            createClient();
            connect();
            LogWriter.log("mqtt manager init finish, config:" + serviceConfig);
            return SFMqErrorCode.SUCCESS;
        } catch (Exception e) {
            String msg1 = e.getMessage();
            LogWriter.log("mqtt manager init exception:" + msg1);
            if (serviceListener != null) {
                serviceListener.onConnectError(e);
            }
            // A failure anywhere in setup, such as the token request, ends here: the listener
            // hears of it and the error code carries the message.
            return SFMqErrorCode.INIT_FAILED.setExtraMessage(e.getMessage());
        }
    }
    
    public void release() {
        LogWriter.log("mqtt manager release");
        try {
            // Set before disconnecting so that a connectionLost arriving during teardown does not
            // call connect again.
            released = true;
            if (client != null) {
                client.disconnect();
                client.unregisterResources();
                // With the client set to null, a later init builds a fresh client instead of
                // returning early.
                client = null;
            }
        } catch (Throwable e) {
            LogWriter.log("mqtt manager release exception:" + e.getMessage());
        }
    }
    
    /**
     * 执行客户端重连接
     */
    final void connect() {
        boolean available;
        // With no active network, a ReconnectTask posted 3000 ms later calls connect again, which
        // polls every 3 s until a network appears. new Handler() binds to the calling thread's
        // Looper, so that thread must have one.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        
        if (info != null && info.isAvailable()) {
            available = true;
        } else {
            available = false;
            Handler handler = new Handler();
            handler.postDelayed(new ReconnectTask(this), 3000);
        }
        
        if (!available) {
            LogWriter.log("mqtt manager doClientConnection network unavailable");
            return;
        }
        // Connects only when a client exists and is not yet connected; success or failure arrives
        // later in connectListener.
        if (client != null && !client.isConnected()) {
            try {
                client.connect(connectOptions, null, connectListener);
            } catch (Throwable e) {
                LogWriter.log("mqtt manager doClientConnection exception:" + e.getMessage());
                if (serviceListener != null) {
                    serviceListener.onConnectError(e);
                }
            }
        } else {
            LogWriter.log("mqtt manager doClientConnection already connected");
        }
    }
    
    private void prepareConstants() {
        // Makes a blocking SaaS request for the MQTT password, so init waits on the network. A
        // storeNo of S1 gives the product topic "stores/S1/commodity" and the store topic
        // "AI/SCALE/S1/#". The "#" wildcard matches every subtopic, which is how the uploadlog and
        // productConfig messages arrive.
        MqttConstants.token = saasClient.getMqttTokenByLicenseNo(serviceConfig.licenseNo);
        MqttConstants.licenseNo = serviceConfig.licenseNo;
        MqttConstants.Topics.productTopic = "stores/" + serviceConfig.storeNo + "/commodity";
        MqttConstants.Topics.fileTopic = "AI/SCALE/" + serviceConfig.licenseNo + "/#";
        MqttConstants.Topics.storeTopic = "AI/SCALE/" + serviceConfig.storeNo + "/#";
    }
    
    private void createClient() {
        // The broker URL comes from a system property with a built-in default, and the license
        // number is the client id.
        client = new MqttAndroidClient(context, System.getProperty(SFAiFreshManagerImpl.MQTT_URL_PROPERTY, "wss://api.vendor.example/mqtt"), MqttConstants.licenseNo);
        client.setCallback(connectCallback);
        connectOptions = new MqttConnectOptions();
        connectOptions.setUserName("aisale");
        connectOptions.setPassword(MqttConstants.token.toCharArray());
        connectOptions.setCleanSession(true);
        connectOptions.setConnectionTimeout(connectTimeout);
        connectOptions.setKeepAliveInterval(keepAliveInterval);
        // Lets Paho reconnect by itself, after which connectComplete reports true and replays
        // onSuccess.
        connectOptions.setAutomaticReconnect(true);
    }
    
    final void initSaasClient() {
        // Built only once: later calls, even an init with a different appAuth, keep the first
        // client. serviceConfig must not be null, because appAuth is read from it.
        if (saasClient != null) {
            return;
        }
        FreshSaasClientConfig saasClientConfig = new FreshSaasClientConfig();
        saasClientConfig.setServerUrl(System.getProperty(SFAiFreshManagerImpl.SAAS_URL_PROPERTY, "https://api.vendor.example"));
        saasClientConfig.setConnectTimeOutInSeconds(120);
        saasClientConfig.setAppAuth("Basic " + serviceConfig.appAuth);
        saasClient = FreshSaasClient.getInstance(saasClientConfig);
    }

    /**
     * Handles a product config notification; only the loss prevention type is processed.
     */
    private void processProductConfig(String type) {
        // The switch is checked here as well, so a productConfig message arriving while loss
        // prevention is closed is only logged. Types other than "prevent_loss" do nothing, and the
        // fetch runs on its own thread, away from the MQTT callback.
        if (!serviceConfig.productLossPreventConfig.open) {
            LogWriter.log("loss prevent not open");
        } else if ("prevent_loss".equals(type)) {
            new ProductLossFetchThread(this).start();
        } else if ("scale_options".equals(type)) {
            // scale options are not handled
        }
    }

    public static MqttManager getInstance(Context context) {
        // The lock makes concurrent first calls create exactly one instance; only the first
        // caller's context is used.
        synchronized (lock) {
            if (instance == null) {
                instance = new MqttManager(context);
            }
            return instance;
        }
    }
    
    public void setServiceConfig(SFMqServiceConfig config) {
        this.serviceConfig = config;
    }
    
    public SFMqServiceConfig getServiceConfig() {
        // Creates a default config when none is set, so callers never get null, and serviceConfig
        // stops being null even before init.
        if (serviceConfig == null) {
            serviceConfig = new SFMqServiceConfig();
        }
        return serviceConfig;
    }

    public void setServiceListener(SFMqServiceListener l) {
        serviceListener = l;
    }

    public void setProductSyncListener(SFMqProductSyncListener l) {
        productSyncListener = l;
    }

    public void setUploadFileListener(SFMqUploadFileListener l) {
        uploadFileListener = l;
    }

    public void setResetPasswordListener(SFMqResetPasswordListener l) {
        resetPasswordListener = l;
    }

    public void setUpdateVersionListener(SFMqUpdateVersionListener l) {
        updateVersionListener = l;
    }

    public void setUpdateFeaturesListener(SFMqUpdateFeaturesListener l) {
        updateFeaturesListener = l;
    }

    public void setProductPreventConfigListener(SFMqProductPreventConfigListener preventConfigListener) {
        this.productPreventConfigListener = preventConfigListener;
    }

    public SFMqErrorCode uploadProduct(final List<CommodityReq> commodityReqList) {
        LogWriter.log("mqtt manager uploadProduct client:" + saasClient 
                + ", commodityReqList:" + (commodityReqList == null ? null : commodityReqList.size()));
        // Builds the SaaS client on demand before the list is checked; that needs serviceConfig to
        // be set already.
        if (saasClient == null) {
            initSaasClient();
        }
        if (commodityReqList == null || commodityReqList.isEmpty()) {
            return SFMqErrorCode.PARAM_ERROR;
        }
        // Each call starts a new thread, so SUCCESS only means the upload started; the result
        // reaches productSyncListener on that worker thread.
        new Thread() {
            @Override
            public void run() {
                try {
                    saasClient.uploadProduct(commodityReqList);
                    if (productSyncListener != null) {
                        productSyncListener.onProductUploadSuccess();
                    }
                    LogWriter.log("mqtt manager uploadProduct finish, size:" + commodityReqList.size());
                } catch (Throwable e) {
                    LogWriter.log("mqtt manager upload product exception:" + e.getMessage());
                    if (productSyncListener != null) {
                        productSyncListener.onProductUploadError(e);
                    }
                }
            }
        }.start();
        return SFMqErrorCode.SUCCESS;
    }

    public void fetchProduct(final boolean fetchAll) {
        // Each call starts its own thread, so overlapping fetches can run at once and each saves a
        // timestamp. Failures, including a null serviceConfig or saasClient, are caught and
        // reported through onProductReceivedError.
        new Thread() {
            @Override
            public void run() {
                try {
                    String storeNo = serviceConfig.storeNo;
                    if (TextUtils.isEmpty(storeNo)) {
                        LogWriter.log("mqtt manager fetchProduct run storeNo empty:");
                        return;
                    }
                    // A full fetch passes 0, the same value as a first run with no stored time.
                    // Otherwise it passes the start time of the last successful fetch.
                    long fetchStart = System.currentTimeMillis();
                    long time = fetchAll ? 0 : prefs.getLong("sp_mq_fet_pd_t", 0);
                    List<CommodityResp> resultList = saasClient.fetchProduct(storeNo, time);
                    LogWriter.log("fetch product fetchAll end size:" + (resultList == null ? null : resultList.size()) 
                            + ", fetchAll:" + fetchAll + ", listener:" + productSyncListener);
                    if (productSyncListener != null) {
                        productSyncListener.onProductReceived(resultList);
                    }
                    // Saved only after the request and the listener return without throwing; on
                    // failure the old time stays, and the next incremental fetch covers the same
                    // range again.
                    prefs.edit().putLong("sp_mq_fet_pd_t", fetchStart).apply();
                } catch (Throwable e) {
                    LogWriter.log("mqtt manager fetch product exception:" + e.getMessage());
                    if (productSyncListener != null) {
                        productSyncListener.onProductReceivedError(e);
                    }
                }
            }
        }.start();
    }
}
