package com.android.sns.sdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.android.sns.sdk.plugin.AdvertPluginManager;
import com.android.sns.sdk.plugin.PluginController;
import com.android.sns.sdk.plugin.PluginRegistry;
import com.android.sns.sdk.plugs.ad.ErrorCode;
import com.android.sns.sdk.plugs.ad.ctrl.AbstractAdPlacement;
import com.android.sns.sdk.plugs.ad.proxy.CustomAdAdapter;
import com.android.sns.sdk.plugs.remote.IAdPluginEventListener;

/**
 * Hosts an ad over its own content. Started by IntentUtil.startProxyActivity with the extras
 * "type" and "id": "game" shows the placement with that id and finishes when it closes or fails;
 * "splashAsRewardVideo" loads the adapter a placement binds here while this activity is created
 * (the placement finishes it through finishProxy).
 */
public class SnsProxyActivity extends Activity {

    private static final String TYPE_GAME = "game";
    private static final String TYPE_SPLASH_AS_REWARD_VIDEO = "splashAsRewardVideo";

    private FrameLayout content;
    private CustomAdAdapter boundAdapter;
    private AbstractAdPlacement placement;

    private final IAdPluginEventListener finishListener = new IAdPluginEventListener() {
        @Override
        public void onExposure(String id, int type) {
        }

        @Override
        public void onClosed(String id, int type) {
            finishProxy();
        }

        @Override
        public void onReward(String id) {
        }

        @Override
        public void onClicked(String id) {
        }

        @Override
        public void onLoaded(String id) {
        }

        @Override
        public void onLoadFailed(String id, ErrorCode code) {
            finishProxy();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A placement's lifecycle subscriber may call bindAdapter from inside super.onCreate.
        super.onCreate(savedInstanceState);
        content = new FrameLayout(this);
        setContentView(content);
        String type = getIntent().getStringExtra("type");
        if (TYPE_GAME.equals(type)) {
            showPlacement(getIntent().getStringExtra("id"));
        } else if (TYPE_SPLASH_AS_REWARD_VIDEO.equals(type) && boundAdapter != null) {
            boundAdapter.loadCustomAd(this);
        } else {
            finish();
        }
    }

    private void showPlacement(String id) {
        PluginController plugin = PluginRegistry.getPlugin(PluginRegistry.ADVERT);
        if (plugin instanceof AdvertPluginManager) {
            placement = ((AdvertPluginManager) plugin).getPlacementById(id);
        }
        if (placement == null) {
            finish();
            return;
        }
        placement.addAdEventListener(finishListener);
        placement.setShowContainer(content);
        if (placement.requestNewAd(this)) {
            placement.showAd(this);
        } else {
            finishProxy();
        }
    }

    /**
     * Loads the adapter in this activity; before the content is set, onCreate loads it.
     */
    public void bindAdapter(CustomAdAdapter adapter) {
        boundAdapter = adapter;
        if (content != null && adapter != null) {
            adapter.loadCustomAd(this);
        }
    }

    public void finishProxy() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    finish();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (placement != null) {
            placement.removeAdEventListener(finishListener);
        }
        super.onDestroy();
    }
}
