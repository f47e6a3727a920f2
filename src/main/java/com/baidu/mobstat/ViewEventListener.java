/*
 * Handles a view click reported by ViewEventDispatcher by building the view's path, name, label
 * and custom properties. It optionally reports these as an event through BDStatCore, and always
 * passes them to EventRecorder along with the touch position and any web-view path. The touch
 * position comes from AutoTracker's last recorded finger release, turned into an offset inside the
 * view and a percentage of its size. Page, current page and custom page are passed as empty
 * strings, and the extra array is passed empty.
 */
package com.baidu.mobstat;

import android.app.Activity;
import android.content.Context;
import android.graphics.PointF;
import android.text.TextUtils;
import android.view.View;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ViewEventListener implements ViewEventDispatcher.ClickListener {

    @Override
    public void onViewClick(View target, boolean shouldLog, Activity activity) {

        // The activity and the target are both needed for the path, the context and the class
        // names, so a null in either skips the click entirely.
        if (activity == null)
            return;

        if (target == null)
            return;

        ViewEventHelper.onViewClick(target, activity);

        BottomLogger traceLogger = BottomLogger.getInstance();
        if (traceLogger.isEnabled() && shouldLog) {
            traceLogger.logDebug("OnEvent view:" + target.getClass().getName() + "; content:" +
                    ViewUtils.getViewContent(target) +
                    "; activity:" + activity.getClass().getName());
        }

        BottomLogger logger = BottomLogger.getInstance();
        if (logger.isEnabled()) {
            logger.logDebug("OnEvent view:" + target.getClass().getName() + "; content:" +
                    ViewUtils.getViewContent(target) +
                    "; activity:" + activity.getClass().getName());
        }


        // 扩展参数
        JSONArray path = ViewUtils.buildViewPath(activity, target);
        String viewName = ViewUtils.getViewName(target);
        Map<String, String> customProps = ViewUtils.getCustomProperties(target); // 获取自定义属性

        // 描述
        String label = ViewUtils.getViewLabel(target);

        Context context = activity.getApplicationContext();
        String page = "";
        // The click time in milliseconds, passed as the event's duration argument.
        long clickTime = System.currentTimeMillis();
        JSONArray ods = new JSONArray();

        String pageName = activity.getClass().getName();

        String curPage = "";
        String customPage = "";

        if (shouldLog) {
            // shouldLog gates only this statistics event and the first debug log; EventRecorder
            // below records every click that gets this far.
            BDStatCore.instance().onEvent(context, page, label, 1, clickTime, path, ods, pageName, curPage, viewName, customProps);
        }
        // build position JSON
        JSONObject position = buildPositionJson(activity, target, AutoTracker.getInstance().getLastTouchPoint());
        // or get view path from webview
        String jspath = getViewPath(activity, target);
        String recordName = ViewUtils.getRecordName(target);
        EventRecorder.getInstance().record(context, page, recordName, 1, clickTime, pageName, path, customPage, ods, viewName, customProps, position, jspath);

    }

    // 获取点击位置相关信息
    private JSONObject buildPositionJson(Activity activity, View target, PointF touchPoint) {

        // No position is built when no release was ever captured.
        if (touchPoint == null)
            return null;

        int[] location = new int[2];
        target.getLocationOnScreen(location);
        float xDp = touchPoint.x - location[0];
        float yDp = touchPoint.y - location[1];
        if (xDp < 0) xDp = 0;
        // A touch at raw (50, 300) over a view at (100, 280) gives x = -50, clamped to 0, and y =
        // 20; clamping keeps a release outside the view's left or top edge from going negative.
        if (yDp < 0) yDp = 0;

        xDp = UnitConverter.offsetToDp(activity, xDp);
        yDp = UnitConverter.offsetToDp(activity, yDp);

        float width = UnitConverter.sizeToDp(activity, ViewUtils.getViewWidth(target));
        float height = UnitConverter.sizeToDp(activity, ViewUtils.getViewHeight(target));

        // Guards the percentage division below; a zero-sized view yields no position.
        if (width == 0 || height == 0)
            return null;

        JSONObject position = new JSONObject();

        try {
            DecimalFormat df = new DecimalFormat("0.0");
            DecimalFormatSymbols symbol = new DecimalFormatSymbols();
            // Forcing '.' keeps a number like 12.5 from being written as 12,5 under locales that
            // use a comma.
            symbol.setDecimalSeparator('.');
            df.setDecimalFormatSymbols(symbol);

            position.put("x", df.format(xDp));
            position.put("y", df.format(yDp));
            // Percent of the view's size: an x of 30 in a view 120 wide gives an xp of "25.0".
            position.put("xp", df.format(xDp * 100f / width));
            position.put("yp", df.format(yDp * 100f / height));
        } catch (Exception e) {
        }

        // If a put fails, the exception is swallowed and the object is returned with whatever keys
        // were already set.
        return position;
    }

    private String getViewPath(Activity activity, View view) {

        String viewPath = "";

        if (activity == null || view == null)
            return viewPath;

        View root = ViewUtils.findRootView(view, activity);
        View jsWebView = ViewUtils.findWebView(root);
        // Without a web view under the root, the path stays an empty string rather than null.
        if (jsWebView == null)
            return viewPath;

        String fromWeb = ViewPathResolver.getInstance().resolve(activity, root, jsWebView);
        if (!TextUtils.isEmpty(fromWeb))
            viewPath = fromWeb;

        return viewPath;
    }


}
