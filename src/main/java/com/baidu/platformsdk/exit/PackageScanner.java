/*
 * Lists the installed packages whose names end with a fixed suffix as one comma-separated string.
 * It returns an empty string when the list is null or empty, when nothing matches, or when any
 * exception occurs.
 */
package com.baidu.platformsdk.exit;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import java.util.List;

public final class PackageScanner {
	
	public static String getInstalledGamePackages(Context context) {
    	try {
    		List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
        	if (packages == null || packages.isEmpty()) {
        		return "";
        	}
        	String names = "";
        	// The first match is added bare and later ones with a leading comma, so matches p1 and
        	// p2 give "p1,p2".
        	for (int i = 0; i < packages.size(); ++i) {
        		if (packages.get(i).packageName.endsWith(".g.baidu")) {
        			if (TextUtils.isEmpty(names)) {
        				names += packages.get(i).packageName;
        			} else {
        				names += "," + packages.get(i).packageName;
        			}
        		}
        	}
        	return names;
    	} catch (Exception e) {
    		return "";
    	} 
	}
	
}
