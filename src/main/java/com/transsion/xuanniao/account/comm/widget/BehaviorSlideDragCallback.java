/*
 * Connects a ViewDragHelper to a BehaviorSlideView so the user can drag its slider block only
 * horizontally, within the view's padding. While the block moves, the callback keeps the progress
 * bar and the puzzle image's X position in step with it. On release, when a dialog listener is
 * present, it encrypts the drop position with the challenge's public key and submits it along with
 * the ticket. With no listener, it animates the block back to the start. When dragging settles to
 * idle, the view's state is reset.
 */
package com.transsion.xuanniao.account.comm.widget;

import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.customview.widget.ViewDragHelper;

import com.transsion.xuanniao.account.model.data.BehaviorRes;

import app.login.CryptoUtils;

import app.login.handlers.BehaviorDialogHolder;
import app.login.handlers.DialogSlideListener;
import app.login.handlers.BehaviorVerifyListener.SubmitCallbackAdapter;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class BehaviorSlideDragCallback extends ViewDragHelper.Callback{
    public final BehaviorSlideView slideView;

    /**
     * Holds the view whose slideBlock, flags, progressBar, slideListener and dragHelper every
     * callback reads.
     */
    public BehaviorSlideDragCallback(BehaviorSlideView slideView) {
        this.slideView = slideView;
    }

    @Override
    public boolean tryCaptureView(@NonNull View child, int pointerId) {
        // Only the slider block can be grabbed, and only when no drag is already running and
        // dragging has not been disabled, for example while a submission is pending.
        return child == slideView.slideBlock && !slideView.dragging && slideView.dragEnabled;
    }

    @Override
    public int clampViewPositionHorizontal(@NonNull View child, int left, int dx) {
        // Clamps left to [paddingStart, width - paddingEnd - blockWidth]. For example, with width
        // 600, block 100 and padding 20 on each side, the range is 20 to 480, so a left of 500
        // becomes 480.
        int slideSize = slideView.slideBlock.getWidth();
        int selfSize = slideView.getWidth();

        int min = slideView.getPaddingStart();
        int max = selfSize - slideView.getPaddingEnd() - slideSize;

        if (left < min) {
            left = min;
        } else if (left > max) {
            left = max;
        }
        if (null != slideView.progressBar) {
            // Progress tracks the block's centre as a percent of the view width, using integer
            // division: (480 + 50) * 100 / 600 gives 88.
            slideView.progressBar.setProgress(100 * (left + slideSize /2) / selfSize);
        }
        if(null != slideView.slideListener){
            ((DialogSlideListener)slideView.slideListener).holder.behaviorImage.setXPos(left);
        }
        return left;
    }

    @Override
    public int clampViewPositionVertical(@NonNull View child, int top, int dy) {
        // Pins the block vertically at the top padding, whatever the touch does.
        return slideView.getPaddingTop();
    }

    @Override
    public void onViewCaptured(@NonNull View capturedChild, int activePointerId) {
        super.onViewCaptured(capturedChild, activePointerId);
    }

    @Override
    public void onViewReleased(@NonNull View releasedChild, float xvel, float yvel) {
        super.onViewReleased(releasedChild, xvel, yvel);
        int left = releasedChild.getLeft();
        int selfSize = slideView.getWidth();
        if (null != slideView.slideListener) {
            // Position is taken as a fraction of the full view width, ignoring padding: a left of
            // 300 in a 600-wide view gives 0.5, sent as xPos 50.0.
            float percent = left * 1.0f / selfSize;
            DialogSlideListener listener = (DialogSlideListener) slideView.slideListener;
            BehaviorDialogHolder holder = listener.holder;
            if (holder.currentRes != null && holder.callback != null) {
                // 提交期间禁止再次拖动
                holder.slideView.setDragEnable(false);
                try {
                    // Builds a one-element JSON array holding the x percent and the challenge's
                    // stored yPos. That array is RSA-encrypted with the challenge's publicKey
                    // before it is submitted.
                    String json = new JSONArray().put(new JSONObject().put("xPos", percent * 100.0f).put("yPos", listener.holder.currentRes.ypos))
                            .toString();
                    String encrypted = CryptoUtils.rsaEncrypt(json, listener.holder.currentRes.publicKey);
                    BehaviorRes behaviorRes = listener.holder.currentRes;
                    String ticket = behaviorRes.ticket;
                    // A name-based (MD5) UUID of the background string, so the same background
                    // always yields the same id; getBytes uses the platform default charset.
                    String bgId = UUID.nameUUIDFromBytes(behaviorRes.bg.getBytes()).toString();
                    ((SubmitCallbackAdapter) listener.holder.callback).submitVerify(encrypted, ticket, bgId);
                } catch (Exception e) {
                    Log.d("com.palm.id.log", Log.getStackTraceString(e));
                    // Dragging is turned back on if building, encrypting or submitting fails, so
                    // the user can try again.
                    holder.slideView.setDragEnable(true);
                }
            }
        } else {
            if (null != slideView.dragHelper) {
                // With no listener attached, the block animates back to the left padding, and
                // invalidate starts the redraw that drives the animation.
                slideView.dragHelper.smoothSlideViewTo(slideView.slideBlock, slideView.getPaddingStart(), 0);
                slideView.invalidate();
            }
        }
    }

    @Override
    public void onViewDragStateChanged(int state) {
        super.onViewDragStateChanged(state);
        Log.d("com.palm.id.log", "onViewDragStateChanged state = " + state);
        // Resets only once motion has fully stopped and a drag was flagged as active.
        if (state == ViewDragHelper.STATE_IDLE) {
            if (slideView.dragging) {
                BehaviorSlideView.resetState(slideView);
            }
        }
    }
}
