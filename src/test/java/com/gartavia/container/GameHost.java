package com.gartavia.container;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.gartavia.callback.OnAppExitCallBack;
import com.gartavia.callback.OnChannelLoginCallback;
import com.gartavia.callback.OnInitCallBack;
import com.gartavia.callback.OnLogoutCallBack;
import com.gartavia.callback.OnPayCallBack;
import com.gartavia.callback.OnShiMingCallBack;
import com.gartavia.utils.ChannelUserInfo;
import com.privilor.xian.R;
import com.weldatra.paysdk.makchiu.CheckDeviceInitializer;

import org.robolectric.Robolectric;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.PlatformServer;

/**
 * The game's and the framework's part in the tests: the stand-in server, an activity holding
 * the container, JuHe callbacks that record what comes back, and Android's part of starting the
 * activities the SDK asks for.
 */
public class GameHost implements OnInitCallBack, OnChannelLoginCallback, OnLogoutCallBack, OnPayCallBack,
        OnShiMingCallBack, OnAppExitCallBack {

    public final PlatformServer server;
    public final List<String> events = new ArrayList<>();
    public final JuHeSdkContainer_WanNeng container = new JuHeSdkContainer_WanNeng();
    /**
     * Its window manager, looper and started-activity queue back every test on this host.
     */
    public final Activity game = Robolectric.buildActivity(Activity.class).setup().get();
    public ChannelUserInfo user;
    /**
     * What init waits for the device-check switch to read; deviceCheck keeps it equal to the
     * server's setting.
     */
    private String deviceCheck = "0";

    public GameHost() throws IOException {
        server = PlatformServer.start();
    }

    public void close() {
        container.onDestroy(game);
        server.stop();
    }

    /** The server's device-check switch; set before init. */
    public void deviceCheck(String verificationStatus) {
        deviceCheck = verificationStatus;
        server.setDeviceCheck(verificationStatus);
    }

    /** Runs init until its answer (and the device-check switch) is in, and returns the answer. */
    public String init() {
        // onCreate comes before doChannelInit, as in a running activity.
        container.onCreate(game);
        container.doChannelInit(game, this);
        // Init's answer is the first event, since no other callback fires before it.
        waitFor(() -> !events.isEmpty());
        // Only a successful init waits on the device-check switch; a failure returns at once.
        if (events.get(0).equals("init 1")) {
            waitFor(() -> CheckDeviceInitializer.getInstance().getcheckDeviceSwitch().equals(deviceCheck));
        }
        return events.get(0);
    }

    /** doChannelLogin, and the screen it opens. */
    public <T extends Activity> T openLogin() {
        container.doChannelLogin(this);
        // doChannelLogin only asks for the screen; launchNext creates it.
        return launchNext(game);
    }

    /** Types the account and password on the login screen and taps login. */
    public Activity passwordLogin(String account, String password) {
        Activity screen = openLogin();
        type(screen, R.id.edt_mc_platform_login_account, account);
        type(screen, R.id.edt_mc_platform_login_password, password);
        screen.findViewById(R.id.btn_mc_platform_login).performClick();
        return screen;
    }

    public void login(String account, String password) {
        passwordLogin(account, password);
        // Returns once the game has "login " plus the account name.
        waitFor(() -> events.contains("login " + account));
    }

    public static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Runs the main looper until the condition holds (replies come from other threads). */
    public static void waitFor(BooleanSupplier condition) {
        // Ten seconds at most; a condition that never holds fails the test instead of hanging it.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            pause(10);
        }
    }

    /** Lets time pass, running the main looper. */
    public static void pause(long millis) {
        long end = System.currentTimeMillis() + millis;
        // A do-while, so even pause(0) idles the looper once.
        do {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // Short sleeps let replies from other threads land between idles.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        } while (System.currentTimeMillis() < end);
    }

    /** Starts, as Android would, the next activity that from asked for; null when none. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launchNext(Activity from) {
        // getNextStartedActivity takes the intent off the queue, so each started activity is
        // launched once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        try {
            // The intent's component names the class to build.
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
        // Keyed on the message, which the tests match, not on the code.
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
