/*
 * Draws a single row of text items side by side and scrolls it leftward as a marquee, pausing when
 * an item boundary reaches the left edge. setAdapter copies the adapter's strings and clears the
 * measured flag. onMeasure then measures each string once with the shared paint and caches the
 * widths and their total, and both draw and onTouchEvent lay the items out from offsetX using
 * those cached widths plus textPadding. scroll() moves offsetX and reposts itself on the
 * main-looper handler, so one call starts a loop that keeps running. A click on an item the
 * adapter marks selectable passes that item's value to the listener.
 */
package com.baidu.platformsdk.pay.marquee;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.platformsdk.utils.DeviceUtils;

public final class ScrollTextView
        extends View {

    // 文字适配器对象
    private TextAdapter adapter;

    // 所有的文字数组
    private String[] texts;

    // 文字之间的间距
    private int textPadding = 100;

    // 文字宽度
    private float[] textWidths;

    // 是否已经计算过
    private boolean measured = false;

    // 可见区域宽度
    private int viewWidth = 0;

    // 文字高度
    private float fontHeight;

    // 屏幕移动的位置
    private float offsetX = 0;

    // 最后一次点击时间
    private long lastClickTime;

    // 文字总宽度
    private float totalWidth = 0;

    // 文字画笔
    private Paint paint;

    // 主线程Handler，用于驱动滚动
    private Handler handler;

    // 移动步长
    private float scrollStep;

    // 背景色，-1 表示不绘制背景
    private int backgroundColor = 0xffffffff;

    // 条目单击
    private OnTextClickListener onTextClickListener;

    /**
     * The Handler is bound to the main looper, so each scroll() step runs on the main thread.
     * scrollStep scales with screen density: for example, density 2 gives 30 * 2 / 66 ≈ 0.91 px
     * per step.
     */
    public ScrollTextView(Context context) {
        super(context);
        handler = new Handler(this.getContext().getMainLooper());

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setLinearText(true);
        this.setTextSize(DeviceUtils.dpToPx(this.getContext(), 13.0F));
        this.setTextColor(0xffff9249);

        scrollStep = 30.0F * this.getContext().getResources().getDisplayMetrics().density / 66.0F;
    }

    /**
     * Snapshots the adapter's strings into texts and allocates one width slot per string; the
     * widths are only filled on the next onMeasure, which is why measured is cleared here. A null
     * or empty adapter only clears texts and rewinds the scroll, so draw then paints nothing but
     * the background.
     */
    public final void setAdapter(TextAdapter adapter) {
        if (adapter == null || adapter.getCount() == 0) {
            // 如果数据为空，就初始化下
            offsetX = 0;
            texts = null;
            reset();
            return;
        }

        this.adapter = adapter;

        // 注意这里!! 初始化了文字内容.
        String[] strings = new String[this.adapter.getCount()];
        for (int i = 0; i < this.adapter.getCount(); i++) {
            strings[i] = this.adapter.getText(i);
        }

        this.texts = new String[strings.length];
        System.arraycopy(strings, 0, texts, 0, strings.length);
        textWidths = new float[texts.length];
        // sth changed,need remeasure
        measured = false;
    }

    // 计算出整个控件的宽度。
    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Widths stay cached until setAdapter clears measured, so setTextSize or setTextPadding
        // called after the first measure does not change the cached widths or total.
        if (!measured) {
            // 计算可视区域
            if (DeviceUtils.getOrientation(getContext()) == 0) {
                viewWidth = DeviceUtils.getScreenWidth(getContext()) - DeviceUtils.dpToPx(getContext(), 55.0F);
            } else {
                viewWidth = DeviceUtils.getScreenWidth(getContext()) - DeviceUtils.dpToPx(getContext(), 200.0F);
            }
            totalWidth = 0;
            for (int i = 0; i < textWidths.length; i++) {
                textWidths[i] = paint.measureText(texts[i]);
                totalWidth += textWidths[i];
                totalWidth += textPadding;
            }
            // Padding sits only between items, so the padding added after the last item is taken
            // off again; for example, widths 50 and 80 with padding 100 give 50 + 100 + 80 = 230.
            totalWidth -= textPadding;
            fontHeight = getFontHeight();
            measured = true;
        }

        // The view is at least as wide as the visible area and widens to the whole text run when
        // that is longer; the height is 1.5 font heights, and draw puts the baseline at 1.1 font
        // heights.
        super.setMeasuredDimension((viewWidth > (int) totalWidth ? viewWidth : (int) totalWidth),
                        (int) (fontHeight * 1.5F));
    }

    /**
     * Line height from ascent to descent, rounded up to whole pixels.
     */
    public final float getFontHeight() {
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        return (float) Math.ceil(fontMetrics.descent - fontMetrics.ascent);
    }

    // 绘制文字
    @Override
    public final void draw(Canvas canvas) {
        super.draw(canvas);
        // 0xffffffff equals -1 as an int, so both the default value and opaque white skip this
        // fill.
        if (backgroundColor != -1) {
            canvas.drawColor(backgroundColor);
        }

        if (texts == null) {
            return;
        }

        float textWidth;
        // Item i starts at offsetX plus the widths of the items before it, and the canvas
        // translate after each item adds one textPadding per earlier item. With widths 50 and 80,
        // padding 100 and offsetX 0, the second item starts at 50 + 100 = 150, the same edges
        // onTouchEvent and scroll use.
        for (int i = 0; i < texts.length; i++) {
            textWidth = offsetX;
            for (int j = 0; j < i; j++) {
                textWidth += textWidths[j];
            }
            Paint textPaint = new Paint();
            textPaint.set(paint);
            canvas.drawText(texts[i], textWidth, fontHeight * 1.1f, textPaint);
            canvas.translate(this.textPadding, 0);
        }
    }

    /**
     * setFlags replaces every flag on the given paint, so anti-alias and linear-text flags set on
     * that paint earlier are cleared.
     */
    protected final void setUnderLine(Paint paint) {
        paint.setFlags(Paint.UNDERLINE_TEXT_FLAG);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public final boolean onTouchEvent(MotionEvent event) {

        // Only ACTION_UP is acted on, but every event returns true so the view keeps receiving the
        // gesture through to its up event.
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:

                // 1秒后才能再次单击
                if (System.currentTimeMillis() - lastClickTime <= 1000) {
                    return true;
                }
                lastClickTime = System.currentTimeMillis();

                // 找到最接近点击位置的文字下标
                float textWidth = 0;
                // Each item's right edge includes the padding that follows it, except for the last
                // item, so a tap in a gap selects the item on its left. Example: widths 50 and 80,
                // padding 100, offsetX -20, and a tap at x 120 maps to 140, which is below the
                // first edge 150, so item 0 is chosen. A tap beyond the last edge selects nothing.
                for (int i = 0; i < textWidths.length; i++) {
                    textWidth += textWidths[i];
                    if (i != textWidths.length - 1) {
                        // 不是最后一个，需要加上间距
                        textWidth += textPadding;
                    }
                    if (textWidth > event.getX() - offsetX) {
                        // A non-selectable item still ends the search, so the tap does not fall
                        // through to a later item.
                        if (onTextClickListener != null && adapter.isSelectable(i)) {
                            onTextClickListener.onTextClick(adapter.getValue(i));
                        }
                        break;
                    }
                }
                break;
        }

        return true;
    }

    // 滚动一步并安排下一次滚动
    public final void scroll() {
        if (handler == null) {
            return;
        }

        // 先判断是否有文字处于完整位置
        boolean hasOne = false;
        // The first item's start at x 0 counts as aligned when it falls in [-offsetX, -offsetX +
        // scrollStep), that is, when offsetX lies in (-scrollStep, 0].
        if (0 < -offsetX + scrollStep && 0 >= -offsetX) {
            hasOne = true;
        } else {
            float textWidth = 0f;
            // The other boundaries are the cumulative right edges including the following padding,
            // which is where the next items start; the last boundary is totalWidth, the end of the
            // run.
            for (int i = 0; i < textWidths.length; i++) {
                textWidth += textWidths[i];
                if (i != textWidths.length - 1) {
                    // 不是最后一个，需要加上间距
                    textWidth += textPadding;
                }
                if ((textWidth < -offsetX + scrollStep && textWidth >= -offsetX)) {
                    hasOne = true;
                    break;
                }
            }
        }

        if (hasOne) {
            // 有一个当前完整显示的文字
            postInvalidate();
            // Stepping one scrollStep past the boundary moves it out of the window, so the run
            // after the pause scrolls on instead of pausing at the same boundary again.
            offsetX -= scrollStep;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scroll();
                }
            }, 3000);
        } else {
            offsetX -= scrollStep;
            // Once the whole run has passed the left edge, the text restarts from the right edge
            // of the visible area.
            if (-offsetX > totalWidth) {
                offsetX = viewWidth;
            }
            postInvalidate();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scroll();
                }
            }, 8);
        }
    }

    /**
     * Rewinds the scroll offset and requests a redraw.
     */
    public final void reset() {
        offsetX = 0;
        postInvalidate();
        handler.removeMessages(0);
    }

    public final void setTextSize(int textSize) {
        this.paint.setTextSize(textSize);
    }

    public final void setTextColor(int textColor) {
        this.paint.setColor(textColor);
    }

    public final void setTextPadding(int padding) {
        this.textPadding = padding;
    }

    public final void setDrawBackGround(int color) {
        this.backgroundColor = color;
    }

    public final void setOnClickTextCallback(OnTextClickListener callback) {
        this.onTextClickListener = callback;
    }

    public interface OnTextClickListener {

        void onTextClick(String value);

    }
}
