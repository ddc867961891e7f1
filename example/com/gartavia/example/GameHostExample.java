/*
 * Drives the SDK container end to end inside a Robolectric-built activity and prints what happens.
 * run starts a local server, creates the host activity, forwards onCreate and onResume to the
 * container, and requests init. It then pumps the main looper until an init callback sets
 * initDone. The init success callback starts login, so login only follows a successful init.
 * Afterwards every activity the SDK asked to start is launched in turn and its visible texts are
 * printed, before the container gets onStop and onDestroy and the server is stopped.
 */
package com.gartavia.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gartavia.callback.OnAppExitCallBack;
import com.gartavia.callback.OnChannelLoginCallback;
import com.gartavia.callback.OnInitCallBack;
import com.gartavia.callback.OnLogoutCallBack;
import com.gartavia.callback.OnPayCallBack;
import com.gartavia.callback.OnShiMingCallBack;
import com.gartavia.container.JuHeSdkContainer_WanNeng;
import com.gartavia.utils.ChannelUserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.PlatformServer;

/**
 * Plays the game's and the JuHe framework's part, under Robolectric as the Android host: creates
 * the container in an activity, forwards its lifecycle, runs init and then login, launches the
 * activities the SDK starts, and prints every callback and each screen shown.
 */
@RunWith(RobolectricTestRunner.class)
public class GameHostExample implements OnInitCallBack, OnChannelLoginCallback, OnLogoutCallBack,
        OnPayCallBack, OnShiMingCallBack, OnAppExitCallBack {

    /**
     * One container serves the whole run, and the callbacks below call back into it, so it has to
     * exist before init.
     */
    private final JuHeSdkContainer_WanNeng container = new JuHeSdkContainer_WanNeng();
    private Activity game;
    /**
     * Either init callback sets this, which ends the wait loop in run.
     */
    private boolean initDone;

    @Test
    public void run() throws Exception {
        // The server starts first and is stopped in the finally block, so it stays up for every
        // step and still shuts down when a step throws.
        PlatformServer server = PlatformServer.start();
        try {
            game = Robolectric.buildActivity(Activity.class).setup().get();
            container.onCreate(game);
            container.onResume(game);
            System.out.println("channel SDK version " + container.getChannelSdkVersion());
            container.doChannelInit(game, this);
            // Main-looper messages run only when the looper is idled, so each round drains them
            // and then sleeps 10 ms to give work on other threads time. The loop runs at most 500
            // rounds, about 5 seconds of sleep, and ends early once initDone is set.
            for (int i = 0; i < 500 && !initDone; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            // Robolectric records startActivity calls instead of launching them, so the screens
            // requested during init and login are brought up here.
            launchStartedActivities(game);
            container.onStop(game);
            container.onDestroy(game);
        } finally {
            server.stop();
        }
    }

    /** As Android would: starts each activity that from asked for, and prints its screen. */
    private void launchStartedActivities(Activity from) {
        Intent intent;
        // Takes the next recorded start request; it returns null once all have been taken, which
        // ends the loop.
        while ((intent = shadowOf(from).getNextStartedActivity()) != null) {
            try {
                Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                // The screen is built with the recorded intent so it reads the extras it was
                // started with.
                Activity screen = Robolectric.buildActivity(type, intent).setup().get();
                shadowOf(Looper.getMainLooper()).idle();
                System.out.println("screen " + type.getSimpleName() + ":" + describe(screen.getWindow().getDecorView()));
                // Depth first: screens started by this screen are launched before the outer
                // activity's next request.
                launchStartedActivities(screen);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Collects, depth first, " [text]" for each visible text view, using the hint when the text is
     * empty; for example, an empty field hinted Account adds " [Account]". Only each view's own
     * visibility is tested, so children of a hidden group are still visited.
     */
    private static String describe(View view) {
        StringBuilder text = new StringBuilder();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            TextView textView = (TextView) view;
            CharSequence shown = textView.getText().length() > 0 ? textView.getText() : textView.getHint();
            if (shown != null && shown.length() > 0) {
                text.append(" [").append(shown).append(']');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                text.append(describe(group.getChildAt(i)));
            }
        }
        return text.toString();
    }

    @Override
    public void onInitSuccess(String msg) {
        System.out.println("init: success");
        initDone = true;
        // Login is started from inside the success callback, so a failed init never reaches login.
        container.doChannelLogin(this);
    }

    @Override
    public void onInitFailed(String code, String msg, String channelCode) {
        System.out.println("init: failed " + code + " " + msg);
        initDone = true;
    }

    @Override
    public void onLoginSuccess(ChannelUserInfo userInfo) {
        System.out.println("login: " + userInfo.getChannel_username() + " (user id " + userInfo.getChannel_userid() + ")");
    }

    @Override
    public void onLoginFailed(String code, String msg, String channelCode) {
        System.out.println("login: failed " + msg);
    }

    @Override
    public void onLogoutSuccess(String msg) {
        System.out.println("logout: " + msg);
    }

    @Override
    public void onPaySuccess(String msg) {
        System.out.println("pay: success " + msg);
    }

    @Override
    public void onPayFailed(String code, String msg, String channelCode) {
        System.out.println("pay: failed " + code);
    }

    @Override
    public void onShiMingResult(String result) {
        System.out.println("real-name: " + result);
    }

    @Override
    public void ChannelSDKExit() {
        System.out.println("exit");
    }
}
