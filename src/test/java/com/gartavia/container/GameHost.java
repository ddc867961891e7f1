package com.gartavia.container;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.gartavia.callback.OnAppExitCallBack;
import com.gartavia.callback.OnChannelLoginCallback;
import com.gartavia.callback.OnInitCallBack;
import com.gartavia.callback.OnLogoutCallBack;
import com.gartavia.callback.OnPayCallBack;
import com.gartavia.callback.OnShiMingCallBack;
import com.gartavia.utils.ChannelUserInfo;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The game's part in the tests: an activity that holds the container, the JuHe callbacks
 * recording what comes back, and Android's part of starting the activities the SDK asks for.
 */
public class GameHost implements OnInitCallBack, OnChannelLoginCallback, OnLogoutCallBack, OnPayCallBack,
        OnShiMingCallBack, OnAppExitCallBack {

    public final List<String> events = new ArrayList<>();
    public final JuHeSdkContainer_WanNeng container = new JuHeSdkContainer_WanNeng();
    public final ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).setup();
    public ChannelUserInfo user;

    public Activity activity() {
        return game.get();
    }

    /** Runs init, waits for its answer, and returns it. */
    public String init() {
        container.onCreate(activity());
        container.doChannelInit(activity(), this);
        waitFor(() -> !events.isEmpty());
        return events.get(0);
    }

    /** Runs the main looper until the condition holds (replies come from other threads). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Starts, as Android would, the next activity that from asked for; null when none. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launchNext(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public void onInitSuccess(String msg) {
        events.add("init 1");
    }

    @Override
    public void onInitFailed(String code, String msg, String channelCode) {
        events.add("init " + code);
    }

    @Override
    public void onLoginSuccess(ChannelUserInfo userInfo) {
        user = userInfo;
        events.add("login " + userInfo.getChannel_username());
    }

    @Override
    public void onLoginFailed(String code, String msg, String channelCode) {
        events.add("login failed " + msg);
    }

    @Override
    public void onLogoutSuccess(String msg) {
        events.add("logout");
    }

    @Override
    public void onPaySuccess(String msg) {
        events.add("pay success " + msg);
    }

    @Override
    public void onPayFailed(String code, String msg, String channelCode) {
        events.add("pay failed " + code);
    }

    @Override
    public void onShiMingResult(String result) {
        events.add("shiming " + result);
    }

    @Override
    public void ChannelSDKExit() {
        events.add("exit");
    }
}
