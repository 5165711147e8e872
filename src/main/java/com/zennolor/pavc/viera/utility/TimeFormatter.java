package com.zennolor.pavc.viera.utility;

/*
<TimeFormatter>

Provides a utility class for formatting the time format
Details:
- Static utility class and functions are used to format the time string
*/

public final class TimeFormatter {

// <formatDuration>
// Description:
// Given the seconds as an integer, formats a string to display as hh:mm:ss
// Parameters:
// duration = duration in seconds
// Return:
// Formatted string
// Notes:
// None
// </formatDuration>
	public static String formatDuration(final int duration) {
		// For example, 3725 gives 1 hour, 125 seconds left, then 2 minutes and 5 seconds, shown as
		// 01:02:05. Hours are not wrapped at 24.
		int durationSeconds = duration;
		int durationHours = durationSeconds / 3600;
		durationSeconds -= durationHours * 3600;
		int durationMinutes = durationSeconds / 60;
		durationSeconds %= 60;
		return String.format("%02d:%02d:%02d",
				durationHours, durationMinutes, durationSeconds);
	}
}
