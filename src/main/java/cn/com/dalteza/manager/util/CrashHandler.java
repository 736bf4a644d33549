/*
 * Process-wide crash handler. init stores the context and installs the singleton as the default
 * uncaught exception handler, keeping the previous handler. On a crash it shows a toast from a
 * helper thread and gathers the app version and android.os.Build fields into deviceInfo. It then
 * writes these with the stack trace to a log file in the app's external files directory, waits a
 * second and kills the process. init must run before any crash, because each later step uses the
 * stored context.
 */
package cn.com.dalteza.manager.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 异常捕获处理类
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Created eagerly; the private constructor leaves getInstance as the only access.
     */
    private static CrashHandler INSTANCE = new CrashHandler();

    private Context context;
    /**
     * The handler installed before init; it is used only when handleException reports failure.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;
    /**
     * Filled by collectDeviceInfo and read by saveCrashLog; keys repeat across calls, so values
     * are overwritten, not duplicated.
     */
    private Map<String, String> deviceInfo = new HashMap<String, String>();
    /**
     * Formats the time part of the log file name, using hyphens rather than colons between hours,
     * minutes and seconds.
     */
    private DateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd HH-mm-ss");

    private CrashHandler() {

    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    /**
     * 初始化
     */
    public void init(Context context) {
        this.context = context;
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * handleException fails only for a null Throwable, and then the previous handler takes over if
     * there is one. Otherwise the thread sleeps one second, which gives the toast thread time to
     * run, and the process is killed.
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        //如果handleException returns false表示处理失败,交给系统处理异常
        if (!handleException(ex) && defaultHandler != null) {
            //如果用户没有处理则让系统默认的异常处理器来处理
            defaultHandler.uncaughtException(thread, ex);
        } else {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                Log.e("CrashHandler", "87 error : ", e);
            }
            exitApp();
        }
    }

    private boolean handleException(Throwable ex) {
        if (ex == null) {
            return false;
        } else {
            new Thread() {
                @Override
                public void run() {
                    // Showing a Toast needs a Looper on the calling thread; loop then blocks this
                    // thread until the process dies.
                    Looper.prepare();
                    Toast.makeText(context, "程序异常,so sorry!", Toast.LENGTH_LONG).show();
                    Looper.loop();
                }
            }.start();

            // These run on the crashing thread after the toast thread has been started.
            collectDeviceInfo(context); //收集设备信息
            saveCrashLog(ex); //保存到文件
            return true;
        }
    }

    private void exitApp() {
        // killProcess ends the process; System.exit(1) runs only if that call returns.
        android.os.Process.killProcess(android.os.Process.myPid()); //结束进程
        System.exit(1);
    }

    public void collectDeviceInfo(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            Log.e("CrashHandler", "135 collectDeviceInfo_pi:" + pi);
            if (pi != null) {
                // A null versionName is stored as the text "null".
                String versionName = pi.versionName == null ? "null" : pi.versionName; //获取app版本
                String versionCode = pi.versionCode + ""; //获取app版本码
                deviceInfo.put("versionName", versionName);
                deviceInfo.put("versionCode", versionCode);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("CrashHandler", "an error occured when collect package info", e);
        }
        // Each declared field of Build is read as a static field. A field whose read or toString
        // throws, such as a non-static or null-valued one, is logged and skipped on its own.
        Field[] fields = Build.class.getDeclaredFields(); //通过反射获取系统的硬件信息
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                deviceInfo.put(field.getName(), field.get(null).toString());
                Log.d("CrashHandler", field.getName() + " : " + field.get(null));
            } catch (Exception e) {
                Log.e("CrashHandler", "an error occured when collect crash info", e);
            }
        }
    }

    private String saveCrashLog(Throwable ex) {
        String fileName = null;
        StringBuffer sb = new StringBuffer();
        int count = 0;
        // Writes one key=value line per entry in HashMap order, then a blank line after the last
        // entry to separate the stack trace.
        for (Map.Entry<String, String> entry : deviceInfo.entrySet()) {
            sb.append(entry.getKey() + "=" + entry.getValue() + "\n");
            //最后一项之后追加空行
            if (count == deviceInfo.size() - 1) {
                sb.append("\n");
            }
            count++;
        }

        Writer writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        // The trace of ex is written first, then each cause in the chain is printed again on its
        // own.
        ex.printStackTrace(printWriter);
        Throwable cause = ex.getCause();
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        printWriter.close();
        String result = writer.toString();
        sb.append(result);

        FileOutputStream fos = null;
        try {
            long timestamp = System.currentTimeMillis();
            String time = dateFormat.format(new Date());
            // The name is app label + version name + "-" + formatted time + "-" + epoch
            // milliseconds + ".log". The milliseconds keep two crashes in the same second from
            // sharing a name.
            fileName = AppInfo.getAppName() + AppInfo.getVersionName() + "-" + time + "-" + timestamp + ".log";
            // The file is written only when external storage is mounted. The name is set before
            // this check, so it is returned even when nothing was written; it becomes null only
            // when an exception occurs.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) { //如果SD卡存在
                //日志保存目录
                String path = context.getExternalFilesDir(null).getAbsolutePath();
                File dir = new File(path);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                fos = new FileOutputStream(path + File.separator + fileName); //文件名称精确到毫秒  防止重复
                // getBytes encodes with the platform default charset.
                fos.write(sb.toString().getBytes()); //写入设备信息及异常信息

                fos.flush();
            }
        } catch (Exception e) {
            Log.e("CrashHandler", "an error occured while writing file...", e);
            fileName = null;
        } finally {
            closeQuietly(fos);
        }
        return fileName;
    }

    /**
     * Closes without surfacing checked exceptions but rethrows runtime ones; a null argument does
     * nothing.
     */
    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (RuntimeException rethrown) {
            throw rethrown;
        } catch (Exception ignored) {
        }
    }
}
