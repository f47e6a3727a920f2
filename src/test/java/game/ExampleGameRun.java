package game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.baidu.platformsdk.config.AppConfig;
import com.baidu.platformsdk.config.ProtocolContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

import platformserver.PlatformServer;

/**
 * Runs the game's example (ExampleApplication, ExampleActivity) under Robolectric against the
 * platform server stand-in and prints what the SDK's callbacks answered. Each Activity the SDK
 * starts is opened in turn, as the system would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public class ExampleGameRun {

    @Test
    public void run() throws Exception {
        PlatformServer server = new PlatformServer().start();
        try {
            AppConfig.setServerUrl(server.baseUrl());
            ProtocolContext.getInstance().setSession(null);
            System.out.println("platform server stand-in on " + server.baseUrl());
            // the device has been up a while (the SDK ignores a second login start within 1 s)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            Robolectric.buildActivity(ExampleActivity.class).setup();
            for (int i = 0; i < 500 && ExampleActivity.answers.size() < 2; i++) { // up to 10 s of device time
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                if (next != null && next.getComponent() != null) {
                    System.out.println("opens " + next.getComponent().getShortClassName());
                    Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                            .asSubclass(Activity.class), next).setup();
                }
                Thread.sleep(20);
            }
            System.out.println("answers: " + ExampleActivity.answers);
        } finally {
            server.stop();
            AppConfig.setServerUrl(null);
        }
    }
}
