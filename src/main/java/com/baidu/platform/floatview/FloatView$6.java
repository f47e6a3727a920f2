package com.baidu.platform.floatview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

final class FloatView$6 extends AnimatorListenerAdapter {
   final FloatView floatView;

   FloatView$6(final FloatView floatView) {
      this.floatView = floatView;
   }

   @Override
   public void onAnimationEnd(final Animator animator) {
      super.onAnimationEnd(animator);
      FloatView.access$9600(this.floatView);
   }
}
