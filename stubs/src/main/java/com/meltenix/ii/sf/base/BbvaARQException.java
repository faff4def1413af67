/* Stand-in for the bank's presentation architecture (com.meltenix.ii.sf), which is not available: an architecture error. */
package com.meltenix.ii.sf.base;

public class BbvaARQException extends BbvaNGException {
	public BbvaARQException(String codigo, String tipo, String detalle, Throwable causa) {
		super(codigo, tipo, new Object[] { detalle }, causa);
	}

	/** Turns any exception into an architecture error; a BbvaException keeps its code and text. */
	public static BbvaARQException tipificarExcepcion(String codigo, Exception e) {
		if (e instanceof BbvaARQException) {
			return (BbvaARQException) e;
		}
		if (e instanceof BbvaGenericaException) {
			BbvaGenericaException be = (BbvaGenericaException) e;
			BbvaARQException arq = new BbvaARQException(be.codigo, be.tipo, null, e);
			arq.datos = be.datos;
			arq.setMsg(be.getMsg());
			return arq;
		}
		return new BbvaARQException(codigo == null ? "ARQ0000001" : codigo, "03", String.valueOf(e), e);
	}
}
