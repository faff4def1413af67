/* Stand-in for the bank's presentation architecture (com.meltenix.ii.sf), which is not available: puts the fields an action reads into a context. */
package com.meltenix.ii.sf.base;

import com.ibm.dse.base.Context;
import com.ibm.dse.base.DSEException;

import java.util.Map;

public class RequestFormat {
	private final String[] campos;

	public RequestFormat(String[] campos) {
		this.campos = campos;
	}

	public void unformat(Map parametros, Context contexto) throws DSEException {
		if (parametros == null) {
			return;
		}
		for (String campo : campos) {
			String nombre = campo.replace("@", "");
			Object valor = parametros.get(nombre);
			if (valor != null) {
				contexto.addElement(new com.ibm.dse.base.DataField(nombre, valor));
			}
		}
	}
}
