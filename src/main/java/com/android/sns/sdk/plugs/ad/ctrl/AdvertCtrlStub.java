package com.android.sns.sdk.plugs.ad.ctrl;

import com.android.sns.sdk.plugs.remote.IRemoteCtrlStub;

/**
 * Named by GlobalConstants.ADVERT_PLUGIN_REMOTE; hands out the ad control.
 */
public class AdvertCtrlStub implements IRemoteCtrlStub {

    @Override
    public Object stub() {
        return AdvertCtrl.getInstance();
    }
}
