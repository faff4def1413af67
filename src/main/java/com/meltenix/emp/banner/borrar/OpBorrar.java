/*
 * Banner deletion steps: uploadFile clears ListaBanner, reads the uploaded request file into it,
 * appends the current banner rows from the database, records a log entry and moves to state "3".
 * iniciarBanner and exitoBanner both return the flow to state "1". Failures set state "ERROR" and
 * put the exception message in Error.
 */
package com.meltenix.emp.banner.borrar;

import com.meltenix.emp.banner.cargar.CargarFichero;
import com.meltenix.emp.banner.dao.ConsultaBannerDAO;
import com.meltenix.ii.sf.modelo.ConsultaBD;
import com.meltenix.ii.sf.operacion.OpGestion;
import com.ibm.dse.base.DataElement;
import com.ibm.dse.base.IndexedCollection;
import com.ibm.dse.base.KeyedCollection;

import java.sql.Connection;
import java.sql.ResultSet;

import javax.servlet.http.HttpServletRequest;

public class OpBorrar extends OpGestion {

	
	public void iniciarBanner() throws Exception {
		
		setEstado("1");		
		
	}
	
	public void uploadFile() throws Exception {
		Connection cnn = null;
		try {			
			
			HttpServletRequest request = (HttpServletRequest) getValueAt("opRequest");
			System.out.println(request);
			CargarFichero cargaFichero = new CargarFichero();

			IndexedCollection IcCarga = (IndexedCollection) this.getElementAt("ListaBanner");
			
			IcCarga.removeAll();

			// The file is read in "borrar" mode into the just-cleared list, so the database rows
			// below are added after the file's entries rather than replacing them.
			cargaFichero.LeerFichero(request, "borrar", IcCarga); /*Carga el fichero */

			ResultSet rs = null;
			cnn = ConsultaBD.getConexionBBVNet();
			ConsultaBannerDAO carga = new ConsultaBannerDAO();
			String valor = "";

			rs = carga.listarBanner(cnn);
			while (rs.next()) {
				KeyedCollection KcCarga = (KeyedCollection) DataElement
						.getExternalizer().convertTagToObject(
								IcCarga.getElementSubTag());
				valor = rs.getString("ID_BANNER");
				KcCarga.setValueAt("id_banner", valor);
				valor = rs.getString("COD_USUAINT");
				KcCarga.setValueAt("cod_usuaint", valor);
				IcCarga.addElement(KcCarga);
			}

			// Logging runs in its own try block whose failures are ignored, so a logging error
			// never blocks the move to state "3".
			try {
				om = creaOM("log_par_om");
				om.setValueAt("Entrada.ASUNTO-PROPIO", "BORRA PARAMETRIA");
				om.setValueAt("Entrada.CODIGO-ACCESO", "BORRA PARAMETRIA");
				ejecutarOM(om);
			
			} catch (Exception e) {
			
			}

			setEstado("3");

		} catch (Exception e) {
			e.printStackTrace();
			setEstado("ERROR");
			setValueAt("Error", e.getMessage());
		} finally {
			if (cnn != null) cnn.close();
		}
	}
	
	public void exitoBanner() throws Exception {

		setEstado("1");
		
	
		
	}
	
	
}
