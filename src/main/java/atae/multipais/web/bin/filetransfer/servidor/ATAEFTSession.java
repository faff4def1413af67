package atae.multipais.web.bin.filetransfer.servidor;

import java.io.Serializable;

public class ATAEFTSession implements Serializable
{

	private String user;
	private ATAEFTTransferedFileDetail transferedFileDetail;


	public ATAEFTSession()
	{
	}


	public ATAEFTTransferedFileDetail getTransferedFileDetail()
	{
		return transferedFileDetail;
	}


	public String getUser()
	{
		return user;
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
