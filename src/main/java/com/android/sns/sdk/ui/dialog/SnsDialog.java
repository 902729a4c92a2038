/*
 * Builds three layouts on one private Dialog subclass: a non-cancellable agreement prompt, a
 * single-document viewer and an about box, each wiring its buttons to a DialogClickListener. The
 * document viewer shows given text, or loads it from the app's files directory and falls back to a
 * placeholder text when the file is missing or unreadable. Builder holds the listener, title and
 * content for the agreement and about dialogs and returns them unshown. The document viewer takes
 * its own listener and is shown at once.
 */
package com.android.sns.sdk.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.android.sns.sdk.R;
import com.android.sns.sdk.util.StreamUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * The SDK's dialogs: the terms (proto) dialog of the first launch, a document (detail) dialog and
 * the about dialog. Documents are keyed "privacy", "proto" or "appropriate".
 */
public class SnsDialog extends Dialog {

    private SnsDialog(Context context) {
        super(context);
        // This must come before setContentView, which each factory calls next, because a window
        // feature cannot be requested once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * Shows a document. The close button dismisses it, then tells listener.onPositive (listener may
     * be null).
     */
    public static void createDetailAndShow(Activity activity, String type, String content, final DialogClickListener listener) {
        final SnsDialog dialog = new SnsDialog(activity);
        dialog.setContentView(R.layout.sns_dialog_detail);
        // titleOf maps the key to a display title; an unknown key is shown as it is, e.g. "about"
        // becomes the title "about".
        dialog.setText(R.id.sns_dialog_title, titleOf(type));
        dialog.setText(R.id.sns_dialog_content, content);
        dialog.findViewById(R.id.sns_dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before notifying, so the listener runs after this dialog has been
                // asked to close.
                dialog.dismiss();
                if (listener != null) {
                    listener.onPositive();
                }
            }
        });
        dialog.show();
    }

    /**
     * Shows the copy of a document that LegalDocManager saved under files/proto/{@code <type>}, on
     * the activity's UI thread (game messages call this from the message worker).
     */
    public static void showDetailFromDisk(final Activity activity, final String type) {
        // The file is read inside the posted runnable, so the disk read happens on the UI thread
        // too; runOnUiThread runs it at once when already on that thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The type is used unchanged as a file name under files/proto, so it has to be a
                // plain name.
                String content = readFile(new File(activity.getFilesDir() + "/proto", type));
                // A missing or unreadable file shows a placeholder text; no listener is passed, so
                // closing only dismisses.
                createDetailAndShow(activity, type, content != null ? content : "暂无内容", null);
            }
        });
    }

    private static String titleOf(String type) {
        // Matching ignores case, so "PRIVACY" gets the same title; a null type matches none of the
        // keys and is returned as null.
        if ("privacy".equalsIgnoreCase(type)) {
            return "隐私政策";
        }
        if ("proto".equalsIgnoreCase(type)) {
            return "用户协议";
        }
        if ("appropriate".equalsIgnoreCase(type)) {
            return "适龄提示";
        }
        return type;
    }

    private static String readFile(File file) {
        // Checking exists() first gives null for a missing file without a caught exception; other
        // read failures are printed and also give null.
        if (!file.exists()) {
            return null;
        }
        try {
            return StreamUtil.inputStreamToString(new FileInputStream(file));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Expects the view with this id to be a TextView in the layout already set; a null text shows
     * as empty.
     */
    private void setText(int id, String text) {
        ((TextView) findViewById(id)).setText(text);
    }

    /**
     * Passes the key rather than the view id, so the listener can tell privacy from proto;
     * listener has to be non-null here, which Builder keeps by refusing null.
     */
    private void onClickDetail(int id, final String key, final DialogClickListener listener) {
        findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClickDetail(key);
            }
        });
    }

    public static class Builder {

        /**
         * Starts as a no-op listener so the buttons work before setListener is called; setListener
         * ignores null to preserve this.
         */
        private DialogClickListener listener = new DialogClickListener();
        private String title;
        private String content;

        public Builder() {
        }

        public Builder setListener(DialogClickListener listener) {
            if (listener != null) {
                this.listener = listener;
            }
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        /**
         * The terms dialog: the two document links, agree (onPositive) and disagree (onNegative).
         * Either button dismisses it; it cannot be cancelled otherwise.
         */
        public SnsDialog createProtoDialog(Activity activity) {
            final SnsDialog dialog = new SnsDialog(activity);
            dialog.setContentView(R.layout.sns_dialog_proto);
            // Back and outside touches cannot close it, so closing goes through one of the two
            // buttons and reaches onPositive or onNegative.
            dialog.setCancelable(false);
            dialog.onClickDetail(R.id.sns_dialog_privacy, "privacy", listener);
            dialog.onClickDetail(R.id.sns_dialog_proto, "proto", listener);
            dialog.findViewById(R.id.sns_dialog_positive).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    listener.onPositive();
                }
            });
            dialog.findViewById(R.id.sns_dialog_negative).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    listener.onNegative();
                }
            });
            return dialog;
        }

        /**
         * The about dialog: the title and content set here, the two document links and a close
         * button.
         */
        public SnsDialog obtainAboutDialog(Activity activity) {
            final SnsDialog dialog = new SnsDialog(activity);
            dialog.setContentView(R.layout.sns_dialog_about);
            // Title and content that were never set are null and show as empty text.
            dialog.setText(R.id.sns_dialog_title, title);
            dialog.setText(R.id.sns_dialog_content, content);
            dialog.onClickDetail(R.id.sns_dialog_privacy, "privacy", listener);
            dialog.onClickDetail(R.id.sns_dialog_proto, "proto", listener);
            // Close only dismisses; unlike the document viewer it does not call onPositive.
            dialog.findViewById(R.id.sns_dialog_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            return dialog;
        }
    }
}
