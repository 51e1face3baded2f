/*
 * Abstract, Serializable base for player control panels. It holds a player fragment and a playlist
 * player fragment, either of which a subclass forwards commands to. It also declares the playback,
 * gesture, theme, navigation and subtitle or quality hooks every subclass must supply.
 */
package com.zendavel.media;

import java.io.Serializable;
import java.util.ArrayList;

public abstract class PlayerPanel implements Serializable {
	private static final long serialVersionUID = 3129665721467529383L;
    /**
     * getThemeMode implementations return an ordinal, so declaration order fixes the values:
     * THEME_LIGHT 0, THEME_DARK 1, THEME_DAY_NIGHT 2. Reordering changes what callers receive.
     */
    public enum THEME_MODE {
        THEME_LIGHT,
        THEME_DARK,
        THEME_DAY_NIGHT,
    }
    /**
     * Both fields start null and are filled only through the setters below. Each subclass reads
     * just the one it forwards to.
     */
    protected QnapPlayerFragment container;
	protected QnapPlayListPlayerFragment playListContainer;
	/**
	 * Protected, so only code in this package or a subclass can attach the fragment.
	 */
	protected void setContainer(QnapPlayerFragment container) {
		this.container = container;
	}
	protected void setPlayListContainer(QnapPlayListPlayerFragment container) {
		this.playListContainer = container;
	}
	public abstract void play();
	public abstract void pause();
	public abstract void forward();
	public abstract void backward();
	public abstract void stop();
	public abstract void doSeekTouch(float delayY, float seekTime, boolean bProgress);
	public abstract void doVolumeTouch(float delayY);
	public abstract void doBrightnessTouch(float delayY);
    public abstract int getThemeMode();
	public abstract boolean isShowAdvancedSubtitle(boolean isVideoPlaying);
	public abstract boolean isShowCustomizeQuality(boolean isVideoPlaying, String[] qualityDescripton, int currentQuality, QnapPlayListPlayerFragment.OnQualitySelectListener listener);
	public abstract boolean isShowSubtitleCharacterSet(boolean isVideoPlaying);
	public abstract void next();
	public abstract void previous();
	public abstract void setEmbeddedSubtitleInfo(ArrayList<Integer> embeddedTrackIndex, ArrayList<String> embeddedTrackNames);
}
