/*
 * Holds one process-wide AWS IoT MQTT connection for the SDK. Certificates are first saved into a
 * keystore, and the manager connects with that keystore; the class then subscribes and publishes
 * on per-device shadow and command topics built from format strings. Each message arriving on a
 * topic subscribed through the shared NewMessageCallback is classified by its topic into a
 * DATA_TYPE_* code. It is packed with its topic and payload into an android.os.Message and posted
 * to mhandler, which hands it to every registered AWSMessageCallback. The dataType field links a
 * publish to its reply: updateConfig stores the caller's value, getConfig resets it to 0, and the
 * value held when a message arrives reaches listeners as their what argument. Subscribe, publish
 * and disconnect calls need an earlier AWSIotMqttConnect, because they use the awsClient it
 * creates.
 */
package com.renlaro.library;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.amazonaws.mobileconnectors.iot.AWSIotKeystoreHelper;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttClientStatusCallback;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttManager;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttNewMessageCallback;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttQos;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttSubscriptionStatusCallback;
import com.amazonaws.regions.Region;
import com.amazonaws.util.StringUtils;

import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.io.File;
import java.lang.reflect.Method;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class AWSMqttUtils {
    private static final String TAG = "RenlaroSdk";
    /**
     * Created lazily by getInstance under the class lock and returned to every caller afterwards.
     */
    protected static AWSMqttUtils mInstance = null;
    private AWSIotMqttManager awsClient;
    private String keystorePath;
    private String keystore_name;
    private String keystore_password;
    /**
     * Keystore alias, set to cert_id + ".key" by both saveCertificateAndPrivateKey and
     * AWSIotMqttConnect; for example, cert_id "abc" gives "abc.key". tearDown also uses it to find
     * the file to delete.
     */
    private String KEYSTORE_NAME = "";
    private static final String KEYSTORE_PASSWORD = "KEYSTORE_PASSWORD_PLACEHOLDER";
    private String cert_id;
    private Context context;
    private String mqttClientId;
    private AWSIotMqttClientStatusCallback statusCallback;
    /**
     * Starts as ConnectionLost, so reStart and AWSIotMqttConnect treat a fresh instance as not
     * connected. After that it mirrors each status the manager reports through the connect
     * callback.
     */
    public AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus mqttClientStatus = AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus.ConnectionLost;
    private String endpoint;
    private String region;
    private String thingName;
    private String shadowname;
    /**
     * Shared by every subscription the helper methods make, so all of those topics go through the
     * same classification. subscribeToTopic instead takes the caller's own callback.
     */
    private NewMessageCallback newMessageCallback = new NewMessageCallback();
    /**
     * Each template has one %s that String.format fills in; for example, config_get_accepted with
     * device "d1" becomes $aws/things/d1/shadow/name/config/get/accepted.
     */
    public String baseinfo_get = "$aws/things/%s/shadow/name/baseinfo/get";
    public String baseinfo_get_accepted = "$aws/things/%s/shadow/name/baseinfo/get/accepted";
    public String baseinfo_get_rejected = "$aws/things/%s/shadow/name/baseinfo/get/rejected";
    public String baseinfo_update_accepted = "$aws/things/%s/shadow/name/baseinfo/update/accepted";
    public String config_update = "$aws/things/%s/shadow/name/config/update";
    public String config_get = "$aws/things/%s/shadow/name/config/get";
    public String config_get_accepted = "$aws/things/%s/shadow/name/config/get/accepted";
    public String config_get_rejected = "$aws/things/%s/shadow/name/config/get/rejected";
    public String config_update_accepted = "$aws/things/%s/shadow/name/config/update/accepted";
    public String config_update_rejected = "$aws/things/%s/shadow/name/config/update/rejected";
    /**
     * Static command templates, filled with a device id by publishToTopicWakeup and
     * subscribeToTopicPlayAudio.
     */
    public static String wakeup = "cmd/ecosystem/outdoorbell/%s/wakeup";
    public static String audio = "cmd/ecosystem/outdoorbell/%s/audio";
    /**
     * The presence templates are filled with the MQTT client id, not a device id.
     */
    public String connected = "$aws/events/presence/connected/%s";
    public String disconnected = "$aws/events/presence/disconnected/%s";
    public String refreshCamera = "cmd/ecosystem/app/%s/refresh/camera";
    /**
     * Values NewMessageCallback puts in Message.what. DATA_TYPE_ERROR is delivered through
     * onAwsFailure; the others are delivered through onAwsSuccess with the same code as its type.
     */
    public final static int DATA_TYPE_ERROR = -1;
    public final static int DATA_TYPE_BASEINFO = 1;
    public final static int DATA_TYPE_CONFIG = 2;
    public final static int DATA_TYPE_CONANDDIS = 3;
    public final static int DATA_TYPE_REFRESHCAMERA = 4;
    public final static int DATA_TYPE_CUSTOM = 5;
    /**
     * Caller-chosen tag of the last config update; every message that arrives while it is set
     * carries it to listeners as what.
     */
    private int dataType = 0;
    /**
     * When set, the MQTT broker's URL (ssl://host:port), in place of the AWS endpoint that the
     * server names: the start and the tests point it at the stand-in on loopback.
     */
    public static String IOT_BROKER_URL = null;
    /**
     * Vector, so each add, remove and get is synchronized. mhandler walks it by index.
     */
    private Vector<AWSMessageCallback> mListeners;

    public static String wakeup_wakeup = "cmd/ecosystem/doorbell/%s/wakeup";
    /**
     * Filled with the client id saved by the last connect, in subscribeWakeup and
     * unSubscribeWakeup.
     */
    public static String wakeup_res = "cmd/ecosystem/app/%s/wakeup/res";

    /**
     * type is a DATA_TYPE_* code; what is the dataType value held when the message arrived.
     */
    public interface AWSMessageCallback {
        void onAwsFailure(int type, int what, String error);

        void onAwsSuccess(int type, int what, String topic, String msg);
    }

    public AWSMessageCallback getAwsMessageCallback() {
        return awsMessageCallback;
    }

    /**
     * Two threads calling this at once still get one shared object, because the check and the
     * creation happen under the same lock.
     */
    public static AWSMqttUtils getInstance() {

        synchronized (AWSMqttUtils.class) {
            if (mInstance == null) {
                mInstance = new AWSMqttUtils();
            }
        }
        return mInstance;
    }

    /**
     * Reconnects with the arguments saved by the last AWSIotMqttConnect call, so a connect must
     * have run once before. It does nothing while the recorded status is Connected.
     */
    public void reStart() {
        if (mqttClientStatus != AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus.Connected) {
            getInstance().AWSIotMqttConnect(context, mqttClientId, cert_id, endpoint, region, statusCallback);
        }
    }

    /**
     * Only mListeners is set up here; everything else waits for saveCertificateAndPrivateKey or
     * AWSIotMqttConnect.
     */
    protected AWSMqttUtils() {
        mListeners = new Vector<AWSMessageCallback>();

    }

    /**
     * Adds l unless an equal listener is already registered. It returns true only when l was
     * added, so registering twice still gives one delivery per message.
     */
    public boolean setAwsMessageCallback(AWSMessageCallback l) {
        boolean isAdd = false;
        if (!mListeners.contains(l)) {
            LogUtils.LogI(TAG, "set AwsMessage listener");
            isAdd = mListeners.add(l);
        }
        return isAdd;
    }

    /**
     * Returns true only when l was present and has been removed.
     */
    public boolean removeAwsMessageListener(AWSMessageCallback l) {
        boolean isRemove = false;
        if (mListeners.contains(l)) {
            mListeners.remove(l);
            isRemove = true;
        }
        return isRemove;
    }

    private AWSMessageCallback awsMessageCallback;

    public AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus getMqttClientStatus() {
        return mqttClientStatus;
    }

    public void setMqttClientStatus(AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus mqttClientStatus) {
        this.mqttClientStatus = mqttClientStatus;
    }

    /**
     * Returns the external cache directory plus XDC01 and a trailing separator, creating the
     * folder when it is missing. If getExternalCacheDir returns null, string concatenation makes
     * the path begin with "null".
     */
    public static String getDir(Context context) {
        String document = context.getExternalCacheDir() + File.separator + "XDC01" + File.separator;
        File file = new File(document);
        if (!file.exists()) {
            file.mkdirs();
        }
        return document;
    }

    /**
     * Stores the PEM certificate and private key under alias cert_id in a keystore file named
     * cert_id + ".key" inside keystorePath. Any exception is logged and turned into false.
     * AWSIotMqttConnect later loads the file from getDir(context), so a connect only finds it if
     * keystorePath names that same directory.
     */
    public boolean saveCertificateAndPrivateKey(Context context, String cert_id, String certificatePem, String privateKey, String keystorePath) {
        try {
            this.cert_id = cert_id;
            this.keystorePath = keystorePath;
            this.keystore_name = keystore_name;
            KEYSTORE_NAME = cert_id + ".key";
            this.context = context;
            AWSIotKeystoreHelper.saveCertificateAndPrivateKey(cert_id, certificatePem, privateKey, keystorePath, getKeystoreName(), KEYSTORE_PASSWORD);
        } catch (Exception e) {
            Log.e(TAG, "error : " + e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Saves every argument for reStart. Unless already Connected, it builds a new manager from the
     * endpoint prefix and the region, loads the keystore and connects. A failure anywhere in this
     * setup is reported once to statusCallback as ConnectionLost together with the exception.
     */
    public void AWSIotMqttConnect(Context context, String mqttClientId, String cert_id, String endpoint, String region, final AWSIotMqttClientStatusCallback statusCallback) {
        try {
            this.mqttClientId = mqttClientId;
            this.cert_id = cert_id;
            this.endpoint = endpoint;
            this.region = region;
            this.context = context;
            this.statusCallback = statusCallback;
            // Set before the early return, so getKeystoreName follows cert_id even when no new
            // connection is made.
            KEYSTORE_NAME = cert_id + ".key";
            if (mqttClientStatus == AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus.Connected) {
                Log.d(TAG, "mqtt connected");
                return;
            }
            // The manager expects only the endpoint prefix, not the full host name
            if (TextUtils.isEmpty(endpoint)) {
                endpoint = "IOT_ENDPOINT_PREFIX_PLACEHOLDER";
            } else {
                // Splitting on dots keeps only the first label; for example, "abc.iot.host" gives
                // "abc". A name with no dot is kept as it is.
                String[] split = endpoint.split("[.]");
                if (split.length > 1) {
                    endpoint = split[0];
                }
            }
            Region regionMqtt = Region.getRegion(region);
            awsClient = new AWSIotMqttManager(mqttClientId, regionMqtt, endpoint);
            if (IOT_BROKER_URL != null) {
                // The manager builds the AWS host name itself; its client hook takes another broker
                Method useClient = AWSIotMqttManager.class.getDeclaredMethod("setMqttClient", MqttAsyncClient.class);
                useClient.setAccessible(true);
                // The replacement client uses the same client id and keeps its session state in
                // memory only.
                useClient.invoke(awsClient, new MqttAsyncClient(IOT_BROKER_URL, mqttClientId, new MemoryPersistence()));
            }
            // Uses the alias, file name and password that saveCertificateAndPrivateKey used. Any
            // failure to load the keystore lands in the catch below.
            KeyStore clientKeyStore = AWSIotKeystoreHelper.getIotKeystore(cert_id, getDir(context), getKeystoreName(), KEYSTORE_PASSWORD);
            awsClient.connect(clientKeyStore, new AWSIotMqttClientStatusCallback() {
                @Override
                public void onStatusChanged(final AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus status, final Throwable throwable) {
                    // Records the status on the singleton before the caller hears of it, so a
                    // getMqttClientStatus call inside the caller's callback already sees the new
                    // value.
                    AWSMqttUtils.getInstance().setMqttClientStatus(status);
                    statusCallback.onStatusChanged(status, throwable);

                }
            });
        } catch (Exception e) {
            Log.e(TAG, "AWS error : " + e.getMessage());
            statusCallback.onStatusChanged(AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus.ConnectionLost, e);
        }

    }

    public boolean disconnectMqtt() {
        return awsClient.disconnect();
    }

    /**
     * Uses QoS 0 and the caller's callback, so these messages skip classification and never reach
     * mListeners.
     */
    public void subscribeToTopic(String topic, AWSIotMqttNewMessageCallback callback) {
        awsClient.subscribeToTopic(topic, AWSIotMqttQos.QOS0, subscriptionStatusCallback, callback);
    }

    /**
     * Sends at QoS 0, at most once; the helper methods below publish at QoS 1.
     */
    public void publishString(String str, String topic) {
        awsClient.publishString(str, topic, AWSIotMqttQos.QOS0);
    }


    /**
     * Subscribes the four config shadow reply topics for deviceId at QoS 1, all handled by
     * newMessageCallback. unSubscribeToTopicConfig removes the same four.
     */
    public void subscribeToTopicConfig(String deviceId) {
        awsClient.subscribeToTopic(String.format(config_get_accepted, deviceId), AWSIotMqttQos.QOS1, subscriptionStatusCallback, newMessageCallback);
        awsClient.subscribeToTopic(String.format(config_get_rejected, deviceId), AWSIotMqttQos.QOS1, subscriptionStatusCallback, newMessageCallback);
        awsClient.subscribeToTopic(String.format(config_update_accepted, deviceId), AWSIotMqttQos.QOS1, subscriptionStatusCallback, newMessageCallback);
        awsClient.subscribeToTopic(String.format(config_update_rejected, deviceId), AWSIotMqttQos.QOS1, subscriptionStatusCallback, newMessageCallback);
    }

    public void unSubscribeToTopicConfig(String deviceId) {
        awsClient.unsubscribeTopic(String.format(config_get_accepted, deviceId));
        awsClient.unsubscribeTopic(String.format(config_get_rejected, deviceId));
        awsClient.unsubscribeTopic(String.format(config_update_accepted, deviceId));
        awsClient.unsubscribeTopic(String.format(config_update_rejected, deviceId));
    }


    public void subscribeToTopicRefreshCamera(String deviceId) {
        awsClient.subscribeToTopic(String.format(refreshCamera, deviceId), AWSIotMqttQos.QOS1, subscriptionStatusCallback, newMessageCallback);
    }

    /**
     * Besides the camera-refresh topic for deviceId, this subscribes the presence connected and
     * disconnected events keyed by mqttClientId. unSubscribeToTopicHome undoes all three.
     */
    public void subscribeConnected(String mqttClientId, String deviceId) {
        awsClient.subscribeToTopic(String.format(refreshCamera, deviceId), AWSIotMqttQos.QOS1, subscriptionStatusCallback, newMessageCallback);
        awsClient.subscribeToTopic(String.format(connected, mqttClientId), AWSIotMqttQos.QOS1, subscriptionStatusCallback, newMessageCallback);
        awsClient.subscribeToTopic(String.format(disconnected, mqttClientId), AWSIotMqttQos.QOS1, subscriptionStatusCallback, newMessageCallback);

    }

    // 摄像机刷新
    public void subscribeToRefreshCamera(String deviceId) {
        awsClient.subscribeToTopic(String.format(refreshCamera, deviceId), AWSIotMqttQos.QOS1, subscriptionStatusCallback, newMessageCallback);

    }

    /**
     * Returns without touching the manager unless the status is Connected. Exceptions are printed
     * and swallowed, so a failed unsubscribe is never reported to the caller.
     */
    public void unSubscribeToTopicHome(String mqttClientId, String deviceId) {
        try {
            if (mqttClientStatus != AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus.Connected) {
                return;
            }
            awsClient.unsubscribeTopic(String.format(refreshCamera, deviceId));
            awsClient.unsubscribeTopic(String.format(connected, mqttClientId));
            awsClient.unsubscribeTopic(String.format(disconnected, mqttClientId));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void subscribeWakeup() {
        awsClient.subscribeToTopic(String.format(wakeup_res, mqttClientId), AWSIotMqttQos.QOS1, subscriptionStatusCallback, newMessageCallback);
    }


    /**
     * Any exception, including one raised before a connect, is swallowed without a log.
     */
    public void unSubscribeWakeup() {
        try {
            awsClient.unsubscribeTopic(String.format(wakeup_res, mqttClientId));
        } catch (Exception e) {

        }
    }

    /**
     * Publishes an empty JSON object to config_get for deviceId; the answer comes back on
     * config/get/accepted or config/get/rejected.
     */
    public void getConfig(String deviceId) {
        // The reply is the whole config, not the answer to the last setting
        this.dataType = 0;
        awsClient.publishString("{}", String.format(config_get, deviceId), AWSIotMqttQos.QOS1);
    }


    /**
     * dataType is stored before the publish, so the accepted or rejected reply reaches listeners
     * with it as what. msg is sent unchanged, so the caller must supply the whole shadow document,
     * for example one built by publishAwsMsg.
     */
    public void updateConfig(int dataType, String msg, String deviceId) {
        this.dataType = dataType;
        awsClient.publishString(msg, String.format(config_update, deviceId), AWSIotMqttQos.QOS1);
    }

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }


    /**
     * Dropped silently when the recorded status is anything other than Connected.
     */
    public void publishToTopicWakeup(String msg, String deviceId) {
        if (mqttClientStatus == AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus.Connected) {
            awsClient.publishString(msg, String.format(wakeup, deviceId), AWSIotMqttQos.QOS1);
        }
    }


    /**
     * Publishes msg to the audio command topic for deviceId; it makes no subscription.
     */
    public void subscribeToTopicPlayAudio(String msg, String deviceId) {
        awsClient.publishString(msg, String.format(audio, deviceId), AWSIotMqttQos.QOS1);
    }

    /**
     * Wraps JSON object text as state.desired; for example, {"a":1} becomes
     * {"state":{"desired":{"a":1}}}. It returns null, after logging, when reported cannot be
     * parsed as an object.
     */
    public static JSONObject publishAwsMsg(String reported) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            JSONObject jsonObjectState = new JSONObject();
            jsonObjectState.put("desired", new JSONObject(reported));
            jsonObject.put("state", jsonObjectState);
        } catch (Exception e) {
            Log.e(TAG, "AWS JSON Exception：" + e.getMessage());
            return null;
        }
        return jsonObject;
    }

    /**
     * Reverses publishAwsMsg by returning state.desired as an object. It throws JSONException when
     * state or desired is missing or is not an object.
     */
    public static JSONObject accepterAwsMsg(String reported) throws JSONException {
        JSONObject jsonObject = new JSONObject(reported);
        JSONObject jsonObjectState = new JSONObject(jsonObject.get("state").toString());
        return new JSONObject(jsonObjectState.get("desired").toString());
    }

    /**
     * Same as accepterAwsMsg, but returns state.reported.
     */
    public static JSONObject accepterAwsMsg2(String reported) throws JSONException {
        JSONObject jsonObject = new JSONObject(reported);
        JSONObject jsonObjectState = new JSONObject(jsonObject.get("state").toString());
        return new JSONObject(jsonObjectState.get("reported").toString());
    }

    /**
     * Tests run in order: a topic ending in rejected is an error before anything else, then
     * accepted baseinfo, then accepted config, then presence, then camera refresh, and anything
     * else is custom. Since "disconnected" contains "connected", the first contains test already
     * matches both presence topics.
     */
    private class NewMessageCallback implements AWSIotMqttNewMessageCallback {
        ArrayList<String> receivedMessages = new ArrayList<String>();

        @Override
        public void onMessageArrived(final String topic, final byte[] data) {
            // Cleared first, so the list holds at most the latest topic joined to its payload.
            receivedMessages.clear();
            receivedMessages.add(topic + new String(data, StringUtils.UTF8));
            android.os.Message msg = new android.os.Message();
            Bundle bundle = new Bundle();
            try {
                String resultStr = new String(data, StringUtils.UTF8);
                bundle.putString("topic", topic);
                bundle.putString("data", resultStr);
                // Reads dataType at arrival time, so an updateConfig issued just before a reply
                // arrives changes the tag that reply carries.
                msg.arg1 = dataType;
                if (topic.endsWith("rejected")) {
                    msg.what = DATA_TYPE_ERROR;
                } else if (topic.endsWith("accepted") && topic.contains("shadow/name/baseinfo")) {
                    msg.what = DATA_TYPE_BASEINFO;
                } else if (topic.endsWith("accepted") && topic.contains("shadow/name/config")) {
                    msg.what = DATA_TYPE_CONFIG;
                } else if (topic.contains("connected") || topic.contains("disconnected")) {
                    msg.what = DATA_TYPE_CONANDDIS;
                } else if (topic.contains("refresh/camera")) {
                    msg.what = DATA_TYPE_REFRESHCAMERA;
                } else {
                    msg.what = DATA_TYPE_CUSTOM;
                }
                msg.setData(bundle);
            } catch (final Exception e) {
                Log.e(TAG, "error:" + e.getMessage());
                msg.what = DATA_TYPE_ERROR;
                bundle.putString("topic", topic);
                bundle.putString("data", e.getMessage());
                msg.setData(bundle);
            }

            // Posting hands delivery to mhandler's thread instead of the MQTT callback thread.
            mhandler.sendMessage(msg);
        }
    }

    /**
     * Built with the no-argument constructor, so it runs on the Looper of the thread that first
     * creates the singleton. Success cases pass topic and payload on, while DATA_TYPE_ERROR passes
     * only the payload or error text.
     */
    private final Handler mhandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            int type = msg.what;
            switch (type) {
                case DATA_TYPE_BASEINFO:
                    for (int i = 0; i < mListeners.size(); i++) {
                        mListeners.get(i).onAwsSuccess(DATA_TYPE_BASEINFO, msg.arg1, bundle.getString("topic"), bundle.getString("data"));
                    }
                    break;
                case DATA_TYPE_CONFIG:
                    for (int i = 0; i < mListeners.size(); i++) {
                        mListeners.get(i).onAwsSuccess(DATA_TYPE_CONFIG, msg.arg1, bundle.getString("topic"), bundle.getString("data"));
                    }
                    break;
                case DATA_TYPE_CONANDDIS:
                    for (int i = 0; i < mListeners.size(); i++) {
                        mListeners.get(i).onAwsSuccess(DATA_TYPE_CONANDDIS, msg.arg1, bundle.getString("topic"), bundle.getString("data"));
                    }
                    break;
                case DATA_TYPE_REFRESHCAMERA:
                    for (int i = 0; i < mListeners.size(); i++) {
                        mListeners.get(i).onAwsSuccess(DATA_TYPE_REFRESHCAMERA, msg.arg1, bundle.getString("topic"), bundle.getString("data"));
                    }
                    break;
                case DATA_TYPE_ERROR:
                    for (int i = 0; i < mListeners.size(); i++) {
                        mListeners.get(i).onAwsFailure(msg.what, msg.arg1, bundle.getString("data"));
                    }
                    break;
                case DATA_TYPE_CUSTOM:
                    for (int i = 0; i < mListeners.size(); i++) {
                        mListeners.get(i).onAwsSuccess(DATA_TYPE_CUSTOM, msg.arg1, bundle.getString("topic"), bundle.getString("data"));
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Only logs; listeners are not told whether a subscription succeeded or failed.
     */
    private AWSIotMqttSubscriptionStatusCallback subscriptionStatusCallback = new AWSIotMqttSubscriptionStatusCallback() {
        @Override
        public void onSuccess() {
            Log.d(TAG, "AWS subscribeToTopic : onSuccess");
        }

        @Override
        public void onFailure(Throwable exception) {
            Log.d(TAG, "AWS onFailure：" + exception.getMessage());
        }
    };

    public String getKeystoreName() {
        return KEYSTORE_NAME;
    }

    /**
     * Deletes the keystore file under getDir(context) named by the alias from the last save or
     * connect. The result of delete is ignored, and a missing file is not an error.
     */
    public void tearDown(Context context) throws Exception {
        File file = new File(getDir(context), getInstance().getKeystoreName());
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * The same constant is used to both save and load the keystore.
     */
    public static String getKeystorePassword() {
        return KEYSTORE_PASSWORD;
    }
}
