/*
 * Checks the banner lookup screen. Iniciar shows the form, and posting listar with a document
 * number and type lists that company's banner and writes CONSULTA PARAMETRIA to the host journal.
 * It also checks that the lookup closes its database connection.
 */
package com.meltenix.emp.banner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;

import org.junit.jupiter.api.Test;

import pruebas.Navegador;

class ConsultaBannerTest {

	@Test
	void consultaElBannerDeUnaEmpresaPorSuCedula() throws Exception {
		// Deleting before inserting lets the test run again without a duplicate row.
		Navegador.sql("DELETE FROM TLNE.TTLNEUHI WHERE COD_USUAINT = 'NIP000000012345678'",
				"INSERT INTO TLNE.TTLNEUHI (COD_USUAINT, ID_BANNER) VALUES ('NIP000000012345678', 'BannerEmpresa')");
		Navegador n = new Navegador();
		String url = "OperacionCBTFServlet?proceso=banner_consulta_pr&operacion=banner_consulta_op&accion=";
		String pagina = n.get(url + "iniciar");
		assertEquals("1", Navegador.valor(pagina, "estado"));
		assertTrue(pagina.contains("id=\"listar\""));

		int antes = Navegador.diario().length();
		// The posted "12345678?ni" must resolve to the row for NIP000000012345678, as the listed
		// cell shows.
		pagina = n.post(url + "listar", Collections.singletonMap("datos", "12345678?ni"));
		assertEquals("2", Navegador.valor(pagina, "estado"));
		assertTrue(pagina.contains("<td>BannerEmpresa</td><td>NIP000000012345678</td>"), pagina);
		assertTrue(pagina.contains("id=\"volver\""));
		assertTrue(Navegador.diario().substring(antes).contains("log_par_om|Entrada.ASUNTO-PROPIO=CONSULTA PARAMETRIA"));
	}

	@Test
	void laConsultaCierraSuConexion() throws Exception {
		// Posts listar straight away without iniciar. Only sessions opened after this timestamp
		// count toward the check that none is left open.
		String desde = Navegador.valorBD("SELECT CURRENT_TIMESTAMP");
		String pagina = new Navegador().post("OperacionCBTFServlet?proceso=banner_consulta_pr&operacion=banner_consulta_op&accion=listar",
				Collections.singletonMap("datos", "12345678?ni"));
		assertEquals("2", Navegador.valor(pagina, "estado"));
		assertEquals("0", Navegador.abiertasDesde(desde));
	}
}
