// Stand-in for the Xiaomi ad mediation SDK (not the real one): the init result listener.
package com.xiaomi.ad.mediation.internal.config;

public interface IMediationConfigInitListener {
    void onFailed(int errorCode);

    void onSuccess();
}
