/*
 * Subscribes to a durable RabbitMQ queue named after the device serial and dispatches each JSON
 * message by its messageType. Types 1 and 2 become download tasks in FeatureModelsDownload, 3 goes
 * to ModelFileManager.uploadModelFeature, and 4 starts deactivation. Deactivation is a chain of
 * async callbacks: a PUT reports state 2, a reply with code 200 triggers the local unactivate
 * call, and that call's outcome is reported as state 3 or 4. Every delivery is acknowledged after
 * handling, even when handling threw.
 */
package com.jalririx.freshgoodsdistinguishsdk.update;

import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.rabbitmq.client.DefaultConsumer;
import com.rabbitmq.client.Envelope;
import com.shuilan.loglib.CLog;
import com.jalririx.freshgoodsdistinguishsdk.business.ActivationCallbackListener;
import com.jalririx.freshgoodsdistinguishsdk.business.FreshGoodsDistinguish;
import com.jalririx.freshgoodsdistinguishsdk.data.ModelFileManager;
import com.jalririx.freshgoodsdistinguishsdk.network.UrlManager;
import com.jalririx.freshgoodsdistinguishsdk.utils.NamePathTool;
import com.jalririx.freshgoodsutil.network.HttpCallbackListener;
import com.jalririx.freshgoodsutil.network.HttpUtils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageListener {
    private static final String SERVER_IP = "mq.host.example";
    private static final int PORT = 5672;
    private static final String USER_NAME = "admin";
    /**
     * Read once when the class is initialised; each device consumes the queue named by its own
     * serial.
     */
    private static final String QUEUE_NAME = NamePathTool.INSTANCE.getSerial();
    private static final String PASS_KEY = "YOUR_PASSWORD";

    /**
     * Values sent in the status update's state field: 2 before deactivation begins, 3 after local
     * deactivation succeeds, 4 after it fails.
     */
    private static final int UNACTIVATE_DOING = 2;
    private static final int UNACTIVATE_END = 3;
    private static final int UNACTIVATE_FAIL = 4;

    public PushMessageListener(){

    }

    /**
     * Returns null rather than throwing when no connection can be opened. Automatic recovery lets
     * the client reopen a dropped connection and restore its channel and consumer without another
     * basicConsume call.
     */
    private Connection getRabbitConnection() {

        CLog.i("getRabbitConnection() start.");

        // 创建连接工厂
        ConnectionFactory factory = new ConnectionFactory();
        factory.setHost(SERVER_IP);
        factory.setPort(PORT);
        factory.setUsername(USER_NAME);
        factory.setPassword(PASS_KEY);
        CLog.d("SERVER_IP:" + SERVER_IP);
        CLog.d("PORT:" + PORT);
        CLog.d("USER_NAME:" + USER_NAME);
        // 设置自动恢复
        factory.setAutomaticRecoveryEnabled(true);
        Connection conn = null;
        try {
            conn = factory.newConnection();
            CLog.i("Connected to " + factory.getHost() + ":" + factory.getPort());
            } catch (Exception e) {
            CLog.e("Failed to connect to " + factory.getHost() + ":" + factory.getPort() + e.toString());
            }

        CLog.i("getRabbitConnection() finish.");
        return conn;
        }


    /**
     * Registers a consumer with manual acknowledgement and then returns. Deliveries arrive later
     * on the client library's own threads, not on the caller's thread.
     */
    public void basicConsume() {

        CLog.i("basicConsume()");
        CLog.i("QUEUE_NAME:" + QUEUE_NAME);

        Connection conn = null;
        try {
            conn = getRabbitConnection();
            if (conn == null){
                CLog.e("connection is null!");
                return;
                }
            Channel channel = conn.createChannel();

                // 声明队列
            channel.queueDeclare(QUEUE_NAME, true, false, false, null);
            CLog.i("queueDeclare completed.");

            DefaultConsumer defaultConsumer = new DefaultConsumer(channel) {
                /*
                 *
                 * consumerTag 消息者标签，在channel.basicConsume()时候可以指定
                 * envelope 消息包的内容，可从中获取消息id，消息routingkey，交换机，消息和重传标志(收到消息失败后是否需要重新发送)
                 * */



                @Override
                public void handleDelivery(String consumerTag, Envelope envelope, AMQP.BasicProperties properties, byte[] body) throws IOException {
                    super.handleDelivery(consumerTag, envelope, properties, body);
                    // Decodes the body with the platform default charset.
                    String msg = new String(body);
                    CLog.i("msg:" + msg);
                    CLog.i("ThreadName:" + Thread.currentThread().getName());


                    try {
                        JSONObject jsonObject = new JSONObject(msg);
                        // A body that is not JSON, or that has no messageType, lands in the catch
                        // below and is still acknowledged.
                        String messageType = jsonObject.getString("messageType");

                        switch (messageType){
                            case "1":
                            case "2":
                                // This only enqueues work on the download worker, so the callback
                                // returns quickly even when the download takes minutes.
                                FeatureModelsDownload.getInstance().addNewDownLoadTask(msg);

                                break;
                            case "3":
                                ModelFileManager.getInstance().uploadModelFeature(jsonObject);

                                break;
                            case "4":
                                unActivate(jsonObject);
                                break;
                            // Unknown types are ignored, and the message is still acknowledged.
                            default:

                                break;
                            }

                        } catch (Exception e) {
                        CLog.e("basicConsume error:" + e.toString());
                        }

                    // Acknowledged in every case, so a message that failed to handle is removed
                    // from the queue rather than redelivered.
                    long deliveryTag = envelope.getDeliveryTag();
                    //及时反馈给rabbitmq那条消息已经处理结束，可以清除队列数据
                    channel.basicAck(deliveryTag, false);


                    }
                };
            // With autoAck false, each message stays unacknowledged until the basicAck above. An
            // empty consumer tag lets the broker generate one.
            channel.basicConsume(QUEUE_NAME, false, "", defaultConsumer);

            } catch (Exception e) {
            CLog.e(e.toString());
            // abort closes the connection without throwing. It covers failures in createChannel,
            // queueDeclare or basicConsume.
            if (conn != null) {
                conn.abort();
                }
            }
        }

    /**
     * Reads five required string fields; a missing one throws JSONException to the consumer's
     * catch. It then reports state 2. Only a 200 reply to that report starts local deactivation
     * through beginListener, whose result is reported through localUnactivateListener.
     */
    private void unActivate(JSONObject jsonObject) throws JSONException {

        String activationCode = jsonObject.getString("activationCode");
        String companyId = jsonObject.getString("companyId");
        String id = jsonObject.getString("id");
        String deviceNo = jsonObject.getString("deviceNo");
        String updateUser = jsonObject.getString("updateUser");

        // Reports the local result to the server with no callback, so the outcome of that last PUT
        // is only logged.
        ActivationCallbackListener localUnactivateListener = new ActivationCallbackListener() {
            @Override
            public void onSuccess() {
                try {
                    CLog.d("_Un_Activate local success");
                    JSONObject paramsJson = getParamsJson(activationCode,updateUser,deviceNo,id,companyId,UNACTIVATE_END);
                    sdkStatusUpdate(paramsJson,null);

                    } catch (Exception  e) {
                    CLog.e("_Un_Activate local error:" + e.toString());
                    }
                }

            @Override
            public void onFail(String error) {
                CLog.e("_Un_Activate local onFail:" + error);
                try {
                    JSONObject paramsJson = getParamsJson(activationCode, updateUser, deviceNo, id, companyId, UNACTIVATE_FAIL);
                    sdkStatusUpdate(paramsJson, null);
                } catch (JSONException | IOException e) {
                    CLog.e("_Un_Activate local error:" + e.toString());
                }
            }
            };

        ActivationCallbackListener beginListener = new ActivationCallbackListener() {
            @Override
            public void onSuccess() {

                CLog.d("_Un_Activate begin success");
                FreshGoodsDistinguish fgd = FreshGoodsDistinguish.FreshGoodsDistinguishInstance.SINGLETON.getInstance(null);
                // A nonzero return is routed straight into onFail, which reports state 4. A zero
                // return leaves reporting to the listener passed in.
                int result = fgd.ralbeVioApiUnActivate(activationCode, localUnactivateListener);
                if (result != 0){
                    CLog.e("_Un_Activate local fail:" + result);
                    localUnactivateListener.onFail(String.valueOf(result));
                    }

                }

            @Override
            public void onFail(String error) {

                // If the begin report fails, local deactivation never starts and no further state
                // is sent.
                CLog.e("_Un_Activate begin onFail:" + error);
                }
            };

        JSONObject paramsJson = getParamsJson(activationCode,updateUser,deviceNo,id,companyId,UNACTIVATE_DOING);
        try {
            sdkStatusUpdate(paramsJson,beginListener);
            } catch (IOException  e) {
            CLog.e("unactivate_Un_Activate update begin status error:" + e.toString());
            }

        }

    /**
     * Builds the PUT body: the five fields echoed from the message plus state, for example state 2
     * for the first report.
     */
    private JSONObject getParamsJson(String activationCode, String updateUser, String deviceNo, String id, String companyId, int statusType) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("activationCode", activationCode);
        jsonObject.put("updateUser", updateUser);
        jsonObject.put("deviceNo", deviceNo);
        jsonObject.put("id", id);
        jsonObject.put("companyId", companyId);
        jsonObject.put("state", statusType);
        return jsonObject;

    }

    /**
     * Sends the JSON as an async PUT to the status URL. Success means a reply whose JSON has code
     * 200. Any other code, a missing code, an unparsable body or a transport error calls onFail. A
     * null listener makes the call fire-and-forget.
     */
    private void sdkStatusUpdate(JSONObject object, ActivationCallbackListener callbackListener) throws IOException {

        CLog.d("RalbeVio_Api_Un_Activate Http param:" + object.toString());
        HttpUtils.asyncPut(UrlManager.getStatusUpdate(), object.toString(), new HttpCallbackListener() {
            @Override
            public void onFinish(String response) {
                CLog.d("RalbeVio_Api_Un_Activate Http response:" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if ((jsonObject.has("code")) && (jsonObject.getInt("code") == 200)) {

                        if (callbackListener != null){
                            callbackListener.onSuccess();
                            }
                        } else {
                        CLog.d("RalbeVio_Api_Un_Activate fail");
                        if (callbackListener != null){
                            callbackListener.onFail("解绑失败");
                            }
                        }
                    } catch (JSONException e) {
                    e.printStackTrace();
                    CLog.e("RalbeVio_Api_Un_Activate error:" + e.toString());
                    if (callbackListener != null){
                        callbackListener.onFail(e.toString());
                        }
                    }
                }

            @Override
            public void onError(Exception e) {
                CLog.e("RalbeVio_Api_Un_Activate Http onError:" + e.toString());
                if (callbackListener != null){
                    callbackListener.onFail(e.toString());
                    }
                }
            });
        }
    }
