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
<%= enlace("banner_carga_pr", "banner_carga_op", "iniciar") %>
<%= enlace("banner_borrar_pr", "banner_borrar_op", "iniciar") %>
<%= enlace("banner_descarga_pr", "banner_descarga_op", "iniciar") %>
<%= enlace("banner_cliente_pr", "banner_cliente_op", "iniciar") %>
<%= enlace("banner_cargados_pr", "banner_cargados_op", "iniciar") %>
<%= enlace("banner_alta_pr", "banner_alta_op", "iniciar") %>
<%= enlace("banner_marca_pr", "banner_marca_op", "iniciar") %>
<%= enlace("banner_clave_pr", "banner_clave_op", "mostrarMenu") %>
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
<%= enlace("tlcl_env_enviodirecto_pr_multipais", "tlcl_env_configurar_seleccion_op_multipais", "inicio") %>
</ul>

<h2>File transfer</h2>
<form method="post" enctype="multipart/form-data" action="bbva.upload.SimpleFileTransferServlet">
<fieldset><legend>Envío simple de ficheros</legend>
<label>dirTarget <input name="dirTarget" value="target/simple"></label> <input type="file" name="fichero">
<button type="submit">Enviar</button></fieldset>
</form>
<form method="post" enctype="multipart/form-data" action="ATAEFileTransferServlet?proceso=ft_ejemplo_pr&amp;operacion=ft_ejemplo_op&amp;accion=recibir">
<fieldset><legend>Envío a una operación (ejemplo)</legend>
<label>descripcion <input name="descripcion"></label> <input type="file" name="fichero">
<button type="submit">Enviar</button></fieldset>
</form>

<h2>Personas: datos básicos</h2>
<ul>
<%= enlace("datos_basicos_pr", "datos_basicos_op", "inicio") %>
<%= enlace("datos_basicos_actualizacion_pr", "circuito_clave_op", "mostrar") %>
</ul>

<h2>Banca móvil: alertas</h2>
<ul>
<%= enlace("banca_movil_alertas_pr", "banca_movil_alertas_consulta_op", "bancaMovil") %>
<%= enlace("banca_movil_alertas_pr", "banca_movil_personal_consulta_op", "bancaMovil") %>
</ul>
</body>
</html>
