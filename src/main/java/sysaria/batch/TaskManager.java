/*
 * Runs queued Tasks in the order they were added, under one batch ID made of "exp" followed by the
 * current milliseconds. All logs go to a directory named after that ID. A single
 * TaskSettingsManager is shared: it is attached to each task just before it runs, so a setting
 * changed by one task is seen by every later task. The first task that throws ends the whole
 * process with status 1.
 */
package sysaria.batch;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.LinkedList;

import sysaria.core.TestingPagesManager;
import sysaria.databanker.Databanker;

public class TaskManager {
	
	private LinkedList taskQueue;
	private String basePath;
	private String taskID;
	private TaskSettingsManager settings;
	
	public TaskManager(String utente, Databanker db, String basePath, TestingPagesManager tspm) {
		taskID = "exp" + System.currentTimeMillis();
		// From here on basePath is the per-batch directory (parent/taskID), and the same nested
		// path is handed to the settings object.
		this.basePath = basePath + File.separator + taskID;	
		taskQueue = new LinkedList();
		settings = new TaskSettingsManager(utente, db, this.basePath, taskID, tspm);
	}
	
	public void addTask(Task t) {
		taskQueue.addLast(t);
	}
	
	public void executeAll() throws Exception {
		File tmpPath = new File(basePath);
		// Creates the batch directory and any missing parents before the log files are opened
		// inside it.
		tmpPath.mkdirs();
		String tasklogFileName = basePath + File.separator + "tasks" + taskID + ".log";
		String errorlogFileName = basePath + File.separator + "error" + taskID + ".log";
		// Auto-flush is on, so each println reaches disk at once. This keeps the log complete even
		// though the process may exit in the middle of the loop.
		PrintWriter tasklog = new PrintWriter(new FileWriter(tasklogFileName), true);
		PrintWriter errorlog = new PrintWriter(new FileWriter(errorlogFileName), true); 
		// The total is taken once, before iterating, and is used in every "n / total" progress
		// line.
		int totalTasks = taskQueue.size();
		int totalErrors = 0;
		DateFormat df = DateFormat.getDateTimeInstance();
		GregorianCalendar startTime = new GregorianCalendar();
		
		Iterator i = taskQueue.iterator();
		
		String header = "**********************************************************\n";
		header += df.format(startTime.getTime()) + "\n\n";
		header += "Starting batch task " + taskID + " - total tasks: " + totalTasks;
		header += "\n**********************************************************\n";
		System.out.println(header);
		tasklog.println(header);
		int taskNumber = 1;
		while (i.hasNext()) {
			Task currentTask = (Task) i.next(); 
			// Attaching right before execution gives the task the current user and Databanker.
			currentTask.attachTaskSettingsManager(settings);
			String startString = "**********************************************************\n";
			startString += taskNumber + " / " + totalTasks + " Starting task: " + currentTask;
			tasklog.println(startString);
			System.out.println(startString);

			try {
				currentTask.executeTask();
			} catch (Exception ex) {
				errorlog.println(startString);
				errorlog.println(ex.getMessage());
				totalErrors++;
				errorlog.close();
				tasklog.close();
				ex.printStackTrace();
				System.out.println("Batch task interrupted - Exiting app");
				System.exit(1);
			}
			
			String endString = "" + taskNumber + " / " + totalTasks + " Completed task: " + currentTask;
			// The times come from the task's own executeTask bookkeeping, and elapsed time is in
			// seconds.
			endString += "\nStart time: " + currentTask.getStartTime() + " - End time: " + currentTask.getEndTime() + " - Elapsed time: " + currentTask.getElapsedTime() + "\n";
			endString += "**********************************************************\n";
			tasklog.println(endString);
			System.out.println(endString);
			taskNumber++;
		}
		GregorianCalendar endTime = new GregorianCalendar();
		String footer = "**********************************************************\n";
		footer += df.format(endTime.getTime()) + "\n\n";
		footer += "Completed batch task " + taskID + " - total errors: " + totalErrors;
		footer += "\n**********************************************************\n";
		System.out.println(footer);
		tasklog.println(footer);
		tasklog.close();
		errorlog.close();		
	}
	
	/**
	 * Empties the queue only; the taskID and directory of this manager stay the same.
	 */
	public void clearAll() {
		taskQueue.clear();
	}
}
