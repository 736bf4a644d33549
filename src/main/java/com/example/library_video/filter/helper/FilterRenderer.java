/*
 * Draws one texture through the current BaseFilter onto a quad covering the GL surface. The
 * picture comes either from camera preview frames, converted from NV21 on the CPU, or from a
 * Bitmap. Work that needs GL (new frame, new image, filter swap, texture delete) is queued with
 * runOnDraw from any thread and run on the GL thread at the start of the next onDrawFrame. View
 * size, image size, rotation, flips and scale type all feed adjustImageScaling, which rewrites the
 * vertex and texture coordinate buffers the filter draws with. onSurfaceCreated must come before
 * the first draw because it is where filter.init() runs.
 */
package com.example.library_video.filter.helper;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLES20;
import android.os.Build;

import com.example.library_video.filter.base.BaseFilter;
import com.example.library_video.filter.d.Rotation;
import com.example.library_video.filter.d.TextureHelper;
import com.example.library_video.filter.d.TextureRotation;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.LinkedList;
import java.util.Queue;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class FilterRenderer implements Camera.PreviewCallback, GLTextureView.Renderer {

  //GLTextureView 顶点坐标Position
  static final float CUBE_VERTICES[] = {
          -1.0f, -1.0f, 1.0f, -1.0f, -1.0f, 1.0f,
          1.0f, 1.0f,
  };
  //绘制前后执行的任务队列
  private final Queue<Runnable> runOnDraw;
  /**
   * Drained after the filter draws each frame, with the same per-queue locking as runOnDraw.
   */
  private final Queue<Runnable> runOnDrawEnd;
  //缓存
  private final FloatBuffer glCubeBuffer;
  /**
   * Filled with texture coordinates by adjustImageScaling and sized to hold as many floats as
   * TEXTURE_NO_ROTATION.
   */
  private final FloatBuffer glTextureBuffer;
  /**
   * onSurfaceChanged notifies this after storing the view size, so another thread can wait on it
   * until the surface has a size.
   */
  public final Object lock = new Object();
  private int viewWidth;
  private int viewHeight;
  private int imageWidth;
  private int imageHeight;
  /**
   * Set to 1 when setImage padded an odd-width bitmap by one column, and to 0 otherwise.
   */
  private int addedPadding;
  //绘制的图像
  private IntBuffer previewBuffer;
  //当前纹理id
  private int textureId = TextureHelper.NO_TEXTURE;
  private SurfaceTexture surfaceTexture = null;//SurfaceTexture

  //外面使用的filter
  private BaseFilter filter;
  /**
   * Read only by adjustImageScaling, so a change applies at its next run.
   */
  private FilterView.ScaleType scaleType = FilterView.ScaleType.CENTER_CROP;
  private float backgroundRed = 0;
  private float backgroundGreen = 0;
  private float backgroundBlue = 0;

  /**
   * For ROTATION_90 and ROTATION_270, adjustImageScaling swaps the view's width and height.
   */
  private Rotation rotation;
  private boolean flipHorizontal;
  private boolean flipVertical;

  public FilterRenderer(BaseFilter filter) {
    this.filter = filter;
    runOnDraw = new LinkedList<Runnable>();
    runOnDrawEnd = new LinkedList<Runnable>();
    //初始化Gl顶点坐标
    glCubeBuffer = ByteBuffer.allocateDirect(CUBE_VERTICES.length * 4)
        .order(ByteOrder.nativeOrder())
        .asFloatBuffer();
    // position(0) rewinds the buffer after put, so GL reads from the first vertex instead of from
    // the end.
    glCubeBuffer.put(CUBE_VERTICES).position(0);
    //当前纹理坐标
    glTextureBuffer = ByteBuffer.allocateDirect(TextureRotation.TEXTURE_NO_ROTATION.length * 4)
        .order(ByteOrder.nativeOrder())
        .asFloatBuffer();
    // Fills glTextureBuffer. While the view and image sizes are still 0, the float divisions in
    // adjustImageScaling give NaN instead of throwing, and the buffers are rewritten once the
    // sizes arrive.
    setRotation(Rotation.NORMAL, false, false);
  }

  /**
   * Surface创建时初始化GL状态
   */
  @Override public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    //设置glClear颜色
    GLES20.glClearColor(backgroundRed, backgroundGreen, backgroundBlue, 1);
    //禁止深度测试
    GLES20.glDisable(GLES20.GL_DEPTH_TEST);
    //为filter初始化glprogram
    filter.init();
  }

  @Override public void onSurfaceChanged(GL10 gl, int width, int height) {
    viewWidth = width;
    viewHeight = height;
    GLES20.glViewport(0, 0, width, height);
    GLES20.glUseProgram(filter.getProgram());
    filter.onOutputSizeChanged(width, height);
    // Recomputed because the output aspect has changed.
    adjustImageScaling();
    // Wakes every thread waiting on lock once the size is stored.
    synchronized (lock) {
      lock.notifyAll();
    }
  }

  /**
   * Queued tasks run after glClear and before filter.onDraw, so a frame or image uploaded by a
   * task appears in this same draw.
   */
  @Override public void onDrawFrame(GL10 gl) {
    //清理以前颜色，设置为backgroundRed，backgroundGreen，backgroundBlue RGBA
    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
    //运行添加到runOnDraw里面addTask
    runAll(runOnDraw);
    //用当前滤镜绘制纹理
    filter.onDraw(textureId, glCubeBuffer, glTextureBuffer);
    runAll(runOnDrawEnd);
    if (surfaceTexture != null) {
      //更新SurfaceTexture的图像
      surfaceTexture.updateTexImage();
    }
  }

  /**
   * 必须在未显示之前设置
   */
  public void setBackgroundColor(float red, float green, float blue) {
    // glClearColor is called only in onSurfaceCreated, so values set after the surface exists are
    // not used until it is created again.
    backgroundRed = red;
    backgroundGreen = green;
    backgroundBlue = blue;
  }

  /**
   * Holds the queue's lock for the whole drain, so other threads calling runOnDraw block until it
   * ends. A task queued from inside a task runs in the same drain, because the lock is reentrant.
   */
  private void runAll(Queue<Runnable> queue) {
    synchronized (queue) {
      while (!queue.isEmpty()) {
        queue.poll().run();
      }
    }
  }

  /**
   * Runs on the thread that delivers camera frames. It only captures the data and queues the GL
   * work.
   */
  @Override public void onPreviewFrame(final byte[] data, final Camera camera) {
    final Camera.Size size = camera.getParameters().getPreviewSize();
    // Sized from the first frame's preview size and kept after that.
    if (previewBuffer == null) {
      previewBuffer = IntBuffer.allocate(size.width * size.height);
    }
    // A frame is queued only when no task is waiting, so frames that arrive before the GL thread
    // drains the queue are skipped instead of piling up.
    if (runOnDraw.isEmpty()) {
      runOnDraw(new Runnable() {
        @Override public void run() {
          toRgba(data, size.width, size.height, previewBuffer.array());
          textureId = TextureHelper.loadTexture(previewBuffer, size.width, size.height, textureId);
          // The byte array goes back to the camera for a later frame only after toRgba has read
          // it.
          camera.addCallbackBuffer(data);

          // Only a change in width triggers a rescale.
          if (imageWidth != size.width) {
            imageWidth = size.width;
            imageHeight = size.height;
            adjustImageScaling();
          }
        }
      });
    }
  }

  /**
   * Converts a camera frame (NV21: the Y plane, then V and U interleaved for each 2x2 block) to
   * pixels that GL reads byte by byte as R, G, B, A on a little-endian device.
   */
  private static void toRgba(byte[] nv21, int width, int height, int[] rgba) {
    // The interleaved V/U bytes start right after the width*height luma bytes.
    int frameSize = width * height;
    for (int j = 0; j < height; j++) {
      for (int i = 0; i < width; i++) {
        // Luma loses its 16 offset (clamped at 0) and is scaled by 1192. All coefficients here
        // carry 10 fractional bits, which the >> 10 below removes.
        int y = Math.max((nv21[j * width + i] & 0xff) - 16, 0) * 1192;
        // Each 2x2 block shares one V,U pair at chroma row j>>1, with i rounded down to even. For
        // example, at width 4, pixel (3,1) reads frameSize + 0*4 + 2.
        int uv = frameSize + (j >> 1) * width + (i & ~1);
        int v = (nv21[uv] & 0xff) - 128;
        int u = (nv21[uv + 1] & 0xff) - 128;
        // Clamped to 0..255. For example, Y=235 with U=V=128 gives y=219*1192=261048, and
        // r=g=b=261048>>10=254.
        int r = Math.min(Math.max((y + 1634 * v) >> 10, 0), 255);
        int g = Math.min(Math.max((y - 833 * v - 400 * u) >> 10, 0), 255);
        int b = Math.min(Math.max((y + 2066 * u) >> 10, 0), 255);
        rgba[j * width + i] = 0xff000000 | b << 16 | g << 8 | r;
      }
    }
  }

  /**
   * The swap runs on the GL thread because destroy and init need the context. The old filter is
   * destroyed before the new one is initialised, and the new one then gets the current view size.
   */
  public void setFilter(final BaseFilter filter) {
    runOnDraw(new Runnable() {
      @Override public void run() {
        final BaseFilter oldFilter = FilterRenderer.this.filter;
        FilterRenderer.this.filter = filter;
        if (oldFilter != null) {
          oldFilter.destroy();
        }
        FilterRenderer.this.filter.init();

        GLES20.glUseProgram(FilterRenderer.this.filter.getProgram());
        FilterRenderer.this.filter.onOutputSizeChanged(viewWidth, viewHeight);
      }
    });
  }

  public void deleteImage() {
    runOnDraw(new Runnable() {
      @Override public void run() {
        GLES20.glDeleteTextures(1, new int[]{
                textureId
        }, 0);
        // Reset so that no later draw or upload uses the deleted id.
        textureId = TextureHelper.NO_TEXTURE;
      }
    });
  }

  /**
   * 设置图片
   */
  public void setImage(final Bitmap image, final boolean recycle) {
    // A null image is ignored and nothing is queued.
    if (image != null)
      runOnDraw(new Runnable() {
        @Override public void run() {
          Bitmap resizedBitmap = null;
          // An odd width gets a copy one pixel wider, with the original at the left and a
          // transparent column on the right; for example, 641x480 becomes 642x480.
          if (image.getWidth() % 2 == 1) {
            resizedBitmap =
                Bitmap.createBitmap(image.getWidth() + 1, image.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas can = new Canvas(resizedBitmap);
            can.drawARGB(0x00, 0x00, 0x00, 0x00);
            can.drawBitmap(image, 0, 0, null);
            addedPadding = 1;
          } else {
            addedPadding = 0;
          }

          textureId = TextureHelper.loadTexture(resizedBitmap != null ? resizedBitmap : image,
                  textureId,
              recycle);
          // Only the temporary padded copy is recycled here, after the upload.
          if (resizedBitmap != null) {
            resizedBitmap.recycle();
          }
          // Sizes come from the unpadded bitmap, so the extra column does not change the aspect
          // used for scaling.
          imageWidth = image.getWidth();
          imageHeight = image.getHeight();
          adjustImageScaling();
        }
      });
  }

  /**
   * Takes effect at the next adjustImageScaling run (a size, image or rotation change), not at
   * once.
   */
  public void setScaleType(FilterView.ScaleType scaleType) {
    this.scaleType = scaleType;
  }

  /**
   * 根据缩放类型调整顶点坐标或纹理坐标
   */
  private void adjustImageScaling() {
    float outputWidth = viewWidth;
    float outputHeight = viewHeight;
    // For quarter turns the image lies across the view, so the output width and height are swapped
    // before the aspects are compared.
    if (rotation == Rotation.ROTATION_270 || rotation == Rotation.ROTATION_90) {
      outputWidth = viewHeight;
      outputHeight = viewWidth;
    }

    float ratio1 = outputWidth / imageWidth;
    float ratio2 = outputHeight / imageHeight;
    // The larger ratio scales the image until it covers the output both ways. For example, view
    // 1080x1920 and image 640x480 give ratios 1.6875 and 4, so the image becomes 2560x1920, with
    // ratioWidth about 2.37 and ratioHeight 1.
    float ratioMax = Math.max(ratio1, ratio2);
    int imageWidthNew = Math.round(imageWidth * ratioMax);
    int imageHeightNew = Math.round(imageHeight * ratioMax);

    float ratioWidth = imageWidthNew / outputWidth;
    float ratioHeight = imageHeightNew / outputHeight;

    float[] cube = CUBE_VERTICES;
    float[] textureCords = TextureRotation.getRotation(rotation, flipHorizontal, flipVertical);
    if (scaleType == FilterView.ScaleType.CENTER_CROP) {
      // CENTER_CROP keeps the quad full and trims the texture instead. With ratioWidth 2.37,
      // distHorizontal = (1 - 0.4219)/2 = 0.289, so x samples 0.289..0.711 and the sides are cut;
      // distVertical is 0.
      float distHorizontal = (1 - 1 / ratioWidth) / 2;
      float distVertical = (1 - 1 / ratioHeight) / 2;
      textureCords = new float[] {
              flipCoordinate(textureCords[0], distHorizontal),
              flipCoordinate(textureCords[1], distVertical),
              flipCoordinate(textureCords[2], distHorizontal),
              flipCoordinate(textureCords[3], distVertical),
              flipCoordinate(textureCords[4], distHorizontal),
              flipCoordinate(textureCords[5], distVertical),
              flipCoordinate(textureCords[6], distHorizontal),
              flipCoordinate(textureCords[7], distVertical),
      };
    } else {
      // Other scale types keep the full texture and shrink the quad: x is divided by ratioHeight
      // and y by ratioWidth. In the example above, x stays at ±1 and y becomes about ±0.42.
      cube = new float[] {
              CUBE_VERTICES[0] / ratioHeight, CUBE_VERTICES[1] / ratioWidth,
              CUBE_VERTICES[2] / ratioHeight, CUBE_VERTICES[3] / ratioWidth,
              CUBE_VERTICES[4] / ratioHeight, CUBE_VERTICES[5] / ratioWidth,
              CUBE_VERTICES[6] / ratioHeight, CUBE_VERTICES[7] / ratioWidth,
      };
    }
    // clear, put and then position(0) overwrite the buffer from the start and rewind it for GL to
    // read.
    glCubeBuffer.clear();
    glCubeBuffer.put(cube).position(0);
    glTextureBuffer.clear();
    glTextureBuffer.put(textureCords).position(0);
  }

  /**
   * Coordinates are taken to be 0 or 1. A non-zero one moves in to 1 - distance and a zero one to
   * distance, so rotation and flips are kept while cropping; with distance 0.289, 0 becomes 0.289
   * and 1 becomes 0.711.
   */
  private float flipCoordinate(float coordinate, float distance) {
    return coordinate != 0.0f ? (1.0f - distance) : distance;
  }

  /**
   * 设置图像旋转角
   */
  public void setRotation(final Rotation rotation) {
    // Recomputes the buffers at once, on the calling thread.
    this.rotation = rotation;
    adjustImageScaling();
  }

  /**
   * 设置图像旋转角
   */
  public void setRotation(final Rotation rotation, final boolean flipHorizontal,
      final boolean flipVertical) {
    // The flips are stored before delegating so that adjustImageScaling sees them.
    this.flipHorizontal = flipHorizontal;
    this.flipVertical = flipVertical;
    setRotation(rotation);
  }

  public Rotation getRotation() {
    return rotation;
  }

  public boolean isFlippedHorizontally() {
    return flipHorizontal;
  }

  public boolean isFlippedVertically() {
    return flipVertical;
  }

  public float getBackgroundRed() {
    return backgroundRed;
  }

  public float getBackgroundGreen() {
    return backgroundGreen;
  }

  public float getBackgroundBlue() {
    return backgroundBlue;
  }

  /**
   * 任务添加
   */
  protected void runOnDraw(final Runnable runnable) {
    // This is the same lock runAll holds while draining.
    synchronized (runOnDraw) {
      runOnDraw.add(runnable);
    }
  }
}
