/*
 * Models one res element of a media item: setters store the raw attributes, and setProtocolInfo
 * parses the protocolInfo string once to derive the protocol, content and MIME types, the seek
 * mode, the resolution type and the DTCP and MPEG-video flags. Resolution must be set before
 * protocolInfo, because setResolution alone recomputes nothing. The content type, MIME type and
 * seek mode keep their earlier values, null on a fresh object, when the string lacks their
 * markers. getResumeMillis separately turns the resume point into milliseconds.
 */
package com.zennolor.pavc.viera.common;

public final class ResourceInfo {
    private static String AUDIO_MIME = "audio/";
    private static String DTCP_MIME = "application/x-dtcp1";
    private static String DTCP_PREFIX;
    private static String DTV_PN_PARAM;
    private static String HD_RESOLUTION;
    private static String IMAGE_MIME = "image/";
    private static String JPEG_TN_MARK;
    private static String MPEG_SUFFIX;
    private static String MPEG_TTS_SUFFIX;
    private static String OP_PARAM;
    private static String PN_PARAM;
    private static String TIME_BASE_CODE;
    private static String VGA_RESOLUTION;
    private static String VIDEO_MIME = "video/";
    /**
     * Whole values of the DLNA.ORG_OP parameter, matched with equals; TIME_BASE_CODE, "10", is set
     * in the static block.
     */
    private static String BYTE_AND_TIME_CODE = "11";
    private static String BYTE_RANGE_CODE = "01";
    private static String APPLICATION_MIME = "application/";
    private int bitrate;
    private String chapterUrl;
    private String contentUrl;
    private ContentType contentType;
    private String duration;
    private boolean dtcp;
    private String mimeType;
    private boolean mpegVideo;
    private String protocolInfo;
    private ProtocolType protocolType;
    private String resolution;
    private ResolutionType resolutionType;
    private String resumePoint;
    private SeekMode seekMode;
    private long size;
    private String vgaContentUrl;
    private String vgaProtocolInfo;

    static {
        JPEG_TN_MARK = "JPEG_TN";
        PN_PARAM = "DLNA.ORG_PN=";
        DTCP_PREFIX = "DTCP_";
        DTV_PN_PARAM = "DTV_MVP_PN=";
        OP_PARAM = "DLNA.ORG_OP=";
        // Matched exactly, so a value such as "640x480" yields UNKNOWN.
        VGA_RESOLUTION = "640x360";
        HD_RESOLUTION = "1280x780";
        TIME_BASE_CODE = "10";
        MPEG_TTS_SUFFIX = "/vnd.dlna.mpeg-tts";
        MPEG_SUFFIX = "/mpeg";
    }

    public final String getProtocolInfo() {
        return this.protocolInfo;
    }

    /**
     * The string must be non-null, since the first indexOf dereferences it.
     */
    public final void setProtocolInfo(String str) {
        this.protocolInfo = str;
        String pnParam;
        // DLNA.ORG_PN= wins when both are present; DTV_MVP_PN= is used only without it.
        if (this.protocolInfo.indexOf(PN_PARAM) >= 0) {
            pnParam = PN_PARAM;
        } else if (this.protocolInfo.indexOf(DTV_PN_PARAM) >= 0) {
            pnParam = DTV_PN_PARAM;
        } else {
            pnParam = null;
        }
        if (pnParam != null) {
            // Only the first occurrence of the parameter is read.
            int valueStart = this.protocolInfo.indexOf(pnParam) + pnParam.length();
            int valueEnd = this.protocolInfo.indexOf(";", valueStart);
            // the parameter may be the last one, without a trailing ';'
            if (valueEnd < 0) {
                valueEnd = this.protocolInfo.length();
            }
            // Example: "...:DLNA.ORG_PN=JPEG_TN;DLNA.ORG_OP=01" gives the profile "JPEG_TN". The
            // thumbnail mark is tested first, so a profile containing both marks counts as
            // JPEG_TN.
            String profile = this.protocolInfo.substring(valueStart, valueEnd);
            if (profile.indexOf(JPEG_TN_MARK) >= 0) {
                this.protocolType = ProtocolType.JPEG_TN;
            } else if (profile.indexOf(DTCP_PREFIX) >= 0) {
                this.protocolType = ProtocolType.DTCP;
            } else {
                this.protocolType = ProtocolType.UNKNOWN;
            }
        } else {
            this.protocolType = ProtocolType.UNKNOWN;
        }
        // Each prefix is searched with a leading ':' and tried in the order image, audio, video,
        // application; an application/ type is classed as VIDEO.
        if (this.protocolInfo.indexOf(":" + IMAGE_MIME) >= 0) {
            str = IMAGE_MIME;
            this.contentType = ContentType.IMAGE;
        } else if (this.protocolInfo.indexOf(":" + AUDIO_MIME) >= 0) {
            str = AUDIO_MIME;
            this.contentType = ContentType.AUDIO;
        } else if (this.protocolInfo.indexOf(":" + VIDEO_MIME) >= 0) {
            str = VIDEO_MIME;
            this.contentType = ContentType.VIDEO;
        } else if (this.protocolInfo.indexOf(":" + APPLICATION_MIME) >= 0) {
            str = APPLICATION_MIME;
            this.contentType = ContentType.VIDEO;
        } else {
            str = null;
        }
        if (str != null) {
            int mimeStart = this.protocolInfo.indexOf(str);
            // A type ends at the next ':', and an application/ type at a ';' before it. If neither
            // delimiter follows, substring throws. For example, "application/x-dtcp1;...:..." gives
            // "application/x-dtcp1" and "application/ogg:..." gives "application/ogg".
            int mimeEnd = this.protocolInfo.indexOf(":", mimeStart);
            int paramStart = this.protocolInfo.indexOf(";", mimeStart);
            if (str.equals(APPLICATION_MIME) && paramStart >= 0 && (mimeEnd < 0 || paramStart < mimeEnd)) {
                mimeEnd = paramStart;
            }
            this.mimeType = this.protocolInfo.substring(mimeStart, mimeEnd);
        }
        // Example: "...;DLNA.ORG_OP=01" at the end gives BYTE_RANGE, "10" gives TIME_BASE and "11"
        // gives BYTE_AND_TIME, and any other value gives UNKNOWN. Without the parameter the seek
        // mode is left untouched.
        int opIndex = this.protocolInfo.indexOf(OP_PARAM);
        if (opIndex >= 0) {
            int opStart = opIndex + OP_PARAM.length();
            int opEnd = this.protocolInfo.indexOf(";", opStart);
            // the parameter may be the last one, without a trailing ';'
            if (opEnd < 0) {
                opEnd = this.protocolInfo.length();
            }
            String substring = this.protocolInfo.substring(opStart, opEnd);
            if (substring.equals(BYTE_RANGE_CODE)) {
                this.seekMode = SeekMode.BYTE_RANGE;
            } else if (substring.equals(TIME_BASE_CODE)) {
                this.seekMode = SeekMode.TIME_BASE;
            } else if (substring.equals(BYTE_AND_TIME_CODE)) {
                this.seekMode = SeekMode.BYTE_AND_TIME;
            } else {
                this.seekMode = SeekMode.UNKNOWN;
            }
        }
        // Reads the resolution stored so far; this is the only place the resolution type is set.
        if (this.resolution != null) {
            if (this.resolution.equals(VGA_RESOLUTION)) {
                this.resolutionType = ResolutionType.VGA;
            } else if (this.resolution.equals(HD_RESOLUTION)) {
                this.resolutionType = ResolutionType.HD;
            } else {
                this.resolutionType = ResolutionType.UNKNOWN;
            }
        } else {
            this.resolutionType = ResolutionType.UNKNOWN;
        }
        this.dtcp = false;
        // Either a DTCP_ profile or a MIME type exactly equal to application/x-dtcp1 sets the
        // flag; "application/x-dtcp1;..." qualifies because the MIME type is cut at the ';'.
        if (this.protocolType == ProtocolType.DTCP || DTCP_MIME.equals(this.mimeType)) {
            this.dtcp = true;
        }
        this.mpegVideo = false;
        // Needs VIDEO content and a MIME type containing /vnd.dlna.mpeg-tts or /mpeg: "video/mpeg"
        // qualifies, "video/mp4" doesn't.
        if (this.contentType == ContentType.VIDEO && (this.mimeType.indexOf(MPEG_TTS_SUFFIX) >= 0 || this.mimeType.indexOf(MPEG_SUFFIX) >= 0)) {
            this.mpegVideo = true;
        }
    }

    public final String getVgaProtocolInfo() {
        return this.vgaProtocolInfo;
    }

    public final void setVgaProtocolInfo(String vgaProtocolInfo) {
        this.vgaProtocolInfo = vgaProtocolInfo;
    }

    public final ProtocolType getProtocolType() {
        return this.protocolType;
    }

    public final void setDuration(String duration) {
        this.duration = duration;
    }

    public final String getDuration() {
        return this.duration;
    }

    public final void setVgaContentUrl(String vgaContentUrl) {
        this.vgaContentUrl = vgaContentUrl;
    }

    public final String getVgaContentUrl() {
        return this.vgaContentUrl;
    }

    /**
     * Null gives 0; non-numeric text throws NumberFormatException.
     */
    public final void setSize(String size) {
        if (size != null) {
            this.size = Long.valueOf(size).longValue();
        } else {
            this.size = 0;
        }
    }

    public final long getSize() {
        return this.size;
    }

    /**
     * Null leaves the earlier value, which is 0 on a fresh object.
     */
    public final void setBitrate(String bitrate) {
        if (bitrate != null) {
            this.bitrate = Integer.valueOf(bitrate).intValue();
        }
    }

    public final String getMimeType() {
        return this.mimeType;
    }

    public final void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public final SeekMode getSeekMode() {
        return this.seekMode;
    }

    public final void setResumePoint(String resumePoint) {
        this.resumePoint = resumePoint;
    }

    public final ContentType getContentType() {
        return this.contentType;
    }

    public final void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public final ResolutionType getResolutionType() {
        return this.resolutionType;
    }

    public final void setChapterUrl(String chapterUrl) {
        this.chapterUrl = chapterUrl;
    }

    public final boolean isDtcp() {
        return this.dtcp;
    }

    public final boolean isMpegVideo() {
        return this.mpegVideo;
    }

    public final String getContentUrl() {
        return this.contentUrl;
    }

    public final String getResumePoint() {
        return this.resumePoint;
    }

    /**
     * Expects "h:m:s" with three parts. Example "1:02:03": hours "1", minutes "02" and seconds
     * "03" give 3600000 + 120000 + 3000 = 3723000.
     */
    public final int getResumeMillis() {
        String seconds = null;
        int millis = 0;
        String point = this.resumePoint;
        if (point != null) {
            int firstColon;
            String hours;
            // The test indexOf > 0 treats a colon at index 0 like no colon.
            if (point.indexOf(":") > 0) {
                firstColon = point.indexOf(":");
                hours = point.substring(0, firstColon);
            } else {
                hours = null;
                firstColon = 0;
            }
            int secondColon;
            String minutes;
            if (point.indexOf(":", firstColon + 1) > 0) {
                secondColon = point.indexOf(":", firstColon + 1);
                minutes = point.substring(firstColon + 1, secondColon);
            } else {
                secondColon = firstColon;
                minutes = null;
            }
            // With one colon, secondColon stays at that colon, so "2:30" yields seconds "30" but
            // no minutes and the result is 0; with no colon every part stays null and the result
            // is 0.
            if (secondColon > 0) {
                seconds = point.substring(secondColon + 1, point.length());
            }
            if (hours != null && minutes != null && seconds != null) {
                // Fractional seconds such as "05.5" throw NumberFormatException; hours above 596
                // overflow int, since 597 * 3600000 exceeds 2147483647.
                millis = Integer.parseInt(hours) * 3600000 + Integer.parseInt(minutes) * 60000 + Integer.parseInt(seconds) * 1000;
            }
        }
        return millis;
    }

    public final boolean isJpegThumbnail() {
        return this.protocolType == ProtocolType.JPEG_TN;
    }

    public final String getChapterUrl() {
        return this.chapterUrl;
    }
}
