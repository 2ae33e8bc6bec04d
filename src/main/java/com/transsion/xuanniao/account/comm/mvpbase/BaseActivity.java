/*
 * Base Activity for the account screens. It sets the theme and navigation bar flags before
 * super.onCreate, and keeps at most one referenced loading dialog in loadingDialog.
 * dispatchTouchEvent stores the ACTION_DOWN position in downX/downY. A later ACTION_MOVE of more
 * than 50 px on either axis, or an ACTION_UP outside the focused EditText, hides the soft keyboard
 * and clears focus. onDestroy dismisses the dialog and drops the reference.
 */
package com.transsion.xuanniao.account.comm.mvpbase;

import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.transsion.core.CoreUtil;
import com.transsion.widgetslib.dialog.OSLoadingBottomDialog;
import com.transsion.widgetslib.util.Utils;
import com.transsion.xuanniao.account.R;

import java.lang.ref.WeakReference;

public class BaseActivity extends Activity {
    public Dialog loadingDialog;

    public float downX;
    public float downY;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate; any failure here is logged and creation continues with the
        // default theme and flags.
        try{
            if (getResources().getBoolean(R.bool.sdk_theme_is_dynamic)) {
                Utils.setAppTheme(this, R.style.XNAppTheme, R.style.XNAppTheme_xos, R.style.XNAppTheme);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Clears only the light-navigation-bar bit and keeps the other visibility flags,
                // so navigation bar icons are drawn light.
                getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
            }
        } catch (Exception e){
            Log.d("com.palm.id.log", Log.getStackTraceString(e));
        }
        super.onCreate(savedInstanceState);
        CoreUtil.init(this);
    }


    /**
     * 弹Toast
     */
    public void showToast(String msg) {
        Toast toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * 显示等待框
     */
    public void showLoading(String text) {
        // Does nothing while the activity is finishing. Otherwise a dialog still showing is
        // dismissed before a new one replaces loadingDialog, so a single dialog is shown at a
        // time.
        if (!isFinishing()) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            try{
                WeakReference<Activity> activityWeakReference = new WeakReference<>(this);
                if (activityWeakReference.get() == null) {
                    return;
                }
                OSLoadingBottomDialog dialog = new OSLoadingBottomDialog(activityWeakReference.get());
                dialog.setMessage(text);
                // If building or showing throws, the error is logged and loadingDialog may still
                // hold the previous, already dismissed dialog.
                loadingDialog = dialog.create();
                loadingDialog.show();
            } catch (Exception e){
                Log.d("com.palm.id.log", Log.getStackTraceString(e));
            }
        }
    }

    /**
     * 去掉等待框
     */
    public void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 获得当前得到焦点的View，一般情况下就是EditText（特殊情况就是轨迹求或者实体案件会移动焦点）
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            View v = getCurrentFocus();
            // isTouchOutsideEditText returns true when the touch is outside the focused EditText, so
            // tapping elsewhere hides the keyboard and clears focus.
            if (isTouchOutsideEditText(v, ev) && v != null) {
                IBinder token = v.getWindowToken();
                if (token != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    // HIDE_NOT_ALWAYS leaves the keyboard up if it was shown with SHOW_FORCED.
                    imm.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
                }
                v.clearFocus();
            }
        } else if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Raw screen coordinates are stored so the MOVE branch measures drag distance from the
            // press point.
            downX = ev.getRawX();
            downY = ev.getRawY();
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            // Example: press at (100,200), then move to (160,210). dx is 60 > 50, so the keyboard
            // hides and focus clears, and this repeats on every further MOVE beyond the threshold.
            if (Math.abs(ev.getRawX() - downX) > 50 || Math.abs(ev.getRawY() - downY) > 50) {
                View v = getCurrentFocus();
                if (v != null) {
                    IBinder token = v.getWindowToken();
                    if (token != null) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                    v.clearFocus();
                }
            }
        }
        // The event always continues to normal dispatch; the keyboard handling never consumes it.
        return super.dispatchTouchEvent(ev);
    }

    // View为EditText且点击位置不在其范围内时返回true
    public boolean isTouchOutsideEditText(View v, MotionEvent ev) {
        if (v instanceof EditText) {
            // Returns false for anything that is not an EditText. Edges count as outside: for a
            // view at (10,20) sized 100x40, a touch at x=10 returns true, and one at (50,40)
            // returns false.
            int location[] = {0, 0};
            v.getLocationInWindow(location);
            int left = location[0];
            int top = location[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (ev.getX() > left && ev.getX() < right
                    && ev.getY() > top && ev.getY() < bottom) {
                return false;
            }
            return true;
        }
        return false;
    }
 // 判断点击事件是否在View范围内
    public boolean isTouchInView(View v, MotionEvent ev) {
        // Same exclusive-edge bounds test as isTouchOutsideEditText, with the result inverted and
        // no EditText requirement; a null view gives false.
        if (v == null) return false;
            int location[] = {0, 0};
            v.getLocationInWindow(location);
            int left = location[0];
            int top = location[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (ev.getX() > left && ev.getX() < right
                    && ev.getY() > top && ev.getY() < bottom) {
                return true;
            }
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After super.onDestroy, the dialog is dismissed and the field cleared so the destroyed
        // activity holds no dialog.
        dismissLoading();
        loadingDialog = null;
    }


}
