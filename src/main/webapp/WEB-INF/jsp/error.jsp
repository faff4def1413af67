<%@ page contentType="text/html; charset=UTF-8" import="com.meltenix.ii.sf.base.*" %><%
	BbvaNGException error = (BbvaNGException) request.getAttribute("error");
	String mensaje = error.getMessage() == null ? "" : error.getMessage().replace("&", "&amp;").replace("<", "&lt;");
%><!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>Error</title></head>
<body>
<p><a href="index.jsp">Inicio</a></p>
<h1>Error<%= error.getParametroTitulo() == null ? "" : ": " + error.getParametroTitulo().replace("<", "&lt;") %></h1>
<p id="error" style="color:red"><%= mensaje %></p>
<% if (error.getParametroUrl() != null) { %><p><a href="<%= error.getParametroUrl().replace("\"", "&quot;") %>">Volver</a></p><% } %>
</body>
</html>
