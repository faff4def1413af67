/* Stand-in for the bank's presentation architecture (com.meltenix.ii.sf), which is not available: an error shown with a title and a way back. */
package com.meltenix.ii.sf.base;

public class BbvaNGException extends BbvaException {
	private String parametroTitulo;
	private String parametroUrl;

	protected BbvaNGException(String codigo, String tipo, Object[] datos, Throwable causa) {
		super(codigo, tipo, datos, causa);
	}

	public String getParametroTitulo() {
		return parametroTitulo;
	}

	public void setParametroTitulo(String parametroTitulo) {
		this.parametroTitulo = parametroTitulo;
	}

	public String getParametroUrl() {
		return parametroUrl;
	}

	public void setParametroUrl(String parametroUrl) {
		this.parametroUrl = parametroUrl;
	}
}
