/*
 * Builds the action-to-URL map for banner_cargados_op and hands it to setUrlData, with a listar
 * link only when that operation's estado is "1".
 */
package com.meltenix.emp.banner.cargado;

import com.meltenix.ii.sf.operacion.Proceso;

import java.util.Hashtable;

public class PrCargado extends Proceso {
	public void actualizarEstado(){
	}
	public void actualizarUrlData(){
		// The map is new on each call, so links from an earlier call are never in it.
		Hashtable<String, String>h = new Hashtable<String, String>();
		if(this.getNombreOperacionAEjecutar().equals("banner_cargados_op")){
			if(this.getOperacionAEjecutar().getEstado().equals("1")){
				h.put("listar",
						"OperacionCBTFServlet?proceso=banner_cargados_pr&operacion=banner_cargados_op&accion=listar");
			}
		}
		this.setUrlData(h);
	}
}
