/*
 * Holds the browse screen's navigation state: screen mode, base and current paths, a place status
 * with a remembered back status and back path, the play state and a detail path. saveState writes
 * it to an Android Bundle under fixed string keys and restoreState reads the same keys back. The
 * screen mode is stored as its ordinal, so restoring depends on the order of the ScreenMode
 * constants. Place status 6 is never kept as a back status, and saveState swaps it for the back
 * status before writing.
 */
package com.zennolor.pavc.viera.activity.state;

import android.os.Bundle;

public class BrowseState
{
    /**
     * Starts as FILE_LIST, set in the constructor.
     */
    private ScreenMode screenMode;

    private static final String TAG = BrowseState.class.getSimpleName();

    private String basePath;
    // 再生状態
    private PlayState playState;
    // 現在の配置ステータス
    private int placeStatus;
    private String currentPath;
    // 戻り先の配置ステータス
    private int backPlaceStatus;
    private String backCurrentPath;

    /**
     * Within this class only restoreState assigns it; there is no setter.
     */
    private String pathOfFileDetail;


    public BrowseState()
    {
        screenMode = ScreenMode.FILE_LIST;
    }

    /**
     * 状態を保存するメソッド
     * @param saveState
     */
    public final void saveState(final Bundle saveState)
    {
        if (null != basePath) saveState.putString("BASE_PATH", basePath);
        if (null != currentPath) saveState.putString("CURRENT_PATH", currentPath);
        if (null != backCurrentPath) saveState.putString("BACK_CURRENT_PATH", backCurrentPath);

        // Status 6 is never saved. For example, place 6 with back 2 writes PLACE_STATUS 2. The
        // live field is changed too, not just the bundle copy.
        if( placeStatus == 6 )
        {
            placeStatus = backPlaceStatus;
        }
        saveState.putInt("SCREEN_MODE", screenMode.ordinal());
        // Only PLAYER mode saves the real play state. Other modes write a null path, false flags
        // and position -1, and restoreState treats the null path as no play state.
        if( screenMode == ScreenMode.PLAYER ){
            saveState.putString("PLAY_STATE_PATH", playState.getPath());
            saveState.putBoolean("PLAY_STATE_PLAYING", playState.isPlaying());
            saveState.putBoolean("PLAY_STATE_START_DMC", playState.isStartDmc());
            saveState.putInt("PLAY_STATE_POSITION", playState.getPosition());
        }else{
            saveState.putString("PLAY_STATE_PATH", null);
            saveState.putBoolean("PLAY_STATE_PLAYING", false);
            saveState.putBoolean("PLAY_STATE_START_DMC", false);
            saveState.putInt("PLAY_STATE_POSITION", -1);
        }
        saveState.putInt("PLACE_STATUS", placeStatus);
        saveState.putInt("BACK_PLACE_STATUS", backPlaceStatus);

        // Bundle accepts a null value here, and getString returns it as null on restore.
        saveState.putString("PATH_OF_FILE_DETAIL", pathOfFileDetail);
    }

    /**
     * 状態を復元するメソッド
     * @param saveState
     */
    public final void restoreState(final Bundle saveState)
    {
        // getInt returns 0 for a missing key, so a bundle without SCREEN_MODE restores FILE_LIST.
        // An ordinal past the end of values() throws.
        screenMode = ScreenMode.values()[saveState.getInt("SCREEN_MODE")];
        basePath = saveState.getString("BASE_PATH");
        currentPath = saveState.getString("CURRENT_PATH");
        backCurrentPath = saveState.getString("BACK_CURRENT_PATH");
        placeStatus = saveState.getInt("PLACE_STATUS");
        backPlaceStatus = saveState.getInt("BACK_PLACE_STATUS");
        pathOfFileDetail = saveState.getString("PATH_OF_FILE_DETAIL");
        String playStatePath = saveState.getString("PLAY_STATE_PATH");
        boolean startDmc = saveState.getBoolean("PLAY_STATE_START_DMC");
        boolean playing = saveState.getBoolean("PLAY_STATE_PLAYING");
        int position = saveState.getInt("PLAY_STATE_POSITION");
        // With a null path the current playState field is kept as it is, not cleared.
        if( playStatePath != null){
            playState = new PlayState();
            playState.setPath(playStatePath);
            playState.setStartDmc(startDmc);
            playState.setPlaying(playing);
            playState.setPosition(position);
        }
    }

    /**
     * placeStatusのゲッター
     * @return the placeStatus
     */
    public final int getPlaceStatus() {
        return placeStatus;
    }

    /**
     * placeStatusのセッター
     * @param placeStatus the placeStatus to set
     */
    public final void setPlaceStatus(int placeStatus) {
        this.placeStatus = placeStatus;
    }
    /**
     * backPlaceStatusのゲッター
     * @return the backPlaceStatus
     */
    public final int getBackPlaceStatus() {
        return backPlaceStatus;
    }

    /**
     * backPlaceStatusのセッター
     * @param placeStatus the backPlaceStatus to set
     */
    public final void setBackPlaceStatus(int placeStatus) {
        // ステータス 6 の場合は戻り先のステータスを更新しない
        if( placeStatus != 6 )
        {
            // So the back status always holds the last status that was not 6. saveState falls back
            // to it when the place status is 6.
            this.backPlaceStatus = placeStatus;
        }
        
    }
    /**
     * currentPathのゲッター
     * @return the currentPath
     */
    public final String getCurrentPath() {
        return currentPath;
    }

    /**
     * currentPathのセッター
     * @param currentPath the currentPath to set
     */
    public final void setCurrentPath(String currentPath) {
        this.currentPath = currentPath;
    }
    /**
     * backCurrentPathのゲッター
     * @return the backCurrentPath
     */
    public final String getBackCurrentPath() {
        return backCurrentPath;
    }

    /**
     * backCurrentPathのセッター
     * @param backCurrentPath the backCurrentPath to set
     */
    public final void setBackCurrentPath(String backCurrentPath) {
        this.backCurrentPath = backCurrentPath;
    }

    /**
     * basePathのゲッター
     * @return the basePath
     */
    public final String getBasePath() {
        return basePath;
    }

    /**
     * basePathのセッター
     * @param basePath the basePath to set
     */
    public final void setBasePath(String basePath) {
        this.basePath = basePath;
    }

    /**
     * screenModeのゲッター
     * @return the screenMode
     */
    public final ScreenMode getScreenMode() {
        return screenMode;
    }

    /**
     * screenModeのセッター
     * @param screenMode the screenMode to set
     */
    public final void setScreenMode(ScreenMode screenMode) {
        this.screenMode = screenMode;
    }

    /**
     * playStateのゲッター
     * @return the playState
     */
    public final PlayState getPlayState() {
        return playState;
    }

    /**
     * playStateのセッター
     * @param playState the playState to set
     */
    public final void setPlayState(PlayState playState) {
        this.playState = playState;
    }

    /**
     * pathOfFileDetailのゲッター
     * @return the pathOfFileDetail
     */
    public final String getPathOfFileDetail()
    {
        return pathOfFileDetail;
    }

}
