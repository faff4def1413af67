package com.meltenix.bc.col.operacion;

import com.meltenix.ii.sf.operacion.OperacionPresentacion;
import com.ibm.dse.base.Trace;

/**
 * Deja la operacion en estado ERROR con el mensaje de la excepcion en el campo Error.
 */
public class ControlErrores {

	public ControlErrores(OperacionPresentacion operacion, Exception e) {
		operacion.setEstado("ERROR");
		try {
			operacion.setValueAt("Error", e.getMessage());
		} catch (Exception ex) {
			Trace.trace(64, "", "Error en ControlErrores de " + operacion.getName() + ". " + ex.toString());
		}
	}
}
