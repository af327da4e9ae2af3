package com.example.zin.owal_dano_mobile;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its host does (no device here: Robolectric is the host). SplashActivity is
 * launched, the main looper and the app's own threads run, each activity the app starts is started
 * in its turn, and each screen is printed as it opens and when the app has gone quiet. The head-office stand-in must be running (README):
 * -Dserver.port names its port, and the JVM proxy settings point the app's fixed addresses at it.
 * -Dtaps lists the user's taps, comma-separated: a view's id name (search_store_btn), or id=row for
 * a list's row (search_lsit_lv=1); each is looked for in the dialog on top, then in the screen.
 * Run by the README's start command; not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    private Activity screen;
    private Dialog shownDialog;
    private CharSequence shownToast;

    @Test
    public void launch() throws Exception {
        String port = System.getProperty("server.port", "7060");
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
        System.setProperty("socksProxyHost", "127.0.0.1");
        System.setProperty("socksProxyPort", port);
        // the device's own id: the one the stand-in's data file registers
        HeadOfficeServerRule.setAndroidId(System.getProperty("android.id", HeadOfficeServerRule.REGISTERED_ANDROID_ID));

        // Starts from the launcher intent, so the manifest decides the first screen.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        startActivity(launch);
        runUntilQuiet();
        // An empty or missing taps property runs only the launch.
        for (String tap : System.getProperty("taps", "").split(",")) {
            if (tap.trim().isEmpty()) continue;
            System.out.println("> tap " + tap.trim());
            tap(tap.trim());
            runUntilQuiet();
        }
    }

    private void startActivity(Intent intent) throws ClassNotFoundException {
        // The class is taken from the intent's component, so only explicit intents can be
        // followed.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        screen = Robolectric.buildActivity(type, intent).setup().get();
        print();
    }

    /** Runs the main looper and starts what the app starts, until nothing has changed for two seconds. */
    private void runUntilQuiet() throws Exception {
        long quietSince = System.currentTimeMillis();
        // Stops after two quiet seconds, or after 60 s in all even if the app keeps changing.
        long end = quietSince + 60000;
        while (System.currentTimeMillis() - quietSince < 2000 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                startActivity(next);
                quietSince = System.currentTimeMillis();
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            CharSequence toast = ShadowToast.getTextOfLatestToast();
            // A dialog counts as new by identity, a toast only by different text. The same toast
            // text twice is not seen as a change.
            if (dialog != shownDialog || (toast != null && !toast.equals(shownToast))) {
                shownDialog = dialog;
                shownToast = toast;
                quietSince = System.currentTimeMillis();
            }
            // The sleep gives the app's own threads time to post their results to the main looper.
            Thread.sleep(50);
        }
        print();
    }

    private void tap(String tap) {
        // "search_lsit_lv=1" taps row 1 of that list, and a plain name clicks the view.
        String[] parts = tap.split("=");
        int id = screen.getResources().getIdentifier(parts[0], "id", screen.getPackageName());
        // A showing dialog is searched first, because it covers the screen.
        View view = shownDialog != null && shownDialog.isShowing() ? shownDialog.findViewById(id) : null;
        if (view == null) view = screen.findViewById(id);
        if (view == null) throw new IllegalArgumentException("no view " + parts[0] + " on " + screen.getClass().getSimpleName());
        if (parts.length > 1) {
            // A row tap needs the view to be a list. Any other view throws ClassCastException.
            shadowOf((AbsListView) view).performItemClick(Integer.parseInt(parts[1]));
        } else {
            view.performClick();
        }
    }

    private void print() {
        System.out.println("== " + screen.getClass().getSimpleName() + (screen.isFinishing() ? " (finishing)" : ""));
        printTexts(screen.getWindow().getDecorView(), "   ");
        if (shownDialog != null && shownDialog.isShowing()) {
            System.out.println("   [dialog]");
            printTexts(shownDialog.getWindow().getDecorView(), "     ");
        }
        if (shownToast != null) System.out.println("   [toast] " + shownToast);
    }

    private static void printTexts(View view, String indent) {
        // Hidden views and all their children are skipped, and empty texts are not printed.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i), indent);
        }
    }
}
