package com.android.sns.sdk.plugs.pay.proxy;

/**
 * The channel's payment proxy, found by PaymentCtrl.getPaymentProxy.
 */
public interface ICustomPaymentProxy {
}
