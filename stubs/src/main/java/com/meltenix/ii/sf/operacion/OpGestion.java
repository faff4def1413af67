/*
 * Stand-in for the bank's presentation architecture (com.meltenix.ii.sf), which is not available: an
 * operation that runs host transactions (creaOM/ejecutarOM, answered by the host stand-in Host), checks the
 * operations key (comprobarPass, against the session user's s_clave_operacion) and handles errors.
 */
package com.meltenix.ii.sf.operacion;

import com.meltenix.ii.sf.base.BbvaARQException;
import com.meltenix.ii.sf.base.BbvaException;
import com.ibm.dse.base.Context;
import com.ibm.dse.base.DSEException;
import com.ibm.dse.base.DSEInvalidRequestException;
import com.ibm.dse.base.DSEObjectNotFoundException;
import com.ibm.dse.base.Trace;

import java.io.IOException;

public class OpGestion extends OperacionPresentacion {
	protected OperacionMulticanal om;

	public OpGestion() {
	}

	public OpGestion(String anOperationName) throws IOException {
		super(anOperationName);
	}

	public OpGestion(String anOperationName, Context aParentContext) throws IOException {
		super(anOperationName, aParentContext);
	}

	public OpGestion(String anOperationName, String aParentContext)
			throws IOException, DSEInvalidRequestException, DSEObjectNotFoundException {
		super(anOperationName, aParentContext);
	}

	public OperacionMulticanal creaOM(String nombre) {
		return new OperacionMulticanal(nombre);
	}

	/** Sends the transaction to the host; its data collection then stands in this operation's context. */
	public void ejecutarOM(OperacionMulticanal om) throws BbvaException {
		try {
			Host.ejecutar(om);
		} finally {
			getContext().addElement(om.getDatos());
		}
	}

	/**
	 * Error handling: 1 gives the architecture's exception for e; 3 also puts the operation in state ERROR
	 * with the message in Error and throws it; 4 traces it.
	 */
	public BbvaARQException ManejarExcepcion(int tipo, String s1, String s2, String s3, Exception e, String s4,
			OperacionPresentacion op, String s5, String s6) throws BbvaARQException {
		BbvaARQException arq = BbvaARQException.tipificarExcepcion(null, e);
		if (tipo == 3) {
			op.setEstado("ERROR");
			try {
				op.setValueAt("Error", arq.getMessage());
			} catch (DSEException ignored) {
			}
			throw arq;
		}
		if (tipo == 4) {
			Trace.trace(8, op.getName(), arq.getMessage());
		}
		return arq;
	}

	/** Checks the operations key typed in claveOperacion: Resultado 0 when right, else 1 and state ERROR. */
	public void comprobarPass() throws Exception {
		Object clave = getValueAt("s_clave_operacion");
		if (clave != null && clave.equals(getValueAt("claveOperacion"))) {
			setValueAt("Resultado", new Integer(0));
		} else {
			setValueAt("Resultado", new Integer(1));
			setValueAt("Error", new BbvaException("0301").getMessage());
			setEstado("ERROR");
		}
	}

	/** 1: the next page asks for the operations key; 2: s_respuesta_sol tells whether the user has one. */
	public void comprobarPass(int modo) throws Exception {
		if (modo == 1) {
			setValueAt("PideClave", "S");
		} else {
			Object clave = getValueAt("s_clave_operacion");
			setValueAt("s_respuesta_sol", clave != null && clave.toString().length() > 0 ? "1" : "0");
		}
	}
}
