/*
 * Reads through PluginInstaller.getVersionInfo the version codes of two packages, as recorded by
 * Robolectric's package manager. A missing package reads as 0, except that pluginVersion, unlike
 * rawPluginVersion, is 1 when the plugin is missing.
 */
package com.baidu.platformsdk.wxpay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;

import com.baidu.platformsdk.wxpay.plugin.PluginInstaller;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * What the WeChat channel and login read before paying: the installed WeChat and plugin versions (0 when missing;
 * the plugin's own version counts as 1 when it is missing).
 */
@RunWith(RobolectricTestRunner.class)
public class PluginInstallerTest {

    /**
     * Registers a package with only a name and a version code, which is all getVersionInfo is
     * shown to read.
     */
    private static void install(Application app, String pkg, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = versionCode;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void readsInstalledVersions() {
        Application app = RuntimeEnvironment.getApplication();
        VersionInfo none = PluginInstaller.getVersionInfo(app);
        assertEquals(0, none.wechatVersion);
        assertEquals(0, none.rawPluginVersion);
        // With nothing installed, rawPluginVersion is 0 but pluginVersion is 1, so callers that
        // need the raw reading must use rawPluginVersion.
        assertEquals(1, none.pluginVersion);

        install(app, "com.tencent.mm", 1380);
        install(app, "com.baidu.gameplugin", 3);
        VersionInfo both = PluginInstaller.getVersionInfo(app);
        assertEquals(1380, both.wechatVersion);
        assertEquals(3, both.rawPluginVersion);
        // Once the plugin is installed, pluginVersion and rawPluginVersion agree, here both 3.
        assertEquals(3, both.pluginVersion);
    }
}
