package com.baidu.platform.floatview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.baidu.platform.util.ResourceIds;

final class FloatView$7 extends AnimatorListenerAdapter {
   final FloatView floatView;

   FloatView$7(final FloatView floatView) {
      this.floatView = floatView;
   }

   @Override
   public void onAnimationEnd(final Animator animator) {
      super.onAnimationEnd(animator);
      if (this.floatView.unreadCount > 0) {
         FloatView target = this.floatView;
         int count = this.floatView.unreadCount;
         FloatView.access$9800(target, ResourceIds.getDrawableId(this.floatView.context, "bd_suspension_left_window_normal_last"));
      }
   }
}
