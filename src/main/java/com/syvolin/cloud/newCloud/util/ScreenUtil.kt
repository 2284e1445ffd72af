/*
 * Helps with screen sizing and the status bar on Android. It converts between dp and px using the
 * display density, and reports the screen's short and long sides whatever the orientation. To make
 * the status bar transparent, it takes exactly one route per device (MIUI V6–V8 reflection, Flyme
 * reflection, standard system UI flags above API 22, or MIUI V9 on older APIs) and then sets the
 * title bar's top padding to 20dp. ROM detection reads system properties by reflection, or reads
 * build.prop cached in prop. calculateNavBarHeight writes the shared navBarHeight field, which
 * stays 0 until it runs.
 */
package com.syvolin.cloud.newCloud.util

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.os.Build
import android.os.Environment
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.Display
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.fragment.app.Fragment
import com.syvolin.base.common.L
import com.syvolin.yicamerasdkcore.R
import java.io.File
import java.io.FileInputStream
import java.lang.reflect.Method
import java.util.Locale
import java.util.Properties
import kotlin.math.roundToInt

class ScreenUtil {
    companion object {
        @JvmStatic
        fun dip2px(dp: Float, context: Context): Int {
            // Rounds to the nearest pixel, so 20dp at density 2.75 gives 55.0, which is 55, and
            // 1.5dp gives 4.125, which is 4.
            return (dp * getDensity(context)).roundToInt()
        }

        @JvmStatic
        fun px2dip(px: Float, context: Context): Float {
            // Not rounded, so the result can be fractional: 55px at density 2.75 gives 20.0.
            return px / getDensity(context)
        }
        fun getDensity(context: Context): Float {
            return context.resources.displayMetrics.density
        }

        @JvmStatic
        fun adapterPaintTextSize(context: Context, paintTextSize: Float): Float{
            // Uses the same scaling as dip2px but keeps the unrounded float, for sizes passed to a
            // Paint.
            return paintTextSize*context.resources.displayMetrics.density
        }

        @JvmStatic
        fun getScreenWidth(context: Context): Int {
            val dm = context.resources.displayMetrics
            // Returns the shorter side in either orientation: 1080x2340 and 2340x1080 both give
            // 1080.
            return if (dm.widthPixels < dm.heightPixels) dm.widthPixels else dm.heightPixels
        }

        @JvmStatic
        fun getScreenHeight(context: Context): Int {
            val dm = context.resources.displayMetrics
            // Returns the longer side; if both sides are equal, heightPixels is the same value.
            return if (dm.widthPixels > dm.heightPixels) dm.widthPixels else dm.heightPixels
        }

        @JvmStatic
        fun setStatusBarColor(activity: Activity) {
            val window: Window = activity.window
            // Always opaque black, so whichever of this and makeStatusBarTransparent runs last
            // decides the bar colour.
            window.statusBarColor = activity.resources.getColor(android.R.color.black)
        }


        @JvmStatic
        fun makeStatusBarTransparent(fragment: Fragment, darkFont: Boolean) {
            // Both !! throw a NullPointerException unless the fragment currently has a view and is
            // attached to an activity.
            val titleBar = fragment.view!!.findViewById<View>(R.id.barTitle)
            makeStatusBarTransparent(fragment.activity!!, titleBar, darkFont)
        }

        @JvmStatic
        fun makeStatusBarTransparent(activity: Activity, darkFont: Boolean) {
            // Passing null makes the private overload look up R.id.barTitle in the activity.
            makeStatusBarTransparent(activity, null, darkFont)
        }

        @JvmStatic
        fun shouldMoveDownTitle(): Boolean {
            val model = Build.MODEL
            val brand = Build.BRAND
            L.E("model = $model brand = $brand")
            // True only for Samsung devices whose model contains "g97", compared
            // case-insensitively; model and brand go to L.E on every call.
            return model.lowercase(Locale.getDefault()).contains("g97") && brand.lowercase(Locale.getDefault()).contains("samsung")
        }

        private fun makeStatusBarTransparent(
            activity: Activity,
            titleBar: View?,
            darkFont: Boolean
        ) {
            // Checks the same four conditions as the branches below, so when none match nothing
            // changes, not even the title padding.
            if (!isMakeTransparent) {
                return
            }
            // MIUI V6–V8 and Flyme are checked before the API level, so those devices use their
            // vendor routes even on newer Android versions.
            if (isMIUIV6) {
                setMiuiStatusBarDarkMode(activity, darkFont)
            } else if (isFLYME4) {
                setMeizuStatusBarDarkIcon(activity, darkFont)
            } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                val window = activity.window
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                if (darkFont) {
                    // Both assignments replace every existing systemUiVisibility flag instead of
                    // adding to them; LIGHT_STATUS_BAR gives dark icons.
                    window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
                } else {
                    window.decorView.systemUiVisibility =
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                }
                // The translucent flag must be cleared and this flag added for statusBarColor to
                // take effect; with LAYOUT_FULLSCREEN the content then draws beneath the
                // transparent bar.
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                window.statusBarColor = Color.TRANSPARENT
            } else if (isLowSysVerMIUI9) {
                setMiuiStatusBarDarkMode(activity, darkFont)
            }
            try {
                // Sets the top padding to a fixed 20dp rather than adding to the current value.
                // This runs even if the vendor call returned false, and a missing barTitle gives
                // null and is skipped.
                val btn = titleBar ?: activity.findViewById<View>(R.id.barTitle)
                btn?.apply {
                    this.setPadding(
                        this.paddingLeft, dip2px(20f, activity),
                        this.paddingRight, this.paddingBottom
                    )
                }
            }catch (e: Exception){
                e.printStackTrace()
            }

        }

        /**
         * Recomputed on each read, which means fresh property lookups; callers can use it to learn
         * whether makeStatusBarTransparent will act at all.
         */
        val isMakeTransparent: Boolean
            get() = isMIUIV6 || isFLYME4 || (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) || isLowSysVerMIUI9

        /**
         * 设置miui的状态栏字体颜色
         */
        private fun setMiuiStatusBarDarkMode(activity: Activity, darkmode: Boolean): Boolean {
            var result = false
            val window = activity.window
            val clazz: Class<*> = window.javaClass
            try {
                // This class exists only on MIUI; elsewhere forName throws and the method returns
                // false.
                val layoutParams = Class.forName("android.view.MiuiWindowManager\$LayoutParams")
                val field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_TRANSPARENT")
                // The fields are static, so the object passed to getInt is ignored.
                val transparentFlag = field.getInt(layoutParams)
                val field2 = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE")
                val darkFlag: Int = field2.getInt(layoutParams)
                // Dark icons set both flags; otherwise only the transparent flag is set.
                val setExtraFlags: Method = clazz.getMethod(
                    "setExtraFlags",
                    Int::class.javaPrimitiveType, Int::class.javaPrimitiveType
                )
                if (darkmode) {
                    setExtraFlags.invoke(activity.window, darkFlag or transparentFlag, darkFlag or transparentFlag)
                } else {
                    setExtraFlags.invoke(activity.window, transparentFlag, transparentFlag or darkFlag)
                }
                // Set only when every reflective call succeeds; makeStatusBarTransparent does not
                // read the returned value.
                result = true
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return result
        }

        /**
         * 设置状态栏图标为深色和魅族特定的文字风格
         * 可以用来判断是否为Flyme用户
         *
         * @param dark 是否把状态栏字体及图标颜色设置为深色
         * @return boolean 成功执行返回true
         */
        private fun setMeizuStatusBarDarkIcon(activity: Activity, dark: Boolean): Boolean {
            var result = false
            val window = activity.window
            // This window setup runs before the reflection block and independently of it, so the
            // bar turns transparent even when the Meizu fields are missing.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.decorView.systemUiVisibility =
                (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT
            try {
                val lp = activity.window.attributes
                // These fields exist only in Flyme's LayoutParams; elsewhere the exception is
                // swallowed silently and false is returned.
                val darkFlag = WindowManager.LayoutParams::class.java
                    .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON")
                val meizuFlags = WindowManager.LayoutParams::class.java
                    .getDeclaredField("meizuFlags")
                darkFlag.isAccessible = true
                meizuFlags.isAccessible = true
                val bit = darkFlag.getInt(null)
                var value = meizuFlags.getInt(lp)
                // Sets or clears only the dark-icon bit and keeps the other meizuFlags bits: with
                // bit 1 and value 4, dark gives 5 and light gives 4.
                value = if (dark) {
                    value or bit
                } else {
                    value and bit.inv()
                }
                meizuFlags.setInt(lp, value)
                // The changed flags apply only once the attributes are assigned back to the
                // window.
                activity.window.attributes = lp
                result = true
            } catch (e: Exception) {
            }
            return result
        }

        private val isMIUIV6: Boolean
            get() = getMIUIVersionName().run {
                // Needs an exact match, so "V9" or "V10" give false here.
                TextUtils.isEmpty(this).not() && (this == "V6" || this == "V7" || this == "V8")
            }


        private val isLowSysVerMIUI9: Boolean
            get() = getMIUIVersionName().run {
                // True only when the version name is exactly "V9" and the API level is 22 or
                // lower.
                TextUtils.isEmpty(this).not().let {
                    this == "V9"
                } && (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1)
            }

        fun getMIUIVersionName(): String =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Below API 26 it reads build.prop instead. prop is assigned before loading, so
                // even after a failed read the lookup returns "" rather than throwing.
                getSystemProperty(KEY_MIUI_VERSION_NAME, "")
            } else{
                getProperties()!!.getProperty(KEY_MIUI_VERSION_NAME, "")
            }

        val isMIUI: Boolean
            get() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // The device counts as MIUI if any one of the three MIUI keys is non-empty.
                    if (TextUtils.isEmpty(
                            getSystemProperty(
                                KEY_MIUI_VERSION_NAME,
                                ""
                            )
                        ).not() || TextUtils.isEmpty(
                            getSystemProperty(
                                KEY_MIUI_VERSION_CODE,
                                ""
                            )
                        ).not() || TextUtils.isEmpty(
                            getSystemProperty(
                                KEY_MIUI_INTERNAL_STORAGE,
                                ""
                            )
                        ).not()
                    ) {
                        return true
                    }
                } else {
                    val properties = getProperties()!!
                    // On older APIs the mere presence of any of the keys counts, even with an
                    // empty value.
                    if (null != properties.getProperty(
                            KEY_MIUI_VERSION_NAME,
                            null
                        ) || null != properties.getProperty(
                            KEY_MIUI_VERSION_CODE, null) || null != properties.getProperty(
                            KEY_MIUI_INTERNAL_STORAGE, null
                        )
                    ) {
                        return true
                    }
                }
                return false
            }

        private val isFLYME4: Boolean
            get() {
                val displayId = getSystemProperty("ro.build.display.id", "")
                return if (TextUtils.isEmpty(displayId).not()) {
                    // The case-insensitive compareTo is lexicographic: "Flyme 5.0" is above "flyme
                    // 4.0" and passes, "Flyme 4.0" gives 0 and fails, and "Flyme 10.0" fails
                    // because '1' sorts before '4'.
                    displayId.lowercase(Locale.getDefault()).contains("flyme") && displayId.compareTo("flyme 4.0", true) > 0
                } else false
            }

        /**
         * Shared by all callers and stays 0 until calculateNavBarHeight has run.
         */
        var navBarHeight = 0

        @JvmStatic
        fun calculateNavBarHeight(activity: Activity) {
            val windowRect = Rect()
            activity.window.decorView.getWindowVisibleDisplayFrame(windowRect)
            // Real display height minus the bottom of the visible frame, for example 2400 − 2274 =
            // 126px. If the soft keyboard is showing, its height is included. If getHeightDpi
            // fails it returns 0, which makes the result negative.
            navBarHeight = getHeightDpi(activity) - windowRect.bottom
        }



        @JvmStatic
        fun getHeightDpi(activity: Activity): Int{
            val windowService: WindowManager = activity.windowManager
            val display: Display = windowService.defaultDisplay
            val displayMetrics = DisplayMetrics()
            var heightPixels: Int = 0
            try {
                // Unlike displayMetrics, getRealMetrics includes system decoration such as the
                // navigation bar; the value is in pixels, and any failure leaves it 0.
                val clz = Class.forName("android.view.Display")
                val method = clz.getMethod("getRealMetrics", displayMetrics::class.java)
                method.invoke(display, displayMetrics)
                heightPixels = displayMetrics.heightPixels
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return heightPixels
        }

        private fun getProperties(): Properties? {
            try {
                // Loaded once and cached. After a failed load prop stays an empty Properties and
                // the file is not read again.
                if (prop == null) {
                    prop = Properties()
                    FileInputStream(File(Environment.getRootDirectory(), "build.prop")).use { prop?.load(it) }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return prop
        }

        @SuppressLint("PrivateApi")
        private fun getSystemProperty(property: String, defaultValue: String): String {
            return try {
                val clz = Class.forName("android.os.SystemProperties")
                val method: Method =
                    clz.getMethod("get", String::class.java, String::class.java)
                // get is static, so the receiver argument is ignored; any reflection failure
                // returns defaultValue.
                method.invoke(clz, property, defaultValue) as String
            } catch (e: java.lang.Exception) {
                defaultValue
            }
        }

        /**
         * Public and mutable; setting it to null makes the next getProperties call reload
         * build.prop.
         */
        var prop: Properties? = null
        private const val KEY_MIUI_VERSION_NAME = "ro.miui.ui.version.name"
        private const val KEY_MIUI_VERSION_CODE = "ro.miui.ui.version.code"
        private const val KEY_MIUI_INTERNAL_STORAGE = "ro.miui.internal.storage"
    }
}
