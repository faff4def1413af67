/*
 * Sets one continuar link back into the conti_audi_pr process, whatever the current operation or
 * state; the state update is left empty.
 */
package com.meltenix.emp.contingencia;

import com.meltenix.ii.sf.operacion.Proceso;

import java.util.Hashtable;

public class PrAudi extends Proceso {
    public PrAudi() {
        super();
    }

  public void actualizarEstado ( ) {

  }

  public void actualizarUrlData ( ) {
    Hashtable h = new Hashtable();
    
    h.put("continuar", "OperacionCBTFServlet?proceso=conti_audi_pr&operacion=conti_audi_op&accion=continuar");
    
    
    setUrlData(h);
  }
}
