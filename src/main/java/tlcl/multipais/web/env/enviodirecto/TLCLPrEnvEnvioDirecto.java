/*
 * Chooses the navigation links offered after an operation from its name and state, and passes them
 * to setUrlData as a name-to-URL table. Any other operation gets an empty table.
 */
package tlcl.multipais.web.env.enviodirecto;

import com.meltenix.ii.sf.operacion.Proceso;

import java.util.Hashtable;

public class TLCLPrEnvEnvioDirecto extends Proceso {
	public void actualizarUrlData() {
		Hashtable h=new Hashtable();
		String estado=getOperacionAEjecutar().getEstado();
		if (getNombreOperacionAEjecutar().equals("tlcl_env_configurar_seleccion_op_multipais")) {
			// Only states "0" and "2" add these links; state "1", set by inicio, adds none.
			if (estado.equals("0") || estado.equals("2")) {
				h.put("envioDirecto","OperacionCBTFServlet?proceso=tlcl_env_enviodirecto_pr_multipais&operacion=tlcl_env_enviarfichero_op_multipais&accion=lanzarValidacion");
				h.put("adaptacion", "OperacionCBTFServlet?proceso=tlcl_adt_creacion_pr_multipais&operacion=tlcl_adt_envio_directo_op_multipais&accion=execute");
			}
		}
		if(getNombreOperacionAEjecutar().equals("tlcl_env_enviarfichero_op_multipais")) {
			h.put("volver","OperacionCBTFServlet?proceso=tlcl_env_enviodirecto_pr_multipais&operacion=tlcl_env_configurar_seleccion_op_multipais&accion=execute&numOPRequest=");
		}	
		setUrlData(h);
	}
}
