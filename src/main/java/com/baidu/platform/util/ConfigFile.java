/*
 * Keeps string settings in a JSON file named config_baidu.json at the external storage root.
 * saveConfigValue reads the whole file, parses it, sets one key and writes everything back, so it
 * never creates the file. readConfigFile and writeConfigFile do the raw I/O. getCallStackNames is
 * a separate helper that joins the current thread's method names.
 */
package com.baidu.platform.util;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public final class ConfigFile
{
    public static void saveConfigValue(final String key, final String value) {
        // If the file is missing, the call does nothing. If the content is not valid JSON, the
        // exception is printed and the file is left unchanged.
        if (configFileExists()) {
            try {
                final JSONObject jsonObject = new JSONObject(readConfigFile());
                jsonObject.put(key, value);
                writeConfigFile(jsonObject.toString());
            }
            catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
    }
    
    public static boolean configFileExists() {
        return new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/config_baidu.json").exists();
    }
    
    public static String readConfigFile() {
        // Stays "" when the file is missing or reading fails; each of these cases prints a fixed
        // message.
        String content = "";
        try {
            final File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/config_baidu.json");
            if (file.isFile() && file.exists()) {
                final InputStreamReader inputStreamReader = new InputStreamReader(new FileInputStream(file));
                final BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                while (true) {
                    final String line = bufferedReader.readLine();
                    if (line == null) {
                        break;
                    }
                    // Lines are joined without separators, so line breaks are dropped. JSON still
                    // parses because whitespace between its tokens is optional.
                    content += line;
                }
                inputStreamReader.close();
            }
            else {
                System.out.println("\u6587\u4ef6\u4e0d\u5b58\u5728");
            }
        }
        catch (Exception ex) {
            System.out.println("\u8bfb\u53d6\u6587\u4ef6\u5185\u5bb9\u51fa\u9519");
            ex.printStackTrace();
        }
        return content;
    }
    
    private static void writeConfigFile(final String content) {
        // Writes nothing when the storage root is missing. Otherwise the file is replaced, not
        // appended to.
        if (!new File(Environment.getExternalStorageDirectory().getAbsolutePath()).exists()) {
            return;
        }
        try {
            final FileOutputStream fileOutputStream = new FileOutputStream(Environment.getExternalStorageDirectory().getAbsolutePath() + "/config_baidu.json");
            fileOutputStream.write(content.getBytes());
            fileOutputStream.close();
        }
        catch (FileNotFoundException ex) {
            ex.printStackTrace();
        }
        catch (IOException ex2) {
            ex2.printStackTrace();
        }
    }
    
    public static String getCallStackNames() {
        final StringBuffer sb = new StringBuffer();
        final StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        // Index 0 is the innermost frame. Each name is followed by "&", so the result ends with
        // one, as in "a&b&".
        for (int i = 0; i < stackTrace.length; ++i) {
            sb.append(stackTrace[i].getMethodName());
            sb.append("&");
        }
        return sb.toString();
    }
}
