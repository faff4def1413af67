/*
 * Stand-in for the mainframe host behind ejecutarOM, which is not available. Every transaction's Entrada is
 * appended to the journal (setting host.diario), one line per transaction. Its answer is the data file
 * <om>.properties, read from the folder of setting host.datos, else from host/ on the class path: paths
 * such as Salida.X or Preguntas.ListaPreguntas.0.X. An answer with OMComun.CodigoError fails with 0205.
 */
package com.meltenix.ii.sf.operacion;

import com.meltenix.ii.sf.base.BbvaException;
import com.ibm.dse.base.DataElement;
import com.ibm.dse.base.KeyedCollection;
import com.ibm.dse.base.Settings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Properties;

public class Host {

	public static synchronized void ejecutar(OperacionMulticanal om) throws BbvaException {
		try {
			StringBuilder linea = new StringBuilder(om.getName());
			DataElement entrada = om.getElementAt("Entrada");
			if (entrada instanceof KeyedCollection) {
				for (Enumeration e = ((KeyedCollection) entrada).getEnumeration(); e.hasMoreElements();) {
					DataElement campo = (DataElement) e.nextElement();
					linea.append("|Entrada.").append(campo.getName()).append('=').append(campo.getValue());
				}
			}
			File diario = new File((String) Settings.getSettings().getValueAt("host.diario"));
			diario.getAbsoluteFile().getParentFile().mkdirs();
			Writer w = new OutputStreamWriter(new FileOutputStream(diario, true), "UTF-8");
			w.write(linea.append('\n').toString());
			w.close();

			File datos = new File((String) Settings.getSettings().getValueAt("host.datos"), om.getName() + ".properties");
			InputStream in = datos.isFile() ? new FileInputStream(datos)
					: Host.class.getResourceAsStream("/host/" + om.getName() + ".properties");
			if (in != null) {
				Properties respuesta = new Properties();
				respuesta.load(new InputStreamReader(in, "UTF-8"));
				in.close();
				for (String clave : new java.util.TreeSet<String>(respuesta.stringPropertyNames())) {
					om.setValueAt(clave, respuesta.getProperty(clave));
				}
			}
			if (om.getValueAt("OMComun.CodigoError") != null) {
				throw new BbvaException("0205");
			}
		} catch (BbvaException e) {
			throw e;
		} catch (Exception e) {
			throw new BbvaException("0206", "03", new Object[] { om.getName() + ": " + e });
		}
	}
}
