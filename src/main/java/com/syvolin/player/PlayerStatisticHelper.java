/*
 * Turns player UI and connection activity into analytics events, sent through one static
 * IYiStatistic that setYiStatistic must install before any other method is called. Most helpers
 * map their arguments to fixed event names and string tag values, then pass them to postEvent or
 * postEventWithDuration as alternating key and value strings. Those two build an EventPoster from
 * the context, attach each pair in order, and post a plain or a timed event. Several helpers
 * return early and post nothing when an input is out of range or not mapped.
 */
package com.syvolin.player;

import android.content.Context;
import android.text.TextUtils;

import com.syvolin.base.bean.IYiStatistic;

import java.util.HashMap;
import java.util.Map;

public class PlayerStatisticHelper {

    /**
     * Tag key for the device serial number, sent by onCameraViewEventV2 and onP2PConnectErrorV4.
     */
    private static final String CAMERA_SERIAL_NUMBER = "csn";//设备序列号字段

    /**
     * Shared by every call in the process. Until it is set, any method that reaches it throws
     * NullPointerException.
     */
    private static IYiStatistic yiStatistic;

    public static void setYiStatistic(IYiStatistic yiStatistic) {
        PlayerStatisticHelper.yiStatistic = yiStatistic;
    }

    /**
     * tagArray holds key, value, key, value in turn. An empty or odd-length array makes the event
     * go unposted with no error. For example, ("result","success") gives one pair, while
     * ("result") gives none.
     */
    public static void postEvent(Context ctx, String eventName, String... tagArray) {
        if (tagArray.length != 0 && tagArray.length % 2 == 0) {
            IYiStatistic.EventPoster eventPoster = yiStatistic.create(ctx).name(eventName);
            for (int i = 0; i < tagArray.length; i += 2) {
                eventPoster.with(tagArray[i], tagArray[i + 1]);
            }
            eventPoster.postEvent();
        }
    }

    /**
     * Uses the same pairing rule as postEvent, but posts a timed event that carries duration.
     * Nothing here checks the duration's sign.
     */
    public static void postEventWithDuration(Context ctx, String eventName, long duration, String... tagArray) {
        if (tagArray.length != 0 && tagArray.length % 2 == 0) {
            IYiStatistic.EventPoster eventPoster = yiStatistic.create(ctx).name(eventName);
            for (int i = 0; i < tagArray.length; i += 2) {
                eventPoster.with(tagArray[i], tagArray[i + 1]);
            }
            eventPoster.postTimeEventWithDuration(duration);
        }
    }


    /**
     * Maps the enum to a result string and then posts two events. CameraView goes out with
     * sendYi(false) and only the result and serial. CameraViewStatus goes out with sendYi(true)
     * and also carries way.
     */
    public static void onCameraViewEventV2(Context ctx, CameraViewEvent event, String model, String way, String sn) {

        String eventStr = null;
        switch (event) {
            case SUCCESS:
                eventStr = "success";
                break;

            case ERROR_NOTCONNECT:
                eventStr = "error_notconnect";
                break;

            case BAD_CLOSEWINDOE:
                eventStr = "bad_closewindow";
                break;
            default:
                return;
        }

        // First of the two posts; it is built directly on yiStatistic instead of through
        // postEvent, because it needs the sendYi setting.
        yiStatistic.create(ctx)
                .name("CameraView")
                .sendYi(false)
                .with("result", eventStr)
                .with(CAMERA_SERIAL_NUMBER, sn)
                .postEvent();

        yiStatistic.create(ctx)
                .name("CameraViewStatus")
                .sendYi(true)
                .with("result", eventStr)
                .with("way", way)
                .with(CAMERA_SERIAL_NUMBER, sn)
                .postEvent();
    }

    /**
     * Joins mode and reason with an underscore, so "hw" and "timeout" give "hw_timeout".
     */
    public static void onHardDecodeExceptionEvent(Context ctx, String mode, String reason) {

        postEvent(ctx, "HardDecodeException", "result", mode + "_" + reason);
    }

    /**
     * A zero or negative duration is dropped.
     */
    public static void onCameraWatchTimeEvent(Context ctx, String model, long duration) {
        if (duration <= 0) {
            return;
        }
        postEventWithDuration(ctx, "CameraWatchDuration", duration, "model", model);
    }

    /**
     * Sorts a millisecond duration into the first bucket whose upper bound it is below. For
     * example, 4500 fails the test below 3000 and passes the test below 10000, so it gets the
     * second label. Anything at or above 30 * 60000 falls into the last bucket.
     */
    public static void onSensorScrolledEvent(Context ctx, int duration) {

        if (duration < 0) {
            return;
        }

        // The map only holds the chosen label, which is read straight back as the tag value.
        Map<String, String> result = new HashMap<String, String>();
        if (duration < 3000) {
            result.put("result", "1-3 秒");
        } else if (duration < 10000) {
            result.put("result", "4-10 秒");
        } else if (duration < 30000) {
            result.put("result", "11-30 秒");
        } else if (duration < 60000) {
            result.put("result", "31-60 秒");
        } else if (duration < 3 * 60000) {
            result.put("result", "1-3 分");
        } else if (duration < 10 * 60000) {
            result.put("result", "3-10 分");
        } else if (duration < 30 * 60000) {
            result.put("result", "10-30 分");
        } else {
            result.put("result", "30 分~");
        }

        postEvent(ctx, "SensorScrolled", "result", result.get("result"));
    }

    /**
     * Only durations in the range from 1 to 15000 ms are posted, so 16000 is dropped. The event
     * carries three pairs: result, way and model.
     */
    public static void onCameraViewTimeEvent(Context ctx, long duration, String model, String way) {

        //时长不合法，或超过15s
        if (duration <= 0 || duration > 15000) {
            return;
        }

        postEventWithDuration(ctx, "CameraViewConnectTime", duration, "result", "success", "way", way, "model", model);
    }

    //获取密码报错
    public static void onReceivePasswordError(Context ctx, String way, String errCode, String msg) {
        // Joins the code and message as "code:msg", for example "404:not found".
        postEvent(ctx, "ReceivePasswordError", "error", errCode + ":" + msg);
    }

    //从p2pconnect失败的错误码
    public static void onP2PConnectErrorV4(Context ctx, String way, String errCode, String msg, String sn) {

        // Four tag strings make two pairs: the joined error, and the serial number under the csn
        // key.
        postEvent(ctx, "P2PConnectErrorV4", "error", errCode + ":" + msg, CAMERA_SERIAL_NUMBER, sn);
    }

    /**
     * The caller-supplied eventId becomes the event name itself.
     */
    public static void onClick(Context ctx, String eventId) {

        postEvent(ctx, eventId, "result", "success");
    }

    //全屏点击统计
    public static void onFullScreenClicked(Context ctx) {

        // Shares its event name with onCameraViewConfigChangedEvent but uses a different tag key,
        // "click" instead of "from".
        postEvent(ctx, "CameraViewConfigChanged", "click", "success");
    }


    /**
     * Both CallMode values are mapped. The event is posted even if result stays empty, because its
     * one pair is still even in length.
     */
    public static void onTalkModeEvent(Context ctx, CallMode way) {

        String result = "";
        switch (way) {
            case TALKBACK:
                result = "talkback";
                break;
            case PHONE:
                result = "phone";
                break;
        }

        postEvent(ctx, "WatchPageCallMode", "mode", result);
    }

    public static void onConversationEvent(Context ctx, long duration) {
        if (duration <= 0) {
            return;
        }
        postEventWithDuration(ctx, "HandFreeModeTime", duration, "result", "Success");
    }

    //进入挂起看录像模式
    public static void onSuspendClick(Context ctx) {

        postEvent(ctx, "SuspendClick", "result", "success");
    }

    /**
     * Quality codes are 0 auto, 1 high and 2 normal. For example, from 2 to 1 gives "Normal ->
     * High". Equal or unknown codes leave result empty, and nothing is posted.
     */
    public static void onChangeQualityEvent(Context ctx, int from, int to) {
        String result = "";
        if (from == 0) {//auto
            if (to == 1) {//high
                result = "Auto -> High";
            } else if (to == 2) {//normal
                result = "Auto -> Normal";
            }

        } else if (from == 1) {//high
            if (to == 0) {//auto
                result = "High -> Auto";
            } else if (to == 2) {//normal
                result = "High -> Normal";
            }
        } else if (from == 2) {//normal
            if (to == 0) {//auto
                result = "Normal -> Auto";
            } else if (to == 1) {//high
                result = "Normal -> High";
            }
        }

        if (!TextUtils.isEmpty(result)) {
            postEvent(ctx, "ChangeQuality2", "result", result);
        }
    }

    /**
     * Zoom type codes read by onZoomInOutEvent; any other int is dropped there.
     */
    public static final int ZOOM_MAN_OUT = 0x01;
    public static final int ZOOM_MAN_IN = 0x02;
    public static final int ZOOM_AUTO = 0x03;

    /**
     * Outcomes that onCameraViewEventV2 turns into "success", "error_notconnect" and
     * "bad_closewindow".
     */
    public enum CameraViewEvent {
        SUCCESS,
        ERROR_NOTCONNECT,
        BAD_CLOSEWINDOE
    }

    /**
     * Entry points that onShowPanoramaListEvent turns into FromPush, FromAlert and
     * FromPlayerActivity.
     */
    public enum EntryPanoramaEvent {
        FROM_PUSH,
        FROM_ALERT,
        FROM_PLAYER_ACTIVITY,
    }

    /**
     * Call modes that onTalkModeEvent turns into "talkback" and "phone".
     */
    public enum CallMode {
        TALKBACK,
        PHONE
    }

    public static void onBackLiveEvent(Context ctx, boolean isFull) {
        postEvent(ctx, "BackLive", "result", isFull ? "Full" : "Half");
    }

    public static void onCameraViewConfigChangedEvent(Context ctx, boolean clicked) {
        // Records whether the change came from a click or from the sensor.
        postEvent(ctx, "CameraViewConfigChanged", "from", clicked ? "click" : "sensor");
    }

    public static void onZoomInOutEvent(Context ctx, int type) {
        String value = null;
        switch (type) {
            case ZOOM_MAN_OUT:
                value = "Man_out";
                break;

            case ZOOM_MAN_IN:
                value = "Man_in";
                break;

            case ZOOM_AUTO:
                value = "Auto";
                break;

            default:
                return;
        }

        postEvent(ctx, "ZoomInOut", "result", value);
    }

    /**
     * Each of the three enum values has its own label.
     */
    public static void onShowPanoramaListEvent(Context ctx, EntryPanoramaEvent event) {
        String eventStr = "";
        switch (event) {
            case FROM_PUSH:
                eventStr = "FromPush";
                break;

            case FROM_ALERT:
                eventStr = "FromAlert";
                break;

            case FROM_PLAYER_ACTIVITY:
                eventStr = "FromPlayerActivity";
                break;
        }
        postEvent(ctx, "ShowPanoramaList", "result", eventStr);
    }

    //size为SD卡容量，单位KB
    public static void onCheckedSdcardState(Context ctx, byte state, int size) {
        String stateStr = null;
        switch (state) {
            case 0:
                stateStr = "state_good";
                break;

            case 1:
                stateStr = "speed_low";
                break;

            case 2:
                stateStr = "need_format";
                break;

            case 3:
                stateStr = "err_after_format";
                break;

            case 4:
                stateStr = "space_shortage";
                break;

            case 5:
                stateStr = "tf_not_found";
                break;

            default:
                return;
        }

        String sizeStr;
        if (size <= 0) {
            sizeStr = "";
        } else if (size <= 8 * 1024 * 1024) {
            sizeStr = "8G";
        } else if (size <= 16 * 1024 * 1024) {
            sizeStr = "16G";
        } else {
            sizeStr = "32G_plus";
        }

        postEvent(ctx, "CheckSdcardState", "tfstat", stateStr, "size", sizeStr);
    }

    public static void onPanoramaLaunchResultEvent(Context ctx, boolean success) {
        // Posts "Success" on true and "CaptureTooShort" on false.
        postEvent(ctx, "PanoramaLaunchResult", "result", success ? "Success" : "CaptureTooShort");
    }

    public static void onPanoramaShootingResultEvent(Context ctx, int result) {
        // String concatenation turns the int into its decimal text, so 3 is sent as "3".
        postEvent(ctx, "PanoramaShootingResult", "result", "" + result);
    }

    public static void onSuspendPlayTime(Context ctx, long duration) {
        // Posts whatever duration is passed, with no range check here.
        postEventWithDuration(ctx, "SuspendPlayTime", duration, "result", "success");
    }

    /**
     * Click and page-view identifiers; each constant's trailing comment names the screen and
     * action it stands for.
     */
    public enum ClickEvent {

        OPEN_CAMERA,//启动摄像头
        PRINT_SCREEN,//截屏
        RECORD,//开始录像
        UPGRADE,//固件升级
        RENAME,//摄像头重命名
        ALERT_CLICK_CALENDAR,//报警列表
        OFFLINE_DELETE,//离线删除
        WATCH_ALERT_VIDEO,//播放推送录像
        PANORAMA_CLICK_GUIDE,//看视角列表--点击帮助按钮
        PANORAMA_MESSAGE_VIEW,//看视角列表--点击转圈按钮
        BIND_BUY_CLOUD,//绑定页--绑定成功，点击开通云服务
        BIND_START_USE,//绑定页--绑定成功，点击立即使用
        CLOUD_INTRODUCTION_BUY_CLOUD,//云服务介绍页--点击开通云
        BIND_SHARE_DEVICE,//绑定页--点击分享摄像头
        ALERT_REPLAY,//报警列表--重播视频
        ALERT_AD_BAR,//报警列表--AD
        CAMERA_LIST_MESSAGE,//摄像头列表- 点击查看云消息
        CAMERA_LIST_SETTING,//摄像头列表- 点击设置
        CAMERA_LIST_CLOUD,//摄像头列表- 点击购买云
        CAMERA_LIST_SHARE,//摄像头列表- 点击分享摄像头
        CAMERA_LIST_NEW_COUPON_VIEW,//摄像头列表- 点击新云广告图
        CAMERA_LIST_NEW_COUPON_CLOSE,//摄像头列表- 点击新云广告图关闭
        CAMERA_TYPE_SELECT_SCAN,//摄像头类型选择页面- 点击扫描
        CAMERA_LIST_ITEM_CLICK,//摄像头列表- 摄像头这一栏点击
        PAGE_BIND_CLOUD,//绑定页面
        PAGE_CLOUD_INTRODUCTION,//云服务介绍页面
        CLOUD_MY_BUY_CLOUD,//我的云点击购买
        PAGE_MY_CLOUD,//我的云页面
        PAGE_SPLASH,//闪屏页面
        PAGE_HOME,//首页页面
        CAMERA_SETTING_SHARE,//摄像头设置页面-分享摄像头
        CLOUD_SWITCH_CLICK,//云存储管理-云开关
        CLOUD_SETTING_PASSENGERFLOW_CLICK,//云存储设置-客流统计
        CLOUD_TIME_SCROLL,//时间轴滑动
        CLOUD_SETTING_DOWNLOAD_START,//云设置页面，点击下载视频-点击开始录像
        CLOUD_SETTING_DOWNLOAD_SUCCESS,//云设置页面，点击下载视频-录像完成
        CLOUD_SETTING_DOWNLOAD_FAILED,//云设置页面，点击下载视频-录像失败
        CLOUD_SETTING_DOWNLOAD_CANCELED,//云设置页面，点击下载视频-录像中断
        CLOUD_SETTING_CLICK,//云设置按钮的点击次数
        WATCH_CLOUDSTORAGE_TOBUY_CLICK_COUNT,
        CLOUD_RENEW_CLICK,//视频底部沟通按钮次数
        CLOUD_VIDEO_FULLSCREEN_CLICK,//视频横屏点击次数
        CLOUD_SETTING_FAQ_CLICK,//云存储设置-点击常见问题按钮
        CLOUD_MANAGE_DEVICELIST_CLICK,//设备列表点击
        CLOUD_MANAGE_SERVICELIST_CLICK,//服务列表点击
        CLOUD_MANAGE_UPGRADE_CLICK,//点击升降级
        CLOUD_MANAGE_RENEW_CLICK,//点击续费
        CLOUD_SETTING_MANAGE_CLICK,//点击去续费去升级
        CLOUD_SETTING_CANCEL_CLICK,//点击取消
        CLOUD_SETTING_TOSUBSCRIBE_CLICK,//点击立即开通
        DISCOVER_CLOUD_PURCHASE_CLICK,//发现页点击云购买
        DISCOVER_MESSAGE_CLICK,//发现页点击消息
        DISCOVER_SHARE_MANAGEMENT_CLICK,//发现页点击分享管理
        DISCOVER_ALBUM_CLICK,//发现页点击相册
        DISCOVER_FACE_CLICK,//发现页点击人脸识别
        DISCOVER_STORE_CLICK,//发现页点击积分商店
        DISCOVER_CLOUD_MANAGE_CLICK,//发现页点击云管理
        PROFILE_ORDER_MANAGEMENT_CLICK,//个人中心点击点击订单管理
        MY_CLOUD_ACTIVATE_24_HFREE_CLICK,//点击免费激活时长
        CLOUD_EXPERIENCE_CLICK,//点击立即体验
        DISCOVER_EMERGENCY_RESPONSE,//点击个人应急响应
        DISCOVER_SMART_SERVICE_CLICK,//点击智能服务
    }
}
