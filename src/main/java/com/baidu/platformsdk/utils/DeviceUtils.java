/*
 * Gathers screen metrics, device, SIM and network identifiers, and MD5 digests of files or
 * strings. The screen helpers re-read DisplayMetrics from the context's resources on every call
 * and cache them in a static field, so width, height and density follow rotation without an
 * explicit refresh. Dp conversion and dialog width build on those same metrics. The telephony and
 * Wi-Fi lookups catch exceptions and return null. Several public methods are aliases that forward
 * to one implementation.
 */
package com.baidu.platformsdk.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.baidu.mobstat.HexEncoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 屏幕尺寸、密度换算与设备信息（DensityUtil 也是它）
 */
public final class DeviceUtils {

    /** 最近一次读取的屏幕参数 */
    private static DisplayMetrics displayMetrics;

    private DeviceUtils() {
    }

    public static void init(Context context) {
        refreshDisplayMetrics(context);
    }

    /** 重新读取屏幕参数（屏幕旋转后调用） */
    public static void refreshDisplayMetrics(Context context) {
        displayMetrics = context.getResources().getDisplayMetrics();
    }

    /**
     * Refreshes before each read so a value cached by init is never stale; the static field only
     * holds the last result.
     */
    private static DisplayMetrics metrics(Context context) {
        refreshDisplayMetrics(context);
        return displayMetrics;
    }

    /** dp 转 px（四舍五入） */
    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before truncating rounds positive values to the nearest pixel. For example,
        // 10dp at density 2.75 gives 27.5 + 0.5 = 28.0, which is 28px.
        return (int) (dp * metrics(context).density + 0.5f);
    }

    public static int dpToPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int dip2px(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int dipToPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int getScreenWidth(Context context) {
        return metrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return metrics(context).heightPixels;
    }

    /**
     * 屏幕方向
     *
     * @return 1 竖屏，0 横屏
     */
    public static int getOrientation(Context context) {
        // Anything other than landscape, including square or undefined, counts as portrait and
        // yields 1.
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 0 : 1;
    }

    public static int getScreenOrientation(Context context) {
        return getOrientation(context);
    }

    /**
     * 决定控制栏尺寸的屏幕方向
     *
     * @return Configuration.ORIENTATION_LANDSCAPE 或 Configuration.ORIENTATION_PORTRAIT
     */
    public static int getConfigOrientation(Context context) {
        return context.getResources().getConfiguration().orientation;
    }

    /** 对话框宽度：屏幕短边减去两侧各 11dp 的边距 */
    public static int getDialogWidth(Context context) {
        // Uses width in portrait and height in landscape, so it takes the same physical side
        // either way. For example, on 1080 by 1920 px at density 3, 11dp is 33px and the result is
        // 1080 - 66 = 1014.
        int side = getOrientation(context) == 1 ? getScreenWidth(context) : getScreenHeight(context);
        return side - dp2px(context, 11.0f) * 2;
    }

    /**
     * 设备类型
     *
     * @return 0 手机，1 平板（屏幕尺寸 large 及以上）
     */
    public static int getDeviceType(Context context) {
        // Masks out the size bits of screenLayout: large and xlarge give 1, while small, normal
        // and undefined give 0.
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE ? 1 : 0;
    }

    private static TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /** 是否插有可用的 SIM 卡 */
    public static boolean hasSimCard(Context context) {
        TelephonyManager tm = telephony(context);
        // Only SIM_STATE_READY counts; absent, locked or unknown states give false.
        return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImsi(Context context) {
        // Any failure, including a missing permission or a null TelephonyManager, is caught and
        // returns null; the two methods below behave the same way.
        try {
            return telephony(context).getSubscriberId();
        } catch (Exception e) {
            return null;
        }
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImei(Context context) {
        try {
            return telephony(context).getDeviceId();
        } catch (Exception e) {
            return null;
        }
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getIccid(Context context) {
        try {
            return telephony(context).getSimSerialNumber();
        } catch (Exception e) {
            return null;
        }
    }

    private static String getSimOperator(Context context) {
        TelephonyManager tm = telephony(context);
        String op = tm == null ? null : tm.getSimOperator();
        // Values shorter than five characters are rejected so the substrings in getMcc and getMnc
        // stay in range. The first three characters become the country code and the rest the
        // network code; for example, "12345" splits into "123" and "45".
        return op == null || op.length() < 5 ? null : op;
    }

    /** 移动国家码，取不到时返回 "" */
    public static String getMcc(Context context) {
        String op = getSimOperator(context);
        return op == null ? "" : op.substring(0, 3);
    }

    /** 移动网络码，取不到时返回 "" */
    public static String getMnc(Context context) {
        String op = getSimOperator(context);
        return op == null ? "" : op.substring(3);
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getDeviceMac(Context context) {
        try {
            // Gets the Wi-Fi service through the application context; a missing service or
            // connection info, or any exception, returns null.
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wm == null ? null : wm.getConnectionInfo();
            return info == null ? null : info.getMacAddress();
        } catch (Exception e) {
            return null;
        }
    }

    /** 设备 id：IMEI，取不到时用 ANDROID_ID */
    public static String getDeviceId(Context context) {
        String id = getImei(context);
        // Falls back when the IMEI is null or empty, so the result can still be null if ANDROID_ID
        // is unavailable as well.
        if (TextUtils.isEmpty(id)) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return id;
    }

    /**
     * 已安装应用的 apk 路径
     *
     * @return 未安装时返回 null
     */
    public static String getApkPath(Context context, String packageName) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, 0);
            // sourceDir is the path of the installed base apk.
            return info.sourceDir;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * MD5（小写十六进制）：参数是存在的文件路径时取文件内容的 MD5，否则取字符串本身的 MD5
     *
     * @return 参数为 null 时返回 null
     */
    public static String getMd5(String pathOrText) {
        // Null returns null up front, before new File would throw on it.
        if (pathOrText == null) {
            return null;
        }
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            File file = new File(pathOrText);
            // Any argument that names an existing regular file is hashed by content, so text that
            // happens to match a file path yields the file's digest, not the text's.
            if (file.isFile()) {
                InputStream in = new FileInputStream(file);
                try {
                    byte[] buf = new byte[8192];
                    int n;
                    // Reads in 8 KB chunks until the end of the stream; finally closes the stream
                    // even when a read fails.
                    while ((n = in.read(buf)) > 0) {
                        md.update(buf, 0, n);
                    }
                } finally {
                    in.close();
                }
            } else {
                md.update(pathOrText.getBytes(StandardCharsets.UTF_8));
            }
            // The digest is turned into hex text with an empty separator. A missing algorithm or a
            // file error returns null instead of a partial hash.
            return HexEncoder.toHex(md.digest(), "", false);
        } catch (NoSuchAlgorithmException e) {
            return null;
        } catch (IOException e) {
            return null;
        }
    }
}
