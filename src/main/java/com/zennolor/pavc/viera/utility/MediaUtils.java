package com.zennolor.pavc.viera.utility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import com.zennolor.pavc.viera.common.ErrorDialog;
import com.zennolor.pavc.viera.jni.DLNAConnect;

import java.io.File;

public final class MediaUtils {

    /***
     * Parses a media duration string and converts it to milliseconds.
     * @param duration A string representing a duration, expects format h:mm:ss or mm:ss
     * @return milliseconds contained in the input string
     */
    public static int parseDurationMillis(String duration) {
        if(duration == null) {
            return 0;
        }else{
            int duration_millis = 0;
            // Counts the colons to pick the layout, so "1:02:03" gives 2 and "05:30" gives 1.
            int count = (duration.length() - duration.replace(":", "").length())/":".length();
            if(count==2){
                // Hours run up to the first colon, then two-digit minutes and seconds follow it;
                // any fraction is ignored. For example, "1:02:03" and "01:02:03" give
                // 1000*(3600+120+3) = 3723000.
                int colon = duration.indexOf(':');
                int hours = Integer.parseInt(duration.substring(0, colon));
                int minutes = Integer.parseInt(duration.substring(colon + 1, colon + 3));
                int seconds = Integer.parseInt(duration.substring(colon + 4, colon + 6));
                duration_millis = 1000*(3600*hours + 60*minutes + seconds);
            }else{
                // Any colon count other than two is read as m:ss, minutes up to the colon and
                // two-digit seconds after it. For example, "05:30" and "5:30" give 330000.
                int colon = duration.indexOf(':');
                int minutes = Integer.parseInt(duration.substring(0, colon));
                int seconds = Integer.parseInt(duration.substring(colon + 1, colon + 3));
                duration_millis = 1000*(60*minutes + seconds);
            }

            return duration_millis;
        }
    }
    
	/***
	 * Returns the device's current IP address as a string (v4)
	 * @return Android device's IP address
	 */
    public static String getLocalIpAddress(){
    	int ip = DLNAConnect.VRGETIPADDRESS();
		return new StringBuilder()
		.append((ip >> 0) & 0xff).append(".")
		.append((ip >> 8) & 0xff).append(".")
		.append((ip >> 16) & 0xff).append(".")
		.append((ip >> 24) & 0xff).toString();
    }
    
    /***
     * Converts a duration in milliseconds to a string with format h:mm:ss or mm:ss
     * @param durationMillis A duration value in milliseconds
     * @return formatted duration string
     */
    public static String formatDuration(int durationMillis) {
        // Integer division drops the sub-second part. For example, 3723999 formats as "1:02:03"
        // and 59999 as "00:59".
        int totalSeconds = durationMillis / 1000;
		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		// Hours do not wrap at 24, so 90000000 ms formats as "25:00:00".
		int hours = totalSeconds / 3600;
		if (hours > 0) {
			return String.format("%01d:%02d:%02d", hours, minutes, seconds);
		} else {
			return String.format("%02d:%02d", minutes, seconds);
		}
    }
    
    public static String formatDuration(long durationMillis) {
		// The narrowing cast keeps only the low 32 bits of the value, so durations above
		// Integer.MAX_VALUE ms do not format as their real length.
		return formatDuration((int)durationMillis);
    }

	/***
	 * Starts an intent to open the VIERA remote 2 app page on Play Store.
	 * @param context Context of calling app
	 */
    public static void openPlayStorePage(Context context) {
    	String googlePlayUri = "https://play.google.com/store/apps/details?id=com.zennolor.pavc.viera.vieraremote2";
        Uri playStoreUri = Uri.parse(googlePlayUri);
        Intent viewIntent = new Intent(Intent.ACTION_VIEW, playStoreUri);
        context.startActivity(viewIntent);
    }
    
	/***
	 * Displays a brief message notification box to the user.
	 * @param context Context of calling app
     * @param message The message to display
	 */
    public static void showMessage(Context context, String message) {
    	ErrorDialog dialog = new ErrorDialog(context);
    	dialog.setMessage(message);
    	dialog.showErrorDialog(ErrorDialog.DEFAULT_TIMEOUT);
    }
    
    /***
     * Returns true if the application's new-app dialog flag is set and the platform is API level 14 or later.
     * @param activity Activity whose application is queried
     * @return whether the condition holds
     */
    public static boolean isRemoteSupported(Activity activity) {
    	VieraRemoteApplication app = (VieraRemoteApplication)activity.getApplication();
    	return app.isShowNewAppDialog() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }
    
	/**
	 * Every occurrence of these characters in a download title becomes "_".
	 */
	private static final String[] INVALID_FILE_CHARS = { "/", "\\", ":", "*", "?", "\"", "<", ">", "|", "#", "{", "}", "%", "&", "~"};

    /***
     * Downloads a file into the public Downloads directory
     * @param context The context for the calling activity
     * @param uri The uri to download from
     * @param title The default target filename. no preceding "/" is needed.
     * @param mimeType Used to ensure appropriate file extension is found on the filename
     * @param callback Passed to the download task
     * @return Start of download was successful?
     */
	public static boolean downloadFile(Context context, String uri, String title, String mimeType, DownloadCallback callback) {
		boolean status = false;
		// A null context or uri, or storage that is not mounted read-write, returns false and
		// starts nothing. title and mimeType are dereferenced, so they must be non-null.
		if (context != null && uri != null && isExternalStorageMounted())
		{
			File parent = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
			if (!parent.exists())
			{
				parent.mkdir();
			}

			String parentDir = parent.getPath();

			// An empty title becomes "_", so the name is never just an extension.
			if (title.equals(""))
			{
				title = "_";
			}

			// For example, "a/b:c?" becomes "a_b_c_".
			for (int i = 0; i < INVALID_FILE_CHARS.length; i++) {
				if (title.indexOf(INVALID_FILE_CHARS[i]) >= 0){
					title = title.replace(INVALID_FILE_CHARS[i], "_");
				}
			}

			// limit filename to 64 chars
			if (title.length() > 64)
			{
				// The cut happens before the extension is added, so the final name can be longer
				// than 64 by the extension's length.
				title = title.substring(0, 64);
			}

			// This dot position is taken before any extension is appended.
			int lastDot = title.lastIndexOf('.');
			
			String extension = "";
			// Matching is by substring, so a type with parameters still matches. An unknown type
			// leaves the extension empty.
			if (mimeType.indexOf("audio/mpeg") >= 0){
				extension = ".mp3";
			}else if (mimeType.indexOf("audio/mp3") >= 0){
				extension = ".mp3";
			}else if (mimeType.indexOf("audio/mp4") >= 0){
				extension = ".m4a";
			}else if (mimeType.indexOf("audio/vnd.dlna.adts") >= 0){
				extension = ".aac";
			}else if (mimeType.indexOf("audio/aac") >= 0){
				extension = ".aac";
			}else if (mimeType.indexOf("audio/wav") >= 0){
				extension = ".wav";
			}else if (mimeType.indexOf("audio/L16") >= 0){
				extension = ".wav";
			}else if (mimeType.indexOf("audio/x-flac") >= 0){
				extension = ".flac";
			}else if (mimeType.indexOf("audio/flac") >= 0){
				extension = ".flac";
			}else if (mimeType.indexOf("image/jpeg") >= 0){
				extension = ".jpg";
			}else if (mimeType.indexOf("video/x-matroska") >= 0){
				extension = ".mkv";
			}else if (mimeType.indexOf("video/mp4") >= 0){
				extension = ".mp4";
			}else if (mimeType.indexOf("video/webm") >= 0){
				extension = ".webm";
			}else if (mimeType.indexOf("video/mpeg") >= 0){
				extension = ".ts";
			}else if (mimeType.indexOf("video/vnd.dlna.mpeg-tts") >= 0){
				extension = ".ts";
			}
			
			if (lastDot < 0)
			{
				title += extension;
			}else{
				// The extension is skipped if the lowercased title contains it anywhere, so
				// "Song.MP3" stays as is for audio/mpeg.
				if (title.toLowerCase().lastIndexOf(extension) < 0)
				{
					title += extension;
				}
			}

			String target = parentDir + "/" + title;
			// On a name clash it tries "name_1.ext" up to "name_999.ext". For example, "a.mp3"
			// becomes "a_1.mp3".
			if (new File(target).exists())
			{
				lastDot = title.lastIndexOf('.');
				String ext = lastDot >= 0 ? title.substring(lastDot) : "";
				String firstPart = lastDot >= 0 ? title.substring(0, lastDot) : title;
				int increment = 1;
				while (true)
				{
					title = firstPart + "_" + increment + ext;
					// When all 999 numbered names are taken, target is null and the method returns
					// false.
					if (increment > 999)
					{
						target = null;
						break;
					}
					if (!new File(parentDir + "/" + title).exists())
					{
						target = parentDir + "/" + title;
						break;
					}
					increment++;
				}

			}

			if (target != null)
			{
				status = true;
				// The cast requires the context to be an Activity.
				FileDownloadTask fileTask = new FileDownloadTask((Activity)context, uri, target);
				fileTask.setCallback(callback);
				fileTask.execute();
			}
		}
		return status;
	}

    /***
     * Checks whether external storage is mounted.
     * @return External storage mounted state
     */
    public static boolean isExternalStorageMounted() {
        // Only "mounted" counts; read-only and every other state return false.
        String state = Environment.getExternalStorageState();
        if(state.equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
            return true;
        } else if(state.equalsIgnoreCase(Environment.MEDIA_MOUNTED_READ_ONLY)) {
            return false;
        } else if(state.equalsIgnoreCase(Environment.MEDIA_REMOVED)) {
            return false;
        } else if(state.equalsIgnoreCase(Environment.MEDIA_SHARED)) {
            return false;
        } else if(state.equalsIgnoreCase(Environment.MEDIA_BAD_REMOVAL)) {
            return false;
        } else if(state.equalsIgnoreCase(Environment.MEDIA_CHECKING)) {
            return false;
        } else if(state.equalsIgnoreCase(Environment.MEDIA_NOFS)) {
            return false;
        } else if(state.equalsIgnoreCase(Environment.MEDIA_UNMOUNTABLE)) {
            return false;
        } else if(state.equalsIgnoreCase(Environment.MEDIA_UNMOUNTED)) {
            return false;
        } else {
            return false;
        }        
    }
}
