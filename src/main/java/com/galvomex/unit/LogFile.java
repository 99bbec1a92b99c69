/*
 * Keeps a plain-text log that grows by one line with every call.
 */
package com.galvomex.unit;

import android.content.Context;

import java.io.FileWriter;

/**
 * Appends a timed line to server.log in the app's files.
 */
public class LogFile {
	/**
	 * synchronized so that lines written from two threads do not interleave. The file is opened in
	 * append mode on each call, and any failure is only printed.
	 */
	public static synchronized void LogServer(Context context, String text) {
		try {
			FileWriter writer = new FileWriter(context.getFilesDir() + "/server.log", true);
			writer.write(DateUnit.getCurrtentTime(DateUnit.TIMEFORMAT) + " " + text + "\n");
			writer.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
