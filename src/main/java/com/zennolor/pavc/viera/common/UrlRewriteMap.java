package com.zennolor.pavc.viera.common;

import java.util.LinkedHashMap;

/**
 * Substring rewrites from mobile hosts to PC hosts, used by UrlConverter in the order put here.
 */
final class UrlRewriteMap extends LinkedHashMap {
	UrlRewriteMap() {
		put("m.youtube.com/#", "www.youtube.com");
		put("m.youtube.com", "www.youtube.com");
		put("s.tabelog.com", "r.tabelog.com");
	}
}
