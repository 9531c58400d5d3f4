/*
 * Drives MainActivity under Robolectric through sign-in, the page load, the JavaScript bridge,
 * dialogs and the back key, and checks the results through the shadow WebView, the latest alert
 * dialog and the messages logged under the GameSDK tag. start() builds a fresh activity before
 * each test. The helpers move the main looper on by hand: signIn waits out three seconds of looper
 * time, pageFinishedJs fires onPageFinished itself, and callBridge calls a bridge method from a
 * second thread and then drains the looper, so work that was posted back to the UI thread has run
 * before any assert.
 */
package com.zalvarex.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.c3733.sdk.GameSDK;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String GAME_URL = "http://localhost:8080/play";

    private MainActivity activity;
    private WebView webView;
    private ShadowWebView page;

    @Before
    public void start() {
        // the device's id, where MainActivity reads it
        Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "dev42");
        // setup() takes the activity through create, start and resume, so its onCreate has already
        // run and registered its WebView client and bridge when a test begins.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        webView = activity.findViewById(R.id.root_web_view);
        page = shadowOf(webView);
    }

    private void signIn() {
        assertNull("nothing loads before sign-in", page.getLastLoadedUrl());
        // idleFor advances the paused main looper clock by three seconds and runs every task due
        // by then, including tasks posted with a delay; that is when these tests see the game
        // address loaded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    /**
     * The shadow WebView records loads without calling the client back, so this calls
     * onPageFinished directly with the last loaded URL and then drains the looper; the result is
     * the last script the activity evaluated, or null if there was none.
     */
    private String pageFinishedJs() {
        page.getWebViewClient().onPageFinished(webView, page.getLastLoadedUrl());
        shadowOf(Looper.getMainLooper()).idle();
        return page.getLastEvaluatedJavascript();
    }

    /**
     * Picks the public method on the object registered as "android" whose parameter count equals
     * args.length, all of them String; callBridge("logout") finds logout() with no parameters. An
     * exception thrown inside the method arrives wrapped in InvocationTargetException.
     */
    private void callBridge(String method, String... args) throws Exception {
        Object bridge = page.getJavascriptInterface("android");
        Class<?>[] types = new Class<?>[args.length];
        Arrays.fill(types, String.class);
        // the page calls the bridge on a thread of its own, not the UI thread
        Exception[] failure = new Exception[1];
        Thread pageThread = new Thread(() -> {
            try {
                bridge.getClass().getMethod(method, types).invoke(bridge, (Object[]) args);
            } catch (Exception e) {
                failure[0] = e;
            }
        });
        pageThread.start();
        pageThread.join();
        if (failure[0] != null) {
            throw failure[0];
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the logged messages in the order they were logged; a prefix of "login" matches
     * "login mem_id=2" but not "logout".
     */
    private static List<String> sdkLog(String prefix) {
        return ShadowLog.getLogsForTag("GameSDK").stream().map(item -> item.msg)
                .filter(msg -> msg.startsWith(prefix)).collect(Collectors.toList());
    }

    private static String md5(String s) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
        // BigInteger(1, …) reads the 16 bytes as a positive number, and %032x pads it with leading
        // zeros, so a digest whose first byte is 0x00 still gives 32 characters.
        return String.format("%032x", new BigInteger(1, digest));
    }

    private static String memberId(int login) {
        // login counts from 0: with the lines "login mem_id=1" and "login mem_id=2", memberId(1)
        // returns "2".
        return sdkLog("login mem_id=").get(login).substring("login mem_id=".length());
    }

    @Test
    public void startSignsInAndLoadsTheGameWithASignedLoginAddress() throws Exception {
        signIn();
        assertEquals(GAME_URL, page.getLastLoadedUrl());
        assertEquals(View.GONE, activity.findViewById(R.id.gameBg).getVisibility());

        // The device id comes from start(), and 15 and robolectric are what Build.VERSION.RELEASE
        // and Build.MODEL report here; user_id and time vary, and the signature must be 32 word
        // characters.
        Matcher m = Pattern.compile("javascript:checkanLogin\\('http://localhost:8080/login\\?user_id=(\\w+)&time=(\\d+)"
                + "&device_id=dev42&system_version=15&phone_model=robolectric&sdk_sign=(\\w{32})'\\);").matcher(pageFinishedJs());
        assertTrue(m.matches());
        assertEquals(memberId(0), m.group(1));
        // The signature input lists the parameters sorted by key as key=value pairs with no
        // separators; with time 1700 and user 1 it reads
        // "device_id=dev42phone_model=robolectricsystem_version=15time=1700user_id=1", and the
        // signing key is appended to that before hashing.
        String sorted = "device_id=dev42phone_model=robolectricsystem_version=15time=" + m.group(2) + "user_id=" + m.group(1);
        assertEquals(md5(sorted + "placeholder-sign-key"), m.group(3));
    }

    @Test
    public void pageFinishedAsksThePageToCheckTheLogin() {
        signIn();
        // A load alone evaluates nothing; the login check is only sent once the page reports that
        // it has finished.
        assertNull(page.getLastEvaluatedJavascript());
        assertTrue(pageFinishedJs().startsWith("javascript:checkanLogin('http://localhost:8080/login?user_id="));
    }

    @Test
    public void gameLoginAnswerLogsInOrShowsTheMessage() throws Exception {
        callBridge("checkanLoginCallback", "{\"c\":1,\"m\":\"server busy\"}");
        assertEquals("server busy", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertNull(page.getLastEvaluatedJavascript());

        callBridge("checkanLoginCallback", "{\"c\":0,\"d\":{\"openId\":\"o'1\"}}");
        // The JSON text is
        // {"url":"http:\/\/localhost:8080\/game?openId=o'1","data":"o'1","platform":"wd"}. To fit
        // inside the single-quoted script argument, each backslash is doubled and each ' and "
        // gets a backslash, so o'1 becomes o\'1 and \/ becomes \\/.
        assertEquals("javascript:g2bLogin('{\\\"url\\\":\\\"http:\\\\/\\\\/localhost:8080\\\\/game?openId=o\\'1\\\","
                + "\\\"data\\\":\\\"o\\'1\\\",\\\"platform\\\":\\\"wd\\\"}');", page.getLastEvaluatedJavascript());
    }

    @Test
    public void payHandsTheRoleAndYuanToTheSdkOnlyWhenTheAnswerIsOk() throws Exception {
        // enterGame first gives the activity the role r1 and server S7 that the pay request draws
        // on.
        callBridge("upload", "{\"data\":{\"action\":\"enterGame\",\"srvid\":\"7\",\"srvidname\":\"S7\","
                + "\"rolename\":\"hero\",\"cproleid\":\"r1\",\"rolelevel\":\"12\"}}");
        String order = "\"d\":{\"amount\":600,\"orderId\":\"o9\",\"data\":{\"ext\":3,\"srvidname\":\"S7\",\"subject\":\"gems\"}}";
        callBridge("pay", "{\"c\":1," + order + "}");
        assertTrue(sdkLog("pay").isEmpty());

        callBridge("pay", "{\"c\":0," + order + "}");
        // An amount of 600 reaches the SDK as 6.0, divided by 100. The expected line also fixes
        // serverId as empty and extra as the role id.
        assertEquals(List.of("pay roleId=r1 amount=6.0 serverId= subject=gems extra=r1 orderId=o9"), sdkLog("pay"));
        // The payment error the SDK reports comes back as a Demo log line that starts with 支付失败：
        // followed by the SDK's message.
        assertTrue(ShadowLog.getLogsForTag("Demo").stream().anyMatch(item -> item.msg.startsWith("支付失败：unpaid")));
    }

    @Test
    public void roleReportReachesTheSdkWithTheTimeInSeconds() throws Exception {
        long before = System.currentTimeMillis() / 1000;
        callBridge("upload", "{\"data\":{\"action\":\"level_up\",\"srvid\":\"7\",\"srvidname\":\"S7\","
                + "\"rolename\":\"hero\",\"cproleid\":\"r1\",\"rolelevel\":\"12\"}}");
        String report = sdkLog("submitRoleInfo").get(0);
        assertTrue(report.startsWith("submitRoleInfo roleId=r1 roleName=hero serverId=7 serverName=S7 roleLevel=12 time="));
        long time = Long.parseLong(report.substring(report.indexOf("time=") + 5));
        // The window is taken in seconds on both sides, so a time given in milliseconds would
        // exceed the upper bound about a thousandfold.
        assertTrue(time >= before && time <= System.currentTimeMillis() / 1000);
    }

    @Test
    public void kickedOutShowsTheSignedInElsewhereDialog() throws Exception {
        callBridge("logout");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("您的账号在其他设备上登录,点击确定退出游戏", shadowOf(dialog).getMessage());
    }

    @Test
    public void backKeyAsksToLeaveAndCancelStays() {
        // true means the activity consumed the key instead of passing it on.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否退出游戏?", shadowOf(dialog).getMessage());

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
        // Cancelling must not reach the SDK's exit, which would log "exit".
        assertTrue(sdkLog("exit").isEmpty());
    }

    @Test
    public void signedOutBySdkSignsInAgain() {
        signIn();
        // The same single SDK instance the activity registered its logout listener with, so this
        // fires that listener.
        GameSDK.defaultSDK().logout();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Two login lines mean the listener started a second sign-in; the "logout" line does not
        // count.
        assertEquals(2, sdkLog("login").size());
        assertTrue(pageFinishedJs().contains("login?user_id=" + memberId(1) + "&"));
    }
}
