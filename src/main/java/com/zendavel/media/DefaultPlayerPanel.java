/*
 * PlayerPanel variant for single-item playback that forwards transport and touch-gesture commands
 * to the fragment given through setContainer. Next, previous and embedded subtitle info are
 * no-ops, the optional-menu checks report false, and the theme is light.
 */
package com.zendavel.media;

import java.util.ArrayList;

public class DefaultPlayerPanel extends PlayerPanel {
	private static final long serialVersionUID = 4285377395818546501L;

	/**
	 * Requires setContainer to have run first, otherwise every forwarding method throws
	 * NullPointerException. playListContainer is never read by this class.
	 */
	@Override
	public void play() {
		container.play();
	}

	@Override
	public void pause() {
		container.pause();
	}

	@Override
	public void forward() {
		container.forward();
	}

	@Override
	public void backward() {
		container.backward();
	}

	@Override
	public void stop() {
		container.stop();
	}

	@Override
	public void doSeekTouch(float delayY, float seekTime, boolean bProgress) {
		container.doSeekTouch(delayY, seekTime, bProgress);
	}

	@Override
	public void doVolumeTouch(float delayY) {
		container.doVolumeTouch(delayY);
	}

	@Override
	public void doBrightnessTouch(float delayY) {
		container.doBrightnessTouch(delayY);
	}

	@Override
    public int getThemeMode() {
		// Ordinal of THEME_LIGHT, which is 0 given the enum's declaration order.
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

    /**
     * No playlist here, so next and previous do nothing.
     */
    @Override
    public void next() {
    }

    @Override
    public void previous() {
    }
	@Override
	public void setEmbeddedSubtitleInfo(ArrayList<Integer> embeddedTrackIndex, ArrayList<String> embeddedTrackNames) {

	}
}
