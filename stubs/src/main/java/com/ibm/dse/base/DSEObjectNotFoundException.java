/* Stand-in for IBM's branch toolkit (com.ibm.dse.base), which is not available. */
package com.ibm.dse.base;

public class DSEObjectNotFoundException extends DSEException {
	public DSEObjectNotFoundException(String msg) {
		super(msg);
	}
}
