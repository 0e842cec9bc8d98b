/*
 * Image view for the behaviour captcha: it shows a background bitmap with rounded corners and can
 * draw a second bitmap on top, moved sideways through setXPos, which BehaviorSlideView calls while
 * its block is dragged. For data type 0, a tap is turned into percentage coordinates,
 * RSA-encrypted with the current challenge's public key and submitted through the dialog holder's
 * callback. The sizes recorded in layout feed both the scale used by setData and the percentages
 * worked out on touch, so layout has to happen before setData is called.
 */
package com.transsion.xuanniao.account.comm.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewOutlineProvider;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import app.login.CryptoUtils;

import com.transsion.core.utils.ScreenUtil;
import com.transsion.xuanniao.account.model.data.BehaviorRes;

import app.login.handlers.BehaviorDialogHolder;
import app.login.handlers.BehaviorVerifyListener.SubmitCallbackAdapter;
import app.login.handlers.DialogImageListener;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class BehaviorImageView extends AppCompatImageView {

    public interface ClickListener {
    }

    public ClickListener mClickListener;

    public void setClickListener(ClickListener listener) {
        this.mClickListener = listener;
    }

    public int radius;

    /**
     * On Lollipop and later, corners are clipped through the view outline; the path is kept for
     * the canvas clip that draw uses on older releases.
     */
    public void setRadius(int radius) {
        boolean refresh = (radius != this.radius);
        this.radius = radius;
        if (mPath == null) {
            mPath = new Path();
        }
        if (mRectF == null) {
            mRectF = new RectF();
        }
        if (this.radius != 0) {
            if (Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT) {
                if (mOutlineProvider == null) {
                    mOutlineProvider = new ViewOutlineProvider() {
                        @TargetApi(value = Build.VERSION_CODES.LOLLIPOP)
                        @Override
                        public void getOutline(View view, Outline outline) {
                            // Reads the size when the outline is queried, so the rounded rectangle
                            // follows later resizes.
                            outline.setRoundRect(0, 0, BehaviorImageView.this.getWidth(),
                                    BehaviorImageView.this.getHeight(), BehaviorImageView.this.radius);
                        }
                    };
                }
                setOutlineProvider(mOutlineProvider);
                setClipToOutline(true);
            }
            mRectF.set(0.0f, 0.0f, getWidth(), getHeight());
            mPath.reset();
            mPath.addRoundRect(mRectF, radius, radius, Path.Direction.CW);
        } else {
            if (Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT) {
                setClipToOutline(false);
            }
        }
        // The outline is only invalidated when the radius actually changed.
        if (refresh && Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT) {
            invalidateOutline();
        }
    }

    public int dataType = -1;
    public Bitmap sourceBitmap;
    public float xPos;
    public float yPos;
    public float scale;

    // only data type 0 reports taps
    public void setData(int type, float pHeight, Bitmap sourceBitmap, Bitmap showBitmap) {
        dataType = type;
        this.sourceBitmap = sourceBitmap;
        if (showBitmap != null) {
            // Fits the shown bitmap's width to the view: a 600px-wide bitmap in a 300px view gives
            // a scale of 0.5.
            scale = viewWidth * 1f / showBitmap.getWidth();
            // pHeight is a percentage of the bitmap height: with pHeight 20, height 400 and scale
            // 0.5, the overlay sits 20 / 100 * 400 * 0.5 = 40px down.
            yPos = pHeight / 100 * showBitmap.getHeight() * scale;
            setImageBitmap(showBitmap);
        } else {
            setImageBitmap(null);
        }
    }

    public void setXPos(float xPos) {
        this.xPos = xPos;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (sourceBitmap != null) {
            // Scales first and translates second, so xPos and yPos are view pixels rather than
            // bitmap pixels.
            matrix.setScale(scale, scale);
            matrix.postTranslate(xPos, yPos);
            canvas.drawBitmap(sourceBitmap, matrix, paint);
        }
    }

    public int viewWidth, viewHeight;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (mClickListener != null && (dataType == 0)) {
                // Tap position as a fraction of the view size recorded in layout; a tap at x 150
                // in a 300px view gives 0.5.
                float xPercent = event.getX() / viewWidth;
                float yPercent = event.getY() / viewHeight;
                DialogImageListener listener = (DialogImageListener) mClickListener;
                BehaviorDialogHolder holder = listener.holder;
                if (holder.currentRes != null && holder.callback != null) {
                    try {
                        // Sends a one-element array such as {"xPos":50,"yPos":…} with percentages
                        // from 0 to 100, along with the challenge ticket and a name-based UUID
                        // built from the bytes of the challenge's bg string.
                        JSONArray jsonArray = new JSONArray();
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("xPos", xPercent * 100);
                        jsonObject.put("yPos", yPercent * 100);
                        jsonArray.put(jsonObject);
                        // 密钥加密
                        String encryptData = CryptoUtils.rsaEncrypt(jsonArray.toString(),
                                holder.currentRes.publicKey);
                        ((SubmitCallbackAdapter) holder.callback).submitVerify(
                                encryptData,
                                listener.holder.currentRes.ticket,
                                UUID.nameUUIDFromBytes(listener.holder.currentRes.bg.getBytes()).toString()
                        );
                    } catch (Exception e) {
                        // Nothing is submitted; the user is shown the failure and can tap again.
                        Log.d("com.palm.id.log", Log.getStackTraceString(e));
                        holder.showFailure();
                    }
                }
            }
        }
        // The base handling runs for every event, whether or not a tap was submitted.
        return super.onTouchEvent(event);
    }

    @Override
    public void layout(int l, int t, int r, int b) {
        super.layout(l, t, r, b);
        // Stores the laid-out size for setData's scale and the touch percentages.
        viewWidth = r - l;
        viewHeight = b - t;
    }

    public ViewOutlineProvider mOutlineProvider;
    public Path mPath;
    public RectF mRectF;

    /**
     * 裁剪画布
     */
    @Override
    public void draw(Canvas canvas) {
        boolean save = false;
        // Releases before Lollipop have no outline clipping, so the rounded path is clipped on the
        // canvas there, and the save is undone after drawing.
        if (Build.VERSION_CODES.LOLLIPOP > Build.VERSION.SDK_INT && radius > 0) {
            canvas.save();
            save = true;
            canvas.clipPath(mPath);
        }
        super.draw(canvas);
        if (save) {
            canvas.restore();
        }
    }

    public BehaviorImageView(@NonNull Context context) {
        this(context, null);
    }

    public BehaviorImageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BehaviorImageView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    public Paint paint;
    public Matrix matrix;

    public final void initPaint() {
        matrix = new Matrix();
        paint = new Paint();
        paint.setAntiAlias(true);
        // Default corner radius of 6dp, converted to pixels.
        setRadius((int) ScreenUtil.dip2px(6));
    }

}
