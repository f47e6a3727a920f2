/*
 * Shows a modal download-progress dialog that can't be cancelled by back or by outside touches.
 * updateProcess writes the percentage into both its label and its progress bar.
 */
package com.baidu.platformsdk.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.platformsdk.resource.ResourceUtil;

public class DownloadApkDialog extends BaseDialog {

    private String des;
    private TextView txtDes;
    private ProgressBar progressBar;
    private Object sync = new Object();
    private int loadingCount;

    public DownloadApkDialog(Context context) {
        super(context, ResourceUtil.getResourceId(context, "bdp_dialog_style", "style"));
        // With cancelling turned off, only code can close this dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected View onInflateView(LayoutInflater inflater) {
        View view = inflater.inflate(ResourceUtil.getResourceId(getContext(), "bdp_dialog_download_app_loading", "layout"), null);

        progressBar = (ProgressBar) view.findViewById( ResourceUtil.getResourceId(getContext(),"progressBar","id"));
        txtDes = (TextView) view.findViewById( ResourceUtil.getResourceId(getContext(),"txtDes","id") );

        return view;
    }



    /**
     * Both views are null until inflation, so calls made before then are ignored. A value of 42
     * sets the label to the downloading string followed by "(42%)" and sets the bar to 42.
     */
    public void updateProcess( int process ){
        if ( txtDes != null ) {
            String text = getContext().getString(ResourceUtil.getResourceId(getContext(),"bd_downloading","string"));
            text+="("+process+"%)";
            txtDes.setText(text);
        }
        if ( progressBar != null ){
            progressBar.setProgress(process );
        }
    }
}
