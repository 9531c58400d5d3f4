/* Stand-in for the game platform's SDK (sign-in and billing are not rebuilt here): only what MainActivity calls. */
package com.c3733.sdk.listener;

public class LoginCallback {
    public String mem_id;
}
