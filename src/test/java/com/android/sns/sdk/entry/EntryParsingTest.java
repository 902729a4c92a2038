/*
 * Tests BaseStringEntry's field filling and AdvertEntry's derived values, built from literal JSON
 * strings. Kinds has one annotated field per type plus one without the annotation. The first test
 * shows which keys are read, how the string "true" and a number inside an array convert, and what
 * a missing key or an unparseable source leaves behind. The second test pins AdvertEntry's
 * callbackInfo string, its after-protect probability, and the use form each ChannelEntry receives
 * under three ad IDs.
 */
package com.android.sns.sdk.entry;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.sns.sdk.annotation.JsonParse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedList;

/**
 * The @JsonParse rules of BaseStringEntry, and the use forms that AdvertEntry hands its channels.
 */
@RunWith(RobolectricTestRunner.class)
public class EntryParsingTest {

    static class Kinds extends BaseStringEntry {
        @JsonParse(from = "i")
        private int i;
        @JsonParse(from = "s")
        private String s;
        @JsonParse(from = "b")
        private boolean b;
        @JsonParse(from = "t")
        private boolean t;
        @JsonParse(from = "f")
        private float f;
        @JsonParse(from = "a")
        private String[] a;
        private int plain;

        Kinds(String source) {
            super(source);
        }
    }

    @Test
    public void eachKindFillsFromItsKeyAndMissingOnesReadDefaults() {
        Kinds k = new Kinds("{\"i\": 7, \"s\": \"x\", \"b\": true, \"t\": \"true\", \"f\": 1.5, \"a\": [\"p\", 2], \"plain\": 9}");
        assertEquals(7, k.i);
        assertEquals("x", k.s);
        assertTrue(k.b);
        assertTrue(k.t);
        assertEquals(1.5f, k.f, 0f);
        assertArrayEquals(new String[]{"p", "2"}, k.a);
        assertEquals(0, k.plain);

        // Only b is present, as the string yes, which does not read as true. Every other key is
        // missing, so s reads as the empty string while the array stays null.
        Kinds empty = new Kinds("{\"b\": \"yes\"}");
        assertEquals(0, empty.i);
        assertEquals("", empty.s);
        assertFalse(empty.b);
        assertNull(empty.a);

        // An unparseable source leaves even s null, unlike a missing key, which gives the empty
        // string.
        assertNull(new Kinds("not json").s);
    }

    @Test
    public void advertEntryAnswersAndHandsItsStyleToChannels() {
        AdvertEntry video = new AdvertEntry("{\"ID\": \"51\", \"AD\": true, \"DF\": 4, \"TI\": 30, \"ADC\": {\"IDN\": 3},"
                + " \"IDS\": [{\"APN\": 113}, {\"AP\": 56}, {\"ID\": \"c\"}, {\"APN\": 104, \"TP\": 25}]}");
        // The expected string lines up with AD true, TI 30 and ADC.IDN 3 in the source. The splash
        // entry below has none of these keys and gives 0,0,0.
        assertEquals("1,30,3", video.callbackInfo());
        assertEquals(100, video.getAfterProtectReqProbability());
        LinkedList<ChannelEntry> channels = video.getChannelList();
        // With ID 51 and DF 4, the APN 113 entry and the ID-only entry get 105, while the AP 56
        // entry and the APN 104 entry get 104.
        assertEquals(105, channels.get(0).getChannelUseForm());
        assertEquals(104, channels.get(1).getChannelUseForm());
        assertEquals(105, channels.get(2).getChannelUseForm());
        assertEquals(104, channels.get(3).getChannelUseForm());
        // TP 25 is read as the fraction 0.25.
        assertEquals(0.25f, channels.get(3).getTpPerC(), 0f);

        // With ID 103 and DF 6, both channels get 104, even the empty one. With ID 7 and DF 3, the
        // empty one gets 0, and an entry with no IDS has no channel list at all.
        AdvertEntry splash = new AdvertEntry("{\"ID\": \"103\", \"DF\": 6, \"IDS\": [{\"APN\": 113}, {}]}");
        assertEquals("0,0,0", splash.callbackInfo());
        assertEquals(104, splash.getChannelList().get(0).getChannelUseForm());
        assertEquals(104, splash.getChannelList().get(1).getChannelUseForm());

        AdvertEntry other = new AdvertEntry("{\"ID\": \"7\", \"DF\": 3, \"IDS\": [{\"APN\": 113}, {}]}");
        assertEquals(105, other.getChannelList().get(0).getChannelUseForm());
        assertEquals(0, other.getChannelList().get(1).getChannelUseForm());
        assertNull(new AdvertEntry("{\"ID\": \"8\"}").getChannelList());
    }
}
