/*
 * Saves any profiles named in the profiles system property, finds the launcher activity through
 * the package manager, drives it through Robolectric's lifecycle and drains the main looper. It
 * then walks the window's view tree depth-first, printing visible text and image descriptions in
 * tree order.
 */
package com.pririvio.iptv365tviptvbox;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pririvio.iptv365tviptvbox.miscelleneious.common.AppConstants;
import com.pririvio.iptv365tviptvbox.model.database.UserRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in its host, Robolectric, from the manifest's launcher intent and prints what the screen shows.
 * Not part of the test run: README.md gives the command. -Dprofiles=Alice,Bob saves those profiles first.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    @SuppressWarnings("unchecked")
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Names are comma-separated and trimmed, and blank entries are skipped, so an unset
        // property, which splits to one empty string, saves nothing. For example, " Tv , ,Kids"
        // saves Tv with username tv and Kids with username kids, both with an empty password and
        // server url under the default portal.
        for (String name : System.getProperty("profiles", "").split(",")) {
            if (!name.trim().isEmpty()) {
                new UserRepository(app).addUser(name.trim(), name.trim().toLowerCase(), "", AppConstants.DEFAULT_PORTAL, "");
            }
        }
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Requires the manifest to declare a launcher activity. The cast is unchecked because
        // Class.forName returns a raw class, hence the suppression.
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        // setup() runs create, start, post-create, resume and visible, so the views exist and are
        // attached before printing.
        Activity activity = Robolectric.buildActivity(screen, launch).setup().get();
        // Runs the Handler posts queued on the main looper during startup before the screen is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== " + screen.getSimpleName() + " shows:");
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // An invisible or gone view hides its whole subtree, so its children are not printed
        // either.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and edit fields are TextViews too, so their text prints. An empty TextView falls
        // through to the image check, fails it, and prints nothing.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ImageView && view.getContentDescription() != null) {
            System.out.println("  [" + view.getContentDescription() + "]");
        }
        if (view instanceof ViewGroup) {
            // Children print in order after their parent, which gives a depth-first listing.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
