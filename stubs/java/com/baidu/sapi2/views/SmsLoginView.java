/*
 * Stand-in for the vendor's passport SDK (com.baidu.sapi2): the SMS sign-in view an app embeds in
 * its layout. It holds the number field (id "phone") with a get-code button and, once a code was
 * sent, the code field (id "check_code", in a FrameLayout) with the sign-in button. It signs in
 * through PassportSDK, which tells the callback given to PassportSDK.startSmsViewLogin.
 */
package com.baidu.sapi2.views;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.baidu.sapi2.PassportSDK;

public class SmsLoginView extends FrameLayout {
    private final EditText phoneView;
    private final EditText codeView;
    private final FrameLayout codeRow;

    public SmsLoginView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        addView(column, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        FrameLayout phoneRow = new FrameLayout(context);
        phoneView = new EditText(context);
        phoneView.setId(idOf(context, "phone"));
        phoneView.setHint("请输入手机号");
        phoneView.setInputType(InputType.TYPE_CLASS_PHONE);
        phoneRow.addView(phoneView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        Button sendButton = new Button(context);
        sendButton.setText("获取验证码");
        sendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String refused = PassportSDK.getInstance().sendSmsCode(getContext(), phoneView.getText().toString().trim());
                if (refused != null) {
                    Toast.makeText(getContext(), refused, Toast.LENGTH_SHORT).show();
                } else if (codeRow.getVisibility() != VISIBLE) {
                    codeRow.setVisibility(VISIBLE);
                    PassportSDK.getInstance().onSmsCheckCodeView(true);
                }
            }
        });
        phoneRow.addView(sendButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.END | Gravity.CENTER_VERTICAL));
        column.addView(phoneRow);

        codeRow = new FrameLayout(context);
        codeView = new EditText(context);
        codeView.setId(idOf(context, "check_code"));
        codeView.setHint("请输入验证码");
        codeView.setInputType(InputType.TYPE_CLASS_NUMBER);
        codeRow.addView(codeView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        Button loginButton = new Button(context);
        loginButton.setText("登录");
        loginButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String refused = PassportSDK.getInstance().smsLogin(phoneView.getText().toString().trim(),
                        codeView.getText().toString().trim());
                if (refused != null) {
                    Toast.makeText(getContext(), refused, Toast.LENGTH_SHORT).show();
                }
            }
        });
        codeRow.addView(loginButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.END | Gravity.CENTER_VERTICAL));
        codeRow.setVisibility(GONE);
        column.addView(codeRow);
    }

    /** closes the code entry: the issued code lapses and the entries are cleared */
    public void close() {
        codeView.setText("");
        if (codeRow.getVisibility() == VISIBLE) {
            codeRow.setVisibility(GONE);
            PassportSDK.getInstance().onSmsCheckCodeView(false);
        }
    }

    /** the SDK's views find their ids by name among the app's resources */
    private static int idOf(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "id", context.getPackageName());
        return id != 0 ? id : View.generateViewId();
    }
}
