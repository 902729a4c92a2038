/*
 * Launches LogoActivity under Robolectric, with the loopback gateway that TestSupport starts for
 * the class, and waits until a dialog has appeared. It then prints an indented tree of the visible
 * views in the activity window and in the dialog. It checks that the dialog is showing, that some
 * visible text contains 同意, and that the application object is SnsApplication.
 */
package com.android.sns.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.sns.sdk.activity.LogoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


/**
 * The start, as a phone does it: the stand-in gateway on loopback, the manifest's Application,
 * LogoActivity launched. Prints what came up.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends TestSupport {

    @Test
    public void launchShowsLogoScreenAndTermsDialog() {
        LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
        // waitFor keeps idling the main looper until ShadowDialog reports a dialog, and fails
        // after about ten seconds.
        TestSupport.waitFor("the terms dialog", () -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();

        StringBuilder screen = new StringBuilder("Launch screen " + logo.getClass().getSimpleName() + ":\n");
        describe(logo.getWindow().getDecorView(), "  ", screen);
        screen.append("Dialog:\n");
        describe(dialog.getWindow().getDecorView(), "  ", screen);
        System.out.println(screen);

        assertTrue(dialog.isShowing());
        // This check runs on the printed tree, so text only counts if its view and every ancestor
        // are VISIBLE.
        assertTrue(screen.toString().contains("同意"));
        assertEquals(logo.getApplication().getClass().getName(), "com.android.sns.sdk.base.SnsApplication");
    }

    /**
     * Depth-first walk that appends one line per view: its simple class name, plus its quoted text
     * for a TextView. Each level of children is indented two more spaces, and a hidden or gone
     * view is skipped along with its whole subtree.
     */
    private static void describe(View view, String indent, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        out.append(indent).append(view.getClass().getSimpleName());
        if (view instanceof TextView) {
            out.append(" \"").append(((TextView) view).getText()).append('"');
        }
        out.append('\n');
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), indent + "  ", out);
            }
        }
    }
}
