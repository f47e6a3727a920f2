/*
 * Stands in for the game that embeds the SDK (the game itself can't be had here): its first
 * Activity, which calls init with the game's settings and then login, and prints what the SDK's
 * callbacks answer.
 */
package game;

import android.app.Activity;
import android.os.Bundle;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.gamesdk.BDGameSDKSetting;
import com.baidu.gamesdk.IResponse;

public class ExampleActivity extends Activity {

	/** The app id and key the game got from the platform (the server stand-in accepts any non-empty key). */
	public static final long APP_ID = 100001L;
	public static final String APP_KEY = "example-app-key";

	/** What the callbacks answered, in order, e.g. "init 0 ..." and "login 0 ...". */
	public static final java.util.List<String> answers = new java.util.ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BDGameSDKSetting setting = new BDGameSDKSetting();
		setting.setAppID(APP_ID);
		setting.setAppKey(APP_KEY);
		setting.setDomain(BDGameSDKSetting.Domain.RELEASE);
		setting.setOrientation(BDGameSDKSetting.Orientation.LANDSCAPE);
		BDGameSDK.init(this, setting, new IResponse<Void>() {
			@Override
			public void onResponse(int resultCode, String resultDesc, Void extraData) {
				answer("init", resultCode, resultDesc);
				if (resultCode == 0) {
					login();
				}
			}
		});
	}

	private void login() {
		BDGameSDK.login(new IResponse<Void>() {
			@Override
			public void onResponse(int resultCode, String resultDesc, Void extraData) {
				answer("login", resultCode, resultDesc);
				if (resultCode == 0) {
					System.out.println("uid " + BDGameSDK.getLoginUid() + ", logged in " + BDGameSDK.isLogined());
				}
			}
		});
	}

	private static void answer(String call, int resultCode, String resultDesc) {
		String line = call + " " + resultCode + " " + resultDesc;
		answers.add(line);
		System.out.println(line);
	}
}
