/*
 * Stand-in for the QQ wallet open-pay SDK's response listener (IOpenApiListener), under the
 * ProGuard-renamed name the SDK's code implements (com.b.c.a.a.b).
 */
package com.b.c.a.a;

public interface b {

    void onOpenResponse(com.b.c.a.b.a.b response);
}
