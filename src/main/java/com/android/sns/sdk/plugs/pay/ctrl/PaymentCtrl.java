/*
 * Singleton that finds the channel's payment proxy by loading a fixed class name at run time and
 * calling its static getInstance. It returns null if that class is absent.
 */
package com.android.sns.sdk.plugs.pay.ctrl;

import com.android.sns.sdk.plugs.pay.proxy.ICustomPaymentProxy;
import com.android.sns.sdk.ref.ReflectHelper;

public final class PaymentCtrl {


    private static class InstanceHolder {
        private static volatile PaymentCtrl instance = new PaymentCtrl();
    }


    public static PaymentCtrl getInstance() {
        return InstanceHolder.instance;
    }


    public ICustomPaymentProxy getPaymentProxy() {
        try {
            Class paymentCls = Class.forName("com.android.sns.sdk.remote.plugs.pay.proxy.adapter.CustomPaymentProxy");
            ICustomPaymentProxy customPaymentProxy = (ICustomPaymentProxy) ReflectHelper.Static.invokeMethodWithReturn(paymentCls, "getInstance");
            return customPaymentProxy;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        return null;
    }

    private PaymentCtrl() {
        // The holder's field is still null while it builds the first instance, so only a later
        // construction, such as through reflection, throws.
        if (InstanceHolder.instance != null) {
            throw new RuntimeException("class not allow new instance");
        }
    }
}
