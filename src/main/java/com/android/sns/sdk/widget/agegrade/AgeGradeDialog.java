/*
 * Shows a rounded green badge reading the age followed by "+" over an activity's content frame,
 * and removes it again. The badge is placed from the GameSet percentages. One TextView is kept per
 * dialog and rebuilt only when the activity changes. Both show and hide post their view work to
 * the activity's UI thread, so callers may be on any thread. Tapping the badge opens the stored
 * "appropriate" detail through SnsDialog.
 */
package com.android.sns.sdk.widget.agegrade;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.sns.sdk.entry.GameSetEntry;
import com.android.sns.sdk.ui.dialog.SnsDialog;

/**
 * The age-grade icon ("12+") laid over the game's content. BWP / BHP place it in percent of the
 * free width / height (0 = left / top, 100 = right / bottom); without a GameSet entry it sits at the
 * top left. A tap shows the stored age-appropriate notice.
 */
public class AgeGradeDialog {
    private static final int ICON_SIZE_DP = 48;
    private final int age;
    /**
     * Created lazily on the UI thread and bound to the activity it was built with; a show for a
     * different activity detaches it and builds a new one.
     */
    private TextView iconView;

    public AgeGradeDialog(Activity activity, int age) {
        this.age = age;
    }

    public void show(final Activity activity, final GameSetEntry entry) {
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
                if (content == null) {
                    return;
                }
                // The view keeps the context it was created with, so it is not reused in another
                // activity; the old one is detached before being replaced.
                if (iconView == null || iconView.getContext() != activity) {
                    removeIcon();
                    iconView = createIcon(activity);
                }
                DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
                int size = dp(activity, ICON_SIZE_DP);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size);
                params.gravity = Gravity.LEFT | Gravity.TOP;
                // The margins spread the badge over the room left after its own size. For example,
                // a width of 1080 px at density 3 gives a size of 144 px, and positionX 50 gives
                // (1080 - 144) * 50 / 100 = 468 px. A null entry gives 0, the top-left corner.
                params.leftMargin = (metrics.widthPixels - size) * (entry != null ? entry.getPositionX() : 0) / 100;
                params.topMargin = (metrics.heightPixels - size) * (entry != null ? entry.getPositionY() : 0) / 100;
                // addView would throw for a view that still has a parent, so it is detached first.
                // When it already sits in this content frame, only its layout params are replaced.
                if (iconView.getParent() != content) {
                    removeIcon();
                    content.addView(iconView, params);
                } else {
                    iconView.setLayoutParams(params);
                }
                iconView.setVisibility(View.VISIBLE);
            }
        });
    }

    public void hide(Activity activity) {
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                removeIcon();
            }
        });
    }

    /**
     * Hiding detaches the view rather than making it invisible; a later show for the same activity
     * adds the same view again.
     */
    private void removeIcon() {
        if (iconView != null && iconView.getParent() instanceof ViewGroup) {
            ((ViewGroup) iconView.getParent()).removeView(iconView);
        }
    }

    private TextView createIcon(final Activity activity) {
        TextView icon = new TextView(activity);
        icon.setTag("age_grade_icon");
        icon.setText(age + "+");
        icon.setTextColor(Color.WHITE);
        icon.setTypeface(Typeface.DEFAULT_BOLD);
        icon.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        icon.setGravity(Gravity.CENTER);
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(Color.parseColor("#2E7D32"));
        shape.setCornerRadius(dp(activity, 6));
        icon.setBackground(shape);
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SnsDialog.showDetailFromDisk(activity, "appropriate");
            }
        });
        return icon;
    }

    /**
     * Rounds to the nearest pixel; for example, 48 dp at density 2.75 gives 132 px.
     */
    private static int dp(Activity activity, int value) {
        return Math.round(value * activity.getResources().getDisplayMetrics().density);
    }
}
