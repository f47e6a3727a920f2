/*
 * Static helpers that color or embolden a range of a string on a TextView, and that show short
 * toasts from raw text or from a string resource name. Each span helper builds a new
 * SpannableString, so setText replaces any spans the view showed before.
 */
package com.baidu.platformsdk.pay.model;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.platformsdk.resource.ResourceUtil;
import com.baidu.platformsdk.utils.Logger;

public final class PayTextStyler {

	public static void setBoldSpan(TextView textView, String text, int start, int end) {
		SpannableString spanStr = new SpannableString(text);
		// Start and end must lie within text, or setSpan throws. Bold and color extend to text
		// inserted at the end, while the 1.2x size does not.
		spanStr.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		spanStr.setSpan(new ForegroundColorSpan(0xfff50669), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		spanStr.setSpan(new RelativeSizeSpan(1.2f), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		textView.setText(spanStr);
	}
	
	public static void setColorSpan(TextView textView, String text, int color, int start, int end) {
		SpannableString spanStr = new SpannableString(text);
		// The indices are not checked, so callers must keep end no greater than text.length().
		spanStr.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		textView.setText(spanStr);
	}

	public static void setColorSpanHead(TextView textView, String text, int color, int start) {
		SpannableString spanStr = new SpannableString(text);
		// Here start is the end of the colored range, which always begins at index 1; e.g. text
		// "a123" with start 3 colors "12". The inclusive flag lets text inserted at index 1 take
		// the color.
		spanStr.setSpan(new ForegroundColorSpan(color), 1, start, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		textView.setText(spanStr);
	}

	public static void showStringToast(Context context, String key) {
        // The key is looked up as a string resource name, and the resulting id is passed to Toast.
        Toast.makeText(context, ResourceUtil.getResourceId(context, key, "string"), Toast.LENGTH_SHORT).show();
    }
	
    public static void showToast(Context context, String val) {
        Toast.makeText(context, val, Toast.LENGTH_SHORT).show();
    }

    public static void logPayInfo(Class<?> cls, PayDetail payDetail) {
        cls.getSimpleName();
        Logger.log();
        cls.getSimpleName();
        Logger.log();
        cls.getSimpleName();
        Logger.log();
    }
}
