/*
 * Stand-in for the AdWhirl ad service's manager, which no package registry serves. It fetches no
 * ad configuration: it only keeps the expiry the app sets.
 */
package com.adwhirl;

public class AdWhirlManager {

	private static long configExpireTimeout;

	public static void setConfigExpireTimeout(long timeout) {
		configExpireTimeout = timeout;
	}
}
