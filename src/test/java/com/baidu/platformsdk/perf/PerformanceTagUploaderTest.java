/*
 * Builds the upload body for performance tags and checks its order, its encoding and its
 * filtering. Each tag is timestamped when it is created, so the test moves the Robolectric clock
 * between creations and then passes the tags in reverse. The shared FeatureFlags instance decides
 * whether startup tags are sent, which is why every test reset it afterwards.
 */
package com.baidu.platformsdk.perf;

import static org.junit.Assert.assertEquals;

import com.baidu.platformsdk.config.FeatureFlags;
import com.baidu.platformsdk.config.ProtocolContext;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;

/** The act-40 body that carries onTag and the SDK's own events. */
@RunWith(RobolectricTestRunner.class)
public class PerformanceTagUploaderTest {

    /**
     * perfOpen lives on a shared singleton, so it is put back to false after each test to keep it
     * from leaking into other tests.
     */
    @After
    public void tearDown() {
        FeatureFlags.DefaultHolder.instance.perfOpen = false;
    }

    @Test
    public void tagsGoInCreationOrderWithBase64ExtendAndStartupTagsOnlyWhenPerfIsOpen() throws Exception {
        FeatureFlags.DefaultHolder.instance.perfOpen = false;
        PerformanceTag first = PerformanceTag.create(72);
        first.extend = new JSONObject().put("event", "level_up");
        // Without moving the clock, the three tags could carry equal times and their order in the
        // body would not be checked.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        PerformanceTag startup = StartupTag.create(3).markState(true);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        PerformanceTag last = PerformanceTag.create(46).setSuccess(false);

        // The tags are handed in newest first; the body lists them oldest first, so the order
        // comes from creation time and not from the list.
        JSONArray sent = body(last, startup, first);
        // Only two entries because perfOpen is false, so the startup tag is left out.
        assertEquals(2, sent.length());
        assertEquals("72", sent.getJSONObject(0).getString("ID"));
        // ExtendJson is the extend object as UTF-8 JSON, Base64-encoded; decoding it gives back
        // the "event" key.
        assertEquals("level_up", new JSONObject(new String(Base64.getDecoder().decode(
                sent.getJSONObject(0).getString("ExtendJson")), "utf-8")).getString("event"));
        assertEquals("46", sent.getJSONObject(1).getString("ID"));

        FeatureFlags.DefaultHolder.instance.perfOpen = true;
        JSONArray withStartup = body(last, startup, first);
        // Once perfOpen is true the startup tag, created between the other two, takes index 1.
        assertEquals("3", withStartup.getJSONObject(1).getString("ID"));
    }

    private static JSONArray body(PerformanceTag... tags) throws Exception {
        // The list is copied into a new ArrayList, so whatever the uploader does to its list
        // cannot touch the caller's varargs array.
        PerformanceTagUploader uploader = PerformanceTagUploader.create(RuntimeEnvironment.getApplication(),
                new ArrayList<>(Arrays.asList(tags)));
        JSONObject body = uploader.buildRequestBody(ProtocolContext.getInstance());
        assertEquals("1.0.0", body.getString("VER"));
        return body.getJSONArray("TAGLIST");
    }
}
