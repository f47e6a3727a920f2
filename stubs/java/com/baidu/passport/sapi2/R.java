/*
 * Stand-in for the resource class of the vendor's passport SDK (com.baidu.passport.sapi2.R). The
 * SDK code only tests that it exists (LoginPage.isPassportAvailable) to choose the passport sign-in
 * page; the stand-in's views find their resources by name in the app.
 */
package com.baidu.passport.sapi2;

public final class R {
    private R() {
    }
}
