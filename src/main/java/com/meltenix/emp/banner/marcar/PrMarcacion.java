package com.meltenix.emp.banner.marcar;

import com.meltenix.ii.sf.operacion.Proceso;

import java.util.Hashtable;

public class PrMarcacion extends Proceso
{

	/**
	 * Actualiza el estado del proceso segun el estado actual de la operacion.
	 */

	public void actualizarEstado()
	{
	}


	/**
	 * Determina las urls a las cuales se puede pasar desde el estado actual
	 * de la operacion.
	 */

	public void actualizarUrlData()
	{
		Hashtable t = new Hashtable();

  if (getNombreOperacionAEjecutar().equals("banner_marca_op"))
		{
			if (getOperacionAEjecutar().getEstado().equals("1"))
			{
				t.put("cargar","OperacionCBTFServlet?proceso=banner_marca_pr&operacion=banner_marca_op&accion=cargar");

			}
      if (getOperacionAEjecutar().getEstado().equals("2"))
			{
				t.put("descargar","OperacionCBTFServlet?proceso=banner_marca_pr&operacion=banner_marca_op&accion=descargar");
			}

		}

    setUrlData(t);
	}


}
