/*
 * Holds one camera record filled by Gson from its @Expose fields and answers the IDeviceInfo
 * queries, mostly with fixed defaults. It also turns that record into the two forms other code
 * consumes. toP2PDevice builds a P2PDevice from the uid, the tunnel fields and the appParam
 * encryption flag. toDeviceInfo builds a DeviceInfo: it decrypts the stored password with
 * AESDecrypt, keyed by the first 16 characters of the uid, and copies network values out of the
 * ipcParam JSON. The tunnel fields tnpServerString and tnpLicenseKey are not exposed to the
 * serializer, so they must be assigned before toP2PDevice is called.
 */
package com.syvolin.yicamerasdkcore.device;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.syvolin.base.bean.DeviceFeature;
import com.syvolin.base.bean.IDeviceInfo;
import com.syvolin.camera.sdk.P2PDevice;
import com.syvolin.log.AntsLog;
import com.syvolin.yicamerasdkcore.util.AESEnc;
import com.syvolin.yicamerasdkcore.util.DateUtil;

import org.json.JSONObject;

public class CameraDevice implements IDeviceInfo {

  public int type = -1;
  /**
   * Hex-decodes the input with hex2byte, decrypts it with AESEnc keyed by the bytes of aesKey, and
   * builds a String from the plaintext bytes. Any exception thrown along the way is printed and an
   * empty string is returned instead.
   */
  public static String AESDecrypt(final String aesKey, String string) {
    String result = "";
    try {
      AESEnc aes = new AESEnc(aesKey.getBytes());
      byte[] bArray = hex2byte(string);
      result = new String(aes.decrypt(bArray));
    } catch (Exception e) {
      e.printStackTrace();
      return result;
    }
    return result;
  }

  @Override
  public String toString() {
    return "CameraDevice{" +
        "uid='" + uid + '\'' +
        ", did='" + did + '\'' +
        ", model='" + model + '\'' +
        ", name='" + name + '\'' +
        ", password='" + password + '\'' +
        ", msg='" + message + '\'' +
        ", state=" + state +
        ", ipcParam=" + ipcParam +
        ", appParam='" + appParam + '\'' +
        '}';
  }

  /**
   * Turns each pair of hex digits into one byte, so "0aff" becomes {0x0a, -1}. It returns null for
   * null input or an odd length, and throws NumberFormatException on any non-hex character.
   */
  public static byte[] hex2byte(String s) {
    if (s == null) {
      return null;
    }
    int len = s.length();
    if ((len % 2) == 1) {
      return null;
    }
    int len2 = len / 2;
    byte[] b = new byte[len2];
    for (int i = 0; i != len2; i++) {
      // parseInt yields 0 to 255, and the cast wraps values above 127 to negative bytes; for
      // example "ff" gives 255, which becomes -1.
      b[i] = (byte) Integer.parseInt(s.substring(i * 2, (i * 2) + 2), 16);
    }
    return b;
  }

  @Override
  public String getLastBlurDeviceSnapPath(Context context) {
    return null;
  }

  @Override
  public String getLastDeviceSnapPath(Context context) {
    return null;
  }

  public int pinCode() {
    return 0;
  }

  public int platform() {
    return 0;
  }

  public String mac() {
    return null;
  }

  public String sName() {
    return null;
  }

  @Override
  public boolean isMyDevice() {
    return true;
  }

  @Override
  public boolean isOnline() {
    return false;
  }

  @Override
  public long getOfflineTime() {
    return 0L;
  }

  /**
   * The nickname is the serialized name field.
   */
  @Override
  public String getNickName() {
    return name;
  }

  @Override
  public int getInterestsGetState() {
    return 0;
  }

  @Override
  public void triggerCameraSyncFromServer() {

  }

  @Override
  public boolean isVideoAlertFlag() {
    return false;
  }

  @Override
  public String getViewPassword() {
    return null;
  }

  public String viewPassword() {
    return null;
  }

  public int getPowerSupplyType() {
    return 0;
  }

  @Override
  public boolean isUtc() {
    return false;
  }

  public void setIsUtc(boolean isUtc) {

  }

  public int inloss() {
    return 0;
  }

  public int outloss() {
    return 0;
  }

  public void setInloss(int inloss) {

  }

  public void setOutloss(int outloss) {

  }

  @Override
  public int isSetPincode() {
    return 0;
  }

  @Override
  public void setTalkMode(boolean talkMode) {
  }

  @Override
  public boolean isTalkMode() {
    return false;
  }

  public boolean getIsTalkMode() {
    return false;
  }

  public boolean isDeviceUtc() {
    return false;
  }

  @Override
  public String getTimezone() {
    return null;
  }

  @Override
  public boolean isIot() {
    return false;
  }

  @Override
  public int getResolution() {
    return 0;
  }

  public void setResolution(int resolution) {
  }

  @Override
  public int getChooseResolution() {
    return 0;
  }

  public void setFrameRate(int frameRate) {

  }

  @Override
  public int deviceType() {
    return 0;
  }

  @Override
  public boolean isOthers() {
    return false;
  }

  public String productId(){
    return null;
  }


  public String firmwareBranch(){
    return null;
  }

  @Override
  public int getShareType() {
    return 0;
  }

  @Override
  public boolean isOpen() {
    return false;
  }

  @Override
  public long lastOnlineTime() {
    return 0L;
  }

  @Override
  public boolean hasViewPermission() {
    return true;
  }

  @Override
  public boolean isAbilityEx(String str) {
    return false;
  }

  @Override
  public boolean isH18OrM20() {
    return false;
  }

  @Override
  public boolean isSupportGroupLive() {
    return false;
  }

  @Override
  public boolean isCloudPromoteDevice() {
    return false;
  }

  public int cloudStartTime() {
    return 0;
  }

  @Override
  public boolean isSupportDefaultHd() {
    return false;
  }

  @Override
  public boolean isDeviceExAbilityCanUse(String str) {
    return false;
  }

  @Override
  public boolean isSupportFeature(DeviceFeature feature) {
    return false;
  }

  @Override
  public int getDeviceIconRes() {
    return 0;
  }

  @Override
  public String getDeviceConfig(String key) {
    return null;
  }

  @Override
  public String getUid() {
    return uid;
  }

  @Override
  public String getDid() {
    return did;
  }

  @Override
  public String getModel() {
    return model;
  }

  /**
   * Returns the raw password field, which is the hex ciphertext that toDeviceInfo decrypts, not
   * the plain text.
   */
  @Override
  public String getPinCode() {
    return password;
  }

  /**
   * Keeps the text before the first colon, so "abc:def" gives "abc" and a key with no colon is
   * returned whole. A null tnpLicenseKey throws inside the try, which is logged and gives "".
   */
  public String getTnpLicenseDeviceKey() {
    String deviceKey = "";
    // 取 : 之前的字符串
    try {
      String[] parts = tnpLicenseKey.split(":");
      deviceKey = parts[0];
    } catch (Exception e) {
      AntsLog.d("CameraDevice", "getTnpLicenseDeviceKey exception:" + e.getMessage());
    }
    return deviceKey;
  }

  /**
   * Defaults to true. The result is false only when appParam is a JSON object whose non-null
   * "p2p_encrypt" value reads as false; a missing key or a non-object appParam counts as
   * encrypted.
   */
  public boolean getIsMediaEncrypted() {
    JsonElement encrypt = (appParam instanceof JsonObject) ? ((JsonObject) appParam).get("p2p_encrypt") : null;
    return encrypt == null || encrypt.isJsonNull() || encrypt.getAsBoolean();
  }


  /**
   * The password comes from viewPassword(), which returns null in this class. The tunnel values
   * are passed as they stand on this object at call time.
   */
  public P2PDevice toP2PDevice() {
    return new P2PDevice(
        getUid(),
        getUid(),
        "",
        viewPassword(),
        2,
        tnpServerString,
        getTnpLicenseDeviceKey(),
        "default",
        getIsMediaEncrypted(),
        DateUtil.getDevice2UtcOffsetHour(false),
        (byte) 0, false, false);
  }

  /**
   * Builds a private, unshared DeviceInfo with a fixed type and view account. Its pincode flag and
   * view password follow hasPincode.
   */
  public DeviceInfo toDeviceInfo() {
    DeviceInfo deviceInfo = new DeviceInfo();
    deviceInfo.UID = uid;
    deviceInfo.DID = did;
    deviceInfo.showDid = did;
    // The P2P id is the same string as the UID.
    deviceInfo.P2PID = deviceInfo.UID;
    deviceInfo.nickName = name;
    deviceInfo.description = message;
    deviceInfo.isPublic = false;
    deviceInfo.isPrivate = !deviceInfo.isPublic;
    deviceInfo.isShare = false;
    deviceInfo.isSetPincode = hasPincode ? 1 : 0;
    deviceInfo.model = model;
    deviceInfo.sName = DeviceInfo.getDeviceSname(model);
    deviceInfo.shareType = 0;
    deviceInfo.shareCount = 0;
    deviceInfo.fromUser = "";
    deviceInfo.type = 2;
    // The DeviceInfo gets empty tunnel fields, whereas toP2PDevice passes this object's own
    // tnpServerString and tnpLicenseKey.
    deviceInfo.tnpServerString = "";
    deviceInfo.tnpLicenseKey = "";

    /* 时区预留 */
    deviceInfo.isUtc = false;

    deviceInfo.viewAccount = "admin";
    // An empty or null password falls back to the fixed default. Otherwise the AES key is uid
    // characters 0 to 15, so a uid shorter than 16 throws StringIndexOutOfBoundsException, which
    // nothing here catches. A failed decryption yields "".
    String validPassword = (TextUtils.isEmpty(password)) ? "888888" : AESDecrypt(deviceInfo.UID.substring(0, 16), password);
    if (deviceInfo.isSetPincode == 1) {
      // When a pincode is set, the view password stays blank even though validPassword was already
      // computed.
      deviceInfo.viewPassword = "";
    } else {
      deviceInfo.viewPassword = validPassword;
    }
    deviceInfo.isGroupBindable = false;
    // 设备私有参数
    if ((ipcParam instanceof JsonObject)) {

      // This runs only when ipcParam is a JSON object; null, arrays and primitives leave the
      // DeviceInfo defaults untouched. The Gson tree is written back to text and reparsed with
      // org.json so each field can use an opt default.
      String ipcParamString = ipcParam.toString();
      if (!TextUtils.isEmpty(ipcParamString)) {
        try {
          JSONObject ipcObj = new JSONObject(ipcParamString);
          // A missing "p2p_encrypt" means encrypted, the same default getIsMediaEncrypted uses,
          // but this flag is read from ipcParam rather than appParam.
          deviceInfo.isMediaEncrypted = ipcObj.optBoolean("p2p_encrypt", true);
          deviceInfo.ssid = ipcObj.optString("ssid", "");
          deviceInfo.mac = ipcObj.optString("mac", "");
          deviceInfo.localIp = ipcObj.optString("ip", "");
          deviceInfo.rssi = ipcObj.optInt("rssi", 0);
          deviceInfo.signalQuality = ipcObj.optString("signal_quality", "");
          deviceInfo.isSupportSmartService = ipcObj.optBoolean("smartservice", false);
          deviceInfo.wakeup = ipcObj.optBoolean("wakeup", false);
          deviceInfo.firmwarebranch = ipcObj.optString("firmware_branch", "");
        } catch (Exception e) {
          // Fields assigned before the failure keep their parsed values.
          AntsLog.d("CameraDevice", "ipcParam is not json format:" + ipcParamString);
          e.printStackTrace();
        }
      }
    }
    return deviceInfo;
  }

  // !! Only for Serializer
  @Expose
  public String uid;
  @Expose
  public String did;
  @Expose
  public String model;
  @Expose
  public String name;
  /**
   * Hex-encoded AES ciphertext of the view password, decrypted in toDeviceInfo.
   */
  @Expose
  public String password;
  @Expose
  public String message;
  @Expose
  public int state;
  /**
   * Raw JSON tree whose object keys toDeviceInfo copies into DeviceInfo.
   */
  @Expose
  public JsonElement ipcParam;
  /**
   * Raw JSON tree consulted only for "p2p_encrypt" by getIsMediaEncrypted.
   */
  @Expose
  public JsonElement appParam;
  /**
   * Sets DeviceInfo.isSetPincode to 1 or 0 and, when true, blanks its view password.
   */
  @Expose
  public boolean hasPincode;
  @Expose
  public int alertCycle;


  // for tunnel
  public String tnpServerString = "";
  /**
   * Its part before the first colon is the device key passed to P2PDevice.
   */
  public String tnpLicenseKey = "";
}
