/*
 * Stand-in for the bank's presentation architecture (com.meltenix.ii.sf), which is not available: the servlet
 * that runs operations. Each request names proceso, operacion and accion. The session keeps its root context
 * (as "contexto", filled by the sign-in stand-in from the settings under "sesion.") and its processes; the
 * request's fields go into the operation's context (parameters2Context), the process runs the action, and the
 * page (/WEB-INF/jsp/operacion.jsp) shows the operation. Errors go to /WEB-INF/jsp/error.jsp.
 */
package com.meltenix.ii.sf.servlets;

import com.meltenix.ii.sf.base.BbvaARQException;
import com.meltenix.ii.sf.base.BbvaException;
import com.meltenix.ii.sf.base.ObjetoSerializable;
import com.meltenix.ii.sf.operacion.BufferError;
import com.meltenix.ii.sf.operacion.OperacionPresentacion;
import com.meltenix.ii.sf.operacion.Proceso;
import com.ibm.dse.base.Context;
import com.ibm.dse.base.DataElement;
import com.ibm.dse.base.DataField;
import com.ibm.dse.base.KeyedCollection;
import com.ibm.dse.base.Settings;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class OperacionCBTFServlet extends HttpServlet {

	protected void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		procesar(req, res);
	}

	public void doPost(HttpServletRequest req, HttpServletResponse res) throws IOException {
		procesar(req, res);
	}

	/** The session's root context, made at its first request from the sign-in settings. */
	public static synchronized Context contextoRaiz(HttpSession sesion) throws Exception {
		ObjetoSerializable guardado = (ObjetoSerializable) sesion.getAttribute("contexto");
		if (guardado == null) {
			Context raiz = new Context("raiz", null);
			KeyedCollection usuario = (KeyedCollection) Settings.getSettings().getElementAt("sesion");
			for (Enumeration e = usuario.getEnumeration(); e.hasMoreElements();) {
				DataElement campo = (DataElement) e.nextElement();
				raiz.setValueAt(campo.getName(), campo.getValue());
			}
			raiz.setValueAt("id_sesion", sesion.getId());
			guardado = new ObjetoSerializable(raiz);
			sesion.setAttribute("contexto", guardado);
			sesion.setAttribute("procesos", new HashMap<String, Proceso>());
		}
		return (Context) guardado.getObjeto();
	}

	private void procesar(HttpServletRequest req, HttpServletResponse res) throws IOException {
		OperacionPresentacion op = null;
		try {
			HttpSession sesion = req.getSession(true);
			Context raiz = contextoRaiz(sesion);
			Map<String, Proceso> procesos = (Map<String, Proceso>) sesion.getAttribute("procesos");
			String nombre = req.getParameter("proceso");
			Proceso pr;
			synchronized (procesos) {
				pr = procesos.get(nombre);
				if (pr == null) {
					pr = Proceso.crear(nombre, raiz);
					procesos.put(nombre, pr);
				}
			}
			synchronized (pr) {
				op = pr.instanciarOP(req.getParameter("operacion"));
				parameters2Context(req, res, op, req.getParameter("accion"));
				pr.ejecutarAccion(op, req.getParameter("accion"));
				req.setAttribute("proceso", pr);
				req.getRequestDispatcher("/WEB-INF/jsp/operacion.jsp").forward(req, res);
			}
		} catch (Exception e) {
			try {
				gestionarExcepcion(e, op, req, res, false, new BufferError());
			} catch (ServletException e2) {
				throw new IOException(e2);
			}
		}
	}

	/** Puts the request's fields, and the request itself as opRequest, into the operation's context. */
	public void parameters2Context(HttpServletRequest request, HttpServletResponse response,
			OperacionPresentacion operacion, String codigoAccion) throws BbvaException {
		Context contexto = operacion.getContext();
		for (Enumeration e = request.getParameterNames(); e.hasMoreElements();) {
			String nombre = (String) e.nextElement();
			contexto.addElement(new DataField(nombre, request.getParameter(nombre)));
		}
		contexto.addElement(new DataField("opRequest", request));
	}

	/** Shows the error page with the architecture's message for the exception. */
	public void gestionarExcepcion(Exception excepcion, OperacionPresentacion operacion, HttpServletRequest req,
			HttpServletResponse res, boolean b, BufferError buffer) throws ServletException, IOException {
		BbvaARQException error = BbvaARQException.tipificarExcepcion(null, excepcion);
		log(error.getMessage(), excepcion);
		req.setAttribute("error", error);
		req.setAttribute("operacion", operacion);
		res.setStatus(HttpServletResponse.SC_OK);
		req.getRequestDispatcher("/WEB-INF/jsp/error.jsp").forward(req, res);
	}
}
