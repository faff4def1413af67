package atae.multipais.web.bin.filetransfer.servidor;

import atae.multipais.web.bin.filetransfer.base.ATAEFTException;
import atae.multipais.web.bin.filetransfer.base.ATAEFTMessageConstructor;
import atae.multipais.web.bin.filetransfer.base.ATAEFTTraces;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Looks up file versions and paths in the ECM repository, caching the results per application.
 */
public class ATAEFTVersionECMController {
	/**
	 * Shared by all instances. The key is the application id, and each value is a Hashtable
	 * mapping a file name to its ATAEFTVersionFileDetail.
	 */
	private static Hashtable versionDetailCacheTable = new Hashtable();
	/**
	 * Measured in seconds. initParameters must run before the first lookup, because each new
	 * detail unboxes this value.
	 */
	private static Integer duration; //Time before the cache entries expire.
public ATAEFTVersionECMController() {
	super();
}
/*
 * Deletes all expired cache entries for version detail of files.
 * Cache is treated here as a tree:
 * APP_ID	FILE_NAME	VERSION_DETAIL
 *		|			
 *		|--FILE_NAME	VERSION_DETAIL
 *		|--...
 *		FILE_NAME	VERSION_DETAIL
 *		|--...
 */
public static void deleteExpiredDetail(){
	Enumeration caches = versionDetailCacheTable.keys();
	while(caches.hasMoreElements()) {
		String appId = (String)caches.nextElement();
		Hashtable cache = (Hashtable)versionDetailCacheTable.get(appId);
		Enumeration files = cache.keys();
		while(files.hasMoreElements()){
			String fileName = (String)files.nextElement();
			ATAEFTVersionFileDetail detail = (ATAEFTVersionFileDetail)cache.get(fileName);
			if(detail.isExpired()){
				// Enumerations from Hashtable.keys() are not fail-fast, so removing entries during
				// the walk does not throw. Empty per-application tables stay in the outer table.
				cache.remove(fileName);
			}
		}
	}
}
/**
 * Creates a connection to the ECM database.
 * @return java.sql.Connection
 * @exception atae.multipais.web.bin.filetransfer.base.ATAEFTException
 */
private static Connection getConnection() throws ATAEFTException {
	String usuario=ATAEFTServerProperties.getProperty("ecmUserid");
	String password=ATAEFTServerProperties.getProperty("ecmPassword");
	try {
		// A missing driver class is caught below and reported as 401, the same as a failed
		// connection.
		Class.forName("oracle.jdbc.driver.OracleDriver");
		return ATAEFTConsultaBDMultiple.getConexion("ECM",usuario,password);
	} catch(Exception e) {
		ATAEFTTraces.trace(ATAEFTTraces.Error,"Error accediendo a ECM: " + e.toString());
		throw new ATAEFTException("401"); //Could not access the repository.
	}
}
/**
 * @param fileName java.lang.String
 * @param appId java.lang.String
 * @return java.lang.String
 * This method returns the file path on server for this version
 */
public static String getPathForFileName(String fileName,String appId) throws ATAEFTException{
	// Throws 400 when no row matches and 401 when the repository cannot be reached.
	return getVersionDetailForFileName(fileName,appId).getPath();
}
/**
 * @param fileName java.lang.String
 * @param appId java.lang.String
 * @return ATAEFTVersionFileDetail
 */
private static ATAEFTVersionFileDetail getVersionDetailForFileName(String fileName,String appId) throws ATAEFTException{
	// The per-application table is created on first use.
	Hashtable cache = (Hashtable)versionDetailCacheTable.get(appId);
	if(cache == null){
		cache = new Hashtable();
		versionDetailCacheTable.put(appId,cache);
	}	
	ATAEFTVersionFileDetail detail = (ATAEFTVersionFileDetail)cache.get(fileName);
	// Expired entries are re-read here on access, even if deleteExpiredDetail has not run yet.
	if(detail == null || detail.isExpired()){
		// If the read throws, nothing is cached, so every lookup of a missing file queries the
		// database again.
		detail = readVersionDetailFromBD(fileName,appId);
		cache.put(fileName,detail);
	}
	return detail;
}
/**
 * @param fileName java.lang.String
 * @param appId java.lang.String
 * @return java.lang.String
 * This method returns the last known version for this file name
 */
public static String getVersionForFileName(String fileName,String appId) throws ATAEFTException{
	return getVersionDetailForFileName(fileName,appId).getVersion().toString();
}
/**
 * Reads the cache duration from the server properties, with a default.
 */
public static void initParameters(){
	try {
		// A missing or non-numeric property falls back to 3600 seconds, which is one hour.
		duration = new Integer(ATAEFTServerProperties.getIntProperty("duration"));
	}catch(RuntimeException e){
		duration = new Integer(3600);
	}
}
/**
 * Reads the version detail of a file from BD.
 * @param fileName java.lang.String
 * @param appHomeArea java.lang.String
 * @return ATAEFTVersionFileDetail
 */
private static ATAEFTVersionFileDetail readVersionDetailFromBD(String fileName,String appHomeArea) throws ATAEFTException{
	Connection c = null;
	PreparedStatement statement = null;
	ResultSet resultSet = null;
	String query = null;
	ATAEFTVersionFileDetail detail = null;

	/*
	 * Aqui se hace la consulta para saber si existe el fichero
	 * y se rellenan los datos de version del objeto devuelto
	 */
 	String prefijoArea = appHomeArea.replaceFirst("_PR$", "");
	try {
		c = getConnection();
		query = "SELECT FILE_NAME,CURRENT_FILE_VERSION,HOME_PATH,HOME_HOST,HOME_AREA FROM ";
		query = query + "ADMECM.VCS03 ";
		query = query + "WHERE FILE_NAME=? AND ";
		query = query + "HOME_AREA LIKE ?";
		statement = c.prepareStatement(query);
		statement.setString(1, fileName);
		// Example: "ABC_PR" becomes the prefix "ABC" and the pattern "ABC%_PR". In LIKE, '_' also
		// matches any single character.
		statement.setString(2, prefijoArea + "%_PR");
		resultSet = statement.executeQuery();
		// Only the first row is used, and the query has no ORDER BY.
		if (resultSet == null || !resultSet.next()) {
			//No file found
			throw new ATAEFTException("400");
		} else {
			//File found: Creates a ATAEFTVersionFileDetail and stores fileName and version
			detail = new ATAEFTVersionFileDetail(fileName,duration,appHomeArea);
			// This replaces the requested name with the name stored in the row.
			detail.setFileName(resultSet.getString(1));
			// getInt returns 0 when the column is SQL NULL.
			detail.setVersion(new Integer(resultSet.getInt(2)));
			detail.setHomePath(resultSet.getString(3));
			detail.setHomeHost(resultSet.getString(4));
		}
	} catch(ATAEFTException e) {
			// Rethrown unchanged so that a 400 is not turned into 401 by the generic catch below.
			ATAEFTTraces.trace(ATAEFTTraces.Error,ATAEFTMessageConstructor.construyeMensaje(e) + ": " + fileName);
			throw e;
	} catch(Exception e) {
		ATAEFTTraces.trace(ATAEFTTraces.Error,"Error accediendo a ECM: " + e.toString());
		throw new ATAEFTException("401"); //Could not access the repository.
	} finally {
		// Close errors are ignored so they don't replace the result or the original exception.
		try {
			if (c != null && !c.isClosed())
				c.close();
		} catch (SQLException e) {
		}
	}
	return detail;
}
}
