/*
 * Callbacks from a password dialog: a forgot-password request and the entered password.
 */
package com.baidu.platformsdk.pay.channel.balance;

public interface PasswordListener {

    void onForgotPassword();

    void onPasswordInput(String pwd);
}
