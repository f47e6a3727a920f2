/*
 * Stand-in for the QQ wallet open-pay SDK's API factory (OpenApiFactory), under the
 * ProGuard-renamed name the SDK's code calls (com.b.c.a.a.c). Billing is not rebuilt here: the
 * API it returns asks the device whether mobile QQ (com.tencent.mobileqq) is installed, hands a
 * pay request to it by a VIEW intent, and reads QQ's callback intent
 * ("qwallet<package>://...?retCode=..&retMsg=.."). A callback without a result code counts as
 * cancelled (-1), so nothing answers paid unless the callback intent itself says retCode=0.
 */
package com.b.c.a.a;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public final class c {

    static final String QQ_PACKAGE = "com.tencent.mobileqq";

    private c() {
    }

    /**
     * appId is ignored here, while the QQ wallet SDK's factory keeps it for the API it returns.
     */
    public static a a(Context context, String appId) {
        return new Api(context.getApplicationContext());
    }

    static final class Api implements a {
        private final Context context;

        Api(Context context) {
            this.context = context;
        }

        @Override
        public boolean a() {
            try {
                context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        @Override
        public boolean a(String api) {
            return "pay".equals(api) && a();
        }

        @Override
        public boolean a(com.b.c.a.b.b.a request) {
            if (request == null || !request.b() || !a()) {
                return false;
            }
            Uri uri = new Uri.Builder().scheme("mqqapi").authority("wallet").appendPath("pay")
                    .appendQueryParameter("appId", request.a)
                    .appendQueryParameter("serialNumber", request.e)
                    .appendQueryParameter("callbackScheme", request.f)
                    .appendQueryParameter("tokenId", request.i)
                    .appendQueryParameter("pubAcc", request.g)
                    .appendQueryParameter("pubAccHint", request.h)
                    .appendQueryParameter("nonce", request.j)
                    .appendQueryParameter("timeStamp", String.valueOf(request.k))
                    .appendQueryParameter("bargainorId", request.l)
                    .appendQueryParameter("sigType", request.m)
                    .appendQueryParameter("sig", request.n)
                    .build();
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setPackage(QQ_PACKAGE);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
                return true;
            } catch (RuntimeException e) {
                return false;
            }
        }

        @Override
        public void a(Intent intent, b listener) {
            if (listener == null) {
                return;
            }
            com.b.c.a.b.a.b response = new com.b.c.a.b.a.b();
            response.c = -1;
            response.d = "";
            Uri data = intent == null ? null : intent.getData();
            if (data != null && data.isHierarchical()) {
                try {
                    String code = data.getQueryParameter("retCode");
                    if (code != null) {
                        response.c = Integer.parseInt(code);
                    }
                } catch (NumberFormatException e) {
                    response.c = -1;
                }
                String msg = data.getQueryParameter("retMsg");
                if (msg != null) {
                    response.d = msg;
                }
            }
            listener.onOpenResponse(response);
        }
    }
}
