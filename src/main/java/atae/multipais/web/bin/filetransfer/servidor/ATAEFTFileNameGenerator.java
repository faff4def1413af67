/*
 * Supplies directories and file names for transfers: both directory getters return the
 * APP_WORK_DIR server property, or "." if reading it throws, and both file-name getters return the
 * given name unchanged only when isInsideWorkDirectory finds it within that directory, else throw
 * ATAEFTException with code 202 (download) or 201 (upload).
 */
package atae.multipais.web.bin.filetransfer.servidor;

import atae.multipais.web.bin.filetransfer.base.ATAEFTException;

import java.io.File;
import java.io.IOException;
import java.util.Date;

public class ATAEFTFileNameGenerator
{

	private Object parameters;


	public ATAEFTFileNameGenerator()
	{
	}


	public String getDownloadDir(String user, String fileName)
		throws ATAEFTException
	{
        String applicationWorkDirectory;
        
        try {
            applicationWorkDirectory = ATAEFTServerProperties.getStringProperty(ATAEFTServerProperties.APP_WORK_DIR);

        } catch(Exception e) {
            applicationWorkDirectory = ".";
        }
        
		return applicationWorkDirectory;
	}


	public String getDownloadFileName(String fileName)
		throws ATAEFTException
	{
		if(!isInsideWorkDirectory(fileName))
			throw new ATAEFTException("202");
		return fileName;
	}


	private boolean isInsideWorkDirectory(String fileName)
	{
		// A null name counts as inside, so the getters return null instead of throwing.
		if(fileName == null)
			return true;
		String workDir;
		try {
			workDir = ATAEFTServerProperties.getStringProperty(ATAEFTServerProperties.APP_WORK_DIR);
		} catch(Exception e) {
			workDir = ".";
		}
		try {
			if(new File(fileName).isAbsolute())
				return false;
			// An empty property also means the current directory; canonical forms resolve "..", so
			// for example work dir /data and name ../etc/x give /etc/x, whose ancestors /etc and /
			// never equal /data, and the check returns false.
			File base = new File(workDir.length() == 0 ? "." : workDir).getCanonicalFile();
			for(File f = new File(base, fileName).getCanonicalFile(); f != null; f = f.getParentFile())
				if(f.equals(base))
					return true;
			return false;
		} catch(IOException e) {
			return false;
		}
	}


	public Object getParameters()
	{
		return parameters;
	}


	public String getUploadDir(String user, String fileName)
		throws ATAEFTException
	{
        String applicationWorkDirectory;
        
        try {
            applicationWorkDirectory = ATAEFTServerProperties.getStringProperty(ATAEFTServerProperties.APP_WORK_DIR);
      
        } catch(Exception e) {
            applicationWorkDirectory = ".";
        }
        
		return applicationWorkDirectory;
	}


	/**
	 * The date argument does not affect the result.
	 */
	public String getUploadFileName(String fileName, Date date)
		throws ATAEFTException
	{
		if(!isInsideWorkDirectory(fileName))
			throw new ATAEFTException("201");
		return fileName;
	}


	public String getUserName(String userId)
		throws ATAEFTException
	{
		return userId;
	}


	public void setParameters(Object newParameters)
	{
		parameters = newParameters;
	}
}
