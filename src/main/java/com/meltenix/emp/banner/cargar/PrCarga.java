/*
 * Maps action names to request URLs for banner_carga_op: estado "1" yields a cargar link, and
 * estado "2" a descargar link aimed at the banner_descarga process and operation.
 */
package com.meltenix.emp.banner.cargar;

import com.meltenix.ii.sf.operacion.Proceso;

import java.util.Hashtable;

public class PrCarga extends Proceso {
	public void actualizarEstado(){
	}
	public void actualizarUrlData(){
		Hashtable<String, String>h = new Hashtable<String, String>();
		if(this.getNombreOperacionAEjecutar().equals("banner_carga_op")){
			if(this.getOperacionAEjecutar().getEstado().equals("1")){
				h.put("cargar",
						"OperacionUFServlet?proceso=banner_carga_pr&operacion=banner_carga_op&accion=cargar");
			}
			// A string cannot equal both "1" and "2", so at most one link is ever added.
			if(this.getOperacionAEjecutar().getEstado().equals("2")){
				h.put("descargar",
						"OperacionCBTFServlet?proceso=banner_descarga_pr&operacion=banner_descarga_op&accion=descargar");
			}
		}
		this.setUrlData(h);
	}
}
