/*
 * Registered on GameSDK ahead of time and told of logouts, as SDKTest shows.
 */
package com.c3733.sdk.listener;

public interface OnLogoutNotifyListener
{
    void onLogout();
}
