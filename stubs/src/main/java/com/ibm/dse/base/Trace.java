/* Stand-in for IBM's branch toolkit (com.ibm.dse.base), which is not available: traces go to standard error. */
package com.ibm.dse.base;

public class Trace {
	public static void trace(int level, String component, String msg) {
		System.err.println("[" + level + "] " + component + " " + msg);
	}

	public static void trace(int level, String msg) {
		trace(level, "", msg);
	}
}
