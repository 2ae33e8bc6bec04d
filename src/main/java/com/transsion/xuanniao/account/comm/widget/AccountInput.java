/*
 * Account input widget that takes an email, phone number or user name. It inflates its layout,
 * applies the hint and underline attributes, and attaches a text watcher that reclassifies the
 * text after every edit until setOnlyPhoneNum detaches it. refreshInputStyle shows a country-code
 * area for digit-only text of 3+ characters, an email icon or an account icon, and sets the
 * maximum length to 15, 100 or 50 to match. What counts as email depends on supportUserName. The
 * click and focus handlers cast the stored listeners to concrete listener classes to reach
 * LoginActivity and its presenter.
 */
package com.transsion.xuanniao.account.comm.widget;

import app.login.ui.AccountInputListener;
import app.login.ui.AccountEditFocusListener;
import a.a.a.a.b.ui.DebouncedClickListener;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.BidiFormatter;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextDirectionHeuristics;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.login.view.CountrySelectActivity;
import com.transsion.xuanniao.account.login.view.LoginActivity;

import tech.palm.lib.athena.AthenaImpl;

/**
 * 账号输入框，可输入邮箱或手机号码
 */
public class AccountInput extends FrameLayout {


    public ImageView logoView;
    public TextView ccText;
    public RelativeLayout leftLayout;

    /**
     * Text length before the latest edit, captured in beforeTextChanged so afterTextChanged can
     * compute the change (positive when characters are added, negative when removed).
     */
    public int lastLength;

    public InputListener inputListener;
    public EditFocusListener editFocusListener;

    public EditText editText;

    public BidiFormatter bidiFormatter;
    // 手机或邮箱都可以后，选择手机或邮箱的逻辑稍有不同
    public boolean supportUserName;



    /**
     * Only the attrs constructor inflates and binds views. With this one the view fields stay
     * null, so getText, setText and the other view methods throw on such an instance.
     */
    public AccountInput(@NonNull Context context) {
        super(context);
    }

    public AccountInput(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.xn_account_input, this, true);
        // applyAttributes looks views up by id itself and recycles the array; bidiFormatter is
        // assigned only after bindViews, so setCc works only once construction finishes.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.InputView);
        applyAttributes(typedArray);
        bindViews();
        bidiFormatter = BidiFormatter.getInstance();
    }

    public final void applyAttributes(TypedArray typedArray) {
        String hint = typedArray.getString(R.styleable.InputView_hint_resource);
        boolean show = typedArray.getBoolean(R.styleable.InputView_show_line, true);
        View line = findViewById(R.id.line);
        // show_line defaults to true; when false the underline becomes INVISIBLE and keeps its
        // space in the layout.
        line.setVisibility(show ? VISIBLE : INVISIBLE);

        if (hint != null && !hint.isEmpty()) {
            EditText editText = findViewById(R.id.edit);
            editText.setHint(hint);
        }

        // Don't forget to recycle the TypedArray object when you're done with it.
        typedArray.recycle();
    }

    public final void bindViews() {

        editText = findViewById(R.id.edit);

        leftLayout= findViewById(R.id.accountLeftL);
        ccText = findViewById(R.id.cc);
        logoView = findViewById(R.id.logo);

        ccText.setOnClickListener(new CcClickListener());
        editText.setOnFocusChangeListener(new FocusChangeListener());
        editText.addTextChangedListener(textWatcher);

    }

    public void setHint(String s){
        editText.setHint(s);
    }

    public String getText(){
        return editText.getText().toString();
    }

    public void setCc(String cc){
        // Wrapped as left-to-right so a code like +234 keeps its plus sign on the left in RTL
        // layouts. Trimmed codes of five or more characters use 12sp and shorter ones 14sp:
        // "+1264" gets 12sp and "+86" gets 14sp. A blank cc leaves the size unchanged.
        ccText.setText(bidiFormatter.unicodeWrap(cc, TextDirectionHeuristics.LTR));
        if (!TextUtils.isEmpty(cc) && !TextUtils.isEmpty(cc.trim())) {
            if (cc.trim().length() >= 5) {
                ccText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            } else {
                ccText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            }
        }
    }

    public String getCc(){
        return  ccText.getText().toString();
    }

    public void setText(String account){
        // The filter is picked from the new value before it is set, and setText runs the text
        // through it, so a 20-digit value is cut to its first 15 digits. The watcher then calls
        // refreshInputStyle, which sets the filter again from the same classification.
        if (isEmailInput(account)){
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
        } else if (isPhoneNumber(account)){
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
        } else {
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
        }
        editText.setText(account);
        editText.setSelection(editText.getText().length());
    }

    public void setInputListener(InputListener l) {
        this.inputListener = l;
    }

    public void setEditFocus(EditFocusListener l) {
        this.editFocusListener = l;
    }

    public void setCanShowPopView(boolean canShow) {
    }

    public void setSupportUserName(boolean supportUserName){
        this.supportUserName = supportUserName;
        refreshInputStyle(2);
    }

    /**
     * Phone is tested first. With supportUserName false, 3+ digits give 3, any text with a
     * non-digit gives 2, and 1 is left for empty text or one or two digits. With supportUserName
     * true, text without @ that is not 3+ digits also gives 1.
     */
    public int getType(){
        if (isPhoneNumber(getText())){
            return 3;
        } else if (isEmailInput(getText())){
            return 2;
        } else {
            return 1;
        }
    }

    // 工具方法
    public final boolean isEmailInput(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        // Example with supportUserName false: "john" and "12a" count as email, but "123" does not.
        // With it true, only text containing @ does.
        if (supportUserName){
            // 含有@符号，认为是邮箱
            if (text.contains("@")){
                return true;
            }
        } else {
            // 只要不是纯数字输入，就认为是邮箱输入
            return !text.matches("[0-9]+");
        }
        return false;
    }

    public boolean isPhoneNumber(String text) {
        // Only ASCII digits match, with no + or spaces: "12" is too short and returns false, while
        // "123" returns true.
        if (!TextUtils.isEmpty(text) &&  text.length() >= 3) {
            return text.matches("[0-9]+");
        }
        return false;
    }

    public EditText getEdit() {
        return editText;
    }


    public void setOnlyPhoneNum(){
        // Restricts input to digits and detaches the text watcher. Later edits no longer call
        // refreshInputStyle, so the country-code area stays shown with whatever length filter was
        // last set.
        editText.setHint(R.string.xn_phone_num);
        editText.setInputType(InputType.TYPE_CLASS_PHONE);
        editText.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        editText.removeTextChangedListener(textWatcher);

        logoView.setVisibility(GONE);
        leftLayout.setVisibility(VISIBLE);
    }

    public void setLogoColor(boolean hasEditFocus) {
        AppCompatImageView image = this.findViewById(R.id.logo);
        Drawable drawable = image.getDrawable();
        // Focus state picks both the icon tint and the country-code text style. refreshInputStyle
        // calls this with true for email and account input regardless of actual focus.
        drawable.setTint(getResources().getColor(hasEditFocus ? R.color.xn_input_logo_color_s : R.color.xn_input_logo_color, null));
        ccText.setTextAppearance(hasEditFocus ? R.style.font_black_14 : R.style.font_black_14_t40);
    }

    public class CcClickListener extends DebouncedClickListener {


        @Override
        public void onDebouncedClick(View v) {
            // Acts only when a listener is set, and casts it to AccountInputListener, so any other
            // InputListener implementation throws ClassCastException on a click.
            if (v.getId() == R.id.cc) {
                if (inputListener != null) {
                    // 打开国家/地区选择页
                    AccountInputListener listener = (AccountInputListener) inputListener;
                    LoginActivity activity = listener.activity;
                    // The current country code is reported first, then sent with the country name
                    // as extras; the picker's result returns to LoginActivity under its
                    // countryRequestCode.
                    AthenaImpl.getInstance(activity).modifyMccCl(activity.presenter.getCountryCode());
                    Intent intent = new Intent(activity, CountrySelectActivity.class);
                    intent.putExtra("countryCode", activity.presenter.getCountryCode());
                    intent.putExtra("countryName", activity.presenter.countryName);
                    activity.startActivityForResult(intent, activity.countryRequestCode);
                    AthenaImpl.getInstance(activity).modifyMccShow();
                }
            }
        }
    }

    public class FocusChangeListener implements OnFocusChangeListener{

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            View underline = findViewById(R.id.line);
            // Both underlines switch color together with focus.
            underline.setBackgroundColor(getResources().getColor(hasFocus ? R.color.os_fill_primary_color : R.color.os_gray_secondary_color));
            View underline1 = findViewById(R.id.line1);
            underline1.setBackgroundColor(getResources().getColor(hasFocus ? R.color.os_fill_primary_color : R.color.os_gray_secondary_color));

            if (!hasFocus){
                // On focus loss, with supportUserName false and non-empty text, reports the input
                // kind (Phone for 3+ digits, otherwise Mail) and its length.
                if (!supportUserName&&!TextUtils.isEmpty(getText())){
                    AthenaImpl.getInstance(getContext()).accountFillCl(isPhoneNumber(getText()) ? "Phone" : "Mail", getText().length());
                }
            }

            // 更改左边的图标颜色
            setLogoColor(hasFocus);

            // Any EditFocusListener set here must be an AccountEditFocusListener, because it is
            // cast to reach the presenter.
            if (editFocusListener != null) {
                // 记录输入框焦点变化的时间
                ((AccountEditFocusListener) editFocusListener).activity.presenter.startTime = System.currentTimeMillis();
            }
        }
    }

    /**
     * Kept in a field so setOnlyPhoneNum can remove the same instance that bindViews added.
     */
    public final AccountTextWatcher textWatcher = new AccountTextWatcher();
    public class AccountTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Read before the edit is applied, so this is the old length.
            lastLength = getText().length();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Example: typing one character into "abc" gives 1, and replacing all four characters
            // of "abcd" with one gives -3.
            refreshInputStyle(s.length()-lastLength);
        }
    }

    public final void refreshInputStyle(int diff){
        // Reclassifies the current text on every call and replaces the whole filter array,
        // dropping any other filter set on the EditText. A lower limit does not shorten text
        // already present; it only limits later input.
        if (isPhoneNumber(getText())){
            logoView.setVisibility(GONE);
            leftLayout.setVisibility(VISIBLE);

            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
        } else if (isEmailInput(getText())){
            logoView.setVisibility(VISIBLE);
            leftLayout.setVisibility(GONE);
            logoView.setImageResource(R.drawable.xn_icon_email);

            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});

            setLogoColor(true);

        } else {
            logoView.setVisibility(VISIBLE);
            leftLayout.setVisibility(GONE);
            logoView.setImageResource(R.drawable.xn_icon_account);

            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});

            setLogoColor(true);
        }

    }


    /**
     * Marker interfaces with no methods; the click and focus handlers cast them to concrete
     * listener classes to reach the activity.
     */
    public interface InputListener{
    }

    public interface EditFocusListener{
    }

}
