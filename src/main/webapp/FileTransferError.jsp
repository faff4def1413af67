<%@ page contentType="text/html; charset=UTF-8" %><%
	Object error = request.getAttribute("error");
%><!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>Error en la transmisión</title></head>
<body>
<p><a href="index.jsp">Inicio</a></p>
<h1>Error en la transmisión</h1>
<p>Se ha producido un error en la transmisión de ficheros:</p>
<p id="error" style="color:red"><%= error == null ? "" : error.toString().replace("&", "&amp;").replace("<", "&lt;") %></p>
</body>
</html>
