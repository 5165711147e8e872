package com.zennolor.pavc.viera.activity;

import com.zennolor.pavc.viera.activity.state.PlayState;
import com.zennolor.pavc.viera.activity.state.ScreenMode;

/**
 * Playback state together with the screen mode it belongs to.
 */
public final class BrowseSettings extends PlayState
{
    // Screen mode the playback state belongs to
    private ScreenMode mode;

    /**
     * A null inPlayState copies nothing, leaving only the mode set.
     */
    public BrowseSettings(ScreenMode inMode, PlayState inPlayState)
    {
        mode = inMode;

        if (inPlayState != null)
        {
            setPath(inPlayState.getPath());
            setStartDmc(inPlayState.isStartDmc());
            setPlaying(inPlayState.isPlaying());
            setPosition(inPlayState.getPosition());
        }
    }

    /**
     * Only the path is copied from the arguments.
     */
    public BrowseSettings(ScreenMode inMode, String inPath)
    {
        mode = inMode;
        setPath(inPath);
    }

    /**
     * Get the screen mode for the settings
     */
    public final ScreenMode getMode()
    {
        return mode;
    }
}
