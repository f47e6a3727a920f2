/*
 * Stand-in for the QQ wallet open-pay SDK's pay request (PayApi), under the ProGuard-renamed name
 * the SDK's code fills (com.b.c.a.b.b.a): a appId, e order serial, f callback scheme, g public
 * account, h public-account hint, i tokenId, j nonce, k timestamp, l bargainor id, m sig type,
 * n sig; b() checks the parameters a request needs.
 */
package com.b.c.a.b.b;

import android.text.TextUtils;

public class a {

    public String a;
    public String e;
    public String f;
    public String g;
    public String h;
    public String i;
    public String j;
    public long k;
    public String l;
    public String m;
    public String n;

    public boolean b() {
        return !TextUtils.isEmpty(a) && !TextUtils.isEmpty(f) && !TextUtils.isEmpty(i)
                && !TextUtils.isEmpty(j) && !TextUtils.isEmpty(l) && !TextUtils.isEmpty(n)
                && k > 0;
    }
}
