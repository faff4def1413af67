/*
 * Loads every banner row from ConsultaBannerDAO.listarBanner into the CargadasBanner indexed
 * collection, one keyed record per row holding id_banner and cod_usuaint, then sets state 1.
 * iniciarBanner simply runs the same load.
 */
package com.meltenix.emp.banner.cliente;

import com.meltenix.emp.banner.dao.ConsultaBannerDAO;
import com.meltenix.ii.sf.modelo.ConsultaBD;
import com.meltenix.ii.sf.operacion.OpGestion;
import com.ibm.dse.base.DataElement;
import com.ibm.dse.base.IndexedCollection;
import com.ibm.dse.base.KeyedCollection;

import java.sql.Connection;
import java.sql.ResultSet;

public class OpConsultaCliente extends OpGestion {

	public OpConsultaCliente() {

	}

	public void iniciarBanner() throws Exception {
		buscarBanner();

	}

	public void buscarBanner() throws Exception {
		ResultSet rs = null;
		Connection conn = null;
		try {
			KeyedCollection KcCargados = new KeyedCollection();
			IndexedCollection IcCargados = new IndexedCollection();

			ConsultaBD dao = new ConsultaBD();
			IcCargados = (IndexedCollection) getElementAt("CargadasBanner");

			// The list is emptied first so a repeated load replaces earlier rows instead of
			// appending to them.
			IcCargados.removeAll();

			conn = dao.getConexionDirectaBBVNet();
			ConsultaBannerDAO consulta = new ConsultaBannerDAO();
			rs = consulta.listarBanner(conn);

			String valor = "";
			while (rs.next()) {
				// A fresh record is built from the collection's element sub-tag for each row, so
				// every entry is its own instance.
				KcCargados = (KeyedCollection) DataElement.getTxDataExternalizer().convertTagToObject(IcCargados.getElementSubTag());

				valor = rs.getString("ID_BANNER");
				KcCargados.setValueAt("id_banner", valor);

				valor = rs.getString("COD_USUAINT");
				KcCargados.setValueAt("cod_usuaint", valor);

				IcCargados.addElement(KcCargados);

			}
			setEstado("1");
		} catch (Exception e) {
			// Any failure, including a missing CargadasBanner element, ends in state ERROR with a
			// data-access message.
			e.getStackTrace();
			setEstado("ERROR");
			setValueAt("Error", "Error en acceso a datos");
		} finally {
			if (rs != null) rs.close();
			if (conn != null) conn.close();
		}
	}

}
