/*
 * Starts targetClass for a result from a ready activity and routes that result back to one
 * ICallback. onActivityReady must run first: it takes a request code from a static counter shared
 * by all launchers and remembers it. handleActivityResult then claims only results that carry that
 * code, unpacks three extras and fires the callback once.
 */
package com.baidu.platformsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

public final class ActivityLauncher implements ActivityCallback {
   /**
    * Shared across instances, so each launch gets a distinct code: the first is 1001, the next
    * 1002, and so on.
    */
   private static int lastRequestCode = 1000;
   private ICallback callback;
   private Class<?> targetClass;
   private int pendingRequestCode;

   public ActivityLauncher(ICallback callback, Class<?> targetClass) {
      this.callback = callback;
      this.targetClass = targetClass;
   }

   @Override
   public final boolean handleActivityResult(int requestCode, Intent data) {
      if(requestCode == this.pendingRequestCode) {
         if(this.callback != null && data != null) {
            // A missing result-code extra reads as 0.
            int resultCode = data.getIntExtra("intent_key_callback_result_code", 0);
            String resultDesc = data.getStringExtra("intent_key_callback_result_desc");
            Parcelable extraData = data.getParcelableExtra("intent_key_callback_extradata");
            this.callback.onCallback(resultCode, resultDesc, extraData);
            // Cleared so that a repeated result with the same code is still claimed (returns true)
            // but not delivered twice.
            this.callback = null;
         }

         return true;
      } else {
         return false;
      }
   }

   @Override
   public final void onActivityReady(Activity activity) {
      int requestCode = lastRequestCode + 1;
      lastRequestCode = requestCode;
      this.pendingRequestCode = requestCode;
      Intent intent = new Intent();
      // Forwards the launching activity's own extras, so the target sees the same arguments.
      Bundle extras = activity.getIntent().getExtras();
      if(extras != null) {
         intent.putExtras(extras);
      }

      intent.setClass(activity, this.targetClass);
      activity.startActivityForResult(intent, this.pendingRequestCode);
      activity.overridePendingTransition(17432576, 17432577);
   }
}
