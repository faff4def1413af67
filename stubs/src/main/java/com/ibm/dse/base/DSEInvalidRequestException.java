/* Stand-in for IBM's branch toolkit (com.ibm.dse.base), which is not available. */
package com.ibm.dse.base;

public class DSEInvalidRequestException extends DSEException {
	public DSEInvalidRequestException(String msg) {
		super(msg);
	}
}
