/*
 * Holds the file transfer server settings in one static Properties object shared by the whole
 * process, with the key names as constants and typed getters on top. load must succeed before any
 * getter is used, because every getter reads the static object directly. Later load calls leave
 * the first loaded set untouched.
 */
package atae.multipais.web.bin.filetransfer.servidor;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Properties;

public class ATAEFTServerProperties
{

	public static final String AUTH_CHECK_CLASS = "authorizationCheckerClass";
	public static final String FILE_NAME_GENER = "fileNameGenerator";
	public static final String APP_CONF_MANAGER = "appConfigurationManager";
	public static final String CHECK_AUTH = "checkAuthorization";
	public static final String CREATE_SES_IFNO_EX = "createSessionIfNoExists";
	public static final String OVERRIDE = "override";
	public static final String COMPRESSION = "compression";
	public static final String COMPRESSION_DIS = "compressionForDistribution";
	public static final String BUFFERSIZE = "bufferSize";
	public static final String TEMPORARY_DIR = "temporaryDirectory";
	public static final String TRACES = "withTraces";
	public static final String DEL_WHEN_INTERR = "deleteTemporaryWhenInterruption";
	public static final String DEL_WHEN_CANCEL = "deleteTemporaryWhenCancel";
	public static final String APP_WORK_DIR = "applicationWorkDirectory";
	public static final String HOME_AREA_ID = "applicationHomeArea";
	public static final String DURATION = "duration";
	public static final String USER_OVERRIDE = "userOverride";
	public static final String USER_INTERRUP_CONT = "userInterruptionContinue";
	public static final String APPLICATION = "application";
	public static final String ECM_USERID = "ecmUserid";
	public static final String ECM_PASSWORD = "ecmPassword";
	public static final String CONFG_APPS_DIR = "configurationDirForApplications";
	protected static final String DEFAULT_FILE_NAME = "ftServer.properties";
	/**
	 * Null until load succeeds, and set back to null when loading fails.
	 */
	protected static Properties properties;


	protected ATAEFTServerProperties()
	{
	}


	/**
	 * True only when the value equals "true", ignoring case; any other text gives false rather
	 * than an error.
	 */
	public static boolean getBooleanProperty(String name)
	{
		return Boolean.valueOf(getProperty(name)).booleanValue();
	}


	/**
	 * Takes the first character, so an empty value throws StringIndexOutOfBoundsException.
	 */
	public static char getCharProperty(String name)
	{
		return getProperty(name).charAt(0);
	}


	public static double getDoubleProperty(String name)
	{
		return Double.valueOf(getProperty(name)).doubleValue();
	}


	public static float getFloatProperty(String name)
	{
		return Float.valueOf(getProperty(name)).floatValue();
	}


	/**
	 * Non-numeric text throws NumberFormatException.
	 */
	public static int getIntProperty(String name)
	{
		return Integer.parseInt(getProperty(name));
	}


	public static long getLongProperty(String name)
	{
		return Long.parseLong(getProperty(name));
	}


	/**
	 * A missing key throws a RuntimeException that names the key, so every typed getter fails the
	 * same way when a setting is absent.
	 */
	public static String getProperty(String name)
	{
		String value = properties.getProperty(name);
		if(value == null)
			throw new RuntimeException((new StringBuffer("property ")).append(name).append(" not found").toString());
		else
			return value;
	}


	public static String getStringProperty(String name)
	{
		return getProperty(name);
	}


	public static void listProperties(PrintStream printstream)
	{
		properties.list(printstream);
	}


	/**
	 * Loads only on the first successful call and returns true; once loaded, it returns false and
	 * ignores fileName. A null name falls back to "ftServer.properties", resolved against the
	 * working directory. On failure the field is cleared before the exception is rethrown, so a
	 * later call can retry.
	 */
	public static boolean load(String fileName)
		throws Exception
	{
		if(properties == null)
		{
			properties = new Properties();
			try
			{
				if(fileName == null)
					loadProperties("ftServer.properties");
				else
					loadProperties(fileName);
				return true;
			}
			catch(Exception exception)
			{
				properties = null;
				throw exception;
			}
			
		} else
		{
			return false;
		}
	}


	private static void loadProperties(String fileName)
		throws IOException
	{
		FileInputStream fileinputstream = null;
		BufferedInputStream bufferedinputstream = null;
		try
		{
			fileinputstream = new FileInputStream(fileName);
			bufferedinputstream = new BufferedInputStream(fileinputstream);
			// Properties.load reads the stream as ISO-8859-1 and processes escape sequences.
			properties.load(bufferedinputstream);
		}
		finally
		{
			// Closing the buffered stream also closes the file stream it wraps.
			if(bufferedinputstream != null)
				bufferedinputstream.close();
		}
	}
}
