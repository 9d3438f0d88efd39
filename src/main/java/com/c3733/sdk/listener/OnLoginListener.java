/*
 * Login outcome: a user id on success, a message on error.
 */
package com.c3733.sdk.listener;

public interface OnLoginListener
{
    void loginSuccess(String userId);

    void loginError(String msg);
}
