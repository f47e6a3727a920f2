/*
 * Static holder of device paths, integrator settings and a local IP lookup. The paths are computed
 * once, when the class loads.
 */
package com.baidu.platform.util;

import android.content.Context;
import android.os.Environment;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

/**
 * 平台用到的设备与接入设置：渠道号、账号类型、下载与图片目录、IP
 */
public final class DeviceInfo {

    /** APK下载目录类型（公共目录）与路径（以/结尾） */
    public static String downloadDirType = Environment.DIRECTORY_DOWNLOADS;
    /**
     * Computed at class load from the public directory for downloadDirType; changing
     * downloadDirType later does not update this path.
     */
    public static String downloadPath = Environment.getExternalStoragePublicDirectory(downloadDirType).getPath() + "/";
    /** 上传图片时的临时目录 */
    public static String imageDirPath = Environment.getExternalStorageDirectory().getPath() + "/baidu/gamesdk/image";

    /** 接入方指定的渠道号，为空时平台用包内渠道 */
    public static String channelId;
    /** 接入方指定的账号类型（Uidprefertype），0为默认 */
    public static int uidPreferType;

    private DeviceInfo() {
    }

    public static String getChannelId() {
        return channelId;
    }

    public static int getUidPreferType() {
        return uidPreferType;
    }

    public static String getHostPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * 第一个非回环的IPv4地址，没有时为""
     */
    public static String getIpAddress() {
        // Walks the interfaces and their addresses in enumeration order and returns the first IPv4
        // address that is not loopback; IPv6 addresses are skipped. Any exception, such as a
        // SocketException, is logged and yields "".
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            // getNetworkInterfaces can return null when no interfaces are found, so null is
            // checked before iterating.
            while (interfaces != null && interfaces.hasMoreElements()) {
                Enumeration<InetAddress> addresses = interfaces.nextElement().getInetAddresses();
                while (addresses.hasMoreElements()) {
                    InetAddress address = addresses.nextElement();
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
