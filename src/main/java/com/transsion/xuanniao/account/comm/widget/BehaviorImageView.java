/*
 * Shows a slice bitmap as the view's own image and paints a second bitmap over it in onDraw,
 * scaled by the factor from setData and moved to (xPos, yPos). setData needs width from a prior
 * layout, because the scale divides width by the slice width. setXPos, called as the slider moves,
 * shifts the overlay and redraws. Rounded corners use an outline on Lollipop and later, and the
 * clip path in draw below it. With type 0, a tap is turned into encrypted percentage coordinates
 * and passed to the holder's verify listener.
 */
package com.transsion.xuanniao.account.comm.widget;

import app.net.CryptoUtils;
import app.login.ui.VerifyImageClickListener;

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

import com.transsion.core.utils.ScreenUtil;
import com.transsion.xuanniao.account.model.data.BehaviorRes;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class BehaviorImageView extends AppCompatImageView {

    /**
     * Empty marker; onTouchEvent casts any set listener to VerifyImageClickListener, so only that
     * type can be used here.
     */
    public interface ClickListener{

    }
    /**
     * Overlay bitmap painted in onDraw; null means no overlay is drawn.
     */
    public Bitmap bitmap;
    public Paint paint;
    public Matrix matrix;
    public float xPos;
    public float yPos;
    public float scale;
    public int radius;
    public Path clipPath;
    public RectF clipRect;
    /**
     * Laid-out size cached by layout; both are zero before the first layout.
     */
    public int width;
    public int height;
    /**
     * Starts at -1, so taps are only reported once setData sets type 0.
     */
    public int type = -1;
    public ClickListener clickListener;
    public ViewOutlineProvider outlineProvider;

    public BehaviorImageView(@NonNull Context context) {
        this(context, null);
    }

    public BehaviorImageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BehaviorImageView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * update records whether the radius changed, so the outline is invalidated only then; the path
     * is rebuilt on every call because it depends on the current size.
     */
    public void setRadius(int radius) {
        boolean update = false;
        if (radius != this.radius) {
            update = true;
        }
        this.radius = radius;
        if (clipPath == null) {
            clipPath = new Path();
        }

        if (clipRect == null) {
            clipRect = new RectF();
        }
        if (this.radius != 0) {
            if (Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT) {
                if (outlineProvider == null) {
                    // The provider reads the radius field at outline time, so a later radius is
                    // picked up once invalidateOutline runs.
                    outlineProvider = new ViewOutlineProvider() {
                        @Override
                        public void getOutline(View view, Outline outline) {
                            outline.setRoundRect(0, 0, BehaviorImageView.this.getWidth(),
                                    BehaviorImageView.this.getHeight(), BehaviorImageView.this.radius);
                        }
                    };
                }
                setOutlineProvider(outlineProvider);
                setClipToOutline(true);
            }
            // Uses the current getWidth/getHeight, so before layout the path is empty; layout
            // calls setRadius again to rebuild it.
            clipRect.set(0f, 0f, getWidth(), getHeight());
            clipPath.reset();
            clipPath.addRoundRect(clipRect, radius, radius, Path.Direction.CW);
        } else if (Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT) {
            setClipToOutline(false);
        }
        if (update && Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT) {
            invalidateOutline();
        }
    }

    /**
     * r is a percentage of slice height. Example: width 300, slice 150x80, r 25 gives scale 2.0
     * and yPos 25/100*80*2 = 40. A null slice clears the image but keeps bg, scale and yPos.
     */
    public void setData(int type, float r, Bitmap bg, Bitmap bgSlice) {
        this.type = type;
        this.bitmap = bg;
        if (bgSlice != null) {
            scale = width * 1.0f / bgSlice.getWidth();
            yPos = r / 100 * bgSlice.getHeight() * scale;
            setImageBitmap(bgSlice);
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
        if (bitmap != null) {
            // Scaling comes first and the translate after it, so xPos and yPos are view pixels:
            // with scale 2 and xPos 10, overlay pixel (0,0) lands at x 10.
            matrix.setScale(scale, scale);
            matrix.postTranslate(xPos, yPos);
            canvas.drawBitmap(bitmap, matrix, paint);
        }
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (clickListener != null && type == 0) {
                // Fractions of the view size; x 150 in a 300-wide view gives 0.5, sent below as
                // 50.
                float wPercent = event.getX() / width;
                float hPercent = event.getY() / height;

                VerifyImageClickListener verifyImageClickListener = (VerifyImageClickListener) clickListener;
                if (verifyImageClickListener.holder.behaviorData != null && verifyImageClickListener.holder.listener != null) {
                    try {
                        String data = new JSONArray()
                                .put(new JSONObject()
                                        .put("xPos", wPercent * 100)
                                        .put("yPos", hPercent * 100))
                                .toString();
                        // Sends the encrypted JSON, the ticket and a name-based UUID built from
                        // the bg string's bytes.
                        verifyImageClickListener.holder.listener.onVerify(
                                CryptoUtils.encrypt(data, verifyImageClickListener.holder.behaviorData.publicKey),
                                verifyImageClickListener.holder.behaviorData.ticket,
                                UUID.nameUUIDFromBytes(verifyImageClickListener.holder.behaviorData.bg.getBytes()).toString()
                        );
                    } catch (Exception e) {
                        // Any failure is only logged, and onVerify is not called.
                        Log.d("com.palm.id.log", Log.getStackTraceString(e));
                    }

                }

            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void layout(int l, int t, int r, int b) {
        super.layout(l, t, r, b);
        width = r - l;
        height = b - t;
        // Rebuilds the clip path for the laid-out size.
        setRadius(radius);
    }

    @Override
    public void draw(Canvas canvas) {
        // Canvas clipping is used only below Lollipop with a positive radius; save and restore
        // keep the clip from reaching other drawing.
        boolean isRadius = Build.VERSION_CODES.LOLLIPOP > Build.VERSION.SDK_INT && radius > 0;
        if (isRadius) {
            canvas.save();
            canvas.clipPath(clipPath);
        }
        super.draw(canvas);
        if (isRadius) {
            canvas.restore();
        }
    }

    public final void initView() {
        matrix = new Matrix();
        paint = new Paint();
        paint.setAntiAlias(true);
        // Default radius of 6dp converted to pixels; the size is still zero here, so the clip path
        // is rebuilt on layout.
        setRadius(ScreenUtil.dip2px(6));
    }

}
