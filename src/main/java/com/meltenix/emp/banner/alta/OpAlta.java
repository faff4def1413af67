/*
 * Operation steps for a banner listing: iniciarBanner puts the flow in state "1", and cargarBanner
 * refills the ListaBanner collection from the banner table and moves to state "2". If data access
 * fails, it moves to "ERROR" and sets a message in Error instead.
 */
package com.meltenix.emp.banner.alta;

import com.meltenix.emp.banner.cargar.CargarFichero;
import com.meltenix.emp.banner.dao.ConsultaBannerDAO;
import com.meltenix.ii.sf.modelo.ConsultaBD;
import com.meltenix.ii.sf.operacion.OpGestion;
import com.ibm.dse.base.DataElement;
import com.ibm.dse.base.IndexedCollection;
import com.ibm.dse.base.KeyedCollection;

import java.sql.Connection;
import java.sql.ResultSet;

public class OpAlta extends OpGestion{


	public void iniciarBanner() throws Exception {
		
		setEstado("1");

	}

	public void cargarBanner() throws Exception {
		ResultSet rs = null;
		Connection cnn = null;
		try {
			//Carga Lista de Banner
			String dato = (String)this.getValueAt("datos");
			new CargarFichero();
			
	        ConsultaBD cbd = new ConsultaBD();
	        cnn = cbd.getConexionDirectaBBVNet();
			ConsultaBannerDAO carga = new ConsultaBannerDAO();

			IndexedCollection IcCarga = (IndexedCollection) this.getElementAt("ListaBanner");
			// The list is emptied first so repeated loads do not stack duplicate rows.
			IcCarga.removeAll();
			KeyedCollection KcCarga;
			String valor = "";
	
			rs = carga.listarBanner(cnn);
			while(rs.next()) {
				// Each row gets a fresh entry built from the collection's element template, so it
				// has the fields the list expects; only ID_BANNER and COD_USUAINT are filled.
				KcCarga = (KeyedCollection) DataElement.getExternalizer().
					convertTagToObject(IcCarga.getElementSubTag());
				valor = rs.getString("ID_BANNER");
				KcCarga.setValueAt("id_banner", valor);
				valor = rs.getString("COD_USUAINT");
				KcCarga.setValueAt("cod_usuaint", valor);
				IcCarga.addElement(KcCarga);
			}

			setEstado("2");
		
		} catch (Exception e) {
			System.out.println("Error : " + e);
			setEstado("ERROR");
			setValueAt("Error", "Error en acceso a datos");
		
		} finally {
			// The result set is closed before its connection; either stays null if the failure
			// came before it was opened.
			if (rs != null) rs.close();
			if (cnn != null) cnn.close();
		}
	}
		
	
	
	
}
