/*
 * Reads what statistics needs from a view: its display text, label, id name, tag properties, size,
 * root, a contained WebView, and its path from the root. buildViewPath walks up through the
 * parents and puts each level at the front, so the result runs from the root down. Each level's
 * type comes from ViewTypeCodes when registered. findRootView picks the activity's decor view when
 * the view lives in it, and that root ends the walk.
 */
package com.baidu.mobstat;

import android.app.Activity;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 控件信息的读取：文字、id 名、在界面中的路径、所在的网页控件等。
 */
public final class ViewUtils {

    private ViewUtils() {
    }

    /**
     * TextView 的文字，否则为内容描述；都没有时为 ""
     */
    public static String getViewContent(View view) {
        // Non-empty TextView text wins; empty text, or a view that isn't a TextView, falls through
        // to the content description.
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (!TextUtils.isEmpty(text)) {
                return text.toString();
            }
        }
        CharSequence desc = view.getContentDescription();
        return desc == null ? "" : desc.toString();
    }

    /**
     * 从界面根控件到 view 的路径，每层一项：{"p": 类型码（未登记时为类名）, "i": 在父控件中的序号, "id": id 名}
     */
    public static JSONArray buildViewPath(Activity activity, View view) {
        JSONArray path = new JSONArray();
        // The walk stops at this root even if the view hierarchy continues above it.
        View root = findRootView(view, activity);
        View current = view;
        // Levels are collected from the leaf upward and added at the front, so the final order
        // runs from root to leaf.
        java.util.LinkedList<JSONObject> items = new java.util.LinkedList<JSONObject>();
        try {
            while (current != null) {
                JSONObject item = new JSONObject();
                String simpleName = current.getClass().getSimpleName();
                String code = ViewTypeCodes.getInstance().getViewCode(simpleName);
                item.put("p", code != null ? code : simpleName);
                ViewParent parent = current.getParent();
                // A view without a ViewGroup parent, such as the root, gets index 0.
                int index = 0;
                if (parent instanceof ViewGroup) {
                    index = ((ViewGroup) parent).indexOfChild(current);
                }
                item.put("i", index);
                item.put("id", getViewName(current));
                items.addFirst(item);
                // The walk stops at the root, or as soon as the parent is no longer a View.
                if (current == root || !(parent instanceof View)) {
                    break;
                }
                current = (View) parent;
            }
        } catch (JSONException e) {
            BaiduMobStatLogger.getInstance().logError(e);
        }
        // For example, a Button at index 2 in a LinearLayout under the decor gives [decor level,
        // LinearLayout level, {p: Button's code or "Button", i: 2, id: its entry name}].
        for (JSONObject item : items) {
            path.put(item);
        }
        return path;
    }

    /**
     * 控件 id 的资源名，没有 id 时为 ""
     */
    public static String getViewName(View view) {
        int id = view.getId();
        if (id == View.NO_ID) {
            return "";
        }
        try {
            // Only the entry part of the resource name is returned, for example submit for
            // R.id.submit; an id with no resource entry gives an empty string.
            return view.getResources().getResourceEntryName(id);
        } catch (Resources.NotFoundException e) {
            return "";
        }
    }

    /**
     * 控件 tag 为 Map 时，其中的键值作为自定义属性
     */
    public static Map<String, String> getCustomProperties(View view) {
        Object tag = view.getTag();
        // Any non-Map tag, including null, means no properties.
        if (!(tag instanceof Map)) {
            return null;
        }
        Map<String, String> props = new HashMap<String, String>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) tag).entrySet()) {
            // Keys and values go through String.valueOf, so null becomes "null"; keys that are
            // equal after conversion keep the last value seen.
            props.put(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
        }
        return props;
    }

    /**
     * 事件的描述：内容描述优先，否则为控件文字
     */
    public static String getViewLabel(View view) {
        // The content description comes first here, unlike getViewContent, which prefers TextView
        // text.
        CharSequence desc = view.getContentDescription();
        if (!TextUtils.isEmpty(desc)) {
            return desc.toString();
        }
        return getViewContent(view);
    }

    /**
     * 点击记录的名称：控件类名
     */
    public static String getRecordName(View view) {
        return view.getClass().getName();
    }

    public static int getViewWidth(View view) {
        return view.getWidth();
    }

    public static int getViewHeight(View view) {
        return view.getHeight();
    }

    /**
     * 界面内容的根控件；view 不在该界面中时为 view 的根控件
     */
    public static View findRootView(View view, Activity activity) {
        if (activity != null && activity.getWindow() != null) {
            // peekDecorView does not create the decor; before the decor exists, the view's own
            // root is used.
            View decor = activity.getWindow().peekDecorView();
            // The decor is used only when the view is actually in this activity's window; a view
            // in a dialog, for example, gets the dialog's root.
            if (decor != null && decor == view.getRootView()) {
                return decor;
            }
        }
        return view.getRootView();
    }

    /**
     * root 本身或其下的第一个 WebView，没有时为 null
     */
    public static View findWebView(View root) {
        // The search is depth-first in child order, so a WebView nested in an earlier child is
        // found before a later sibling.
        if (root instanceof WebView) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findWebView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
