/*
 * Drives the banner administration screens through a Navegador session on the embedded web app,
 * then checks the resulting pages, the TTLNEUHI, TTLNECAR and USUARIO tables and the host journal.
 * Each test seeds its rows with sql and usually opens a job with iniciar before posting to it. It
 * reads the page's "estado" element to know which step the flow reached. File uploads go to the
 * same proceso and operacion, but through the UF servlet instead of CBTF. The limpiar method
 * removes only the rows carrying the test codes, so other data in the shared database is left
 * alone.
 */
package com.meltenix.emp.banner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static pruebas.Navegador.abiertasDesde;
import static pruebas.Navegador.diario;
import static pruebas.Navegador.sql;
import static pruebas.Navegador.valorBD;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import pruebas.Navegador;

class AdministracionBannerTest {
	/**
	 * JUnit creates a new instance for each test method by default, so every test gets a fresh
	 * Navegador and its own cookie session.
	 */
	private final Navegador n = new Navegador();

	@BeforeEach
	@AfterEach
	void limpiar() throws Exception {
		// Running before each test as well as after means rows left by an aborted run cannot clash
		// with a test's inserts. The LIKE prefix covers every test code from NIP000000077000001 to
		// NIP000000077000009.
		sql("DELETE FROM TLNE.TTLNEUHI WHERE COD_USUAINT LIKE 'NIP00000007700000%' OR COD_USUAINT = 'NIP000000012345678'",
				"DELETE FROM TLNE.TTLNECAR WHERE COD_USUAINT LIKE 'NIP00000007700000%'",
				"DELETE FROM USUARIO WHERE USUA_ID = 'admprueba'");
	}

	@Test
	void cargaUnFicheroDeBannersPorCedula() throws Exception {
		// The first two codes hold a banner, the third holds an empty one, and NIP000000077000009
		// in the file has no row at all.
		sql("INSERT INTO TLNE.TTLNEUHI (COD_USUAINT, ID_BANNER) VALUES ('NIP000000077000001', 'BannerDefecto'),"
				+ " ('NIP000000077000002', 'BannerViejo'), ('NIP000000077000003', '')");
		String p = n.get(url("carga") + "iniciar");
		assertEquals("1", Navegador.valor(p, "estado"));
		assertTrue(p.contains("accion=cargar\" enctype=\"multipart/form-data\" id=\"cargar\""));

		String fichero = "NIP000000077000001 BannerNuevo\r\nNIP000000077000002 BannerNuevo\r\n"
				+ "NIP000000077000003 BannerNuevo\r\nNIP000000077000009 BannerNuevo\r\n";
		File tmp = new File(System.getProperty("java.io.tmpdir"));
		// Counts the temporary files starting with "upload" before the post, so the count taken
		// after it can show that the server removed its copy of the upload.
		int copias = tmp.list((dir, nombre) -> nombre.startsWith("upload")).length;
		p = n.postFichero(url("carga").replace("CBTF", "UF") + "cargar", Map.of(), "fichero", "banners.txt",
				fichero.getBytes(StandardCharsets.UTF_8));
		assertEquals(copias, tmp.list((dir, nombre) -> nombre.startsWith("upload")).length, "the upload's copy is removed");
		assertEquals("2", Navegador.valor(p, "estado"));
		assertEquals("BannerNuevo", valorBD("SELECT ID_BANNER FROM TLNE.TTLNEUHI WHERE COD_USUAINT = 'NIP000000077000001'"));
		assertEquals("BannerNuevo", valorBD("SELECT ID_BANNER FROM TLNE.TTLNEUHI WHERE COD_USUAINT = 'NIP000000077000002'"));
		// The row that held an empty banner ends with BannerDefecto, not with the banner named in
		// the file.
		assertEquals("BannerDefecto", valorBD("SELECT ID_BANNER FROM TLNE.TTLNEUHI WHERE COD_USUAINT = 'NIP000000077000003'"));
		// Joins the count, the largest banner and the largest code into one string so a single
		// query checks all three. With exactly one row, both maxima are that row's own values.
		assertEquals("1 BannerNuevo NIP000000077000002", valorBD("SELECT COUNT(*) || ' ' || MAX(ID_BANNER) || ' ' || MAX(COD_USUAINT)"
				+ " FROM TLNE.TTLNECAR WHERE COD_USUAINT LIKE 'NIP00000007700000%'"));
		String lista = lista(p, "ListaBanner");
		assertTrue(lista.contains(fila("BannerNuevo", "NIP000000077000001")) && lista.contains(fila("BannerNuevo", "NIP000000077000002"))
				&& lista.contains(fila("BannerDefecto", "NIP000000077000003")), lista);
		// The regex drops the opening table tag up to its first '>', so the comparison starts at
		// the header row. Only the code with no table row is listed as not loaded.
		assertEquals("<tr><th>id_banner</th><th>cod_usuaint</th></tr>" + fila("BannerNuevo", "NIP000000077000009"),
				lista(p, "ListaBannerNoCarga").replaceFirst("^[^>]*>", ""));
		assertTrue(p.contains("proceso=banner_descarga_pr&amp;operacion=banner_descarga_op&amp;accion=descargar\" id=\"descargar\""));
	}

	@Test
	void borraElBannerDeLasCedulasDelFichero() throws Exception {
		sql("INSERT INTO TLNE.TTLNEUHI (COD_USUAINT, ID_BANNER) VALUES ('NIP000000012345678', 'BannerEmpresa'),"
				+ " ('NIP000000077000001', 'BannerOtro')");
		String p = n.get(url("borrar") + "iniciar");
		assertEquals("1", Navegador.valor(p, "estado"));
		// Records the journal's length so that substring(antes) looks only at entries written by
		// the requests that follow.
		int antes = diario().length();
		// The file names the company in another document form, and the app must resolve it to the
		// row for NIP000000012345678.
		p = n.postFichero(url("borrar").replace("CBTF", "UF") + "uploadFile", Map.of(), "fichero", "borrar.txt",
				"NI0000000123456789\n".getBytes(StandardCharsets.UTF_8));
		assertEquals("3", Navegador.valor(p, "estado"));
		// An empty string rather than null shows that the row is kept and only ID_BANNER is
		// cleared, since valorBD returns null when no row matches.
		assertEquals("", valorBD("SELECT ID_BANNER FROM TLNE.TTLNEUHI WHERE COD_USUAINT = 'NIP000000012345678'"));
		assertEquals("BannerOtro", valorBD("SELECT ID_BANNER FROM TLNE.TTLNEUHI WHERE COD_USUAINT = 'NIP000000077000001'"));
		assertTrue(lista(p, "ListaBanner").contains(fila("BannerOtro", "NIP000000077000001")));
		assertFalse(lista(p, "ListaBanner").contains("NIP000000012345678"));
		assertTrue(diario().substring(antes).contains("log_par_om|Entrada.ASUNTO-PROPIO=BORRA PARAMETRIA"));
		assertTrue(p.contains("accion=exito\" id=\"volver\""));
		// Posting exito from the result page brings the job back to its first state.
		assertEquals("1", Navegador.valor(n.post(url("borrar") + "exito", Map.of()), "estado"));
	}

	@Test
	void unFicheroDemasiadoGrandeMuestraElErrorYNoDaPorHechoElBorrado() throws Exception {
		// At 31 bytes per line, 3000 lines make 93,000 bytes, which is enough for the app to
		// reject the upload as oversize.
		byte[] fichero = "NIP000000077000001 BannerNuevo\n".repeat(3000).getBytes(StandardCharsets.UTF_8);
		int antes = diario().length();
		// Each pair gives a job and the action that receives its upload.
		for (String[] job : new String[][] { { "carga", "cargar" }, { "borrar", "uploadFile" } }) {
			n.get(url(job[0]) + "iniciar");
			String p = n.postFichero(url(job[0]).replace("CBTF", "UF") + job[1], Map.of(), "fichero", "b.txt", fichero);
			assertEquals("0235: El fichero supera el tamaño máximo permitido", Navegador.valor(p, "error"), job[0]);
		}
		// The journal must not report a deletion that was refused.
		assertFalse(diario().substring(antes).contains("BORRA PARAMETRIA"));
	}

	@Test
	void laCargaYElBorradoCierranSusConexiones() throws Exception {
		sql("INSERT INTO TLNE.TTLNEUHI (COD_USUAINT, ID_BANNER) VALUES ('NIP000000077000001', 'BannerViejo')");
		// The database clock marks the start, so abiertasDesde counts only the sessions opened by
		// the two uploads, which are posted here without iniciar.
		String desde = valorBD("SELECT CURRENT_TIMESTAMP");
		n.postFichero(url("carga").replace("CBTF", "UF") + "cargar", Map.of(), "fichero", "b.txt",
				"NIP000000077000001 BannerNuevo\n".getBytes(StandardCharsets.UTF_8));
		n.postFichero(url("borrar").replace("CBTF", "UF") + "uploadFile", Map.of(), "fichero", "b.txt",
				"NI0000000770000019\n".getBytes(StandardCharsets.UTF_8));
		// An empty banner shows that the deletion ran after the load and reached the same row.
		assertEquals("", valorBD("SELECT ID_BANNER FROM TLNE.TTLNEUHI WHERE COD_USUAINT = 'NIP000000077000001'"));
		assertEquals("0", abiertasDesde(desde));
	}

	@Test
	void listanLosBannersYLosCargados() throws Exception {
		// Adds a user row and one loaded-file row, so every listing has something to show.
		sql("INSERT INTO TLNE.TTLNEUHI (COD_USUAINT, ID_BANNER) VALUES ('NIP000000077000004', 'BannerGrupo')",
				"INSERT INTO TLNE.TTLNECAR (ID_ARCHIVO, NOM_ARCHIVO, FECHA, ID_BANNER, COD_USUAINT)"
						+ " VALUES ('Banner10:00:00', 'Banner10:00:00', '2024-01-31', 'BannerGrupo', 'NIP000000077000004')");
		String fila = fila("BannerGrupo", "NIP000000077000004");
		int antes = diario().length();

		String p = n.get(url("descarga") + "iniciar");
		assertEquals("1", Navegador.valor(p, "estado"));
		assertTrue(lista(p, "ListaBanner").contains(fila));
		// Posting descarga moves the flow to state 3, logs DESCARGA PARAMETRIA and keeps the same
		// list on the page.
		p = n.post(url("descarga") + "descarga", Map.of());
		assertEquals("3", Navegador.valor(p, "estado"));
		assertTrue(lista(p, "ListaBanner").contains(fila));
		assertTrue(p.contains("accion=descarga\" id=\"descargar\""));
		assertTrue(diario().substring(antes).contains("log_par_om|Entrada.ASUNTO-PROPIO=DESCARGA PARAMETRIA"));

		p = n.get(url("cliente") + "iniciar");
		assertEquals("1", Navegador.valor(p, "estado"));
		assertTrue(lista(p, "CargadasBanner").contains(fila));
		assertTrue(p.contains("accion=listar\" id=\"listar\""));

		p = n.get(url("cargados") + "iniciar");
		assertEquals("1", Navegador.valor(p, "estado"));
		// The cargados list shows all five TTLNECAR columns in the order they were inserted.
		assertTrue(lista(p, "CargadasBanner").contains(
				fila("Banner10:00:00", "Banner10:00:00", "2024-01-31", "BannerGrupo", "NIP000000077000004")));
		assertTrue(p.contains("accion=listar\" id=\"listar\""));
		assertTrue(diario().substring(antes).contains("log_par_om|Entrada.ASUNTO-PROPIO=BANNER CARGADOS"));

		// Both jobs follow the same flow. Iniciar gives state 1, posting cargar with any datos
		// gives state 2 with the list, and a GET on descargar stays at state 2 with that same
		// list.
		for (String pr : new String[] { "alta", "marca" }) {
			p = n.get(url(pr) + "iniciar");
			assertEquals("1", Navegador.valor(p, "estado"), pr);
			assertTrue(p.contains("accion=cargar\" id=\"cargar\""), pr);
			p = n.post(url(pr) + "cargar", Map.of("datos", "x"));
			assertEquals("2", Navegador.valor(p, "estado"), pr);
			assertTrue(lista(p, "ListaBanner").contains(fila), pr);
			assertTrue(p.contains("accion=descargar\" id=\"descargar\""), pr);
			p = n.get(url(pr) + "descargar");
			assertEquals("2", Navegador.valor(p, "estado"), pr);
			assertTrue(lista(p, "ListaBanner").contains(fila), pr);
		}
	}

	@Test
	void cambiaLaClaveDelUsuario() throws Exception {
		String p = guardarClave("vieja");
		assertEquals("3", Navegador.valor(p, "estado"));
		assertEquals("otra", valorBD("SELECT USUA_PASS FROM USUARIO WHERE USUA_ID = 'admprueba'"));
	}

	@Test
	void unaClaveAntiguaErroneaNoCambiaLaClave() throws Exception {
		String p = guardarClave("mala");
		assertEquals("ERROR", Navegador.valor(p, "estado"));
		assertEquals("INFORMACION-la clave de usuaro no es correcta", Navegador.valor(p, "error"));
		assertEquals("vieja", valorBD("SELECT USUA_PASS FROM USUARIO WHERE USUA_ID = 'admprueba'"));
	}

	@Test
	void restauraLaClaveNuevaDelUsuario() throws Exception {
		// The restaurar action copies USUA_PASS_NUEVO into USUA_PASS and answers with state 4.
		sql("INSERT INTO USUARIO (USUA_ID, USUA_PASS, USUA_PASS_NUEVO) VALUES ('admprueba', 'vieja', 'nueva0')");
		String p = n.post(url("clave") + "restaurar", Map.of("s_cod_codigo", "admprueba"));
		assertEquals("4", Navegador.valor(p, "estado"));
		assertEquals("nueva0", valorBD("SELECT USUA_PASS FROM USUARIO WHERE USUA_ID = 'admprueba'"));
	}

	@Test
	void losListadosYLaClaveCierranSusConexiones() throws Exception {
		// Each listing and key action runs once without its iniciar step, and at the end no
		// database session may be left open.
		sql("INSERT INTO TLNE.TTLNEUHI (COD_USUAINT, ID_BANNER) VALUES ('NIP000000077000004', 'BannerGrupo')",
				"INSERT INTO USUARIO (USUA_ID, USUA_PASS, USUA_PASS_NUEVO) VALUES ('admprueba', 'vieja', 'nueva0')");
		String desde = valorBD("SELECT CURRENT_TIMESTAMP");
		assertEquals("1", Navegador.valor(n.get(url("descarga") + "iniciar"), "estado"));
		assertEquals("3", Navegador.valor(n.post(url("descarga") + "descarga", Map.of()), "estado"));
		assertEquals("1", Navegador.valor(n.get(url("cliente") + "iniciar"), "estado"));
		assertEquals("2", Navegador.valor(n.post(url("alta") + "cargar", Map.of("datos", "x")), "estado"));
		assertEquals("2", Navegador.valor(n.post(url("marca") + "cargar", Map.of("datos", "x")), "estado"));
		Map<String, String> clave = Map.of("datos", "admprueba", "claveAntigua", "vieja", "claveNueva", "otra");
		assertEquals("3", Navegador.valor(n.post(url("clave") + "guardarClave", clave), "estado"));
		// The same request fails the second time, because the first one already changed the key
		// from vieja to otra.
		assertEquals("ERROR", Navegador.valor(n.post(url("clave") + "guardarClave", clave), "estado"));
		assertEquals("4", Navegador.valor(n.post(url("clave") + "restaurar", Map.of("s_cod_codigo", "admprueba")), "estado"));
		assertEquals("0", abiertasDesde(desde));
	}

	/** Menu, cambiar, then the guardar form with the old key given. */
	private String guardarClave(String claveAntigua) throws Exception {
		// Seeds admprueba with the current key vieja and the pending key nueva0. Only vieja passes
		// as the old key, and limpiar removes the row afterwards.
		sql("INSERT INTO USUARIO (USUA_ID, USUA_PASS, USUA_PASS_NUEVO) VALUES ('admprueba', 'vieja', 'nueva0')");
		assertEquals("1", Navegador.valor(n.get(url("clave") + "mostrarMenu"), "estado"));
		String p = n.post(url("clave") + "cambiar", Map.of());
		assertEquals("2", Navegador.valor(p, "estado"));
		assertTrue(p.contains("accion=guardarClave\" id=\"guardar\""));
		return n.post(url("clave") + "guardarClave", Map.of("datos", "admprueba", "claveAntigua", claveAntigua, "claveNueva", "otra"));
	}

	private static String url(String job) {
		// The accion parameter is left empty for the caller to append. Upload calls replace CBTF
		// with UF to reach the upload servlet.
		return "OperacionCBTFServlet?proceso=banner_" + job + "_pr&operacion=banner_" + job + "_op&accion=";
	}

	private static String fila(String... celdas) {
		// Builds a row with no whitespace between tags, so a page that lays out its cells
		// differently will not match.
		return "<tr><td>" + String.join("</td><td>", celdas) + "</td></tr>";
	}

	/** The table of a list on the page. */
	private static String lista(String pagina, String id) {
		int i = pagina.indexOf("<table class=\"lista\" id=\"" + id + "\"");
		// Returns an empty string when the table is absent, so contains checks fail instead of
		// throwing. The slice stops before "</table>".
		return i < 0 ? "" : pagina.substring(i, pagina.indexOf("</table>", i));
	}

}
