/*
 * Holds one process-wide analytics control that is loaded by reflection. loadAnalyseCtrl must
 * succeed first. Until then both init methods do nothing, and after that they pass the activity or
 * application straight to the loaded control.
 */
package com.android.sns.sdk.plugin;

import android.app.Activity;
import android.app.Application;

import com.android.sns.sdk.constant.GlobalConstants;
import com.android.sns.sdk.plugs.remote.IPluginAnalyseCtrl;
import com.android.sns.sdk.plugs.remote.IRemoteCtrlStub;
import com.android.sns.sdk.ref.ReflectHelper;

public class AnalysePluginManager implements PluginController {

    /**
     * Written only under the lock in loadAnalyseCtrl and read without it by the init methods, so
     * volatile makes the loaded value visible to them.
     */
    private volatile IPluginAnalyseCtrl analyseCtrl;

    static AnalysePluginManager getInstance(){
        return AnalyseInstanceHolder.instance;
    }

    /**
     * Loads once under the lock. If the class is missing or the stub has the wrong type, the field
     * stays null and a later call retries. Returns whether the control is loaded.
     */
    boolean loadAnalyseCtrl(){
        synchronized (this) {
            if (analyseCtrl != null) {
                return true;
            }
            IRemoteCtrlStub ctrlStub = (IRemoteCtrlStub) ReflectHelper.createInstanceByName(GlobalConstants.ANALYSE_PLUGIN_REMOTE, new Class[0], new Object[0]);
            if (ctrlStub != null) {
                Object stub = ctrlStub.stub();
                if (stub instanceof IPluginAnalyseCtrl) {
                    analyseCtrl = (IPluginAnalyseCtrl) stub;
                }
            }
            return analyseCtrl != null;
        }
    }

    @Override
    public void initPluginActivity(Activity activity) {
        if (analyseCtrl != null) {
            analyseCtrl.initPluginActivity(activity);
        }
    }

    @Override
    public void initPluginApplication(Application application) {
        if (analyseCtrl != null) {
            analyseCtrl.initPluginApplication(application);
        }
    }

    /**
     * 延迟加载的单例
     */
    private AnalysePluginManager() {
        // The holder field is still null while its initializer builds the first instance, so only
        // later constructions, such as reflective ones, throw.
        if (AnalyseInstanceHolder.instance != null) {
            throw new RuntimeException("class not allow new instance");
        }
    }


    private static class AnalyseInstanceHolder {
        /**
         * Created when the holder class is first initialized, which happens on the first
         * getInstance call.
         */
        private static volatile AnalysePluginManager instance = new AnalysePluginManager();
    }
}
