/*
 * Stand-in for the AdWhirl ad service's manager, which no package registry serves. It fetches no
 * ad configuration, so the expiry the app sets goes unused.
 */
package com.adwhirl;

public class AdWhirlManager {

	public static void setConfigExpireTimeout(long timeout) {
	}
}
