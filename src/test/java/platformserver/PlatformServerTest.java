/*
 * Checks that the SDK's key exchange recovers after the server that issued its stored key is
 * replaced by a fresh one. Each test starts a new server through GameStage and sets the shared
 * ProtocolContext app key and id before any request is made. Every request runs on one worker
 * thread, never the test thread, and waits at most 30 seconds. Any failure code the SDK reports is
 * written into the failure array. tearDown stops the worker before it stops the server.
 */
package platformserver;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.config.ProtocolContext;
import com.baidu.platformsdk.config.RequestExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/** The stand-in's key exchange through the SDK's own request classes (the first round trip is PlatformRoundTripTest's). */
@RunWith(RobolectricTestRunner.class)
public class PlatformServerTest {
    private PlatformServer server;
    private Context context;
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    /**
     * Holds the last failure code the callback got. Integer.MIN_VALUE means none has arrived yet.
     * It is an array so that the anonymous callback can write to it.
     */
    private final int[] failure = {Integer.MIN_VALUE};

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = GameStage.start();
        ProtocolContext.getInstance().appKey = "test-app-key";
        ProtocolContext.getInstance().appId = 4711;
    }

    @After
    public void tearDown() {
        worker.shutdownNow();
        GameStage.stop(server);
    }

    private <T> T onWorker(Callable<T> call) throws Exception {
        // A request that hangs makes the test fail with a TimeoutException after 30 seconds
        // instead of blocking the run; an exception thrown inside the call comes out wrapped in an
        // ExecutionException.
        return worker.submit(call).get(30, TimeUnit.SECONDS);
    }

    private final ICallback<Object> recordFailure = new ICallback<Object>() {
        @Override
        public void onCallback(int code, String message, Object data) {
            failure[0] = code;
        }
    };

    /** A client still holding an earlier server's key is sent the new key again, and gets a session. */
    @Test
    public void staleStoredKeyIsReplaced() throws Exception {
        assertTrue(onWorker(() -> RequestExecutor.executeWithRetry(context, recordFailure)));
        // After the restart, the client still holds the key from the first exchange.
        // executeWithRetry must still succeed with it, and executeOnce then shows that a single
        // attempt works with the key that replaced it.
        server.stop();
        server = GameStage.start();
        assertTrue(onWorker(() -> RequestExecutor.executeWithRetry(context, recordFailure)));
        assertTrue(onWorker(() -> RequestExecutor.executeOnce(context, recordFailure)));
    }
}
