/*
 * Operation steps for the banner upload screen. cargarBanner first lets CargarFichero apply the
 * uploaded file, then lists every company with its banner into ListaBanner. Both steps use their
 * own connections, so the listing reflects the updates just made. Companies from the file with no
 * stored row end up in ListaBannerNoCarga.
 */
package com.meltenix.emp.banner.cargar;

import com.meltenix.emp.banner.dao.ConsultaBannerDAO;
import com.meltenix.ii.sf.modelo.ConsultaBD;
import com.meltenix.ii.sf.operacion.OpGestion;
import com.ibm.dse.base.DataElement;
import com.ibm.dse.base.IndexedCollection;
import com.ibm.dse.base.KeyedCollection;

import java.sql.Connection;
import java.sql.ResultSet;

import javax.servlet.http.HttpServletRequest;

public class OpCarga extends OpGestion {
	/**
	 * Only marks the operation as in estado 1; it reads and writes no data.
	 */
	public void iniciarBanner() throws Exception{
		
		setEstado("1");
	}
	
	
	/**
	 * CARGA DE ARCHIVO
	 */
	public void cargarBanner() throws Exception{

		Connection cnn = null;
		try {
			HttpServletRequest request = (HttpServletRequest)this.getValueAt("opRequest");
			// Cleared before the file is read so it holds only the codes missing from this upload.
			IndexedCollection IcNoCarga = (IndexedCollection)getElementAt("ListaBannerNoCarga"); 
			IcNoCarga.removeAll();
			
		    CargarFichero cargaFichero = new CargarFichero();
		
		    cargaFichero.LeerFichero(request,"cargar", IcNoCarga);
		
			 ResultSet rs = null;
		 	ConsultaBD consulta = new ConsultaBD();
		 	cnn = consulta.getConexionDirectaBBVNet(); //Conexion con BBVNet
		 	
		 	ConsultaBannerDAO carga = new ConsultaBannerDAO();
		 	//LISTA DE EMPRES CON SU RESPECTIVO BANNER CARGADOS
	    	IndexedCollection IcCarga = (IndexedCollection)getElementAt("ListaBanner"); 
	    	IcCarga.removeAll();
	    	
	    	String valor = "";
	    	
	    	
			// Full listing with no code filter; each row becomes a new element holding only
			// id_banner and cod_usuaint.
			rs = carga.listarBanner(cnn);
			while (rs.next()) {
		    	 // recogemos datos y seteamos en las coleciones divididas correspondientes.
	
		    	  /**
		    	   *
		    	   * AQUI VAMOS EXTRAYENDO LAS COLUMNAS DE LOS BANNERS DE CADA EMPRESA
		    	   *
		    	   */	    	  
		    	 
		    	  KeyedCollection KcCarga = (KeyedCollection)DataElement.getExternalizer().convertTagToObject(IcCarga.getElementSubTag());
	    		    	  	    			    	 

		    	  valor = rs.getString("ID_BANNER");    
		    	  KcCarga.setValueAt("id_banner", valor);
		    	 
		    	  valor = rs.getString("COD_USUAINT");
		    	  KcCarga.setValueAt("cod_usuaint", valor);
		    	  
		    	  IcCarga.addElement(KcCarga);	    		 
	 
		       }
			
			// Set only after the file and the listing both succeed; on failure estado becomes
			// ERROR and Error holds the exception message.
			this.setEstado("2");
	
		} catch(Exception e){
		      System.out.println(new StringBuffer("Error : ").append(e));
		      setEstado("ERROR");
		      setValueAt("Error", e.getMessage());
		 } finally {
			if(cnn != null) cnn.close();
		 }
	}

}
