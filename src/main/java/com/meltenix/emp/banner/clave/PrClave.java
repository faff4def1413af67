/*
 * Chooses which action links the banner_clave_op screen shows from its state: state "1" links
 * restore and change to the sass_clave process, and state "2" links save back to banner_clave_pr.
 */
package com.meltenix.emp.banner.clave;

import com.meltenix.ii.sf.operacion.Proceso;

import java.util.Hashtable;

public class PrClave extends Proceso {

	public PrClave() {

	}

	public void actualizarEstado() {

	}

	public void actualizarUrlData() {
		Hashtable h = new Hashtable();

		if (this.getNombreOperacionAEjecutar().equals("banner_clave_op")) {
			if (this.getOperacionAEjecutar().getEstado().equals("1")) {
				h.put("restaurar", "OperacionCBTFServlet?proceso=sass_clave_pr" + "&operacion=sass_clave_op" + "&accion=restaurarClave");
				h.put("cambiar", "OperacionCBTFServlet?proceso=sass_clave_pr" + "&operacion=sass_clave_op" + "&accion=cambiarClave");
			} else if (this.getOperacionAEjecutar().getEstado().equals("2")) {
				h.put("guardar", "OperacionCBTFServlet?proceso=banner_clave_pr" + "&operacion=banner_clave_op" + "&accion=guardarClave");
			}
		}
		// Set even when nothing matched, so other operations or states pass on an empty table.
		this.setUrlData(h);
	}
}// fin
