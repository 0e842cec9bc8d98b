/*
 * Holds the views of the behavior captcha dialog and updates them as challenges arrive and checks
 * fail. updateVerification shows a new challenge and records it in currentRes; showFailure reads
 * currentRes, so updateVerification must have stored a challenge first. The type string maps to a
 * code: 2 for SLIDE and 0 for anything else. That code picks the title, the image mode and whether
 * the slider is shown. callback and dialog are set from outside and used by the click listeners
 * and dismissDialog.
 */
package app.login.handlers;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.customview.widget.ViewDragHelper;

import app.widgets.SlideViewRunnable;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.comm.widget.BehaviorImageView;
import com.transsion.xuanniao.account.comm.widget.BehaviorSlideView;
import com.transsion.xuanniao.account.model.data.BehaviorRes;

public class BehaviorDialogHolder {

    public TextView titleView;
    public BehaviorSlideView slideView;
    public BehaviorImageView behaviorImage;
    public View verifyContainer;
    public ImageView rotateImage;
    public TextView failTipView;
    public Dialog dialog;

    /**
     * Set by BehaviorVerifyListener to a SubmitCallbackAdapter; DialogRefreshListener casts it
     * back to that type.
     */
    public SubmitCallback callback;

    /**
     * The last challenge passed to updateVerification; showFailure reads its type to decide
     * whether to reset the slider.
     */
    public BehaviorRes currentRes;

    public void updateVerification(BehaviorRes data, Bitmap bitmap) {
        // A null challenge hides the verify container and re-enables dragging, but leaves the
        // previous currentRes, title and image in place.
        if (data == null) {
            verifyContainer.setVisibility(View.GONE);
            slideView.setDragEnable(true);
            return;
        }
        // 2 = slide verification, 0 = click verification
        int verifyType = 0;
        if ("SLIDE".equals(data.verificationType)) {
            verifyType = 2;
        } else if ("SINGLE_CLICK".equals(data.verificationType)) {
            verifyType = 0;
        }
        currentRes = data;
        // Hiding the container here undoes the VISIBLE state set by DialogRefreshListener or
        // showFailure once the new challenge is shown.
        verifyContainer.setVisibility(View.GONE);

        titleView.setText(verifyType == 2 ? R.string.xn_behavior_drag : R.string.xn_behavior_click_o);
        // The slide piece is Base64-decoded from data.slide into a bitmap, or is null when slide
        // is empty; it is passed along with ypos and the background bitmap.
        behaviorImage.setData(verifyType, data.ypos,
                TextUtils.isEmpty(data.slide) ? null : BitmapFactory.decodeByteArray(Base64.decode(data.slide, Base64.DEFAULT), 0, Base64.decode(data.slide, Base64.DEFAULT).length), bitmap);
        slideView.setVisibility(verifyType == 2 ? View.VISIBLE : View.GONE);
        slideView.setDragEnable(true);
    }

    public void showFailure() {
        verifyContainer.setVisibility(View.VISIBLE);
        failTipView.setText(R.string.xn_behavior_fail);
        // The failure tip becomes visible when the one-second animation starts and INVISIBLE when
        // it ends; no property is animated, so the animation serves only as a timer.
        failTipView.animate()
                .setDuration(1000L)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        failTipView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        failTipView.setVisibility(View.INVISIBLE);
                    }
                })
                .start();
        int verificationType = 0;
        if ("SLIDE".equals(currentRes.verificationType)) {
            verificationType = 2;
        } else if ("SINGLE_CLICK".equals(currentRes.verificationType)) {
            verificationType = 0;
        }
        // Only a SLIDE challenge needs the slider reset; a click challenge just shows the tip.
        if (verificationType == 2) {
            // Show the error state on the slider and move the block back to the start
            BehaviorSlideView view = slideView;
            view.dragging = true;
            ProgressBar progressBar = view.progressBar;
            if (progressBar != null) {
                progressBar.setProgressDrawable(AppCompatResources.getDrawable(view.getContext(),
                        R.drawable.xn_behavior_progress_error));
            }
            ImageView slideBlock = view.slideBlock;
            if (slideBlock != null) {
                slideBlock.setImageResource(R.drawable.xn_slide_block_error);
                ViewDragHelper dragHelper = view.dragHelper;
                if (dragHelper != null) {
                    // smoothSlideViewTo returns true while more frames remain, so the view is
                    // invalidated to draw the next step; when it returns false, SlideViewRunnable
                    // is posted one second later.
                    boolean continueSliding = dragHelper.smoothSlideViewTo(view.slideBlock, view.getPaddingStart(), 0);
                    Log.d("com.palm.id.log", "resetWithError continueSliding = " + continueSliding);
                    if (continueSliding) {
                        view.invalidate();
                    } else {
                        view.postDelayed(new SlideViewRunnable(view), 1000L);
                    }
                }
            }
        }
    }


    /**
     * Does nothing when dialog is null or not showing.
     */
    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public interface SubmitCallback {

    }

}
