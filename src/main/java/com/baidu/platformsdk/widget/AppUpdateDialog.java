/*
 * Update prompt dialog showing the download size and an install button, with a close button that
 * dismisses it. setButtonA, setApkSize and setForce only store values; onInflateView applies them
 * when it builds the view, so they take effect only if called before inflation. In forced mode the
 * dialog cannot be cancelled and the close button is hidden.
 */
package com.baidu.platformsdk.widget;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.baidu.platformsdk.resource.ResourceUtil;

import java.math.BigDecimal;

public class AppUpdateDialog extends BaseDialog {
    private String apkSize;

    private TextView txtContent;
    private View installBtn;
    private View closeBtn;
    private boolean force = false;
    private View.OnClickListener listener;

    public AppUpdateDialog(Context context) {
        super(context);
    }

    @Override
    protected View onInflateView(LayoutInflater inflater) {
        View root = inflater.inflate(ResourceUtil.getResourceId(context, "bdp_dialog_app_update", "layout"), null);
        txtContent = (TextView) root.findViewById(ResourceUtil.getResourceId(context, "content_txt", "id"));
        installBtn = root.findViewById(ResourceUtil.getResourceId(context, "install_btn", "id"));
        closeBtn = root.findViewById(ResourceUtil.getResourceId(context, "bdp_dialog_app_update_close", "id"));

        // Html.fromHtml renders the size in orange; if setApkSize was never called, apkSize is
        // null and the text reads "null".
        String strHint = "(资源大小为<font color='#E69153'>" + apkSize + "</font>，建议在wifi网络下更新)";
        txtContent.setText(Html.fromHtml(strHint));

        if (listener != null) {
            installBtn.setOnClickListener(listener);
            installBtn.setVisibility(View.VISIBLE);
        }
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Forced mode disables cancel and hides the close button, leaving the install button, if a
        // listener was set, as the only control.
        if (force) {
            setCancelable(false);
            closeBtn.setVisibility(View.GONE);
        }
        return root;
    }

    public AppUpdateDialog setButtonA(View.OnClickListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Takes a size in bytes and stores it already formatted for the hint text.
     */
    public AppUpdateDialog setApkSize(double apkSize) {
        this.apkSize = getFormatSize(apkSize);
        return this;
    }

    public AppUpdateDialog setForce(boolean force) {
        this.force = force;
        return this;
    }

    /**
     * Divides by 1024 until the value drops below 1024 and labels it with that unit: 500 becomes
     * "500.0Byte", 1536 becomes "1.50K", and 5242880 becomes "5.00M".
     */
    private static String getFormatSize(double size) {
        double kiloByte = size / 1024;
        if (kiloByte < 1) {
            return size + "Byte";
        }

        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            // Building the BigDecimal from Double.toString rounds the decimal form shown by the
            // double, HALF_UP to two places, so 1.005 becomes "1.01".
            BigDecimal result1 = new BigDecimal(Double.toString(kiloByte));
            return result1.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "K";
        }

        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            BigDecimal result2 = new BigDecimal(Double.toString(megaByte));
            return result2.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "M";
        }

        double teraBytes = gigaByte / 1024;
        if (teraBytes < 1) {
            BigDecimal result3 = new BigDecimal(Double.toString(gigaByte));
            return result3.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "G";
        }
        // Sizes of 1024 G and above are shown in T, with no larger unit.
        BigDecimal result4 = new BigDecimal(Double.toString(teraBytes));
        return result4.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "T";
    }
}
