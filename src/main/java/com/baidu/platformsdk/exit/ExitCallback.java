/*
 * Routes the exit-ad query result: code 0 with response text containing a quoted type key shows
 * ExitAdsDialog, and anything else goes straight to GameExitHelper.destroyGame. Exceptions from
 * those calls are printed.
 */
package com.baidu.platformsdk.exit;

import android.app.Activity;

import com.baidu.gamesdk.OnGameExitListener;
import com.baidu.platformsdk.ICallback;

final class ExitCallback implements ICallback {

    final Activity activity;
    final OnGameExitListener listener;

    ExitCallback(Activity activity, OnGameExitListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void onCallback(int code, String msg, Object data) {
        // The cast sits outside the try, so data must be a String or null.
        String res = (String) data;
        try {
            // A plain text search, not a parse; ExitAdsDialog does the real JSON checks.
            if (code == 0 && res != null && res.contains("\"type\"")) {
                ExitAdsDialog dialog = new ExitAdsDialog(activity, res, listener);
                dialog.show();
            } else {
                GameExitHelper.destroyGame(activity, listener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
