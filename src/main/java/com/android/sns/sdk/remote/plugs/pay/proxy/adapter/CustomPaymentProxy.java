package com.android.sns.sdk.remote.plugs.pay.proxy.adapter;

import com.android.sns.sdk.plugs.pay.proxy.ICustomPaymentProxy;

/**
 * The channel's payment proxy, found by PaymentCtrl through getInstance.
 */
public final class CustomPaymentProxy implements ICustomPaymentProxy {

    private static final CustomPaymentProxy INSTANCE = new CustomPaymentProxy();

    public static CustomPaymentProxy getInstance() {
        return INSTANCE;
    }

    private CustomPaymentProxy() {
    }
}
