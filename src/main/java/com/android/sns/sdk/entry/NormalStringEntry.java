package com.android.sns.sdk.entry;

/**
 * A response taken as it is: the message is the whole body (a document, or JSON the caller reads).
 */
public class NormalStringEntry extends BaseStringEntry {

    public NormalStringEntry(String source) {
        super(source);
    }

    public String getMessage() {
        return source;
    }
}
