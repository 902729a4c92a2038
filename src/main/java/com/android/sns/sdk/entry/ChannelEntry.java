/*
 * Describes one ad channel parsed from JSON: a placement ID, a new (APN) and an old (AP) form
 * code, and a TP percentage. The exposure style is not in the channel JSON; the owning entry sets
 * it. Both the new-AP fallback and the use-form choice read that style, so it must be set before
 * those getters are called for them to reflect it.
 */
package com.android.sns.sdk.entry;

import com.android.sns.sdk.annotation.JsonParse;
import com.android.sns.sdk.util.JsonUtil;

public class ChannelEntry extends BaseStringEntry {
    private static final String TAG = "ChannelEntry";
    private static final String CHANNEL_FORM = "AP";
    private static final String CHANNEL_FORM_NEW = "APN";
    private static final String CHANNEL_ID = "ID";
    private static final String CHANNEL_ECPM_SORT = "DFC";
    private static final String CHANNEL_TP_PERC = "TP";

    /**
     * Zero when APN is missing, which makes getChannelNewAp derive the code from AP and the
     * exposure style.
     */
    @JsonParse(from = CHANNEL_FORM_NEW)
    private int channelNewAp;
    @JsonParse(from = CHANNEL_FORM)
    private int channelOldAp;
    @JsonParse(from = CHANNEL_ID)
    private String channelPosID;
    @JsonParse(from = CHANNEL_TP_PERC)
    private int tpPerC;
    /**
     * Stays 0 until setSNSPlacementExposureType is called, and 0 falls into the default branches
     * below.
     */
    private int exposureStyle;
    /**
     * Old-form AP code that maps to the new splash code 104. Inside this class the bare name
     * refers to this field, not to the interface constant.
     */
    private final int NORMAL_SPLASH = 56;

    public interface NewChannelFormType {
        int NORMAL_SPLASH = 104;
        int NORMAL_REWARD_VIDEO = 105;
        int NORMAL_BY_SNS = 113;
    }

    private class ECPMRange extends BaseStringEntry {
        private final String RANGE_TOP = "EMAX";
        private final String RANGE_BOTTOM = "EMIN";
        @JsonParse(from = RANGE_TOP)
        private int ecpmTop;
        @JsonParse(from = RANGE_BOTTOM)
        private int ecpmBottom;

        public ECPMRange(String source) {
            super(source);
        }
    }

    public ChannelEntry(String source) {
        super(source);
        JsonUtil.getJsonObject(this.baseJson, CHANNEL_ECPM_SORT);
    }

    private int determineChannelUseForm() {
        // Only code 113 is resolved further, by exposure style. For example, 113 with style 6
        // gives 104, and 113 with style 4 gives 105.
        if (getChannelNewAp() == NewChannelFormType.NORMAL_BY_SNS) {
            return determineNormalUseForm();
        }
        return getChannelNewAp();
    }

    private int determineNewApByOld() {
        // Old AP 56 takes precedence over the style. Otherwise style 2 or 6 gives 104, style 4
        // gives 105, and anything else gives 0.
        if (this.channelOldAp == NORMAL_SPLASH) {
            return NewChannelFormType.NORMAL_SPLASH;
        }
        switch (this.exposureStyle) {
            case 2:
            case 6:
                return NewChannelFormType.NORMAL_SPLASH;
            case 4:
                return NewChannelFormType.NORMAL_REWARD_VIDEO;
            default:
                return 0;
        }
    }

    private int determineNormalUseForm() {
        switch (this.exposureStyle) {
            case 2:
            case 6:
                return NewChannelFormType.NORMAL_SPLASH;
            default:
                return NewChannelFormType.NORMAL_REWARD_VIDEO;
        }
    }

    public int getChannelNewAp() {
        // An explicit APN takes precedence. For example, APN 0 with AP 56 gives 104 whatever the
        // style.
        return this.channelNewAp != 0 ? this.channelNewAp : this.determineNewApByOld();
    }

    public int getChannelOldAp() {
        return this.channelOldAp;
    }

    public String getChannelPosID() {
        return this.channelPosID;
    }

    public int getSNSPlacementExposureType() {
        return this.exposureStyle;
    }

    public float getTpPerC() {
        // Stored as a whole percent, so 25 becomes 0.25.
        return tpPerC / 100f;
    }

    public void setSNSPlacementExposureType(int exposureStyle) {
        this.exposureStyle = exposureStyle;
    }

    public int getChannelUseForm() {
        return determineChannelUseForm();
    }

    public void setTpPerC(float tpPerC) {
        // Truncates toward zero, so 0.257 is stored as 25 and read back as 0.25.
        this.tpPerC = (int)(tpPerC * 100);
    }
}
