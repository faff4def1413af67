/*
 * Operation steps that fill the context collection CargadasBanner with the rows returned by
 * CargarBannerDAO.ListarBannerCargados, and that save one loaded banner file through
 * CargarBannerDAO.guardarBannerActual. buscarBanner (also reached through iniciarBanner) and
 * descargarBanner run the same clear-then-refill loop, each on its own connection closed in
 * finally. They differ only in the estado they set ("1" or "3") and in that only buscarBanner
 * makes a logging call. guardarArchivos opens no connection and uses the one its caller passes, as
 * CargarFichero does while reading the upload.
 */
package com.meltenix.emp.banner.cargado;

import com.meltenix.emp.banner.dao.CargarBannerDAO;
import com.meltenix.emp.banner.dao.ConsultaBannerDAO;
import com.meltenix.ii.sf.modelo.ConsultaBD;
import com.meltenix.ii.sf.operacion.OpGestion;
import com.meltenix.ii.sf.utilsabad.FechaHora;
import com.ibm.dse.base.DataElement;
import com.ibm.dse.base.IndexedCollection;
import com.ibm.dse.base.KeyedCollection;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Date;

public class OpCargado extends OpGestion {

/**
 * Entry step; its whole effect is that of buscarBanner.
 */
public void iniciarBanner() throws Exception{
	buscarBanner();
	
}

public void buscarBanner() throws Exception{
		
		
		Connection conn = null;
		try{
			KeyedCollection KcCargados = new KeyedCollection();
	        IndexedCollection IcCargados = new IndexedCollection();
	        
	        
			ResultSet rs = null;
			
			 // The collection lives in the operation context; clearing it first makes each call
			 // show only the current rows instead of appending to an earlier listing.
			 IcCargados=(IndexedCollection)getElementAt("CargadasBanner"); 
             IcCargados.removeAll();
             
		
		conn = ConsultaBD.getConexionBBVNet(); //Conexion con BBVNet
		CargarBannerDAO cargar =  new CargarBannerDAO();
		ConsultaBannerDAO consulta = new ConsultaBannerDAO();
		
			rs = cargar.ListarBannerCargados(conn);
			String valor = "";
		// recogemos datos
			
			while(rs.next()){					
				/**
                *
                * AQUI VAMOS EXTRAYENDO LAS COLUMNAS DE LOS BANNERS CARGADOS
                *
                */			
		     KcCargados = (KeyedCollection)DataElement.getTxDataExternalizer()
             .convertTagToObject(IcCargados.getElementSubTag());	  
		     // Each row gets a fresh element built from the collection's element subtag, and the
		     // five columns are copied into it as strings before it is appended.
		     valor = rs.getString("ID_ARCHIVO");
		     KcCargados.setValueAt("id_archivo", valor);
		     valor = rs.getString("NOM_ARCHIVO");
		     KcCargados.setValueAt("nom_archivo", valor);
		     valor = rs.getString("FECHA");
		     KcCargados.setValueAt("fecha", valor);
		     valor = rs.getString("ID_BANNER");
		     KcCargados.setValueAt("id_banner",valor);
		     valor = rs.getString("COD_USUAINT");
		     KcCargados.setValueAt("cod_usuaint", valor);

		     IcCargados.addElement(KcCargados);
			}
			
			// Writes a log entry through the log_par_om operation; any exception from it is caught
			// and dropped, so a logging failure does not change the estado set below.
			try {
   			 
   			 om = creaOM("log_par_om");
   			 om.setValueAt("Entrada.ASUNTO-PROPIO","BANNER CARGADOS");
   			 om.setValueAt("Entrada.CODIGO-ACCESO","BANNER CARGADOS");
   			 
   			 ejecutarOM(om);
   		     
	    	} catch (Exception e) {
			}
			
		
		// Reached only when every row was read; a failure before this point goes to the catch,
		// which sets ERROR and a fixed message instead.
		this.setEstado("1");
		}catch(Exception e)	{
			e.getStackTrace();
			setEstado("ERROR");
			setValueAt("Error", "Error en acceso a datos");
		} finally {
			if(conn != null) conn.close();
		}
		
	}

/**
 * Leaves the passed connection open for the caller, and rethrows any exception unchanged, so the
 * caller's file loop stops at the first failed save.
 */
public void guardarArchivos(Connection conn, String directorio, String nomBanner, String numCedula) throws Exception {

	try { 	
		ResultSet rs = null;     		
		Date d = new Date();
		
		String fecha = FechaHora.fechahoraactual();
		KeyedCollection aDevolver = new KeyedCollection();
		IndexedCollection  listaArchivos = new IndexedCollection();
		int rs2 = 0;
		int i = 1;
		boolean ban = true;		
		
		// Needs a space between the date and time parts of the timestamp, otherwise array[1]
		// throws; for a value "D H" the row is saved with date D and with both id and name
		// "Banner" followed by H.
		String[] array = fecha.split("\\ ");
		String date = array[0];
		String hour = array[1];
		
		String nomArchivo = new StringBuffer("Banner").append(hour).toString();
		String idArchivo = nomArchivo;
		CargarBannerDAO consulta = new CargarBannerDAO();			
        	 
        	 rs2 = consulta.guardarBannerActual(conn, idArchivo, nomArchivo, date, nomBanner, numCedula);
        		
			
	    }catch (Exception e) {
	        e.getMessage();
	        throw e;
	    }
}

/**
 * Same clear-and-refill as buscarBanner, but it ends in estado 3, makes no logging call and prints
 * any error to standard output.
 */
public void descargarBanner() throws Exception{
	
	Connection conn = null;
	try{
		KeyedCollection KcCargados = new KeyedCollection();
        IndexedCollection IcCargados = new IndexedCollection();
        
        
		ResultSet rs = null;
		
		 IcCargados=(IndexedCollection)getElementAt("CargadasBanner");
         IcCargados.removeAll();
         
         KeyedCollection datos = null;
              
       
	
		conn = ConsultaBD.getConexionBBVNet();
		CargarBannerDAO cargar =  new CargarBannerDAO();
		
		ConsultaBannerDAO consulta = new ConsultaBannerDAO();
		
			rs = cargar.ListarBannerCargados(conn);
			String valor = "";
		// recogemos datos
			
			while(rs.next()){					
				/**
                *
                * AQUI VAMOS EXTRAYENDO LAS COLUMNAS DE LOS BANNERS CARGADOS
                *
                */			
		     KcCargados = (KeyedCollection)DataElement.getTxDataExternalizer()
             .convertTagToObject(IcCargados.getElementSubTag());	  
		     valor = rs.getString("ID_ARCHIVO");
		     KcCargados.setValueAt("id_archivo", valor);
		     valor = rs.getString("NOM_ARCHIVO");
		     KcCargados.setValueAt("nom_archivo", valor);
		     valor = rs.getString("FECHA");
		     KcCargados.setValueAt("fecha", valor);
		     valor = rs.getString("ID_BANNER");
		     KcCargados.setValueAt("id_banner",valor);
		     valor = rs.getString("COD_USUAINT");
		     KcCargados.setValueAt("cod_usuaint", valor);

		     IcCargados.addElement(KcCargados);
			}
		
			
			
		
		this.setEstado("3");
		}catch(Exception e)	{
			System.out.println(new StringBuffer("Error : ").append(e));
			setEstado("ERROR");
			setValueAt("Error", "Error en acceso a datos");
		} finally {
			if(conn != null) conn.close();
		}
	
}
}
