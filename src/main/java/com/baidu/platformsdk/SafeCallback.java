/*
 * Wraps an ICallback so that calls are dropped while disabled is true or the target is null.
 * Exceptions thrown by the target are printed and not propagated.
 */
package com.baidu.platformsdk;

public final class SafeCallback<T> implements ICallback<T> {
   private ICallback<T> callback;
   /**
    * Public, and checked on every call.
    */
   public boolean disabled = false;

   public static <T> SafeCallback<T> wrap(ICallback<T> callback) {
      return new SafeCallback(callback);
   }

   private SafeCallback(ICallback<T> callback) {
      this.callback = callback;
   }

   @Override
   public final void onCallback(int resultCode, String resultDesc, T extraData) {
      if(!this.disabled && this.callback != null) {
         try {
            this.callback.onCallback(resultCode, resultDesc, extraData);
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

   }
}
