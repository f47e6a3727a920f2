/*
 * Runs the example game end to end under Robolectric and plays the system's part in starting
 * Activities and returning their results. One loop idles the main looper in 20 ms steps, pushes
 * each newly started Activity onto a local stack, pops finished ones and hands back their results,
 * then taps guest login and the real-name close button when they are on screen. It stops once
 * ExampleActivity.answers holds two answers or 500 rounds have run, and the server is always
 * stopped.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.baidu.platformsdk.resource.ResourceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import platformserver.GameStage;
import platformserver.PlatformServer;

/**
 * Runs the game's example (ExampleApplication, ExampleActivity) under Robolectric against the
 * platform server stand-in and prints what the SDK's callbacks answered. Each Activity the SDK
 * starts is opened in turn, as the system would, and its pages are answered as a user would: the
 * login page with its guest login control, the real-name page (not compulsory here) by closing it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public class ExampleGameRun {

    @Test
    public void run() throws Exception {
        PlatformServer server = GameStage.start();
        try {
            System.out.println("platform server stand-in on " + server.baseUrl());
            // the device has been up a while (the SDK ignores a second login start within 1 s)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            // frames come at the display's pace (the real-name page lays itself out again every frame)
            ShadowChoreographer.setPaused(true);
            // the Activity stack, as the system keeps it: the one on top pauses when it starts the next,
            // and a finished one hands its result back to the one that started it for a result
            List<ActivityController<? extends Activity>> stack = new ArrayList<>();
            List<Intent> forResult = new ArrayList<>();
            stack.add(Robolectric.buildActivity(ExampleActivity.class).setup());
            View tapped = null;
            // 500 rounds of 20 ms is 10 s of looper time; the loop also ends early once two
            // answers are in.
            for (int i = 0; i < 500 && ExampleActivity.answers.size() < 2; i++) { // up to 10 s of device time
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                ShadowActivity.IntentForResult r;
                // Only starts for a result from the bottom Activity, ExampleActivity, are
                // recorded; a popped Activity gets its result passed back only if its Intent is
                // among these.
                while ((r = shadowOf(stack.get(0).get()).getNextStartedActivityForResult()) != null) {
                    forResult.add(r.intent);
                }
                // New starts are taken from the application's shadow, so whichever Activity or
                // context started one, it is found here.
                Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                if (next != null && next.getComponent() != null) {
                    System.out.println("opens " + next.getComponent().getShortClassName());
                    // The current top is paused before the new one is set up, in the order the
                    // system uses.
                    stack.get(stack.size() - 1).pause();
                    stack.add(Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                            .asSubclass(Activity.class), next).setup());
                }
                Activity top = stack.get(stack.size() - 1).get();
                if (top.isFinishing() && stack.size() > 1) {
                    // The finished top is taken through pause, stop and destroy before the
                    // Activity beneath it resumes.
                    stack.remove(stack.size() - 1).pause().stop().destroy();
                    // filterEquals compares action, data, type, class, component and categories
                    // but not extras, so the match holds even if extras were added.
                    if (forResult.stream().anyMatch(top.getIntent()::filterEquals)) {
                        shadowOf(stack.get(stack.size() - 1).get()).receiveResult(top.getIntent(),
                                shadowOf(top).getResultCode(), shadowOf(top).getResultIntent());
                    }
                    stack.get(stack.size() - 1).resume();
                    // Nothing is tapped in the round that pops an Activity; the resumed one is
                    // looked at in the next round.
                    continue;
                }
                // the user taps the login page's guest login, then closes the real-name page (the
                // server stand-in does not make it compulsory)
                for (String control : new String[] {"sapi_third_guest", "imgClose"}) {
                    View v = top.findViewById(ResourceUtil.getResourceId(top, control, "id"));
                    // tapped holds the last view clicked, so a control that stays on screen is not
                    // clicked again on every round.
                    if (v != null && v != tapped && v.isShown()) {
                        System.out.println("taps " + control);
                        tapped = v;
                        v.performClick();
                    }
                }
                // A real-time pause gives background threads, such as the server's, time to
                // answer, since idling the looper only moves the clock.
                Thread.sleep(20);
            }
            System.out.println("answers: " + ExampleActivity.answers);
            assertEquals(2, ExampleActivity.answers.size());
        } finally {
            GameStage.stop(server);
        }
    }
}
