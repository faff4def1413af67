/*
 * Stand-in for the bank's presentation architecture (com.meltenix.ii.sf), which is not available: a host
 * (mainframe) transaction. Its data collection is named "<om>-data" (Entrada, Salida, OMComun, lists);
 * paths may start with that name or leave it out.
 */
package com.meltenix.ii.sf.operacion;

import com.ibm.dse.base.DSEObjectNotFoundException;
import com.ibm.dse.base.DataElement;
import com.ibm.dse.base.KeyedCollection;

public class OperacionMulticanal {
	private final String nombre;
	private final KeyedCollection datos;

	public OperacionMulticanal(String nombre) {
		this.nombre = nombre;
		this.datos = new KeyedCollection(nombre + "-data");
	}

	public String getName() {
		return nombre;
	}

	public KeyedCollection getDatos() {
		return datos;
	}

	private String ruta(String path) {
		return path.startsWith(datos.getName() + ".") ? path.substring(datos.getName().length() + 1) : path;
	}

	public Object getValueAt(String path) throws DSEObjectNotFoundException {
		return datos.getValueAt(ruta(path));
	}

	public DataElement getElementAt(String path) throws DSEObjectNotFoundException {
		return datos.getElementAt(ruta(path));
	}

	public void setValueAt(String path, Object value) throws DSEObjectNotFoundException {
		datos.setValueAt(ruta(path), value);
	}
}
