/*
 * Checks that GameUpdateManager.initialize copies the session into the shared ProtocolContext and
 * starts statistics. The session's userId and token reappear as appId and appKey. An activity
 * created afterwards must then leave a page record in the statistics log. An empty key must be
 * rejected with IllegalArgumentException.
 */
package com.baidu.platformsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.Application;

import com.baidu.mobstat.BDStatCore;
import com.baidu.platformsdk.config.AppConfig;
import com.baidu.platformsdk.config.ProtocolContext;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * GameUpdateManager.initialize → AccountManager.init：把游戏的 appId/appKey 交给协议上下文，并开始统计，
 * 之后游戏显示的界面被 AutoTracker 记录。
 */
@RunWith(RobolectricTestRunner.class)
public class AccountManagerInitTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // 平台请求（性能标签上报）只发往本机的关闭端口
        AppConfig.setServerUrl("http://127.0.0.1:9");
    }

    /**
     * The appKey argument travels in token. The first test expects it back as
     * ProtocolContext.appKey, and userId 12345 back as appId.
     */
    private static LoginSession session(String appKey) {
        LoginSession session = new LoginSession();
        session.userId = 12345L;
        session.token = appKey;
        session.mode = LoginSession.SessionMode.NORMAL;
        return session;
    }

    @Test
    public void initFillsProtocolContextAndStartsStatistics() throws Exception {
        // The log is deleted first, so any page record read later can only come from this run's
        // activity.
        File log = new File(app.getFilesDir(), BDStatCore.LOG_FILE);
        log.delete();

        GameUpdateManager.initialize(app, session("app-key-1"));

        assertEquals(12345L, ProtocolContext.getInstance().appId);
        assertEquals("app-key-1", ProtocolContext.getInstance().appKey);

        // setup() takes the activity through create, start and resume, and the page record must
        // exist after that. The loop below keeps the last record whose type is page.
        Robolectric.buildActivity(Activity.class).setup();
        JSONObject page = null;
        for (String line : Files.readAllLines(log.toPath(), StandardCharsets.UTF_8)) {
            JSONObject record = new JSONObject(line);
            if ("page".equals(record.optString("type"))) {
                page = record;
            }
        }
        assertEquals(Activity.class.getName(), page.getString("page"));
        // The header's appKey is compared with AppConfig.appKey, not with the key passed in the
        // session.
        assertEquals(AppConfig.appKey, page.getJSONObject("header").getString("appKey"));
        assertEquals("1.6.0.3", page.getJSONObject("header").getString("appVersion"));
        assertEquals(GameUpdateManager.getChannel(app), page.getJSONObject("header").getString("channel"));
    }

    @Test
    public void initRejectsEmptyAppKey() {
        try {
            // The empty key must throw before initialize returns; reaching fail means it was
            // accepted.
            GameUpdateManager.initialize(app, session(""));
            fail("empty AppKey accepted");
        } catch (IllegalArgumentException expected) {
        }
    }
}
