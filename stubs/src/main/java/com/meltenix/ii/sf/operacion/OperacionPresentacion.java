/*
 * Stand-in for the bank's presentation architecture (com.meltenix.ii.sf), which is not available: an
 * operation with its context (whose parent is its process's), its state (the context's field "state") and
 * the action it runs.
 */
package com.meltenix.ii.sf.operacion;

import com.meltenix.ii.sf.base.RequestFormat;
import com.ibm.dse.base.Context;
import com.ibm.dse.base.DSEInvalidArgumentException;
import com.ibm.dse.base.DSEInvalidRequestException;
import com.ibm.dse.base.DSEObjectNotFoundException;
import com.ibm.dse.base.DataElement;
import com.ibm.dse.base.DataField;
import com.ibm.dse.base.IndexedCollection;

import java.io.IOException;

public class OperacionPresentacion {
	private String name;
	private Context context;
	private final DataField estado = new DataField("state", "");
	private String accion = "";

	public OperacionPresentacion() {
	}

	public OperacionPresentacion(String anOperationName) throws IOException {
		this(anOperationName, (Context) null);
	}

	public OperacionPresentacion(String anOperationName, Context aParentContext) throws IOException {
		inicializar(anOperationName, aParentContext);
	}

	public OperacionPresentacion(String anOperationName, String aParentContext)
			throws IOException, DSEInvalidRequestException, DSEObjectNotFoundException {
		this(anOperationName, new Context(aParentContext, null));
	}

	/** Names the operation and gives it its context, with the collections its definition names. */
	public void inicializar(String anOperationName, Context aParentContext) {
		name = anOperationName;
		context = new Context(anOperationName, aParentContext);
		context.addElement(estado);
		try {
			for (String coleccion : Definiciones.lista(anOperationName + ".colecciones")) {
				context.setValueAt(coleccion, new IndexedCollection());
			}
		} catch (DSEObjectNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	public String getName() {
		return name;
	}

	public Context getContext() {
		return context;
	}

	public Context getParent() {
		return context.getParent();
	}

	public String getEstado() {
		return (String) estado.getValue();
	}

	public void setEstado(String estado) {
		this.estado.setValue(estado);
	}

	public String getAccion() {
		return accion;
	}

	public void setAccion(String accion) {
		this.accion = accion;
	}

	public Object getValueAt(String path) throws DSEObjectNotFoundException {
		return context.getValueAt(path);
	}

	public DataElement getElementAt(String path) throws DSEObjectNotFoundException {
		return context.getElementAt(path);
	}

	public void setValueAt(String path, Object value) throws DSEObjectNotFoundException, DSEInvalidArgumentException {
		context.setValueAt(path, value);
	}

	public RequestFormat getRequestFormat(String accion) {
		return new RequestFormat(Definiciones.campos(name, accion));
	}
}
