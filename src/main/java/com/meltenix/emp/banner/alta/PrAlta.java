/*
 * Banner upload process whose state this class never changes. actualizarUrlData offers only the
 * cargar link while banner_alta_op is in state "1", and only descargar in state "2". Any other
 * operation or state publishes an empty map.
 */
package com.meltenix.emp.banner.alta;

import com.meltenix.ii.sf.operacion.Proceso;

import java.util.Hashtable;

public class PrAlta extends Proceso {

	public void actualizarEstado() {

	}
	
	public void actualizarUrlData() {

		Hashtable h = new Hashtable();
		
		if (this.getNombreOperacionAEjecutar().equals("banner_alta_op")) {

			if(this.getOperacionAEjecutar().getEstado().equals("1")) {
		
				h.put("cargar",
						"OperacionCBTFServlet?proceso=banner_alta_pr&operacion=banner_alta_op&accion=cargar");
				
				
				}
			
			if(this.getOperacionAEjecutar().getEstado().equals("2")) {
		
				h.put("descargar",
						"OperacionCBTFServlet?proceso=banner_alta_pr&operacion=banner_alta_op&accion=descargar");
				
				
				}
			
		}

		
		this.setUrlData(h);
		
		
	}


	

	}
