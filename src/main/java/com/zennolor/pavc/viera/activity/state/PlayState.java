package com.zennolor.pavc.viera.activity.state;

/**
 * PlayState.java
 */
public class PlayState {
    /**
     * Playback snapshot for one item. BrowseState.restoreState rebuilds it from saved bundle
     * values.
     */
    private String path;
    private boolean playing;
    private boolean startDmc;
    private int position;

    public PlayState(){
        // -1 means no position. BrowseState writes the same -1 when nothing is playing.
        position = -1;
    }
    /**
     * @return the path
     */
    public final String getPath() {
        return path;
    }
    /**
     * @param path the path to set
     */
    public final void setPath(String path) {
        this.path = path;
    }
    /**
     * @return the playing
     */
    public final boolean isPlaying() {
        return playing;
    }
    /**
     * @param playing the playing to set
     */
    public final void setPlaying(boolean playing) {
        this.playing = playing;
    }
    /**
     * @return the startDmc
     */
    public final boolean isStartDmc() {
        return startDmc;
    }
    /**
     * @param startDmc the startDmc to set
     */
    public final void setStartDmc(boolean startDmc) {
        this.startDmc = startDmc;
    }
    /**
     * @return the position
     */
    public final int getPosition() {
        return position;
    }
    /**
     * @param position the position to set
     */
    public final void setPosition(int position) {
        this.position = position;
    }

}
