package com.android.sns.sdk.plugs.ad.listener;

import com.android.sns.sdk.plugs.ad.ErrorCode;

/**
 * A bidding result that may count as a success or a failure.
 */
public interface ICustomSpecialEvent {

    void specialSuccessAsFailed(ErrorCode errorCode, String channel, String ecpmInfo);
}
