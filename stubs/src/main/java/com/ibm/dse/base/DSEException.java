/* Stand-in for IBM's branch toolkit (com.ibm.dse.base), which is not available: the base of its checked exceptions. */
package com.ibm.dse.base;

public class DSEException extends Exception {
	public DSEException(String msg) {
		super(msg);
	}
}
