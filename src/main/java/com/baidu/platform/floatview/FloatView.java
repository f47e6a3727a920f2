/*
 * Adds the float ball, its close drop zone and a message bubble straight onto the Activity's decor
 * view, and moves them with property animations on the main thread. A touch listener separates
 * taps from drags using the system touch slop. A tap opens the float page. A drag moves the ball
 * and shows the close zone, and on release the ball either closes or snaps to the nearer side.
 * Delayed EdgeSlideRunnable tasks kept in pendingTasks then slide the ball half off screen, and
 * every touch or hide cancels them.
 */
package com.baidu.platform.floatview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.gamesdk.bridge.AccountHelper;
import com.baidu.platform.AdPlaceResolver;
import com.baidu.platform.statistics.Statistics;
import com.baidu.platform.util.Constants;
import com.baidu.platform.util.ResourceIds;
import com.baidu.platform.util.ToastUtil;
import com.baidu.platformsdk.ICallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 悬浮球：加在游戏窗口上，可拖动，松手后靠向最近的左右边缘，静止一段时间后半隐藏到边缘外；
 * 点击打开悬浮窗菜单页，拖到底部的隐藏区则关闭悬浮球
 */
public final class FloatView {

	/** 公告页地址（运营数据AnnounceUrl） */
	public static AnnounceInfo announceInfo = new AnnounceInfo();

	/** 靠边后到半隐藏的等待时间 */
	static final long EDGE_SLIDE_DELAY = 3000L;
	/**
	 * How long the bubble stays fully shown after its fade-in ends, before it fades out on its
	 * own.
	 */
	private static final long BIG_BUBBLE_SHOW_TIME = 5000L;
	private static final long ANIM_DURATION = 200L;

	Context context;
	Handler handler = new Handler(Looper.getMainLooper());
	View closeView;
	/**
	 * True between ACTION_DOWN and ACTION_UP/CANCEL. Slides and snap callbacks check it, so the
	 * ball never moves away under a finger.
	 */
	boolean touching;
	/**
	 * Edge slides that have not run yet. Each slide removes itself when it runs, and
	 * cancelPendingTasks removes the rest from the handler.
	 */
	final List<Runnable> pendingTasks = new ArrayList<Runnable>();
	int unreadCount;
	String extraType;
	String extraContent;
	String extraUrl;
	Runnable bigBubbleTimeout = new Runnable() {
		@Override
		public void run() {
			hideBigBubble();
		}
	};

	private ViewGroup parent;
	private ImageView ballView;
	private TextView bubbleView;
	/**
	 * 48dp in pixels. Example: at density 3.0 the ball is 144 px square and the close zone is 432
	 * x 144 px.
	 */
	private final int ballSize;
	private final int touchSlop;
	private boolean visible;
	private boolean onLeft = true;
	private boolean halfHidden;
	/**
	 * The current x animation (snap, slide or return to edge). Cancelling it still runs its end
	 * listener, because Animator.cancel also ends the animation.
	 */
	private Animator ballAnimator;
	private Animator fadeAnimator;
	/**
	 * Raw screen position of the finger and the ball's position at ACTION_DOWN; a drag moves the
	 * ball by the finger's offset from these.
	 */
	private float downRawX;
	private float downRawY;
	private float startX;
	private float startY;
	private boolean moved;

	public FloatView(Activity activity) {
		this.context = activity;
		this.parent = (ViewGroup) activity.getWindow().getDecorView();
		this.ballSize = (int) (48 * activity.getResources().getDisplayMetrics().density);
		this.touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();

		ballView = new ImageView(activity);
		ballView.setOnTouchListener(new BallTouchListener());

		closeView = new TextView(activity);
		((TextView) closeView).setText(ResourceIds.getStringId(activity, "bd_float_view_hide_tip"));
		((TextView) closeView).setGravity(Gravity.CENTER);
		closeView.setBackgroundResource(ResourceIds.getDrawableId(activity, "bd_suspension_close_area"));
		closeView.setVisibility(View.INVISIBLE);

		bubbleView = new TextView(activity);
		bubbleView.setBackgroundResource(ResourceIds.getDrawableId(activity, "bd_suspension_bubble_bg"));
		bubbleView.setVisibility(View.GONE);
		bubbleView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				handler.removeCallbacks(bigBubbleTimeout);
				// Type "2" opens extraContent as a float page. Type "3" treats extraUrl as a
				// package name and starts that package's launcher Activity if it is installed.
				if ("2".equals(extraType)) {
					openUrl(extraContent);
				} else if ("3".equals(extraType) && !TextUtils.isEmpty(extraUrl)) {
					launch: {
						try {
							// getPackageInfo throws NameNotFoundException for a package that is
							// not installed. That case, and an installed package without a launch
							// intent, both fall through to the toast.
							if (context.getPackageManager().getPackageInfo(extraUrl, 0) != null) {
								final Intent launchIntent = context.getPackageManager()
										.getLaunchIntentForPackage(extraUrl);
								if (null != context && launchIntent != null) {
									context.startActivity(launchIntent);
									break launch;
								}
							}
						} catch (PackageManager.NameNotFoundException e) {
							e.printStackTrace();
						}

						if (Constants.ready) {
							ToastUtil.showLong(context, "已添加到下载管理器");
						}
					}
				}

				hideBigBubble();
				Statistics.getInstance();
				Statistics.getInstance();
				Statistics.sendStatistic(context, "cp_bigbubble_click");
			}
		});
	}

	/**
	 * 把悬浮球加到游戏窗口左边缘，并加载悬浮窗数据
	 */
	public void show() {
		if (visible) {
			return;
		}
		// Animator.cancel runs the end listener, so an unfinished hide still removes the old views
		// here before they are added again. Otherwise addView would throw, because the views would
		// still have a parent.
		if (fadeAnimator != null) {
			// 结束未完成的淡出，先移除旧的视图
			fadeAnimator.cancel();
			fadeAnimator = null;
		}
		visible = true;
		FrameLayout.LayoutParams closeParams = new FrameLayout.LayoutParams(ballSize * 3, ballSize,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		// Add order sets the z-order: the ball is added last, so it is drawn above the close zone
		// and the bubble.
		parent.addView(closeView, closeParams);
		parent.addView(bubbleView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT));
		parent.addView(ballView, new FrameLayout.LayoutParams(ballSize, ballSize, Gravity.TOP | Gravity.LEFT));
		onLeft = true;
		halfHidden = false;
		ballView.setAlpha(1f);
		ballView.setX(0);
		// The ball starts a third of the way down. If the decor view is not laid out yet, its
		// height is 0 and clampY yields 0, the top edge. Example: height 1920 and a 144 px ball
		// give y 640.
		ballView.setY(clampY(parent.getHeight() / 3, ballSize, parent.getHeight()));
		refresh();
		scheduleEdgeSlide(EDGE_SLIDE_DELAY);

		AccountHelper.loadFloatWindowData(context, new ICallback() {
			@Override
			public void onCallback(final int resultCode, final String resultDesc, final Object extra) {
				if (resultCode == 0) {
					AccountHelper.update(context);
					refresh();
				}
			}
		});
	}

	/**
	 * 淡出后从游戏窗口移除
	 */
	public void hide() {
		if (!visible) {
			return;
		}
		visible = false;
		// visible is cleared first, so end listeners fired by the cancels below queue no new
		// slide.
		cancelPendingTasks();
		handler.removeCallbacks(bigBubbleTimeout);
		fadeOut(ballView, new FinishCallback() {
			@Override
			public void onFinished() {
				parent.removeView(ballView);
				parent.removeView(closeView);
				parent.removeView(bubbleView);
			}
		});
	}

	public boolean isVisible() {
		return visible;
	}

	/**
	 * 按靠边状态与未读数更新悬浮球图片
	 */
	public void refresh() {
		// Image choice: the full ball when not half hidden; when half hidden, the marked image if
		// there are unread messages, otherwise the plain half image.
		if (!halfHidden) {
			setBallImage(ResourceIds.getDrawableId(context, "bd_suspension_window_normal"));
		} else if (unreadCount > 0) {
			setBallImage(ResourceIds.getDrawableId(context, "bd_suspension_left_window_normal_last"));
		} else {
			setBallImage(ResourceIds.getDrawableId(context, "bd_suspension_left_window_normal"));
		}
	}

	public void setUnreadCount(int count) {
		unreadCount = count;
		refresh();
	}

	/**
	 * 在悬浮球旁显示大气泡；type为"2"时点击打开content页面，为"3"时点击启动包名为url的应用
	 */
	public void showBigBubble(String text, String type, String content, String url) {
		extraType = type;
		extraContent = content;
		extraUrl = url;
		bubbleView.setText(text);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) bubbleView.getLayoutParams();
		// Places the bubble beside the ball, on the screen side of it, at the ball's current top.
		// At the left edge it starts ballSize px from the left; at the right edge it ends ballSize
		// px from the right.
		params.gravity = Gravity.TOP | (onLeft ? Gravity.LEFT : Gravity.RIGHT);
		params.leftMargin = onLeft ? ballSize : 0;
		params.rightMargin = onLeft ? 0 : ballSize;
		params.topMargin = (int) ballView.getY();
		bubbleView.setLayoutParams(params);
		bubbleView.setAlpha(0f);
		bubbleView.setVisibility(View.VISIBLE);
		ObjectAnimator animator = ObjectAnimator.ofFloat(bubbleView, "alpha", 0f, 1f).setDuration(ANIM_DURATION);
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(final Animator animator) {
				super.onAnimationEnd(animator);
				// The 5 s timeout starts only after the fade-in ends, so the bubble stays fully
				// visible for the whole period.
				handler.postDelayed(bigBubbleTimeout, BIG_BUBBLE_SHOW_TIME);
			}
		});
		animator.start();
	}

	private void hideBigBubble() {
		handler.removeCallbacks(bigBubbleTimeout);
		// A bubble that is already GONE is left alone, so repeated calls start no extra fade.
		if (bubbleView.getVisibility() != View.VISIBLE) {
			return;
		}
		ObjectAnimator animator = ObjectAnimator.ofFloat(bubbleView, "alpha", 1f, 0f).setDuration(ANIM_DURATION);
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(final Animator animator) {
				super.onAnimationEnd(animator);
				bubbleView.setVisibility(View.GONE);
			}
		});
		animator.start();
	}

	private void openUrl(String url) {
		if (!TextUtils.isEmpty(url)) {
			AdPlaceResolver.openFloatPage(url);
		}
	}

	private void setBallImage(int drawableId) {
		ballView.setImageResource(drawableId);
	}

	/**
	 * 靠向最近的左右边缘，停下后延时半隐藏
	 */
	private void snapToEdge(final long delay) {
		int width = parent.getWidth();
		// onLeft is recomputed from the snap target, so later slides and bubbles use the new side.
		float x = snapX(ballView.getX(), ballSize, width);
		onLeft = x == 0;
		ballAnimator = ObjectAnimator.ofFloat(ballView, "x", ballView.getX(), x).setDuration(ANIM_DURATION);
		ballAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(final Animator animator) {
				super.onAnimationEnd(animator);
				// Checked again when the snap ends: a hide or a new touch in the meantime means no
				// slide is queued.
				if (isVisible() && !touching) {
					final EdgeSlideRunnable slideTask = new EdgeSlideRunnable();
					pendingTasks.add(slideTask);
					handler.postDelayed(slideTask, delay);
				}

			}
		});
		ballAnimator.start();
	}

	private void scheduleEdgeSlide(long delay) {
		EdgeSlideRunnable slideTask = new EdgeSlideRunnable();
		pendingTasks.add(slideTask);
		handler.postDelayed(slideTask, delay);
	}

	private void cancelPendingTasks() {
		for (Runnable task : pendingTasks) {
			handler.removeCallbacks(task);
		}
		pendingTasks.clear();
		if (ballAnimator != null) {
			ballAnimator.cancel();
			ballAnimator = null;
		}
	}

	private void fadeOut(View view, final FinishCallback callback) {
		// Starts from the view's current alpha, so a partly faded ball does not jump back to
		// opaque.
		ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", view.getAlpha(), 0f).setDuration(ANIM_DURATION);
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(final Animator animator) {
				super.onAnimationEnd(animator);
				callback.onFinished();
			}
		});
		fadeAnimator = animator;
		animator.start();
	}

	/**
	 * 松手位置的中心在左半边则靠左（x为0），否则靠右
	 */
	static float snapX(float x, int ballSize, int parentWidth) {
		// Compares the ball's centre with the parent's midline. Example: width 1080 and ball 144:
		// x 400 gives centre 472 < 540, so 0; x 500 gives centre 572, so 936.
		return x + ballSize / 2f < parentWidth / 2f ? 0 : parentWidth - ballSize;
	}

	/**
	 * 悬浮球不超出窗口上下边缘
	 */
	static float clampY(float y, int ballSize, int parentHeight) {
		// Keeps y within [0, parentHeight - ballSize]. Example: height 1920 and ball 144 turn y
		// 1900 into 1776 and y -20 into 0. If the parent is shorter than the ball, the result is
		// 0.
		return Math.max(0, Math.min(y, parentHeight - ballSize));
	}

	/**
	 * 半隐藏时一半在边缘外
	 */
	static float hiddenX(boolean onLeft, int ballSize, int parentWidth) {
		// Example: a 144 px ball on a 1080 px width gives -72 on the left and 1008 on the right,
		// leaving 72 px visible.
		return onLeft ? -ballSize / 2f : parentWidth - ballSize / 2f;
	}

	private boolean isOverCloseView() {
		// Tests the ball's centre against the close zone's layout bounds. The zone is INVISIBLE
		// rather than GONE, so those bounds stay valid while it is hidden.
		float centerX = ballView.getX() + ballSize / 2f;
		float centerY = ballView.getY() + ballSize / 2f;
		return centerX >= closeView.getLeft() && centerX <= closeView.getRight()
				&& centerY >= closeView.getTop() && centerY <= closeView.getBottom();
	}

	/**
	 * 靠边后滑到半隐藏
	 */
	final class EdgeSlideRunnable implements Runnable {
		@Override
		public void run() {
			// Removes itself first, so pendingTasks holds only slides that have not run yet.
			pendingTasks.remove(this);
			if (!isVisible() || touching) {
				return;
			}
			halfHidden = true;
			refresh();
			ballAnimator = ObjectAnimator.ofFloat(ballView, "x", ballView.getX(),
					hiddenX(onLeft, ballSize, parent.getWidth())).setDuration(ANIM_DURATION);
			ballAnimator.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(final Animator animator) {
					super.onAnimationEnd(animator);
					if (unreadCount > 0) {
						setBallImage(ResourceIds.getDrawableId(context, "bd_suspension_left_window_normal_last"));
					}
				}
			});
			ballAnimator.start();
		}
	}

	private final class BallTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			switch (event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					// touching is set before the cancels, so the end listener of a cancelled snap
					// does not queue a new slide.
					touching = true;
					cancelPendingTasks();
					downRawX = event.getRawX();
					downRawY = event.getRawY();
					startX = view.getX();
					startY = view.getY();
					// A touch on a half-hidden ball first slides it back fully inside. startX is
					// set to that target, so a drag that follows is measured from the edge
					// position.
					if (halfHidden) {
						// 半隐藏时先滑回边缘
						halfHidden = false;
						startX = onLeft ? 0 : parent.getWidth() - ballSize;
						ballAnimator = ObjectAnimator.ofFloat(view, "x", view.getX(), startX).setDuration(ANIM_DURATION);
						ballAnimator.addListener(new AnimatorListenerAdapter() {
							@Override
							public void onAnimationEnd(final Animator animator) {
								super.onAnimationEnd(animator);
								refresh();
							}
						});
						ballAnimator.start();
					}
					moved = false;
					return true;
				case MotionEvent.ACTION_MOVE:
					float dx = event.getRawX() - downRawX;
					float dy = event.getRawY() - downRawY;
					// Movement within the touch slop on both axes still counts as a tap. The first
					// move past the slop on either axis starts the drag: it stops any running x
					// animation, hides the bubble and shows the close zone.
					if (!moved && (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop)) {
						moved = true;
						if (ballAnimator != null) {
							ballAnimator.cancel();
						}
						hideBigBubble();
						closeView.setVisibility(View.VISIBLE);
					}
					if (moved) {
						// x is not clamped during the drag; the snap on release brings the ball
						// back to an edge.
						view.setX(startX + dx);
						view.setY(clampY(startY + dy, ballSize, parent.getHeight()));
					}
					return true;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					touching = false;
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (closeView != null) {
								closeView.setVisibility(View.INVISIBLE);
							}

						}
					});
					// For a tap, only a real ACTION_UP opens the float page, not a cancel, and
					// either way the slide timer restarts. For a drag released over the close
					// zone, the ball is closed through AdPlaceResolver so its reference is
					// cleared; any other drag snaps to the nearer edge.
					if (!moved) {
						if (event.getActionMasked() == MotionEvent.ACTION_UP) {
							AdPlaceResolver.openFloatPage(null);
						}
						scheduleEdgeSlide(EDGE_SLIDE_DELAY);
					} else if (isOverCloseView()) {
						AdPlaceResolver.closeFloatView();
					} else {
						snapToEdge(EDGE_SLIDE_DELAY);
					}
					return true;
				default:
					// Other actions, such as a second pointer going down, are not consumed.
					return false;
			}
		}
	}

	/**
	 * 动画结束回调
	 */
	interface FinishCallback {
		void onFinished();
	}

	public static final class AnnounceInfo {
		public String url;
	}
}
