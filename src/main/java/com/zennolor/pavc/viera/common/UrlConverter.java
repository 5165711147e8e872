package com.zennolor.pavc.viera.common;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class UrlConverter {
	private static final HashMap rewriteMap = new UrlRewriteMap();

	/*
	 * now only for youtube and tabelog
	 */
	public static String convertToPcUrl(String url) {
		// Only the first matching key is rewritten, in the map's order, so "m.youtube.com/#" is
		// tried before "m.youtube.com".
		Set<Map.Entry<String, String>> entries = rewriteMap.entrySet();
		for (Map.Entry<String, String> entry : entries) {
			String source = entry.getKey();
			String dest = entry.getValue();
			if(url.contains(source)) {
				url = url.replace(source, dest);
				break;
			}
		}

		return url;
	}
}
