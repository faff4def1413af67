/*
 * Talks to ATAEFTServlet over raw HTTP. Each request packs one ATAEFTMessage, formatted as text,
 * into the single parameter param1 of an ATAEFTDataSender body, and the answer is unpacked the
 * same way. A cookie-keeping HttpClient holds the server session, so within a test CONNECT must
 * come before the other commands. Small helpers send a message, check a return code plus one
 * field, upload a file in 4096-byte chunks, and download until a short chunk arrives. The tests
 * cover chunked upload and download, the override answer, application updates read from the ECM
 * table, login and path errors, requests without a session, resume, reset, cancel and zip
 * compression.
 */
package atae.multipais.web.bin.filetransfer.servidor;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import atae.multipais.web.bin.filetransfer.base.ATAEFTConstants;
import atae.multipais.web.bin.filetransfer.base.ATAEFTDataSender;
import atae.multipais.web.bin.filetransfer.base.ATAEFTMessage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.net.CookieManager;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.util.Arrays;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;

import pruebas.Navegador;

/** ATAEFTServlet spoken as the bank's file transfer client does: param1 = an ATAEFTMessage, in ATAEFTDataSender format. */
class FTServletTest implements ATAEFTConstants {
	/**
	 * JUnit creates a new instance for each test, so each test gets its own cookie jar and
	 * therefore its own server session. Cases that need no session or a second session build
	 * another client.
	 */
	private final HttpClient http = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
	/**
	 * This timestamp is sent with every SEND_FILE made by the instance. It also forms part of the
	 * partial file name checked after CANCEL: <name>.<ts>.false.
	 */
	private final String ts = String.valueOf(System.currentTimeMillis());

	/**
	 * Fields are given as name, value pairs. An odd count throws ArrayIndexOutOfBoundsException
	 * when the last name has no value. beginSend is told one parameter. The reply's whole length
	 * is handed to beginReceive, and its param1 is unformatted into a new message.
	 */
	private static ATAEFTMessage enviar(HttpClient http, String... campos) throws Exception {
		ATAEFTMessage m = new ATAEFTMessage();
		for (int i = 0; i < campos.length; i += 2) m.setValueAt(campos[i], campos[i + 1]);
		ATAEFTDataSender ds = new ATAEFTDataSender();
		ByteArrayOutputStream cuerpo = new ByteArrayOutputStream();
		ds.beginSend(new DataOutputStream(cuerpo), 1);
		ds.sendString(ds.getBytesUTF8("param1"), ds.getBytesUTF8(m.format()));
		byte[] r = http.send(HttpRequest.newBuilder(URI.create(Navegador.base() + "ATAEFTServlet"))
				.POST(HttpRequest.BodyPublishers.ofByteArray(cuerpo.toByteArray())).build(),
				HttpResponse.BodyHandlers.ofByteArray()).body();
		ATAEFTDataSender dr = new ATAEFTDataSender();
		dr.beginReceive(new DataInputStream(new ByteArrayInputStream(r)), r.length);
		ATAEFTMessage respuesta = new ATAEFTMessage();
		respuesta.unformat(dr.receiveString("param1"));
		return respuesta;
	}

	private ATAEFTMessage ft(String... campos) throws Exception {
		return enviar(http, campos);
	}

	/**
	 * String.valueOf turns an absent field into "null", so a missing value fails the comparison
	 * instead of throwing on a cast.
	 */
	private static void rc(ATAEFTMessage m, String rc, String campo, String valor) {
		assertEquals(rc, m.getValueAt(F_RC));
		assertEquals(valor, String.valueOf(m.getValueAt(campo)));
	}

	private ATAEFTMessage conectar() throws Exception {
		return ft(F_COMMAND, CONNECT, F_USERID, "anonymous", F_PASSWORD, "password");
	}

	/**
	 * Sends bytes seek to seek+len of f in one SEND_FILE. ISO-8859-1 carries each byte as one char
	 * and back unchanged. F_FILESIZE is always the length of the whole file, not of the chunk.
	 */
	private ATAEFTMessage sf(String nombre, byte[] f, int seek, int len) throws Exception {
		return ft(F_COMMAND, SEND_FILE, F_FILENAME, nombre, F_TIMESTAMP, ts, F_USER_INTERAC, "true",
				F_FILESIZE, "" + f.length, F_FILESEEK, "" + seek, F_DATA, new String(f, seek, len, ISO_8859_1));
	}

	/** Sends the whole file from seek 0, one buffer a request; each answer is OK with the next seek. */
	private void subir(String nombre, byte[] f) throws Exception {
		// For 9000 bytes the chunks start at 0, 4096 and 8192, and the last one holds 808 bytes.
		// The expected next seeks are 4096, 8192 and 9000.
		for (int seek = 0; seek < f.length; seek += 4096) {
			rc(sf(nombre, f, seek, Math.min(4096, f.length - seek)), RC_OK, F_FILESEEK, "" + Math.min(f.length, seek + 4096));
		}
	}

	/** RF or UF: asks one buffer a request until a short one comes. */
	private byte[] bajar(String comando, String nombre) throws Exception {
		ByteArrayOutputStream f = new ByteArrayOutputStream();
		String marca = "0";
		// The loop ends at the first chunk shorter than 4096 bytes. A file whose size is an exact
		// multiple of 4096 therefore needs one last, empty chunk from the server. For 9000 bytes
		// the chunks are 4096, 4096 and 808. The timestamp starts at "0" and afterwards repeats
		// whatever the server returned.
		for (byte[] trozo = new byte[4096]; trozo.length == 4096;) {
			ATAEFTMessage m = ft(F_COMMAND, comando, F_FILENAME, nombre, F_TIMESTAMP, marca, F_USER_INTERAC, "true",
					F_FILESEEK, "" + f.size());
			// On a failed answer the data field carries the server's text, which becomes the
			// assertion message.
			assertEquals(RC_OK, m.getValueAt(F_RC), String.valueOf(m.getValueAt(F_DATA)));
			trozo = ((String) m.getValueAt(F_DATA)).getBytes(ISO_8859_1);
			f.write(trozo);
			marca = (String) m.getValueAt(F_TIMESTAMP);
		}
		return f.toByteArray();
	}

	@Test
	void subeUnFicheroPorTrozosYLoDescarga() throws Exception {
		// Random(1) yields the same 9000 bytes on every run, enough for three chunks.
		byte[] f = new byte[9000];
		new Random(1).nextBytes(f);
		// Removing the file first makes the first SEND_FILE start a new file rather than hit the
		// override case.
		Files.deleteIfExists(Paths.get("target/buzones/pagos.bin"));
		ATAEFTMessage m = conectar();
		// The helpers assume the 4096-byte buffer that CONNECT reports. Compression is off under
		// the default server properties.
		rc(m, RC_OK, F_BUFFERSIZE, "4096");
		assertEquals("false", m.getValueAt(F_COMPRESSION));
		subir("pagos.bin", f);
		assertArrayEquals(f, Files.readAllBytes(Paths.get("target/buzones/pagos.bin")));
		assertArrayEquals(f, bajar(RECEIVE_FILE, "pagos.bin"));
		// The file is there: the client is asked first; the chunk sent again replaces it
		byte[] g = Arrays.copyOf(f, 5000);
		// g shares its first 4096 bytes with f. The override answer keeps seek 0 and writes
		// nothing, as the unchanged f on disk shows. The later full upload from 0 is what replaces
		// the file.
		rc(sf("pagos.bin", g, 0, 4096), RC_OVERRIDE, F_FILESEEK, "0");
		assertArrayEquals(f, Files.readAllBytes(Paths.get("target/buzones/pagos.bin")));
		subir("pagos.bin", g);
		assertArrayEquals(g, Files.readAllBytes(Paths.get("target/buzones/pagos.bin")));
		// CLOSE answers OK with empty data.
		rc(ft(F_COMMAND, CLOSE), RC_OK, F_DATA, "");
	}

	@Test
	void actualizaLaAplicacionConLasVersionesDeEcm() throws Exception {
		conectar();
		Files.createDirectories(Paths.get("target/ecm-home"));
		Files.write(Paths.get("target/ecm-home/ATAEFTCliente.jar"), "cliente v3".getBytes());
		// getConexion takes the URL from the ecmUrl server property. MERGE with KEY inserts or
		// updates rows by file name and home folder, so the test can run again over rows left by
		// an earlier run.
		try (Connection c = ATAEFTConsultaBDMultiple.getConexion("ECM", "ecm", "ecm")) {
			c.createStatement().execute("MERGE INTO ADMECM.VCS03 KEY (FILE_NAME, HOME_AREA) VALUES "
					+ "('ATAEFTCliente.jar', 3, 'target/ecm-home', 'localhost', 'ATAE_PR'), "
					+ "('ATAEFTAyuda.jar', 1, 'target/ecm-home', 'localhost', 'ATAE_PR'), "
					+ "('ATAEFTPagos.jar', 2, 'target/ecm-home', 'localhost', 'PAGOS_PR')");
		}
		// With empty data the answer holds one entry: >name|lib|version, version 3 coming from the
		// table. The Ayuda jar, also in ATAE_PR, is not in it.
		rc(ft(F_COMMAND, UPDATE_APP, F_DATA, ""), RC_OK, F_DATA, ">ATAEFTCliente.jar|lib|3");
		// Another session updating another application leaves this one's files as they are
		HttpClient otro = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
		enviar(otro, F_COMMAND, CONNECT, F_USERID, "anonymous", F_PASSWORD, "password");
		// The second session connects first and then asks for application NUEVA, which gets 402.
		rc(enviar(otro, F_COMMAND, UPDATE_APP, F_DATA, "NUEVA"), RCN_EXCEP, F_DATA, "402");
		// The 10-byte jar comes back in one short chunk through the first session.
		assertEquals("cliente v3", new String(bajar(UPDATE_FILE, "ATAEFTCliente.jar")));
		// In ECM but not in its folder: 205; not in ECM: 400
		rc(ft(F_COMMAND, UPDATE_FILE, F_FILENAME, "ATAEFTAyuda.jar", F_USER_INTERAC, "true", F_FILESEEK, "0"), RCN_EXCEP, F_DATA, "205");
		rc(ft(F_COMMAND, UPDATE_FILE, F_FILENAME, "ATAEFTOtro.jar", F_USER_INTERAC, "true", F_FILESEEK, "0"), RCN_EXCEP, F_DATA, "400");
		// An application whose name has a P or an R: its area is PAGOS_PR
		Files.createDirectories(Paths.get("target/ftconfig"));
		Files.write(Paths.get("target/ftconfig/PAGOS_PR.FTConfig.properties"), "ATAEFTPagos.jar=lib".getBytes());
		// CONFG_APPS_DIR lives in shared static properties. It is restored in finally so later
		// tests see the original folder even if the assertion fails.
		String dir = ATAEFTServerProperties.getProperty(ATAEFTServerProperties.CONFG_APPS_DIR);
		ATAEFTServerProperties.properties.setProperty(ATAEFTServerProperties.CONFG_APPS_DIR, "target/ftconfig");
		try {
			// PAGOS resolves to the PAGOS_PR file written above, whose one entry maps the jar to
			// lib. Version 2 comes from the table row.
			rc(ft(F_COMMAND, UPDATE_APP, F_DATA, "PAGOS"), RC_OK, F_DATA, ">ATAEFTPagos.jar|lib|2");
		} finally {
			ATAEFTServerProperties.properties.setProperty(ATAEFTServerProperties.CONFG_APPS_DIR, dir);
		}
		// The rows are removed at the end. If an assertion fails before this point they remain,
		// and the MERGE above absorbs them on the next run.
		try (Connection c = ATAEFTConsultaBDMultiple.getConexion("ECM", "ecm", "ecm")) {
			c.createStatement().execute("DELETE FROM ADMECM.VCS03 WHERE FILE_NAME IN ('ATAEFTCliente.jar', 'ATAEFTAyuda.jar', 'ATAEFTPagos.jar')");
		}
	}

	@Test
	void rechazaUsuarioFicheroYPeticionSinSesion() throws Exception {
		rc(ft(F_COMMAND, CONNECT, F_USERID, "anonymous", F_PASSWORD, "otra"), RCN_NOAUTH, F_DATA, "103");
		conectar();
		// After a good CONNECT, a missing name gives 203. A name that climbs out of the mailbox
		// folder with ../ gives 202.
		rc(ft(F_COMMAND, RECEIVE_FILE, F_FILENAME, "no-existe.bin", F_USER_INTERAC, "true", F_FILESEEK, "0"), RCN_EXCEP, F_DATA, "203");
		rc(ft(F_COMMAND, RECEIVE_FILE, F_FILENAME, "../../pom.xml", F_USER_INTERAC, "true", F_FILESEEK, "0"), RCN_EXCEP, F_DATA, "202");
		// createSessionIfNoExists is a static flag on the server, so it is switched back in
		// finally. With it off, a client that sends no cookie has no session, and even CONNECT is
		// refused with 101.
		ATAEFTServer.createSessionIfNoExists = false;
		try {
			rc(enviar(HttpClient.newHttpClient(), F_COMMAND, CONNECT, F_USERID, "anonymous", F_PASSWORD, "password"),
					RCN_NOSESS, F_DATA, "101");
		} finally {
			ATAEFTServer.createSessionIfNoExists = true;
		}
	}

	@Test
	void reanudaRecomienzaCancelaYComprime() throws Exception {
		byte[] f = new byte[9000];
		new Random(2).nextBytes(f);
		// Clearing the three names makes each upload begin as a new file. Nothing else in this
		// test needs them.
		for (String n : new String[] {"lote.bin", "comprimido.txt", "corto.txt"}) Files.deleteIfExists(Paths.get("target/buzones", n));
		conectar();
		// The server now holds 4096 bytes of lote.bin for this timestamp. The resume and reset
		// answers below are measured against that.
		rc(sf("lote.bin", f, 0, 4096), RC_OK, F_FILESEEK, "4096");
		// The client starts the same file again after a cut: it is told where to go on
		rc(sf("lote.bin", f, 0, 4096), RC_INTERRUPTION, F_FILESEEK, "4096");
		// A seek the server has not reached: the transfer starts again from 0
		assertEquals(RC_RESET, sf("lote.bin", f, 8192, 808).getValueAt(F_RC));
		// After the reset the whole file is sent again from 0, and the stored copy matches f.
		subir("lote.bin", f);
		assertArrayEquals(f, Files.readAllBytes(Paths.get("target/buzones/lote.bin")));

		rc(sf("cancelado.bin", f, 0, 4096), RC_OK, F_FILESEEK, "4096");
		// CANCEL answers OK. The partial file of the cancelled transfer, named with the timestamp
		// and false, is gone.
		rc(ft(F_COMMAND, CANCEL), RC_OK, F_DATA, "");
		assertFalse(new File("target/buzones/cancelado.bin." + ts + ".false").exists());

		// The compression property only takes effect through initParameters, so it is called after
		// setting the value and again after restoring it in finally.
		String antes = ATAEFTServerProperties.getProperty(ATAEFTServerProperties.COMPRESSION);
		ATAEFTServerProperties.properties.setProperty(ATAEFTServerProperties.COMPRESSION, "true");
		ATAEFTServer.initParameters();
		try {
			assertEquals("true", conectar().getValueAt(F_COMPRESSION));
			// 2000 lines of 15 bytes make 30000 bytes of repetitive text.
			byte[] texto = "linea de pagos\n".repeat(2000).getBytes();
			ByteArrayOutputStream zip = new ByteArrayOutputStream();
			try (ZipOutputStream z = new ZipOutputStream(zip)) {
				z.putNextEntry(new ZipEntry("comprimido.txt"));
				z.write(texto);
			}
			// The upload carries zip bytes, and the server stores the unpacked entry. The download
			// comes back as a zip whose first entry holds the same text.
			subir("comprimido.txt", zip.toByteArray());
			assertArrayEquals(texto, Files.readAllBytes(Paths.get("target/buzones/comprimido.txt")));
			ZipInputStream bajado = new ZipInputStream(new ByteArrayInputStream(bajar(RECEIVE_FILE, "comprimido.txt")));
			bajado.getNextEntry();
			assertArrayEquals(texto, bajado.readAllBytes());
			// A zip cut short can't be unpacked: the client is told
			byte[] corto = Arrays.copyOf(zip.toByteArray(), 100);
			// The 100 bytes go as a single chunk whose F_FILESIZE is also 100.
			rc(sf("corto.txt", corto, 0, 100), RCN_EXCEP, F_DATA, "201");
		} finally {
			ATAEFTServerProperties.properties.setProperty(ATAEFTServerProperties.COMPRESSION, antes);
			ATAEFTServer.initParameters();
		}
	}
}
