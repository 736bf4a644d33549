/*
 * Keeps the current filter, bitmap and scale type for a filtered view, passes each change to a
 * FilterRenderer, and asks glView to redraw when it is set. processBitmap renders a bitmap through
 * the current filter off-screen, using a second FilterRenderer driven by an OffscreenRenderer. It
 * then hands the filter back to the on-screen renderer and re-uploads the shown bitmap.
 */
package com.example.library_video.filter.helper;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;

import com.example.library_video.filter.base.BaseFilter;
import com.example.library_video.filter.d.Rotation;

/**
 * 自定义filterView
 */
public class FilterView {

  //滤镜
  private BaseFilter filter;
  private final Context context;
  private final FilterRenderer renderer;
  private GLTextureView glView;

  private Bitmap bitmap;
  private ScaleType scaleType = ScaleType.CENTER_CROP;
  /**
   * Returns copy(), so Object's Cloneable check is never reached.
   */
  @Override
  public Object clone() {
    return copy();
  }

  public FilterView(final Context context) {
    if (!isGlEs2Supported(context)) {
      throw new IllegalStateException("OpenGL ES 2.0 is not supported on this phone.");
    }

    this.context = context;

    // Starts with a plain BaseFilter that the renderer shares.
    filter = new BaseFilter();
    renderer = new FilterRenderer(filter);
  }

  private boolean isGlEs2Supported(final Context context) {
    final ActivityManager activityManager =
        (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

    final ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();
    // reqGlEsVersion keeps the major version in its upper 16 bits, so 0x20000 means ES 2.0.
    return configurationInfo.reqGlEsVersion >= 0x20000;
  }

  /**
   * 设置背景颜色
   */
  public void setBackgroundColor(final float red, final float green, final float blue) {
    renderer.setBackgroundColor(red, green, blue);
  }

  /**
   * 刷新
   */
  public void requestRender() {
    if (glView != null) {
      glView.requestRender();
    }
  }

  /**
   * 设置filter
   */
  public void setFilter(final BaseFilter filter) {
    this.filter = filter;
    renderer.setFilter(this.filter);
    requestRender();
  }

  /**
   * 设置image 如果对原效果有改变 需要重新set
   */
  public void setImage(final Bitmap bitmap) {
    this.bitmap = bitmap;
    renderer.setImage(bitmap, false);
    requestRender();
  }

  /**
   * 设置预览scaletype
   */
  public void setScaleType(final ScaleType scaleType) {
    this.scaleType = scaleType;
    renderer.setScaleType(scaleType);
    // Changing the scale type also drops the image texture and the stored bitmap, so setImage must
    // be called again to show a picture.
    renderer.deleteImage();
    this.bitmap = null;
    requestRender();
  }

  /**
   * 设置屏幕旋转
   */
  public void setRotation(final Rotation rotation, final boolean flipHorizontal,
      final boolean flipVertical) {
    // No redraw is requested here; the new coordinates appear on the next frame.
    renderer.setRotation(rotation, flipHorizontal, flipVertical);
  }

  public Bitmap processBitmap(Bitmap bitmap) {
    if (glView != null) {
      // 删除当前图像纹理并在GL线程销毁滤镜，等待完成
      renderer.deleteImage();
      renderer.runOnDraw(new Runnable() {
        @Override
        public void run() {
          synchronized (filter) {
            filter.destroy();
            filter.notify();
          }
        }
      });
      // requestRender is called while this thread holds the filter's lock, so the GL task's notify
      // cannot run before this thread is in wait().
      synchronized (filter) {
        requestRender();
        try {
          // Blocks until the GL thread has destroyed the filter. An interrupt only prints the
          // stack trace, and the method goes on.
          filter.wait();
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
      }
    }
    FilterRenderer filterRenderer = new FilterRenderer(filter);
    filterRenderer.setRotation(Rotation.NORMAL, renderer.isFlippedHorizontally(),
        renderer.isFlippedVertically());
    filterRenderer.setScaleType(scaleType);
    // The off-screen target has the bitmap's own size.
    OffscreenRenderer off = new OffscreenRenderer(bitmap.getWidth(), bitmap.getHeight());
    off.setFilter(filterRenderer);
    filterRenderer.setImage(bitmap, false);
    Bitmap result = off.getBitmap();
    filter.destroy();
    filterRenderer.deleteImage();
    off.destroy();
    // setFilter initialises the filter again on the GL thread for the on-screen renderer.
    renderer.setFilter(filter);
    if (this.bitmap != null) {
      // The image texture was deleted above, so the stored bitmap is uploaded again.
      renderer.setImage(this.bitmap, false);
    }
    requestRender();
    return result;
  }

  public FilterView copy() {
    FilterView view = new FilterView(context);
    // The scale type is set before the image because setScaleType clears the bitmap.
    view.setScaleType(scaleType);
    view.setRotation(renderer.getRotation(), renderer.isFlippedHorizontally(),
        renderer.isFlippedVertically());
    view.setBackgroundColor(renderer.getBackgroundRed(), renderer.getBackgroundGreen(),
        renderer.getBackgroundBlue());

    // The filter is not copied; the new view keeps its own BaseFilter.
    view.setImage(bitmap);
    return view;
  }

  public enum ScaleType {
    VIEW_FIT_CENTER, CENTER_INSIDE, CENTER_CROP
  }

}
