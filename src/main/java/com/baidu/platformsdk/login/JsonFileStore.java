/*
 * Reads and writes a JSONObject as UTF-8 text in app-private files, and gives subclasses one
 * shared executor for background work. Every failure is swallowed and comes back as null or false,
 * so callers cannot tell a missing file from bad JSON.
 */
package com.baidu.platformsdk.login;

import android.content.Context;

import com.baidu.platformsdk.utils.ThreadUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.concurrent.ExecutorService;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonFileStore {

	/**
	 * Created once when the class loads and shared by every caller of submit.
	 */
	private static ExecutorService EXECUTOR = ThreadUtils.newExecutor();

	protected JsonFileStore() {
	}
	
	protected static void submit(final Runnable runnable) {
		EXECUTOR.submit(runnable);
	}
	
	/**
	 * Returns null on any read, decode or parse failure.
	 */
	public static JSONObject readJson(InputStream is) {
		try {
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			byte[] data = new byte[128];
			int length;
			while ((length = is.read(data)) != -1) {
				os.write(data, 0, length);
			}
			is.close();
			// The whole buffer is decoded at once, so a multi-byte character split across two
			// 128-byte reads still decodes correctly.
			String content = new String(os.toByteArray(), "utf-8");
			return new JSONObject(content);
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		} catch (JSONException e) {
		} catch (Exception e) {
		}
		return null;		
	}
	
	public static  JSONObject readJsonFile(Context context, String fileName) {
		try {
			// A missing file surfaces here as FileNotFoundException and gives null.
			return readJson(context.openFileInput(fileName));
		} catch (FileNotFoundException e) {
		} catch (Exception e) {
		}
		return null;		
	}
	
	public static boolean writeJsonFile(Context context, JSONObject json,
			String fileName) {
		try {
			// MODE_PRIVATE replaces any existing file of that name and keeps it readable only by
			// this app.
			FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            fos.write(json.toString().getBytes("utf-8"));
            fos.close();
            // True only after both the write and the close succeeded.
            return true;
		} catch (UnsupportedEncodingException e) {
		} catch (IOException e) {
		} catch (Exception e) {
		}
		return false;
	}
 }
