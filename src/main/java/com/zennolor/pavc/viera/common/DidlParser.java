/*
 * Turns a DIDL-Lite XML string into a list of MediaItem objects by walking pull-parser events. A
 * container or item start tag creates the current item, later tags such as title, date, res, class
 * and the channel fields write into it, and the matching closing tag appends it. Only this one
 * current reference carries over between events, so a child tag updates whichever container or
 * item opened last. A parse error part way returns the items gathered so far, while an I/O error
 * or a failure to set the input returns null.
 */
package com.zennolor.pavc.viera.common;

import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class DidlParser {
    /**
     * The string must be non-null, since StringReader rejects null. Callers get a full list, a
     * partial list or null.
     */
    public static ArrayList parseDidl(String xml) {
        ArrayList items = new ArrayList();
        XmlPullParser newPullParser = Xml.newPullParser();
        try {
            newPullParser.setInput(new StringReader(xml));
            MediaItem mediaItem = null;
            try {
                // Starts at the START_DOCUMENT event and advances with next(); text, comments and
                // other events fall to the default branch.
                for (int eventType = newPullParser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = newPullParser.next()) {
                    String name;
                    int sourceType;
                    switch (eventType) {
                        case XmlPullParser.START_TAG:
                            name = newPullParser.getName();
                            // Containers get kind 0 and items kind 1.
                            if (name.equalsIgnoreCase("container")) {
                                mediaItem = new MediaItem(0);
                                // getAttributeValue gives null for an absent attribute, so id and
                                // parentID may be null.
                                mediaItem.setId(newPullParser.getAttributeValue(null, "id"));
                                mediaItem.setParentId(newPullParser.getAttributeValue(null, "parentID"));
                            } else if (name.equalsIgnoreCase("item")) {
                                mediaItem = new MediaItem(1);
                                mediaItem.setId(newPullParser.getAttributeValue(null, "id"));
                                mediaItem.setParentId(newPullParser.getAttributeValue(null, "parentID"));
                                mediaItem.setLiveViewUpdateId(newPullParser.getAttributeValue("urn:schemas-panasonic-com:pxn", "LiveViewUpdateID"));
                                // The item refers to the live view only when LiveViewRefID exists,
                                // whatever its value.
                                if (newPullParser.getAttributeValue("urn:schemas-panasonic-com:pxn", "LiveViewRefID") != null) {
                                    mediaItem.setLiveViewRef(true);
                                } else {
                                    mediaItem.setLiveViewRef(false);
                                }
                                name = newPullParser.getAttributeValue("urn:schemas-panasonic-com:pxn", "ContentSourceType");
                                // Case-insensitive mapping: "tuner" gives 1, "rec" or "REC" gives
                                // 2, and anything else or a missing attribute gives 0.
                                sourceType = name != null ? name.equalsIgnoreCase("tuner") ? 1 : name.equalsIgnoreCase("rec") ? 2 : 0 : 0;
                                mediaItem.setSourceType(sourceType);
                            } else if (name.equalsIgnoreCase("title")) {
                                // nextText reads the element's text and leaves the parser on its
                                // end tag, so the loop never sees these end tags; only container
                                // and item end tags matter here.
                                mediaItem.setTitle(newPullParser.nextText());
                            } else if (name.equalsIgnoreCase("date")) {
                                name = newPullParser.nextText();
                                // Every uppercase T becomes a space, not only a date-time
                                // separator.
                                mediaItem.setDate(name == null ? null : name.replaceAll("T", " "));
                            } else if (name.equalsIgnoreCase("ContainerSourceType")) {
                                name = newPullParser.nextText();
                                // Same mapping as the attribute form; whichever of the two is read
                                // last sets the source type.
                                sourceType = name != null ? name.equalsIgnoreCase("tuner") ? 1 : name.equalsIgnoreCase("rec") ? 2 : 0 : 0;
                                mediaItem.setSourceType(sourceType);
                            } else if (name.equalsIgnoreCase("res")) {
                                ResourceInfo resourceInfo = new ResourceInfo();
                                resourceInfo.setDuration(newPullParser.getAttributeValue(null, "duration"));
                                resourceInfo.setSize(newPullParser.getAttributeValue(null, "size"));
                                resourceInfo.setBitrate(newPullParser.getAttributeValue(null, "bitrate"));
                                // Resolution must be stored before setProtocolInfo, which derives
                                // the resolution type from it once; swapping these lines leaves
                                // the type UNKNOWN.
                                resourceInfo.setResolution(newPullParser.getAttributeValue(null, "resolution"));
                                resourceInfo.setProtocolInfo(newPullParser.getAttributeValue(null, "protocolInfo"));
                                resourceInfo.setResumePoint(newPullParser.getAttributeValue("urn:schemas-panasonic-com:pxn", "ResumePoint"));
                                resourceInfo.setVgaContentUrl(newPullParser.getAttributeValue("urn:schemas-panasonic-com:pxn", "VgaContentUri"));
                                resourceInfo.setVgaProtocolInfo(newPullParser.getAttributeValue("urn:schemas-panasonic-com:pxn", "VgaContentProtocolInfo"));
                                resourceInfo.setChapterUrl(newPullParser.getAttributeValue("urn:schemas-panasonic-com:pxn", "ChapterList"));
                                // Every attribute is read before nextText, because nextText moves
                                // the parser to the end tag, where the start tag's attributes are
                                // no longer available.
                                resourceInfo.setContentUrl(newPullParser.nextText());
                                mediaItem.addChild(resourceInfo);
                                // Each res overwrites the flag, so it reflects only the last res
                                // element: a first res with ChapterList followed by one without
                                // leaves it false.
                                if (resourceInfo.getChapterUrl() != null) {
                                    mediaItem.setChapterList(true);
                                } else {
                                    mediaItem.setChapterList(false);
                                }
                            } else if (name.equalsIgnoreCase("class")) {
                                // Compared case-insensitively with the broadcast video class; any
                                // other class leaves the item unmarked.
                                if (newPullParser.nextText().equalsIgnoreCase("object.item.videoItem.videoBroadcast")) {
                                    mediaItem.markBroadcast();
                                }
                            } else if (name.equalsIgnoreCase("DTCPContents")) {
                                name = newPullParser.nextText();
                                mediaItem.setDtcpContents(name);
                            } else if (name.equalsIgnoreCase("channelNr")) {
                                // Integer division by 10000 drops the remainder: "120000" and
                                // "125000" both give 12. Non-numeric text throws
                                // NumberFormatException, which this method doesn't catch.
                                int channelNumber = Integer.valueOf(newPullParser.nextText()).intValue() / 10000;
                                mediaItem.setChannelNumber(channelNumber);
                            } else if (name.equalsIgnoreCase("channelName")) {
                                String nextText = newPullParser.nextText();
                                mediaItem.setChannelName(nextText);
                            }
                            break;
                        case XmlPullParser.END_TAG:
                            name = newPullParser.getName();
                            // Appending on the closing tag means an entry enters the list only
                            // after its children have been read, in closing-tag order.
                            if (name.equalsIgnoreCase("container") || name.equalsIgnoreCase("item")) {
                                items.add(mediaItem);
                            }
                            break;
                        default:
                            break;
                    }
                }
                return items;
            } catch (XmlPullParserException e) {
                return items;
            } catch (IOException e2) {
                return null;
            }
        } catch (XmlPullParserException e3) {
            return null;
        }
    }
}
