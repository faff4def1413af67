/*
 * Stand-in for the bank's presentation architecture (com.meltenix.ii.sf), which is not available: a process
 * keeps its operations, runs the action that a request names on one of them, then lets the process update its
 * state, chain other operations and build the links of the page (urlData).
 */
package com.meltenix.ii.sf.operacion;

import com.meltenix.ii.sf.base.BbvaARQException;
import com.meltenix.ii.sf.base.BbvaException;
import com.ibm.dse.base.Context;
import com.ibm.dse.base.DSEInvalidRequestException;
import com.ibm.dse.base.DSEObjectNotFoundException;
import com.ibm.dse.base.DataField;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class Proceso extends OperacionPresentacion {
	private final Map<String, OperacionPresentacion> operaciones = new HashMap<String, OperacionPresentacion>();
	private Hashtable urlData = new Hashtable();
	private OperacionPresentacion operacionInvocada;
	private OperacionPresentacion operacionAEjecutar;

	public Proceso() {
	}

	public Proceso(String anOperationName) throws IOException {
		super(anOperationName);
	}

	public Proceso(String anOperationName, Context aParentContext) throws IOException {
		super(anOperationName, aParentContext);
	}

	public Proceso(String anOperationName, String aParentContext)
			throws IOException, DSEInvalidRequestException, DSEObjectNotFoundException {
		super(anOperationName, aParentContext);
	}

	/** Creates the process its definition names, with the shared fields and PrComun.nombrePr. */
	public static Proceso crear(String nombre, Context raiz) throws BbvaException {
		String clase = Definiciones.get(nombre);
		if (clase == null) {
			throw new BbvaException("0101", "01", new Object[] { nombre });
		}
		try {
			Proceso pr = (Proceso) Class.forName(clase).newInstance();
			pr.inicializar(nombre, raiz);
			for (String campo : Definiciones.lista(nombre + ".campos")) {
				pr.getContext().addElement(new DataField(campo, null));
			}
			pr.setValueAt("PrComun.nombrePr", nombre);
			return pr;
		} catch (Exception e) {
			throw BbvaARQException.tipificarExcepcion(null, e);
		}
	}

	/** The operation of this process, created on its first use. */
	public OperacionPresentacion instanciarOP(String nombre) throws BbvaException {
		OperacionPresentacion op = operaciones.get(nombre);
		if (op == null) {
			String clase = Definiciones.get(nombre);
			if (clase == null) {
				throw new BbvaException("0102", "01", new Object[] { nombre });
			}
			try {
				op = (OperacionPresentacion) Class.forName(clase).newInstance();
			} catch (Exception e) {
				throw BbvaARQException.tipificarExcepcion(null, e);
			}
			op.inicializar(nombre, getContext());
			operaciones.put(nombre, op);
		}
		return op;
	}

	/** Runs an action of an operation, which becomes the one whose page is shown. */
	public void executeOP(OperacionPresentacion op, String accion) throws BbvaException {
		operacionAEjecutar = op;
		op.setAccion(accion);
		try {
			op.getClass().getMethod(Definiciones.metodo(op.getName(), accion)).invoke(op);
		} catch (InvocationTargetException e) {
			Throwable causa = e.getCause();
			throw BbvaARQException.tipificarExcepcion(null, causa instanceof Exception ? (Exception) causa : e);
		} catch (NoSuchMethodException e) {
			throw new BbvaException("0103", "01", new Object[] { accion, op.getName() });
		} catch (IllegalAccessException e) {
			throw BbvaARQException.tipificarExcepcion(null, e);
		}
	}

	/** The whole cycle of a request: the action, then state, chaining and links. */
	public void ejecutarAccion(OperacionPresentacion op, String accion) throws BbvaException {
		operacionInvocada = op;
		executeOP(op, accion);
		actualizarEstado();
		encadenarOP();
		actualizarUrlData();
	}

	public void actualizarEstado() {
	}

	public void actualizarUrlData() {
	}

	protected void encadenarOP() throws BbvaException {
	}

	public Hashtable getUrlData() {
		return urlData;
	}

	public void setUrlData(Hashtable urlData) {
		this.urlData = urlData;
	}

	public OperacionPresentacion getOperacionInvocada() {
		return operacionInvocada;
	}

	public String getNombreOperacionInvocada() {
		return operacionInvocada.getName();
	}

	public OperacionPresentacion getOperacionAEjecutar() {
		return operacionAEjecutar;
	}

	public String getNombreOperacionAEjecutar() {
		return operacionAEjecutar.getName();
	}
}
