/*
 * Stand-in for the QQ wallet open-pay SDK's API interface (IOpenApi), under the ProGuard-renamed
 * name the SDK's code calls (com.b.c.a.a.a). Billing is not rebuilt here; see c.java.
 */
package com.b.c.a.a;

import android.content.Intent;

public interface a {

    /** Whether mobile QQ is installed. */
    boolean a();

    /** Whether the installed QQ supports the named API ("pay"). */
    boolean a(String api);

    /** Hands a pay request to mobile QQ; false when it could not be sent. */
    boolean a(com.b.c.a.b.b.a request);

    /** Reads QQ's callback intent and reports its response to the listener. */
    void a(Intent intent, b listener);
}
