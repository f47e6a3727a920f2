/*
 * Shows an ErrorInfo from its starting intent as a dialog-style activity with one or two buttons,
 * and reports the user's choice as an activity result: -5001 for continue and -5002 for cancel. A
 * static flag lets one instance display at a time, and an instance started while it is set
 * finishes at once with -5002. click and clickTwo set the result from each button's configured
 * type and then finish, and onDestroy clears the flag.
 */
package com.baidu.platformsdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.platformsdk.config.ErrorInfo;
import com.baidu.platformsdk.resource.ResourceUtil;
import com.baidu.platformsdk.utils.DeviceUtils;

import java.io.Serializable;

public class ErrorDialogActivity extends BaseActivity {

    /**
     * Intent extra holding the Serializable ErrorInfo to display.
     */
    public static final String BUNDLE_KEY_ERRORMSG = "bundle_key_error_msg";

    // 是否有其他错误正在展示的flag
    private static boolean isDialogShowing = false;
    private TextView contentText;
    private Button leftButton;
    private Button rightButton;
    private View dividerLine;
    /**
     * Non-null only in an instance that passed both checks in onCreate and took the display flag.
     */
    private ErrorInfo errorInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On API 11 and later, a touch outside the window does not finish the activity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setFinishOnTouchOutside(false);
        }

        Serializable serializable = getIntent().getSerializableExtra(BUNDLE_KEY_ERRORMSG);
        // A missing extra, or one that is not an ErrorInfo, reports continue (-5001) and closes
        // without showing anything.
        if (serializable == null || !(serializable instanceof ErrorInfo)) {
            setCallbackResult(-5001, "continue");
            finish();
            return;
        }

        // Another dialog is already up, so this one reports cancel (-5002) and closes without
        // touching the flag.
        if (isDialogShowing) {
            setCallbackResult(-5002, "cancel");
            finish();
            return;
        }

        isDialogShowing = true;

        errorInfo = (ErrorInfo) serializable;

        int layout_id = ResourceUtil.getResourceId(this,
                "bdp_activity_error_dilog", "layout");
        setContentView(layout_id);

        // Window width is the screen width minus 24dp when the orientation is 1, the screen height
        // minus 24dp when it is 0, and 0 for any other value. If dipToPx gives 72 px and the
        // screen is 1080 px wide in orientation 1, the width is 1008 px.
        int width = 0;
        int screenOrientation = DeviceUtils.getScreenOrientation(getBaseContext());
        int paddingHorizontalPx = DeviceUtils.dipToPx(getBaseContext(), 24.0F);
        //如果是竖屏的话
        if(screenOrientation == 1){
            width =  DeviceUtils.getScreenWidth(this) - paddingHorizontalPx;
        }else if(screenOrientation == 0){
            width =  DeviceUtils.getScreenHeight(this) - paddingHorizontalPx;
        }
        getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);

        contentText = (TextView) findViewById(ResourceUtil.getResourceId(this,
                "txtContent", "id"));
        leftButton = (Button) findViewById(ResourceUtil.getResourceId(this,
                "btnA", "id"));
        rightButton = (Button) findViewById(ResourceUtil.getResourceId(this,
                "btnB", "id"));
        dividerLine = (View) findViewById(ResourceUtil.getResourceId(this, "temp_line", "id"));

        // With no text for the second button, the right button and the divider are hidden and the
        // left button is recolored; otherwise both buttons show.
        if (TextUtils.isEmpty(errorInfo.btnTwoMsg)) {
            rightButton.setVisibility(View.GONE);
            dividerLine.setVisibility(View.GONE);
            leftButton.setTextColor(Color.parseColor("#ffe5006a"));
        } else {
            rightButton.setVisibility(View.VISIBLE);
            dividerLine.setVisibility(View.VISIBLE);
            rightButton.setText(errorInfo.btnTwoMsg);
        }

        contentText.setText(errorInfo.contentMsg);
        leftButton.setText(errorInfo.btnOneMsg);
    }

    /**
     * The left button acts on errorInfo.btnOneType: 2 cancels, 4 opens url when it is set and not
     * "null", and anything else continues.
     */
    public void click(View view) {
        // The result is set first and finish is called afterwards, since setCallbackResult itself
        // does not finish.
        switch (errorInfo.btnOneType) {
            case 1:
                setCallbackResult(-5001, "continue");
                break;
            case 2:
                setCallbackResult(-5002, "cancel");
                break;
            // A url that is empty, is "null" or fails to open still reports continue; a failure to
            // start the viewer is only logged.
            case 4:
                if(!TextUtils.isEmpty(errorInfo.btnOneUrl)
                        && !"null".equals(errorInfo.btnOneUrl)){
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(errorInfo.btnOneUrl));
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                setCallbackResult(-5001, "continue");
                break;
            default:
                setCallbackResult(-5001, "continue");
                break;
        }

        finish();
    }

    /**
     * The right button acts on the same way but on errorInfo.btnTwoType, and uses btnTwoUrl as its url.
     */
    public void clickTwo(View view){
        // Types 1, 4 and any unknown type all report -5001; only type 2 reports -5002.
        switch (errorInfo.btnTwoType) {
            case 1:
                setCallbackResult(-5001, "continue");
                break;
            case 2:
                setCallbackResult(-5002, "cancel");
                break;
            case 4:
                if(!TextUtils.isEmpty(errorInfo.btnTwoUrl)
                        && !"null".equals(errorInfo.btnTwoUrl)){
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(errorInfo.btnTwoUrl));
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                setCallbackResult(-5001, "continue");
                break;
            default:
                setCallbackResult(-5001, "continue");
                break;
        }

        finish();
    }

    /**
     * 回传给activity的执行结果
     */
    private void setCallbackResult(int resultCode, String resultMsg) {

        // The null extra is cast to Parcelable to pick that putExtra overload, which keeps the
        // same three result keys as ConcertActivity.
        Intent intent = new Intent();
        intent.putExtra("intent_key_callback_result_code", resultCode);
        intent.putExtra("intent_key_callback_result_desc", resultMsg);
        intent.putExtra("intent_key_callback_extradata", (Parcelable) null);
        setResult(Activity.RESULT_OK, intent);
    }

    // 屏蔽物理返回键
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the instance that set the flag clears it, so an early finish leaves the guard of
        // the dialog that is showing in place.
        if (errorInfo != null) {
            isDialogShowing = false;
        }
    }
}
