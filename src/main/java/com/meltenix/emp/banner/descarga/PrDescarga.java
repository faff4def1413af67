/*
 * Publishes the banner download link: when the operation to run is banner_descarga_op in state 1,
 * 2 or 3, a "descargar" entry pointing at the download servlet action is put in a map that is then
 * set as URL data, while state updates do nothing.
 */
package com.meltenix.emp.banner.descarga;

import com.meltenix.ii.sf.operacion.Proceso;

import java.util.Hashtable;

public class PrDescarga extends Proceso {



   public void actualizarEstado(){

   }



   public void actualizarUrlData() {

            Hashtable h = new Hashtable();

         if (getNombreOperacionAEjecutar().equals("banner_descarga_op")){
            if (getOperacionAEjecutar().getEstado().equals("1")){
                h.put("descargar", "OperacionCBTFServlet?proceso=banner_descarga_pr&operacion=banner_descarga_op&accion=descarga");
                }

            if (getOperacionAEjecutar().getEstado().equals("2")){
                h.put("descargar", "OperacionCBTFServlet?proceso=banner_descarga_pr&operacion=banner_descarga_op&accion=descarga");
                }

            if (getOperacionAEjecutar().getEstado().equals("3")){
                h.put("descargar", "OperacionCBTFServlet?proceso=banner_descarga_pr&operacion=banner_descarga_op&accion=descarga");

                }

         }

         // The map is set even when empty, so any other operation or state ends with no download
         // link.
         setUrlData(h);
   }
}
