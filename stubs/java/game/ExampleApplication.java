/*
 * Stands in for the game that embeds the SDK (the game itself can't be had here): its Application,
 * which does what a game's Application does with the SDK and no more.
 */
package game;

import android.app.Application;

import com.baidu.gamesdk.BDGameSDK;

public class ExampleApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		BDGameSDK.initApplication(this);
	}
}
