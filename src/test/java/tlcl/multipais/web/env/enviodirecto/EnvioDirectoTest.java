/*
 * Integration tests for the direct sending of a payment file through the running web application.
 * Each test first uses limpiar to clear the database rows and pick the mailbox folder for its own
 * reference. It then drives the pages with a Navegador, whose session carries the configuration
 * from OperacionCBTFServlet to the upload at TLCLFTHttpServlet. Finally it checks the result page,
 * the file under target/buzones/0026/0082/<mailbox> and the rows in the audit, mailbox and archive
 * tables.
 */
package tlcl.multipais.web.env.enviodirecto;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.meltenix.ii.sf.modelo.ConsultaBD;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import pruebas.Navegador;

class EnvioDirectoTest {
	/**
	 * The action name is appended: "inicio" opens the selection and "execute" submits it.
	 */
	private static final String URL = "OperacionCBTFServlet?proceso=tlcl_env_enviodirecto_pr_multipais&operacion=tlcl_env_configurar_seleccion_op_multipais&accion=";
	/** Two payments (records x21) and the total record (x91) with 1500.00 in cents at columns 24-39. */
	private static final byte[] FICHERO = ("1000HEADER\r\n121PAGO UNO\r\n121PAGO DOS\r\n191" + "0".repeat(21) + "000000000150000\r\n")
			.getBytes(StandardCharsets.US_ASCII);

	/** Configures the sending in a new session, then uploads the file with the page's NOM link; gives the result page. */
	private static String enviar(Navegador n, String referencia, String registros) throws Exception {
		// The start page must answer estado 1 before the configuration is posted in the same
		// session.
		assertEquals("1", Navegador.valor(n.get(URL + "inicio"), "estado"));
		Map<String, String> datos = new HashMap<>();
		datos.put("referencia", referencia);
		// The upload is checked against this record count: FICHERO holds two x21 records, so "2"
		// passes and "3" is rejected. An empty value ends in a NumberFormatException.
		datos.put("numr", registros);
		// The value 1500 matches the 150000 cents in FICHERO's total record.
		datos.put("valora", "1500");
		String pagina = n.post(URL + "execute", datos);
		assertEquals("2", Navegador.valor(pagina, "estado"));
		assertTrue(pagina.contains("<td>PNS</td>") && pagina.contains("id=\"envioFichero\""), pagina);
		// The upload URL sits HTML-escaped in a value attribute ending in tipoOrden=NOM, so &amp;
		// is turned back into & before it is posted as urlEnvio.
		Matcher m = Pattern.compile("value=\"([^\"]*tipoOrden=NOM)\"").matcher(pagina);
		assertTrue(m.find(), pagina);
		return n.postFichero("TLCLFTHttpServlet", Collections.singletonMap("urlEnvio", m.group(1).replace("&amp;", "&")),
				"fichero", "pagosnomina.txt", FICHERO);
	}

	/**
	 * Deletes earlier rows for the reference and returns its mailbox, "00260082" plus the
	 * reference (for example "00260082ED5OK"). It also creates the folder the upload writes into.
	 */
	private static String limpiar(String referencia) throws Exception {
		String buzon = "00260082" + referencia;
		new File("target/buzones/0026/0082").mkdirs();
		try (Connection c = ConsultaBD.getConexionBBVNet()) {
			c.createStatement().execute("DELETE FROM TLNE.TTLNEAUD WHERE COD_REFERENCIA = '" + referencia + "'");
			c.createStatement().execute("DELETE FROM BDBZ.TBDBZITE WHERE DES_EMISOR = '" + buzon + "'");
			c.createStatement().execute("DELETE FROM TLNE.TLNEARC WHERE COD_BUZON = '" + buzon + "'");
		}
		return buzon;
	}

	/**
	 * Asserts that the query gives at least one row and leaves the cursor on the first one; the
	 * SQL is the failure message.
	 */
	private static ResultSet fila(Connection c, String sql) throws Exception {
		ResultSet rs = c.createStatement().executeQuery(sql);
		assertTrue(rs.next(), sql);
		return rs;
	}

	@Test
	void configuraSubeYValidaUnFicheroCorrecto() throws Exception {
		String buzon = limpiar("ED5OK");
		String pagina = enviar(new Navegador(), "ED5OK", "2");
		// The double space is part of the page's exact text.
		assertEquals("La cantidad de registros y valor  OK", Navegador.valor(pagina, "descripcion"), pagina);
		assertEquals("0", Navegador.valor(pagina, "estado"));
		String nombre = Navegador.valor(pagina, "nombreCompletoFichero");
		// The name is "pagosnom.NOM", then 17 digits, then a final 0.
		assertTrue(nombre.matches("pagosnom\\.NOM\\d{17}0"), nombre);
		assertEquals("target/buzones/0026/0082/" + buzon, Navegador.valor(pagina, "path"));
		File fichero = new File("target/buzones/0026/0082/" + buzon, nombre);
		assertTrue(fichero.exists());
		try (Connection c = ConsultaBD.getConexionBBVNet()) {
			ResultSet rs = fila(c, "SELECT * FROM TLNE.TTLNEAUD WHERE COD_REFERENCIA = 'ED5OK'");
			// The audit columns are joined with | so one assertion covers user, action, record
			// count, value (1500 is read back as 1500.0) and order type.
			assertEquals("ABCDEF123|Envio Archivo|2|1500.0|NOM", rs.getString("COD_USUA") + "|" + rs.getString("ACCION") + "|"
					+ rs.getString("COD_REGISTROS") + "|" + rs.getString("COD_VALOR") + "|" + rs.getString("COD_TIPO"));
			rs = fila(c, "SELECT * FROM BDBZ.TBDBZITE WHERE DES_EMISOR = '" + buzon + "'");
			assertEquals(nombre, rs.getString("DES_NOMFICHE"));
			assertTrue(rs.getString("HMS_ENVIO1").matches("\\d\\d:\\d\\d:\\d\\d"), rs.getString("HMS_ENVIO1"));
			// US-ASCII gives one byte per character: 12 + 13 + 13 + 41 = 79 bytes.
			assertEquals(FICHERO.length, rs.getLong("QNU_SIZE"));
			rs = fila(c, "SELECT * FROM TLNE.TLNEARC WHERE COD_BUZON = '" + buzon + "'");
			assertEquals(nombre + "|NOM|ED5OK", rs.getString("NOM_ARCHIVO") + "|" + rs.getString("EXTENSION") + "|" + rs.getString("COD_REFERENCIA"));
			assertEquals("target/buzones/0026/0082/" + buzon, rs.getString("PATH"));
		}
		// The archived file must be byte-for-byte the uploaded one.
		assertTrue(java.util.Arrays.equals(FICHERO, Files.readAllBytes(fichero.toPath())));
	}

	@Test
	void rechazaElFicheroCuandoNoCuadraElNumeroDeRegistros() throws Exception {
		String buzon = limpiar("ED5KO");
		String pagina = enviar(new Navegador(), "ED5KO", "3");
		assertEquals("La cantidad de registros y/o Valor NO es Valido archivo Descartado", Navegador.valor(pagina, "descripcion"));
		// The page still names the file, but it must not have been stored in the mailbox.
		assertFalse(new File("target/buzones/0026/0082/" + buzon, Navegador.valor(pagina, "nombreCompletoFichero")).exists());
		try (Connection c = ConsultaBD.getConexionBBVNet()) {
			assertEquals("Envio Archivo Fallido",
					fila(c, "SELECT ACCION FROM TLNE.TTLNEAUD WHERE COD_REFERENCIA = 'ED5KO'").getString(1));
			// A rejected file is only audited as a failure; no archive row may exist.
			assertFalse(c.createStatement().executeQuery("SELECT 1 FROM TLNE.TLNEARC WHERE COD_BUZON = '" + buzon + "'").next());
		}
	}

	@Test
	void sinNumeroDeRegistrosLaValidacionAcabaEnErrorYNoArchivaElFichero() throws Exception {
		String buzon = limpiar("ED5NN");
		String pagina = enviar(new Navegador(), "ED5NN", "");
		assertTrue(Navegador.valor(pagina, "error").contains("NumberFormatException"), pagina);
		// The archive lookup for the mailbox is expected to give null.
		assertEquals(null, Navegador.valorBD("SELECT NOM_ARCHIVO FROM TLNE.TLNEARC WHERE COD_BUZON = '" + buzon + "'"));
	}

	@Test
	void laSubidaSinSesionOSinUrlDeEnvioAcabaEnError() throws Exception {
		// A new Navegador has no configured session, so the upload is refused before any file
		// handling.
		String pagina = new Navegador().postFichero("TLCLFTHttpServlet",
				Collections.singletonMap("urlEnvio", "OperacionCBTFServlet?tipoOrden=NOM"), "fichero", "a.txt", FICHERO);
		assertTrue(Navegador.valor(pagina, "error").contains("Sesion invalida"), pagina);
		String buzon = limpiar("ED5ER");
		Navegador n = new Navegador();
		Map<String, String> datos = new HashMap<>();
		datos.put("referencia", "ED5ER");
		// Only referencia is posted, with no state checks, just to open a session for the
		// following upload.
		n.post(URL + "execute", datos);
		// The upload carries no urlEnvio parameter, which gives the redirect-URL error.
		pagina = n.postFichero("TLCLFTHttpServlet", Collections.emptyMap(), "fichero", "a.txt", FICHERO);
		assertEquals("No se ha localizado la Url de redireccion en los parametros de invocacion", Navegador.valor(pagina, "error"));
		File buzonDir = new File("target/buzones/0026/0082/" + buzon);
		// Nothing may be written: the mailbox folder is either missing or empty.
		assertTrue(!buzonDir.exists() || buzonDir.list().length == 0);
	}
}
