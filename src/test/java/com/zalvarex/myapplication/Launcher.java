package com.zalvarex.myapplication;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

/**
 * The start: does the host's part (creates MainActivity, waits out the sign-in, finishes the page load)
 * and prints what came of it. Run with: mvn -B -q test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    @Test
    public void start() {
        ShadowLog.stream = System.out;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Sign-in runs on a delay; three seconds of main-looper idle let it finish and the game
        // address load.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        WebView webView = activity.findViewById(R.id.root_web_view);
        ShadowWebView page = shadowOf(webView);
        // Robolectric's WebView never loads a page, so the finished callback must be invoked by
        // hand.
        page.getWebViewClient().onPageFinished(webView, page.getLastLoadedUrl());
        // Runs what onPageFinished posted, so the evaluated JavaScript is recorded before
        // printing.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("gameBg visibility: " + activity.findViewById(R.id.gameBg).getVisibility());
        System.out.println("loaded url: " + page.getLastLoadedUrl());
        System.out.println("javascript: " + page.getLastEvaluatedJavascript());
    }
}
