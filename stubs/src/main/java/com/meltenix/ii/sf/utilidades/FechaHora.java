/* Stand-in for the bank's presentation architecture (com.meltenix.ii.sf), which is not available: the current date and time. */
package com.meltenix.ii.sf.utilidades;

import java.text.SimpleDateFormat;
import java.util.Date;

public class FechaHora {

	/** Now, as yyyy-MM-dd HH:mm:ss. */
	public static String fechahoraactual() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
