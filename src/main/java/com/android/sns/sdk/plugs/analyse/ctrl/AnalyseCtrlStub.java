package com.android.sns.sdk.plugs.analyse.ctrl;

import com.android.sns.sdk.plugs.remote.IRemoteCtrlStub;

/**
 * Named by GlobalConstants.ANALYSE_PLUGIN_REMOTE; hands out the analytics control.
 */
public class AnalyseCtrlStub implements IRemoteCtrlStub {

    @Override
    public Object stub() {
        return AnalyseCtrl.getInstance();
    }
}
