/*
 * Checks statistics tracking by reading the log file BDStatCore writes into the app's files
 * directory. Each line is one JSON record, and records filters them by their type field. setUp
 * deletes the log so each test counts only its own records. tearDown clears the static app key so
 * a key set here does not enable tracking in later tests. Page records appear as activities built
 * after start are resumed and paused.
 */
package com.baidu.mobstat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.Window;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * 统计：StatService.start 之后 AutoTracker 跟踪游戏的界面（进入、离开、窗口回调的包装与还原），
 * 事件带着应用信息写入统计日志。
 */
@RunWith(RobolectricTestRunner.class)
public class StatServiceTest {

    private Application app;
    private File log;

    /**
     * Implementing IIgnoreAutoEvent should keep this activity out of automatic page tracking even
     * when an app key is set.
     */
    public static class IgnoredActivity extends Activity implements IIgnoreAutoEvent {
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        log = new File(app.getFilesDir(), BDStatCore.LOG_FILE);
        log.delete();
    }

    @After
    public void tearDown() {
        StatService.setAppKey(null);
    }

    /**
     * Returns matching records in file order; when the log does not exist, nothing was written and
     * an empty list is returned instead of an exception.
     */
    private List<JSONObject> records(String type) throws Exception {
        List<JSONObject> out = new ArrayList<JSONObject>();
        if (!log.exists()) {
            return out;
        }
        for (String line : Files.readAllLines(log.toPath(), StandardCharsets.UTF_8)) {
            JSONObject record = new JSONObject(line);
            // Records without a type field never match a requested type.
            if (type.equals(record.optString("type"))) {
                out.add(record);
            }
        }
        return out;
    }

    @Test
    public void startTracksResumedActivityWithAppInfo() throws Exception {
        StatService.start(app);
        StatService.setAppKey("key-1");
        StatService.setAppVersionName(app, "1.6.0.3");
        StatService.setAppChannel(app, "60000", true);

        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        Window window = controller.get().getWindow();
        // While the activity is resumed, its window callback is wrapped.
        assertTrue(window.getCallback() instanceof WindowCallbackWrapper);

        List<JSONObject> pages = records("page");
        assertEquals(1, pages.size());
        JSONObject start = pages.get(0);
        // Exactly one start record exists after setup, and its header carries the app key and
        // channel set before the activity was built.
        assertEquals("start", start.getString("action"));
        assertEquals(Activity.class.getName(), start.getString("page"));
        assertEquals("key-1", start.getJSONObject("header").getString("appKey"));
        assertEquals("60000", start.getJSONObject("header").getString("channel"));

        controller.pause();
        // Pausing restores the original window callback and adds an end record with a non-negative
        // duration.
        assertTrue(!(window.getCallback() instanceof WindowCallbackWrapper));
        pages = records("page");
        assertEquals(2, pages.size());
        assertEquals("end", pages.get(1).getString("action"));
        assertTrue(pages.get(1).getLong("duration") >= 0);
    }

    @Test
    public void nothingIsTrackedWithoutAppKeyOrForIgnoredActivities() throws Exception {
        StatService.start(app);
        // With no app key, nothing is recorded, even after start.
        StatService.setAppKey(null);
        Robolectric.buildActivity(Activity.class).setup().pause();
        assertEquals(0, records("page").size());

        StatService.setAppKey("key-1");
        // With a key set, an activity implementing IIgnoreAutoEvent still records nothing.
        Robolectric.buildActivity(IgnoredActivity.class).setup().pause();
        assertEquals(0, records("page").size());
    }

    @Test
    public void userAndPushIdsAreRecorded() throws Exception {
        StatService.setUserId(app, "u1");
        // No start call here: user and push ids are written without tracking having been started.
        StatService.setPushId(app, MtjConfig.PushPlatform.BAIDUYUN, "channel-9");
        JSONObject push = records("push").get(0);
        // The push id is stored under the platform enum's name as its key.
        assertEquals("channel-9", push.getString("BAIDUYUN"));
        // 用户 id 以 MD5 记录，之后的事件都带着它
        String md5 = HashUtils.Md5Hasher.md5("u1".getBytes("utf-8"));
        // The record holds the digest of the UTF-8 bytes, not the raw id.
        assertEquals(md5, records("user").get(0).getString("userId"));
        assertEquals(md5, push.getJSONObject("header").getString("userId"));
    }
}
