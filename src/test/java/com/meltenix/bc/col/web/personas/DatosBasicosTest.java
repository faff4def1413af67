/*
 * Drives the personal data processes through the browser: the evidence questionnaire, basic data,
 * activity data, financial data, and the key circuit of the update process. It checks page fields
 * and the exact host calls recorded in the journal. Helpers at the end change a session setting
 * and return its old value, replace a host answer with a file, answer all three questions, and
 * read where an open descriptor points. Each test undoes these in finally. The journal is marked
 * with diario().length() just before the step under test, so only that step's calls are compared.
 */
package com.meltenix.bc.col.web.personas;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static pruebas.Navegador.diario;

import com.ibm.dse.base.Settings;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

import pruebas.Navegador;

class DatosBasicosTest {
	static final String PR = "OperacionCBTFServlet?proceso=datos_basicos_pr&operacion=";
	static final String ACT = "OperacionCBTFServlet?proceso=datos_basicos_actualizacion_pr&operacion=";
	/**
	 * Today's date in the yyyy/MM/dd form the confirmation page shows, computed once when the
	 * class loads.
	 */
	static final String HOY = new SimpleDateFormat("yyyy/MM/dd").format(new Date());

	@Test
	void cuestionarioEvidenteAprobado() throws Exception {
		// With s_eai_tjc_estado set to SINTJC, the inicio page opens the questionnaire (state 3)
		// on its first question.
		String antes = usuario("s_eai_tjc_estado", "SINTJC");
		try {
			Navegador n = new Navegador();
			String p = n.get(PR + "datos_basicos_op&accion=inicio");
			assertEquals("3", Navegador.valor(p, "estado"));
			// tramaResp is three fixed-width parts joined together. It is sent back unchanged at
			// the start of BTRAMAMQ below.
			assertEquals("1000000012345678" + "00004521" + "         987654", Navegador.valor(p, "tramaResp"));
			assertEquals("1", Navegador.valor(p, "Num"));
			assertTrue(p.contains("¿En qué ciudad expidieron su cédula?") && p.contains("id=\"continuar\""), p);
			int desde = diario().length();
			p = responder(n, "0");
			assertEquals("1", Navegador.valor(p, "estado"));
			assertTrue(p.contains("id=\"datosbasicos\"") && p.contains("id=\"financiera\""), p);
			// BTRAMAMQ is tramaResp followed by each question's order and answer: 01+2, 02+1, 03+2
			// gives 012021032.
			assertTrue(diario().substring(desde).startsWith("respuesta_evidente_om|Entrada.BTRAMAMQ=1000000012345678"
					+ "00004521         987654012021032|Entrada.BLIBRE01=3\n"), diario());
		} finally {
			usuario("s_eai_tjc_estado", antes);
		}
	}

	@Test
	void cuestionarioEvidenteFallidoTresVeces() throws Exception {
		String antes = usuario("s_eai_tjc_estado", "SINTJC");
		// CODRTA=07 with CODAPRO=00 makes the answers fail. The page then shows the questions
		// again with intentos 1, after a new consulta_evidente_om with BASUNPRO=P.
		Path respuesta = host("respuesta_evidente_om", "Salida.CODRTA=07\nSalida.CODAPRO=00\n");
		try {
			Navegador n = new Navegador();
			n.get(PR + "datos_basicos_op&accion=inicio");
			int desde = diario().length();
			String p = responder(n, "0");
			assertEquals("3", Navegador.valor(p, "estado"));
			assertEquals("1", Navegador.valor(p, "intentos"));
			assertEquals("1", Navegador.valor(p, "Num"));
			assertTrue(diario().substring(desde).contains("consulta_evidente_om|Entrada.BASUNPRO=P|"));
			// Answering again with 2 failures already counted ends the process in ERROR.
			assertEquals("ERROR", Navegador.valor(responder(n, "2"), "estado"));
		} finally {
			Files.delete(respuesta);
			usuario("s_eai_tjc_estado", antes);
		}
	}

	@Test
	void datosBasicosConsultaConfirmaYActualiza() throws Exception {
		Navegador n = new Navegador();
		String p = n.get(PR + "basicos_op&accion=continuar");
		assertEquals("1", Navegador.valor(p, "estado"));
		assertEquals("MARIA FERNANDA", Navegador.valor(p, "nombre"));
		assertEquals("000000012345678", Navegador.valor(p, "docid"));
		// The birth date shown in three fields reaches the host below as 1985-04-17.
		assertEquals("17/04/1985", Navegador.valor(p, "fnacd") + "/" + Navegador.valor(p, "fnacmes") + "/" + Navegador.valor(p, "fnacanio"));
		assertEquals("31", Navegador.valor(p, "DiaV"));
		assertTrue(p.contains("<td>169</td><td>COLOMBIA</td>") && p.contains("<td>11</td><td>001</td><td>BOGOTA D.C.</td>"), p);
		assertFalse(p.contains("SIN DEPARTAMENTO"));
		p = n.post(PR + "basicos_op&accion=confirmacion", Map.of("EstadoC", "S", "TituloP", "003", "NivelEst", "005"));
		assertEquals("2", Navegador.valor(p, "estado"));
		assertEquals(HOY, Navegador.valor(p, "fecha"));
		int desde = diario().length();
		p = n.post(PR + "basicos_op&accion=realiza", Map.of("claveOperacion", "1234"));
		assertEquals("3", Navegador.valor(p, "estado"));
		assertEquals("si", Navegador.valor(p, "flagbasicos"));
		// Name, sex and document travel as read from the host. The three fields posted at
		// confirmacion appear as ESTCIVIL, CNO and CODESTUD.
		assertTrue(diario().substring(desde).startsWith("datos_basicos_mod_om|Entrada.FENACIMI=1985-04-17|Entrada.FEJUSTIF=9999-12-31"
				+ "|Entrada.NOMBRE=MARIA FERNANDA|Entrada.SEXO=F|Entrada.CODIDENT=1|Entrada.CLAIDENT=000000012345678"), diario());
		assertTrue(diario().substring(desde).contains("|Entrada.ESTCIVIL=S|Entrada.PETCGDN=11|Entrada.PETCGMN=001"
				+ "|Entrada.PETNACN=169|Entrada.PECNACE=169|Entrada.PECNACIO=169|Entrada.CNO=003|Entrada.CODESTUD=005\n"));
	}

	@Test
	void datosDeActividadConsultaYActualiza() throws Exception {
		Navegador n = new Navegador();
		String p = n.get(PR + "datos_actividad_op&accion=continuar");
		assertEquals("1", Navegador.valor(p, "estado"));
		assertEquals("47/471", Navegador.valor(p, "ACECOEMP") + "/" + Navegador.valor(p, "ACGRUEMP"));
		assertEquals("2015", Navegador.valor(p, "Anio"));
		assertTrue(p.contains("<td>1</td><td>ASALARIADO A TERMINO INDEFINIDO</td>") && p.contains("<td>GER</td><td>GERENTE</td>")
				&& p.contains("<td>00000004711</td><td>4711</td>"), p);
		assertEquals("2", Navegador.valor(n.post(PR + "datos_actividad_op&accion=confirmacion", Map.of("PUESTO", "GER")), "estado"));
		int desde = diario().length();
		p = n.post(PR + "datos_actividad_op&accion=realiza", Map.of("claveOperacion", "1234"));
		assertEquals("3", Navegador.valor(p, "estado"));
		assertEquals("si", Navegador.valor(p, "flagactividad"));
		// The whole journal tail is compared, so the update is the only host call realiza makes
		// and its field order is fixed.
		assertEquals("datos_actividad_mod_om|Entrada.ANTEMPLE=2015-02-01|Entrada.SITULABO=1|Entrada.CENTRABA=COMERCIALIZADORA ANDINA S.A.S."
				+ "|Entrada.NROIDEM=000000900123456|Entrada.ESSOCIO=N|Entrada.PUESTO=GER|Entrada.ACTOGIRO=00000004711"
				+ "|Entrada.CODIDEM=N|Entrada.DIGIDEM=7\n", diario().substring(desde));
	}

	@Test
	void actividadSinAntiguedadNiNumeroDelEmpleador() throws Exception {
		// This answer holds only SITULABO and ACTOGIRO. Missing seniority shows as 01/01/0001 and
		// goes to the host as 0001-01-01. The missing employer number goes as fifteen zeros.
		Path respuesta = host("datos_actividad_om", "Salida.SITULABO=1\nSalida.ACTOGIRO=00000004711\n");
		try {
			Navegador n = new Navegador();
			String p = n.get(PR + "datos_actividad_op&accion=continuar");
			assertEquals("01/01/0001", Navegador.valor(p, "Dia") + "/" + Navegador.valor(p, "Mes") + "/" + Navegador.valor(p, "Anio"));
			int desde = diario().length();
			assertEquals("3", Navegador.valor(n.post(PR + "datos_actividad_op&accion=realiza", Map.of("claveOperacion", "1234")), "estado"));
			String enviado = diario().substring(desde);
			assertTrue(enviado.startsWith("datos_actividad_mod_om|Entrada.ANTEMPLE=0001-01-01|")
					&& enviado.contains("|Entrada.NROIDEM=000000000000000|"), enviado);
		} finally {
			Files.delete(respuesta);
		}
	}

	@Test
	void losCatalogosQuedanCerradosTrasCadaConsulta() throws Exception {
		Navegador n = new Navegador();
		for (String op : new String[] { "basicos_op", "datos_actividad_op", "datos_financieros_op" }) {
			assertEquals("1", Navegador.valor(n.get(PR + op + "&accion=continuar"), "estado"));
		}
		// /proc/self/fd lists this process's open descriptors on Linux. After the three queries
		// none may point under resources/personas/, so every catalog file read to build the lists
		// has been closed.
		try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
			assertEquals(0, fds.filter(fd -> destino(fd).contains("resources/personas/")).count());
		}
	}

	@Test
	void datosFinancierosConsultaYActualiza() throws Exception {
		Navegador n = new Navegador();
		String p = n.get(PR + "datos_financieros_op&accion=continuar");
		assertEquals("1", Navegador.valor(p, "estado"));
		assertEquals("31/12/2025", Navegador.valor(p, "diacorte") + "/" + Navegador.valor(p, "mescorte") + "/" + Navegador.valor(p, "aniocorte"));
		assertEquals("4500000", Navegador.valor(p, "INGRNOMI"));
		assertTrue(p.contains("<td>01</td><td>SALARIO</td>"), p);
		p = n.post(PR + "datos_financieros_op&accion=confirmacion", Map.of("INGROTRO", "800000"));
		assertEquals(HOY, Navegador.valor(p, "fecha"));
		int desde = diario().length();
		p = n.post(PR + "datos_financieros_op&accion=realiza", Map.of("claveOperacion", "1234"));
		assertEquals("3", Navegador.valor(p, "estado"));
		assertEquals("si", Navegador.valor(p, "flagfinancieros"));
		String enviado = diario().substring(desde);
		// INGROTRO posted at confirmacion reaches the host as 800000, while the other incomes keep
		// the values read.
		assertTrue(enviado.startsWith("datos_financieros_mod_om|Entrada.FECVTAS=2025-12-31|Entrada.INGRNOMI=4500000|Entrada.INGRVARS=0"
				+ "|Entrada.INGROTRO=800000|") && enviado.endsWith("|Entrada.PROCREC=01|Entrada.VENTANUA=0|Entrada.JUST-OTROS=ARRIENDO DE UN LOCAL\n"), enviado);
	}

	@Test
	void circuitoClaveValidaEncadenaYActualizaSinPedirClave() throws Exception {
		Navegador n = new Navegador();
		assertEquals("1", Navegador.valor(n.get(ACT + "circuito_clave_op&accion=mostrar"), "estado"));
		assertEquals("AYUDA", Navegador.valor(n.get(ACT + "circuito_clave_op&accion=ayuda"), "estado"));
		// A valid key in the circuit chains straight to basicos_op of the update process, in state
		// 1, with the query already done.
		String p = n.post(ACT + "circuito_clave_op&accion=validar", Map.of("claveOperacion", "1234"));
		assertTrue(p.contains("<h1>datos_basicos_actualizacion_pr / basicos_op</h1>"), p);
		assertEquals("1", Navegador.valor(p, "estado"));
		assertEquals("1", Navegador.valor(p, "estadoProceso"));
		assertEquals("MARIA FERNANDA", Navegador.valor(p, "nombre"));
		int desde = diario().length();
		// This confirmacion sends datos_basicos_mod_om at once without asking for the key. It then
		// tries to chain to datos_direcciones_op and shows 0102, although the update has already
		// gone out.
		p = n.post(ACT + "basicos_op&accion=confirmacion", Map.of("EstadoC", "C", "TituloP", "002", "NivelEst", "004"));
		assertEquals("0102: La operación datos_direcciones_op no forma parte de esta aplicación", Navegador.valor(p, "error"));
		assertTrue(diario().substring(desde).matches("datos_basicos_mod_om\\|.*\\|Entrada.ESTCIVIL=C\\|.*\n"), diario());
	}

	@Test
	void sinDispositivoOClienteInactivoNoSeConsulta() throws Exception {
		// With device ND, both the direct query and the circuit validation stop with 7777.
		String antes = usuario("s_tip_dispositivo", "ND");
		try {
			Navegador n = new Navegador();
			String p = n.get(PR + "basicos_op&accion=continuar");
			assertEquals("7777: El cliente no tiene un dispositivo registrado para operar", Navegador.valor(p, "error"));
			n.get(ACT + "circuito_clave_op&accion=mostrar");
			p = n.post(ACT + "circuito_clave_op&accion=validar", Map.of("claveOperacion", "1234"));
			assertTrue(Navegador.valor(p, "error").startsWith("7777"), p);
		} finally {
			usuario("s_tip_dispositivo", antes);
		}
		// An inactive client gets VALIDAR on activity and financial data. The circuit stays on
		// circuito_clave_op in VALIDAR instead of chaining.
		antes = usuario("s_IdEstCliente", "I");
		try {
			Navegador n = new Navegador();
			assertEquals("VALIDAR", Navegador.valor(n.get(PR + "datos_actividad_op&accion=continuar"), "estado"));
			assertEquals("VALIDAR", Navegador.valor(n.get(PR + "datos_financieros_op&accion=continuar"), "estado"));
			n.get(ACT + "circuito_clave_op&accion=mostrar");
			String p = n.post(ACT + "circuito_clave_op&accion=validar", Map.of("claveOperacion", "1234"));
			assertTrue(p.contains("/ circuito_clave_op</h1>") && "VALIDAR".equals(Navegador.valor(p, "estado")), p);
		} finally {
			usuario("s_IdEstCliente", antes);
		}
	}

	@Test
	void claveErradaNoActualizaNiEncadena() throws Exception {
		Navegador n = new Navegador();
		n.get(PR + "basicos_op&accion=continuar");
		int desde = diario().length();
		String p = n.post(PR + "basicos_op&accion=realiza", Map.of("claveOperacion", "9999"));
		assertEquals("ERROR", Navegador.valor(p, "estado"));
		assertEquals("0301: La clave de operaciones no es correcta", Navegador.valor(p, "error"));
		n.get(ACT + "circuito_clave_op&accion=mostrar");
		p = n.post(ACT + "circuito_clave_op&accion=validar", Map.of("claveOperacion", "4321"));
		assertTrue(p.contains("/ circuito_clave_op</h1>") && "ERROR".equals(Navegador.valor(p, "estado")), p);
		// Neither the wrong key at realiza nor the wrong key in the circuit sent anything to the
		// host.
		assertEquals("", diario().substring(desde));
	}

	/** Three answers to the questionnaire, with the failures so far. */
	static String responder(Navegador n, String intentos) throws Exception {
		String p = null;
		// Questions 01 to 03 are answered in order, question 02 with 1 and the others with 2. Only
		// the page after the third answer is returned.
		for (String orden : new String[] { "01", "02", "03" }) {
			p = n.post(PR + "datos_basicos_op&accion=preguntas", Map.of("preg", orden, "resp", orden.equals("02") ? "1" : "2",
					"ordenpreg", orden, "intentos", intentos));
		}
		return p;
	}

	/** Changes a field of the signed-in user for sessions made afterwards; gives the old value. */
	static String usuario(String campo, String valor) throws Exception {
		// Settings is global, so sessions created afterwards read the new value and callers put
		// the old one back in finally. The cast throws ClassCastException if the setting is not a
		// String.
		String antes = (String) Settings.getSettings().getValueAt("sesion." + campo);
		Settings.getSettings().setValueAt("sesion." + campo, valor);
		return antes;
	}

	/** The file an open descriptor of this process points at, or "" once it is gone. */
	static String destino(Path fd) {
		// Any failure, not only a vanished descriptor, yields "", which never counts as a match.
		try {
			return Files.readSymbolicLink(fd).toString();
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Writes the answer of one host call as target/host/<om>.properties, replacing any earlier
	 * content. It returns the path so the caller can delete it in finally.
	 */
	static Path host(String om, String respuesta) throws Exception {
		Path f = Paths.get("target/host", om + ".properties");
		Files.createDirectories(f.getParent());
		return Files.write(f, respuesta.getBytes("UTF-8"));
	}

}
