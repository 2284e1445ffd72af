/*
 * Holds one camera or sensor's identity, connection, sharing and status data, and answers
 * capability questions about it. Most capability checks go through getFeature(), which loads a
 * DeviceFeatureInfo for the current model from DeviceFeatureManager on first use and caches it in
 * feature; a few answers are instead fixed per model string. Model strings come from the static
 * parsers getDeviceModel (characters of the uid) and getDeviceModelFromServer (a server status
 * value), and toP2PDevice maps them onto the smaller set handed to the P2P layer. A static table
 * keyed by model supplies name and image resource ids and falls back to the "config_default" set
 * registered in the static block. Equality, hashing and the merge in updateDeviceInfo all depend
 * on UID alone.
 */
package com.syvolin.yicamerasdkcore.device;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.tnp.AVIOCTRLDEFs;
import com.syvolin.base.bean.DeviceFeature;
import com.syvolin.base.bean.IDeviceInfo;
import com.syvolin.camera.sdk.AntsCameraTnp;
import com.syvolin.camera.sdk.CameraCommandHelper;
import com.syvolin.camera.sdk.P2PDevice;
import com.syvolin.log.AntsLog;
import com.syvolin.yicamerasdkcore.AntsCameraManagerProxy;
import com.syvolin.yicamerasdkcore.DevicesManager;
import com.syvolin.yicamerasdkcore.R;
import com.syvolin.yicamerasdkcore.feature.DeviceFeatureInfo;
import com.syvolin.yicamerasdkcore.feature.DeviceFeatureManager;
import com.syvolin.yicamerasdkcore.util.FileUtils;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 设备信息类
 *
 */
public class DeviceInfo implements Serializable, Comparable<DeviceInfo>, IDeviceInfo {
    public static final String TAG = "DeviceInfo";

    private static final long serialVersionUID = 1L;

    /**
     * Only three model constants carry this prefix; the rest are bare short codes, except Y20,
     * which is spelled out in full. Every isDeviceXxx check compares model against these exact
     * strings, so a model value must match one of them character for character.
     */
    public static final String YUNYI_PREFIX = "yunyi.";
    public static final String YUNYI_MODEL1 = YUNYI_PREFIX + "camera.v1";
    public static final String YUNYI_MODEL2 = YUNYI_PREFIX + "camera.htwo1";
    public static final String YUNYI_MODEL_M20 = YUNYI_PREFIX + "camera.mj1";

    public static final String YUNYI_MODEL_H20 = "h20";
    public static final String YUNYI_MODEL_H19 = "h19";
    public static final String YUNYI_MODEL_Y10 = "y10";
    public static final String YUNYI_MODEL_Y20 = "yunyi.camera.y20";
    public static final String YUNYI_MODEL_H30 = "h30";

    public static final String YUNYI_MODEL_N10 = "n10";
    public static final String YUNYI_MODEL_N20 = "n20";
    public static final String YUNYI_MODEL_N30 = "n30";

    public static final String YUNYI_MODEL_Y31 = "y31";
    public static final String YUNYI_MODEL_Y30 = "y30";
    public static final String YUNYI_MODEL_Y30GA = "y30ga";
    public static final String YUNYI_MODEL_Y25 = "y25";
    public static final String YUNYI_MODEL_Y25GA = "y25ga";
    public static final String YUNYI_MODEL_Y19 = "y19";
    public static final String YUNYI_MODEL_H31 = "h31";
    public static final String YUNYI_MODEL_Y32 = "y32";
    public static final String YUNYI_MODEL_Y29GA = "y29ga";

    public static final String YUNYI_MODEL_R30GB = "r30gb";
    public static final String YUNYI_MODEL_Y20GA = "y20ga";
    public static final String YUNYI_MODEL_W10 = "w10";
    public static final String YUNYI_MODEL_W102 = "w102";
    public static final String YUNYI_MODEL_Y501C = "y501c";

    /**
     * Initial value of model. toP2PDevice also sends it when the model matches none of its
     * branches. The resource table has no entry under this key unless one is added, so lookups for
     * it fall back to the default set.
     */
    private static final String UNDEFINED_MODEL = "default";

    public static final int BIND_NORMAL = 0;    // 普通设备
    public static final int BIND_GATEWAY = 1;   // 网关
    public static final int BIND_SENSOR = 2;    // 子设备
    public static final int BIND_GATEWAYCAMERA = 3; // 具备网关功能的摄像机

    public static final String BIND_TYPE_NORMAL = "0";  // 0非绑定，1 root， 2 leaf
    public static final String BIND_TYPE_HUB = "1";     // 1 root
    public static final String BIND_TYPE_SUB = "2";     // 2 leaf

    public static final int DEVICE_STASTE_OFFLINE = 0; // 设备状态-离线
    public static final int DEVICE_STASTE_ONLINE = 1;  // 设备状态-在线
    public static final int DEVICE_STASTE_WARN = 5;    // 设备状态-警告

    /**
     * updateDeviceInfo overwrites this from the incoming record, and isYiDevice tests a value of
     * this kind against "10000".
     */
    public String DID;

    public String P2PID;

    public String showDid;

    //  设备是否在线
    public boolean online = true;
    // 设备不在线的时候，上一次有效的在线时间，毫秒
    public long lastOnlineTime = -1;
    public long lastSnapTimeMillis;

    public static final int MINE = 0;
    public static final int OTHERS = 1;

    public static final int BATTERY_CHARGING = 1;      // 电池充电

    public boolean isMy = true;

    public boolean isPrivate;
    public boolean isPublic;
    //是否共享
    public boolean isShare;
    //昵称
    public String nickName;
    //设备序列号
    public String UID = "";
    //说明
    public String description;
    //查看账号
    public String viewAccount;
    //查看密码
    public String viewPassword;
    public boolean isLightOn = true;
    public boolean isLiveOn = true;
    public boolean isMotionDetect = false;
    public boolean isReverse = false;
    /**
     * Overwritten wholesale by updateDeviceInfo.
     */
    public int state;

    public String UUID;

    /**
     * Passed unchanged into the P2PDevice built by toP2PDevice; it stays -1 until set.
     */
    public int type = -1;
    public boolean isMonitorOn = false;
    //Tnp参数
    public String tnpServerString = "";
    public String tnpLicenseKey = "";
    /**
     * Both loss values stay -1 until setInloss or setOutloss is called.
     */
    public int inloss = -1;
    public int outloss = -1;
    public int maxVideoActiveDays;
    public int state_type;
    public int state_subtype;               // 传感器状态子类型
    public long state_time;                 // 状态时间戳
    public int queryingState;
    public int resolution;

    public double latitude = 0;
    public double longitude = 0;
    /**
     * Key for the feature lookup, the resource lookup and every isDeviceXxx check. Once
     * getFeature() has cached a feature, assigning a new model here does not replace it.
     */
    public String model = UNDEFINED_MODEL;  // 设备型号
    /**
     * isSpecialDevice treats a non-empty value as a special device; getDeviceSname derives such a
     * value from a server status string.
     */
    public String sName = "";               // 产品类型

    //局域网查找的ip
    public String localIp = "";
    // mac地址
    public String mac = "";

    public String productId;

    /**
     * online() passes this to DevicesManager.findDeviceByUID, so it must hold the parent's UID
     * value for the parent's state to be combined.
     */
    public String parentDid;

    public String parentModel;

    // 媒体数据是否加密
    public boolean isMediaEncrypted = true;

    // 是否进行验证码验证
    public boolean isVerifyCode = false;

    // 时区
    public String timeZone;

    // 语言
    public String language;

    // 0表示自己的设备，1表示别人分享的设备
    public int shareType;

    public int shareCount;

    // 设备所属分享者
    public String fromUser;
    //连接的wifi的ssid
    public String ssid = "";
    //信号质量
    public int rssi = 0;
    public String signalQuality = "";

    // 是否设置了pinCode
    public int isSetPincode;

    /**
     * Kept as strings with "0" as the default; updateDeviceInfo copies both battery fields as they
     * are.
     */
    public String battery = "0";
    public String battery_chg = "0";
    public String pinCode = "";

    public int accessRight;

    public int accessCount;

    public int sharedTime;

    public int sharedBy;

    public int lastAccessTime;

    public boolean isNotTried;

    public boolean isUtc = false;

    public boolean hasFreeTrialActivated = true;

    public boolean isGroupBindable = false;

    public boolean wakeup;

    public long cloudStartTime;

    public long cloudEndTime;

    public int cloudServiceType;

    public int cloudOrderType;

    public boolean isAlertOn;

    public int sdStatus;

    public boolean isTalkMode = false;

    public boolean isSupportSmartService = false;
    // 子设备列表, uid用逗号分开
    public String subDeviceUids = "";

    public String firmwarebranch;

    /**
     * getSubDeviceList2 uses this: it sets UID so equals() matches, then fills the rest through
     * updateDeviceInfo. Every other field keeps its declared default.
     */
    public DeviceInfo() {
    }

    public DeviceInfo(String uuid, String nickName, String uid, String did, String p2pId, String showDid,
                      String description, String viewAccount, String viewPassword, boolean isPrivate,
                      boolean isPublic, boolean isShare, boolean isMy, int type, String tnpServerString,
                      String tnpLicenseKey, double latitude, double longitude, String model, String sName,
                      String localIp, String productId, String mac, String parentDid, String parentModel,
                      boolean isMediaEncrypted, boolean isVerifyCode, int isSetPincode, String timeZone,
                      String language, int shareType, int shareCount, String fromUser, boolean isUtc,
                      int accessRight, int accessCount, int sharedBy, int sharedTime, int lastAccessTime,
                      boolean isGroupBindable, boolean wakeup) {
        this.UUID = uuid;
        this.nickName = nickName;
        this.UID = uid;
        this.DID = did;
        this.P2PID = p2pId;
        this.showDid = showDid;
        this.description = description;
        this.viewAccount = viewAccount;
        this.viewPassword = viewPassword;
        // A new record always starts online with no recorded offline time, whatever the caller
        // passed; checkOnlineStatus or updateDeviceInfo change this later.
        this.online = true;
        this.lastOnlineTime = -1;
        this.isPublic = isPublic;
        this.isPrivate = isPrivate;
        this.isShare = isShare;
        this.isMy = isMy;
        this.type = type;
        this.tnpServerString = tnpServerString;
        this.tnpLicenseKey = tnpLicenseKey;
        this.latitude = latitude;
        this.longitude = longitude;
        this.model = model;
        this.sName = sName;
        this.localIp = localIp;
        this.productId = productId;
        this.mac = mac;
        this.parentDid = parentDid;
        this.parentModel = parentModel;
        this.isMediaEncrypted = isMediaEncrypted;
        this.isVerifyCode = isVerifyCode;
        this.isSetPincode = isSetPincode;
        this.timeZone = timeZone;
        this.language = language;
        this.shareType = shareType;
        this.shareCount = shareCount;
        this.fromUser = fromUser;
        this.isUtc = isUtc;
        this.accessRight = accessRight;
        this.accessCount = accessCount;
        this.sharedBy = sharedBy;
        this.sharedTime = sharedTime;
        this.lastAccessTime = lastAccessTime;
        this.isGroupBindable = isGroupBindable;
        this.wakeup = wakeup;
    }

    public void updateShowCloudState(boolean isEnableShowCloud) {
    }

    //该uid的设备是否有查看权限
    public boolean hasViewPermission() {
        return true;
    }

    public boolean timeZoneSupport() {
        // Feature flags use 1 for supported; any other value, including 0, gives false.
        return getFeature().getTimeZoneSupport() == 1;
    }

    public boolean alertScheduleSupport() {
        return getFeature().getAlertScheduleSupport() == 1;
    }

    /**
     * Three features have fixed answers that ignore the feature table. Every other feature is read
     * by reflection from the cached DeviceFeatureInfo.
     */
    public boolean isSupportFeature(DeviceFeature deviceFeature) {

        // batteryOnly is true only for w102 and cloud16XSupport only for y31, while cloudSupport
        // here is always true, unlike cloudSupport(), which asks the feature table.
        if (deviceFeature == DeviceFeature.batteryOnly) {
            return isDeviceW102();
        } else if (deviceFeature == DeviceFeature.cloud16XSupport) {
            return isDeviceY31();
        } else if (deviceFeature == DeviceFeature.cloudSupport) {
            return true;
        }
        // Reads the feature field directly rather than through getFeature(). If it has not been
        // loaded or assigned yet, every feature not handled above gives false.
        if (feature != null) {
            try {
                // The feature object must declare an int field named exactly like the enum
                // constant. That field must hold 1 for true. A missing field is logged and falls
                // through to false.
                Field field = feature.getClass().getDeclaredField(deviceFeature.name());
                if (field != null) {
                    field.setAccessible(true);
                    return field.getInt(feature) == 1;
                }

            } catch (NoSuchFieldException e) {
                e.printStackTrace();
                AntsLog.E("no such feature " + e.toString());
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return false;

    }

    // 设备最后一张模糊快照的本地路径
    public String getLastBlurDeviceSnapPath(Context context) {
        // For UID "abc" this resolves the relative path
        // "/.ants/home/device_last_snapshot/abcBlur.jpg" through FileUtils, next to the "abc.jpg"
        // used by getLastDeviceSnapPath.
        return FileUtils.getExternalFilesDir(context, "/.ants/home/device_last_snapshot/" + UID + "Blur.jpg");
    }

    public int inloss() {
        return inloss;
    }

    /**
     * @return wifi上行丢包率
     */
    public int outloss() {
        return outloss;
    }

    /**
     * @return 摄像机的mac地址
     */
    public String mac() {
        return mac;
    }

    public void setInloss(int inloss) {
        this.inloss = inloss;
    }

    public void setOutloss(int outloss) {
        this.outloss = outloss;
    }

    public String viewPassword() {
        return viewPassword;
    }

    public String getViewPassword() {
        return viewPassword;
    }

    /**
     * Builds the connection descriptor from UID, P2PID, viewPassword, type, the server string and
     * the device half of the license key. The model is reduced to the set of strings tested below.
     */
    public P2PDevice toP2PDevice() {
        String model = DeviceInfo.UNDEFINED_MODEL;
        if (isDeviceH18()) {
            model = DeviceInfo.YUNYI_MODEL1;
        } else if (isDeviceH19()) {
            model = DeviceInfo.YUNYI_MODEL_H19;
        } else if (isDeviceH21()) {
            model = DeviceInfo.YUNYI_MODEL2;
        } else if (isDeviceM20()) {
            model = DeviceInfo.YUNYI_MODEL_M20;
        } else if (isDeviceH20()) {
            model = DeviceInfo.YUNYI_MODEL_H20;
        } else if (isDeviceY20()) {
            model = DeviceInfo.YUNYI_MODEL_Y20;
        } else if (isDeviceY10()) {
            model = DeviceInfo.YUNYI_MODEL_Y10;
        } else if (isDeviceY19()) {
            model = DeviceInfo.YUNYI_MODEL_Y19;
        } else if (isDeviceH30()) {
            model = DeviceInfo.YUNYI_MODEL_H30;
        } else if (isDeviceY25()) {
            model = DeviceInfo.YUNYI_MODEL_Y25;
        } else if (isDeviceY31()) {
            model = DeviceInfo.YUNYI_MODEL_Y31;
        } else if (isDeviceY30() || isDeviceH31() || isDeviceY32()) {
            model = DeviceInfo.YUNYI_MODEL_Y30;
        } else {
            model = UNDEFINED_MODEL;
        }
        // Only the part of tnpLicenseKey before the first ':' is passed; the group part is not
        // part of the descriptor.
        return new P2PDevice(UID, P2PID, "", viewPassword, type,
                tnpServerString, getTnpLicenseDeviceKey(), model, isMediaEncrypted, 0, (byte) 0, wakeup, false);

    }

    /**
     * For "abc:def" this returns "abc". A key without ':' is returned whole. A null key throws
     * inside the try, which logs it and returns the initial "".
     */
    public String getTnpLicenseDeviceKey() {
        String key = "";
        try {
            key = tnpLicenseKey.split(":")[0];
        } catch (Exception e) {
            AntsLog.d(TAG, "getTnpLicenseDeviceKey exception:" + e.getMessage());
        }
        return key;
    }

    /**
     * For "abc:def" this returns "def". A key with no ':' has no index 1, and a null key throws.
     * In both cases the exception is logged and the initial "" is returned.
     */
    public String getTnpLicenseGroupKey() {
        String key = "";
        try {
            key = tnpLicenseKey.split(":")[1];
        } catch (Exception e) {
            AntsLog.d(TAG, "getTnpLicenseGroupKey exception:" + e.getMessage());
        }
        return key;
    }

    //产品类型不为空则为特殊设备
    public boolean isSpecialDevice() {
        // TextUtils.isEmpty treats null and "" alike, so both mean not special.
        return !TextUtils.isEmpty(sName);
    }

    public boolean isDeviceH21() {
        return YUNYI_MODEL2.equals(model);
    }

    public boolean isDeviceH18() {
        return YUNYI_MODEL1.equals(model);
    }

    public boolean isDeviceH19() {
        return YUNYI_MODEL_H19.equals(model);
    }

    public boolean isDeviceM20() {
        return YUNYI_MODEL_M20.equals(model);
    }

    public boolean isDeviceH20() {
        return YUNYI_MODEL_H20.equals(model);
    }

    public boolean isDeviceY10() {
        return YUNYI_MODEL_Y10.equals(model);
    }

    public boolean isDeviceY20() {
        return YUNYI_MODEL_Y20.equals(model);
    }

    public boolean isDeviceH30() {
        return YUNYI_MODEL_H30.equals(model);
    }

    public boolean isDeviceY31() {
        return YUNYI_MODEL_Y31.equals(model);
    }

    public boolean isDeviceY30() {
        return YUNYI_MODEL_Y30.equals(model);
    }

    public boolean isDeviceY25() {
        return YUNYI_MODEL_Y25.equals(model);
    }

    public boolean isDeviceY19() {
        return YUNYI_MODEL_Y19.equals(model);
    }

    public boolean isDeviceY25GA() {
        return YUNYI_MODEL_Y25GA.equals(model);
    }

    public boolean isDeviceY30GA() {
        return YUNYI_MODEL_Y30GA.equals(model);
    }

    public boolean isDeviceY32() {
        return YUNYI_MODEL_Y32.equals(model);
    }

    public boolean isDeviceH31() {
        return YUNYI_MODEL_H31.equals(model);
    }

    public boolean isDeviceN10() {
        return YUNYI_MODEL_N10.equals(model);
    }

    public boolean isDeviceN20() {
        return YUNYI_MODEL_N20.equals(model);
    }

    public boolean isDeviceN30() {
        return YUNYI_MODEL_N30.equals(model);
    }

    public boolean isDeviceW10() {
        return YUNYI_MODEL_W10.equals(model);
    }

    public boolean isSupportGroupLive() {
        return this.isGroupBindable;
    }

    public boolean isDeviceW102() {
        return DeviceInfo.YUNYI_MODEL_W102.equals(model);
    }

    //是否支持关闭camera
    public boolean isSupportCameraMute() {
        // Decided by model string only, not by the feature table.
        return (isDeviceH31() || isDeviceY32() || isDeviceW10());
    }

    public boolean isSupportH265() {
        // Fixed model list: y30, y31, y25 and h31. The GA variants such as y25ga are not included.
        return (isDeviceY30() || isDeviceY31()
                || isDeviceY25() || isDeviceH31());
    }

    public boolean isSupportSDCard() {
        // Independent of sdcardSupport(), which asks the feature table instead. This one says yes
        // for every model except y10, y30 and w10.
        return !(isDeviceY10() || isDeviceY30() || isDeviceW10());
    }


    public boolean isH18OrM20Mi() {
        // Same test as useMiServer(): the feature's usingYiServer value must be 0.
        return (getFeature().getUsingYiServer() == 0);
    }

    public boolean isSupportCloudDevice() {
        // Only the three N models are excluded; every other model, including "default", returns
        // true.
        if (isDeviceN10() || isDeviceN20() || isDeviceN30()) {
            return false;
        }
        return true;
    }

    public boolean isM20Mi() {
        if (DeviceInfo.YUNYI_MODEL_M20.equals(model)) {
            return true;
        }
        return false;
    }

    /**
     * Merges server-side fields into this record. UUID, UID, the tnp settings, the credentials
     * other than viewPassword and the local flags such as isTalkMode are left untouched.
     */
    public void updateDeviceInfo(DeviceInfo newDevice) {
        // equals() compares UID only, so a record for another device is ignored silently, and so
        // is null.
        if (!this.equals(newDevice)) {
            return;
        }
        this.DID = newDevice.DID;
        this.model = newDevice.model;
        this.nickName = newDevice.nickName;
        this.isMy = newDevice.isMy;
        this.isShare = newDevice.isShare;
        this.isPublic = newDevice.isPublic;
        this.isPrivate = newDevice.isPrivate;
        this.viewAccount = newDevice.viewAccount;
        this.description = newDevice.description;
        this.ssid = newDevice.ssid;
        this.latitude = newDevice.latitude;
        this.longitude = newDevice.longitude;
        this.localIp = newDevice.localIp;
        this.mac = newDevice.mac;
        this.productId = newDevice.productId;
        this.parentDid = newDevice.parentDid;
        this.parentModel = newDevice.parentModel;
        this.shareCount = newDevice.shareCount;
        this.shareType = newDevice.shareType;
        this.fromUser = newDevice.fromUser;
        this.isVerifyCode = newDevice.isVerifyCode;
        this.rssi = newDevice.rssi;
        this.signalQuality = newDevice.signalQuality;
        this.isVerifyCode = newDevice.isVerifyCode;
        this.isMediaEncrypted = newDevice.isMediaEncrypted;
        this.sdStatus = newDevice.sdStatus;
        this.isSetPincode = newDevice.isSetPincode;
        this.accessRight = newDevice.accessRight;
        this.accessCount = newDevice.accessCount;
        this.lastAccessTime = newDevice.lastAccessTime;
        this.sharedTime = newDevice.sharedTime;
        this.sharedBy = newDevice.sharedBy;
        this.isGroupBindable = newDevice.isGroupBindable;
        this.battery = newDevice.battery;
        this.battery_chg = newDevice.battery_chg;
        this.state = newDevice.state;
        // An empty or null incoming password never wipes a stored one.
        if (!TextUtils.isEmpty(newDevice.viewPassword))
            this.viewPassword = newDevice.viewPassword;
        // Online state is taken from the incoming record only when the feature says it is not
        // reported over P2P. getFeature() uses the already cached feature if present; otherwise it
        // loads one for the model just copied above.
        if (getFeature().getOnlineStatusP2p() == 0) {
            this.online = newDevice.online;
            this.lastOnlineTime = newDevice.lastOnlineTime;
        }
    }

    public boolean isOnlineStatusP2p() {
        return getFeature().getOnlineStatusP2p() == 1;
    }

    /**
     * Asks the camera over P2P for its online state, updates online and lastOnlineTime, and
     * reports the result through the callback. The result arrives through the command helper's
     * response callback rather than as a return value.
     */
    public void checkOnlineStatus(Context context, final OnlineStatusCallback onlineStatusCallback) {
        // The camera returned for this descriptor must be an AntsCameraTnp, or the cast throws
        // ClassCastException.
        AntsCameraTnp ac = (AntsCameraTnp) AntsCameraManagerProxy.getAntsCamera(context, toP2PDevice());
        ac.getCommandHelper().getOnlineStatus(
                new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlOnlineStatusResp>() {
                    @Override
                    public void onResult(AVIOCTRLDEFs.SMsgAVIoctrlOnlineStatusResp response) {
                        // An offline answer overwrites lastOnlineTime only when the record was
                        // still marked online or had no valid time (≤ 0). This keeps the first
                        // reported offline moment across repeated checks.
                        if (response.online == 0) {
                            //设备最新在线状态，离线
                            if (DeviceInfo.this.online ||
                                    DeviceInfo.this.lastOnlineTime <= 0) {
                                //以前设备在线，或者无离线时间，更新离线状态
                                DeviceInfo.this.online = false;
                                // The response carries seconds; for example 120 becomes 120000 ms.
                                // Multiplying by the long 1000L keeps large second counts from
                                // overflowing int arithmetic.
                                DeviceInfo.this.lastOnlineTime = response.lastOnlineTime * 1000L;
                            }

                            // In the offline branch the fields are updated before the callback
                            // runs.
                            onlineStatusCallback.onlineStatus(false);
                        } else {
                            //在线
                            onlineStatusCallback.onlineStatus(true);

                            // Here the callback above has already run, so code inside it that
                            // reads online still sees the previous value.
                            DeviceInfo.this.online = true;
                            DeviceInfo.this.lastOnlineTime = -1;
                        }
                    }

                    @Override
                    public void onError(int errno) {
                        // A failed query is reported as offline to the caller, but online and
                        // lastOnlineTime are left as they were.
                        Log.e(TAG, "get online status failed reason: " + errno);
                        //出错按离线处理
                        onlineStatusCallback.onlineStatus(false);
                    }
                }
        );
    }

    public interface OnlineStatusCallback {
        void onlineStatus(boolean online);
    }


    /**
     * 该设备的拥有者是否是自己
     *
     * @return
     */
    public boolean isMyDevice() {
        // shareType 0 means own device. 1 means shared by someone else. Any other value makes both
        // isMyDevice() and isOthers() false.
        return shareType == 0;
    }

    /**
     * 该设备是否是别人分享的
     *
     * @return
     */
    public boolean isOthers() {
        return shareType == 1;
    }

    public int getShareType() {
        return shareType;
    }

    /**
     * Returns a constant 0 and does not read the pinCode string field; getPinCode() returns the
     * stored string.
     */
    public int pinCode() {
        return 0;
    }

    /**
     * 是否设置了pinCode
     *
     * @return
     */
    public int isSetPincode() {
        return isSetPincode;
    }


    @Override
    public long getOfflineTime() {
        // Adds five minutes (300000 ms) to the stored time; for example a lastOnlineTime of 1000
        // gives 301000.
        return lastOnlineTime + 5 * 60 * 1000;
    }

    public void triggerCameraSyncFromServer() {
    }

    public void triggerCameraSyncFromServer(Context context, String uid) {
        // Delegates to DevicesManager with the given uid, which may differ from this record's UID;
        // the no-argument overload above does nothing.
        DevicesManager.triggerCameraSyncFromServer(context, uid);
    }

    public boolean isDeviceUtc() {
        return isUtc;
    }

    /**
     * 设备是否处于对讲模式
     *
     * @return true for talk mode
     */
    public boolean isTalkMode() {
        return isTalkMode;
    }

    public boolean getIsTalkMode() {
        return isTalkMode;
    }

    public void setTalkMode(boolean talkMode) {
        this.isTalkMode = talkMode;
    }


    /**
     * 是否展示云服务推广信息，目前只有w102
     *
     * @return true for show cloud promote msg
     */
    public boolean isCloudPromoteDevice() {
        return isDeviceW102();
    }

    public String getTimezone() {
        return timeZone;
    }

    public int cloudStartTime() {
        return 0;
    }

    public String getPinCode() {
        return pinCode;
    }

    public String getNickName() {
        return nickName;
    }

    @Override
    public int getDeviceIconRes() {
        // Returns the same drawable for every model; the per-model images come from the resource
        // table below.
        return R.drawable.ic_iot_camera;
    }

    public int getChooseResolution() {
        return 0;
    }

    public String getDeviceConfig(String key) {
        return null;
    }

    public void setResolution(int resolution) {
    }

    public int getResolution() {
        return 0;
    }

    public int frameRate;

    public void setFrameRate(int frameRate) {
    }

    public void setIsUtc(boolean isUtc) {
    }

    public boolean isSupportScene;
    public boolean tempSupportScene;

    public String getUid() {
        return UID;
    }

    public String getDid() {
        return DID;
    }

    /**
     * Returns false without reading online, as lastOnlineTime() and isUtc() below also return
     * fixed values rather than their fields. online() and isDeviceUtc() read the stored state.
     */
    public boolean isOnline() {
        return false;
    }

    public long lastOnlineTime() {
        return 0;
    }

    public boolean isIot() {
        return false;
    }

    public boolean isVideoAlertFlag() {
        return false;
    }

    public boolean isUtc() {
        return false;
    }

    public int platform() {
        return 0;
    }

    public boolean isH18OrM20() {
        return false;
    }

    public boolean isSupportDefaultHd() {
        return false;
    }

    public boolean isAbilityEx(String exModel) {
        return false;
    }

    public boolean isDeviceExAbilityCanUse(String power) {
        return false;
    }

    public int getInterestsGetState() {
        return 0;
    }

    public boolean isOpen() {
        return false;
    }

    public int getPowerSupplyType() {
        return 0;
    }

    /**
     * Returns the sub-devices whose UIDs are listed in subDeviceUids, as DevicesManager returns
     * them, in list order. UIDs that are not found are skipped.
     */
    public List<DeviceInfo> getSubDeviceList() {
        // 使用的UID获取的子设备
        List<DeviceInfo> deviceList = new ArrayList<>();
        if (TextUtils.isEmpty(subDeviceUids)) {
            return deviceList;
        }
        // For example "a,b" splits into two lookups. A string made only of commas splits into an
        // empty array, which the length check turns into an empty result.
        String[] subUids = subDeviceUids.split(",");
        if (subUids.length > 0) {
            for (String uid : subUids) {
                DeviceInfo device = DevicesManager.findDeviceByUID(uid);
                if (device != null) {
                    deviceList.add(device);
                }
            }
        }
        return deviceList;
    }

    /**
     * Like getSubDeviceList, but each entry is a new record filled from the found device through
     * updateDeviceInfo. An offline parent forces each copy offline.
     */
    public List<DeviceInfo> getSubDeviceList2() {
        // 使用父设备设置后的属性来获取子设备列表

        List<DeviceInfo> deviceList = new ArrayList<>();
        if (TextUtils.isEmpty(subDeviceUids)) {
            return deviceList;
        }
        String[] subUids = subDeviceUids.split(",");
        if (subUids.length > 0) {
            for (String uid : subUids) {
                DeviceInfo device = DevicesManager.findDeviceByUID(uid);
                if (device != null) {
                    // The new record gets the UID before the merge because updateDeviceInfo only
                    // copies when equals() matches on UID. Fields outside that merge keep their
                    // defaults, and the copy loads its own feature lazily from the copied model.
                    DeviceInfo subDevice = new DeviceInfo();
                    subDevice.UID = uid;
                    subDevice.updateDeviceInfo(device);
                    // Only forces offline; an online parent leaves whatever online value the merge
                    // produced.
                    if (!this.online) {
                        subDevice.online = false;
                    }
                    deviceList.add(subDevice);
                }
            }
        }
        return deviceList;
    }


    public DeviceFeatureInfo feature;

    /**
     * Loads the feature set for the current model on first use and caches it in feature. Every
     * xxxSupport() method below goes through here, so later changes to model do not change the
     * answers.
     */
    private DeviceFeatureInfo getFeature() {
        if (feature == null) {
            feature = DeviceFeatureManager.getInstance().get(model);
        }
        return feature;
    }

    /**
     * 是否使用mi的服务器
     *
     * @return
     */
    public boolean useMiServer() {
        return getFeature().getUsingYiServer() == 0;
    }

    /*特殊设备配置项 start*/
    public static HashMap<String, HashMap<String, Integer>> resourceMap = new HashMap<>();

    /**
     * Keys of the per-model resource maps; each value is an Android resource id.
     */
    public static final String KEY_RES_NAME = "name";    // 设备显示名字
    public static final String KEY_RES_THUMBNAIL = "thumbnail";  // 设备图标(小尺寸)
    public static final String KEY_RES_BLINK = "blink";          // 连接wifi闪烁图片
    public static final String KEY_RES_RESET = "reset";          // wifi reset按键图片
    public static final String KEY_RES_CONFIGWIFI = "configwifi";    // 配置wifi界面图片
    public static final String KEY_RES_QRSCAN = "qrscan";           // 二维码界面图片
    public static final String KEY_RES_BINDING = "binding";         // 绑定界面图片
    public static final String KEY_RES_N10_SUBDEVICE = "n10_subdevice";  //n10相关配件
    public static final String KEY_RES_BIGIMAGE = "bigimage";      // 具体设备图标(大尺寸)

    /**
     * Set once by the static block below to the "config_default" map; getResByKey falls back to it
     * on any miss.
     */
    public static HashMap<String, Integer> defaultResource;

    static {
        // Registers the fallback resource set under "config_default". getResByKey relies on
        // defaultResource whenever a lookup misses. resourceMap is declared above this block, so
        // it already exists when addRes runs; moving that declaration below the block would leave
        // it null here. The default set holds every key; it has no sub-device image (0).
        DeviceInfo.addRes("config_default", R.string.system_name_homeCamera,
                R.drawable.choose_camera_type_g1,
                R.drawable.img_camera_front_glint_g1,
                R.drawable.camera_reset_g1,
                R.drawable.img_connection_wifi_g1,
                R.drawable.bind_scan_guide_card_device,
                R.drawable.img_bind_g1,
                R.drawable.img_g1_camera,
                0);
        defaultResource = resourceMap.get("config_default");
    }


    /**
     * Nine-argument form: registers no sub-device image, so a lookup of KEY_RES_N10_SUBDEVICE for
     * this model falls back to the default's 0. A second call for the same model replaces the
     * earlier map.
     */
    public static void addRes(String model, int name, int thumb, int blink, int reset,
                              int configwifi, int qrscan, int bindingRes, int bigImageRes) {
        HashMap<String, Integer> res = new HashMap<>();
        res.put(KEY_RES_NAME, name);
        res.put(KEY_RES_THUMBNAIL, thumb);
        res.put(KEY_RES_BLINK, blink);
        res.put(KEY_RES_RESET, reset);
        res.put(KEY_RES_CONFIGWIFI, configwifi);
        res.put(KEY_RES_QRSCAN, qrscan);
        res.put(KEY_RES_BINDING, bindingRes);
        res.put(KEY_RES_BIGIMAGE, bigImageRes);
        resourceMap.put(model, res);
    }

    /**
     * Ten-argument form: identical to the other overload except that it also stores the sub-device
     * image id.
     */
    public static void addRes(String model, int name, int thumb, int blink, int reset,
                              int configwifi, int qrscan, int bindingRes, int bigImageRes, int subDeviceRes) {
        HashMap<String, Integer> res = new HashMap<>();
        res.put(KEY_RES_NAME, name);
        res.put(KEY_RES_THUMBNAIL, thumb);
        res.put(KEY_RES_BLINK, blink);
        res.put(KEY_RES_RESET, reset);
        res.put(KEY_RES_CONFIGWIFI, configwifi);
        res.put(KEY_RES_QRSCAN, qrscan);
        res.put(KEY_RES_BINDING, bindingRes);
        res.put(KEY_RES_N10_SUBDEVICE, subDeviceRes);
        res.put(KEY_RES_BIGIMAGE, bigImageRes);
        resourceMap.put(model, res);
    }

    /**
     * Looks up this record's model and falls back to defaultResource when the model has no map or
     * the map lacks the key.
     */
    public int getResByKey(String key) {
        HashMap<String, Integer> res = resourceMap.get(model);
        if (res == null) {
            // defaultResource holds all nine keys, so the unboxing here gets a value for any
            // KEY_RES_ constant; an unknown key has no entry there.
            return defaultResource.get(key);
        }
        Integer id = res.get(key);
        if (id == null) {
            return defaultResource.get(key);
        }
        return id;
    }

    /**
     * Same fallback rules as the instance version, but for a model given by the caller instead of
     * this.model.
     */
    public static int getResByKey(String model, String key) {
        HashMap<String, Integer> res = resourceMap.get(model);
        if (res == null) {
            return defaultResource.get(key);
        }
        Integer id = res.get(key);
        if (id == null) {
            return defaultResource.get(key);
        }
        return id;
    }

    /**
     * 按型号获取设备缩略图资源，未配置时使用默认资源
     *
     * @param model
     * @return
     */
    public static int getThumbnailResource(String model) {
        // For example a model never passed to addRes returns the config_default thumbnail.
        return getResByKey(model, KEY_RES_THUMBNAIL);
    }

    /**
     * This and the next few overloads use the model argument and ignore this record's model.
     */
    public int getResetImageRes(String model) {
        return getResByKey(model, KEY_RES_RESET);
    }

    public int getConfigWifiRes(String model) {
        return getResByKey(model, KEY_RES_CONFIGWIFI);
    }

    public int getBlinkRes(String model) {
        return getResByKey(model, KEY_RES_BLINK);
    }

    public int getBindingRes(String model) {
        return getResByKey(model, KEY_RES_BINDING);
    }

    public int getQrscanRes(String model) {
        return getResByKey(model, KEY_RES_QRSCAN);
    }

    /**
     * These overloads use this record's model.
     */
    public int getThumbnailResource() {
        return getResByKey(KEY_RES_THUMBNAIL);
    }

    public int getResetImageRes() {
        return getResByKey(KEY_RES_RESET);
    }

    public int getConfigWifiRes() {
        return getResByKey(KEY_RES_CONFIGWIFI);
    }

    public int getBlinkRes() {
        return getResByKey(KEY_RES_BLINK);
    }

    public int getBindingRes() {
        return getResByKey(KEY_RES_BINDING);
    }

    public int getQrscanRes() {
        return getResByKey(KEY_RES_QRSCAN);
    }

    /**
     * Only models registered through the ten-argument addRes have their own value; all others get
     * 0 from the default set.
     */
    public int getSubDeviceRes() {
        return getResByKey(KEY_RES_N10_SUBDEVICE);
    }

    /*特殊设备配置项 end*/


    public boolean timeSwitchSupport() {
        return getFeature().getTimeSwitchSupport() == 1;
    }

    public boolean abnormalSoundDetectionSupport() {
        return getFeature().getAbnormalSoundDetectionSupport() == 1;
    }

    public boolean alarmRegionSupport() {
        return getFeature().getAlarmRegionSupport() == 1;
    }

    public boolean babycryDetectionSupport() {
        return getFeature().getBabycryDetectionSupport() == 1;
    }

    public boolean humanMovingDetectionSupport() {
        return getFeature().getHumanMovingDetectionSupport() == 1;
    }

    public boolean pirMotionDetectionSupport() {
        return getFeature().getPirMotionDetectionSupport() == 1;
    }

    public boolean faceDetectionSupport() {
        return getFeature().getFaceDetectionSupport() == 1;
    }

    public boolean timelapseSupport() {
        return getFeature().getTimelapseSupport() == 1;
    }

    public boolean voiceInteractionSupport() {
        return getFeature().getVoiceInteractionSupport() == 1;
    }

    public boolean isMstarPlatform() {
        // Platform value 1 is the only one treated as this platform.
        return getFeature().getPlatform() == 1;
    }

    public boolean poweredByBattery() {
        // Power supply type 1 means battery here; any other value gives false.
        return getFeature().getPowerSupplyType() == 1;
    }

    public boolean cloudSupport() {
        return getFeature().getCloudSupport() == 1;
    }

    public boolean sdcardSupport() {
        return getFeature().getSdcardSupport() == 1;
    }

    /**
     * Unlike the neighbouring checks, this returns the feature's own boolean without comparing to
     * 1.
     */
    public boolean isSensor() {
        return getFeature().isSensor();
    }

    public boolean doorbellSupport() {
        return getFeature().getDoorbellSupport() == 1;
    }

    public boolean doorbellPirSupport() {
        return getFeature().getDoorbellPirSupport() == 1;
    }

    public boolean doorbellRemoveAlarmSupport() {
        return getFeature().getDoorbellRemoveAlarmSupport() == 1;
    }

    /**
     * Returns a 0–100 strength as a decimal string. A parsable signalQuality from 1 to 100 wins;
     * otherwise rssi is clamped and scaled linearly.
     */
    public String getWifiSignalStrength() {
        String strengthStr = "";
        int strength = -1;
        try {
            strength = Integer.valueOf(signalQuality);
        } catch (Exception e) {

        }
        // A signalQuality of 0, a negative value, a value over 100 or text that does not parse all
        // fall through to the rssi branches.
        if (strength > 0 && strength <= 100) {
            strengthStr = String.valueOf(strength);
        } else if (rssi >= RSSI_MAX) {
            strengthStr = "100";
        } else if (rssi <= RSSI_MIN) {
            strengthStr = "0";
        } else {
            // RSSI_MIN is negative, so Math.abs(RSSI_MIN) adds 85. For rssi -50 this is 100 * 35 /
            // 75 = 46 with integer division.
            strength = 100 * (rssi + Math.abs(RSSI_MIN)) / (RSSI_MAX - RSSI_MIN);
            strengthStr = strength + "";
        }
        return strengthStr;
    }

    /**
     * Scale ends for rssi: -10 or above maps to "100", -85 or below to "0".
     */
    private static final int RSSI_MAX = -10;
    private static final int RSSI_MIN = -85;

    // 根据rssi和signalQuality获取信号等级
    public int getSignalLevel() {
        // getWifiSignalStrength assigns a number in every branch, so the parse here does not fail.
        // Thresholds: 76–100 → 4, 51–75 → 3, 26–50 → 2, 1–25 → 1, 0 → 0; for example 46 gives
        // level 2.
        int signalResult = Integer.valueOf(getWifiSignalStrength());
        if (signalResult > 75) {
            return 4;
        } else if (signalResult > 50) {
            return 3;
        } else if (signalResult > 25) {
            return 2;
        } else if (signalResult > 0) {
            return 1;
        } else {
            return 0;
        }
    }

    public boolean controlPanelSupport() {
        return getFeature().getControlpannelSupport() == 1;
    }

    public boolean alertSupport() {
        return getFeature().getAlertSupport() == 1;
    }

    public boolean presetSupport() {
        return getFeature().getPresetSupport() == 1;
    }

    public boolean sceneSupport() {
        return getFeature().getSceneSupport() == 1;
    }

    /**
     * device can talk mode support，双向对讲
     *
     * @return true - 双向对讲
     */
    public boolean talkModeSupport() {
        // Audio mode 2 is the only value treated as two-way talk.
        return getFeature().getAudioMode() == 2;
    }

    public boolean imageReverseSupport() {
        return getFeature().getImageReverseSupport() == 1;
    }

    public boolean ldcAdjustSupport() {
        // The same feature value serves two checks. 2 means ldcAdjustSupport and 1 means
        // ldcSupport, so at most one of the pair is true.
        return getFeature().getLdcAdjustSupport() == 2;
    }

    public boolean ldcSupport() {
        return getFeature().getLdcAdjustSupport() == 1;
    }

    public boolean motionTrackSupport() {
        return getFeature().getMotionTrackSupport() == 1;
    }

    public boolean motionCruiseSupport() {
        return getFeature().getMotionCruiseSuppport() == 1;
    }

    public boolean panoramaSupport() {
        return getFeature().getPanoramaSupport() == 1;
    }

    public boolean cloudPlaybackSpeedAdjustSupport() {
        return getFeature().getCloudPlaybackSpeedAdjust() == 1;
    }

    public boolean localPlaybackSpeedAdjustSupport() {
        return getFeature().getLocalPlaybackSpeedAdjust() == 1;
    }

    /**
     * get bind approach
     *
     * @return
     */
    public static int getBindApproach(String model) {
        // Static and uncached: queries DeviceFeatureManager for the given model each call rather
        // than using any record's feature field.
        return DeviceFeatureManager.getInstance().get(model).getBindApproach();
    }

    /**
     * get sound waves binding support or not
     * @return
     */
    public static boolean soundBindingSupport(String model) {
        return DeviceFeatureManager.getInstance().get(model).getSoundBinding() == 1;
    }

    /**
     * device type
     *
     * @return
     */
    public int deviceType() {
        return getFeature().getDeviceType();
    }

    public boolean cloudVideoAiIndexSupport() {
        return getFeature().getCloudVideoAiIndexSupport() == 1;
    }

    public boolean mstarAudioAECSupport() {
        return getFeature().getMstarAudioAECSupport() == 1;
    }

    public boolean echoShowSupport() {
        return getFeature().getEchoShowSupport() == 1;
    }

    /**
     * Comes from the feature table, not from the firmwarebranch field of this record.
     */
    public String firmwareBranch() {
        return getFeature().getFirmwareBranch();
    }

    public String sName() {
        return sName;
    }

    public String productId() {
        return productId;
    }

    public boolean alarmRingSupport() {
        return getFeature().getAlarmRingSupport() == 1;
    }
    public boolean babyCamSupport() {
        return getFeature().getBabyCamSupport() == 1;
    }

    public String getSensorState(Context context) {
        // Maps known sensor sub-types to display strings (769 equals 0x0301). 0x0401 and 0x0601
        // share the same string, and any other value returns "".
        if (state_subtype == 769) {
            return context.getString(R.string.system_tag_operation);
        } else if (state_subtype == 0x0201) {
            return context.getString(R.string.system_tag_open);
        } else if (state_subtype == 0x0202) {
            return context.getString(R.string.system_tag_close);
        } else if (state_subtype == 0x0401 || state_subtype == 0x0601) {
            return context.getString(R.string.system_tag_motion);
        }
        return "";
    }


    public String getLastDeviceSnapPath(Context context) {
        return FileUtils.getExternalFilesDir(context, "/.ants/home/device_last_snapshot/" + UID + ".jpg");
    }

    @Override
    public int hashCode() {
        // Hashes UID only, matching equals(); a null UID hashes as 31.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((UID == null) ? 0 : UID.hashCode());
        return result;
    }


    @Override
    public String toString() {
        // Lists identity, online and a few flags; credentials such as viewPassword and pinCode are
        // not included.
        String deviceStr = "UID=" + UID + ";";
        deviceStr += "DID=" + DID + ";";
        deviceStr += "UUID=" + UUID + ";";
        deviceStr += "nickName=" + nickName + ";";
        deviceStr += "description=" + description + ";";
        deviceStr += "isOnLine=" + online + ";";
        deviceStr += "mac=" + mac + ";";
        deviceStr += "productId=" + productId + ";";
        deviceStr += "isPublic=" + isPublic + ";";
        deviceStr += "isLightOn=" + isLightOn + ";";
        deviceStr += "isLiveOn=" + isLiveOn + ";";
        return deviceStr;
    }

    @Override
    public boolean equals(Object obj) {
        // Identity is UID alone; two records with the same UID and different nicknames or states
        // are equal.
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Requires the exact same runtime class, so a subclass instance is never equal to a plain
        // DeviceInfo with the same UID.
        if (getClass() != obj.getClass()) {
            return false;
        }
        DeviceInfo other = (DeviceInfo) obj;
        if (UID == null) {
            if (other.UID != null) {
                return false;
            }
        } else if (!UID.equals(other.UID)) {
            return false;
        }
        return true;
    }

    @Override
    public int compareTo(DeviceInfo another) {
        // Sort order: records with isMy false come before those with isMy true. Within each group
        // online comes before offline, then order is by nickName in String order.
        if (another == null) {
            return 1;
        }
        if (isMy != another.isMy) {
            return isMy ? 1 : -1;
        }
        if (online != another.online) {
            return online ? -1 : 1;
        }
        // String.compareTo is case-sensitive, so "Zed" sorts before "abc".
        return nickName.compareTo(another.nickName);
    }

    /**
     * 结合父设备的在线状态判断是否在线
     */
    public boolean online() {
        // Combines this record's online flag with the parent's state when parentDid is set; a
        // parent that cannot be found is ignored.
        if (!TextUtils.isEmpty(parentDid)) {
            DeviceInfo info = DevicesManager.findDeviceByUID(parentDid);
            if (info != null) {
                // Calls the parent's online(), so a chain of parents is walked upward, and the
                // device is online only if every ancestor found is online.
                return info.online() && this.online;
            } else {
                return this.online;
            }

        } else {
            return this.online;
        }
    }

    /**
     * Derives a model string from fixed positions in the uid. Unmatched patterns keep the initial
     * yunyi.camera.v1.
     */
    public static String getDeviceModel(String uid) {
        String model = DeviceInfo.YUNYI_MODEL1;
        // The uid needs at least 15 characters; a shorter one makes substring(11, 15) throw
        // StringIndexOutOfBoundsException. Characters 11–14 equal to "2015" decide the model
        // before any other rule.
        if (uid.substring(11, 15).equals("2015")) {
            //默认H18型号
            model = DeviceInfo.YUNYI_MODEL1;


        } else {
            // 根据uid第二位字符判断型号
            char second = uid.charAt(1);
            // Otherwise the character at index 1 selects the model; '8' and '9' both give the full
            // Y20 string.
            if (second == 'a') {
                model = DeviceInfo.YUNYI_MODEL1;
            } else if (second == '4') {
                model = DeviceInfo.YUNYI_MODEL2;
            } else if (second == 'E') {
                //y10
                model = DeviceInfo.YUNYI_MODEL_Y10;
            } else if (second == 'C') {
                model = DeviceInfo.YUNYI_MODEL_H30;

            } else if (second == '3') {
                model = DeviceInfo.YUNYI_MODEL_H19;
            } else if (second == '6') {
                model = DeviceInfo.YUNYI_MODEL_M20;
            } else if (second == '5') {
                model = DeviceInfo.YUNYI_MODEL_H20;
            } else if (second == '9' || second == '8') {
                model = DeviceInfo.YUNYI_MODEL_Y20;
            } else if (second == 'F') {

                // For a second character 'F', characters 5–6 choose the model; for example "03"
                // gives y31 and "0D" or "25" gives y25. A code not listed leaves the v1 default.
                String modelCode = uid.substring(5, 7);
                if (TextUtils.isEmpty(modelCode))
                    return YUNYI_MODEL1;

                if (modelCode.equals("13")) {
                    model = DeviceInfo.YUNYI_MODEL_Y32;
                } else if (modelCode.equals("02")) {
                    model = DeviceInfo.YUNYI_MODEL_Y30;
                } else if (modelCode.equals("03")) {
                    model = DeviceInfo.YUNYI_MODEL_Y31;
                } else if (modelCode.equals("04")) {
                    model = DeviceInfo.YUNYI_MODEL_Y19;
                } else if (modelCode.equals("0E") || modelCode.equals("17") || modelCode.equals("21")) {
                    model = DeviceInfo.YUNYI_MODEL_Y20;
                } else if (modelCode.equals("0D") || modelCode.equals("25")) {
                    model = DeviceInfo.YUNYI_MODEL_Y25;
                } else if (modelCode.equals("18")) {
                    model = DeviceInfo.YUNYI_MODEL_H30;
                } else if (modelCode.equals("1E")) {
                    model = DeviceInfo.YUNYI_MODEL_H20;
                } else if (modelCode.equals("05")) {
                    model = DeviceInfo.YUNYI_MODEL_N10;
                } else if (modelCode.equals("06")) {
                    model = DeviceInfo.YUNYI_MODEL_N20;
                } else if (modelCode.equals("07")) {
                    model = DeviceInfo.YUNYI_MODEL_N30;
                } else if (modelCode.equals("1A")) {
                    model = DeviceInfo.YUNYI_MODEL_W10;
                } else if (modelCode.equals("26")) {
                    model = DeviceInfo.YUNYI_MODEL_H31;
                } else if (modelCode.equals("27")) {
                    model = DeviceInfo.YUNYI_MODEL_W102;
                } else if (modelCode.equals("31")) {
                    model = DeviceInfo.YUNYI_MODEL_Y20GA;
                } else if (modelCode.equals("32")) {
                    model = DeviceInfo.YUNYI_MODEL_Y25GA;
                } else if (modelCode.equals("29")) {
                    model = DeviceInfo.YUNYI_MODEL_Y30GA;
                } else if (modelCode.equals("36")) {
                    model = DeviceInfo.YUNYI_MODEL_R30GB;
                } else if (modelCode.equals("23")) {
                    model = YUNYI_MODEL_Y501C;
                } else if (modelCode.equals("39")) {
                    model = DeviceInfo.YUNYI_MODEL_Y29GA;
                }
            }

        }
        // Returns one of the model constants; a uid starting with two characters not matched above
        // also ends here as v1.
        return model;
    }

    public static boolean isYiDevice(String did) {
        // Any DID other than exactly "10000" counts as true, including null.
        return !"10000".equals(did);
    }

    /**
     * Turns a server status value into a model string. Short numeric codes go through
     * DeviceFeatureManager, and a few text prefixes map directly. Anything else, including null or
     * "", gives yunyi.camera.v1.
     */
    public static String getDeviceModelFromServer(String status) {
        if (!TextUtils.isEmpty(status)) {
            // Matches one or two digits only, so "7" and "38" match while "123" and "h30" do not.
            Pattern pattern = Pattern.compile("^\\d{1,2}$");
            Matcher matcher;
            // Two codes are rewritten before lookup: "53" is looked up as "38", "54" as "36".
            if ("53".equals(status))
                status = "38";
            else if ("54".equals(status))
                status = "36";

            matcher = pattern.matcher(status);
            if (matcher.matches()) {
                // The numeric code is resolved by DeviceFeatureManager, not by the constants in
                // this class.
                return DeviceFeatureManager.getModelFromServerModel(status);
            } else if (status.length() >= 3) {
                // Non-numeric values of three or more characters are matched case-insensitively on
                // their first three characters; for example "h30abc" gives "h30". Other prefixes
                // fall through to the v1 default.
                switch (status.substring(0, 3).toUpperCase()) {
                    case "H30":
                        return YUNYI_MODEL_H30;
                    case "Y20":
                        return YUNYI_MODEL_Y20;
                }
            }
        }
        return YUNYI_MODEL1;
    }

    /**
     * Mirrors the text branch of getDeviceModelFromServer. A status starting with H30 or Y20 in
     * any case is returned unchanged as the sName, for example "y20x" stays "y20x". Everything
     * else, including numeric codes, gives "".
     */
    public static String getDeviceSname(String status) {
        if (!TextUtils.isEmpty(status)) {
            Pattern pattern = Pattern.compile("^\\d{1,2}$");

            Matcher matcher = pattern.matcher(status);
            // Numeric codes of one or two digits are excluded first, so they never count as a
            // product name.
            if (!matcher.matches() && status.length() >= 3) {
                switch (status.substring(0, 3).toUpperCase()) {
                    case "H30":
                        return status;
                    case "Y20":
                        return status;
                }
            }
        }
        return "";
    }

    public String getModel() {
        return model;
    }

}
