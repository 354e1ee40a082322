/*
 * Walks sign-up in one JUnit method: tour does each screen's clicks and typing, follow builds the
 * activity the previous one started, and show idles the main looper before printing the new screen
 * through the recursive dump. The stub server starts first so every request the app sends reaches
 * it, and the SMS code typed later is the one AccountHandlers recorded for the mobile.
 */
package com.calrafen.signin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.calrafen.R;
import com.calrafen.TestSupport;
import com.calrafen.main.activity.ImproveUserInfoActivity;
import com.calrafen.main.activity.SplashActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.AccountHandlers;

/**
 * The start (README's run command): the backend replacement up, SplashActivity launched, then the
 * app followed screen by screen as a new user would (first run, sign-in gate, register, profile,
 * first wish, main screen), printing what each screen shows. Every later screen is the one the
 * app itself started. Not part of the test suite (its name matches no surefire pattern).
 */
@RunWith(RobolectricTestRunner.class)
public class SigninTour {

    /**
     * The same number is typed into the form and used to look up the code the stub issued.
     */
    private static final String MOBILE = "13800138000";

    @Test
    public void tour() throws Exception {
        TestSupport.startServer();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        show(splash);
        // Moves the main looper clock two seconds ahead so delayed work posted by the splash runs
        // and it starts the next screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        Activity first = follow(splash);
        first.findViewById(R.id.first_enter_bottom).performClick();

        Activity gate = follow(first);
        gate.findViewById(R.id.gate_register_btn).performClick();

        Activity register = follow(gate);
        act("types the mobile " + MOBILE + " and asks for a code");
        SigninTest.type(register, R.id.register_phone_edt, MOBILE);
        register.findViewById(R.id.register_auth_btn).performClick();
        // The code request is asynchronous, so typing waits until the stub has recorded a code for
        // this mobile.
        TestSupport.waitFor(() -> AccountHandlers.lastCode(MOBILE) != null);
        act("types the SMS code, a password, agrees and goes on");
        SigninTest.type(register, R.id.register_auth_edt, AccountHandlers.lastCode(MOBILE));
        SigninTest.type(register, R.id.register_pwd_edt, "secret1");
        ((CheckBox) register.findViewById(R.id.register_auth_checkbox)).setChecked(true);
        register.findViewById(R.id.menu_layout).performClick();

        ImproveUserInfoActivity improve = (ImproveUserInfoActivity) follow(register);
        act("picks a photo from the album, a sport, a nick, and finishes");
        improve.findViewById(R.id.iv_head).performClick();
        // Item 1 of the photo source dialog, the album choice the step above describes.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent pick = shadowOf(improve).getNextStartedActivityForResult().intent;
        // Answers the album pick with a content Uri; the screen then asks for a crop, answered
        // with a 20 by 20 bitmap under data.
        shadowOf(improve).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
        Intent crop = shadowOf(improve).getNextStartedActivityForResult().intent;
        shadowOf(improve).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888)));
        // The sport is chosen by calling onFilter with 1 directly rather than through a view.
        improve.onFilter(1);
        SigninTest.type(improve, R.id.tv_nick, "新朋友");
        improve.findViewById(R.id.tv_ok).performClick();

        Activity wish = follow(improve);
        act("picks Tuesday and sends the first wish");
        wish.findViewById(R.id.wish_week_2_btn).performClick();
        wish.findViewById(R.id.wish_done).performClick();

        follow(wish);
        System.out.println("== done: registered and signed in as " + MOBILE);
    }

    /** Starts the screen that the activity opened (skipping intents to other apps) and shows it. */
    private static Activity follow(Activity from) throws Exception {
        // A one-slot array, because the lambda cannot assign a local.
        Intent[] next = new Intent[1];
        TestSupport.waitFor(() -> {
            // Drains started intents until one names a component; implicit ones, such as those to
            // other apps, leave the slot empty and the loop goes on.
            for (Intent i; next[0] == null && (i = shadowOf(from).getNextStartedActivity()) != null; ) {
                next[0] = i.getComponent() != null ? i : null;
            }
            return next[0] != null;
        });
        // Loads the named class and fails if it is not an Activity.
        Class<? extends Activity> cls = Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class);
        Activity to = Robolectric.buildActivity(cls, next[0]).setup().get();
        show(to);
        return to;
    }

    private static void act(String what) {
        System.out.println("   > the user " + what);
    }

    /** Prints the screen: its class, then every shown text, hint or picture in layout order. */
    static void show(Activity a) {
        // Half a second of looper time lets posted work and async results settle before the screen
        // is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        System.out.println("== " + a.getClass().getSimpleName());
        dump(a.getWindow().getDecorView(), a);
        // This is the latest toast of the whole run, so it may have come from an earlier screen.
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null) {
            System.out.println("   (toast: " + toast + ")");
        }
    }

    private static void dump(View v, Activity a) {
        // Gone or invisible views are skipped together with all their children.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                dump(((ViewGroup) v).getChildAt(i), a);
            }
        } else if (v instanceof EditText) {
            EditText e = (EditText) v;
            System.out.println("   [" + (e.length() > 0 ? e.getText() : "(" + e.getHint() + ")") + "]");
        } else if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t.length() > 0) {
                System.out.println("   " + t);
            }
        } else if (v.getId() != View.NO_ID && v.getId() > 0x7f000000) {
            System.out.println("   <" + v.getClass().getSimpleName() + " " + a.getResources().getResourceEntryName(v.getId()) + ">");
        }
    }
}
