package atae.multipais.web.bin.ftsamples.servidor;

import atae.multipais.web.bin.filetransfer.base.ATAEFTException;
import atae.multipais.web.bin.filetransfer.servidor.ATAEFTAppConfigManager;
import atae.multipais.web.bin.filetransfer.servidor.ATAEFTServerProperties;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/**
 * Simple implementation of application configuration manager.
 * In this example, application configuration is stored in a Properties file (one file per application).
 * File names are:
 * - For File Transfer configuration: <application name>.FTConfig.properties
 *
 * @see ATAEFTAppConfigManager
 */

public class ATAEFTSimpleAppConfigManager extends ATAEFTAppConfigManager {
	/**
	 * Set by getAppFileNameForUser. The other getters load from it, so that method must be called
	 * first on the instance.
	 */
	private String appFileName;
	/**
	 * Static and shared, and every constructor assigns it again.
	 */
	private static String configPath;
	protected Properties properties;
	/**
	 * Set after a successful load, so the path getters read the file only once.
	 */
	private boolean read = false;
public ATAEFTSimpleAppConfigManager() {
	super();
	 initConfigPath();
}
/**
 * Returns a Vector containing the names of all files that can be transfered for a specific application.
 * They are used by the client to display a list to ask the user which file(s) have to be transfered.
 * @return java.util.Vector
 * @param userId java.lang.String
 * @param appId java.lang.String
 */
public Vector getAppFileNameForUser(String userId, String appId) throws ATAEFTException {
	// Example: configPath "/cfg" and appId "bank" give "/cfg/bank.FTConfig.properties".
	appFileName = configPath + File.separator + appId + ".FTConfig.properties";
	// This check runs before loading, so an appId containing ".." or separators cannot select a
	// file outside configPath.
	checkInsideConfigPath(appFileName);
	// The file is always reloaded here, even if it was read before.
	loadProperties();

	Vector files = new Vector(properties.size());
	Enumeration e = properties.keys();
	while(e.hasMoreElements()) {
		String name = (String)e.nextElement();
		files.addElement(name);
	}
	// "installationPath" is not a valid file name:
	files.removeElement("installationPath");
	return files;
}
/**
 * Reads installation path for a user.
 * @return java.lang.String
 * @param userId java.lang.String
 */
public String getInstallationPathForUser(String userId) throws ATAEFTException {
	if(!read)
		loadProperties();

	return properties.getProperty("installationPath");
}
/**
 * Reads path for a file name.
 * @return java.lang.String
 * @param fileName java.lang.String
 */
public String getPathForFile(String fileName) throws ATAEFTException {
	if(!read)
		loadProperties();

	return properties.getProperty(fileName);
}
/**
 * Reads a configuration property for application configuration subdirectory.
 * Falls back to the work directory, or to "." if neither can be read.
 */
private static void initConfigPath() {
	try {
		// A null value is sent to the same fallback as a missing property.
		configPath = ATAEFTServerProperties.getStringProperty("configurationDirForApplications");
		if(configPath == null)
			throw new RuntimeException();
	}
	catch(RuntimeException e1) { // If configurationDirForApplications not found, try look up workDir:
		try {
			configPath = ATAEFTServerProperties.getStringProperty("applicationWorkDirectory");
			if(configPath == null)
				configPath = ".";  // This should never happen.
		}
		catch(RuntimeException e2) { // Something went wrong
			configPath = ".";
		}
	}
}
/**
 * Verifies that the given file lies inside the configuration directory.
 */
private static void checkInsideConfigPath(String fileName) throws ATAEFTException {
	try {
		// Canonical paths resolve ".." and links before the comparison.
		String base = new File(configPath).getCanonicalPath();
		String target = new File(fileName).getCanonicalPath();
		// The trailing separator stops "/cfg2/x" from counting as inside "/cfg".
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		if(!target.startsWith(prefix))
			throw new ATAEFTException("402");
	} catch(IOException e) {
		throw new ATAEFTException("402");
	}
}
/**
 * Load the properties for this application.
 */
private void loadProperties() throws ATAEFTException{
	properties = new Properties();
	FileInputStream fis = null;
	BufferedInputStream bis = null;
	try {
		fis = new FileInputStream(appFileName);
		bis = new BufferedInputStream(fis);
		properties.load(bis);
		read = true;
	} catch(IOException e) {
		// No configuration file for app.
		throw new ATAEFTException("402");
	} finally {
		try {
			// Closing the buffered stream also closes the file stream under it.
			if(bis != null)
				bis.close();
		} catch(IOException e2) {
		}
	}
}
}
