/*
 * Base for application configuration lookups. Subclasses supply the file list for a user and
 * application, the user's installation path and each file's relative path; this class joins the
 * two paths and holds an opaque parameters object.
 */
package atae.multipais.web.bin.filetransfer.servidor;

import atae.multipais.web.bin.filetransfer.base.ATAEFTException;

import java.util.Vector;

public abstract class ATAEFTAppConfigManager
{

	private Object parameters;


	public abstract Vector getAppFileNameForUser(String userId, String appId)
		throws ATAEFTException;


	public String getHomeArea(String appId)
	{
		// Example: appId "APP1" gives "APP1_PR".
		return appId + "_PR";
	}


	/**
	 * Joins the two paths by plain concatenation, so any separator must come from the subclass
	 * values; a null user path leaves the file path unchanged.
	 */
	public String getInstallationPathForFile(String userId, String fileName)
		throws ATAEFTException
	{
		if(getInstallationPathForUser(userId) == null)
			return getPathForFile(fileName);
		else
			return getInstallationPathForUser(userId) + getPathForFile(fileName);
	}


	public abstract String getInstallationPathForUser(String userId)
		throws ATAEFTException;


	public Object getParameters()
	{
		return parameters;
	}


	protected abstract String getPathForFile(String fileName)
		throws ATAEFTException;


	public void setParameters(Object newParameters)
	{
		parameters = newParameters;
	}
}
