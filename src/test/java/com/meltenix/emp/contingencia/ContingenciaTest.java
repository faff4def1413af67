/*
 * Exercises the conti_ screens. They add, modify and delete users in TTLNEUHI and record each
 * change in the audit table TTLNEAUD, and the tests read the user's password back from
 * target/directorio-usuarios.properties. The tests store the role letter in EST_USUARIO and an IP
 * in ID_BANNER. Other screens list users by role, list one day's audit rows, and group the files
 * registered in TLNEARC into one output file under /remote/BUZONES_CO. The helpers query the
 * database directly through ConsultaBD, and prepararUsuario clears a user's rows and directory
 * entry before each write test.
 */
package com.meltenix.emp.contingencia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static pruebas.Navegador.diario;
import static pruebas.Navegador.sql;

import com.meltenix.ii.sf.modelo.ConsultaBD;
import com.meltenix.ii.sf.seguridad.ClienteOperaciones;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.Test;

import pruebas.Navegador;

class ContingenciaTest {

	private static String url(String proceso, String accion) {
		// Builds a servlet path whose proceso and operacion are conti_<proceso>_pr and
		// conti_<proceso>_op, followed by the action.
		return "OperacionCBTFServlet?proceso=conti_" + proceso + "_pr&operacion=conti_" + proceso + "_op&accion=" + accion;
	}

	private static Map<String, String> campos(String... pares) {
		// Takes alternating names and values, so an odd count fails at pares[i + 1]. A
		// LinkedHashMap keeps the posted fields in argument order.
		Map<String, String> m = new LinkedHashMap<>();
		for (int i = 0; i < pares.length; i += 2) {
			m.put(pares[i], pares[i + 1]);
		}
		return m;
	}

	/** A row of the user (EST_USUARIO, ID_BANNER), or null. */
	private static String usuario(String interno) throws Exception {
		try (Connection c = ConsultaBD.getConexionBBVNet();
				ResultSet rs = c.createStatement().executeQuery(
						"SELECT EST_USUARIO, ID_BANNER FROM TLNE.TTLNEUHI WHERE COD_USUAINT = '" + interno + "'")) {
			// Trims the state but not ID_BANNER. A null banner prints as "null", so a user stored
			// without an IP reads as "O|null".
			return rs.next() ? rs.getString(1).trim() + "|" + rs.getString(2) : null;
		}
	}

	/** The audit rows of the admin ABCDEF123 about a user. */
	private static int auditorias(String accion, String codigo) throws Exception {
		try (Connection c = ConsultaBD.getConexionBBVNet();
				ResultSet rs = c.createStatement().executeQuery("SELECT COUNT(1) FROM TLNE.TTLNEAUD WHERE COD_USUA = 'ABCDEF123'"
						+ " AND ACCION = '" + accion + "' AND COD_NEWUSU = '" + codigo + "'")) {
			// COUNT always returns exactly one row, so next() needs no check.
			rs.next();
			return rs.getInt(1);
		}
	}

	private static String directorio(String alias) throws Exception {
		Properties p = new Properties();
		// A missing file reads as no entry, just like an absent alias, so both return null.
		if (!Files.exists(Paths.get("target/directorio-usuarios.properties"))) {
			return null;
		}
		try (InputStream in = new FileInputStream("target/directorio-usuarios.properties")) {
			p.load(in);
		}
		return p.getProperty(alias);
	}

	private static void prepararUsuario(String codigo, String interno) throws Exception {
		sql("DELETE FROM TLNE.TTLNEUHI WHERE COD_USUAINT = '" + interno + "'",
				"DELETE FROM TLNE.TTLNEAUD WHERE COD_NEWUSU = '" + codigo + "'");
		// Removes the directory entry under the internal code, so a later add starts from nothing.
		new ClienteOperaciones().delUserAPI(interno, "CO", null, null);
	}

	@Test
	void anadeUnUsuario() throws Exception {
		prepararUsuario("ABCDEF123", "123456ABCDEF000123");
		Navegador n = new Navegador();
		assertEquals("1", Navegador.valor(n.get(url("anade", "inicio")), "estado"));
		String pagina = n.post(url("anade", "continuar"), campos("codigo", "ABCDEF123", "tipo", "A", "ip", "10.1.1.1", "clave", "secreta"));
		assertEquals("2", Navegador.valor(pagina, "estado"));
		assertEquals("A|10.1.1.1", usuario("123456ABCDEF000123"));
		assertEquals(1, auditorias("Creacion Usuario", "ABCDEF123"));
		assertEquals("secreta", directorio("123456ABCDEF000123"));
		assertTrue(pagina.contains("id=\"descarga\""));
		// Posting descarga with no fields brings the flow back to state 1.
		assertEquals("1", Navegador.valor(n.post(url("anade", "descarga"), campos()), "estado"));
	}

	@Test
	void borraUnUsuario() throws Exception {
		prepararUsuario("BORRAR001", "123456BORRAR000001");
		// The user must exist both in the table and in the directory before the deletion.
		sql("INSERT INTO TLNE.TTLNEUHI (COD_USUAINT, EST_USUARIO, ID_BANNER) VALUES ('123456BORRAR000001', 'O', '10.2.2.2')");
		new ClienteOperaciones().newUserAPI("123456BORRAR000001", "vieja", "vieja", "CO", null, null);
		Navegador n = new Navegador();
		n.get(url("borra", "inicio"));
		assertEquals("2", Navegador.valor(n.post(url("borra", "continuar"), campos("codigo", "BORRAR001")), "estado"));
		// The deletion must remove the row and the directory entry, and write exactly one audit
		// row.
		assertNull(usuario("123456BORRAR000001"));
		assertNull(directorio("123456BORRAR000001"));
		assertEquals(1, auditorias("Borrar Usuario", "BORRAR001"));
	}

	@Test
	void modificaUnUsuarioYSuClaveDelDirectorio() throws Exception {
		prepararUsuario("MODIFI002", "123456MODIFI000002");
		sql("INSERT INTO TLNE.TTLNEUHI (COD_USUAINT, EST_USUARIO, ID_BANNER) VALUES ('123456MODIFI000002', 'O', '10.3.3.3')");
		new ClienteOperaciones().newUserAPI("123456MODIFI000002", "vieja", "vieja", "CO", null, null);
		Navegador n = new Navegador();
		n.get(url("modifica", "inicio"));
		String pagina = n.post(url("modifica", "continuar"), campos("codigo", "MODIFI002", "tipo", "D", "ip", "10.3.3.4", "clave", "nueva"));
		assertEquals("2", Navegador.valor(pagina, "estado"));
		assertEquals("D|10.3.3.4", usuario("123456MODIFI000002"));
		// The expected action text is the exact wording the app writes for a modification.
		assertEquals(1, auditorias("Modificacion usuario Usuario", "MODIFI002"));
		assertEquals("nueva", directorio("123456MODIFI000002"));
	}

	@Test
	void consultaLosUsuariosConRol() throws Exception {
		// Rows with states D, O and A show as Auditor, Operador and Administrador, each under its
		// short code. For example, 123456CONSUL000001 shows as CONSUL001. The row with state X
		// must not appear.
		sql("DELETE FROM TLNE.TTLNEUHI WHERE COD_USUAINT LIKE '123456CONSUL%'",
				"INSERT INTO TLNE.TTLNEUHI (COD_USUAINT, EST_USUARIO, ID_BANNER) VALUES ('123456CONSUL000001', 'D', '10.4.0.1'),"
						+ " ('123456CONSUL000002', 'O', '10.4.0.2'), ('123456CONSUL000003', 'A', '10.4.0.3'),"
						+ " ('123456CONSUL000004', 'X', '10.4.0.4')");
		String pagina = new Navegador().get(url("consulta", "inicio"));
		assertEquals("1", Navegador.valor(pagina, "estado"));
		assertTrue(pagina.contains("<td>CONSUL001</td><td>10.4.0.1</td><td>Auditor</td>"), pagina);
		assertTrue(pagina.contains("<td>CONSUL002</td><td>10.4.0.2</td><td>Operador</td>"));
		assertTrue(pagina.contains("<td>CONSUL003</td><td>10.4.0.3</td><td>Administrador</td>"));
		assertFalse(pagina.contains("CONSUL004"));
	}

	@Test
	void unFalloDelDirectorioTerminaEnLaPaginaDeError() throws Exception {
		prepararUsuario("DIRECT006", "123456DIRECT000006");
		// The directory already holds this user while the table does not. The add therefore fails
		// at the directory step with an error ending "LDAP  1", and the old key survives.
		new ClienteOperaciones().newUserAPI("123456DIRECT000006", "vieja", "vieja", "CO", null, null);
		Navegador n = new Navegador();
		n.get(url("anade", "inicio"));
		Map<String, String> datos = campos("codigo", "DIRECT006", "tipo", "A", "ip", "10.6.6.6", "clave", "nueva");
		// String.valueOf turns a missing error element into "null", so the check fails as an
		// assertion rather than with a NullPointerException.
		assertTrue(String.valueOf(Navegador.valor(n.post(url("anade", "continuar"), datos), "error")).endsWith("LDAP  1"));
		assertEquals("vieja", directorio("123456DIRECT000006"));
		// With the entry removed, both modifica and borra fail at the directory with an error
		// ending "LDAP  2".
		new ClienteOperaciones().delUserAPI("123456DIRECT000006", "CO", null, null);
		n.get(url("modifica", "inicio"));
		assertTrue(String.valueOf(Navegador.valor(n.post(url("modifica", "continuar"), datos), "error")).endsWith("LDAP  2"));
		n.get(url("borra", "inicio"));
		assertTrue(String.valueOf(Navegador.valor(n.post(url("borra", "continuar"), datos), "error")).endsWith("LDAP  2"));
	}

	@Test
	void consultaLaAuditoriaDeUnDia() throws Exception {
		// Rows sit on the day's bounds. The rows at 00:00:00 and 23:59:59.5 on 2001-02-03 must be
		// listed. Both rows on 2001-02-04, including the one at exactly midnight, must be left
		// out.
		sql("DELETE FROM TLNE.TTLNEAUD WHERE COD_USUA = 'AUDITA'",
				"INSERT INTO TLNE.TTLNEAUD (COD_USUA, ACCION, COD_NEWUSU, TIMESTAMP) VALUES ('AUDITA', 'Borrar Usuario', 'DIA3', '2001-02-03 10:00:00'),"
						+ " ('AUDITA', 'Borrar Usuario', 'DIA4', '2001-02-04 10:00:00'), ('AUDITA', 'Borrar Usuario', 'DIA3-0000', '2001-02-03 00:00:00'),"
						+ " ('AUDITA', 'Borrar Usuario', 'DIA3-2359', '2001-02-03 23:59:59.5'), ('AUDITA', 'Borrar Usuario', 'DIA4-0000', '2001-02-04 00:00:00')");
		Navegador n = new Navegador();
		String pagina = n.get(url("audi", "inicio"));
		assertEquals("1", Navegador.valor(pagina, "estado"));
		// The start page carries an element with id "Error", capital E, whose text is "A".
		assertEquals("A", Navegador.valor(pagina, "Error"));
		pagina = n.post(url("audi", "continuar"), campos("fecha", "2001-02-03"));
		assertEquals("2", Navegador.valor(pagina, "estado"));
		assertTrue(pagina.contains("<td>AUDITA</td><td>Borrar Usuario</td><td>DIA3</td>"), pagina);
		assertTrue(pagina.contains("DIA3-0000") && pagina.contains("DIA3-2359"));
		assertFalse(pagina.contains("DIA4"));
	}

	@Test
	void agrupaLosArchivosEnElFicheroDeSalida() throws Exception {
		Files.createDirectories(Paths.get("/remote/BUZONES_CO"));
		Path dir = Files.createDirectories(Paths.get("target/conti-agrupar"));
		// Each record is 55 characters: a text padded to 47 characters, then eight digits. Both
		// trailers below end in 00000200, the same digits that close l2.
		String l1 = String.format("%-47s%s", "REGISTRO 1", "00000100"), l2 = String.format("%-47s%s", "REGISTRO 2", "00000200");
		Files.write(dir.resolve("PAGOS01.TXT"), (l1 + "\n" + l2 + "\n").getBytes(StandardCharsets.UTF_8));
		Files.write(dir.resolve("CORTO03.TXT"), (l1 + "\nFIN\n" + l2 + "\n").getBytes(StandardCharsets.UTF_8));
		// Registers three files: one that exists, one whose path does not, and one containing the
		// 3-character line "FIN". NOM_ARCHIVO already ends in .TXT, so the records show
		// PAGOS01.TXT.TXT.
		sql("DELETE FROM TLNE.TLNEARC WHERE COD_BUZON = 'BUZON1'",
				"INSERT INTO TLNE.TLNEARC (COD_BUZON, COD_REFERENCIA, NOM_ARCHIVO, EXTENSION, PATH) VALUES ('BUZON1', 'REF0001',"
						+ " 'PAGOS01.TXT', 'TXT', '" + dir.toAbsolutePath() + "'), ('BUZON1', 'REF0002', 'FALTA02.TXT', 'TXT', '/no/existe'),"
						+ " ('BUZON1', 'REF0003', 'CORTO03.TXT', 'TXT', '" + dir.toAbsolutePath() + "')");
		Navegador n = new Navegador();
		int antes = diario().length();
		String pagina = n.get(url("agrupar", "inicio"));
		// The rows are removed before any assertion, so a failing check leaves none behind.
		sql("DELETE FROM TLNE.TLNEARC WHERE COD_BUZON = 'BUZON1'");
		assertEquals("1", Navegador.valor(pagina, "estado"));
		String fecha = new SimpleDateFormat("yyyyMMdd").format(new Date());
		String salida = new String(Files.readAllBytes(Paths.get("/remote/BUZONES_CO/TLSB.BDFVJ019S000.OUT")), StandardCharsets.UTF_8);
		// The header and the trailer both carry today's date as yyyyMMdd, taken here from the
		// local clock.
		assertTrue(salida.startsWith("S*00" + fecha + "0082ARH02001249\n"), salida);
		assertTrue(salida.contains("S*1000260082REF0001            PAGOS01.TXT.TXT\n" + l1 + "\n" + l2
				+ "\nS*9000260082REF0001            PAGOS01.TXT.TXT00000200\n"), salida);
		// a listed file that is not there leaves its two records empty
		assertTrue(salida.contains("S*1000260082REF0002            FALTA02.TXT.TXT\nS*9000260082REF0002            FALTA02.TXT.TXT\n"));
		// a short line is copied, and the lines after it too
		assertTrue(salida.contains("S*1000260082REF0003            CORTO03.TXT.TXT\n" + l1 + "\nFIN\n" + l2
				+ "\nS*9000260082REF0003            CORTO03.TXT.TXT00000200\n"), salida);
		assertTrue(salida.endsWith("S*99" + fecha + "0082ARH02001249\n"));
		assertTrue(diario().substring(antes).contains("envio_conti_om\n"));

		// the page's continuar link is the audit's
		assertTrue(pagina.contains("action=\"" + url("audi", "continuar").replace("&", "&amp;") + "\""));
	}

	@Test
	void unArchivoSinExtensionOUnErrorDelHostTerminaEnLaPaginaDeError() throws Exception {
		Files.createDirectories(Paths.get("/remote/BUZONES_CO"));
		// A file name without a dot makes the grouping fail with an ARQ0000001 error page.
		sql("DELETE FROM TLNE.TLNEARC WHERE COD_BUZON = 'BUZON7'", "INSERT INTO TLNE.TLNEARC (COD_BUZON, COD_REFERENCIA,"
				+ " NOM_ARCHIVO, EXTENSION, PATH) VALUES ('BUZON7', 'REF0007', 'SINPUNTO', 'TXT', '/no/existe')");
		String pagina = new Navegador().get(url("agrupar", "inicio"));
		sql("DELETE FROM TLNE.TLNEARC WHERE COD_BUZON = 'BUZON7'");
		assertTrue(String.valueOf(Navegador.valor(pagina, "error")).startsWith("ARQ0000001"), pagina);
		Path host = Files.createDirectories(Paths.get("target/host")).resolve("envio_conti_om.properties");
		// This file makes the host call answer with error code 9999, which the page reports with
		// an error starting "0205". The finally block deletes it, so later requests see a working
		// host again.
		Files.write(host, "OMComun.CodigoError=9999\n".getBytes(StandardCharsets.UTF_8));
		try {
			pagina = new Navegador().get(url("agrupar", "inicio"));
		} finally {
			Files.delete(host);
		}
		assertTrue(String.valueOf(Navegador.valor(pagina, "error")).startsWith("0205"), pagina);
	}

	@Test
	void unCodigoCortoOYaDadoDeAltaTerminaEnLaPaginaDeError() throws Exception {
		prepararUsuario("REPETI005", "123456REPETI000005");
		// REPETI005 already has a row with state O and no banner, so adding it again must fail.
		sql("INSERT INTO TLNE.TTLNEUHI (COD_USUAINT, EST_USUARIO) VALUES ('123456REPETI000005', 'O')");
		Navegador n = new Navegador();
		n.get(url("anade", "inicio"));
		// A 3-character code fails with the same database error as a code that already exists.
		String pagina = n.post(url("anade", "continuar"), campos("codigo", "ABC", "tipo", "A", "ip", "10.5.5.5", "clave", "x"));
		assertTrue(Navegador.valor(pagina, "error").startsWith("ARQ0300527: Error al acceder a la base de datos"), pagina);
		pagina = n.post(url("anade", "continuar"), campos("codigo", "REPETI005", "tipo", "A", "ip", "10.5.5.5", "clave", "x"));
		assertTrue(Navegador.valor(pagina, "error").startsWith("ARQ0300527: Error al acceder a la base de datos"), pagina);
		// The existing row stays as it was, with no audit row and no directory entry written.
		assertEquals("O|null", usuario("123456REPETI000005"));
		assertEquals(0, auditorias("Creacion Usuario", "REPETI005"));
		assertNull(directorio("123456REPETI000005"));
	}
}
