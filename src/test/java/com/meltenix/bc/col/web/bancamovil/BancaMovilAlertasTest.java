/*
 * Drives the mobile banking alerts process through OperacionCBTFServlet and checks page fields and
 * the host calls recorded in the journal. Navegador.diario() returns everything the host has
 * received so far, so a test notes its length before a step and inspects only what follows.
 * Session values such as the device type and the client state come from the shared Settings. A
 * properties file under target/host replaces one host answer. Each test puts back what it changed
 * in finally. The process runs consulta (reads the contact email), then confirmar (copies fields
 * by the chosen option), then realizar (operation key, fraud check, then the email update).
 */
package com.meltenix.bc.col.web.bancamovil;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.dse.base.Settings;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import pruebas.Navegador;

class BancaMovilAlertasTest {
	/**
	 * Each request appends the operation suffix and its accion to this prefix.
	 */
	private static final String PR = "OperacionCBTFServlet?proceso=banca_movil_alertas_pr&operacion=banca_movil_alertas_";

	/** What the host received since the given point of its journal. */
	private static String diarioDesde(int inicio) throws Exception {
		return Navegador.diario().substring(inicio);
	}

	/**
	 * LinkedHashMap keeps the fields in insertion order, so every run posts them in the same
	 * order.
	 */
	private static String confirmar(Navegador n, String opcion, String nuevo, String anterior, String prefijo, String numero)
			throws Exception {
		Map<String, String> campos = new LinkedHashMap<String, String>();
		campos.put("OpStrRadioSeleccion", opcion);
		campos.put("OpNvoCorreo", nuevo);
		campos.put("OpCorreoAnt", anterior);
		campos.put("OpStrPrefijoTelefonoM", prefijo);
		campos.put("OpStrNumeroTelefonoM", numero);
		return n.post(PR + "confirmar_op&accion=confirmar", campos);
	}

	/**
	 * The operation key is posted together with an empty opc field.
	 */
	private static String realizar(Navegador n, String clave) throws Exception {
		Map<String, String> campos = new LinkedHashMap<String, String>();
		campos.put("claveOperacion", clave);
		campos.put("opc", "");
		return n.post(PR + "realizar_op&accion=realizar", campos);
	}

	@Test
	void consultaTraeElCorreoDeContactoDelHost() throws Exception {
		// The journal length before the first page marks where this test's host calls begin.
		int inicio = Navegador.diario().length();
		Navegador n = new Navegador();
		String pagina = n.get(PR + "consulta_op&accion=bancaMovil");
		assertEquals("VALIDAR", Navegador.valor(pagina, "estado"));
		assertEquals("cliente@ejemplo.com", Navegador.valor(pagina, "OpNvoCorreo"));
		assertTrue(pagina.contains("id=\"continuar\""));
		assertTrue(diarioDesde(inicio).contains("act_correo_om|Entrada.BCODAUX1=S|Entrada.BCODAUX2=2"));

		// cambiaEstado runs on the same browser, so it acts on the process the consulta just
		// started.
		pagina = n.get(PR + "consulta_op&accion=cambiaEstado");
		assertEquals("1", Navegador.valor(pagina, "estado"));
		assertEquals("1", Navegador.valor(pagina, "estadoProceso"));
	}

	@Test
	void confirmarCopiaLosCamposSegunLaOpcion() throws Exception {
		Navegador n = new Navegador();
		n.get(PR + "consulta_op&accion=bancaMovil");
		// Option 1 with a new email moves the process to step 2, and the page offers continuar and
		// ayuda.
		String pagina = confirmar(n, "1", "nuevo@ejemplo.com", "cliente@ejemplo.com", "", "");
		assertEquals("1", Navegador.valor(pagina, "estado"));
		assertEquals("2", Navegador.valor(pagina, "estadoProceso"));
		assertTrue(pagina.contains("id=\"continuar\"") && pagina.contains("id=\"ayuda\""));

		// The same browser keeps one process, so each later option starts from the fields the
		// earlier options left there. That is why phone 3 stays blank and the indicator keeps
		// option 2's value.
		pagina = confirmar(n, "3", "", "", "", "");
		assertEquals(" ", Navegador.valor(pagina, "OpStrNumeroTelefono3"));
		assertEquals("O", Navegador.valor(pagina, "OpStrIndicadorPe001"));
		// option 2 takes the phone 3 that option 3 cleared in the process, and keeps the mobile typed
		pagina = confirmar(n, "2", "", "", "301", "5551234");
		assertEquals(" ", Navegador.valor(pagina, "OpStrNumeroTelefono3"));
		assertEquals("5551234", Navegador.valor(pagina, "OpStrNumeroTelefonoM"));
		// option 4 clears the phones; the process kept option 2's indicator
		pagina = confirmar(n, "4", "", "", "301", "5551234");
		assertEquals(" ", Navegador.valor(pagina, "OpStrNumeroTelefonoM"));
		assertEquals("S", Navegador.valor(pagina, "OpStrIndicadorPe001"));

		// ayuda shows the help state. volver on the same operation returns to state 1.
		pagina = n.get(PR + "confirmar_op&accion=ayuda");
		assertEquals("AYUDA", Navegador.valor(pagina, "estado"));
		assertTrue(pagina.contains("id=\"confirmacionOper\""));
		assertEquals("1", Navegador.valor(n.get(PR + "confirmar_op&accion=volver"), "estado"));
	}

	@Test
	void realizarCambiaElCorreoTrasLaComprobacionDeFraude() throws Exception {
		Navegador n = new Navegador();
		n.get(PR + "consulta_op&accion=bancaMovil");
		confirmar(n, "1", "nuevo@ejemplo.com", "cliente@ejemplo.com", "", "");
		// The mark is taken after confirmar, so only the host calls made by realizar are
		// inspected.
		int inicio = Navegador.diario().length();
		String pagina = realizar(n, "1234");
		assertEquals("1", Navegador.valor(pagina, "estado"));
		assertEquals("3", Navegador.valor(pagina, "estadoProceso"));
		String diario = diarioDesde(inicio);
		// The fds_om DATOS block carries the old email as EMAIL and the new one as EMAIL_2, with
		// the user name and the mobile number.
		assertTrue(diario.contains("fds_om|Entrada.ARG0=co_bbva_dataupdate|Entrada.DATOS={"), diario);
		assertTrue(diario.contains("EMAIL=cliente@ejemplo.com") && diario.contains("EMAIL_2=nuevo@ejemplo.com")
				&& diario.contains("USERNAME=usuario1,") && diario.contains("MOBILE=3005550001"), diario);
		// The update posts the new email in BPAGINAC with BCODAUX1=A, where the consulta sent S.
		assertTrue(diario.contains("act_correo_om|Entrada.BINDPAGI=|Entrada.BCODAUX1=A|Entrada.BINDAUX2=1"
				+ "|Entrada.BCODAUX2=2|Entrada.BPAGINAC=nuevo@ejemplo.com"), diario);
	}

	@Test
	void personalizaPasaPorSusCuatroEstados() throws Exception {
		Navegador n = new Navegador();
		String[] acciones = { "bancaMovil", "alerta", "confirmacion", "realizado" };
		// For each index i the expected estado is i + 1: bancaMovil 1, alerta 2, confirmacion 3,
		// realizado 4. The process state stays 1 throughout.
		for (int i = 0; i < acciones.length; i++) {
			String pagina = n.get("OperacionCBTFServlet?proceso=banca_movil_alertas_pr&operacion=banca_movil_personal_consulta_op&accion="
					+ acciones[i]);
			assertEquals(String.valueOf(i + 1), Navegador.valor(pagina, "estado"));
			assertEquals("1", Navegador.valor(pagina, "estadoProceso"));
		}
	}

	@Test
	void consultaSinDispositivoClienteInactivoYErrorDelHost() throws Exception {
		// Settings are read by every session made afterwards, so each change is undone in finally
		// before the next case runs.
		Settings.getSettings().setValueAt("sesion.s_tip_dispositivo", "ND");
		try {
			String pagina = new Navegador().get(PR + "consulta_op&accion=bancaMovil");
			assertTrue(Navegador.valor(pagina, "error").startsWith("7777: "), pagina);
		} finally {
			Settings.getSettings().setValueAt("sesion.s_tip_dispositivo", "SMS");
		}
		// An inactive client, I, gets state ALTAOPER with process state 0 instead of the email
		// query.
		Settings.getSettings().setValueAt("sesion.s_IdEstCliente", "I");
		try {
			String pagina = new Navegador().get(PR + "consulta_op&accion=bancaMovil");
			assertEquals("ALTAOPER", Navegador.valor(pagina, "estado"));
			assertEquals("0", Navegador.valor(pagina, "estadoProceso"));
		} finally {
			Settings.getSettings().setValueAt("sesion.s_IdEstCliente", "A");
		}
		// Writing act_correo_om.properties makes the host return an error code and description.
		// The description becomes the page's error and estado becomes ERROR. The file is deleted
		// in finally so later tests get the normal answer.
		Path respuesta = Paths.get("target/host/act_correo_om.properties");
		Files.createDirectories(respuesta.getParent());
		Files.write(respuesta, "OMComun.CodigoError=KGE0123\nOMComun.DescripcionError=Cliente sin correo\n".getBytes("UTF-8"));
		try {
			String pagina = new Navegador().get(PR + "consulta_op&accion=bancaMovil");
			assertEquals("ERROR", Navegador.valor(pagina, "estado"));
			assertEquals("Cliente sin correo", Navegador.valor(pagina, "error"));
		} finally {
			Files.delete(respuesta);
		}
	}

	@Test
	void realizarConClaveErroneaOFraudeNoCambiaElCorreo() throws Exception {
		Navegador n = new Navegador();
		n.get(PR + "consulta_op&accion=bancaMovil");
		confirmar(n, "1", "nuevo@ejemplo.com", "cliente@ejemplo.com", "", "");
		int inicio = Navegador.diario().length();
		// 9999 is not the operation key 1234, so realizar stops with 0301.
		String pagina = realizar(n, "9999");
		assertEquals("ERROR", Navegador.valor(pagina, "estado"));
		assertTrue(Navegador.valor(pagina, "error").startsWith("0301: "));

		Path respuesta = Paths.get("target/host/fds_om.properties");
		Files.createDirectories(respuesta.getParent());
		// FRAUDE=SI in the fds_om answer makes the check decline the second attempt, which uses
		// the right key.
		Files.write(respuesta, "Salida.FRAUDE=SI\n".getBytes("UTF-8"));
		try {
			pagina = realizar(n, "1234");
		} finally {
			Files.delete(respuesta);
		}
		assertEquals("ERROR", Navegador.valor(pagina, "estado"));
		assertTrue(Navegador.valor(pagina, "error").startsWith("En este momento su operaci\u00f3n no puede ser realizada"));
		// The journal since the mark starts with fds_om, so the wrong-key attempt made no host
		// call. The declined check is logged through log_fds_om, and the email update never runs.
		String diario = diarioDesde(inicio);
		assertTrue(diario.startsWith("fds_om|"), diario);
		assertTrue(diario.contains("log_fds_om|Entrada.CODIGO-ACCESO=Transaccion declinada por FDS"), diario);
		assertFalse(diario.contains("act_correo_om|"), diario);
	}
}
