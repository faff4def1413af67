/* Stand-in for the bank's presentation architecture (com.meltenix.ii.sf), which is not available. */
package com.meltenix.ii.sf.base;

public class BbvaException extends BbvaGenericaException {
	public BbvaException() {
		this("");
	}

	public BbvaException(String codigo) {
		this(codigo, null, null);
	}

	public BbvaException(String codigo, String tipo, Object[] datos) {
		super(codigo, tipo, datos, null);
	}

	protected BbvaException(String codigo, String tipo, Object[] datos, Throwable causa) {
		super(codigo, tipo, datos, causa);
	}
}
