<%@ page contentType="text/html; charset=UTF-8" import="com.ibm.dse.base.*,com.meltenix.ii.sf.operacion.*" %><%!
	static String esc(Object o) {
		return o == null ? "" : o.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
%><%--
	Own part of the page of tlcl_env_configurar_seleccion_op_multipais: in state 1 the form that configures
	the sending (execute) and in state 2 the upload of the file to TLCLFTHttpServlet, which saves it in the
	user's mailbox and redirects to urlEnvio (the envioDirecto link with the chosen order class).
--%><%
	Proceso pr = (Proceso) request.getAttribute("proceso");
	OperacionPresentacion op = pr.getOperacionAEjecutar();
	if ("1".equals(op.getEstado())) {
%>
<form method="post" id="execute"
      action="OperacionCBTFServlet?proceso=<%= esc(pr.getName()) %>&amp;operacion=<%= esc(op.getName()) %>&amp;accion=execute">
<fieldset><legend>Datos del envío</legend>
<% for (String campo : Definiciones.campos(op.getName(), "execute")) { %>
<label><%= esc(campo) %> <input name="<%= esc(campo) %>" type="text"></label>
<% } %>
<button type="submit">execute</button>
</fieldset>
</form>
<%
	} else if ("2".equals(op.getEstado()) && pr.getUrlData().get("envioDirecto") != null) {
		String envio = String.valueOf(pr.getUrlData().get("envioDirecto"));
		IndexedCollection clases = (IndexedCollection) op.getElementAt("listaClasesOrdenIncorp");
%>
<form method="post" enctype="multipart/form-data" action="TLCLFTHttpServlet" id="envioFichero">
<fieldset><legend>Envío del fichero</legend>
<label>Clase de orden <select name="urlEnvio" id="urlEnvio">
<% for (int i = 0; i < clases.size(); i++) {
	KeyedCollection clase = (KeyedCollection) clases.getElementAt(i); %>
<option value="<%= esc(envio + "&tipoOrden=" + clase.getValueAt("codClaseOrd")) %>"><%= esc(clase.getValueAt("codClaseOrd")) %> - <%= esc(clase.getValueAt("descClaseOrd")) %></option>
<% } %>
</select></label>
<label>Fichero <input name="fichero" type="file"></label>
<button type="submit">Enviar</button>
</fieldset>
</form>
<% } %>
