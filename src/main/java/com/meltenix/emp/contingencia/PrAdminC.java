/*
 * Maps each next action to a servlet URL once the conti_borra_op operation runs: state 1 links
 * continuar back to this same process, while state 2 links descarga into conti_anade_pr.
 */
package com.meltenix.emp.contingencia;

import com.meltenix.ii.sf.operacion.Proceso;

import java.util.Hashtable;

public class PrAdminC extends Proceso {
    public PrAdminC() {
        super();
    }

  public void actualizarEstado ( ) {

  }

  public void actualizarUrlData ( ) {
    Hashtable h = new Hashtable();
    
    if (getNombreOperacionAEjecutar().equals("conti_borra_op")) {
      if (getOperacionAEjecutar().getEstado().equals("1")) {
        h.put("continuar", "OperacionCBTFServlet?proceso=conti_borra_pr&operacion=conti_borra_op&accion=continuar");
      }
      if (getOperacionAEjecutar().getEstado().equals("2")) {
        h.put("descarga", "OperacionCBTFServlet?proceso=conti_anade_pr&operacion=conti_anade_op&accion=descarga");
      } 
      
    }
    
    // Any other operation or state still gets an empty map set.
    setUrlData(h);
  }
}
