/*
 * Stand-in for the directory (LDAP) user administration, which is not available: the users and their keys are
 * kept in the file of setting directorio.usuarios. Each call answers 0, or an error number: 1 the user
 * exists already, 2 the user does not exist, 3 the directory can't be written.
 */
package com.meltenix.ii.sf.seguridad;

import com.ibm.dse.base.Settings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public class ClienteOperaciones {

	private static synchronized int cambiar(String alias, String password, boolean debeExistir) {
		try {
			File fichero = new File((String) Settings.getSettings().getValueAt("directorio.usuarios"));
			Properties usuarios = new Properties();
			if (fichero.isFile()) {
				InputStream in = new FileInputStream(fichero);
				usuarios.load(in);
				in.close();
			}
			if (usuarios.containsKey(alias) != debeExistir) {
				return debeExistir ? 2 : 1;
			}
			if (password == null) {
				usuarios.remove(alias);
			} else {
				usuarios.setProperty(alias, password);
			}
			fichero.getAbsoluteFile().getParentFile().mkdirs();
			OutputStream out = new FileOutputStream(fichero);
			usuarios.store(out, "usuarios del directorio");
			out.close();
			return 0;
		} catch (Exception e) {
			return 3;
		}
	}

	public int newUserAPI(String alias, String password, String password2, String country, String bank, String pdGroup) {
		return cambiar(alias, password, false);
	}

	public int delUserAPI(String alias, String country, String bank, String pdGroup) {
		return cambiar(alias, null, true);
	}

	public int chgpwdnocheckUserAPI(String alias, String password, String country, String bank) {
		return cambiar(alias, password, true);
	}
}
