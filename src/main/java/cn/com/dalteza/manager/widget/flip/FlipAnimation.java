/*
 * A 500 ms rotation about the Y axis around a given pivot, with a slight push in depth at
 * mid-turn. initialize creates the Camera that applyTransformation uses, so frames can be applied
 * only after the view system has initialized the animation. Each frame first reports its
 * interpolated time to the listener if one is set.
 */
package cn.com.dalteza.manager.widget.flip;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * flip翻转动画
 */
public class FlipAnimation extends Animation {
    private final float pivotX;
    private final float pivotY;
    private final boolean reverse;
    private Camera camera;
    private InterpolatedTimeListener listener;

    public FlipAnimation(float pivotX, float pivotY, boolean reverse) {

        this.pivotX = pivotX;
        this.pivotY = pivotY;
        this.reverse = reverse;
        setDuration(500);
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        camera = new Camera();


    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        if (listener != null) {
            listener.onInterpolatedTime(interpolatedTime);
        }
        //计算转动的角度
        float angle = 0;
        // With reverse the angle goes from 0 to 180; otherwise it goes from 360 down to 180. At
        // time 0.25, reverse gives 45 and forward gives 315.
        if (reverse) {
            angle = 0 + (180 - 0) * interpolatedTime;
        } else {
            if (reverse) {
                angle = 360 - 180 * interpolatedTime;
            } else {
                angle = 360 - 180 * interpolatedTime;
            }
        }
        //翻转图片
        //来回旋转分界线
        float degrees = angle;
        // Past halfway the angle is shifted by 180 so the view faces the camera instead of being
        // drawn mirrored: forward at 0.75 gives 225, then 45, and reverse at 0.75 gives 135, then
        // -45.
        boolean isOnBack = interpolatedTime > 0.5f;
        if (isOnBack) {
            degrees -= 180;
        }
        //z轴移动
        float depthZ = 30.0f * (0.5f - Math.abs(interpolatedTime - 0.5f));
        Matrix matrix = t.getMatrix();
        // save and restore keep each frame's translate and rotate from adding up on the shared
        // camera.
        camera.save();
        camera.translate(0.0f, 0.0f, depthZ);
        camera.rotateY(degrees);
        camera.getMatrix(matrix);
        camera.restore();
        // Moving the pivot to the origin before the rotation and back after it makes the turn
        // happen around (pivotX, pivotY) instead of the top-left corner.
        matrix.preTranslate(-pivotX, -pivotY);
        matrix.postTranslate(pivotX, pivotY);
    }

    public interface InterpolatedTimeListener {

        void onInterpolatedTime(float interpolatedTime);

    }
}
