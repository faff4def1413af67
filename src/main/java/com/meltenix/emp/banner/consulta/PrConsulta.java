/*
 * Builds the action links for banner_consulta_op from its state: "1" offers listar, and "2" offers
 * volver, which reruns the same operation with accion=iniciar.
 */
package com.meltenix.emp.banner.consulta;

import com.meltenix.ii.sf.operacion.Proceso;

import java.util.Hashtable;

public class PrConsulta extends Proceso {

	public PrConsulta() {

	}

	public void actualizarEstado() {

	}

	public void actualizarUrlData() {
		Hashtable h = new Hashtable();

		if (this.getNombreOperacionAEjecutar().equals("banner_consulta_op")) {
			if (this.getOperacionAEjecutar().getEstado().equals("1")) {
				h.put("listar", "OperacionCBTFServlet?proceso=banner_consulta_pr" + "&operacion=banner_consulta_op" + "&accion=listar");
			}
			// A separate if rather than else-if, but the state cannot equal both "1" and "2", so
			// at most one key is added.
			if (this.getOperacionAEjecutar().getEstado().equals("2")) {
				h.put("volver", "OperacionCBTFServlet?proceso=banner_consulta_pr" + "&operacion=banner_consulta_op" + "&accion=iniciar");
			}
		}
		this.setUrlData(h);
	}
}// fin
