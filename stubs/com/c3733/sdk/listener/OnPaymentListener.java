/* Stand-in for the game platform's SDK (sign-in and billing are not rebuilt here): only what MainActivity calls. */
package com.c3733.sdk.listener;

public interface OnPaymentListener {
    void paySuccess(PaymentInfo info);
    void payError(String msg);
    void payCancel();
}
