/*
 * Switches the status bar icons between dark and light for a window. setStatusBarDarkIcons picks
 * setDarkIcons or setLightIcons. Each of those tries MIUI first, detected through the
 * SystemProperties version name, then Flyme, detected from build strings. Otherwise, on Android
 * 6.0 and later, it makes the bar transparent and sets or clears the standard light-status-bar
 * flag. The vendor paths reach hidden fields and methods by reflection and swallow failures, so on
 * devices without them the call changes nothing.
 */
package cn.com.dalteza.manager.widget.bar;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.regex.Pattern;

/**
 * 状态栏相关工具类
 */

public class StatusBarUtils {

    /**
     * Set once when the class loads: 0.2 on Android 5.0 and later, 0.3 below.
     */
    private static float scrimAlpha = 0.3f;

    static {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            scrimAlpha = 0.2f;
        }
    }

    /**
     * dark true asks for dark icons on a light bar; false asks for light icons.
     */
    public static void setStatusBarDarkIcons(Activity activity, boolean dark) {
        if (dark) {
            setDarkIcons(activity.getWindow());
        } else {
            setLightIcons(activity.getWindow());
        }
    }

    /**
     * A detected MIUI device takes only the MIUI path, even if the reflection there fails. The
     * standard 6.0+ path runs only when neither vendor system is detected; below 6.0 nothing
     * happens.
     */
    public static void setDarkIcons(Window window) {
        if (StatusBarUtils.isMiui()) {
            setMiuiDarkIcons(window, true);
        } else if (StatusBarUtils.isFlyme()) {

            StatusBarUtils.setFlymeDarkIcons(window, true);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StatusBarUtils.setTranslucentStatus(window);
        }
    }

    public static void setLightIcons(Window window) {
        if (StatusBarUtils.isMiui()) {
            setMiuiDarkIcons(window, false);
        } else if (StatusBarUtils.isFlyme()) {
            StatusBarUtils.setFlymeDarkIcons(window, false);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StatusBarUtils.setTranslucentStatus(window);
            // The transparent bar stays; its icons go back to light.
            window.getDecorView().setSystemUiVisibility(window.getDecorView().getSystemUiVisibility() & (~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR));
        }
    }


    /**
     * 设置6.0+的状态栏为透明并使用深色图标
     *
     * @param window
     */
    public static void setTranslucentStatus(Window window) {

        // Translucent status must be cleared and system-bar backgrounds drawn by the window, or
        // setStatusBarColor has no effect. The light-status-bar bit is then ORed into the current
        // flags, so other visibility flags are kept.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);


            //设置状态栏中的item变成灰色
            int uiOptions = window.getDecorView().getSystemUiVisibility();
            window.getDecorView().setSystemUiVisibility(uiOptions |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

    }

    /**
     * 设置flyme的状态栏图标颜色
     *
     * @param window
     * @param dark
     */
    public static boolean setFlymeDarkIcons(Window window, boolean dark) {
        // Returns true only when both hidden fields were found and the changed params were written
        // back; a null window or any reflection error gives false.
        boolean result = false;
        if (window != null) {
            try {
                WindowManager.LayoutParams lp = window.getAttributes();
                Field darkFlag = WindowManager.LayoutParams.class
                        .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class
                        .getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                // The flag's bit comes from a static field, hence the null target, and the bitmask
                // from this window's own params. Setting or clearing only that bit keeps the other
                // bits, and setAttributes is what applies the changed params to the window.
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(lp);
                if (dark) {
                    value |= bit;
                } else {
                    value &= ~bit;
                }
                meizuFlags.setInt(lp, value);
                window.setAttributes(lp);
                result = true;
            } catch (Exception e) {
                Log.e("StatusBar", "setStatusBarDarkIcon: failed");
            }
        }
        return result;
    }


    /**
     * 设置Miui的状态栏图标颜色
     *
     * @param window
     * @param dark
     */
    public static void setMiuiDarkIcons(Window window, boolean dark) {
        // window must not be null, since getClass runs before the try. The hidden
        // setExtraFlags(value, mask) is called with the vendor flag as the mask, and with the flag
        // as the value to set it or 0 to clear it.
        Class<? extends Window> clazz = window.getClass();
        try {
            int darkModeFlag = 0;
            Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            darkModeFlag = field.getInt(layoutParams);
            Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
            extraFlagField.invoke(window, dark ? darkModeFlag : 0, darkModeFlag);
            // The dark branch writes the light-status-bar flag as the whole visibility value,
            // replacing any other flags, while the light branch clears only that bit.
            if (dark) {
                //设置黑色字体
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

            } else {
                window.getDecorView().setSystemUiVisibility(window.getDecorView().getSystemUiVisibility() & (~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR));
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 是否是flyme系统
     *
     * @return
     */
    public static boolean isFlyme() {

        String product = Build.FINGERPRINT;
        String id = Build.VERSION.INCREMENTAL;
        String display = Build.DISPLAY;
        // True when the fingerprint or incremental version contains "Flyme_OS_4", or the display
        // string contains "Flyme OS" plus one character from the class, ignoring case; for example
        // "flyme os 5.1.2" matches.
        return product.contains("Flyme_OS_4") || id.contains("Flyme_OS_4") || Pattern.compile("Flyme OS [4|5]", Pattern.CASE_INSENSITIVE).matcher(display).find();
    }

    /**
     * 是否是MIUI 6及以上系统
     *
     * @return
     */
    public static boolean isMiui() {
        // Reads ro.miui.ui.version.name through the hidden SystemProperties.get. A name such as
        // "V12" becomes 12 after dropping v and V, so the result is true. An empty or non-numeric
        // name makes parseInt throw, and any exception returns false.
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method method = clazz.getMethod("get", String.class);

            String miui = (String) method.invoke(null, "ro.miui.ui.version.name");
            int version = Integer.parseInt(miui.replaceAll("[vV]", ""));
            return version >= 6;
        } catch (Exception e) {
            return false;
        }
    }
}
