/*
 * Converts between dp and pixels, reads screen and system-bar sizes, detects vendor ROMs (MIUI,
 * Flyme, HTC, some Samsung models) and makes the status bar transparent with dark or light icons.
 * The public makeStatusBarTransparent overloads route into one private method. That method picks a
 * vendor reflection path or the standard window flags, then pushes the bar title view down by
 * 20dp. ROM detection reads system properties through reflection on Android O and later, and reads
 * a lazily cached build.prop file on older versions. Two companion fields are shared state:
 * navBarHeight (measured by calculateNavBarHeight) and the cached prop.
 */
package com.syvolin.base.util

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
import java.util.Locale
import java.util.Properties
import kotlin.jvm.JvmStatic
import kotlin.math.roundToInt

public class ScreenUtil {
   companion object {
      private const val KEY_MIUI_INTERNAL_STORAGE: String = "ro.miui.internal.storage"
      private const val KEY_MIUI_VERSION_CODE: String = "ro.miui.ui.version.code"
      private const val KEY_MIUI_VERSION_NAME: String = "ro.miui.ui.version.name"
      /**
       * Stays 0 until calculateNavBarHeight or setNavBarHeight writes it; getNavBarHeight returns
       * whatever was stored last.
       */
      private var navBarHeight: Int = 0
      /**
       * Set by getProperties before loading, so a failed load leaves an empty Properties cached,
       * and the load is not retried.
       */
      private var prop: Properties? = null

      /**
       * Rounds to the nearest pixel, with halves rounding up: 3dp at density 1.5 gives 4.5, which
       * becomes 5.
       */
      @JvmStatic
      fun dip2px(dp: Float, context: Context): Int =
         (dp * getDensity(context)).roundToInt()

      /**
       * Not rounded, so the result can be fractional: 5px at density 2.0 gives 2.5.
       */
      @JvmStatic
      fun px2dip(px: Float, context: Context): Float = px / getDensity(context)
   @JvmStatic
      fun getDensity(context: Context): Float =
         context.resources.displayMetrics.density

   /**
    * Same scaling as dip2px but kept as a float for Paint text sizes: 14 at density 3 gives 42f.
    */
   @JvmStatic
      fun adapterPaintTextSize(context: Context, paintTextSize: Float): Float =
         paintTextSize * context.resources.displayMetrics.density

   /**
    * 获取屏幕宽度
    */
   @JvmStatic
      fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.let {
         // Returns the shorter side whatever the orientation, so a 2400x1080 display gives 1080 in
         // both portrait and landscape.
         return@let if (it.widthPixels < it.heightPixels) {
            it.widthPixels
         } else {
            it.heightPixels
         }
      }

   @JvmStatic
      fun getScreenHeight(context: Context): Int = context.resources.displayMetrics.let {
         // Returns the longer side, the counterpart of getScreenWidth, so the pair stays fixed
         // across rotation.
         return@let if (it.widthPixels > it.heightPixels) {
            it.widthPixels
         } else {
            it.heightPixels
         }
      }

   /**
    * Each check is case-sensitive. Manufacturer and model match only "HTC", and brand matches only
    * "Htc" or "htc".
    */
   @JvmStatic
      fun isHTC(): Boolean =
         Build.MANUFACTURER.contains("HTC") || Build.BRAND.contains("Htc") || Build.BRAND.contains(
            "htc"
         ) || Build.MODEL.contains("HTC")

   @JvmStatic
      fun setStatusBarColor(activity: Activity) {
         activity.window.statusBarColor = activity.resources.getColor(android.R.color.black)
      }

   @JvmStatic
      fun makeStatusBarTransparent(fragment: Fragment, darkFont: Boolean) {
         // Looks up barTitle in the fragment's own view so the padding lands on that title. Both
         // !! throw if the fragment has no view or is not attached.
         val titleView = fragment.view!!.findViewById<View>(R.id.barTitle)
         makeStatusBarTransparent(
            fragment.activity!!,
            titleView,
            darkFont
         )
      }

   @JvmStatic
      fun makeStatusBarTransparent(activity: Activity, darkFont: Boolean) {
         // Passing null makes the private overload look up barTitle through activity.findViewById
         // instead.
         makeStatusBarTransparent(activity, null, darkFont)
      }

   @JvmStatic
      fun shouldMoveDownTitle(): Boolean {
         val model: String = Build.MODEL
         val brand: String = Build.BRAND
         L.E("model = " + model + " brand = " + brand)
         // True only when the model contains "g97" and the brand contains "samsung", both compared
         // in lower case.
         return (if (model.lowercase(Locale.getDefault()).contains("g97")) {
            brand.lowercase(Locale.getDefault()).contains("samsung")
         } else {
            false
         })
      }

   @JvmStatic
      fun calculateNavBarHeight(activity: Activity) {
         // The real full-screen height minus the bottom of the visible frame gives the bar below
         // the app. Example: real height 2400 and frame bottom 2274 give 126px.
         val rectangle: Rect = Rect()
         val window: Window = activity.window
         val decorView: View = window.getDecorView()
         decorView.getWindowVisibleDisplayFrame(rectangle)
         // 获取屏幕的高度
         val screenHeight: Int = getHeightDpi(activity)
         // 计算底部导航栏的高度
         navBarHeight = screenHeight - rectangle.bottom
      }

   @JvmStatic
      fun getHeightDpi(activity: Activity): Int {
         // 获取 WindowManager 以获取屏幕信息
         val windowManager: WindowManager = activity.getWindowManager()
         // 获取默认显示
         val display: Display = windowManager.getDefaultDisplay()
         // 创建 DisplayMetrics 对象以存储屏幕尺寸
         val displayMetrics: DisplayMetrics = DisplayMetrics()
         // Returned unchanged if the reflective call fails.
         var screenHeight: Int = 0
         try {
            // getRealMetrics fills the physical display size including system bars, unlike
            // resources.displayMetrics.
            val clazz: Class<*> = Class.forName("android.view.Display")
            val method = clazz.getMethod("getRealMetrics", DisplayMetrics::class.java)
            method.invoke(display, displayMetrics)
            screenHeight = displayMetrics.heightPixels
         } catch (e: Exception) {
            e.printStackTrace()
         }
         return screenHeight
      }

   /**
    * Calls MIUI's Window.setExtraFlags(value, mask) with the flag constants read by reflection.
    * The mask always covers both bits; dark mode sets both bits, light mode sets only the
    * transparent bit and clears the dark one. Returns false when any class, field or method is
    * missing.
    */
   private fun setMiuiStatusBarDarkMode(activity: Activity, darkmode: Boolean): Boolean {
         val clazz: Class<out Window?> =
            activity.getWindow().javaClass

         return try {
            val layoutParams =
               Class.forName("android.view.MiuiWindowManager\$LayoutParams")
            val field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_TRANSPARENT")
            // The fields are static, so the object passed to getInt is ignored.
            val transparentFlag = field.getInt(layoutParams)
            val field2 = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE")
            val darkFlag = field2.getInt(layoutParams)
            val setExtraFlags = clazz.getMethod(
               "setExtraFlags",
               *arrayOf<Class<*>>(
                  Int::class.javaPrimitiveType as Class<*>,
                  Int::class.javaPrimitiveType as Class<*>
               )
            )
            if (darkmode) {
               setExtraFlags.invoke(
                  activity.getWindow(),
                  *arrayOf<Any>(transparentFlag or darkFlag, transparentFlag or darkFlag)
               )
            } else {
               setExtraFlags.invoke(
                  activity.getWindow(),
                  *arrayOf<Any>(transparentFlag, transparentFlag or darkFlag)
               )
            }
            true
         } catch (e: Exception) {
            e.printStackTrace()
            false
         }
      }

   /**
    * Always applies the standard transparent-bar flags first, then toggles Flyme's dark-icon bit
    * in the window attributes. Returns false if the Flyme fields are absent.
    */
   private fun setMeizuStatusBarDarkIcon(activity: Activity, dark: Boolean): Boolean {

         var flymeSetStatusBarLightMode: Boolean = false

         activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
         activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
         activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
         activity.getWindow().setStatusBarColor(Color.TRANSPARENT)
         try {
            val window: Window = activity.getWindow()
            val attributes: WindowManager.LayoutParams = window.getAttributes()

            // 通过反射读取 Flyme 的状态栏图标标志位及 meizuFlags
            val darkFlag = WindowManager.LayoutParams::class.java
               .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON")

            val meizuFlags = WindowManager.LayoutParams::class.java
               .getDeclaredField("meizuFlags")

            darkFlag.setAccessible(true)
            meizuFlags.setAccessible(true)

            val bit = darkFlag.getInt(null)
            var value: Int = meizuFlags.getInt(attributes)

            // Example: with value 0b0100 and bit 0b0001, dark gives 0b0101 and light gives 0b0100.
            value = if (dark) {
               // 状态栏灰色
               value or bit
            } else {
               //状态栏白色
               value and bit.inv()
            }

            meizuFlags.setInt(attributes, value)
            // The modified attributes take effect only after being set back on the window.
            window.setAttributes(attributes)
            flymeSetStatusBarLightMode = true
         } catch (ignored: Exception) {
         }

         return flymeSetStatusBarLightMode
      }

   private fun makeStatusBarTransparent(
         activity: Activity,
         titleView: View?,
         darkFont: Boolean
      ) {
         // isMakeTransparent tests the same four conditions as the chain below, so when it passes
         // exactly one branch runs.
         if (!isMakeTransparent()) return
         // MIUI V6–V8 is checked first whatever the SDK, then Flyme. After that come Android M and
         // later with the standard flags, and last MIUI V9 on Lollipop MR1 or older.
         if (isMIUIV6()) {
            setMiuiStatusBarDarkMode(activity, darkFont)
         } else if (isFLYME4()) {
            setMeizuStatusBarDarkIcon(activity, darkFont)
         } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            activity.window.run {
               clearFlags(
                  WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
               )
               if (darkFont) {
                  // The light-status-bar flag makes the system draw dark icons.
                  decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or
                     View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
               } else {
                  decorView.systemUiVisibility =
                     View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
               }
               addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
               statusBarColor = Color.TRANSPARENT
            }
         } else if (isLowSysVerMIUI9()) {
            setMiuiStatusBarDarkMode(activity, darkFont)
         }
         try {
            // An explicitly passed title wins. If neither source finds barTitle, title is null and
            // no padding is changed.
            val title = titleView ?: activity.findViewById<View>(R.id.barTitle)
            title?.apply {
               // The top padding is replaced rather than added to, so repeated calls do not push
               // the title further down.
               setPadding(paddingLeft, dip2px(20f, activity), paddingRight, paddingBottom)
            }
         } catch (e: Exception) {
            e.printStackTrace()
         }
      }

   public fun isMakeTransparent(): Boolean =
         isMIUIV6() || isFLYME4() || Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1 || isLowSysVerMIUI9()

   private fun isMIUIV6(): Boolean {
         val miuiVersionName = getMIUIVersionName()
         // Exact matches only, so "V10" or "V9" return false here.
         return !TextUtils.isEmpty(miuiVersionName) && (miuiVersionName == "V6" || miuiVersionName == "V7" || miuiVersionName == "V8")
      }

   private fun isLowSysVerMIUI9(): Boolean {
         val miuiVersionName = getMIUIVersionName()
         // V9 counts only on SDK 22 or lower; on newer systems the generic branch covers it.
         return !TextUtils.isEmpty(miuiVersionName) && "V9" == miuiVersionName && Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1
      }

   public fun getMIUIVersionName(): String {
         // Android O and later reads the live system property, and older versions read the cached
         // build.prop. An absent key yields "" either way.
         return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemProperty("ro.miui.ui.version.name", "")
         } else {
            getProperties()!!.getProperty("ro.miui.ui.version.name", "")
         }
      }

   @JvmStatic
      fun getStatusBarHeight(activity: Activity?, context: Context): Int {
         // Without an activity, a 24dp default is returned. Otherwise the top of the visible frame
         // is taken as the status bar height.
         if (activity == null) return dip2px(24f, context)
         val rectangle = Rect()
         val window = activity.window
         window.decorView.getWindowVisibleDisplayFrame(rectangle)
         // 可见区域的顶部即状态栏高度
         val statusHeight = rectangle.top
         return statusHeight
      }

   public fun isMIUI(): Boolean {
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On O and later a key counts only if its value is non-empty.
            return !TextUtils.isEmpty(getSystemProperty("ro.miui.ui.version.name", ""))
               || (!TextUtils.isEmpty(getSystemProperty("ro.miui.ui.version.code", ""))
               || !TextUtils.isEmpty(getSystemProperty("ro.miui.internal.storage", "")))
         }

         // Before O, a key counts if it appears in build.prop at all, even with an empty value.
         val props = getProperties()!!
         return props.getProperty("ro.miui.ui.version.name", null) != null
            || (props.getProperty("ro.miui.ui.version.code", null) != null
            || props.getProperty("ro.miui.internal.storage", null) != null)
      }

   private fun isFLYME4(): Boolean {
         // Needs "flyme" in the display id and a case-insensitive string comparison above "flyme
         // 4.0". "Flyme 6.3" passes because '6' sorts after '4', while exactly "Flyme 4.0"
         // compares equal and fails.
         val displayId = getSystemProperty("ro.build.display.id", "")
         if (!TextUtils.isEmpty(displayId)) {
            val lowercase = displayId.lowercase(Locale.getDefault())
            if (lowercase.contains("flyme") && displayId.compareTo("flyme 4.0", ignoreCase = true) > 0) {
               return true
            }
         }
         return false
      }

   /**
    * Loads build.prop from the system root directory once and returns the cached object on later
    * calls.
    */
   private fun getProperties(): Properties? {
         try {
            if (prop == null) {
               prop = Properties()
               FileInputStream(File(Environment.getRootDirectory(), "build.prop")).use { prop?.load(it) }
            }
         } catch (exception: Exception) {
            exception.printStackTrace()
         }
         return prop
      }

   /**
    * Calls the hidden static SystemProperties.get(key, default) by reflection. Any failure returns
    * defaultValue.
    */
   private fun getSystemProperty(key: String, defaultValue: String): String {
         try {
            val spClz = Class.forName("android.os.SystemProperties")
            val method = spClz.getMethod("get", String::class.java, String::class.java)
            return method.invoke(spClz, key, defaultValue) as String
         } catch (e: Exception) {
         }
         return defaultValue
      }

   public fun getNavBarHeight(): Int = navBarHeight

   /**
    * Overrides the measured value until the next calculateNavBarHeight call.
    */
   public fun setNavBarHeight(height: Int) {
      navBarHeight = height
   }

   public fun getProp(): Properties? = prop

   /**
    * Setting null makes the next getProperties call reload build.prop.
    */
   public fun setProp(properties: Properties?) {
      prop = properties
   }
}

   }
