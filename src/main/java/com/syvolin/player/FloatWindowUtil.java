/*
 * Checks an app-op for this app by calling AppOpsManager.checkOp(int, int, String) through
 * reflection, and treats only MODE_ALLOWED as granted. isFloatWindowOpAllowed passes op code 24,
 * and every failure along the way yields false.
 */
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
        return checkOp(context, 24);
    }



    protected static boolean checkOp(Context context, int op) {
        AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        try {
            // A reflection failure returns -1, which is not MODE_ALLOWED, and a
            // NameNotFoundException from getPackageName is caught below; both give false.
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
        Class clazz = object.getClass();
        try {
            Class[] parameterTypes = new Class[3];
            parameterTypes[0] = Integer.TYPE;
            parameterTypes[1] = Integer.TYPE;
            parameterTypes[2] = String.class;
            // getDeclaredMethod looks only at the runtime class's own methods with exactly the
            // (int, int, String) signature.
            Method method = clazz.getDeclaredMethod(methodName, parameterTypes);
            Object[] args = new Object[3];
            args[0] = op;
            args[1] = uid;
            args[2] = pkg;
            return method.invoke(object, args);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return -1;
    }


}
