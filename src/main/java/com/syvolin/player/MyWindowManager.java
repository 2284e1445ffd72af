/*
 * Keeps at most one floating overlay window that shows a camera video player. The view, player,
 * params and uid live in static fields shared across the app. createSmallWindow records the uid
 * and start time and adds the view the first time. removeSmallWindow takes the view off screen,
 * releases the player and reports how long the window was shown.
 */
package com.syvolin.player;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.syvolin.base.util.ScreenUtil;
import com.syvolin.camera.sdk.AntsVideoPlayer3;

/**
 * 管理小窗口。
 */
public class MyWindowManager {

    /**
     * uid is not cleared in removeSmallWindow, so getUid still returns the last camera after the
     * window closes.
     */
    private static String uid;// 当前创建小窗口的相机序列号
    /**
     * A value of 0 means no window is being timed.
     */
    private static long createTime = 0L;


    /**
     * 用于控制在屏幕上添加或移除悬浮窗
     */
    private static WindowManager mWindowManager;

    private static ActivityManager mActivityManager;

    /**
     * 小窗口View实例
     */
    private static View suspendView;
    private static AntsVideoPlayer3 suspendVideoPlayer;
    /**
     * 小窗口View的参数
     */
    private static LayoutParams smallWindowParams;



    /**
     * 创建一个小窗口
     */
    public static void createSmallWindow(final Context context, String uid) {
        // These two fields are set on every call, even when a window already exists. A repeat call
        // therefore changes uid and restarts timing without rebuilding the view.
        MyWindowManager.uid = uid;
        createTime = System.currentTimeMillis();
        WindowManager windowManager = getWindowManager(context);
        // The view is built and added only when none exists, so only one overlay is ever on
        // screen.
        if (suspendView == null) {
            suspendView = LayoutInflater.from(context).inflate(R.layout.suspend_camera_player, null);
            suspendVideoPlayer = suspendView.findViewById(R.id.suspendVideoPlayer);
            SuspendRelativeLayout suspendLayout = suspendView.findViewById(R.id.suspendRelativeLayout);
            suspendLayout.setOnMotionClickListener(new SuspendRelativeLayout.OnMotionClickListener() {
                @Override
                public void onMotionClick(View v, MotionEvent event) {
                    // Tapping the overlay starts the app's launch activity through the captured
                    // context.
                    Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                    context.startActivity(intent);
                }
            });

            // The params are built once and kept, because removal does not clear them, so later
            // windows reuse them.
            if (smallWindowParams == null) {
                smallWindowParams = new LayoutParams();
                smallWindowParams = new LayoutParams();
                // From Android O the overlay window type must be TYPE_APPLICATION_OVERLAY; older
                // versions use TYPE_SYSTEM_ALERT.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    smallWindowParams.type = LayoutParams.TYPE_APPLICATION_OVERLAY;
                } else {
                    smallWindowParams.type = LayoutParams.TYPE_SYSTEM_ALERT;
                }
                smallWindowParams.format = PixelFormat.RGBA_8888;
                // Not focusable, so key input stays with the app underneath. Outside touches are
                // still reported, and the window may extend past the screen edges.
                smallWindowParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE;
                smallWindowParams.flags = smallWindowParams.flags | LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
                smallWindowParams.flags = smallWindowParams.flags | LayoutParams.FLAG_LAYOUT_NO_LIMITS;
                smallWindowParams.alpha = 1.0f;
                // With left-top gravity, x and y are offsets from the top-left corner, so the
                // window starts at 0,0.
                smallWindowParams.gravity = Gravity.LEFT | Gravity.TOP;
                smallWindowParams.x = 0;
                smallWindowParams.y = 0;

                // The window is 214 by 121 dp, roughly 16:9, converted to pixels.
                smallWindowParams.width = ScreenUtil.dip2px(214, context);
                smallWindowParams.height = ScreenUtil.dip2px(121, context);
            }

            // The layout receives the manager, params and view before the view is added.
            suspendLayout.init(windowManager, smallWindowParams, suspendView);
            windowManager.addView(suspendView, smallWindowParams);
        }
    }

    /**
     * 将小窗口从屏幕上移除。
     */
    public static void removeSmallWindow(Context context) {
        if (suspendView != null) {
            WindowManager windowManager = getWindowManager(context);
            // The view is removed before the player is released. Clearing both references makes
            // isWindowShowing return false.
            windowManager.removeView(suspendView);
            suspendVideoPlayer.pause();
            suspendVideoPlayer.release();
            suspendVideoPlayer = null;
            suspendView = null;
            //统计
            if(createTime > 0) {
                PlayerStatisticHelper.onSuspendPlayTime(context, System.currentTimeMillis() - createTime);
            }
            createTime = 0;
        }
    }

    public static View getSuspendView() {
        return suspendView;
    }

    public static AntsVideoPlayer3 getSuspendVideoPlayer() {
        return suspendVideoPlayer;
    }

    public static String getUid() {
        return uid;
    }

    /**
     * 是否有小窗口存在
     */
    public static boolean isWindowShowing() {
        return suspendView!=null;
    }

    /**
     * The WindowManager is fetched from the first context passed in and then reused for every
     * later call.
     */
    private static WindowManager getWindowManager(Context context) {
        if (mWindowManager == null) {
            mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
        return mWindowManager;
    }
    private static ActivityManager getActivityManager(Context context) {
        if (mActivityManager == null) {
            mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        }
        return mActivityManager;
    }

}
