/*
 * Maps the error code carried by an ATAEFTException to a fixed Spanish message text and fills in
 * the exception's parameters. The static table is created lazily by getTabla, filled by
 * inicializarTabla, and read by getMensaje, which construyeMensaje calls before formatting.
 * setTabla can swap in another table, and later lookups then use it.
 */
package atae.multipais.web.bin.filetransfer.base;

import java.text.MessageFormat;
import java.util.Hashtable;

public class ATAEFTMessageConstructor extends MessageFormat
{

	/**
	 * Shared code-to-text table that stays null until the first getTabla call; keys are strings,
	 * so "100" and "0100" are separate entries.
	 */
	private static Hashtable tabla;


	public ATAEFTMessageConstructor(String pattern)
	{
		super(pattern);
	}


	/**
	 * Looks up the text for the exception's code, then appends one placeholder per parameter.
	 * Example: code "203" with two parameters gives the pattern "El fichero no existe en el
	 * servidor.{0} {1} ", so the parameters follow the text, each with a trailing space. Without
	 * parameters the text is returned as is, so MessageFormat quoting and brace rules apply only
	 * when parameters exist.
	 */
	public static String construyeMensaje(ATAEFTException exception)
	{
		String mensaje = getMensaje(exception.getCodigo(), exception.getIdioma(), exception.getCanal());
		if(exception.getParametros() == null)
			return mensaje;
		if(exception.getParametros() != null)
		{
			int numParametros = exception.getParametros().length;
			for(int k = 0; k < numParametros; k++)
				mensaje = mensaje + "{" + k + "} ";

		}
		return MessageFormat.format(mensaje, exception.getParametros());
	}


	/**
	 * Language and channel are accepted but not used. A null code returns null without reaching
	 * Hashtable.get, which throws on a null key, and an unknown code also yields null.
	 */
	public static String getMensaje(String codigo, String idioma, String canal)
	{
		return codigo == null ? null : (String)getTabla().get(codigo);
	}


	/**
	 * Synchronized so that concurrent first calls build and fill only one table. The field is set
	 * before inicializarTabla runs, so that method's own getTabla call returns this same table
	 * instead of recursing.
	 */
	public static synchronized Hashtable getTabla()
	{
		if(tabla == null)
		{
			tabla = new Hashtable();
			inicializarTabla();
		}
		return tabla;
	}


	public static void inicializarTabla()
	{
		Hashtable hashtable = getTabla();
		hashtable.put("100", "Error en el servidor.");
		hashtable.put("101", "No se ha iniciado una sesi\363n autorizada con el servidor.");
		hashtable.put("102", "Este usuario ya est\341 realizando otra transferencia. Termine la anterior.");
		hashtable.put("103", "Usuario no autorizado.");
		hashtable.put("201", "No es posible escribir en el servidor.");
		hashtable.put("202", "No es posible realizar la lectura en el servidor.");
		hashtable.put("203", "El fichero no existe en el servidor.");
		hashtable.put("204", "El fichero ya existe en el servidor.");
		hashtable.put("205", "Uno de los ficheros de la aplicaci\363n no est\341 disponible en el servidor.");
		hashtable.put("301", "Error codificando mensaje.");
		hashtable.put("302", "Error decodificando mensaje.");
		hashtable.put("303", "Error intentado enviar mensaje.");
		hashtable.put("304", "Error intentado recibir mensaje.");
		hashtable.put("400", "Uno de los ficheros de la aplicaci\363n no est\341 disponible para su distribucci\363n.");
		hashtable.put("401", "Error al acceder al sistema de control de versiones.");
		hashtable.put("402", "No se ha encontrado ning\372n fichero disponible para esta aplicaci\363n.");
		hashtable.put("0100", "Imposible conectar con el servidor.");
		hashtable.put("0101", "Error en el manejo de eventos.");
		hashtable.put("0102", "Error en el envio de un fichero al servidor.");
		hashtable.put("0103", "No se pudo realizar el cierre de la sesi\363n.");
		hashtable.put("0104", "Imposible establecer la conexi\363n con el servidor.");
		hashtable.put("0105", "Excedido tiempo de espera, no se obtuvo respuesta del servidor.");
		hashtable.put("0106", "Error en la comunicaci\363n con el servidor.");
		hashtable.put("0107", "Respuesta erronea del servidor.");
		hashtable.put("0108", "No se pudo actualizar la aplicaci\363n.");
		hashtable.put("0109", "Error en la recepcion de un fichero.");
		hashtable.put("0110", "El fichero ya existe en el cliente.");
	}


	public static void setTabla(Hashtable hashtable)
	{
		tabla = hashtable;
	}
}
