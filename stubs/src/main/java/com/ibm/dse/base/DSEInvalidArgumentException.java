/* Stand-in for IBM's branch toolkit (com.ibm.dse.base), which is not available. */
package com.ibm.dse.base;

public class DSEInvalidArgumentException extends DSEException {
	public DSEInvalidArgumentException(String msg) {
		super(msg);
	}
}
