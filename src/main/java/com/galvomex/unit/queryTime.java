package com.galvomex.unit;

/**
 * Times the steps of a piece of work: restart, a stepEventTime per step, outInput prints them
 * when logging is on.
 */
public class queryTime {
	private static long last = System.currentTimeMillis();
	private static StringBuilder steps = new StringBuilder();

	public static synchronized void restart() {
		last = System.currentTimeMillis();
		steps.setLength(0);
	}

	public static synchronized void stepEventTime(String name) {
		long now = System.currentTimeMillis();
		steps.append(name).append(": ").append(now - last).append("ms\n");
		last = now;
	}

	public static synchronized void outInput() {
		if (MyApplication.outLog)
			System.out.print(steps);
		steps.setLength(0);
	}
}
