/*
 * Applies an uploaded text file line by line to the stored banner of each company, using one
 * connection that it opens and closes itself. With "cargar" each line names a company code and a
 * banner. That company's banner is updated, with a call to OpCargado.guardarArchivos in one case,
 * or the line is added to the caller's not-loaded collection when no row exists. With "borrar"
 * each line yields a code whose banner is removed. Any other operation value reads the file but
 * changes nothing.
 */
package com.meltenix.emp.banner.cargar;

import com.meltenix.bc.col.web.filemanager.FileReader;
import com.meltenix.emp.banner.cargado.OpCargado;
import com.meltenix.emp.banner.dao.CargarBannerDAO;
import com.meltenix.emp.banner.dao.ConsultaBannerDAO;
import com.meltenix.ii.sf.modelo.ConsultaBD;
import com.meltenix.ii.sf.operacion.OpGestion;
import com.ibm.dse.base.DataElement;
import com.ibm.dse.base.IndexedCollection;
import com.ibm.dse.base.KeyedCollection;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.sql.Connection;
import java.sql.ResultSet;

import javax.servlet.http.HttpServletRequest;

/**
 * Lee el fichero de banners y actualiza los banners de cada empresa.
 */
public class CargarFichero extends OpGestion {
	
/**
 * Blank or whitespace-only lines are skipped; any other exception is printed and rethrown, which
 * stops at the first bad line and keeps the changes already made for earlier lines.
 */
public void LeerFichero(HttpServletRequest request, String OpBanner, IndexedCollection IcNoCarga) throws Exception {	  
      File archivo = null;
      FileReader fr = null;
      BufferedReader br = null;     
      boolean bandera = true;
      Connection cnn = null;
      
      try {
    	  fr = new FileReader(request, 80);
    	  br = new BufferedReader(fr);
    	  int rs = 0;
    	  ResultSet rs2 = null;
    	  ResultSet rs3 = null;
    	  ConsultaBD consulta = new ConsultaBD();
    	  cnn = consulta.getConexionDirectaBBVNet(); //Conexion con BBVNet
    	  ConsultaBannerDAO carga = new ConsultaBannerDAO();
    	  CargarBannerDAO cargarCod = new CargarBannerDAO(); 	  
    	  String nomBanner= ""; 
    	  String numCedula= "";
    	  
    	// Lectura del fichero
          
          String linea;
          while((linea = br.readLine() ) != null){
        	  if(linea.trim().length() == 0) continue; //se saltan las lineas en blanco
        	  OpCargado guardarCargados = new OpCargado();
        	  if(OpBanner.equals("cargar")){
        		  // Splits on a single space, first token the code, second the banner: "123
        		  // BannerA" gives numCedula "123" and nomBanner "BannerA"; a line with only one
        		  // token throws here and ends the whole load.
        		  String[] arreglo  = linea.split("\\ ");
        		  nomBanner=arreglo[1];
        		   numCedula=arreglo[0];
        			  
        		  
        		   rs2 = carga.listarBanner(cnn, numCedula);
        		   if(rs2.next()){
     	           	String valor = rs2.getString("ID_BANNER");
     	           		// A null ID_BANNER would throw here; "BannerDefecto" is replaced by the
     	           		// file's banner, an empty value is set to "BannerDefecto", and any other
     	           		// value is replaced and also saved through guardarArchivos on the same
     	           		// connection.
     	           		if(valor.equals("BannerDefecto")){
     	           			
     	           			 rs = carga.modificarBanner(cnn, numCedula,nomBanner);		      		 
     	           			}
     	           		 else if(valor.equals(""))
     	           		 {
     	           			rs = carga.modificarBanner(cnn, numCedula, "BannerDefecto");  
     	           		 }
     	           		 else{
     	           			 
     	           			 rs = carga.modificarBanner(cnn, numCedula,nomBanner);
     	           			 guardarCargados.guardarArchivos(cnn, "", nomBanner, numCedula);
     	           		 }
        		   }
        		   else{	
	        	    	  //enviar al jsp todos los codigos de empresas no cargos [numCedula]
	        			String valor2 = "";
	     				try {
	     					// Company not found: its code and banner go to the caller's
	     					// collection; an error building this entry is caught and that line is
	     					// just not listed.
	     					KeyedCollection KcCarga2 = (KeyedCollection)DataElement.getExternalizer().convertTagToObject(IcNoCarga.getElementSubTag());
	     					valor2 = nomBanner;
	     					KcCarga2.setValueAt("id_banner", valor2);
	     					valor2 = numCedula;
	     					KcCarga2.setValueAt("cod_usuaint", valor2);
	     					IcNoCarga.addElement(KcCarga2);					
	     					
	     				} 
	     				catch(Exception e){
	     					e.getStackTrace();
	     				} 
		           	    
		     				
        		   }
        	  }
        	  
        	  else if(OpBanner.equals("borrar")){
        		   
	        	   //quitamos el ultimo caracter al numero de cedula
	        	   numCedula = getcedulaBorrar(linea);
        		  
        		  // The last character of the line is dropped before this check, so a line of one
        		  // character leaves an empty code and charAt(0) throws.
        		  String tipo = String.valueOf(numCedula.charAt(0));
        		  
        		  // Codes starting with "N" get a "P" inserted first, e.g. line "N12345X" becomes
        		  // "N12345" and then "N1P2345".
        		  if(tipo.equals("N")){
        			  
        			  //cambio a p
        			   String nuevaCedula= agregarP(numCedula);
        			
        			  rs = carga.borrarBanner(cnn, nuevaCedula);
        			  
        		  }
        		  else
        		  {
  	        		rs = carga.borrarBanner(cnn, numCedula);
        		  }
        		  
        	 }
        	  
          }
	      } catch(Exception e){
	          e.printStackTrace();
	          bandera = false;
	          throw e;
	       } finally {
	          // Closing the reader and the connection here holds on success and on the rethrown
	          // exception alike.
	          if(br != null) br.close();
	          if(cnn != null) cnn.close();
	       }
  }

private String getcedulaBorrar(String cedula){
	
	return cedula.substring(0, cedula.length()-1);
	
}

/**
 * Inserts "P" before index 2, e.g. "N12345" gives "N1P2345"; strings shorter than three characters
 * come back unchanged.
 */
public String agregarP(String cadena){
		
		String nuevaCadena = "";
		String tipo = "";
		for(int i = 0; i < cadena.length(); i++){
			
			tipo = String.valueOf(cadena.charAt(i));
			if(i == 2){
				tipo = new StringBuffer("P").append(tipo).toString();
			}
			nuevaCadena = new StringBuffer(nuevaCadena).append(tipo).toString();
		}
		return nuevaCadena;
	}

/**
 * Inserts ":" before index 1, e.g. "1230" gives "1:230"; a string of zero or one character comes
 * back unchanged.
 */
public String agregarDosPuntos(String cadena){
	
	String nuevaCadena = "";
	String tipo = "";
	for(int i = 0; i < cadena.length(); i++){
		
		tipo = String.valueOf(cadena.charAt(i));
		if(i == 1){
			tipo = new StringBuffer(":").append(tipo).toString();
		}
		nuevaCadena = new StringBuffer(nuevaCadena).append(tipo).toString();
	}
	return nuevaCadena;
}
}
