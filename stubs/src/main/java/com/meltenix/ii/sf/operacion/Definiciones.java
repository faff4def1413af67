/*
 * Part of the stand-in for the bank's presentation architecture (com.meltenix.ii.sf), which is not available:
 * reads the definitions of processes and operations (definiciones.properties on the class path):
 *   name=class                        a process or an operation
 *   process.campos=f1 f2              fields that the process's operations share
 *   operation.colecciones=a b.c       indexed collections of the operation
 *   operation.accion=method f1 @f2    the method an action runs and the request fields it reads (@: a file)
 */
package com.meltenix.ii.sf.operacion;

import java.io.InputStream;
import java.util.Properties;

public class Definiciones {
	private static Properties definiciones;

	public static synchronized String get(String clave) {
		if (definiciones == null) {
			definiciones = new Properties();
			try {
				InputStream in = Definiciones.class.getResourceAsStream("/definiciones.properties");
				definiciones.load(in);
				in.close();
			} catch (Exception e) {
				throw new IllegalStateException("definiciones.properties: " + e, e);
			}
		}
		return definiciones.getProperty(clave);
	}

	public static String[] lista(String clave) {
		String valor = get(clave);
		return valor == null || valor.trim().length() == 0 ? new String[0] : valor.trim().split("\\s+");
	}

	/** The method an action runs: the first word of its definition, else the action's own name. */
	public static String metodo(String operacion, String accion) {
		String[] def = lista(operacion + "." + accion);
		return def.length > 0 ? def[0] : accion;
	}

	/** The request fields an action reads. */
	public static String[] campos(String operacion, String accion) {
		String[] def = lista(operacion + "." + accion);
		String[] campos = new String[Math.max(0, def.length - 1)];
		System.arraycopy(def, Math.min(1, def.length), campos, 0, campos.length);
		return campos;
	}
}
