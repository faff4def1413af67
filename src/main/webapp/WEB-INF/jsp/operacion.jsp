<%@ page contentType="text/html; charset=UTF-8" import="java.util.*,com.ibm.dse.base.*,com.meltenix.ii.sf.operacion.*" %><%!
	static String esc(Object o) {
		return o == null ? "" : o.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** The fields of a collection as rows (name, value); an indexed collection as a table of its own. */
	static void campos(StringBuilder out, String prefijo, KeyedCollection kc) {
		for (Enumeration e = kc.getEnumeration(); e.hasMoreElements();) {
			DataElement el = (DataElement) e.nextElement();
			String nombre = prefijo + el.getName();
			if (el instanceof KeyedCollection) {
				campos(out, nombre + ".", (KeyedCollection) el);
			} else if (el instanceof IndexedCollection) {
				out.append("<tr><th>").append(esc(nombre)).append("</th><td>");
				tabla(out, nombre, (IndexedCollection) el);
				out.append("</td></tr>");
			} else if (!(el.getValue() instanceof javax.servlet.ServletRequest)) {
				out.append("<tr><th>").append(esc(nombre)).append("</th><td id=\"").append(esc(nombre)).append("\">")
						.append(esc(el.getValue())).append("</td></tr>");
			}
		}
	}

	static void tabla(StringBuilder out, String nombre, IndexedCollection ic) {
		Set<String> columnas = new LinkedHashSet<String>();
		for (int i = 0; i < ic.size(); i++) {
			if (ic.getElementAt(i) instanceof KeyedCollection) {
				for (Enumeration e = ((KeyedCollection) ic.getElementAt(i)).getEnumeration(); e.hasMoreElements();) {
					columnas.add(((DataElement) e.nextElement()).getName());
				}
			}
		}
		out.append("<table class=\"lista\" id=\"").append(esc(nombre)).append("\" border=\"1\"><tr>");
		for (String c : columnas) out.append("<th>").append(esc(c)).append("</th>");
		out.append("</tr>");
		for (int i = 0; i < ic.size(); i++) {
			out.append("<tr>");
			for (String c : columnas) {
				Object v = null;
				try { v = ((KeyedCollection) ic.getElementAt(i)).getValueAt(c); } catch (Exception ex) { }
				out.append("<td>").append(esc(v)).append("</td>");
			}
			out.append("</tr>");
		}
		out.append("</table>");
	}
%><%
	Proceso pr = (Proceso) request.getAttribute("proceso");
	OperacionPresentacion op = pr.getOperacionAEjecutar();
	Object error = op.getContext().getValueAt("Error");
	StringBuilder datos = new StringBuilder();
	campos(datos, "", op.getContext());
%><!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title><%= esc(op.getName()) %></title></head>
<body>
<p><a href="index.jsp">Inicio</a></p>
<h1><%= esc(pr.getName()) %> / <%= esc(op.getName()) %></h1>
<p>Estado de la operación: <b id="estado"><%= esc(op.getEstado()) %></b>,
   estado del proceso: <b id="estadoProceso"><%= esc(pr.getEstado()) %></b></p>
<% if ("ERROR".equals(op.getEstado()) && error != null) { %><p id="error" style="color:red"><%= esc(error) %></p><% } %>
<h2>Datos</h2>
<table border="1"><%= datos %></table>
<h2>Acciones</h2>
<%
	List<String> claves = new ArrayList<String>(pr.getUrlData().keySet());
	Collections.sort(claves);
	for (String clave : claves) {
		String url = String.valueOf(pr.getUrlData().get(clave));
		String operacion = url.replaceAll(".*[?&]operacion=([^&]*).*", "$1");
		String accion = url.replaceAll(".*[?&]accion=([^&]*).*", "$1");
		String[] campos = Definiciones.campos(operacion, accion);
		boolean fichero = Arrays.toString(campos).contains("@");
%>
<form method="post" action="<%= esc(url) %>"<%= fichero ? " enctype=\"multipart/form-data\"" : "" %> id="<%= esc(clave) %>">
<fieldset><legend><%= esc(clave) %></legend>
<% for (String campo : campos) { String n = campo.replace("@", ""); %>
<label><%= esc(n) %> <input name="<%= esc(n) %>" type="<%= campo.startsWith("@") ? "file" : "text" %>"></label>
<% } %>
<button type="submit"><%= esc(clave) %></button>
</fieldset>
</form>
<% } %>
<% String vista = Definiciones.get(op.getName() + ".vista"); if (vista != null) { %><jsp:include page="<%= vista %>"/><% } %>
</body>
</html>
