/*
 * A single shared full-screen loading dialog that plays a frame animation and stays up for a
 * minimum time. getInstance builds the dialog and its image view once and keeps both in static
 * fields. show starts the animation and records the start time. dismissAfterDelay closes at once
 * if more than delayMillis have passed, or else posts one delayed close. dismiss clears both
 * static fields, so the next getInstance builds a new dialog.
 */
package cn.com.dalteza.manager.widget.dialog;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import cn.com.dalteza.manager.R;

public class AnimationDialog extends ContentDialog {
    private static AnimationDialog instance;
    private String TAG = "AnimtionDialog";
    private static ImageView animationView;
    /**
     * 0 means the timer is not running: startAnimation starts only when it is 0, and stopAnimation
     * resets it.
     */
    private long startTime = 0;
    /**
     * Keeps dismissAfterDelay from posting a second delayed close while one is pending.
     */
    private boolean waiting = false;
    private int delayMillis = 1000;
    public AnimationDialog(Context context, View contentView) {
        super(context, contentView);
    }

    /**
     * Returns null when no instance exists and context is null.
     */
    public static AnimationDialog getInstance(Context context) {
        if (instance == null && context != null) {
            View view = View.inflate(context, R.layout.dialog_anima_layout, null);
            instance = new AnimationDialog(context, view);
            animationView = (ImageView) view.findViewById(R.id.aima_dialog_img);
            // setCanceledOnTouchOutside(false) also removes the dismiss-on-tap listener that
            // ContentDialog put on the content view.
            instance.setCancelable(false);
            instance.setCanceledOnTouchOutside(false);
        }
        return instance;

    }
    @Override
    public void show() {
        // Any exception from showing or starting the animation is logged and not rethrown.
        try {
            super.show();
            startAnimation();
        }catch (Exception e){
            android.util.Log.i("AnimtionDialog","show_e:"+e.toString());
        }

    }
    @Override
    public void dismiss() {
        super.dismiss();
        if (animationView != null){
            animationView = null;
        }
        if (instance != null){
            instance = null;
        }
    }
    /**
     * 动画已显示超过最短时间则立即关闭，否则延迟关闭
     */
    public  void  dismissAfterDelay(){
        // With delayMillis 1000, a dialog started 1200 ms ago closes now. One started 300 ms ago
        // gets a close posted 1000 ms later, so it stays up about 1300 ms in all.
        long elapsed = System.currentTimeMillis() - startTime;
        android.util.Log.i(TAG,"57 time:"+elapsed+" startTiem:"+startTime+" isWait:"+waiting+" normalDialog:"+instance);
        if (elapsed > delayMillis){
            stopAnimation();
            if (instance != null){
                instance.dismiss();
                instance = null;
            }

        }else {
            if (!waiting) {
                waiting = true;
                // new Handler() binds to the calling thread's looper, so this must be called on a
                // thread that has one, normally the main thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        android.util.Log.i(TAG, "70 startTiem:" + startTime + " isWait:" + waiting + " normalDialog:" + instance);
                        try {
                            stopAnimation();
                            if (instance != null) {
                                instance.dismiss();
                                instance = null;
                            }
                            startAnimation();
                        }catch (Exception e){
                            android.util.Log.i("AnimtionDialog","onDismiss_e:"+e.toString());
                        }
                        // Cleared after the close, so a later call can post again.
                        waiting = false;
                    }
                }, delayMillis);
            }
        }

    }
    private void startAnimation() {
        if (animationView != null){
            // The image is reset to the animation list each time so that getDrawable returns an
            // AnimationDrawable; the cast fails if the resource is not one.
            animationView.setImageResource(R.drawable.anim_list);
            AnimationDrawable animationDrawable = (AnimationDrawable) animationView.getDrawable();
            android.util.Log.i(TAG,"118 startTiem:"+startTime+" normalDialog:"+instance);
            if (startTime == 0){
                startTime = System.currentTimeMillis();
                android.util.Log.i(TAG,"120 startTiem:"+startTime+" normalDialog:"+instance);
                if (animationDrawable != null){
                    animationDrawable.start();
                }
            }
        }

    }


    private void stopAnimation() {
        // Reset first, so the next startAnimation starts the timer again even when the view is
        // already gone.
        startTime = 0;
        if (animationView != null){
            android.util.Log.i(TAG,"133 startTiem:"+startTime+" isWait:"+waiting+" normalDialog:"+instance);
            AnimationDrawable animation = (AnimationDrawable) animationView.getDrawable();
            if (animation != null){
                animation.stop();
            }
            animationView.setBackground(null);
        }
    }
}
