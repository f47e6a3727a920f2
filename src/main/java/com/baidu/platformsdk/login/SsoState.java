/*
 * Holds an enabled flag and a list of SsoLogin attempts.
 */
package com.baidu.platformsdk.login;

import java.util.List;

public final class SsoState {
	
	boolean enabled;
	List<SsoLogin> ssoConnections;
}
