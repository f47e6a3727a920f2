/*
 * Exit-time dialog that shows ads described by a JSON string and offers to quit or stay. The
 * constructor pre-checks the JSON and sets skipAds, and show() then either goes straight to
 * GameExitHelper.destroyGame or displays the dialog. onInflateView parses the same JSON again and
 * builds a single-game, up-to-three-games or web page view from the type field. It saves NextTag
 * for the next GameTagRequest and ends the process when no view could be built. Download buttons
 * open an entry's URL through a browser chooser and record a log event.
 */
package com.baidu.platformsdk.exit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Process;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.gamesdk.OnGameExitListener;
import com.baidu.platform.util.PrefsStore;
import com.baidu.platformsdk.image.ImageLoader;
import com.baidu.platformsdk.resource.ResourceUtil;
import com.baidu.platformsdk.utils.LogStore;
import com.baidu.platformsdk.utils.WebViewSetup;
import com.baidu.platformsdk.widget.BaseDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 退出游戏时显示的广告弹窗
 */
public final class ExitAdsDialog extends BaseDialog {
	/**
	 * Raw JSON is kept so onInflateView can parse it a second time.
	 */
	String adsJson;
	LinearLayout contentLayout;

	OnGameExitListener exitListener;

	/**
	 * Set only in the constructor and read by show(); true means the dialog is never displayed.
	 */
	boolean skipAds = false;

	public ExitAdsDialog(Context context, String adsJson,
			OnGameExitListener exitListener) {
		super(context);
		this.adsJson = adsJson;
		this.exitListener = exitListener;
		try {
			JSONObject adsObject = new JSONObject(adsJson);
			// optInt gives 0 when type is absent or not a number. Type 0 passes both checks below,
			// so it is not skipped, but onInflateView later builds no view for it.
			int type = adsObject.optInt("type", 0);
			// 类型3，不存在URL，或URL内容为null， 都不显示
			if (type == 3) {
				// get throws when url is absent, and the catch turns that into skipAds; otherwise
				// the value is compared with the text null.
				if (adsObject.get("url").equals("null")) {
					skipAds = true;
				}
			}
			// 类型1或2，data对象不存在，或为[], 都不显示
			if (type == 1 || type == 2) {
				// getJSONArray throws when data is missing or not an array, which also reaches the
				// catch, so only a non-empty array keeps the ads. Type 1 with an empty downloadUrl
				// still passes here.
				if (adsObject.getJSONArray("data") != null &&
						adsObject.getJSONArray("data").length() == 0) {
					skipAds = true;
				}
			}

		} catch (Exception e) {
			// Malformed JSON and every other failure in the checks mean no ads are shown.
			skipAds = true;
			e.printStackTrace();
		}
	}

	@Override
	public final View onInflateView(LayoutInflater inflater) {
		View taskLayout = inflater.inflate(ResourceUtil.getResourceId(context,
						"bdp_dialog_exit_ads_parents", "layout"),
				null
		);
		contentLayout = (LinearLayout) taskLayout.findViewById(ResourceUtil
				.getResourceId(context, "game_content", "id"));
		View btnA = taskLayout.findViewById(ResourceUtil
				.getResourceId(context, "btnA", "id"));

		// Quit button: with a listener, it notifies the game and destroys the SDK; without one, it
		// kills this process outright.
		btnA.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (exitListener != null) {
					exitListener.onGameExit();
					BDGameSDK.destroy();
				} else {
					Process.killProcess(Process.myPid());
					System.exit(0);
				}
			}
		});

		View btnB = taskLayout.findViewById(ResourceUtil
				.getResourceId(context, "btnB", "id"));

		// The stay button only closes the dialog.
		btnB.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});

		View adsView = null;
		// 将ads对象解析一下，根据类型显示不同布局
		try {
			JSONObject adsObject = new JSONObject(adsJson);
			int type = adsObject.optInt("type", 0);
			// Any type other than 1, 2 or 3 leaves adsView null, and the process ends below.
			switch (type) {
				case 1:
					adsView = buildSingleAdView(inflater, adsObject);
					break;
				case 2:
					adsView = buildThreeAdsView(inflater, adsObject);
					break;
				case 3:
					// The WebView is created before the URL check and is simply dropped when the
					// URL is empty.
					adsView = new WebView(context);
					String wallUrl = adsObject.optString("url");
					if (TextUtils.isEmpty(wallUrl)) {
						adsView = null;
						break;
					}
					android.webkit.WebView webView = (android.webkit.WebView) adsView;
					// The cast requires the dialog's context to be an Activity, which ExitCallback
					// passes.
					Activity activity = (Activity) context;
					WebViewSetup.setupWebView(activity, webView);
					webView.loadUrl(wallUrl);
					break;
			}
			// Runs only when nothing above threw a JSONException. optString stores an empty string
			// when NextTag is absent, and GameTagRequest sends this value as PreviousTag next
			// time.
			PrefsStore.getInstance(context).putString("PreviousTag", adsObject.optString("NextTag"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Reached for unknown types, an empty web URL, an empty first downloadUrl or any build
		// failure.
		if (adsView == null) {
			// 无广告时直接结束进程
			Process.killProcess(Process.myPid());
			System.exit(0);
		} else {
			// The view event is recorded only when an ad view was built.
			LogStore.getInstance(getContext()).record("adsdialog_view");
			contentLayout.addView(adsView);
		}
		return taskLayout;
	}

	/**
	 * 单个游戏的广告布局
	 *
	 * @param inflater LayoutInflater
	 * @param adsJson  广告JSONObject对象
	 * @return 填好内容的View, 无数据或无下载地址时返回null
	 */
	private View buildSingleAdView(LayoutInflater inflater, JSONObject adsJson) {
		try {
			JSONArray dataArray = adsJson.getJSONArray("data");
			if (dataArray == null || dataArray.length() == 0) {
				return null;
			}
			View adView = inflater.inflate(
					ResourceUtil.getResourceId(context, "bdp_dialog_exit_ads_single",
							"layout"), null);
			// Only the first entry of data is shown; any further entries are ignored.
			String videoCover = dataArray.getJSONObject(0).optString("videoPoster");
			String appName = dataArray.getJSONObject(0).optString("appName");
			String gameDesc = dataArray.getJSONObject(0).optString("gameDesc");
			final String downloadUrl = dataArray.getJSONObject(0).optString("downloadUrl");
			// An empty URL returns null, so onInflateView will end the process.
			if (TextUtils.isEmpty(downloadUrl)) {
				return null;
			}

			ImageView gameImage = (ImageView) adView.findViewById(ResourceUtil
					.getResourceId(context, "game_image", "id"));

			ImageLoader.initialize(getContext());
			ImageLoader.getInstance().displayImage(videoCover, gameImage);

			TextView gameName = (TextView) adView.findViewById(ResourceUtil
					.getResourceId(context, "game_name", "id"));
			gameName.setText(appName);

			TextView desc = (TextView) adView.findViewById(ResourceUtil
					.getResourceId(context, "game_desc", "id"));
			desc.setText(gameDesc);

			View downloadButton = adView.findViewById(ResourceUtil
					.getResourceId(context, "game_download", "id"));
			downloadButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					openDownload(downloadUrl);
				}
			});

			return adView;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 最多三个游戏的广告布局
	 *
	 * @param inflater LayoutInflater
	 * @param adsJson  广告JSONObject对象
	 * @return 填好内容的View, 无数据时返回null
	 */
	private View buildThreeAdsView(LayoutInflater inflater, JSONObject adsJson) {
		try {
			JSONArray dataArray = adsJson.getJSONArray("data");
			if (dataArray == null || dataArray.length() == 0) {
				return null;
			}
			View adView = inflater.inflate(
					ResourceUtil.getResourceId(context, "bdp_dialog_exit_ads_three",
							"layout"), null);
			// Slots item1 to item3 are filled in order. With two entries, item1 and item2 get data
			// and item3 keeps its inflated defaults; entries past the third are ignored.
			for (int i = 1; i <= 3; i++) {
				View itemView = adView.findViewById(ResourceUtil
						.getResourceId(context, "item" + i, "id"));
				if (dataArray.length() >= i) {
					JSONObject item = dataArray.getJSONObject(i - 1);
					String gameCover = item.optString("icon");
					String gameName = item.optString("appName");
					String gameDesc = item.optString("gameDesc");
					// Unlike the single layout, an empty downloadUrl is not rejected here.
					final String url = item.optString("downloadUrl");

					ImageView gameImage = (ImageView) itemView.findViewById(ResourceUtil
							.getResourceId(context, "game_icon", "id"));

					ImageLoader.initialize(getContext());
					ImageLoader.getInstance().displayImage(gameCover, gameImage);

					TextView name = (TextView) itemView.findViewById(ResourceUtil
							.getResourceId(context, "game_name", "id"));
					name.setText(gameName);

					TextView desc = (TextView) itemView.findViewById(ResourceUtil
							.getResourceId(context, "game_desc", "id"));
					desc.setText(gameDesc);
					View download = itemView.findViewById(ResourceUtil
							.getResourceId(context, "game_download", "id"));

					// Each listener captures its own url, so every slot opens its own entry.
					download.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							openDownload(url);
						}
					});
				}
			}
			return adView;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 用浏览器打开下载地址
	 *
	 * @param url String
	 */
	public final void openDownload(String url) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		Uri content_url = Uri.parse(url);
		intent.setData(content_url);
		getContext().startActivity(Intent.createChooser(intent, "请选择浏览器"));
		LogStore.getInstance(getContext()).record("adsdialog_download");
	}

	@Override
	public final void show() {

		// With skipAds set, the exit goes straight to destroyGame and the dialog is never shown.
		if (skipAds) {
			GameExitHelper.destroyGame((Activity) context, exitListener);
		} else {
			super.show();
		}
	}

}
