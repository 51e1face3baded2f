/*
 * PlayerPanel variant that forwards every transport and touch-gesture command, including next and
 * previous, to the playlist fragment given through setPlayListContainer. It reports the light
 * theme, answers false to all three optional-menu checks and ignores embedded subtitle info.
 */
package com.zendavel.media;

import java.util.ArrayList;

public class DefaultPlayListPlayerPanel extends PlayerPanel {
	private static final long serialVersionUID = 4285377395818546501L;

	/**
	 * Relies on setPlayListContainer having been called; with playListContainer still null, this
	 * and every other forwarding method throws NullPointerException. The container field is not
	 * read here.
	 */
	@Override
	public void play() {
		playListContainer.play();
	}

	@Override
	public void pause() {
		playListContainer.pause();
	}

	@Override
	public void forward() {
		playListContainer.forward();
	}

	@Override
	public void backward() {
		playListContainer.backward();
	}

	@Override
	public void stop() {
		playListContainer.stop();
	}

	@Override
	public void doSeekTouch(float delayY, float seekTime, boolean bProgress) {
		playListContainer.doSeekTouch(delayY, seekTime, bProgress);
	}

	@Override
	public void doVolumeTouch(float delayY) {
		playListContainer.doVolumeTouch(delayY);
	}

	@Override
	public void doBrightnessTouch(float delayY) {
		playListContainer.doBrightnessTouch(delayY);
	}

    @Override
    public void next() {
        playListContainer.next();
    }

    @Override
    public void previous() {
        playListContainer.previous();
    }

    @Override
    public int getThemeMode() {
		// THEME_LIGHT is declared first in THEME_MODE, so this returns 0.
		return THEME_MODE.THEME_LIGHT.ordinal();
    }

	@Override
	public boolean isShowAdvancedSubtitle(boolean isVideoPlaying) {
		return false;
	}

	@Override
	public boolean isShowCustomizeQuality(boolean isVideoPlaying, String[] qualityDescripton, int currentQuality, QnapPlayListPlayerFragment.OnQualitySelectListener listener){
		return false;
	}

	@Override
	public boolean isShowSubtitleCharacterSet(boolean isVideoPlaying) {
		return false;
	}
	@Override
	public void setEmbeddedSubtitleInfo(ArrayList<Integer> embeddedTrackIndex, ArrayList<String> embeddedTrackNames) {

	}



}
