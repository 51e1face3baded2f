/*
 * Turns a background-task XML reply into a list of string maps, one per task element, plus a
 * separate list of extra-task objects. The start callback opens a new map or
 * TaskNowProcessingExtraTask when a task or extra_task element begins and raises the matching
 * in-flags. The end callback routes each closed child's text into the open record by tag name and
 * appends the record when its own closing tag arrives. A storage_v2 value is kept in a flag and
 * stamped into each task as it closes, and results are read afterwards through getTaskList and
 * getExtraTasks.
 */
package com.zendavel.qdk.qtshttp.system;

import com.zendavel.qdk.qtshttp.backgroundextratask.TaskNowProcessingExtraTask;
import com.lanmetro.common.library.parser.QCL_BaseSaxXMLParser;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;

public class SYSXmlBackgroundTaskListParser implements QCL_BaseSaxXMLParser
{
	/**
	 * The map for the current task; it is replaced, not cleared, at each task start, so maps
	 * already in taskList stay untouched.
	 */
	private HashMap<String, Object> task;
	private boolean inTask = false;
	/**
	 * Turns on when an info element opens and stays on until the enclosing task closes, even after
	 * info itself ends.
	 */
	private boolean inInfo = false;
	/**
	 * Counts task starts; only the log line at task end reads it, and it is never reset, so
	 * reusing one parser keeps counting.
	 */
	private int taskCount = 0;
	/**
	 * Stays null until the first task starts, so getTaskList returns null, not an empty list, for
	 * a reply without tasks.
	 */
	private ArrayList<HashMap<String, Object>> taskList = null;
    /**
     * Likewise null until the first extra_task element opens.
     */
    private ArrayList<TaskNowProcessingExtraTask> extraTasks;

    private boolean isStorageV2 = false;
    private boolean inExtraTask = false;
    private TaskNowProcessingExtraTask extraTask;

	public ArrayList<HashMap<String, Object>> getTaskList() {
		return taskList;
	}

	public void setTaskList(ArrayList<HashMap<String, Object>> taskList) {
		this.taskList = taskList;
	}

    public boolean isStorageV2() {
        return isStorageV2;
    }
    public void setStorageV2(boolean isStorageV2) {
        this.isStorageV2 = isStorageV2;
    }

    @Override
	public void parserStartElement(String uri, String localName,
			String qName, String attribute)
	{
		// Tag names match case-insensitively, both here and in parserEndElement.
		if(localName.equalsIgnoreCase("task"))
		{
			if(taskList == null)
				taskList = new ArrayList<HashMap<String, Object>>();

			inTask = true;

			task = new HashMap<String, Object>();

			taskCount++;
		}
		if(localName.equalsIgnoreCase("info"))
			inInfo = true;

        if(localName.equalsIgnoreCase("extra_task"))
        {
            inExtraTask = true;
            if(extraTasks == null)
                extraTasks = new ArrayList<>();
            // Each extra_task gets a fresh object, so the one already added to extraTasks is not
            // overwritten.
            extraTask = new TaskNowProcessingExtraTask();
        }
	}

	@Override
	public void parserEndElement(String uri, String localName,
			String qName, String elementValue)
	{
		// A null value also skips the closing task and extra_task handling, so a record is only
		// appended when its closing tag arrives with a non-null value.
		if(elementValue == null || localName == null)
			return;

        // The flag is only stamped into tasks at their close, so if storage_v2 comes after the
        // task elements no task map gets the key, and a later value other than 1 stops stamping
        // for tasks closing after it.
        if(localName.equalsIgnoreCase("storage_v2"))
            if(elementValue != null && elementValue.equals("1"))
                setStorageV2(true);
            else
                setStorageV2(false);

		// Each tag writes one map key of the same spelling; a repeated tag overwrites the earlier
		// value because HashMap.put replaces, and tags outside a task are ignored.
		if(localName.equalsIgnoreCase("type"))
		{
			if(inTask)
				task.put("type", elementValue);
		}
		else if(localName.equalsIgnoreCase("name"))
		{
			if(inTask)
				task.put("name", elementValue);
		}
		else if(localName.equalsIgnoreCase("status"))
		{
			if(inTask)
				task.put("status", elementValue);
		}
		else if(localName.equalsIgnoreCase("progress"))
		{
			if(inTask)
				task.put("progress", elementValue);
		}
		else if(localName.equalsIgnoreCase("jobID"))
		{
			if(inTask)
				task.put("jobID", elementValue);
		}else if(localName.equalsIgnoreCase("job_statistic"))
		{
			if(inTask)
				task.put("job_statistic", elementValue);
		}

		else if(localName.equalsIgnoreCase("uiGroup"))
		{
			if(inTask)
				task.put("uiGroup", elementValue);
		}
		else if(localName.equalsIgnoreCase("info"))
		{
			// The info text itself is stored under the key info whenever a task is open.
			DebugLog.log("elementValue = "+elementValue);
			if(inTask)
				task.put("info", elementValue);
		}
		else if(localName.equalsIgnoreCase("pidError"))
		{
			// From here on most keys also need inInfo; ml_gen_thumb_status, remain, user,
			// className and internalName need only inTask.
			if(inTask && inInfo)
				task.put("pidError", elementValue);
		}
		else if(localName.equalsIgnoreCase("job_retry"))
		{
			if(inTask && inInfo)
				task.put("job_retry", elementValue);
		}
		else if(localName.equalsIgnoreCase("ml_gen_thumb_status"))
		{
			if(inTask )
				task.put("ml_gen_thumb_status", elementValue);
		}
		else if(localName.equalsIgnoreCase("ml_svr_sleep"))
		{
			if(inTask && inInfo)
				task.put("ml_svr_sleep", elementValue);
		}
		else if(localName.equalsIgnoreCase("statistic"))
		{
			if(inTask && inInfo)
				task.put("statistic", elementValue);
		}
		else if(localName.equalsIgnoreCase("drive"))
		{
			if(inTask && inInfo)
				task.put("drive", elementValue);
		}
		else if(localName.equalsIgnoreCase("enclosureID"))
		{
			if(inTask && inInfo)
				task.put("enclosureID", elementValue);
		}
		else if(localName.equalsIgnoreCase("ml_gen_thumb_delay"))
		{
			if(inTask && inInfo)
				task.put("ml_gen_thumb_delay", elementValue);
		}
		else if(localName.equalsIgnoreCase("thGen"))
		{
			if(inTask && inInfo)
				task.put("thGen", elementValue);
		}
		else if(localName.equalsIgnoreCase("updateStatus"))
		{
			if(inTask && inInfo)
				task.put("updateStatus", elementValue);
		}
		else if(localName.equalsIgnoreCase("stcode"))
		{
			if(inTask && inInfo)
				task.put("stcode", elementValue);
		}
		else if(localName.equalsIgnoreCase("remain"))
		{
			if(inTask)
				task.put("remain", elementValue);
		}
		else if(localName.equalsIgnoreCase("facility"))
		{
			if(inTask && inInfo)
				task.put("facility", elementValue);
		}
		else if(localName.equalsIgnoreCase("user"))
		{
			if(inTask)
				task.put("user", elementValue);
		}
		else if(localName.equalsIgnoreCase("ts_svr_status"))
		{
			if(inTask && inInfo)
				task.put("ts_svr_status", elementValue);
		}
		else if(localName.equalsIgnoreCase("path"))
		{
			if(inTask && inInfo)
				task.put("path", elementValue);
		}
		else if(localName.equalsIgnoreCase("className"))
		{
			if(inTask)
				task.put("className", elementValue);
		}
		else if(localName.equalsIgnoreCase("internalName"))
		{
			if(inTask)
				task.put("internalName", elementValue);
		}
		else if(localName.equalsIgnoreCase("task"))
		{
			// Closing a task appends the map and clears both flags; taskList keeps the map object,
			// which is why the next start creates a new one.
			if(inTask) {
			    if(isStorageV2())
			        task.put("storage_v2" , "1");

				taskList.add(task);
				inTask = false;
				inInfo = false;

				DebugLog.log("task = "+task);
				DebugLog.log("taskCount = "+taskCount);
			}
		}else if(localName.equalsIgnoreCase("app_name")) {
		    // app_name and cgi fill the extra task only while one is open; elsewhere they are
		    // dropped.
		    if(inExtraTask)
		        extraTask.setApp_name(elementValue);
        }
        else if(localName.equalsIgnoreCase("cgi")) {
            if(inExtraTask)
                extraTask.setCgi(elementValue);
        }else if(localName.equalsIgnoreCase("extra_task")) {
            if(inExtraTask){
                extraTasks.add(extraTask);
                inExtraTask = false;
            }
        }
	}

    public ArrayList<TaskNowProcessingExtraTask> getExtraTasks() {
        return extraTasks;
    }

    public void setExtraTasks(ArrayList<TaskNowProcessingExtraTask> extraTasks) {
        this.extraTasks = extraTasks;
    }
}
