package pruebas;

import org.apache.tomcat.InstanceManager;
import org.apache.tomcat.SimpleInstanceManager;
import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.annotations.ServletContainerInitializersStarter;
import org.eclipse.jetty.plus.annotation.ContainerInitializer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

import com.meltenix.ii.sf.modelo.ConsultaBD;

import java.io.ByteArrayOutputStream;
import java.net.CookieManager;
import java.net.URI;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Collections;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * The web app (src/main/webapp with its JSPs) in a Jetty on loopback, and a browser with its own session;
 * also what the app leaves behind: the BBVNet database and the host journal.
 */
public class Navegador {
	/**
	 * Set once by base() and shared by every Navegador in the JVM, so the server starts only once.
	 */
	private static String base;
	/**
	 * Each instance keeps its own cookies, and so its own session.
	 */
	private final HttpClient http = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();

	public static synchronized String base() throws Exception {
		if (base == null) {
			Server server = new Server();
			// No port is set, so a free one is taken at start. getLocalPort is read only after
			// start.
			ServerConnector conector = new ServerConnector(server);
			conector.setHost("127.0.0.1");
			server.addConnector(conector);
			WebAppContext app = new WebAppContext("src/main/webapp", "/");
			// Classes are taken from the test class path first, so the app and the tests share the
			// same classes and their static state.
			app.setParentLoaderPriority(true);
			app.setClassLoader(new URLClassLoader(new URL[0], Navegador.class.getClassLoader()));
			// The Jasper initializer and the InstanceManager are what let the JSPs compile and
			// run.
			app.setAttribute("org.eclipse.jetty.containerInitializers",
					Collections.singletonList(new ContainerInitializer(new JettyJasperInitializer(), null)));
			app.setAttribute(InstanceManager.class.getName(), new SimpleInstanceManager());
			app.addBean(new ServletContainerInitializersStarter(app), true);
			server.setHandler(app);
			server.start();
			base = "http://127.0.0.1:" + conector.getLocalPort() + "/";
		}
		return base;
	}

	public String get(String ruta) throws Exception {
		return enviar(HttpRequest.newBuilder(URI.create(base() + ruta)).GET());
	}

	public String post(String ruta, Map<String, String> campos) throws Exception {
		String cuerpo = campos.entrySet().stream()
				.map(c -> URLEncoder.encode(c.getKey(), StandardCharsets.UTF_8) + "=" + URLEncoder.encode(c.getValue(), StandardCharsets.UTF_8))
				.collect(Collectors.joining("&"));
		return enviar(HttpRequest.newBuilder(URI.create(base() + ruta))
				.header("Content-Type", "application/x-www-form-urlencoded").POST(HttpRequest.BodyPublishers.ofString(cuerpo)));
	}

	/** A multipart form: the fields, then the file of field campoFichero. */
	public String postFichero(String ruta, Map<String, String> campos, String campoFichero, String nombre, byte[] contenido)
			throws Exception {
		// nanoTime makes each boundary differ from the last one. The boundary must not occur
		// inside the file content.
		String limite = "----limite" + System.nanoTime();
		ByteArrayOutputStream cuerpo = new ByteArrayOutputStream();
		for (Map.Entry<String, String> c : campos.entrySet()) {
			cuerpo.write(("--" + limite + "\r\nContent-Disposition: form-data; name=\"" + c.getKey() + "\"\r\n\r\n"
					+ c.getValue() + "\r\n").getBytes(StandardCharsets.UTF_8));
		}
		cuerpo.write(("--" + limite + "\r\nContent-Disposition: form-data; name=\"" + campoFichero + "\"; filename=\""
				+ nombre + "\"\r\nContent-Type: text/plain\r\n\r\n").getBytes(StandardCharsets.UTF_8));
		cuerpo.write(contenido);
		// This CRLF belongs to the closing boundary, not to the file's content.
		cuerpo.write(("\r\n--" + limite + "--\r\n").getBytes(StandardCharsets.UTF_8));
		return enviar(HttpRequest.newBuilder(URI.create(base() + ruta))
				.header("Content-Type", "multipart/form-data; boundary=" + limite)
				// the body goes only once the server asks for it: one that refuses the upload answers without reading it
				.expectContinue(true)
				.POST(HttpRequest.BodyPublishers.ofByteArray(cuerpo.toByteArray())));
	}

	private String enviar(HttpRequest.Builder peticion) throws Exception {
		HttpResponse<String> r = http.send(peticion.build(), HttpResponse.BodyHandlers.ofString());
		// Redirects are followed with a GET. The scheme, host and leading slash are dropped so
		// base() can be prefixed. Chains are followed through the recursion, and a redirect
		// without Location throws.
		if (r.statusCode() >= 300 && r.statusCode() < 400) {
			return get(r.headers().firstValue("Location").get().replaceFirst("^(https?://[^/]+)?/", ""));
		}
		return r.body();
	}

	public static void sql(String... sentencias) throws Exception {
		try (Connection c = ConsultaBD.getConexionBBVNet()) {
			for (String s : sentencias) {
				c.createStatement().execute(s);
			}
		}
	}

	/** The first column of the first row of a query, or null. */
	public static String valorBD(String consulta) throws Exception {
		try (Connection c = ConsultaBD.getConexionBBVNet(); ResultSet rs = c.createStatement().executeQuery(consulta)) {
			return rs.next() ? rs.getString(1) : null;
		}
	}

	/** The database sessions opened since the time given that are still open, this one aside. */
	public static String abiertasDesde(String desde) throws Exception {
		// The session running this query is left out, so "0" means every connection opened since
		// desde has been closed.
		return valorBD("SELECT COUNT(*) FROM INFORMATION_SCHEMA.SESSIONS WHERE SESSION_ID <> SESSION_ID()"
				+ " AND SESSION_START > TIMESTAMP WITH TIME ZONE '" + desde + "'");
	}

	/** All that the host stand-in has received. */
	public static String diario() throws Exception {
		Path f = Paths.get("target/host-diario.txt");
		// Gives "" when no journal exists yet, so length() is 0.
		return Files.exists(f) ? new String(Files.readAllBytes(f), StandardCharsets.UTF_8) : "";
	}

	/** The text of the element with this id on a page (a field, the state or the error). */
	public static String valor(String pagina, String id) {
		// For example, <td id="estado">2</td> gives "2". Gives null when the id is absent and ""
		// for an empty element.
		int i = pagina.indexOf("id=\"" + id + "\"");
		if (i < 0) {
			return null;
		}
		int desde = pagina.indexOf('>', i) + 1;
		return pagina.substring(desde, pagina.indexOf('<', desde));
	}
}
