/*
 * Pins down the comparison rules of the version helpers with literal version strings.
 * compareNASFWversion returns 1 when the second argument is newer, -1 when it is older and 0 when
 * they are equal, the opposite of the usual compareTo sign. validNASFWversion passes when the
 * second argument is at least the first. compareAPPversion uses the same sign as
 * compareNASFWversion, while compareVersion gives a negative result when its first argument is the
 * older one.
 */
package com.lanmetro.common.library.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The version gates of the login (firmware 4.3.0 and above), App Center and the station features (J5, J6, J13). */
public class QCL_FirmwareParserUtilTest {

    @Test
    public void firmwareAtOrAboveTheMinimumIsValid() {
        assertTrue(QCL_FirmwareParserUtil.validNASFWversion("4.3.0", "4.3.0"));
        assertTrue(QCL_FirmwareParserUtil.validNASFWversion("4.3.0", "4.10.1"));
        assertFalse(QCL_FirmwareParserUtil.validNASFWversion("4.3.0", "4.2.6"));
        // an unknown firmware never passes; callers that let it pass check for "" themselves
        assertFalse(QCL_FirmwareParserUtil.validNASFWversion("4.3.0", ""));
        assertEquals(1, QCL_FirmwareParserUtil.compareNASFWversion("4.1.1", "4.2.0"));
        assertEquals(-1, QCL_FirmwareParserUtil.compareNASFWversion("4.1.1", "4.0.9"));
    }

    @Test
    public void buildSuffixesDoNotCount() {
        // Parts after the third number are ignored, whether a dotted build date or a "Build" text,
        // so both pairs compare as equal.
        assertEquals(0, QCL_FirmwareParserUtil.compareNASFWversion("4.3.0", "4.3.0.20170703"));
        assertEquals(0, QCL_FirmwareParserUtil.compareNASFWversion("4.3.6", "4.3.6 Build 20190919"));
        // A leading letter on the firmware string does not stop the check: h5.0.1 passes the 5.0.0
        // minimum.
        assertTrue(QCL_FirmwareParserUtil.validNASFWversion("5.0.0", "h5.0.1"));
        // the music player's range [4.1.2, 4.2.0)
        assertTrue(QCL_FirmwareParserUtil.compareNASFWversion("4.2.0", "4.1.2.0512") < 0);
    }

    @Test
    public void appVersionsCompareEveryPart() {
        // For app versions a missing part counts as zero, so 4.2 equals 4.2.0, while 4.2 against
        // 4.2.1 gives 1 because the second is newer.
        assertEquals(0, QCL_FirmwareParserUtil.compareAPPversion("4.2", "4.2.0"));
        assertEquals(1, QCL_FirmwareParserUtil.compareAPPversion("4.2", "4.2.1"));
        assertEquals(-1, QCL_FirmwareParserUtil.compareAPPversion("5.0.0", "4.9.9"));
        assertTrue(QCL_FirmwareParserUtil.validQpkgVersion("2.0.0", "2.0.0"));
        // The installed version, the second argument, must be at least the minimum; an equal
        // version passes.
        assertFalse(QCL_FirmwareParserUtil.validQpkgVersion("2.0.0", "1.9.12"));
        // compareVersion takes the version first: the install page hides QuMagie below 4.4.1
        assertTrue(QCL_CommonFunctions.compareVersion("4.4.0", "4.4.1") < 0);
    }
}
