package atae.multipais.web.bin.filetransfer.servidor;

import java.sql.Connection;
import java.sql.DriverManager;

/**
 * Conexiones a las bases de datos del servidor de File Transfer: la url es la propiedad
 * "<nombre en minusculas>Url" (ecmUrl para "ECM").
 */
public class ATAEFTConsultaBDMultiple {

	public static Connection getConexion(String nombre, String usuario, String password) throws Exception {
		String url = ATAEFTServerProperties.getStringProperty(nombre.toLowerCase() + "Url");
		return DriverManager.getConnection(url, usuario, password);
	}
}
