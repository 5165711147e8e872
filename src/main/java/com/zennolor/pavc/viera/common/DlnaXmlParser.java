/*
 * Parses DLNA-style XML strings into plain values with an Android pull parser. parseProperties and
 * parsePropertySet collect the first child element of each property element into a map from name
 * to text. parseTransportInfo and parseVolumeInfo first turn escaped markup back into tags with
 * unescapeXml, then read the val attributes of known elements. Each call builds its own parser, so
 * calls share no state. The two map methods differ only on an XmlPullParserException:
 * parsePropertySet returns the partial map, while parseProperties returns null.
 */
package com.zennolor.pavc.viera.common;

import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class DlnaXmlParser {
	/**
	 * For example, <property><Volume>20</Volume></property> gives {"Volume": "20"}. A name seen
	 * again overwrites the earlier value. The method returns null when the input cannot be set or
	 * any parse or read error occurs.
	 */
	public static HashMap parseProperties(String xml) {
		HashMap properties = new HashMap();

		// XMLのパーサ初期化
        XmlPullParser parser = Xml.newPullParser();
    	try {
    		parser.setInput(new StringReader(xml));
		} catch (XmlPullParserException e) {
			String msg;
			msg = "Parse Error:" + xml;
			return null;
		}

        boolean isPropertyTag = false;
    	try {
    		int type = parser.getEventType();
    		while (type != XmlPullParser.END_DOCUMENT) {
    		    if (type == XmlPullParser.START_TAG) {
        			String tag = parser.getName();
        			if (tag.equalsIgnoreCase("property")) {
        				// Only arms the flag. The next start tag, at whatever depth, is taken as
        				// this property's value element.
        				isPropertyTag = true;
    			    } else if (isPropertyTag) {
	        			String tagName = parser.getName();
	        			String tagText = parser.nextText();
	        			properties.put(tagName, tagText);
	        			StringBuilder msg = new StringBuilder();
	        			msg.append("TAG: ").append(tagName);
	        			msg.append("ELEMENT: ").append(tagText);
	    				// Cleared after one child, so any further children of the same property
	    				// are skipped.
	    				isPropertyTag = false;
	        		}
    		     }
    		     type = parser.next();
    		}
    	} catch (XmlPullParserException e) {
    		StringBuilder msg = new StringBuilder();
    		msg.append("XmlPullParserException text is empty?").append(e);
    		properties = null;
		} catch (IOException e) {
			properties = null;
		}

		return properties;
	}

	/**
	 * Reads the val attributes of TransportState, CurrentTrackURI, CurrentTransportActions and
	 * AVTransportURIMetaData into a TransportInfo. Values absent from the document stay at -1 or
	 * null, and a repeated element overwrites the earlier value. The method returns null on any
	 * parse or read error.
	 */
	public final static TransportInfo parseTransportInfo(String xml) {
		TransportInfo transportInfo = null;
		int status = -1;
		String uri = null;
		ArrayList playSpeeds = null;
		String title = null;
		String mime = null;

		// Unescaping first lets markup sent as escaped text, such as &lt;TransportState
		// val=&quot;PLAYING&quot;/&gt;, be read as real start tags.
		xml = unescapeXml(xml);

		/* パーサの初期化 */ 
        XmlPullParser parser = Xml.newPullParser();

        try {
			parser.setInput(new StringReader(xml));
		} catch (XmlPullParserException e) {
			StringBuilder msg = new StringBuilder();
			msg.append("Parse Error:").append(xml);
			return null;
		}

        /* 各要素から必要なデータを取り出す */ 
        try {
    		int type = parser.getEventType();
    		while (type != XmlPullParser.END_DOCUMENT) {
    		    if (type == XmlPullParser.START_TAG) {
        			String tag = parser.getName();
        			if (tag.equalsIgnoreCase("TransportState")) {
        				String value = parser.getAttributeValue(null, "val");
        				// PLAYING gives 0, PAUSED_PLAYBACK gives 1, STOPPED gives 2 and
        				// NO_MEDIA_PRESENT gives 3. Any other value leaves the status as it was,
        				// which is -1 if nothing set it before.
        				if (value != null) {
                			if (value.equalsIgnoreCase("PLAYING")) {
                				status = 0;
                			} else if (value.equalsIgnoreCase("STOPPED")) {
                				status = 2;
                			} else if (value.equalsIgnoreCase("PAUSED_PLAYBACK")) {
                				status = 1;
                			} else if (value.equalsIgnoreCase("NO_MEDIA_PRESENT")) {
                				status = 3;
                			}
		        			StringBuilder msg = new StringBuilder();
		        			msg.append("TRANSPORT STATE : ").append(value);
        				}
        			} else if (tag.equalsIgnoreCase("CurrentTrackURI")) {
        				uri = parser.getAttributeValue(null, "val");
	        			StringBuilder msg = new StringBuilder();
	        			msg.append("CURRENT TRACK URI : ").append(uri);
        			} else if (tag.equalsIgnoreCase("CurrentTransportActions")) {
        				String value = parser.getAttributeValue(null, "val");
        				if (value != null) {
	    	    			final String SPEED_KEY = "X_DLNA_PS=";
	    	    			int index = value.indexOf(SPEED_KEY);
	    	    			if (index != -1) {
	    	    				// Everything after the key is taken and backslashes are dropped,
	    	    				// so "Play,X_DLNA_PS=1\,2" yields ["1", "2"].
	    	    				String[] array = value.substring(index + SPEED_KEY.length()).replace("\\", "").split(",");
	    	    				playSpeeds = new ArrayList(Arrays.asList(array));
	    	    			}
        				}
        			} else if (tag.equalsIgnoreCase("AVTransportURIMetaData")) {
        				String value = parser.getAttributeValue(null, "val");
        				if (value != null) {
	    	    			// The keys contain &gt;, &lt; and &quot;, so they match markup that is
	    	    			// still entity-escaped inside the decoded attribute value.
	    	    			final String TITLE_KEY = "dc:title&gt;";
	    	    			int index = value.indexOf(TITLE_KEY);
	    	    			int end = value.indexOf("&lt;/dc:title");
	    	    			if (index != -1) {
	    	    				// For "...dc:title&gt;News&lt;/dc:title..." the title is "News".
	    	    				title = value.substring(index + TITLE_KEY.length(), end);
	    	    			}

	    	    			final String MIME_KEY = "protocolInfo=&quot;http-get:*:";
	    	    			index = value.indexOf(MIME_KEY);
	    	    			end = value.indexOf(":", index + MIME_KEY.length());
	    	    			if (index != -1) {
	    	    				// The mime is the third protocolInfo field. For example,
	    	    				// "protocolInfo=&quot;http-get:*:video/mp4:..." gives "video/mp4".
	    	    				mime = value.substring(index + MIME_KEY.length(), end);
	    	    			}
        				}
        			}
        		}
        		type = parser.next();
            }
    	} catch (XmlPullParserException e) {
    		StringBuilder msg = new StringBuilder();
    		msg.append("XmlPullParserException text is empty?").append(e);
    		return null;
		} catch (IOException e) {
			return null;
		}

		transportInfo = new TransportInfo(status, uri, playSpeeds, title, mime);

		return transportInfo;
	}

	/**
	 * Volume is the last Volume val parsed as an int, or -1 when absent. Mute is true only when a
	 * Mute val parses to 1; 0 or any other number leaves it false. The method returns null on any
	 * parse or read error.
	 */
	public final static VolumeInfo parseVolumeInfo(String xml) {
		VolumeInfo volumeInfo = null;
        int volume = -1;
        boolean mute = false;

        /* エスケープ文字列戻し */
        xml = unescapeXml(xml);

        /* パーサの初期化 */ 
        XmlPullParser parser = Xml.newPullParser();

        try {
			parser.setInput(new StringReader(xml));
		} catch (XmlPullParserException e) {
			StringBuilder msg = new StringBuilder();
			msg.append("Parse Error:").append(xml);
			return null;
		}

        /* 各要素から必要なデータを取り出す */
        try {
    		int type = parser.getEventType();
    		while (type != XmlPullParser.END_DOCUMENT) {
    		    if (type == XmlPullParser.START_TAG) {
        			String tag = parser.getName();
        			if (tag.equalsIgnoreCase("Volume")) {
        				// Integer.valueOf expects the val attribute to be present and numeric, for
        				// example "20" gives 20.
        				volume = Integer.valueOf(parser.getAttributeValue(null, "val"));
    			    } else if (tag.equalsIgnoreCase("Mute")) {
        				String value = parser.getAttributeValue(null, "val");
        				if (value != null) {
        					int imuteValue = Integer.valueOf(value);
        					if (imuteValue == 1) {
        						mute = true;
        					}
        				}
	        		}
    		     }
    		     type = parser.next();
    		}
    	} catch (XmlPullParserException e) {
    		StringBuilder msg = new StringBuilder();
			msg.append("XmlPullParserException text is empty?").append(e);
    		return null;
		} catch (IOException e) {
		    return null;
		}

		volumeInfo = new VolumeInfo(volume, mute);

		return volumeInfo;
	}

	/**
	 * Uses the same walk as parseProperties, but an XmlPullParserException keeps and returns the
	 * pairs gathered so far. Only a setup failure or an IOException returns null.
	 */
	public final static HashMap parsePropertySet(String xml) {
		HashMap properties = new HashMap();

		// XMLのパーサ初期化
        XmlPullParser parser = Xml.newPullParser();
    	try {
    		parser.setInput(new StringReader(xml));
		} catch (XmlPullParserException e) {
			StringBuilder msg = new StringBuilder();
			msg.append("Parse Error:").append(xml);
			return null;
		}

        boolean isPropertyTag = false;
    	try {
    		int type = parser.getEventType();
    		while (type != XmlPullParser.END_DOCUMENT) {
    		    if (type == XmlPullParser.START_TAG) {
        			String tag = parser.getName();
        			if (tag.equalsIgnoreCase("property")) {
        				isPropertyTag = true;
    			    } else if (isPropertyTag) {
	        			String tagName = parser.getName();
	        			String tagText = parser.nextText();
	        			properties.put(tagName, tagText);
	        			StringBuilder msg = new StringBuilder();
	        			msg.append("TAG: ").append(tagName);
	        			msg.append("ELEMENT: ").append(tagText);
	    				isPropertyTag = false;
	        		}
    		     }
    		     type = parser.next();
    		}
    	} catch (XmlPullParserException e) {
    		StringBuilder msg = new StringBuilder();
    		msg.append("XmlPullParserException text is empty?").append(e);
		} catch (IOException e) {
			properties = null;
		}

		return properties;
	}

	/**
	 * Replaces only &lt;, &gt; and &quot;, leaving &amp; and &apos; as they are. For example,
	 * "&lt;Volume val=&quot;20&quot;/&gt;" becomes "<Volume val="20"/>".
	 */
	private final static String unescapeXml(String xml) {
		// replaceAll treats its first argument as a regular expression. These patterns hold no
		// special characters, so they match literally and every occurrence is replaced.
		xml = xml.replaceAll("&lt;", "<");
		xml = xml.replaceAll("&gt;", ">");
		xml = xml.replaceAll("&quot;", "\"");

		return xml;
	}
}
