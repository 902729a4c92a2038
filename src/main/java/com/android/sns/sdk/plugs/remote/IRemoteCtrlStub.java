package com.android.sns.sdk.plugs.remote;

/**
 * Created by class name with no arguments; hands out the plugin's controller.
 */
public interface IRemoteCtrlStub {

    Object stub();
}
