/* Stand-in for the bank's presentation architecture (com.meltenix.ii.sf), which is not available: holds an object in the session. */
package com.meltenix.ii.sf.base;

public class ObjetoSerializable implements java.io.Serializable {
	private transient Object objeto;

	public ObjetoSerializable(Object objeto) {
		this.objeto = objeto;
	}

	public Object getObjeto() {
		return objeto;
	}
}
