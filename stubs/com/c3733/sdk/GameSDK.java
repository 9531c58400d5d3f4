/* Stand-in for the game platform's SDK (sign-in and billing are not rebuilt here): only what MainActivity calls. */
package com.c3733.sdk;

import android.app.Activity;
import android.util.Log;

import com.c3733.sdk.listener.LoginCallback;
import com.c3733.sdk.listener.OnExitListener;
import com.c3733.sdk.listener.OnInitListener;
import com.c3733.sdk.listener.OnLoginListener;
import com.c3733.sdk.listener.OnLogoutNotifyListener;
import com.c3733.sdk.listener.OnPaymentListener;
import com.c3733.sdk.params.PayParams;
import com.c3733.sdk.params.RoleInfo;

/**
 * Signs in every player as a new member, answers every payment unpaid, and logs
 * (tag GameSDK) what it is handed.
 */
public class GameSDK {
    private static final String TAG = "GameSDK";
    private static final GameSDK SDK = new GameSDK();

    private OnLogoutNotifyListener logoutListener;
    private int members;

    public static GameSDK defaultSDK() {
        return SDK;
    }

    public void init(Activity activity, OnInitListener listener) {
        listener.initSuccess();
    }

    public void registerOnLogoutNotifyListener(OnLogoutNotifyListener listener) {
        logoutListener = listener;
    }

    public void login(Activity activity, OnLoginListener listener) {
        LoginCallback member = new LoginCallback();
        member.mem_id = String.valueOf(++members);
        Log.i(TAG, "login mem_id=" + member.mem_id);
        listener.loginSuccess(member);
    }

    public void logout() {
        Log.i(TAG, "logout");
        if (logoutListener != null) {
            logoutListener.onLogout();
        }
    }

    public void exit(Activity activity, OnExitListener listener) {
        Log.i(TAG, "exit");
        listener.onExit();
    }

    public void pay(Activity activity, PayParams params, OnPaymentListener listener) {
        Log.i(TAG, "pay roleId=" + params.roleId + " amount=" + params.amount + " serverId=" + params.serverId
                + " subject=" + params.subject + " extra=" + params.extra + " orderId=" + params.orderId);
        listener.payError("unpaid: this stand-in has no billing");
    }

    public void submitRoleInfo(RoleInfo role) {
        Log.i(TAG, "submitRoleInfo roleId=" + role.roleId + " roleName=" + role.roleName + " serverId=" + role.serverId
                + " serverName=" + role.serverName + " roleLevel=" + role.roleLevel + " time=" + role.time);
    }
}
