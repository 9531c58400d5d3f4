/*
 * Hosts a game web page in a WebView and connects it to a native game SDK. onCreate configures the
 * WebView and its "android" JavaScript bridge, then initialises the SDK. A successful init starts
 * a delayed login, and the member id it returns becomes uid. loadGame signs uid into a query, and
 * initGameEngine turns that query into login_url before loading the play page. When the page
 * finishes loading it receives login_url through checkanLogin and answers through
 * checkanLoginCallback, and g2bLoginGame then hands it a game url. Pay and upload calls from the
 * page are parsed and forwarded to the SDK; upload sets the role fields that pay reads.
 */
package com.zalvarex.myapplication;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import com.c3733.sdk.GameSDK;
import com.c3733.sdk.listener.LoginCallback;
import com.c3733.sdk.listener.OnExitListener;
import com.c3733.sdk.listener.OnInitListener;
import com.c3733.sdk.listener.OnLoginListener;
import com.c3733.sdk.listener.OnLogoutNotifyListener;
import com.c3733.sdk.listener.OnPaymentListener;
import com.c3733.sdk.listener.PaymentInfo;
import com.c3733.sdk.params.PayParams;
import com.c3733.sdk.params.RoleInfo;
import com.zalvarex.myapplication.utils.ResourcesUtil;

import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONObject;

public class MainActivity extends Activity {
    private static String TAG = "MainActivity";

    /**
     * Lets the anonymous SDK listeners pass the activity without writing MainActivity.this.
     */
    private Activity activity = this;
    /**
     * Application context, set in onCreate before any resource lookup; here it is used only to
     * resolve resource ids by name.
     */
    private Context mContext;

    private ImageView gameBgImageView;
    private WebView webView;
    /**
     * SDK member id from the latest successful login; loadGame does nothing while it is null or
     * empty.
     */
    private String uid;
    /**
     * Whole units, because sdk_pay divides the page's amount by 100 with integer division.
     */
    private Integer amount;

    private String subject;
    private String srvid;

    /**
     * Role fields are written by sdk_upload and cproleid is read by sdk_pay, so a pay before any
     * upload passes null as the role id.
     */
    private String rolelevel;
    private String rolename;
    private String cproleid;
    private String ext;

    /**
     * Signed login url built by initGameEngine and sent to the page on every onPageFinished; it is
     * null until the first game load.
     */
    private String login_url;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mContext is assigned inside the call, so it is set before this layout lookup and every
        // later one.
        setContentView(ResourcesUtil.getLayoutId(mContext = this.getApplicationContext(), "my_activity_main"));
        initView();
        // Runs after initView because a successful SDK login ends in loadGame, which uses webView
        // and gameBgImageView.
        sdkInit();
    }

    /**
     * webView 配置
     */
    private void initView() {
        gameBgImageView = findViewById(ResourcesUtil.getViewId(mContext, "gameBg"));

        webView = findViewById(ResourcesUtil.getViewId(mContext, "root_web_view"));
        WebSettings webSettings = webView.getSettings();
        // The game page and the bridge below both need JavaScript; DOM storage lets the page use
        // localStorage and sessionStorage.
        webSettings.setJavaScriptEnabled(true);

        configWebViewClient(webView);

        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDisplayZoomControls(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setEnableSmoothTransition(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setNeedInitialFocus(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setSupportZoom(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setBuiltInZoomControls(true);
        // setMediaPlaybackRequiresUserGesture exists from API 17, so media can start without a tap
        // only on those versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webSettings.setMediaPlaybackRequiresUserGesture(false);
        }
        // The safe browsing setting exists only from API 26.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            webSettings.setSafeBrowsingEnabled(true);
        }
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);


        // These methods are callable from page script as window.android.*; WebView invokes them on
        // a background thread, so any UI work is posted with runOnUiThread.
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void pay(String data) {
                sdk_pay(data);
            }

            @JavascriptInterface
            public void upload(String data) {
                sdk_upload(data);
            }

            @JavascriptInterface
            public void logout() {
                Log.w(TAG, "logout--------------->");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog cannot be cancelled, so its button is the only way out, and
                        // that button finishes the activity and ends the process.
                        new AlertDialog.Builder(MainActivity.this)
                                .setCancelable(false)
                                .setTitle("温馨提示")
                                .setMessage("您的账号在其他设备上登录,点击确定退出游戏")
                                .setPositiveButton("确定",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                finish();
                                                System.exit(0);
                                            }
                                        }).show();
                    }
                });
            }

            @JavascriptInterface
            public void checkanLoginCallback(String data) {
                Log.w(TAG, "------checkanLoginCallback--------->" + data);
                // data is the page's JSON reply to the checkanLogin call made in onPageFinished.
                g2bLoginGame(data);
            }
        }, "android");


    }

    private void sdkInit() {
        // Login starts only from initSuccess; on failure a toast shows the message and no login is
        // attempted.
        GameSDK.defaultSDK().init(MainActivity.this, new OnInitListener() {

            @Override
            public void initSuccess() {

                sdkLogin();

            }

            @Override
            public void initFailure(String s) {
                Log.e("Demo", "初始化失败:" + s);
                Toast.makeText(getApplicationContext(), "初始化失败:" + s, Toast.LENGTH_SHORT).show();
            }
        });

        /**
         * 尽量实现此回调
         */
        GameSDK.defaultSDK().registerOnLogoutNotifyListener(new OnLogoutNotifyListener() {
            @Override
            public void onLogout() {
                // uid is not cleared here, so loadGame reloads with the previous member id before
                // the new login replaces it.
                loadGame();
                sdkLogin();
            }
        });

    }


    private void sdkLogin() {
        // Waits 2000 ms, then runs the login on the UI thread; the Handler posts to the looper of
        // whichever thread calls sdkLogin.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        GameSDK.defaultSDK().login(activity, new OnLoginListener() {
                            @Override
                            public void loginSuccess(LoginCallback loginCallback) {
                                // Set before loadGame, so the new member id goes into the signed
                                // url.
                                uid = loginCallback.mem_id;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadGame();
                                    }
                                });
                            }

                            @Override
                            public void loginError(String s) {
                                // Error and cancel only log or do nothing, so no game load happens
                                // for that attempt.
                                Log.e("Demo", "登录失败：" + s);
                            }

                            @Override
                            public void loginCancel() {

                            }
                        });
                    }
                });
            }
        }, 2000);
    }

    private void loadGame() {
        if (TextUtils.isEmpty(uid))
            return;
        // With uid 42 the string reads "?user_id=42" followed by sign()'s
        // "&time=...&device_id=..." parameters; initGameEngine then signs the whole query again.
        String url = getString(ResourcesUtil.getStringId(mContext, "zy_app_url")) + "?user_id=" + uid + sign();

        initGameEngine(webView, url);
    }

    private void sdkLogout() {
        GameSDK.defaultSDK().logout();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed here; the app quits only through the dialog's confirm
        // button, which calls the SDK exit, finishes the activity and ends the process.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            new AlertDialog.Builder(MainActivity.this)
                    .setTitle("退出")
                    .setMessage("是否退出游戏?")
                    .setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    sdkExit();
                                    finish();
                                    System.exit(0);
                                }
                            })
                    .setNegativeButton("取消", null)
                    .show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void sdkExit() {
        // Both callbacks are empty; the caller finishes the process right after this returns,
        // without waiting for either one.
        GameSDK.defaultSDK().exit(this, new OnExitListener() {

            @Override
            public void onExit() {

            }

            @Override
            public void onBackGame() {

            }
        });
    }


    private String sign() {
        // A date in yyyyMMdd form. Before it, device_id stays empty; if the date does not parse,
        // the exception is printed and device_id also stays empty.
        String online_time = getString(ResourcesUtil.getStringId(mContext, "oneline_time"));
        String device_id = "";
        SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd");
        Date d = new Date();
        try {
            Date onlineDate = sf.parse(online_time);
            long onlineTime = onlineDate.getTime();
            // before the configured online date no device id is sent
            if (d.getTime() < onlineTime) {
                device_id = "";
                Log.e("WZWS", "");
            } else {
                device_id = Settings.System.getString(this.getContentResolver(),Settings.Secure.ANDROID_ID);
                Log.e("WZWSS", "");
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Unix seconds, e.g. 1234567890123 ms becomes "1234567890".
        String time = System.currentTimeMillis() / 1000 + "";
        String signKey = getString(ResourcesUtil.getStringId(mContext, "sign_key"));
        String sdk_sign = "";
        try {
            // The hash covers the key, device id and time joined with no separators; if MD5 is
            // unavailable, sdk_sign stays empty.
            sdk_sign = Md5.getMD5(signKey + device_id + time);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        String model = SystemUtil.getSystemModel();
        if (model == null) {
            model = "";
        }
        System.out.println("model---" + model);

        // Starts with "&" because loadGame appends it after "?user_id=" and the uid.
        return "&time=" + time + "&device_id=" + device_id + "&sdk_sign=" + sdk_sign + "&system_version=" + SystemUtil.getSystemVersion()
                + "&phone_model=" + model;
    }

    private void configWebViewClient(WebView v) {

        v.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                System.out.println("----加载完毕");
                // Fires for every finished page and passes the current login_url to the page's
                // checkanLogin each time.
                evaluateJS("checkanLogin", login_url);
            }
        });
    }

    /**
     * Rebuilds the query of the url and appends a sdk_sign computed over the
     * key-sorted parameters plus the sign key.
     */
    private String signQuery(String url) {
        String signKey = getString(ResourcesUtil.getStringId(mContext, "sign_key"));
        // If there is no "?", indexOf returns -1, so the whole string is treated as the query.
        String query = url.substring(url.indexOf("?") + 1);
        String[] splits = query.split("&");
        TreeMap<String, String> sortedParams = new TreeMap<>();
        ArrayList<String> encodedPairs = new ArrayList<>();
        for (String item : splits) {
            // split("=") keeps only the text before a second "=" as the value; a key with no "="
            // gets an empty value.
            String[] keyValue = item.split("=");
            System.out.println(keyValue);
            // Any incoming sdk_sign is dropped, so the new signature is computed over the other
            // parameters only.
            if (!keyValue[0].equals("sdk_sign")) {
                String value = keyValue.length > 1 ? keyValue[1] : "";

                // With duplicate keys the sorted map keeps the last value, while encodedPairs
                // keeps every occurrence.
                sortedParams.put(keyValue[0], value);
                // Output values are URL-encoded, but the signature is computed over the raw
                // values.
                encodedPairs.add(keyValue[0] + "=" + URLEncoder.encode(value));
                Log.e("GTA", keyValue[0]);
            }
        }
        List<String> sortedPairs = new ArrayList<>();
        for (String k : sortedParams.keySet()) {
            sortedPairs.add(k + "=" + sortedParams.get(k));
        }

        // For "b=2&a=1&sdk_sign=x" the source is "a=1b=2" followed by the key, and the result is
        // "b=2&a=1&sdk_sign=" plus its MD5, keeping the input order.
        String signSource = TextUtils.join("", sortedPairs);

        System.out.println("signSource--->" + signSource);
        signSource += signKey;

        String sign = "";
        try {
            sign = Md5.getMD5(signSource);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        encodedPairs.add("sdk_sign=" + sign);
        return TextUtils.join("&", encodedPairs);
    }

    private void initGameEngine(WebView mWebView, String param) {

        String play_url = getString(ResourcesUtil.getStringId(mContext, "zy_app_url"));
        // The login url is the configured play url with every "/play" replaced by "/login".
        this.login_url = play_url.replace("/play", "/login");
        Log.w("play_url", play_url);
        gameBgImageView.setVisibility(View.GONE);


        // Loads the bare play url, not the signed one; the signed query reaches the page only
        // through login_url in onPageFinished.
        mWebView.loadUrl(play_url);
        // When this runs on the UI thread, onPageFinished for this load cannot run before this
        // assignment, because that callback is delivered on the same thread.
        login_url = login_url + "?" + signQuery(param);
        System.out.println("login_url--->" + login_url);

    }

    private void sdk_pay(String data) {
        Log.d(TAG, "sdk_pay: " + data);
        try {
            JSONObject jsonObject = new JSONObject(data);
            // Only c == 0 starts a payment; any other code, or a missing key that throws, ends
            // without calling the SDK.
            if (jsonObject.getInt("c") == 0) {
                JSONObject d = jsonObject.getJSONObject("d");
                // Integer division, so 1999 becomes 19.
                amount = d.getInt("amount") / 100;
                String orderId = d.getString("orderId");
                srvid = "";
                JSONObject ddata = d.getJSONObject("data");
                ext = ddata.getInt("ext") + "";
                Log.d(TAG, "cproleid: " + cproleid);
                String srvidname = ddata.getString("srvidname");
                Log.d(TAG, "srvidname: " + srvidname);
                subject = ddata.getString("subject");
                // The role id comes from the last sdk_upload and is passed in two positions; srvid
                // is always empty here.
                PayParams payParams = new PayParams(cproleid, amount, srvid, subject, cproleid, orderId);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The result callbacks only log.
                        GameSDK.defaultSDK().pay(activity, payParams, new OnPaymentListener() {

                            @Override
                            public void paySuccess(PaymentInfo paymentInfo) {
                                double amount = paymentInfo.amount;
                                String msg = paymentInfo.msg;
                                Log.w(TAG, "支付成功:" + msg);
                            }

                            @Override
                            public void payError(String s) {
                                Log.e("Demo", "支付失败：" + s);
                            }

                            @Override
                            public void payCancel() {
                                Log.e("Demo", "取消支付");
                            }
                        });
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sdk_upload(String data) {
        Log.w(TAG, "upload-->" + data);
        try {
            JSONObject jsonObject = new JSONObject(data);
            // Every key is expected under "data"; a missing one throws, and the SDK submit is
            // skipped.
            JSONObject d = jsonObject.getJSONObject("data");
            String action = d.getString("action");
            String serverId = d.getString("srvid");
            String srvidName = d.getString("srvidname");
            rolename = d.getString("rolename");
            cproleid = d.getString("cproleid");
            rolelevel = d.getString("rolelevel");
            // Copied into locals so the posted runnable captures this call's values even if a
            // later upload changes the fields.
            String roleId = cproleid, roleName = rolename, roleLevel = rolelevel;
            Log.w(TAG, "upload-->" + rolename + "-->" + rolelevel);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Long.parseLong runs inside the posted runnable, so a non-numeric level is
                    // not caught by this method's catch block.
                    GameSDK.defaultSDK().submitRoleInfo(new RoleInfo(
                            roleId,
                            roleName,
                            serverId,
                            srvidName,
                            Long.parseLong(roleLevel),
                            System.currentTimeMillis() / 1000
                    ));
                }
            });
            String roleSummary = "id=" + cproleid + "角色名=" + rolename + "区服id=" + serverId + "区服名=" + srvidName + "等级=" + rolelevel + "时间戳=" + System.currentTimeMillis() / 1000;
            Log.e("wzwSb", roleSummary);
            switch (action) {
                case "create_role":
                    break;
                case "enterGame":
                case "level_up":
                    break;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void g2bLoginGame(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            // On c == 0 the page's g2bLogin receives JSON with url, the openId as data and
            // platform "wd"; otherwise the message m is shown in a dialog whose button only
            // dismisses it.
            if (jsonObject.getInt("c") == 0) {
                JSONObject d = jsonObject.getJSONObject("d");
                String openId = d.getString("openId");
                // A play url ending in "/play" becomes ".../game?openId=" followed by the id.
                String play_url = getString(ResourcesUtil.getStringId(mContext, "zy_app_url")).replace("/play", "/game");
                String url = play_url + "?openId=" + openId;
                JSONObject json = new JSONObject();
                json.put("url", url);
                json.put("data", openId);
                json.put("platform", "wd");
                evaluateJS("g2bLogin", json.toString());
            } else {
                String m = jsonObject.getString("m");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new AlertDialog.Builder(MainActivity.this)
                                .setTitle("温馨提示")
                                .setMessage(m)
                                .setPositiveButton("我知道了",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                            }
                                        }).show();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Calls the named page function with one quoted string argument on the UI thread; below API 19
     * nothing is run.
     */
    public void evaluateJS(String method, String param) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // escape the value so it stays inside the JS string literal
                String escapedParam = param == null ? null : escapeJsString(param);
                // A null param becomes the text null inside the quotes, e.g. checkanLogin('null')
                // before any game load.
                String js_str = "javascript:" + method + "('" + escapedParam + "');";
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    System.out.println("js_str--->" + js_str);
                    webView.evaluateJavascript(js_str, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                            System.out.println("value---" + value);
                        }
                    });
                }
            }
        });

    }

    /**
     * Escapes the characters that would end or break a single-quoted JavaScript literal;
     * backslash, both quote kinds, CR and LF get short two-character escapes.
     */
    private static String escapeJsString(String s) {
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '\\':
                    sb.append("\\\\");
                    break;
                case '\'':
                    sb.append("\\'");
                    break;
                case '"':
                    sb.append("\\\"");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                default:
                    // Other control characters and the two JavaScript line separators become a
                    // backslash, u and four hex digits; e.g. 0x1 gives hex "1", padded with three
                    // zeros to 0001.
                    if (c < 0x20 || c == 0x2028 || c == 0x2029) {
                        String hex = Integer.toHexString(c);
                        sb.append("\\u");
                        for (int p = hex.length(); p < 4; p++) {
                            sb.append('0');
                        }
                        sb.append(hex);
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.toString();
    }
}
