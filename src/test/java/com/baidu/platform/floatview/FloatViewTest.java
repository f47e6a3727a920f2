/*
 * Runs the float ball on a real activity's decor view. idle advances the main looper's clock, so
 * animations and the delayed edge slide run only when a test calls it. showBall expects three
 * views to be added, with the ball last. drag sends DOWN, two MOVEs and UP so the ball follows the
 * pointer. tearDown closes the ball and idles until its removal is done, so the next test sees the
 * window unchanged.
 */
package com.baidu.platform.floatview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.platform.AdPlaceResolver;
import com.baidu.platform.PlatformManager;
import com.baidu.platform.util.ResourceIds;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The float ball on the game's window: shown and removed through BDGameSDK, its drag, edge and
 * slide rules, and the close area (the tap that opens the menu page: PlatformJobsTest).
 */
@RunWith(RobolectricTestRunner.class)
public class FloatViewTest {
    private Activity game;
    /**
     * The decor view the ball is added to; child counts are compared against it.
     */
    private ViewGroup window;

    @Before
    public void setUp() {
        // a container page left open by an earlier test would take the page instead of a new start
        PlatformManager.getInstance().containerLauncher.container = null;
        game = Robolectric.buildActivity(Activity.class).setup().get();
        window = (ViewGroup) game.getWindow().getDecorView();
        // Lets work posted during setup finish before any child counts are taken.
        idle(0);
    }

    @After
    public void tearDown() {
        AdPlaceResolver.closeFloatView();
        // 500 ms lets the removal finish, so the ball is gone before the next test.
        idle(500);
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private ImageView showBall() {
        int before = window.getChildCount();
        BDGameSDK.showFloatView(game);
        idle(0);
        // Each show adds three views; the ball is the last and the close area is third from the
        // end.
        assertEquals(before + 3, window.getChildCount());
        return (ImageView) window.getChildAt(window.getChildCount() - 1);
    }

    private void touch(View ball, int action, float x, float y) {
        // The down time is 0 and the event time is now; each event is recycled after dispatch.
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
        ball.dispatchTouchEvent(event);
        event.recycle();
    }

    private void drag(View ball, float fromX, float fromY, float toX, float toY) {
        touch(ball, MotionEvent.ACTION_DOWN, fromX, fromY);
        // A midpoint move comes before the final one, so the ball sees the movement in steps.
        touch(ball, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (fromY + toY) / 2);
        touch(ball, MotionEvent.ACTION_MOVE, toX, toY);
        touch(ball, MotionEvent.ACTION_UP, toX, toY);
    }

    private int drawableOf(ImageView ball) {
        // Drawables are compared by the resource id they were created from, so no image needs
        // decoding.
        return shadowOf(ball.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void showAddsBallToGameWindowAndCloseRemovesIt() {
        int before = window.getChildCount();
        ImageView ball = showBall();
        assertSame(window, ball.getParent());
        // A new ball starts at the left edge.
        assertEquals(0f, ball.getX(), 0f);

        BDGameSDK.closeFloatView(game);
        idle(500);
        assertNull(ball.getParent());
        assertEquals(before, window.getChildCount());
    }

    @Test
    public void releasedBallSnapsToNearestEdgeThenSlidesHalfOut() {
        ImageView ball = showBall();
        int width = window.getWidth();
        int size = ball.getWidth();

        // dragged to the right half and above the top: snaps right, stays inside vertically
        drag(ball, 10, 200, width * 0.6f, -500);
        idle(300);
        // Example: in a window 1080 wide, the release at x 648 is past the middle, so the ball
        // ends at 1080 minus its size, and the y of -500 is clamped to 0.
        assertEquals(width - size, ball.getX(), 0.5f);
        assertEquals(0f, ball.getY(), 0f);
        assertEquals(ResourceIds.getDrawableId(game, "bd_suspension_window_normal"), drawableOf(ball));

        // left alone: half of it slides out over the right edge
        AdPlaceResolver.setUnreadCount(2);
        // The unread count is set while the ball rests at the edge; after the slide delay the ball
        // shows the _last drawable.
        idle(FloatView.EDGE_SLIDE_DELAY + 300);
        // Half out on the right, x is the width minus half the size: with a 60-pixel ball, 1080 -
        // 30 = 1050.
        assertEquals(width - size / 2f, ball.getX(), 0.5f);
        assertEquals(ResourceIds.getDrawableId(game, "bd_suspension_left_window_normal_last"), drawableOf(ball));

        // dragged back into the left half: snaps left
        drag(ball, width - 5, 50, width * 0.4f, 60);
        idle(300);
        // Grabbed near the right edge and released at 0.4 of the width, left of the middle, so it
        // snaps to x 0.
        assertEquals(0f, ball.getX(), 0.5f);
    }

    @Test
    public void touchingStopsTheSlideAndBringsTheBallBack() {
        ImageView ball = showBall();
        int size = ball.getWidth();
        // Left untouched after showing, it slides half out over the left edge, to x -size/2.
        idle(FloatView.EDGE_SLIDE_DELAY + 300);
        assertEquals(-size / 2f, ball.getX(), 0.5f);

        // Touching brings it back to x 0 with the normal drawable, and while it is held, no new
        // slide starts after another delay.
        touch(ball, MotionEvent.ACTION_DOWN, 5, 5);
        idle(FloatView.EDGE_SLIDE_DELAY + 300);
        assertEquals(0f, ball.getX(), 0.5f);
        assertEquals(ResourceIds.getDrawableId(game, "bd_suspension_window_normal"), drawableOf(ball));
        // CANCEL ends the held touch so the ball is settled before tearDown.
        touch(ball, MotionEvent.ACTION_CANCEL, 5, 5);
    }

    @Test
    public void droppedOnCloseAreaTheBallIsClosed() {
        ImageView ball = showBall();
        // The close area is the third child from the end, two below the ball.
        View closeArea = window.getChildAt(window.getChildCount() - 3);
        float dropX = (closeArea.getLeft() + closeArea.getRight()) / 2f;
        float dropY = (closeArea.getTop() + closeArea.getBottom()) / 2f;
        float size = ball.getWidth();

        // DOWN at the ball's centre, then a single move straight to the close area's centre.
        touch(ball, MotionEvent.ACTION_DOWN, size / 2, ball.getY() + size / 2);
        touch(ball, MotionEvent.ACTION_MOVE, dropX, dropY);
        // The close area becomes visible during the drag.
        assertEquals(View.VISIBLE, closeArea.getVisibility());
        touch(ball, MotionEvent.ACTION_UP, dropX, dropY);
        idle(500);

        assertNull(ball.getParent());
        assertNotSame(View.VISIBLE, closeArea.getVisibility());
        // Dropping on the close area removes the ball and hides the area without starting any
        // page.
        assertFalse(shadowOf(game).getNextStartedActivity() != null);
    }
}
