/*
 * Text field paired with a captcha image. The two-argument constructor inflates the layout,
 * applies the hint and line attributes, then wires the focus and click listeners. setImageBitmap
 * takes Base64 image data, decodes it and shows the bitmap, or clears the image when the data is
 * null or empty. Focus changes recolour the underline and tint the logo, and setError sets the
 * underline red or gray. A tap on the image asks the login presenter for a new captcha and shows a
 * loading message. The one-argument constructor skips all of this and leaves input and
 * captchaImage null.
 */
package com.transsion.xuanniao.account.comm.widget;

import a.a.a.a.b.ui.DebouncedClickListener;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.login.view.LoginActivity;

import tech.palm.lib.athena.AthenaImpl;

public class CaptchaCodeInput extends FrameLayout {

    public EditText input;

    public ImageView captchaImage;

    public CaptchaListener captchaListener;

    /**
     * Last Base64 string given to setImageBitmap, stored even if decoding fails.
     */
    public String imageData;

    public interface CaptchaListener {

    }

    public CaptchaCodeInput(Context context) {
        super(context);
    }

    public CaptchaCodeInput(Context context, AttributeSet set) {
        super(context, set);
        final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.xn_view_captcha_input, this, true);
        final TypedArray array = context.obtainStyledAttributes(set, R.styleable.InputView);
        applyAttributes(array);
        initView();
    }

    public String getText() {
        return input.getText().toString();
    }

    public void setText(String txt) {
        input.setText(txt);
    }

    public CaptchaListener getCaptchaListener() {
        return captchaListener;
    }

    public void setCaptchaListener(CaptchaListener captchaListener) {
        this.captchaListener = captchaListener;
    }

    public void setImageBitmap(String imageData) {
        this.imageData = imageData;
        Bitmap bitmap;
        if (TextUtils.isEmpty(imageData)) {
            bitmap = null;
        } else {
            // Malformed Base64 throws from decode; bytes that decode but are not an image make
            // decodeByteArray return null, which clears the image.
            byte[] bytes = Base64.decode(imageData, Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        }
        captchaImage.setImageBitmap(bitmap);
    }

    public void setImageResource(int id) {
        captchaImage.setImageResource(id);
    }

    public EditText getEdit() {
        return input;
    }

    /**
     * A later focus change repaints the line and replaces this colour.
     */
    public void setError(boolean error) {
        View line = findViewById(R.id.line);
        if(error){
            line.setBackgroundColor(getContext().getColor(R.color.os_red_basic_color));
        }else{
            line.setBackgroundColor(getContext().getColor(R.color.os_gray_secondary_color));
        }
    }

    public final void applyAttributes(TypedArray array) {
        // Hint is read as a string and applied only when non-empty, so otherwise the layout's own
        // hint is kept.
        String hint = array.getString(R.styleable.InputView_hint_resource);
        boolean lineVisible = array.getBoolean(R.styleable.InputView_show_line, true);
        View line = findViewById(R.id.line);
        line.setVisibility(lineVisible ? VISIBLE : INVISIBLE);
        if (hint != null && !hint.isEmpty()) {
            EditText edit = findViewById(R.id.edit);
            edit.setHint(hint);
        }
        // Recycled here, so the caller must not use the array afterwards.
        array.recycle();
    }

    public final void initView() {
        input = findViewById(R.id.edit);

        captchaImage = findViewById(R.id.captcha);
        captchaImage.setOnClickListener(new ClickListener());

        input.setOnFocusChangeListener(new FocusListener());
        Configuration config = getContext().getResources().getConfiguration();
        // Scale types are absolute: FIT_END puts the image on the right, and FIT_START puts it on
        // the left in right-to-left layouts.
        if (config.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            captchaImage.setScaleType(ImageView.ScaleType.FIT_START);
        } else {
            captchaImage.setScaleType(ImageView.ScaleType.FIT_END);
        }
    }

    public class FocusListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            View line = findViewById(R.id.line);
            // The focus colour is applied on gaining focus and the gray colour on losing it.
            line.setBackgroundColor(getResources().getColor(hasFocus ? R.color.xn_line_s : R.color.os_gray_secondary_color));
            Drawable drawable = ((AppCompatImageView)findViewById(R.id.captchaLogo)).getDrawable();
            // Tints the logo's drawable in place, resolving the colour without a theme.
            drawable.setTint(getResources().getColor(hasFocus ? R.color.xn_input_logo_color_s : R.color.xn_input_logo_color, null));
        }
    }

    public class ClickListener extends DebouncedClickListener {
        @Override
        public void onDebouncedClick(View v) {
            // The listener must be an app.login.ui.CaptchaListener. The tap is reported only when
            // the captcha is forced, and it is reported even if no new request starts.
            if (v.getId() == R.id.captcha && captchaListener != null) {
                app.login.ui.CaptchaListener listener = (app.login.ui.CaptchaListener) captchaListener;
                LoginActivity activity = listener.activity;
                if (activity.presenter.captchaForced) {
                    AthenaImpl.getInstance(activity).picVerifyCl();
                }
                // Request a new captcha image unless a request is already running
                if (!listener.activity.presenter.isRequesting()) {
                    LoginActivity loginActivity = listener.activity;
                    // Loading is shown before the request starts.
                    loginActivity.showLoading(loginActivity.getString(R.string.xn_loading));
                    listener.activity.presenter.requestCaptcha(null, true);
                }
            }
        }
    }

}
