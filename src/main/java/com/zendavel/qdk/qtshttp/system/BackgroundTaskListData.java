/*
 * Holds a background-task snapshot as two lists: one of generic key/value task entries and one of
 * TaskNowProcessingExtraTask objects.
 */
package com.zendavel.qdk.qtshttp.system;

import com.zendavel.qdk.qtshttp.backgroundextratask.TaskNowProcessingExtraTask;

import java.util.ArrayList;
import java.util.HashMap;

public class BackgroundTaskListData {

    /**
     * Both lists start empty, not null. The getters return the stored lists themselves, so
     * anything a caller adds shows up here, and the setters replace them with the caller's list.
     */
    private ArrayList<HashMap<String, Object>> taskList = new ArrayList<HashMap<String, Object>> ();
    private ArrayList<TaskNowProcessingExtraTask>extra_task = new ArrayList<TaskNowProcessingExtraTask>();

    public ArrayList<HashMap<String, Object>> getTaskList() {
        return taskList;
    }

    public void setTaskList(ArrayList<HashMap<String, Object>> taskList) {
        this.taskList = taskList;
    }

    public ArrayList<TaskNowProcessingExtraTask> getExtra_task() {
        return extra_task;
    }

    public void setExtra_task(ArrayList<TaskNowProcessingExtraTask> extra_task) {
        this.extra_task = extra_task;
    }


}
