/*
 * Tallies backup jobs by kind and outcome into sixteen int counters, four each for NAS-to-NAS,
 * rsync, RTRR and external-drive jobs: replicating, failed, finished and terminated. A caller
 * first passes the job maps through setJobList, then calls the count method for that job kind,
 * then reads the getters. Each job is a map whose String values are compared case-insensitively
 * against fixed codes, and jobs that match no rule are not counted. No count method resets the
 * counters, so counting the same list twice doubles the totals unless the setters zero them first.
 */
package com.zendavel.qdk.qtshttp.system;

import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;

public class BackupStationTaskList {
    /**
     * Counters start at zero and change only through the count methods below or the setters.
     */
    int countNASToNASReplicating = 0;
    int countNASToNASFailed = 0;
    int countNASToNASFinish = 0;
    int countNASToNASTerminated = 0;

    int countRsyncReplicating = 0;
    int countRsyncFailed = 0;
    int countRsyncFinish = 0;
    int countRsyncTerminated = 0;

    int countRTRRReplicating = 0;
    int countRTRRFailed = 0;
    int countRTRRFinish = 0;
    int countRTRRTerminated = 0;

    int countExtDriveReplicating = 0;
    int countExtDriveFailed = 0;
    int countExtDriveFinish = 0;
    int countExtDriveTerminated = 0;

    /**
     * Holds the job map a count method examined most recently; after a full loop it refers to the
     * last list element itself, not a copy.
     */
    private HashMap<String, Object> job  = null;
    /**
     * Input for every count method; when it is null or empty, each method returns with no counter
     * changed.
     */
    private ArrayList<HashMap<String, Object>> jobList = null;
    /**
     * Counts jobs whose bkRsyncMode is anything but "0". Values are cast to String, so a
     * non-String value throws ClassCastException, and a missing key that is compared throws
     * NullPointerException. Either exception is caught and logged once, the loop stops, and counts
     * already made for earlier jobs are kept.
     */
    public void countNASToNASJob() {
        try {
            if (jobList != null && jobList.size() > 0) {
                for (int i = 0; i < jobList.size(); i++) {
                    job = new HashMap();
                    job = jobList.get(i);
                    String pidStatus = (String)job.get("pidStatus");
                    String bkRsyncMode = (String)job.get("bkRsyncMode");

                    if (! bkRsyncMode.equalsIgnoreCase("0")) {
                        // With pidStatus "0" and pidError "0", the job is replicating while
                        // bktime_finish is "0" and finished otherwise; for example, bktime_finish
                        // "1700" counts as finished.
                        if (pidStatus.equalsIgnoreCase("0")) {
                            String error = (String) job.get("pidError");
                            if (error.equalsIgnoreCase("0")) {
                                String time_finish = (String) job.get("bktime_finish");
                                if (time_finish.equalsIgnoreCase("0"))
                                    countNASToNASReplicating++;
                                else
                                    countNASToNASFinish++;
                            } else {
                                // Among nonzero errors only "-48" counts as terminated; any other
                                // code, such as "-1", counts as failed.
                                if (error.equalsIgnoreCase("-48"))
                                    countNASToNASTerminated++;
                                else
                                    countNASToNASFailed++;
                            }
                        } else if (pidStatus.equalsIgnoreCase("1")) {
                            // pidStatus "1" counts as replicating without reading pidError or
                            // bktime_finish.
                            countNASToNASReplicating++;
                        } else if (pidStatus.equalsIgnoreCase("3")) {
                            // pidStatus "3" reverses the "0" case: error "0" counts as failed and
                            // any other error as replicating. Statuses other than "0", "1" and "3"
                            // add nothing.
                            String error = (String) job.get("pidError");
                            if (error.equalsIgnoreCase("0"))
                                countNASToNASFailed++;
                            else
                                countNASToNASReplicating++;
                        }
                    }
                }
            }
        } catch(Exception e) {
            DebugLog.log(e);
        }
    }
    /**
     * Uses the same status rules as countNASToNASJob, applied to jobs whose bkRsyncMode is
     * anything but "1". A mode such as "2" passes both filters, so that job is counted by both
     * methods when both are called.
     */
    public void countRsyncJob() {
        try {
            if (jobList != null && jobList.size() > 0){
                for (int i = 0; i < jobList.size(); i ++) {
                    job = new HashMap();
                    job = jobList.get(i);
                    String bkRsyncMode = (String)job.get("bkRsyncMode");

                    // Here pidStatus is read only after the mode filter, so a skipped job needs no
                    // pidStatus key.
                    if (! bkRsyncMode.equalsIgnoreCase("1")) {
                        String pidStatus = (String) job.get("pidStatus");
                        if (pidStatus.equalsIgnoreCase("0")) {
                            String error = (String) job.get("pidError");
                            if (error.equalsIgnoreCase("0")) {
                                String time_finish = (String) job.get("bktime_finish");
                                if (time_finish.equalsIgnoreCase("0"))
                                    countRsyncReplicating++;
                                else
                                    countRsyncFinish++;
                            } else {
                                if (error.equalsIgnoreCase("-48"))
                                    countRsyncTerminated++;
                                else
                                    countRsyncFailed++;
                            }
                        } else if (pidStatus.equalsIgnoreCase("1")) {
                            countRsyncReplicating++;
                        } else if (pidStatus.equalsIgnoreCase("3")) {
                            String error = (String) job.get("pidError");
                            if (error.equalsIgnoreCase("0"))
                                countRsyncFailed++;
                            else
                                countRsyncReplicating++;
                        }
                    }
                }
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }
    /**
     * Classifies every job in the list by job_status and a few other keys, with no mode filter.
     * Exceptions are caught and logged as in the other count methods.
     */
    public void countRTRRJob(){
        try {
            if (jobList != null && jobList.size() > 0){
                for (int i = 0; i < jobList.size(); i ++) {
                    job = new HashMap();
                    job = jobList.get(i);
                    String job_status = (String)job.get("job_status");

                        // Status "0" or "95" counts as finished unless job_endtime equals one of
                        // the two fixed timestamps checked below; such a job is skipped and
                        // counted nowhere.
                        if (job_status.equalsIgnoreCase("0") || job_status.equalsIgnoreCase("95")) {
                            String job_end_time = (String) job.get("job_endtime");

                            // The comparison is exact text, so "1970/01/01 08:00:00" is skipped
                            // but "1970-01-01 08:00:00" would count as finished.
                            if (job_end_time.equalsIgnoreCase("1970/01/01 01:00:00") || job_end_time.equalsIgnoreCase("1970/01/01 08:00:00"))
                                continue;
                            countRTRRFinish++;
                        } else if (job_status.equalsIgnoreCase("1")) {
                                // Status "1" counts as replicating only when job_statistic is not
                                // "0"; with "0" the job is counted nowhere.
                                String status = (String) job.get("job_statistic");
                                if (!status.equalsIgnoreCase("0")) {
                                    countRTRRReplicating++;
                                }
                        } else if (job_status.equalsIgnoreCase("2") || job_status.equalsIgnoreCase("3")) {
                            // statuses 2 and 3 are not counted
                        } else if (job_status.equalsIgnoreCase("-4")) {
                            countRTRRTerminated++;
                        } else {
                            // Any other status, such as "7", counts as failed only when job_pid is
                            // "-1". Otherwise nothing is counted, and a missing job_pid throws,
                            // which ends the loop through the catch.
                            String pid = (String) job.get("job_pid");
                            if (pid.equalsIgnoreCase(("-1")))
                                countRTRRFailed++;
                        }
                }
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }
    /**
     * Applies exactly the RTRR rules, keys and codes included, to the external-drive counters, so
     * the same list passed here and to countRTRRJob yields the same four totals in both sets.
     */
    public void countExtDriveJob(){
        try {
            if (jobList != null && jobList.size() > 0){
                for (int i = 0; i < jobList.size(); i ++) {
                    job = new HashMap();
                    job = jobList.get(i);
                    String job_status = (String)job.get("job_status");

                    if (job_status.equalsIgnoreCase("0") || job_status.equalsIgnoreCase("95")) {
                        String job_end_time = (String) job.get("job_endtime");

                        if (job_end_time.equalsIgnoreCase("1970/01/01 01:00:00") || job_end_time.equalsIgnoreCase("1970/01/01 08:00:00"))
                            continue;
                        countExtDriveFinish++;
                    } else if (job_status.equalsIgnoreCase("1")) {
                        String status = (String) job.get("job_statistic");
                        if (!status.equalsIgnoreCase("0")) {
                            countExtDriveReplicating++;
                        }
                    } else if (job_status.equalsIgnoreCase("2") || job_status.equalsIgnoreCase("3")) {
                        // statuses 2 and 3 are not counted
                    } else if (job_status.equalsIgnoreCase("-4")) {
                        countExtDriveTerminated++;
                    } else {
                        String pid = (String) job.get("job_pid");
                        if (pid.equalsIgnoreCase(("-1")))
                            countExtDriveFailed++;
                    }
                }
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }
    public int getCountNASToNASReplicating() {
        return countNASToNASReplicating;
    }

    public void setCountNASToNASReplicating(int countNASToNASReplicating) {
        this.countNASToNASReplicating = countNASToNASReplicating;
    }

    public int getCountNASToNASFailed() {
        return countNASToNASFailed;
    }

    public void setCountNASToNASFailed(int countNASToNASFailed) {
        this.countNASToNASFailed = countNASToNASFailed;
    }

    public int getCountNASToNASFinish() {
        return countNASToNASFinish;
    }

    public void setCountNASToNASFinish(int countNASToNASFinish) {
        this.countNASToNASFinish = countNASToNASFinish;
    }

    public int getCountNASToNASTerminated() {
        return countNASToNASTerminated;
    }

    public void setCountNASToNASTerminated(int countNASToNASTerminated) {
        this.countNASToNASTerminated = countNASToNASTerminated;
    }

    public int getCountRsyncReplicating() {
        return countRsyncReplicating;
    }

    public void setCountRsyncReplicating(int countRsyncReplicating) {
        this.countRsyncReplicating = countRsyncReplicating;
    }

    public int getCountRsyncFailed() {
        return countRsyncFailed;
    }

    public void setCountRsyncFailed(int countRsyncFailed) {
        this.countRsyncFailed = countRsyncFailed;
    }

    public int getCountRsyncFinish() {
        return countRsyncFinish;
    }

    public void setCountRsyncFinish(int countRsyncFinish) {
        this.countRsyncFinish = countRsyncFinish;
    }

    public int getCountRsyncTerminated() {
        return countRsyncTerminated;
    }

    public void setCountRsyncTerminated(int countRsyncTerminated) {
        this.countRsyncTerminated = countRsyncTerminated;
    }

    public int getCountRTRRReplicating() {
        return countRTRRReplicating;
    }

    public void setCountRTRRReplicating(int countRTRRReplicating) {
        this.countRTRRReplicating = countRTRRReplicating;
    }

    public int getCountRTRRFailed() {
        return countRTRRFailed;
    }

    public void setCountRTRRFailed(int countRTRRFailed) {
        this.countRTRRFailed = countRTRRFailed;
    }

    public int getCountRTRRFinish() {
        return countRTRRFinish;
    }

    public void setCountRTRRFinish(int countRTRRFinish) {
        this.countRTRRFinish = countRTRRFinish;
    }

    public int getCountRTRRTerminated() {
        return countRTRRTerminated;
    }

    public void setCountRTRRTerminated(int countRTRRTerminated) {
        this.countRTRRTerminated = countRTRRTerminated;
    }

    public int getCountExtDriveReplicating() {
        return countExtDriveReplicating;
    }

    public void setCountExtDriveReplicating(int countExtDriveReplicating) {
        this.countExtDriveReplicating = countExtDriveReplicating;
    }

    public int getCountExtDriveFailed() {
        return countExtDriveFailed;
    }

    public void setCountExtDriveFailed(int countExtDriveFailed) {
        this.countExtDriveFailed = countExtDriveFailed;
    }

    public int getCountExtDriveFinish() {
        return countExtDriveFinish;
    }

    public void setCountExtDriveFinish(int countExtDriveFinish) {
        this.countExtDriveFinish = countExtDriveFinish;
    }

    public int getCountExtDriveTerminated() {
        return countExtDriveTerminated;
    }

    public void setCountExtDriveTerminated(int countExtDriveTerminated) {
        this.countExtDriveTerminated = countExtDriveTerminated;
    }

    public HashMap<String, Object> getJob() {
        return job;
    }

    public void setJob(HashMap<String,Object> job) {
        this.job = job;
    }

    public ArrayList<HashMap<String, Object>> getJobList() {
        return jobList;
    }
    /**
     * Stores the caller's list itself, not a copy. It must be set before any count method runs,
     * since those methods read only this field.
     */
    public void setJobList(ArrayList<HashMap<String, Object>> jobList){
        this.jobList = jobList;
    }
}
