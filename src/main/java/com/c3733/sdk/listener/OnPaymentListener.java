/*
 * Only failures are reported; the interface has no success callback.
 */
package com.c3733.sdk.listener;

public interface OnPaymentListener
{
    void payError(String msg);
}
