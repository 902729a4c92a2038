package com.android.sns.sdk.constant;

/**
 * Publisher facts of this build. The company name is also the key of the "cmp" properties.
 * Placeholder values: a game that ships the SDK puts its own here.
 */
public class Constants {
    public static final String COMPANY_NAME = "SNS Games";
    public static final String COPYRIGHT = "2026SR0000000";
    public static final String REGISTRATION = "0000000";
    public static final String PUBLISHER = "SNS Publishing";
    public static final String APPROVE = "000000";
    public static final String PUBLICATION = "ISBN 000-0-00000-000-0";
    public static final String LOGO_URL = "http://127.0.0.1:18090/logo.png";
    // Off: this build has no com.android.sns.sdk.decompose.SNSGameApi.
    public static final boolean DECOMPOSE = false;
}
