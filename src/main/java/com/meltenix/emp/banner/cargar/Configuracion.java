package com.meltenix.emp.banner.cargar;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

/**
 * Permite leer propiedades desde un archivo.
 */
public class Configuracion {
	
	Properties properties = null;
	/**
	 * The properties are always read from this absolute path.
	 */
	public static final String CONFIG_FILE_NAME = "C:\\BNET\\BancaEmpresasWeb\\WebContent\\WEB-INF\\ConfiguracionBanner.properties";
	
	public static final String DATA_LOAD_BANNER="dataLoadBanner";
	public static final String DATA_UPLOAD_BANNER="dataUploadBanner";
	public static final String DATA_DELETE_BANNER="dataDeleteBanner";
	
	static Class configurationClass;

	
	/**
	 * Crea una instancia del objeto Properties y carga las propiedades desde 
	 * el archivo WebContent/WEB-INF/ConfiguracionBanner.properties
	 */
	private Configuracion() {
		
		properties = new Properties();
		
		InputStream inFile = null;
		
		try {

			//Se carga la clase Configuration del servidor; el fichero se lee desde su ruta
			if(configurationClass == null){
				try
				{
					// If the class is missing, the NoClassDefFoundError is an Error, not an
					// Exception. It escapes the catch below, and every later getInstance call
					// fails.
					configurationClass = Class.forName("com.ibm.ws.sib.msgstore.Configuration");
				}
				catch (ClassNotFoundException e)
				{
					throw new NoClassDefFoundError(e.getMessage());
				}
			}
			
			inFile = new FileInputStream(CONFIG_FILE_NAME);
			properties.load(inFile);
			inFile.close();
			
		} catch (Exception e) {
			// Read failures are only printed. The instance keeps empty properties, and getProperty
			// returns null for every key.
			e.printStackTrace();
		}		
		
	}
	
	
	public static Configuracion getInstance(){  
		return ConfigurationHolder.INSTANCE;  
	}
	
	/**
	 * The JVM creates INSTANCE once, on the first getInstance call, with thread-safe class
	 * initialisation.
	 */
	private static class ConfigurationHolder {  
		private static final Configuracion INSTANCE = new Configuracion();  
	}
	
	public String getProperty(String key) {
		return properties.getProperty(key);
	}
}
