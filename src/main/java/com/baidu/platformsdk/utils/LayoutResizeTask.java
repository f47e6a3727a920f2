/*
 * Runnable posted by SoftKeyboardResizer that sets the content view's height to the visible height
 * while the keyboard is up. A nonzero usableHeight marks the view as shrunk until the resizer
 * restores it.
 */
package com.baidu.platformsdk.utils;

/**
 * 解决软键盘引起布局变化的Task
 */
final class LayoutResizeTask implements Runnable {
    final int keyboardHeight;
    final SoftKeyboardResizer resizer;

    LayoutResizeTask(SoftKeyboardResizer resizer, int keyboardHeight) {
        this.resizer = resizer;
        this.keyboardHeight = keyboardHeight;
    }


    @Override
    public final void run() {
        resizer.contentLayoutParams.height = keyboardHeight;
        resizer.usableHeight = keyboardHeight;
        resizer.contentView.requestLayout();
    }

}
