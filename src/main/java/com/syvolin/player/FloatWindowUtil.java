package com.syvolin.player;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Binder;

import com.syvolin.log.AntsLog;

import java.lang.reflect.Method;

public class FloatWindowUtil {
    private static final String TAG = "FloatWindowUtil";

    /**
     * 判断悬浮窗口权限是否打开
     */

    public static   boolean isFloatWindowOpAllowed(Context context) {
        // Op code 24 is passed unchanged to AppOpsManager.checkOp.
        return checkOp(context, 24);
    }



    /**
     * Any failure, including a missing package or failed reflection, yields false; the -1 from
     * invokeMethod never equals MODE_ALLOWED.
     */
    protected static boolean checkOp(Context context, int op) {
        AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        try {
            // Outside an incoming binder call this is the app's own uid.
            int value = (int) invokeMethod(manager, "checkOp", op, Binder.getCallingUid(), getPackageName(context));
            return value == AppOpsManager.MODE_ALLOWED;
        } catch (Exception e) {
            AntsLog.e(TAG, e.toString());
        }
        return false;
    }



    /**
     * get application package name
     */
    public static String getPackageName(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).packageName;
    }

    /**
     * Calls the given AppOpsManager method reflectively; returns -1 on failure.
     */
    public static Object invokeMethod(AppOpsManager object, String methodName, int op, int uid, String pkg) {
        Class localClass = object.getClass();
        try {
            Class[] arrayOfClass = new Class[3];
            arrayOfClass[0] = Integer.TYPE;
            arrayOfClass[1] = Integer.TYPE;
            arrayOfClass[2] = String.class;
            // getDeclaredMethod looks for (int, int, String) only on the runtime class itself, not
            // on its superclasses.
            Method localMethod = localClass.getDeclaredMethod(methodName, arrayOfClass);
            Object[] arrayOfObject = new Object[3];
            arrayOfObject[0] = op;
            arrayOfObject[1] = uid;
            arrayOfObject[2] = pkg;
            Object invoke = localMethod.invoke(object, arrayOfObject);
            return invoke;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return -1;
    }


}
