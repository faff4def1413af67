/*
 * Stand-in for the bank's presentation architecture (com.meltenix.ii.sf), which is not available: builds the
 * text of an error from its code (mensajes.properties on the class path) and its data.
 */
package com.meltenix.ii.sf.base;

import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Properties;

public class BbvaMessageConstructor {
	private static Properties mensajes;

	public static synchronized String construyeMensaje(BbvaGenericaException be) {
		if (be.getMsg() != null) {
			return be.getMsg();
		}
		if (mensajes == null) {
			mensajes = new Properties();
			try {
				InputStream in = BbvaMessageConstructor.class.getResourceAsStream("/mensajes.properties");
				mensajes.load(new java.io.InputStreamReader(in, "UTF-8"));
				in.close();
			} catch (Exception e) {
				throw new IllegalStateException("mensajes.properties: " + e, e);
			}
		}
		String texto = mensajes.getProperty(String.valueOf(be.codigo), mensajes.getProperty("desconocido"));
		return be.codigo + ": " + MessageFormat.format(texto, be.datos == null ? new Object[0] : be.datos);
	}
}
