package com.zennolor.pavc.viera.common;

import java.util.HashMap;

/**
 * Substring rewrites from mobile hosts to PC hosts, used by UrlConverter.
 */
final class UrlRewriteMap extends HashMap {
	UrlRewriteMap() {
		put("m.youtube.com/#", "www.youtube.com");
		put("m.youtube.com", "www.youtube.com");
		put("s.tabelog.com", "r.tabelog.com");
	}
}
