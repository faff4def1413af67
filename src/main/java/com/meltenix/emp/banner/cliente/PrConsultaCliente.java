/*
 * Publishes a single "listar" link for banner_cliente_op while its state is "1"; any other
 * operation or state hands an empty table to setUrlData.
 */
package com.meltenix.emp.banner.cliente;

import com.meltenix.ii.sf.operacion.Proceso;

import java.util.Hashtable;

public class PrConsultaCliente extends Proceso {
	
	public PrConsultaCliente() {
		
	}
	public void actualizarEstado () {
		
	}

	public void actualizarUrlData() {
		Hashtable h = new Hashtable();
		
		if (this.getNombreOperacionAEjecutar().equals("banner_cliente_op")) {
		  if (this.getOperacionAEjecutar().getEstado().equals("1")) {
			h.put("listar","OperacionCBTFServlet?proceso=banner_cliente_pr"+  "&operacion=banner_cliente_op"+ "&accion=listar");
		  } 
		}
		this.setUrlData(h);
		
	}

}//fin
