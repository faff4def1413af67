/*
 * Banner deletion process that leaves its state untouched and publishes one link per state of
 * banner_borrar_op: borrar in state "1", volver to iniciar in "2" and volver to exito in "3".
 * Other operations or states get an empty map.
 */
package com.meltenix.emp.banner.borrar;

import com.meltenix.ii.sf.operacion.Proceso;

import java.util.Hashtable;

public class PrBorrar extends Proceso {

	public void actualizarEstado() 	{
		
	}	
	
	

	public void actualizarUrlData() {

		Hashtable h = new Hashtable();

		if (this.getNombreOperacionAEjecutar().equals("banner_borrar_op")) {

			if(this.getOperacionAEjecutar().getEstado().equals("1")) {
			
				// Unlike the other links, this one goes to OperacionUFServlet with the uploadFile
				// action.
				h.put("borrar",
						"OperacionUFServlet?proceso=banner_borrar_pr&operacion=banner_borrar_op&accion=uploadFile");				
			}
			
			if(this.getOperacionAEjecutar().getEstado().equals("2")) {
			
				h.put("volver",
						"OperacionCBTFServlet?proceso=banner_borrar_pr&operacion=banner_borrar_op&accion=iniciar");				
			}
			
			if(this.getOperacionAEjecutar().getEstado().equals("3")) {
			
				h.put("volver",
						"OperacionCBTFServlet?proceso=banner_borrar_pr&operacion=banner_borrar_op&accion=exito");				
			}

			
		}
		
		this.setUrlData(h);
	
}

}
