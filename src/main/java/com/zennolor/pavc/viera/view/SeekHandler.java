/*
 * Drives long-press seeking for a PlaybackView: message 1 seeks forward, message 2 backward, and
 * each handled message may post the next one while the press lasts. Every tick reads a position,
 * turns the press time into an accelerating offset, clamps the target to the media's bounds and
 * writes it to the owner's seekPosition before refreshing progress. State lives on the owner:
 * longPressSeek and seekHandler gate the loop, seekStartTime marks the press start,
 * seekBasePosition and lastSeekOffset carry values between ticks. For remote video the TV's
 * reported time is the target itself, with no offset.
 */
package com.zennolor.pavc.viera.view;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.zennolor.pavc.viera.common.ContentItem;
import com.zennolor.pavc.viera.utility.MediaUtils;

final class SeekHandler extends Handler {
    final PlaybackView owner;

    SeekHandler(PlaybackView owner) {
        super();
        this.owner = owner;
    }

    public final void handleMessage(Message message) {
        switch(message.what) {
            case 1:
                // The loop ends as soon as the press flag is cleared or the owner drops its
                // handler.
                if (this.owner.longPressSeek && this.owner.seekHandler != null) {
                    MediaType type = ((ContentItem)this.owner.items.get(this.owner.currentIndex)).getType();
                    PlaybackView.scheduleProgressUpdates(this.owner, false);
                    // Milliseconds since the press started, turned into a seek offset below.
                    long elapsed = SystemClock.elapsedRealtime() - this.owner.seekStartTime;
                    long duration = this.owner.duration;
                    long target;
                    // Remote video: the target is the TV's current relative time, and elapsed
                    // stays unscaled milliseconds for the step check.
                    if (this.owner.isRemote && type == MediaType.VIDEO) {
                        this.owner.seekBasePosition = MediaUtils.parseDurationMillis(PlaybackView.getRelTime());
                        target = this.owner.seekBasePosition;
                    } else if (this.owner.isRemote && type == MediaType.AUDIO) {
                        // The TV's position is read on the first tick only (base position -1), as
                        // each tick seeks it and the offset counts from where the press began.
                        if (this.owner.seekBasePosition < 0L) {
                            this.owner.seekBasePosition = MediaUtils.parseDurationMillis(PlaybackView.getRelTime());
                        }
                        // seek speeds up after the first five seconds of the press
                        if (elapsed < 5000L) {
                            elapsed = 10L * elapsed;
                        } else {
                            // Example: 3000 ms pressed gives 30000 ms ahead; 8000 ms gives 50000
                            // plus 3000 times 40, so 170000 ms. Both formulas give 50000 at 5000
                            // ms, so the speed jumps with no gap in position.
                            elapsed = 50000L + (elapsed - 5000L) * 40L;
                        }

                        target = this.owner.seekBasePosition + elapsed;
                        PlaybackView.seekRenderer((int)target);
                    } else {
                        if (type == MediaType.VIDEO) {
                            // Local playback re-reads the player's position on each tick, so the
                            // offset is added to wherever playback now is.
                            this.owner.seekBasePosition = this.owner.videoView.getCurrentPosition();
                        } else if (type == MediaType.AUDIO) {
                            this.owner.seekBasePosition = this.owner.audioPlayer.getCurrentPosition();
                        }

                        if (elapsed < 5000L) {
                            elapsed = 10L * elapsed;
                        } else {
                            elapsed = 50000L + (elapsed - 5000L) * 40L;
                        }

                        target = this.owner.seekBasePosition + elapsed;
                    }

                    // Past the end, the position is pinned to the duration and no further tick is
                    // posted, which ends the forward loop.
                    if (target > duration) {
                        this.owner.seekPosition = (int)duration;
                    } else if (elapsed - this.owner.lastSeekOffset > 250L) {
                        this.owner.seekPosition = (int)target;
                        this.owner.lastSeekOffset = elapsed;
                        Message next = this.owner.seekHandler.obtainMessage(1, 0, 0, null);
                        this.owner.seekHandler.sendMessageDelayed(next, 250L);
                    }

                    // Progress is redrawn on every tick, with the previous seekPosition when this
                    // tick stored nothing.
                    PlaybackView.updateProgress(this.owner, this.owner.seekPosition);
                }
                break;
            // Backward seek: the same steps as message 1, with the offset subtracted, a floor of 0
            // and a 500 ms step.
            case 2:
                if (this.owner.longPressSeek && this.owner.seekHandler != null) {
                    MediaType type = ((ContentItem)this.owner.items.get(this.owner.currentIndex)).getType();
                    PlaybackView.scheduleProgressUpdates(this.owner, false);
                    long elapsed = SystemClock.elapsedRealtime() - this.owner.seekStartTime;
                    long target;
                    if (this.owner.isRemote && type == MediaType.VIDEO) {
                        this.owner.seekBasePosition = MediaUtils.parseDurationMillis(PlaybackView.getRelTime());
                        target = this.owner.seekBasePosition;
                    } else if (this.owner.isRemote && type == MediaType.AUDIO) {
                        // As in forward seeking, the TV position is read once per press while the
                        // base stays negative.
                        if (this.owner.seekBasePosition < 0L) {
                            this.owner.seekBasePosition = MediaUtils.parseDurationMillis(PlaybackView.getRelTime());
                        }
                        if (elapsed < 5000L) {
                            elapsed = 10L * elapsed;
                        } else {
                            elapsed = 50000L + (elapsed - 5000L) * 40L;
                        }

                        target = this.owner.seekBasePosition - elapsed;
                        PlaybackView.seekRenderer((int)target);
                    } else {
                        if (type == MediaType.VIDEO) {
                            this.owner.seekBasePosition = this.owner.videoView.getCurrentPosition();
                        } else if (type == MediaType.AUDIO) {
                            this.owner.seekBasePosition = this.owner.audioPlayer.getCurrentPosition();
                        }

                        if (elapsed < 5000L) {
                            elapsed = 10L * elapsed;
                        } else {
                            elapsed = 50000L + (elapsed - 5000L) * 40L;
                        }

                        target = this.owner.seekBasePosition - elapsed;
                    }

                    // At or before 0 the position pins to 0 and no tick is posted, ending the
                    // backward loop.
                    if (target <= 0L) {
                        this.owner.seekPosition = 0;
                    } else if (elapsed - this.owner.lastSeekOffset > 500L) {
                        this.owner.seekPosition = (int)target;
                        this.owner.lastSeekOffset = elapsed;
                        Message next = this.owner.seekHandler.obtainMessage(2, 0, 0, null);
                        this.owner.seekHandler.sendMessageDelayed(next, 500L);
                    }

                    PlaybackView.updateProgress(this.owner, this.owner.seekPosition);
                }
                break;
            default:
                break;
        }
    }
}
