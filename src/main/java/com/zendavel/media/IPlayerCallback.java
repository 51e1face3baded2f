/*
 * Contract a player host implements: commands it carries out (play, seek, volume, quality, aspect
 * ratio, speed), playback events it is notified of, error handling hooks, and layout queries it
 * answers.
 */
package com.zendavel.media;

public interface IPlayerCallback {
	void play();
	void pause();
	void stop();
	void seek(long seekTime);
	void encounterError();
	boolean showCustomError();
	void hideActionBar(boolean b);
	boolean hasDiffLandscapeUI();
	void onPlayerPause();
	void onPlayerPlay();
	void onPlayerStop();
	void onPlayerEnd();
	void onVideoOut();
	void handlePlayError();
	void forward();
	void backward();
	void next();
	void previous();
	void changeVolumn(int percent);
    int getPlayerLayout();
	void onSelectQualityItem(int position,long transcodeType);
    void onChangeDisplayAspectRatio(int position);
	void onChangeSpeedRate(int position, float speed);
}
