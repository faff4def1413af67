/*
 * Searches banners for one identifier and shows the matches. buscarBanner reads a number?type
 * string from datos and normalizes it with completarCedula. It then reloads ListaBanner with the
 * matching id_banner and cod_usuaint rows, records an entry through the log_par_om operation and
 * moves to state 2. iniciarBanner only sets state 1.
 */
package com.meltenix.emp.banner.consulta;

import com.meltenix.emp.banner.dao.ConsultaBannerDAO;
import com.meltenix.ii.sf.modelo.ConsultaBD;
import com.meltenix.ii.sf.operacion.OpGestion;
import com.ibm.dse.base.DataElement;
import com.ibm.dse.base.IndexedCollection;
import com.ibm.dse.base.KeyedCollection;

import java.sql.Connection;
import java.sql.ResultSet;

public class OpConsulta extends OpGestion {
	
	public OpConsulta() {
		
	}
	
	public void iniciarBanner() throws Exception {
		setEstado("1");
	}
	
	public void buscarBanner() throws Exception {
		ResultSet rs = null;
		Connection conn = null;
		try{
			String dato = (String) getValueAt("datos");
			 dato = completarCedula(dato);
			
			IndexedCollection IcConsulta = (IndexedCollection) getElementAt("ListaBanner");

			IcConsulta.removeAll();

			conn = ConsultaBD.getConexionBBVNet();

			ConsultaBannerDAO consulta = new ConsultaBannerDAO();

			rs = consulta.listarBanner(conn, dato);
			
			String valor = "";
			while (rs.next()) {
				KeyedCollection KcConsulta = (KeyedCollection) DataElement.getTxDataExternalizer().convertTagToObject(IcConsulta.getElementSubTag());

				valor = rs.getString("ID_BANNER");
				KcConsulta.setValueAt("id_banner", valor);

				valor = rs.getString("COD_USUAINT");
				KcConsulta.setValueAt("cod_usuaint", valor);

				IcConsulta.addElement(KcConsulta);

			} try {
		         // Failures while recording the entry are swallowed, so a successful search still
		         // reaches state 2.
		         this.om = this.creaOM("log_par_om");
		         this.om.setValueAt("Entrada.ASUNTO-PROPIO", "CONSULTA PARAMETRIA");
		         this.om.setValueAt("Entrada.CODIGO-ACCESO", "CONSULTA PARAMETRIA");
		         this.ejecutarOM(this.om);
		       } catch (Exception e) {}
			setEstado("2");
		}
		catch(Exception e){
			System.out.println("Error : " + e);
			setEstado("ERROR");
			setValueAt("Error", "no se pudo consultar el banner");
		}
		finally{
			if (rs != null) rs.close();
			if (conn != null) conn.close();
		}
	}
	
	/**
	 * Builds the type code followed by the number left-padded with zeros. For example 12345?ni
	 * gives NIP000000000012345. Numbers of 15 or more characters are kept as they are, and type
	 * codes other than ni pass through unchanged. Input without a question mark makes partes[1]
	 * throw, which buscarBanner turns into the ERROR state.
	 */
	private String completarCedula(String dato){
		
		// The question mark is escaped because split takes a regular expression, where a bare ? is
		// a quantifier.
		String[] partes = dato.split ("\\?");
		
		
		String numCedula = partes[0];
		String tipOpcion = partes[1];	
		int cantidadCaracter = 0;
		// rellena con ceros a la izquierda hasta 15 caracteres
		for(  cantidadCaracter = numCedula.length(); cantidadCaracter < 15;cantidadCaracter = numCedula.length()){			
			numCedula = "0" + numCedula;
			
		}
		if(tipOpcion.equals("ni")){
			tipOpcion = "NIP";
		}
		
		numCedula = tipOpcion + numCedula;
		return numCedula;
	}

	
}//fin
