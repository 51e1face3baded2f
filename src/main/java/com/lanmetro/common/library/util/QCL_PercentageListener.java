/*
 * Callback that a transfer reports to: the percent done, the average speed in KB and the bytes
 * moved so far.
 */
package com.lanmetro.common.library.util;

/**
 * Progress of a file transfer.
 */
public interface QCL_PercentageListener {
    void notifyProgress(int progress);

    void notifyAverageSpeed(float averageSpeedInKB);

    void notifyInfo(long transferedLengthInBytes);
}
