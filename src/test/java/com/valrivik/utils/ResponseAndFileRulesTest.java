/*
 * Checks two helpers used across the app. JsonStringUtil reads the server's JSON answers, and
 * FileUtil sorts album paths into videos and photos by extension and turns byte counts into short
 * size labels.
 */
package com.valrivik.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The answer rules every request rests on, and the file rules of the album and downloads. */
@RunWith(RobolectricTestRunner.class)
public class ResponseAndFileRulesTest {

    @Test
    public void onlyStatus0000IsSuccessAndMessagesAreRead() throws Exception {
        assertTrue(JsonStringUtil.requestSucess(new JSONObject("{\"status\":\"0000\"}")));
        assertFalse(JsonStringUtil.requestSucess(new JSONObject("{\"status\":\"0001\"}")));
        // An answer with no status counts as a failure rather than throwing.
        assertFalse(JsonStringUtil.requestSucess(new JSONObject("{}")));
        assertEquals("wrong code", JsonStringUtil.getMessage("{\"status\":\"1001\",\"msg\":\"wrong code\"}"));
        assertNull(JsonStringUtil.getMessage("not json"));
        // A key missing from a valid answer reads as "", while text that is not JSON gives null.
        assertEquals("", JsonStringUtil.getMessage("{\"status\":\"0000\"}", "token"));
    }

    @Test
    public void filesAreSortedAndSizesFormatted() {
        assertTrue(FileUtil.isVideo("/DCIM/a.MP4"));
        assertFalse(FileUtil.isVideo("/DCIM/a.jpg"));
        assertTrue(FileUtil.isPhoto("/DCIM/a.jpg"));
        // Case matters for photos: .JPG is not a photo, though .MP4 above is a video.
        assertFalse(FileUtil.isPhoto("/DCIM/a.JPG"));
        assertEquals("512B", FileUtil.getFormatSize(512));
        // The size is cut to whole units before formatting: 1536 bytes is 1.5 KB, yet the label
        // reads 1.0KB.
        assertEquals("1.0KB", FileUtil.getFormatSize(1536));
        assertEquals("3.0MB", FileUtil.getFormatSize(3L * 1024 * 1024 + 5));
    }
}
