/*
 * Holds the age-appropriate notice read from a response body. The base class fills the two
 * annotated fields from the keys "age" and "content", and haveResult tells whether a notice text
 * came through.
 */
package com.android.sns.sdk.entry;

import com.android.sns.sdk.annotation.JsonParse;
import com.android.sns.sdk.util.StringUtil;

/**
 * The age-appropriate notice: {"age": 12, "content": "..."}.
 */
public class AgeAppropriateEntry extends BaseStringEntry {
    private static final String AGE = "age";
    private static final String CONTENT = "content";
    /**
     * The annotations take their keys from the constants above, so a renamed key means changing
     * AGE or CONTENT.
     */
    @JsonParse(from = AGE)
    private int age;
    @JsonParse(from = CONTENT)
    private String content;

    public AgeAppropriateEntry(String source) {
        super(source);
    }

    /**
     * True when the body was JSON with a notice text.
     */
    public boolean haveResult() {
        return baseJson != null && StringUtil.isNotEmptyString(content);
    }

    public int getAge() {
        return age;
    }

    public String getContent() {
        return content;
    }
}
