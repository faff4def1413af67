/*
 * Per-user transfer state that the servlet keeps as an HTTP session attribute between requests:
 * the user, the detail of the file being transferred and the application home area.
 */
package atae.multipais.web.bin.filetransfer.servidor;

import java.io.Serializable;

/**
 * Serializable so the container can persist or move it; the file detail object must be
 * serializable too, or serialization fails.
 */
public class ATAEFTSession implements Serializable
{

	private String user;
	private ATAEFTTransferedFileDetail transferedFileDetail;
	// Area de la aplicacion que actualiza la sesion (UA), para sus ficheros (UF)
	private String appHomeArea;


	public ATAEFTSession()
	{
	}


	public String getAppHomeArea()
	{
		return appHomeArea;
	}


	public ATAEFTTransferedFileDetail getTransferedFileDetail()
	{
		return transferedFileDetail;
	}


	public String getUser()
	{
		return user;
	}


	public void setAppHomeArea(String newAppHomeArea)
	{
		appHomeArea = newAppHomeArea;
	}


	public void setTransferedFileDetail(ATAEFTTransferedFileDetail newTransferedFileDetail)
	{
		transferedFileDetail = newTransferedFileDetail;
	}


	public void setUser(String newUser)
	{
		user = newUser;
	}
}
