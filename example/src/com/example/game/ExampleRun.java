package com.example.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.prinoren.server.SdkServer;
import com.u8.sdk.utils.StoreUtils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the example game under Robolectric, with the server stand-in, and plays it as a player
 * would: each page that the SDK shows is printed with its texts, and the player accepts the agreement,
 * logs in as a guest and leaves binding an email for later. The game prints each result it receives. The run ends two seconds after the
 * game is logged in, or after a minute. Not a test of the suite: run it with the README's command.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {
    /** What the player taps, where the page has it: accept, tick the agreement box, play as a guest, bind later. */
    private static final String[] PLAYER = {"agreement_accept", "login_home_agree", "login_home_guest", "alert_bind_later"};
    private Activity sdkActivity;
    private Object shownPage;

    @Test
    public void play() throws Exception {
        SdkServer.start();
        // The device that Robolectric stands in for has an Android id, as a phone has.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "5d7a1e0c9b3f4a21");
        Activity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        long end = System.currentTimeMillis() + 60_000, loggedIn = 0;
        while (System.currentTimeMillis() < end && (loggedIn == 0 || System.currentTimeMillis() < loggedIn + 2_000)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (started != null && started.getComponent() != null) {
                sdkActivity = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName())
                        .asSubclass(Activity.class), started).setup().get();
                shadowOf(Looper.getMainLooper()).idle();
            }
            if (sdkActivity != null && !sdkActivity.isFinishing()) {
                playPage();
            }
            if (loggedIn == 0 && !StoreUtils.getString(game, "channel_uid").isEmpty()) {
                loggedIn = System.currentTimeMillis();
            }
            Thread.sleep(50);
        }
        System.out.println(loggedIn == 0 ? "example: the game is not logged in" : "example: the game is logged in");
    }

    /** Prints the SDK's page once when it is new, then plays it. */
    private void playPage() {
        View root = sdkActivity.getWindow().getDecorView();
        Object page = sdkActivity;
        if (sdkActivity instanceof FragmentActivity) {
            for (Fragment f : ((FragmentActivity) sdkActivity).getSupportFragmentManager().getFragments()) {
                if (f.isVisible() && f.getView() != null) {
                    page = f;
                    root = f.getView();
                }
            }
        }
        if (page == shownPage) {
            return;
        }
        shownPage = page;
        List<View> views = new ArrayList<>();
        visible(root, views);
        StringBuilder texts = new StringBuilder();
        for (View v : views) {
            if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
                texts.append(" [").append(((TextView) v).getText()).append(']');
            }
        }
        System.out.println("sdk page: " + page.getClass().getSimpleName() + texts);
        for (String name : PLAYER) {
            View v = root.findViewById(sdkActivity.getResources().getIdentifier(name, "id", sdkActivity.getPackageName()));
            if (v != null && v.isShown() && v.isEnabled() && !(v instanceof CheckBox && ((CheckBox) v).isChecked())) {
                System.out.println("player taps: " + (v instanceof TextView ? ((TextView) v).getText() : name));
                v.performClick();
                if (!(v instanceof CheckBox)) {
                    return;
                }
            }
        }
    }

    private static void visible(View v, List<View> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                visible(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
