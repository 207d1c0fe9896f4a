/*
 * Runs one unit of batch work and records when it ran. A TaskSettingsManager must be attached
 * first, because attachTaskSettingsManager copies the user and Databanker out of it into utente
 * and db. executeTask then wraps the subclass's execute with wall-clock timing and sets the
 * executed flag. Before a run, the start and end getters return empty strings. The static
 * compressFile helper zips a single file and can delete the original.
 */
package sysaria.batch;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.util.GregorianCalendar;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import sysaria.databanker.Databanker;

public abstract class Task {
	protected Databanker db;
	protected String utente;
	protected String basePath;
	
	protected TaskSettingsManager settings;
	
	private boolean executed = false;
	private double elapsedTime = 0;	
	private GregorianCalendar startTime, endTime;
	
	public void attachTaskSettingsManager(TaskSettingsManager tsm) {
		settings = tsm;
		utente = settings.getUser();
		db = settings.getDatabanker();
	}
	
	public void executeTask() throws Exception {
		startTime = new GregorianCalendar();
		execute();
		endTime = new GregorianCalendar();
		// Turns the millisecond difference into seconds, for example 1500 ms gives 1.5. If execute
		// throws, this line and the next are skipped, so endTime stays null and executed stays
		// false.
		elapsedTime = (double) (endTime.getTimeInMillis() - startTime.getTimeInMillis()) / 1000;
		executed = true;
	}
	
	public double getElapsedTime() {
		return elapsedTime;
	}
	
	public String getStartTime() {
		// Stays empty until executeTask has set startTime. Once it has, the string uses the
		// default locale's date-time format.
		String start = new String();
		if (startTime != null) {
			DateFormat df = DateFormat.getDateTimeInstance();
			start = df.format(startTime.getTime());
		}
		return start;
	}

	public String getEndTime() {
		String end = new String();
		if (endTime != null) {
			DateFormat df = DateFormat.getDateTimeInstance();
			end = df.format(endTime.getTime());
		}
		return end;
	}
	
	public boolean isExecuted() {
		return executed;
	}
	
	public static void compressFile(String inputFileName, boolean deleteOnSuccess) {
		boolean success = true;
		// For example, "out/a.txt" is written to "out/a.txt.zip".
		String outputFileName = inputFileName + ".zip";
		// Create the ZIP output stream; both streams are closed on every outcome
		try (FileInputStream in = new FileInputStream(inputFileName);
				ZipOutputStream out = new ZipOutputStream(new FileOutputStream(outputFileName))) {
			// The entry name is the input path exactly as passed, including any directories.
			out.putNextEntry(new ZipEntry(inputFileName));
			byte[] buf = new byte[32768];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			out.closeEntry();
		} catch (IOException e) {
			success = false;
		}
		// The original file is deleted only when no IOException was thrown by the streams,
		// including when they were closed.
		if (success && deleteOnSuccess) {
			File f = new File(inputFileName);
			f.delete();
		}
	}
		
	public abstract String toString();
	
	protected abstract void execute() throws Exception;
}
