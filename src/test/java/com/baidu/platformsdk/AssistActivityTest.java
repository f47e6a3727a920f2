/*
 * Drives AssistActivity with an ActivityLauncher registered through the static setInvoker. On its
 * first create, AssistActivity starts the launcher's target class for a result and forwards its
 * own extras. When the result arrives, it passes code, description and extra data to the ICallback
 * and finishes. The invoker is taken by the first AssistActivity that runs. A later one with no
 * fresh registration, or one created from saved state, finishes at once without starting anything.
 */
package com.baidu.platformsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * AssistActivity + ActivityLauncher：启动目标界面（带上自己的 extras），把目标返回的结果交给回调一次，然后关闭。
 */
@RunWith(RobolectricTestRunner.class)
public class AssistActivityTest {

    /**
     * Keeps the last callback arguments and a call count, so a second delivery would show up as
     * calls above one.
     */
    static final class Recorder implements ICallback<Object> {
        int calls;
        int code;
        String desc;
        Object data;

        @Override
        public void onCallback(int resultCode, String resultDesc, Object extraData) {
            calls++;
            code = resultCode;
            desc = resultDesc;
            data = extraData;
        }
    }

    /**
     * Extras the target must receive unchanged: action 2 and a parcelable PayOrderInfo.
     */
    private static Intent assistIntent() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AssistActivity.class);
        intent.putExtra("intent_key_action", 2);
        intent.putExtra("order", new PayOrderInfo());
        return intent;
    }

    @Test
    public void startsTargetWithExtrasAndHandsResultBackOnce() {
        Recorder recorder = new Recorder();
        AssistActivity.setInvoker(new ActivityLauncher(recorder, ConcertActivity.class));
        // create() alone is enough for AssistActivity to launch its target; no resume is needed.
        AssistActivity assist = Robolectric.buildActivity(AssistActivity.class, assistIntent()).create().get();

        ShadowActivity.IntentForResult started = shadowOf(assist).getNextStartedActivityForResult();
        assertEquals(ConcertActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(2, started.intent.getIntExtra("intent_key_action", -1));
        assertTrue(started.intent.hasExtra("order"));
        // The activity stays open while it waits for the result.
        assertFalse(assist.isFinishing());

        Intent result = new Intent();
        result.putExtra("intent_key_callback_result_code", -3001);
        result.putExtra("intent_key_callback_result_desc", "cancel");
        result.putExtra("intent_key_callback_extradata", new PayOrderInfo());
        // The three intent_key_callback_* extras are what the launcher maps onto the callback's
        // resultCode, resultDesc and extraData.
        shadowOf(assist).receiveResult(started.intent, Activity.RESULT_OK, result);

        assertEquals(1, recorder.calls);
        assertEquals(-3001, recorder.code);
        assertEquals("cancel", recorder.desc);
        assertTrue(recorder.data instanceof PayOrderInfo);
        assertTrue(assist.isFinishing());

        // 同一结果再次送达不再回调
        shadowOf(assist).receiveResult(started.intent, Activity.RESULT_OK, result);
        assertEquals(1, recorder.calls);
    }

    @Test
    public void targetClosedWithoutResultFinishesWithoutCallback() {
        Recorder recorder = new Recorder();
        AssistActivity.setInvoker(new ActivityLauncher(recorder, ConcertActivity.class));
        AssistActivity assist = Robolectric.buildActivity(AssistActivity.class, assistIntent()).create().get();
        ShadowActivity.IntentForResult started = shadowOf(assist).getNextStartedActivityForResult();

        // A cancelled result with null data: the assist must still finish, but the callback is
        // never invoked, so calls stays 0.
        shadowOf(assist).receiveResult(started.intent, Activity.RESULT_CANCELED, null);

        assertEquals(0, recorder.calls);
        assertTrue(assist.isFinishing());
    }

    @Test
    public void invokerIsTakenOnceAndRecreationFinishes() {
        AssistActivity.setInvoker(new ActivityLauncher(new Recorder(), ConcertActivity.class));
        AssistActivity first = Robolectric.buildActivity(AssistActivity.class, assistIntent()).create().get();
        assertFalse(first.isFinishing());
        assertNotNull(shadowOf(first).getNextStartedActivityForResult());
        // Clearing what the first activity started keeps its launch from being read as one made by
        // the second activity.
        shadowOf(first).clearNextStartedActivities();

        // 没有新登记的调用者：直接关闭，不启动任何界面
        AssistActivity second = Robolectric.buildActivity(AssistActivity.class, assistIntent()).create().get();
        assertTrue(second.isFinishing());
        assertNull(shadowOf(second).getNextStartedActivityForResult());

        // 系统重建（带 savedInstanceState）时也直接关闭
        AssistActivity.setInvoker(new ActivityLauncher(new Recorder(), ConcertActivity.class));
        // create(new Bundle()) passes a non-null savedInstanceState. That alone must make it
        // finish, even though an invoker was registered just before.
        AssistActivity recreated = Robolectric.buildActivity(AssistActivity.class, assistIntent()).create(new Bundle()).get();
        assertTrue(recreated.isFinishing());
        assertNull(shadowOf(recreated).getNextStartedActivityForResult());
    }
}
