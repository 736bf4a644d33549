/*
 * Provides static helpers for the device and the app: reading and writing the system screen
 * brightness and its mode, checking phone numbers, hiding the soft keyboard, making an uppercase
 * MD5 hex digest, converting drawables and cropping bitmaps to circles, throttling clicks, looking
 * up the version code and strings, and completing relative URLs. Most methods read the static
 * context, which is captured once when the class is first loaded. They turn failures into defaults
 * (255, 0, -1, "", "null" or null) instead of throwing. The click checks share one lazily created
 * ClickThrottler under the class lock, so every caller draws on the same last-click time.
 */
package cn.com.dalteza.manager.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import cn.com.dalteza.manager.App;
import cn.com.dalteza.manager.api.AppEnvironment;
import cn.com.dalteza.manager.net.UrlConfig;
import cn.com.dalteza.manager.util.common.ClickThrottler;

import java.security.MessageDigest;
import java.util.Locale;

/**
 * 终端状态工具类
 */
public class DeviceUtil {

    /**
     * Set once at class initialisation from the App instance's base context, and nothing here
     * reassigns it. The App instance must therefore exist by the time this class is first touched.
     */
    public static Context context = App.getInstance().getBaseContext();

    public static Context getContext() {
        return context;
    }

    /**
     * 获取当前的亮度, 0-255
     *
     */
    public static int getScreenBrightness() {
        // 255 is returned when the setting cannot be read, so a failed read looks the same as full
        // brightness.
        int nowBrightnessValue = 255;
        try {
            nowBrightnessValue = Settings.System.getInt(
                    context.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return nowBrightnessValue;
    }

    /**
     * 设置当前的亮度 0-255
     *
     */
    public static void setScreenBrightness(int brightness) {
        // Writing system settings needs the app's permission to change them. A failure, such as a
        // SecurityException without that permission, is only printed, and the brightness stays as
        // it was.
        try {
            Settings.System.putInt(context.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS, brightness);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断是否是自动调节亮度
     *
     */
    public static int getScreenBrightnessMode() {
        // Unlike the brightness getter, a failed read here is swallowed silently and reported as
        // 0.
        int brightnessMode = 0;

        try {
            brightnessMode = Settings.System.getInt(
                    context.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS_MODE);
        } catch (Exception e) {
        }

        return brightnessMode;
    }

    /**
     * 设置成自动调节亮度或手动
     *
     */
    public static void setScreenBrightnessMode(int mode) {
        try {
            Settings.System.putInt(context.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS_MODE, mode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断手机号是否合法
     */
    public static boolean isValidPhone(String phone) {
        // matches() must cover the whole string, so "12345678901" passes while "+8612345678901",
        // "123 4567 8901" or a 10-digit string fail. Null and "" fail before the regex runs.
        return !TextUtils.isEmpty(phone) && phone.matches("\\d{11}");
    }

    /**
     * 隐藏键盘
     *
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity
                .getSystemService(Activity.INPUT_METHOD_SERVICE);
        // With no focused view, or a focused view not yet attached to a window, there is no token
        // to hide from, and the call does nothing.
        if (activity.getCurrentFocus() != null &&
                activity.getCurrentFocus().getWindowToken() != null) {
            imm.hideSoftInputFromWindow(
                    activity.getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * md5 加密
     */
    public static String md5(String input) {
        // Null or empty input returns the four-letter string "null", and so does any exception
        // below, so the result is never null.
        String result = "null";
        if (input == null || input.length() == 0) {
            return result;
        }
        MessageDigest md5;
        try {
            md5 = MessageDigest.getInstance("MD5");
            // Each char is narrowed to a byte, keeping only its low 8 bits, so for ASCII text this
            // equals hashing the ASCII bytes.
            byte[] bytes = new byte[input.toCharArray().length];
            for (int i = 0; i < input.toCharArray().length; i++) {
                bytes[i] = (byte) (input.toCharArray()[i]);
            }
            byte[] md5Byte = md5.digest(bytes);
            StringBuffer hexValue = new StringBuffer();
            for (int i = 0; i < md5Byte.length; i++) {
                int val = md5Byte[i] & 0xff;
                // Pads to two hex digits: a byte 0x0A gives val 10, then "0" and "a", so "0a". The
                // digest is therefore always 32 characters long.
                if (val < 16)
                    hexValue.append("0");
                hexValue.append(Integer.toHexString(val));
            }
            // Uppercased with the default locale, leaving only the digits 0-9 and the letters A-F.
            result = hexValue.toString().toUpperCase(Locale.getDefault());
        } catch (Exception e) {
        }
        return result;
    }

    public static int getScreenWidth() {
        // Reads the context from AppEnvironment rather than from the static field; the width is
        // that of the default display, in pixels.
        WindowManager wm = (WindowManager) AppEnvironment.getInstance().getAppContext()
        		.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        Log.i("caca", "211 width:" + width);
        return width;
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap = null;
        // Only BitmapDrawable and NinePatchDrawable are handled; any other drawable type, or null,
        // yields null.
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            bitmap = bitmapDrawable.getBitmap();
        } else if (drawable instanceof NinePatchDrawable) {
            // Drawn at intrinsic size. Translucent or transparent drawables get ARGB_8888 to keep
            // alpha, and opaque ones get the smaller RGB_565.
            bitmap = Bitmap.createBitmap(
                    drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight(),
                    drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                            : Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight());
            drawable.draw(canvas);
        }
        return bitmap;
    }

    /**
     * 将图片居中裁剪为圆形, 失败时返回null
     */
    public static Bitmap toCircleBitmap(Bitmap oribitmap) {
        Bitmap output = null;
        if (null == oribitmap) {
            return null;
        }
        try {
            int width = 0;
            int hight = 0;
            int dif = 0;
            int drawX = 0;
            int drawY = 0;
            // Centres a square whose side is the shorter edge. For a 300x200 bitmap, dif is 50 and
            // the side is 200, and the source is drawn at x = -50, so 50 columns are dropped on
            // each side.
            if (oribitmap.getWidth() > oribitmap.getHeight()) {
                dif = (oribitmap.getWidth() - oribitmap.getHeight()) / 2;
                width = oribitmap.getHeight();
                hight = oribitmap.getHeight();
                drawX = dif;
                drawY = 0;
            } else {
                dif = (oribitmap.getHeight() - oribitmap.getWidth()) / 2;
                width = oribitmap.getWidth();
                hight = oribitmap.getWidth();
                drawX = 0;
                drawY = dif;
            }
            Bitmap circle = Bitmap.createBitmap(width, hight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(circle);

            final int color = 0xffffffff;
            final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

            // The division is done on ints before the float conversion, so a side of 201 gives a
            // centre and radius of 100.
            final float roundPx = width / 2;

            // Clears the new bitmap to fully transparent so that only the circle carries alpha.
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(color);
            canvas.drawCircle(roundPx, roundPx, roundPx, paint);

            // SRC_IN keeps source pixels only where the opaque circle was painted, so everything
            // outside it is left transparent.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(oribitmap, -drawX, -drawY, paint);
            output = circle;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return output;
    }

    /**
     * 1秒内重复点击时返回true
     */
    public static synchronized boolean isFastClick() {
        return checkFastClick(1000);
    }

    /**
     * The throttler is created on first use and shared by all callers, whatever gap they pass;
     * synchronization keeps the check and the update atomic. A blocked call does not move the
     * last-click time, so the gap is counted from the last allowed click.
     */
    public static synchronized boolean checkFastClick(long gap) {
        if (throttle == null) {
            throttle = new ClickThrottler();
        }
        return throttle.isWithinInterval(gap);
    }

    private static ClickThrottler throttle = null;

    public static int getVersionCode() {
        // Returns -1 when context is null or the package lookup fails.
        int versionCode = -1;
        if (context != null) {
            try {
                PackageManager pm = getContext().getPackageManager();
                PackageInfo packageInfo = pm.getPackageInfo(getContext()
                        .getPackageName(), 0);
                versionCode = packageInfo.versionCode;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return versionCode;
    }

    public static String getString(int id) {
        // Returns "" in place of the resource text when context is null.
        return context == null ? "" : context.getString(id);
    }

    /**
     * 假如该url不包含host，则与host拼接。
     */
    public static String buildFullUrl(String url) {
        if (url == null) {
            return null;
        }

        if (!url.contains("http://") && !url.contains("https://")) {
            url = UrlConfig.apiBaseUrl + url;
        }

        return url;
    }
}
