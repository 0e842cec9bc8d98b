/*
 * Slider track for the behaviour captcha: a ViewDragHelper moves the slide block. Each redraw
 * turns the block's position into a progress-bar percentage and passes its left edge to the
 * dialog's BehaviorImageView, so the overlay piece moves with the block. All touch events go to
 * the drag helper, and computeScroll keeps settle animations running.
 */
package com.transsion.xuanniao.account.comm.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.customview.widget.ViewDragHelper;

import com.transsion.xuanniao.account.R;

import app.login.handlers.DialogSlideListener;

public class BehaviorSlideView extends FrameLayout {
    public ImageView slideBlock;
    public ProgressBar progressBar;
    public ViewDragHelper dragHelper;
    public boolean dragging = false;

    public interface SlideListener {
    }

    public SlideListener slideListener;

    public void setSlideListener(SlideListener listener) {
        slideListener = listener;
    }

    public BehaviorSlideView(@NonNull Context context) {
        this(context, null);
    }

    public BehaviorSlideView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BehaviorSlideView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDragHelper();
    }

    /**
     * Clears dragging and restores the normal track and block images; the null checks cover calls
     * made before onFinishInflate has found the children.
     */
    public static void resetState(BehaviorSlideView view) {
        view.dragging = false;
        if (view.progressBar != null) {
            view.progressBar.setProgressDrawable(AppCompatResources.getDrawable(view.getContext(), R.drawable.xn_behavior_progress_normal));
        }
        if (view.slideBlock != null) {
            view.slideBlock.setImageResource(R.drawable.xn_slide_block_normal);
        }
    }

    public boolean dragEnabled = true;

    public void setDragEnable(boolean enabled) {
        this.dragEnabled = enabled;
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int currentLeft = slideBlock.getLeft();
        int slideBlockWidth = slideBlock.getWidth();
        int viewWidth = getWidth();
        if (progressBar != null) {
            // Uses the block's centre with integer maths: left 100, block width 60 and track width
            // 400 give (100 + 30) * 100 / 400 = 32.
            progressBar.setProgress((currentLeft + slideBlockWidth / 2) * 100 / viewWidth);
        }
        if (slideListener != null) {
            DialogSlideListener listener = (DialogSlideListener) this.slideListener;
            // The listener has to be a DialogSlideListener; the block's left edge in pixels
            // becomes the overlay's x offset.
            listener.holder.behaviorImage.setXPos(currentLeft);
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        slideBlock = findViewById(R.id.slideBlock);
        progressBar = findViewById(R.id.progressBar);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        // Returning true keeps this view receiving the rest of the gesture.
        return true;
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        if (dragHelper != null && dragHelper.continueSettling(true)) {
            // Requests another frame for as long as the helper is still settling a view.
            invalidate();
        }
    }

    public final void initDragHelper() {
        // A sensitivity of 0.2 is below the normal 1.0, so a drag needs more movement before it
        // starts.
        this.dragHelper = ViewDragHelper.create(this, 0.2f, new BehaviorSlideDragCallback(this));
    }

}
