<%@ page contentType="text/html; charset=UTF-8" import="java.util.*,atae.es.web.bin.servidor.upload.ATAETransferedFileDetail" %><%!
	static String esc(Object o) {
		return o == null ? "" : o.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
%><%
	Hashtable datos = (Hashtable) request.getAttribute("datos");
%><!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>Ficheros recibidos</title></head>
<body>
<p><a href="index.jsp">Inicio</a></p>
<h1>Ficheros recibidos</h1>
<table id="ficheros" border="1">
<tr><th>campo</th><th>fichero</th><th>guardado como</th><th>directorio</th><th>tipo</th><th>bytes</th><th>fecha</th><th>resultado</th></tr>
<% if (datos != null) for (Iterator it = new TreeSet(datos.keySet()).iterator(); it.hasNext();) {
	String campo = (String) it.next();
	ATAETransferedFileDetail f = (ATAETransferedFileDetail) datos.get(campo); %>
<tr><td><%= esc(campo) %></td><td><%= esc(f.getFileNameSource()) %></td><td><%= esc(f.getFileNameTarget()) %></td><td><%= esc(f.getPath()) %></td><td><%= esc(f.getContentType()) %></td><td><%= esc(f.getLength()) %></td><td><%= esc(f.getTimeStamp()) %></td><td><%= esc(f.getTransferResult()) %></td></tr>
<% } %>
</table>
</body>
</html>
