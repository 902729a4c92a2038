/*
 * Runs the launch screen, which holds startup until the user has agreed to the terms, then starts
 * SDK init and moves on to the splash. If the "confirm" flag in the "imp" preferences is set, it
 * goes straight to init. If not, it preloads the config and shows a consent dialog: accepting
 * stores the flag and starts init, and declining exits the app. Init reports back through
 * configListener, which waits 1.5 seconds, starts SnsSplashActivity and finishes this activity.
 * Each legal-text link goes through checkLaw, which tries a disk copy, then an in-memory copy,
 * then a network fetch.
 */
package com.android.sns.sdk.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.android.sns.sdk.base.LegalDocManager;
import com.android.sns.sdk.base.SdkInitializer;
import com.android.sns.sdk.base.SnsApplicationCtrl;
import com.android.sns.sdk.entry.GlobalEntryHolder;
import com.android.sns.sdk.entry.PreConfigEntry;
import com.android.sns.sdk.ui.dialog.DialogClickListener;
import com.android.sns.sdk.ui.dialog.SnsDialog;
import com.android.sns.sdk.util.IntentUtil;
import com.android.sns.sdk.util.PropertiesUtils;
import com.android.sns.sdk.util.ResIdentify;
import com.android.sns.sdk.util.SharedPreferenceUtil;
import com.android.sns.sdk.util.StringUtil;

import java.util.concurrent.atomic.AtomicBoolean;

public class LogoActivity extends Activity {

    private SnsDialog protoDialog;
    private final AtomicBoolean splashStarted = new AtomicBoolean(false);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The orientation from the config properties is requested before super.onCreate and before
        // the layout is set.
        applyOrientation();
        super.onCreate(savedInstanceState);
        setContentView(ResIdentify.getLayoutIdentify(getApplicationContext(), "logo_health_splash"));
        // The only place that sets "confirm" is onPositive, so this branch is taken only after the
        // user accepted the dialog on an earlier launch.
        if (SharedPreferenceUtil.getBooleanValue(LogoActivity.this, "imp", "confirm")) {
            loadConfigAndStart();
        } else {
            // The config is loaded before the dialog because showProtoDialog reads isSpDialog from
            // the holder. The dialog is posted through runOnUiThread so it reaches the UI thread
            // whichever thread the callback uses.
            SnsApplicationCtrl.getInstance().preloadConfig(getApplicationContext(), new SnsApplicationCtrl.PreConfigCallback() {
                @Override
                public void onPreConfigLoaded(PreConfigEntry entry) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showProtoDialog();
                        }
                    });
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing a dialog that is still showing keeps its window from outliving the activity.
        if (protoDialog != null && protoDialog.isShowing()) {
            protoDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 100 is handled. The grant results are not checked: init runs and the
        // "rpd" flag is stored either way.
        if (requestCode == 100) {
            SdkInitializer.getInstance().init(getApplicationContext(), configListener);
            SharedPreferenceUtil.saveBooleanValue(getApplicationContext(), "imp", "rpd", true);
        }
    }

    /**
     * The ad-config answer of init, success or failure, moves on to the splash, once per launch.
     */
    private SdkInitializer.InitCallback configListener = new SdkInitializer.InitCallback() {
        @Override
        public void onAdConfigReady(boolean isSuccess) {
            // The atomic swap lets only the first ready callback start the splash, even if
            // callbacks repeat or come from different threads. onPluginsReady has no effect here.
            if (splashStarted.compareAndSet(false, true)) {
                startSplashDelayed();
            }
        }

        @Override
        public void onPluginsReady(boolean isEnable) {
        }


    };

    private void showLawDialog(final String law) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The text is read inside the runnable, so the dialog shows whatever the holder
                // has cached when it runs on the UI thread.
                final String loadContent = GlobalEntryHolder.getInstance().getLaw(law);
                SnsDialog.createDetailAndShow(LogoActivity.this, law, loadContent, null);
            }
        });
    }

    private void showPrivacyLaw() {
        checkLaw("privacy");
    }

    private void showProtoLaw() {
        checkLaw("proto");
    }

    private void showProtoDialog() {
        // When isSpDialog is true, init starts without showing the dialog and without saving
        // "confirm". The next launch then takes the preload path again.
        if (!GlobalEntryHolder.getInstance().isSpDialog()) {
            protoDialog = new SnsDialog.Builder().setListener(new DialogClickListener() {

                @Override
                public void onClickDetail(String key) {
                    super.onClickDetail(key);
                    // Keys are matched without regard to case, so "Privacy" also opens the privacy
                    // text. Any other key does nothing here.
                    if ("privacy".equalsIgnoreCase(key)) {
                        showPrivacyLaw();
                    }
                    if ("proto".equalsIgnoreCase(key)) {
                        showProtoLaw();
                    }
                }

                @Override
                public void onNegative() {
                    super.onNegative();
                    // The consent flag is not saved, so the dialog appears again on the next
                    // launch.
                    SnsApplicationCtrl.getInstance().exitApp();
                }

                @Override
                public void onPositive() {
                    super.onPositive();
                    // The flag is saved before init starts, so later launches skip the dialog even
                    // if this init does not finish.
                    SharedPreferenceUtil.saveBooleanValue(getApplicationContext(), "imp", "confirm", true);
                    loadConfigAndStart();
                }

            }).createProtoDialog(LogoActivity.this);
            protoDialog.show();
        } else {
            loadConfigAndStart();
        }
    }

    /**
     * Sources are tried in order: a valid disk copy, then a non-empty in-memory copy from the
     * holder, then a fetch. When the fetch reports found, showLawDialog reads the text from the
     * holder. When it does not, a fixed failure message is shown in place of the text.
     */
    private void checkLaw(final String lawType) {
        if (LegalDocManager.isProtoValid(getApplicationContext(), lawType)) {
            showLawFromDisk(lawType);
        } else {
            boolean cache = StringUtil.isNotEmptyString(GlobalEntryHolder.getInstance().getLaw(lawType));
            if (cache) {
                showLawDialog(lawType);
            } else {
                LegalDocManager.fetchLaw(getApplicationContext(), lawType, new LegalDocManager.ResultCallback() {
                    @Override
                    public void onResult(boolean found) {
                        if (found) {
                            showLawDialog(lawType);
                        } else {
                            showLawLoadFailed(lawType);
                        }
                    }
                });
            }
        }
    }


    /**
     * The "ori" property is matched without regard to case. With a missing properties object, or
     * any value other than "landscape" or "portrait", the requested orientation is left unchanged.
     */
    private void applyOrientation() {
        PropertiesUtils properties = PropertiesUtils.getConfigProperty();
        if (properties != null) {
            String orientation = properties.getProperty("ori");
            if ("landscape".equalsIgnoreCase(orientation)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            if ("portrait".equalsIgnoreCase(orientation)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }

    private void startSplashDelayed() {
        try {
            // The calling thread is blocked for 1500 ms. If it is interrupted, the trace is
            // printed and the activity is started anyway.
            Thread.sleep(1500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        IntentUtil.startActivity(LogoActivity.this, SnsSplashActivity.class);
        // Finishing here keeps Back from returning to this screen after the splash starts.
        finish();
    }

    private void showLawFromDisk(String law) {
        SnsDialog.showDetailFromDisk(LogoActivity.this, law);
    }

    private void showLawLoadFailed(final String law) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A fixed message is shown in the detail dialog in place of the legal text.
                SnsDialog.createDetailAndShow(LogoActivity.this, law, "网络获取用户协议失败，请退出页面重新获取", null);
            }
        });
    }


    /**
     * Both branches end in init with configListener. When the holder has no pre-config yet, it is
     * loaded first, and init is posted to the UI thread from the callback.
     */
    private void loadConfigAndStart() {
        PreConfigEntry configEntry = GlobalEntryHolder.getInstance().getPreConfig();
        if (configEntry != null) {
            SdkInitializer.getInstance().init(getApplicationContext(), configListener);
        } else {
            SnsApplicationCtrl.getInstance().preloadConfig(getApplicationContext(), new SnsApplicationCtrl.PreConfigCallback() {
                @Override
                public void onPreConfigLoaded(PreConfigEntry entry) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            SdkInitializer.getInstance().init(getApplicationContext(), configListener);
                        }
                    });
                }
            });
        }
    }
}
