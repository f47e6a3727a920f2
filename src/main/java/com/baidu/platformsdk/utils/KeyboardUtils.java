/*
 * Controls the soft keyboard for one input view inside an Activity's window. One path focuses the
 * view and asks for the keyboard. The other keeps a field focusable and editable while it
 * suppresses and hides the keyboard.
 */
package com.baidu.platformsdk.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 软键盘控制
 */
public final class KeyboardUtils {

    private KeyboardUtils() {
    }

    /**
     * 让输入框获得焦点并弹出软键盘
     */
    public static void showKeyboard(View view, Activity activity) {
        // requestFocus does nothing on a view that is not focusable, so both flags are set before
        // it.
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * 屏蔽输入框获得焦点时的软键盘弹出（仍可输入、显示光标）
     */
    public static void disableSoftInput(EditText editText, Activity activity) {
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // The window mode covers the window gaining focus; this flag covers the field itself
        // gaining focus, which would otherwise raise the keyboard.
        editText.setShowSoftInputOnFocus(false);
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }
}
