// Stand-in for the analytics service's configuration: analytics are not rebuilt, so they are always off.
package com.teldelor.cheb.bilal;

final class AnalyticsConfig {
	private AnalyticsConfig() {
	}

	static boolean isDisabled() {
		return true;
	}
}
