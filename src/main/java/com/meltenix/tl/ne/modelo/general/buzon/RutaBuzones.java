package com.meltenix.tl.ne.modelo.general.buzon;

import java.io.File;

/**
 * Carpetas padre de un buzon: entidad (4 primeros caracteres) y oficina (4 siguientes).
 */
public class RutaBuzones {

	public static String calculaRuta(String buzon) {
		return new StringBuffer(buzon.substring(0, 4)).append(File.separator)
				.append(buzon.substring(4, 8)).append(File.separator).toString();
	}
}
