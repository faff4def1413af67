/*
 * Stand-in for the bank's presentation architecture (com.meltenix.ii.sf), which is not available: the root of
 * its exceptions, a message code with its type, the data for the message and an explicit text.
 */
package com.meltenix.ii.sf.base;

public class BbvaGenericaException extends Exception {
	public String codigo;
	public String tipo;
	public Object[] datos;
	private String msg;

	public BbvaGenericaException(String codigo, String tipo, Object[] datos, Throwable causa) {
		super(codigo, causa);
		this.codigo = codigo;
		this.tipo = tipo;
		this.datos = datos;
	}

	public String getCodigo() {
		return codigo;
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getMessage() {
		return BbvaMessageConstructor.construyeMensaje(this);
	}
}
