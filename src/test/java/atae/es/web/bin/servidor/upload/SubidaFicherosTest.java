/*
 * Drives two upload servlets through the test browser and checks both the HTML row each returns
 * and the bytes left on disk. The simple servlet saves the file in the folder given by the
 * dirTarget form field under the client's bare file name. It answers with readable errors for a
 * post that is not multipart and for a post with no target. The operation servlet saves into the
 * user's folder under a name built from extension, state, original name and today's date. It
 * refuses to replace a file already there unless sobreescribir=S is posted.
 */
package atae.es.web.bin.servidor.upload;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;

import org.junit.jupiter.api.Test;

import pruebas.Navegador;

class SubidaFicherosTest {

	@Test
	void laSubidaSimpleGuardaElFicheroEnDirTarget() throws Exception {
		Navegador n = new Navegador();
		String pagina = n.postFichero("bbva.upload.SimpleFileTransferServlet", Collections.singletonMap("dirTarget", "target/simple"),
				"fichero", "C:\\datos\\nomina.txt", "uno\r\ndos".getBytes());
		// The directory part of C:\datos\nomina.txt is dropped from both name columns. 8 is the
		// byte count of uno\r\ndos: 3 + 2 + 3.
		assertTrue(pagina.contains("<td>fichero</td><td>nomina.txt</td><td>nomina.txt</td><td>target/simple</td><td>text/plain</td><td>8</td>"), pagina);
		assertEquals("uno\r\ndos", new String(Files.readAllBytes(Paths.get("target/simple/nomina.txt"))));

		// The same browser posts a plain form with no file and then a file with no dirTarget. Each
		// error page is read from its error field.
		pagina = n.post("bbva.upload.SimpleFileTransferServlet", Collections.singletonMap("dirTarget", "target/simple"));
		assertEquals("0222: La petición no es un envío de ficheros (multipart/form-data)", Navegador.valor(pagina, "error"));
		pagina = n.postFichero("bbva.upload.SimpleFileTransferServlet", Collections.emptyMap(), "fichero", "nomina.txt", "uno".getBytes());
		assertEquals("0227: No se indicó el directorio o el nombre donde guardar el fichero recibido", Navegador.valor(pagina, "error"));
	}

	@Test
	void laSubidaAUnaOperacionGuardaLosFicherosDelUsuarioYLosLista() throws Exception {
		// fileTransfer.path must exist, as on the bank's servers; the user's folder is made below it
		Files.createDirectories(Paths.get("target/uploads"));
		// <extension><state>.<name>.<ddMMyyyy>: the example operation has no state yet
		String nombre = "txt.ejemplo.txt." + new SimpleDateFormat("ddMMyyyy").format(new Date());
		Path destino = Paths.get("target/uploads/usuario1NIP000000012345678", nombre);
		// Deleting the destination first means the first upload finds no file and succeeds on
		// every run.
		Files.deleteIfExists(destino);
		Navegador n = new Navegador();
		String url = "ATAEFileTransferServlet?proceso=ft_ejemplo_pr&operacion=ft_ejemplo_op&accion=recibir";
		// descripcion is echoed on the page. The 3 in the listed row is the length of a;b.
		String pagina = n.postFichero(url, Collections.singletonMap("descripcion", "Pagos de junio"), "fichero", "ejemplo.txt", "a;b".getBytes());
		assertEquals("Pagos de junio", Navegador.valor(pagina, "descripcion"));
		assertTrue(pagina.contains("<td>ejemplo.txt</td><td>" + nombre + "</td><td>target/uploads/usuario1NIP000000012345678</td><td>3</td>"), pagina);
		assertEquals("a;b", new String(Files.readAllBytes(destino)));

		// A second upload with the same name on the same day fails with 0243 and leaves a;b on
		// disk. Only the post carrying sobreescribir=S replaces the content with c;d.
		pagina = n.postFichero(url, Collections.emptyMap(), "fichero", "ejemplo.txt", "c;d".getBytes());
		assertEquals("0243: El fichero target/uploads/usuario1NIP000000012345678/" + nombre + " ya existe", Navegador.valor(pagina, "error"));
		n.postFichero(url, Collections.singletonMap("sobreescribir", "S"), "fichero", "ejemplo.txt", "c;d".getBytes());
		assertEquals("c;d", new String(Files.readAllBytes(destino)));
	}
}
