/*
 * Shows the account-forbidden dialog from one message that packs a phone number, a title and a
 * description separated by '#'. Any missing or empty part is replaced by a localized default
 * string. The description and phone are joined into the dialog's content, and the dialog's only
 * button dismisses it before calling the optional DialogCallback.
 */
package com.baidu.platformsdk.a.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.View;

import com.baidu.platformsdk.a.dialog.AccountForbiddenDialog;
import com.baidu.platformsdk.resource.ResourceUtil;

public final class AccountForbiddenHelper {

	/**
	 * One-based positions of each field in the split message; indexes only sets the size of the
	 * parsed array, and each lookup subtracts one.
	 */
	static final class ForbiddenFieldIndex {
		public final static int descIndex = 3;
		public final static int phoneIndex = 1;
		public final static int titleIndex = 2;
		private final static int[] indexes = {
			phoneIndex, titleIndex, descIndex
		};
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public static void showAccountForbidden(final Context context, final String message, final DialogCallback callback) {
		final AccountForbiddenDialog dialog = new AccountForbiddenDialog(context);
		dialog.setButton(context.getString(ResourceUtil.getResourceId(context, "bdp_dialog_accountforbidden_ok", "string")),
			new View.OnClickListener() {
			@Override
			public final void onClick(View view) {
				dialog.dismiss();
				// The callback may be null; the dialog is dismissed either way.
				if (callback != null) {
					callback.onCallback();
				}
			}
		});

		// "phone#title#desc"; missing parts fall back to the default strings
		String[] arr = new String[ForbiddenFieldIndex.indexes.length];
		if (message != null && !message.isEmpty()) {
			// Example: "a#b#c" gives phone a, title b and description c. Parts beyond the third
			// are dropped by the copy length. "a##c" leaves the title empty, so the default title
			// is used, and "a#b#" loses its trailing empty part in split, so the description falls
			// back too.
			String[] parts = message.split("#");
			System.arraycopy(parts, 0, arr, 0, Math.min(parts.length, arr.length));
		}
		String phone = (arr[ForbiddenFieldIndex.phoneIndex - 1] != null && !arr[ForbiddenFieldIndex.phoneIndex - 1].isEmpty()) ?
				arr[ForbiddenFieldIndex.phoneIndex - 1] :
				context.getString(ResourceUtil.getResourceId(context, "bdp_dialog_accountforbidden_phonenumber", "string"));
		String title = (arr[ForbiddenFieldIndex.titleIndex - 1] != null && !arr[ForbiddenFieldIndex.titleIndex - 1].isEmpty()) ?
				arr[ForbiddenFieldIndex.titleIndex - 1] :
				context.getString(ResourceUtil.getResourceId(context, "bdp_dialog_accountforbidden_title", "string"));
		String desc = (arr[ForbiddenFieldIndex.descIndex - 1] != null && !arr[ForbiddenFieldIndex.descIndex - 1].isEmpty()) ?
				arr[ForbiddenFieldIndex.descIndex - 1] :
				context.getString(ResourceUtil.getResourceId(context, "bdp_dialog_accountforbidden_desc", "string"));
		// Content is the description, a space, then the phone, e.g. "c a" for the example above,
		// so the linkified number ends the message.
		desc = new StringBuilder(desc).append(" ")
				.append(phone).toString();

		dialog.setTitle(title);
		// Assigned before show so onInflateView sees the final title and content.
		dialog.content = desc;
		dialog.show();
	}

}
