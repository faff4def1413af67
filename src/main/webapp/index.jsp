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
<%= enlace("conti_anade_pr", "conti_anade_op", "inicio") %>
<%= enlace("conti_borra_pr", "conti_borra_op", "inicio") %>
<%= enlace("conti_modifica_pr", "conti_modifica_op", "inicio") %>
<%= enlace("conti_consulta_pr", "conti_consulta_op", "inicio") %>
<%= enlace("conti_audi_pr", "conti_audi_op", "inicio") %>
<%= enlace("conti_agrupar_pr", "conti_agrupar_op", "inicio") %>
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
</ul>
</body>
</html>
