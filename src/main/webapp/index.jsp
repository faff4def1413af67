<%@ page contentType="text/html; charset=UTF-8" %><%!
	static String enlace(String proceso, String operacion, String accion) {
		String url = "OperacionCBTFServlet?proceso=" + proceso + "&amp;operacion=" + operacion + "&amp;accion=" + accion;
		return "<li><a href=\"" + url + "\">" + operacion + "</a></li>";
	}
%><!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>Banca empresas y personas</title></head>
<body>
<h1>Banca empresas y personas</h1>

<h2>Administración de banners</h2>
<ul>
<%= enlace("banner_consulta_pr", "banner_consulta_op", "iniciar") %>
</ul>

<h2>Contingencia</h2>
<ul>
</ul>

<h2>Envío directo</h2>
<ul>
</ul>

<h2>File transfer</h2>
<ul>
</ul>

<h2>Personas: datos básicos</h2>
<ul>
</ul>

<h2>Banca móvil: alertas</h2>
<ul>
<%= enlace("banca_movil_alertas_pr", "banca_movil_alertas_consulta_op", "bancaMovil") %>
<%= enlace("banca_movil_alertas_pr", "banca_movil_personal_consulta_op", "bancaMovil") %>
</ul>
</body>
</html>
