/*
 * Checks the static format rules of QMediaPlayerFactory and MediaFormatUtil with fixed extensions
 * and codec codes. checkSupportFormat answers for one player type, checkAPPSupportFormat for the
 * app's support mode, and the MediaFormatUtil checks decide which codecs the VLC video player
 * refuses. Nothing here needs Android, so the plain JUnit runner is enough.
 */
package com.zendavel.playerlibrary;

import static com.zendavel.playerlibrary.QMediaPlayerFactory.MEDIAPLAYER_TYPE_ANDROID;
import static com.zendavel.playerlibrary.QMediaPlayerFactory.MEDIAPLAYER_TYPE_VLC;
import static com.zendavel.playerlibrary.QMediaPlayerFactory.SUPPORT_FORMAT_TYPE_ALL;
import static com.zendavel.playerlibrary.QMediaPlayerFactory.SUPPORT_FORMAT_TYPE_TRANSCODE;
import static com.zendavel.playerlibrary.QMediaPlayerFactory.checkAPPSupportFormat;
import static com.zendavel.playerlibrary.QMediaPlayerFactory.checkSupportFormat;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zendavel.media.util.MediaFormatUtil;

import org.junit.Test;

/** Which player takes a song (J14) and which tracks the VLC video player refuses (J10). */
public class PlayerFormatRulesTest {

    @Test
    public void songFormatChoosesThePlayer() {
        // APE is VLC's only; MIDI the Android player's only. Extensions come with or without the dot.
        assertTrue(checkSupportFormat(MEDIAPLAYER_TYPE_VLC, "APE"));
        // The same format fails for the Android player, so only VLC can take an APE song.
        assertFalse(checkSupportFormat(MEDIAPLAYER_TYPE_ANDROID, "ape"));
        assertTrue(checkSupportFormat(MEDIAPLAYER_TYPE_ANDROID, ".mid"));
        assertFalse(checkSupportFormat(MEDIAPLAYER_TYPE_VLC, "mid"));

        // The app plays what either player plays; AC3 and a missing extension are refused.
        assertTrue(checkAPPSupportFormat(SUPPORT_FORMAT_TYPE_ALL, "mid"));
        assertFalse(checkAPPSupportFormat(SUPPORT_FORMAT_TYPE_ALL, "ac3"));
        // An empty extension is refused rather than matched against anything.
        assertFalse(checkAPPSupportFormat(SUPPORT_FORMAT_TYPE_ALL, ""));

        // With real-time transcoding, only what the NAS transcodes passes.
        assertTrue(checkAPPSupportFormat(SUPPORT_FORMAT_TYPE_TRANSCODE, "flac"));
        // MIDI passes in ALL mode but not in TRANSCODE mode, so transcode mode does not fall back
        // to the local players' formats.
        assertFalse(checkAPPSupportFormat(SUPPORT_FORMAT_TYPE_TRANSCODE, "mid"));
    }

    @Test
    public void vlcRefusesHevcVideoAndAc3DtsAudio() {
        assertFalse(MediaFormatUtil.VerifyVideoFormatSupport("hevc"));
        assertTrue(MediaFormatUtil.VerifyVideoFormatSupport("h264"));
        // Audio codecs are passed as four-character codes, padded with a trailing space for a52
        // and dts.
        assertFalse(MediaFormatUtil.VerifyAudioFormatSupport("a52 "));
        assertFalse(MediaFormatUtil.VerifyAudioFormatSupport("dts "));
        assertTrue(MediaFormatUtil.VerifyAudioFormatSupport("mp4a"));
    }
}
