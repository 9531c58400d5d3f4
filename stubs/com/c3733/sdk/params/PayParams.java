/* Stand-in for the game platform's SDK (sign-in and billing are not rebuilt here): only what MainActivity calls. */
package com.c3733.sdk.params;

public class PayParams {
    public final String roleId;
    public final double amount;
    public final String serverId;
    public final String subject;
    public final String extra;
    public final String orderId;

    public PayParams(String roleId, double amount, String serverId, String subject, String extra, String orderId) {
        this.roleId = roleId;
        this.amount = amount;
        this.serverId = serverId;
        this.subject = subject;
        this.extra = extra;
        this.orderId = orderId;
    }
}
