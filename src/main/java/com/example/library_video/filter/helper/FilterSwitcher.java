/*
 * Keeps three filters built through FilterFactory: the one at FilterFactory.currentIndex and its
 * two neighbours, wrapping at both ends of filterTypes. It draws an input texture through them
 * into its own framebuffer, whose texture getTextureId returns. A long enough horizontal swipe
 * starts a Scroller, and each later draw reads its offset and uses scissor rectangles to split the
 * frame between the current filter and the neighbour sliding in. When the scroll ends, the
 * neighbour becomes current, the shared index moves by one, a new neighbour is created, and the
 * listener gets the new type. The constructor runs first, then init and onSurfaceChanged on the GL
 * thread, then draw once per frame.
 */
package com.example.library_video.filter.helper;

import android.opengl.GLES20;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.Scroller;

import com.example.library_video.filter.base.BaseFilter;
import com.example.library_video.g.GlUtils;
import com.example.library_video.util.AppContextHolder;

//滤镜切换
public class FilterSwitcher {

    //当前、前一个、后一个滤镜
    private BaseFilter currentFilter;
    private BaseFilter previousFilter;
    private BaseFilter nextFilter;

    private int surfaceWidth;
    private int surfaceHeight;

    //帧缓冲及其对应的纹理
    private int[] frameBuffers = new int[1];
    /**
     * One framebuffer and its RGBA texture, created in onSurfaceChanged at the surface size; every
     * draw renders into them.
     */
    private int[] frameTextures = new int[1];

    //标志位
    boolean scrolling = true;
    /**
     * Pixels the slide has covered, from 0 up to surfaceWidth as the Scroller runs. It is also the
     * width of the strip given to the incoming filter.
     */
    int scrollX = 0;
    int scrollDirection = 0;//滑动方向[1向前,0静止,-1向后]
    boolean switchPending;//要切换的旗标为[false表示没有切换的标志]
    /**
     * Used only for timing. The single startScroll call runs it from 0 to surfaceWidth, and
     * scrollX copies its current x.
     */
    private Scroller scroller;

    /**
     * Only creates the filters. Their GL setup happens later in init on the GL thread.
     */
    public FilterSwitcher() {
        initFilters();
        // The Scroller needs a Context, which comes from the app-wide holder.
        scroller = new Scroller(AppContextHolder.getContext());
    }

    // 初始化所有filter滤镜
    private void initFilters() {
        // Neighbour indices wrap, so with currentIndex 0 the previous filter is the last type and
        // the next is index 1.
        currentFilter = createFilter(currentIndex());
        previousFilter = createFilter(previousIndex());
        nextFilter = createFilter(nextIndex());
    }

    // 在GL环境里初始化三个滤镜
    public void init() {
        // Must run on the GL thread before the first draw.
        currentFilter.init();
        previousFilter.init();
        nextFilter.init();
    }

    /**
     * X of the last ACTION_DOWN, used to measure the swipe on ACTION_UP.
     */
    private float touchDownX;

    /**
     * A horizontal swipe longer than a fifth of the surface width slides in the previous filter
     * (to the right) or the next one (to the left); the switch happens when the slide ends.
     */
    public void onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchDownX = event.getX();
        } else if (event.getAction() == MotionEvent.ACTION_UP && scrollDirection == 0) {
            float dx = event.getX() - touchDownX;
            // surfaceWidth / 5 is integer division, so at 1080 wide a release more than 216 px
            // from the press starts a slide. A release while a slide is running fails the
            // scrollDirection check and is ignored.
            if (Math.abs(dx) > surfaceWidth / 5) {
                scroller.startScroll(0, 0, surfaceWidth, 0);
                switchPending = true;
                scrolling = true;
                // A positive dx (finger moved right) gives 1, which ends by stepping to the
                // previous filter; a negative dx gives -1, which steps to the next.
                scrollDirection = dx > 0 ? 1 : -1;
            }
        }
    }

    // 滤镜切换的接口回调
    public interface OnFilterChangeListener {
        /**
         * Called on the thread that runs draw, after the index has moved, with the type now
         * current.
         */
        void onFilterChanged(FilterType filterType);
    }

    private OnFilterChangeListener listener;

    public void setOnFilterChangeListener(OnFilterChangeListener listener) {
        this.listener = listener;
    }

    //在GL环境里进行的操作
    public void draw(int textureId) {
        // Must run on the GL thread, after onSurfaceChanged has created the framebuffer.
        drawFrame(textureId, scrollDirection);
    }

    /**
     * 处理尺寸变化的接口
     */
    public void onSurfaceChanged(int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;
        // 创建帧缓冲和对应的纹理
        GLES20.glGenFramebuffers(1, frameBuffers, 0);
        // Each call creates a new framebuffer and texture at the new size. The filters then get
        // that size as both input and output.
        GlUtils.createTextures(1, frameTextures, 0, GLES20.GL_RGBA, width, height);
        // 调用Filter的尺寸变化的接口
        onSizeChanged(width, height);
    }

    // 调用Filter的尺寸变化的方法
    private void onSizeChanged(int width, int height) {
        currentFilter.onInputSizeChanged(width, height);
        previousFilter.onInputSizeChanged(width, height);
        nextFilter.onInputSizeChanged(width, height);
        currentFilter.onOutputSizeChanged(width, height);
        previousFilter.onOutputSizeChanged(width, height);
        nextFilter.onOutputSizeChanged(width, height);
    }

    public int getTextureId() {
        // Holds the frame drawn by the last draw call; it is valid only after onSurfaceChanged.
        return frameTextures[0];
    }

    // 真正的绘制
    private void drawFrame(int textureId, int direction) {
        Log.i("cccc", "97 onDrawFrame_direction:" + direction + " MagicFilterFactory.curIndex:" + FilterFactory.currentIndex);
        // 将frameBuffers绑定到frameTextures上
        GlUtils.bindFrameBuffer(frameBuffers[0], frameTextures[0]);
        // At rest only the current filter draws, over the whole framebuffer.
        if (direction == 0 && scrollX == 0) {
            currentFilter.onDrawFrame(textureId);
        } else if (direction == 1) {
            //向前滑动
            scrollForward(textureId);
        } else if (direction == -1) {
            //向后滑动
            scrollBackward(textureId);
        }
        GlUtils.unbindFrameBuffer();
    }

    //向前滑动
    private void scrollForward(int textureId) {
        // computeScrollOffset returns false once the scroll has finished, which sends control to
        // the finishing branch.
        if (scrolling && scroller.computeScrollOffset()) {
            scrollX = scroller.getCurrX();
            drawScrollForward(textureId);//坐标X变化时候，通知GL重新绘制滤镜变化
        } else {
            //滑动结束
            drawScrollForward(textureId);
            // On the final frame the full-width slide is drawn once more. The switch then happens
            // if one is pending, and all slide state returns to rest.
            if (scrolling) {
                if (switchPending) {
                    //需要切换
                    advance();
                    if (listener != null) {
                        // The index is read after advance has moved it, so the listener gets the
                        // filter now shown.
                        listener.onFilterChanged(FilterFactory.filterTypes[FilterFactory.currentIndex]);
                    }
                }
                // Resetting scrollX and scrollDirection together lets drawFrame take the resting
                // branch and lets onTouchEvent accept the next swipe.
                scrollX = 0;
                scrollDirection = 0;
                scrolling = false;
            }
        }
    }

    //向后滑动
    private void scrollBackward(int textureId) {
        if (scrolling && scroller.computeScrollOffset()) {
            scrollX = scroller.getCurrX();
            drawScrollBackward(textureId);//坐标X变化时候，通知GL重新绘制滤镜变化
        } else {
            //滑动结束
            drawScrollBackward(textureId);
            if (scrolling) {
                //需要切换
                if (switchPending) {
                    // A left swipe ends here, and retreat steps the index forward to the next
                    // filter.
                    retreat();
                    if (listener != null) {
                        listener.onFilterChanged(FilterFactory.filterTypes[FilterFactory.currentIndex]);
                    }
                }
                scrollX = 0;
                scrollDirection = 0;
                scrolling = false;
            }
        }
    }

    private void drawScrollForward(int textureId) {
        // The viewport stays full size for both halves, and only the scissor splits them. Each
        // filter renders the whole image, but only its own strip is kept.
        GLES20.glViewport(0, 0, surfaceWidth, surfaceHeight);
        GLES20.glEnable(GLES20.GL_SCISSOR_TEST);
        // The previous filter fills the strip left of scrollX and the current filter the rest. At
        // width 1080 with scrollX 270, the previous filter covers 0..270 and the current one
        // 270..1080.
        GLES20.glScissor(0, 0, scrollX, surfaceHeight);//左侧滤镜
        previousFilter.onDrawFrame(textureId);
        GLES20.glDisable(GLES20.GL_SCISSOR_TEST);

        GLES20.glViewport(0, 0, surfaceWidth, surfaceHeight);
        GLES20.glEnable(GLES20.GL_SCISSOR_TEST);
        GLES20.glScissor(scrollX, 0, surfaceWidth - scrollX, surfaceHeight);//右侧滤镜
        currentFilter.onDrawFrame(textureId);
        GLES20.glDisable(GLES20.GL_SCISSOR_TEST);
    }

    private void drawScrollBackward(int textureId) {
        GLES20.glViewport(0, 0, surfaceWidth, surfaceHeight);
        GLES20.glEnable(GLES20.GL_SCISSOR_TEST);
        // The mirror case: the next filter enters from the right edge. At scrollX 270 of 1080, it
        // covers 810..1080 and the current filter keeps 0..810.
        GLES20.glScissor(0, 0, surfaceWidth - scrollX, surfaceHeight);//左侧滤镜
        currentFilter.onDrawFrame(textureId);
        GLES20.glDisable(GLES20.GL_SCISSOR_TEST);

        GLES20.glViewport(0, 0, surfaceWidth, surfaceHeight);
        GLES20.glEnable(GLES20.GL_SCISSOR_TEST);
        GLES20.glScissor(surfaceWidth - scrollX, 0, scrollX, surfaceHeight);//右侧滤镜
        nextFilter.onDrawFrame(textureId);
        GLES20.glDisable(GLES20.GL_SCISSOR_TEST);
    }

    // 向前滑动结束后切换到前一个滤镜，或在需要时重置
    private void advance() {
        // While FilterFactory.switching is set, the slide rebuilds from the stored index instead
        // of stepping it.
        if (!FilterFactory.switching) {
            moveBackward();
        } else {
            resetFilters();
        }
    }

    // 向后滑动结束后切换到后一个滤镜，或在需要时重置
    private void retreat() {
        if (!FilterFactory.switching) {
            moveForward();
        } else {
            resetFilters();
        }
    }

    // 切换到后一个滤镜：销毁前一个，其余依次前移，再创建新的后一个
    private void moveForward() {
        // The index moves first so that nextIndex() below already points past the new current
        // filter; for example, index 2 becomes 3 and the new next filter is built for 4.
        incrementIndex();
        // Only the filter leaving the trio is destroyed. The other two objects change slots and
        // keep their GL state.
        previousFilter.destroy();
        previousFilter = currentFilter;
        currentFilter = nextFilter;
        nextFilter = createFilter(nextIndex());
        // The new filter is set up on the spot, so this must run on the GL thread, which it does
        // when called from draw.
        nextFilter.init();
        nextFilter.onOutputSizeChanged(surfaceWidth, surfaceHeight);
        nextFilter.onInputSizeChanged(surfaceWidth, surfaceHeight);
        switchPending = false;
    }

    // 向后移动
    private void moveBackward() {
        // Decrementing first makes previousIndex() point before the new current filter; at index 0
        // this wraps to the last type.
        decrementIndex();
        nextFilter.destroy();
        nextFilter = currentFilter;
        currentFilter = previousFilter;
        previousFilter = createFilter(previousIndex());
        previousFilter.init();
        previousFilter.onOutputSizeChanged(surfaceWidth, surfaceHeight);
        previousFilter.onInputSizeChanged(surfaceWidth, surfaceHeight);
        switchPending = false;
    }

    // 重置生成的 Filter
    private void resetFilters() {
        // The flag is cleared before rebuilding, so only one slide is affected.
        FilterFactory.switching = false;
        // All three filters are rebuilt from the stored index, and the index itself is not moved.
        currentFilter = createFilter(FilterFactory.currentIndex);
        currentFilter.init();
        currentFilter.onOutputSizeChanged(surfaceWidth, surfaceHeight);
        currentFilter.onInputSizeChanged(surfaceWidth, surfaceHeight);
        previousFilter = createFilter(previousIndex());
        previousFilter.init();
        previousFilter.onOutputSizeChanged(surfaceWidth, surfaceHeight);
        previousFilter.onInputSizeChanged(surfaceWidth, surfaceHeight);
        nextFilter = createFilter(nextIndex());
        nextFilter.init();
        nextFilter.onOutputSizeChanged(surfaceWidth, surfaceHeight);
        nextFilter.onInputSizeChanged(surfaceWidth, surfaceHeight);
        switchPending = false;
    }

    // 前一个Filter的索引
    private int previousIndex() {
        // Wraps below 0 to the last index, so with 8 types, 0 gives 7.
        int temPrevious = FilterFactory.currentIndex - 1;
        if (temPrevious < 0) {
            return FilterFactory.filterTypes.length - 1;
        }
        return temPrevious;
    }

    // 后一个Filter的索引
    private int nextIndex() {
        // Wraps past the end to 0, so with 8 types, 7 gives 0.
        int temNext = FilterFactory.currentIndex + 1;
        if (temNext >= FilterFactory.filterTypes.length) {
            return 0;
        }
        return temNext;
    }

    // 返回当前Filter对应的索引
    private int currentIndex() {
        return FilterFactory.currentIndex;
    }

    // 当前Filter索引自增
    private void incrementIndex() {
        ++FilterFactory.currentIndex;
        if (FilterFactory.currentIndex >= FilterFactory.filterTypes.length) {
            FilterFactory.currentIndex = 0;
        }
    }

    // 当前Filter索引自减
    private void decrementIndex() {
        --FilterFactory.currentIndex;
        if (FilterFactory.currentIndex < 0) {
            FilterFactory.currentIndex = FilterFactory.filterTypes.length - 1;
        }
    }

    // 根据索引生成 Filter，为空时使用基础滤镜
    private BaseFilter createFilter(int index) {
        // FilterFactory returns null only for a null entry in filterTypes, and BaseFilter is the
        // fallback then.
        BaseFilter filter = FilterFactory.createFilter(FilterFactory.filterTypes[index]);
        if (filter == null) {
            filter = new BaseFilter();
        }
        return filter;
    }
}
