package com.baidu.platform.floatview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

final class FloatView$8 extends AnimatorListenerAdapter {
   final FloatView floatView;

   FloatView$8(final FloatView floatView) {
      this.floatView = floatView;
   }

   @Override
   public void onAnimationEnd(final Animator animator) {
      super.onAnimationEnd(animator);
      FloatView.access$9900(this.floatView);
   }
}
