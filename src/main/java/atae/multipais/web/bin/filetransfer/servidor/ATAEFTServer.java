/*
 * Serves one file-transfer request per call to execute(). The request fields are read from the
 * message and the reply is written back to the same message. The ft_command field selects the
 * handler: SF receives an upload chunk, RF and UF serve a download chunk, UA lists the application
 * files, and CO, CL and CA open, close or cancel the session. The current session keeps one
 * transfered-file detail across calls. That detail links the chunks of a single transfer by client
 * name, timestamp and type, so later requests can resume it. Static settings are loaded once by
 * initParameters. A caller is expected to initialize the name generator (and the app configuration
 * manager for UA/UF), call setNoSession(false), then run unformatMessage, execute and
 * formatMessage in that order.
 */
package atae.multipais.web.bin.filetransfer.servidor;

import atae.multipais.web.bin.filetransfer.base.ATAEFTConstants;
import atae.multipais.web.bin.filetransfer.base.ATAEFTException;
import atae.multipais.web.bin.filetransfer.base.ATAEFTMessage;
import atae.multipais.web.bin.filetransfer.base.ATAEFTTraces;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Per-instance fields hold the message, the session and the pluggable helpers. The static fields
 * hold configuration that initParameters sets and every instance shares.
 */
public class ATAEFTServer implements ATAEFTConstants {

	/**
	 * Used as the chunk size when the bufferSize property cannot be read.
	 */
	private static int DEFAULT_BUFFER_SIZE = 50000;
	/**
	 * Loaded on first use from authCheckerClass and then cached for this instance.
	 */
	private Class  authorizationCheckerClass;
	private ATAEFTAuthorizationChecker authorizationChecker;
	private ATAEFTSession currentSession;
	private ATAEFTFileNameGenerator nameGenerator;
	private ATAEFTAppConfigManager appConfigManager;
	/**
	 * Supplies request fields through getValueAt and receives reply fields through setValueAt.
	 * Field names such as ft_Data and ft_FileSeek serve as both input and output.
	 */
	private ATAEFTMessage message = new ATAEFTMessage();
	/**
	 * Starts true, so execute answers SessionNotEstablished to every command until
	 * setNoSession(false) is called.
	 */
	private boolean noSession = true;
	/**
	 * Overwritten from ft_user_interaction on every SF, RF or UF request.
	 */
	private boolean userInteraction = true;
	/**
	 * Applies to SF and RF; compressionDistribution applies to UF instead (see compression()).
	 */
	private static boolean compression;
	private static boolean compressionDistribution;
	/**
	 * When set, an upload checks once per detail whether its target file already exists.
	 */
	private static boolean overrideExistingFileIfExists;
	private static boolean delTempWhenInterr;
	private static boolean delTempWhenCancel;
	/**
	 * Used only for non-interactive uploads: decides whether an existing target may be overwritten
	 * (true) or the upload is cancelled with code 204.
	 */
	private static boolean userOverride;
	/**
	 * Used only for non-interactive uploads that find earlier data: true resumes from it, false
	 * discards it.
	 */
	private static boolean userInterrCont;
	/**
	 * Chunk size for downloads. Uploads also use it as the threshold below which a non-final chunk
	 * is refused.
	 */
	private static int bufferSize;
	/**
	 * When null, temporary download files go to the user's download directory.
	 */
	private static String temporaryDir;


	public static boolean createSessionIfNoExists;
	public static boolean checkAuthorization;
	public static String fileNameGeneratorClass;
	public static String appConfigManagerClass;
	public static String authCheckerClass;
	
	
/**
 * Sends "Cancelada" through the erase path, so the temporary file is deleted only if
 * delTempWhenCancel is set. The detail is then journalled and dropped, but the session stays open.
 * The reply is OK even when no transfer was in progress.
 */
protected void cancelSession() {
	
	eraseTemporaryFileInTransferedFileDetail("Cancelada");
        
    setValueAt("ft_RC", "OK");
    setValueAt("ft_Data", "");
}
/**
 * When checkAuthorization is off, every user and password is accepted. Otherwise the check is
 * delegated to a checker instantiated on first use.
 */
protected boolean checkAuthorization(String aUserId, String aPassword)
	throws ATAEFTException {
	if (checkAuthorization)
		return getAuthorizationChecker().checkAuthorization(aUserId, aPassword);
	else
		return true;
}

/**
 * Decides whether this request continues the transfer held in the session. With no detail yet, it
 * builds one from the current command. If the stored detail differs in client file name, timestamp
 * or type, that transfer counts as "Interrumpida": its temporary file is deleted only when
 * delTempWhenInterr is set, it is journalled and dropped, and a fresh detail is built. The
 * timestamp is compared as a string of milliseconds, so a stored 1000 ms matches "1000" but not
 * "01000". An open session is required, because getDetail reads from it.
 */
private void checkPreviousTransferInMemory(String fileName, 
		String timeStamp, String transferType) 
    throws ATAEFTException
{
	ATAEFTTraces.trace(ATAEFTTraces.Debug, " checkPreviousTransferInMemory:: Inicio del método" );	
	if (getDetail() == null)
	{
		ATAEFTTraces.trace(ATAEFTTraces.Debug, " checkPreviousTransferInMemory:: Detail es null" );		
    	createTransferedFileDetail();
    }
	else
	{
		ATAEFTTraces.trace(ATAEFTTraces.Debug, " checkPreviousTransferInMemory:: Detail es distinto de null" );		
        String detailFileName = getDetail().getClientFileName();
        Date detailTimeStamp = getDetail().getTimeStamp();
        // The detail holds a Date, so it is turned back into the millisecond string the client
        // sends, allowing a plain string comparison.
        String time = Long.toString(detailTimeStamp.getTime());
        String type = getDetail().getTransferType();
        ATAEFTTraces.trace(ATAEFTTraces.Debug, " checkPreviousTransferInMemory:: detailFileName: "+ detailFileName);
        ATAEFTTraces.trace(ATAEFTTraces.Debug, " checkPreviousTransferInMemory:: time: "+ time);
        ATAEFTTraces.trace(ATAEFTTraces.Debug, " checkPreviousTransferInMemory:: type: "+ type);
    	if (!(detailFileName.equals(fileName) && time.equals(timeStamp) &&
			  type.equals(transferType)))
    	{
    		ATAEFTTraces.trace(ATAEFTTraces.Debug, " checkPreviousTransferInMemory:: Entra en el if" );		
    		eraseTemporaryFileInTransferedFileDetail("Interrumpida");
	        createTransferedFileDetail();
    	}
    }
}
/**
 * Drops the session reference together with any detail it holds, without journalling that detail.
 * The reply is OK even when no session was open.
 */
protected void closeSession() {

	if (getCurrentSession() != null) {
		ATAEFTTraces.trace(ATAEFTTraces.Information, "Cerrada la sesión de transferencia de ficheros del usuario: " + getCurrentSession().getUser());
		destroyFileTransferSession();
	}

        setValueAt("ft_RC", "OK");
        setValueAt("ft_Data", "");
}
/**
 * UF (application distribution) has its own compression flag; every other command uses the general
 * one.
 */
protected boolean compression() {
	if (getValueAt("ft_command").equals("UF")) {
		return compressionDistribution;
	}
	else
		return compression;
}
/**
 * Builds the zip copy only when the temporary file is absent, so later chunks of the same download
 * reuse the copy made for the first chunk. The name embeds the source's lastModified value and the
 * compression flag. The source is written as a single entry.
 */
protected void createCompressedFile(String realFileName, String temporaryFileName)
		throws IOException {
	ATAEFTTraces.trace(ATAEFTTraces.Debug, getClass().getName()+". Entrando en compresión de archivo");
	File f = new File(temporaryFileName);
	if (!f.exists()) {
	        ATAEFTTraces.trace(ATAEFTTraces.Debug, getClass().getName()+". Realizando compresión");
		FileOutputStream fos = new FileOutputStream(temporaryFileName);
		RandomAccessFile raf = new RandomAccessFile(realFileName, "r");
		ZipOutputStream zos = new ZipOutputStream(fos);
		try {
		zos.putNextEntry(new ZipEntry("ZEName"));
		byte[] buffer= new byte[50000];
		int bytesRead=0;
		ATAEFTTraces.trace(ATAEFTTraces.Debug, getClass().getName()+". Antes del DO-WHILE");
		// Reading stops after the first read that returns fewer than 50000 bytes. For example,
		// 120000 bytes are read as 50000, 50000 and 20000. With exactly 100000 bytes, the third
		// read returns -1 and nothing more is written.
		do{
		bytesRead=raf.read(buffer);
		if (bytesRead > 0)
			zos.write(buffer,0,bytesRead);
		}while(bytesRead==50000);
		ATAEFTTraces.trace(ATAEFTTraces.Debug, getClass().getName()+". Despues del DO-WHILE");
		zos.closeEntry();
		} finally {
		// The zip stream is closed before the file stream so that the zip trailer reaches the
		// file.
		zos.close();
		fos.close();
		raf.close();
		}
		ATAEFTTraces.trace(ATAEFTTraces.Debug, getClass().getName()+". Finalizando compresión");
	}
}
/**
 * Creates the detail's destination path and any missing parents. If the path is not a directory
 * and cannot be created, it fails with code 201.
 */
private void createDir()
	throws ATAEFTException {
	File dir = new File(getDetail().getPath());
	if (!dir.isDirectory() && !dir.mkdirs()) {
                ATAEFTTraces.trace(ATAEFTTraces.Error, "No se ha podido crear el directorio de destino de ficheros");
		throw new ATAEFTException("201");
	}
}
/**
 * The stored user is the name produced by the file name generator, not the raw login id. The new
 * session replaces any current one.
 */
protected void createFileTransferSession(String aUser)
		throws ATAEFTException {
	ATAEFTSession newFileTransferSession = 
		new ATAEFTSession();
	newFileTransferSession.setUser(getFileNameGenerator().getUserName(aUser));
	setCurrentSession(newFileTransferSession);
}
/**
 * Builds the detail for an RF download. It resolves the server name and directory through the
 * generator and reads the file's length and lastModified. It names the temporary zip as
 * serverName.lastModified.compression inside the temporary directory, for example
 * a.txt.123456.false. The lastModified value is returned as ft_TimeStamp, so the client must send
 * it back on later chunks for checkPreviousTransferInMemory to match.
 */
private void createTFDforDownload()
	throws ATAEFTException {
	
    ATAEFTTransferedFileDetail td = 
        new ATAEFTTransferedFileDetail();
    
    String clientFileName = (String) getValueAt("ft_FileName");
    String serverFileName = null;
    String path = null;
    String temporaryFileName = null;
    Long[] fileData = null;
    Date timeStamp = null;
    
    serverFileName = getFileNameGenerator().getDownloadFileName(clientFileName);
    path = getFileNameGenerator().getDownloadDir(getCurrentSession().getUser(), clientFileName);
    // Fails with 203 when the file is missing or unreadable. Index 0 is the length and index 1 is
    // the lastModified time.
    fileData = getServerFile(path + File.separator + serverFileName);
    timeStamp = new Date(fileData[1].longValue());
    temporaryFileName = getTemporaryDir(serverFileName) + File.separator  + 
        getFileNameGenerator().getDownloadFileName(clientFileName) + "."  + 
        fileData[1].toString() + "." +  String.valueOf(compression());
    
    td.setTransferType("download");
	td.setClientFileName(clientFileName);
	td.setPath(path);
	td.setServerFileName(serverFileName);
	td.setTemporaryFileName(temporaryFileName);
	// This is the uncompressed size. fileReceive reports the length actually served in
	// ft_FileSize.
	td.setTotalLength(fileData[0]);
	td.setTimeStamp(timeStamp);
	td.setAskOverride(new Boolean(true));
	td.setTransferResult("Inicializada");
		getCurrentSession().setTransferedFileDetail(td);
	
        setValueAt("ft_FileNameServer", serverFileName);
        setValueAt("ft_FileSize", fileData[0].toString());
        setValueAt("ft_TimeStamp", fileData[1].toString());
}
/**
 * Builds the detail for a UF download. The server name equals the client name, and the directory
 * comes from the version controller using the session's application home area. That area is stored
 * by updateApplication, so a UA request must precede UF in the session.
 */
private void createTFDforUpdateFile()
	throws ATAEFTException {
	
    ATAEFTTransferedFileDetail td = 
        new ATAEFTTransferedFileDetail();
    
    String clientFileName = (String) getValueAt("ft_FileName");
    String serverFileName = clientFileName;
    String path = null;
    String temporaryFileName = null;
    Long[] fileData = null;
    Date timeStamp = null;
    
    path = ATAEFTVersionECMController.getPathForFileName(clientFileName, getCurrentSession().getAppHomeArea());
    // For UF, getServerFile reports a missing or unreadable file as code 205.
    fileData = getServerFile(path + File.separator + clientFileName);
    timeStamp = new Date(fileData[1].longValue());
    temporaryFileName = getTemporaryDir(serverFileName) + File.separator  + 
        clientFileName + "."  + 
        fileData[1].toString() + "." +  String.valueOf(compression());
    
	td.setTransferType("updateFiles");
	td.setClientFileName(clientFileName);
	td.setPath(path);
	td.setServerFileName(serverFileName);
	td.setTemporaryFileName(temporaryFileName);
	td.setTotalLength(fileData[0]);
	td.setTimeStamp(timeStamp);
	td.setAskOverride(new Boolean(true));
	td.setTransferResult("Inicializada");
		getCurrentSession().setTransferedFileDetail(td);
	
        setValueAt("ft_FileNameServer", serverFileName);
        setValueAt("ft_FileSize", fileData[0].toString());
        setValueAt("ft_TimeStamp", fileData[1].toString());
}
/**
 * Builds the detail for an SF upload from the client's ft_TimeStamp (milliseconds) and
 * ft_FileSize. A non-numeric value throws NumberFormatException, which execute reports as code
 * 100.
 */
private void createTFDforUpload()
	throws ATAEFTException {
    	ATAEFTTraces.trace(ATAEFTTraces.Debug, " createTFDforUpload:: Inicio del método" );		
    	
    	ATAEFTTransferedFileDetail td = 
    			new ATAEFTTransferedFileDetail();
    
    	String timeStampMillis = (String) getValueAt("ft_TimeStamp");
    	String clientFileName = (String) getValueAt("ft_FileName");
    	String serverFileName = null;
    	String path = null;
    	String temporaryFileName = null;
    	Date timeStamp = new Date(new Long(timeStampMillis).longValue());
    	Long size = null;
    
    	td.setTransferType("upload");
    	serverFileName = getFileNameGenerator().getUploadFileName(clientFileName, timeStamp);
    	path = getFileNameGenerator().getUploadDir(getCurrentSession().getUser(), clientFileName);
    	// Unlike downloads, the upload's temporary file is created in the destination directory
    	// itself. Its name is serverName.millis.compression.
    	temporaryFileName = path + File.separator + 
    		serverFileName + "."  + 
    		timeStampMillis + "." +  String.valueOf(compression());
    	size = new Long((String) getValueAt("ft_FileSize"));
    	ATAEFTTraces.trace(ATAEFTTraces.Debug, " createTFDforUpload:: serverFileName: " + serverFileName);		
    	ATAEFTTraces.trace(ATAEFTTraces.Debug, " createTFDforUpload:: path: " + path);		
    	ATAEFTTraces.trace(ATAEFTTraces.Debug, " createTFDforUpload:: temporaryFileName: " + temporaryFileName);		
    	ATAEFTTraces.trace(ATAEFTTraces.Debug, " createTFDforUpload:: size: " + size);		
 	

    	td.setClientFileName(clientFileName);
    	td.setTimeStamp(timeStamp);
    	td.setPath(path);
    	td.setServerFileName(serverFileName);
    	td.setTemporaryFileName(temporaryFileName);
    	td.setTotalLength(size);
    	td.setAskOverride(new Boolean(true));
    	td.setTransferResult("Inicializada");
    
    	// The detail is stored before createDir runs. If the directory cannot be created,
    	// execute's error handler therefore journals this detail as "Error" and drops it.
    	getCurrentSession().setTransferedFileDetail(td);
	
    	createDir();
}
/**
 * Only reached from fileSend and fileReceive, so the command is SF, RF or UF and a detail exists
 * by the time writeToJournal reads it.
 */
private void createTransferedFileDetail()
	throws ATAEFTException {
	
    String command = (String) getValueAt("ft_command");
    
    if (command.equals("SF")) {
        createTFDforUpload();
	}
    else if (command.equals("RF")) {
    	createTFDforDownload();
    }
    else if (command.equals("UF")) {
    	createTFDforUpdateFile();
    }
    writeToJournal();
}
protected void destroyCompressedFile(String fileName) throws IOException {
	File f = new File(fileName);
	if (f.exists())
		f.delete();
}
protected void destroyFileTransferSession() {
	setCurrentSession(null);
}
/**
 * Does nothing when there is no session or no detail, so execute's error path can call it whatever
 * state the failure left behind. Otherwise it records the result, journals the detail and clears
 * it from the session.
 */
protected void destroyTransferedFileDetail(String aTransferResult) {

	if (getCurrentSession() != null && getDetail() != null)
		{
		getDetail().setTransferResult(aTransferResult);
		writeToJournal();
		getCurrentSession().setTransferedFileDetail(null);
		}
}
/**
 * Chooses whether to delete the temporary file from the result: "Cancelada" follows
 * delTempWhenCancel, "Interrumpida" follows delTempWhenInterr, and "Recomenzada" or any other
 * result deletes it. "Recomenzada" keeps the detail and resets its transferred length to 0 so the
 * upload restarts. Any other result journals and drops the detail.
 */
private void eraseTemporaryFileInTransferedFileDetail(String aTransferResult) {

	boolean doIt = true;
	if (getDetail() != null) 
		{
		if (aTransferResult.equals("Cancelada"))
			doIt = delTempWhenCancel;
		else if (aTransferResult.equals("Recomenzada"))
			doIt = true;
		else if (aTransferResult.equals("Interrumpida"))
			doIt = delTempWhenInterr;
		
		if (doIt)
			{
            String temporaryFileName = getDetail().getTemporaryFileName();
            File tempFile = new File(temporaryFileName);
            if (tempFile.exists())
                tempFile.delete();
            }
		
		if (!aTransferResult.equals("Recomenzada"))
			destroyTransferedFileDetail(aTransferResult);
		else
			getDetail().setTransferedLength(new Long(0));
	}
}
/**
 * An unknown command leaves the reply fields unchanged. UF shares the RF handler; fileReceive
 * tells them apart.
 */
public void execute() {

	// Refused until setNoSession(false) has been called on this instance.
	if (isNoSession()) {
		setValueAt("ft_RC", 
				"SessionNotEstablished");
                setValueAt("ft_Data", "101");
		return;
	}

	try {
            String command = (String) getValueAt("ft_command");
            if (command.equals("SF"))
                fileSend();
            else if (command.equals("RF"))
                fileReceive();
            else if (command.equals("UF"))
                    fileReceive();
            else if (command.equals("UA"))
                updateApplication();
            else if (command.equals("CO"))
                openSession();
            else if (command.equals("CL"))
                closeSession();
            else if (command.equals("CA"))
                cancelSession();
        }
        catch(ATAEFTException e) {
            // Any failure also journals the current detail as "Error" and drops it, so the
            // client's next chunk starts a new transfer.
            setValueAt("ft_RC", "ServerException");
            setValueAt("ft_Data", e.codigo);
            destroyTransferedFileDetail("Error");
        }catch(Exception e){
            ATAEFTTraces.trace(ATAEFTTraces.Error,e.toString());
            ATAEFTTraces.trace(ATAEFTTraces.Debug, "=======================ALTO 2==================================");
            e.printStackTrace();
        	setValueAt("ft_RC", "ServerException");
            // Any other exception, including a NullPointerException from a missing session or
            // field, is reported as code 100.
            setValueAt("ft_Data", "100");
            destroyTransferedFileDetail("Error");
        }
}
/**
 * Serves one download chunk. After matching or creating the detail, it reads up to bufferSize
 * bytes at ft_FileSeek and returns them in ft_Data as an ISO-8859-1 string, which maps each byte
 * to exactly one character. With compression on, the chunk comes from the zip copy, so the
 * reported size and every offset refer to the compressed data.
 */
protected void fileReceive() throws ATAEFTException {
    RandomAccessFile raf = null;
    try {
    	ATAEFTTraces.trace(ATAEFTTraces.Debug, ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
	    ATAEFTTraces.trace(ATAEFTTraces.Debug, getClass().getName()+". Entramos en fileReceive");
	    String clientFileName = (String) getValueAt("ft_FileName");
	    String timeStamp = (String) getValueAt("ft_TimeStamp");
	    userInteraction = ((String) getValueAt("ft_user_interaction")).equalsIgnoreCase("true");
	    String transferType;
	    String command = (String) getValueAt("ft_command");
	    if(command.equals("UF"))
	    	transferType = "updateFiles";
	    else
	    	transferType = "download";
	    ATAEFTTraces.trace(ATAEFTTraces.Debug, getClass().getName()+". Empezamos comprobación para reanudación");
	    checkPreviousTransferInMemory(clientFileName, timeStamp, transferType);
	    ATAEFTTraces.trace(ATAEFTTraces.Debug, getClass().getName()+". Terminamos comprobación para reanudación");
	    String serverFileName =	getDetail().getPath() + File.separator + 
									getDetail().getServerFileName();
	
        long seek = Long.parseLong((String) getValueAt("ft_FileSeek"));
	    // createCompressedFile reuses an existing zip, so only the first chunk of a transfer pays
	    // for compression.
	    if (compression()) {
	    	ATAEFTTraces.trace(ATAEFTTraces.Debug, getClass().getName()+". Antes de crear el archivo comprimido");
	    	this.createCompressedFile(serverFileName, getDetail().getTemporaryFileName());
	    	ATAEFTTraces.trace(ATAEFTTraces.Debug, getClass().getName()+". Después de crear el archivo comprimido");
	    	raf = new RandomAccessFile(getDetail().getTemporaryFileName(),"r");
	    }
	    else
	    	raf = new RandomAccessFile(serverFileName, "r");
	    
	    // The client learns the length of the stream it is actually reading, whether compressed or
	    // not.
	    setValueAt("ft_FileSize", Long.toString(raf.length()));
	
	    // A seek equal to the length is allowed and yields an empty final chunk; only a seek
	    // beyond the length is rejected with 202.
	    if (raf.length() < seek){
	    	ATAEFTTraces.trace(ATAEFTTraces.Debug, getClass().getName()+". Error en petición de sección del archivo");
            throw new ATAEFTException("202");
	    }else{
	    	ATAEFTTraces.trace(ATAEFTTraces.Debug, getClass().getName()+". Entrando en petición de sección del archivo");
	        byte buffer[] = new byte[bufferSize];
	        raf.seek(seek);
	        int bytesRead = raf.read(buffer);
	        // Nothing left to read when the requested position is the end of the file
	        if (bytesRead < 0)
	        	bytesRead = 0;
	        setValueAt("ft_Data", new String(buffer, 0, bytesRead, "8859_1"));
            setValueAt("ft_RC", "OK");
	        // A short read marks the last chunk. With bufferSize 50000 and 120000 bytes, seeks 0,
	        // 50000 and 100000 return 50000, 50000 and 20000 bytes, and the third finalizes the
	        // detail. At 100000 bytes, seek 100000 returns 0 bytes and finalizes.
	        if (bytesRead < bufferSize){
	        	ATAEFTTraces.trace(ATAEFTTraces.Debug, getClass().getName()+". Preparando la destrucción");
		        if (compression()){
		        	// The file is closed before deletion so the zip copy is not still open when it
		        	// is removed.
		        	raf.close();
		        	this.destroyCompressedFile(getDetail().getTemporaryFileName());}
	            destroyTransferedFileDetail("Finalizada OK");
	            ATAEFTTraces.trace(ATAEFTTraces.Debug, getClass().getName()+". Finalizada la destrucción");
	        }
	        ATAEFTTraces.trace(ATAEFTTraces.Debug, getClass().getName()+". Saliendo de petición de sección del archivo");
	        ATAEFTTraces.trace(ATAEFTTraces.Debug, "<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");	      
        }
    } catch (IOException e) {
    	ATAEFTTraces.trace(ATAEFTTraces.Debug, "=======================ALTO 1==================================");
        throw new ATAEFTException("202");
	}
    finally {
    	// Closes on every path. The exception from a file never opened, or closed above, is
    	// swallowed.
    	try
    	{
    		raf.close();
    	}
    	catch (Exception e){
    		ATAEFTTraces.trace(ATAEFTTraces.Debug, "=======================ALTO 3==================================");    		
    	}
    }
}
/**
 * Receives one upload chunk from ft_Data at offset ft_FileSeek, appends it to the temporary file
 * and replies with the next offset in ft_FileSeek and a status in ft_RC. Before writing, it checks
 * once per detail for an existing target and, for "cash", renames a matching earlier temporary
 * file. It then works out how much earlier data exists and lets the client continue, rejects a
 * mismatched offset, and refuses chunks that overshoot the declared size or are short before the
 * end. When the written length reaches the declared size, it moves or unzips the result into
 * place.
 */
protected void fileSend() throws ATAEFTException {

	String[] nombresArchivosEnDestino = null;
	
	File directorioDestino = null;
	StringBuffer principioArchivoTemporal = null;
	StringBuffer finArchivoTemporal = null;
	StringBuffer nombreArchivoNuevo = null;
	StringBuffer principioNombreArchivoNuevo = null;
	StringBuffer finNombreArchivoNuevo = null;
	StringBuffer archivoTemporalSinTimeStampDeEnvio = null;
	
	// Holds the last five characters of each directory entry for the ".true" comparison.
	char[] extension = new char[5];
	
	RandomAccessFile raf = null;
    try {

		ATAEFTTraces.trace(ATAEFTTraces.Debug, " FILESEND:: Inicio del método fileSend");		
    	String fileName = (String) getValueAt("ft_FileName");
    	String timeStamp = (String) getValueAt("ft_TimeStamp");
        userInteraction = ((String) getValueAt("ft_user_interaction")).equalsIgnoreCase("true");
        ATAEFTTraces.trace(ATAEFTTraces.Debug, " FILESEND:: fileName: " + fileName);		
        ATAEFTTraces.trace(ATAEFTTraces.Debug, " FILESEND:: timeStamp: " + timeStamp);		
        ATAEFTTraces.trace(ATAEFTTraces.Debug, " FILESEND:: userInteraction: " + userInteraction);		
        checkPreviousTransferInMemory(fileName, timeStamp, "upload");	        
    	boolean overrideAsked = false;
    	ATAEFTTraces.trace(ATAEFTTraces.Debug, " FILESEND: Primero y antes:" + getDetail().getPath() + File.separator + 
    							getDetail().getServerFileName());
    	
    	
    	// Runs once per detail, because both branches set askOverride to false.
    	if (overrideExistingFileIfExists && getDetail().getAskOverride())
    	{
    		ATAEFTTraces.trace(ATAEFTTraces.Debug, " FILESEND:: Entra por if(1)" );
    		if (userInteraction) 
    		{
    			ATAEFTTraces.trace(ATAEFTTraces.Debug, " FILESEND:: Entra por if(2)" );
    			// True means the target exists and the reply is TransferOverride with nothing
    			// written. A repeated request for the same detail skips this check and overwrites
    			// the target.
    			overrideAsked = overrideFile();
    		}
    		else
    		{
    			ATAEFTTraces.trace(ATAEFTTraces.Debug, " FILESEND:: Entra por else(1)" );
    			getDetail().setAskOverride(new Boolean(false));
    			File file = new File(getDetail().getPath() + File.separator + 
						getDetail().getServerFileName());
    			
    			if(file.exists())
    			{
    				// Cancelling drops the detail before the throw, so execute's own error
    				// handling finds nothing left to journal.
    				if(!userOverride)
    				{
    					ATAEFTTraces.trace(ATAEFTTraces.Debug, " FILESEND:: Entra por if(3)" );
    					cancelSession();
    					throw new ATAEFTException("204");
    				}
    			}
    		}	
    	}
    	
    	if (overrideAsked)
    	{
    		ATAEFTTraces.trace(ATAEFTTraces.Debug, " FILESEND:: Entra por if !res" );
    		setValueAt("ft_Data", "");
    		return;
    	}
    	
		String temporaryFileName = getDetail().getTemporaryFileName();
        File temporaryFile = new File(temporaryFileName);
        
        ATAEFTTraces.trace(ATAEFTTraces.Debug, " FILESEND:: temporaryFileName: " + temporaryFileName);		

        // For "cash", a temporary file left by an earlier send of the same file is renamed to the current one
        try{
        	// Best effort for "cash". Any exception in this block is only logged and the send
        	// continues without the rename. That includes a missing property, an unlistable
        	// directory, or index errors from names that do not fit the expected layout.
        	if(ATAEFTServerProperties.getStringProperty("application").equals("cash"))
        	{
        		ATAEFTTraces.trace(ATAEFTTraces.Debug, " FILESEND:: La aplicacion es cash");		
        		directorioDestino = new File(getDetail().getPath());
        		ATAEFTTraces.trace(ATAEFTTraces.Debug, " FILESEND: El directorio destino es:" + getDetail().getPath());
        		// Cuts the last 20 characters from the client name and appends the millisecond
        		// timestamp and ".true". For example, a 24-character client name starting with
        		// "repo" and timestamp 5000 gives "repo.5000.true".
        		nombreArchivoNuevo = new StringBuffer(
        				(getDetail().getClientFileName().substring(0,getDetail().getClientFileName().length()-20))+'.'+Long.toString(getDetail().getTimeStamp().getTime())+
        				".true");
        		ATAEFTTraces.trace(ATAEFTTraces.Debug, " FILESEND: El nombre de archivo nuevo es:" + nombreArchivoNuevo);
        		nombresArchivosEnDestino = directorioDestino.list();   		
        		for(int i=0;i<nombresArchivosEnDestino.length;i++)
        		{
        			if(nombresArchivosEnDestino[i].length() < 5)
        				continue;
        			nombresArchivosEnDestino[i].getChars(nombresArchivosEnDestino[i].length()-5, 
        					nombresArchivosEnDestino[i].length(), extension, 0);
        			String extensionS = new String(extension);
        			if(extensionS.equals(".true"))
        			{
        				ATAEFTTraces.trace(ATAEFTTraces.Debug, " FILESEND: Dentro del if (true):");        	
        				// Finds the first dot at or after 25 characters from the end, then removes
        				// the 20 characters before it. For example,
        				// "reportABCDEFGHIJKLMNOPQRST.5000.true" has its dot at index 26 and
        				// reduces to "report.5000.true".
        				int punto = nombresArchivosEnDestino[i].indexOf('.',nombresArchivosEnDestino[i].length()-25);
        				principioArchivoTemporal = new StringBuffer(nombresArchivosEnDestino[i].substring(0,punto-20));
        				finArchivoTemporal = new StringBuffer(nombresArchivosEnDestino[i].substring(punto,nombresArchivosEnDestino[i].length()));
        				archivoTemporalSinTimeStampDeEnvio = principioArchivoTemporal.append(finArchivoTemporal);
        				ATAEFTTraces.trace(ATAEFTTraces.Debug, " FILESEND: El nombre de archivo temporal sin timestamp de envío es:" + 
        						archivoTemporalSinTimeStampDeEnvio);	        		
        	    		ATAEFTTraces.trace(ATAEFTTraces.Debug, " FILESEND: El nombre de archivo temporal sin timestamp de envío es:" + 
        	    				archivoTemporalSinTimeStampDeEnvio);				        				
        				if(archivoTemporalSinTimeStampDeEnvio.toString().equals(nombreArchivoNuevo.toString()))
        				{
        					ATAEFTTraces.trace(ATAEFTTraces.Debug, " FILESEND: Archivo temporal sin timestamp de envío es igual que el nombre de"
        							+ " archivo nuevo");
        					File archivoTemporal = new File(getDetail().getPath() + File.separator + 
    								nombresArchivosEnDestino[i]);
        					// The new name equals the temporary file name from createTFDforUpload
        					// when compression is on. The rename therefore happens before the
        					// transferred length is derived below, so the renamed file's length
        					// becomes the resume point.
        					File nuevoArchivoTemporal = new File(getDetail().getPath() + File.separator +     							
    									getDetail().getServerFileName()+'.'+Long.toString(getDetail().getTimeStamp().getTime())
    									+".true");    					
    						archivoTemporal.renameTo(nuevoArchivoTemporal);
    						// Only the first matching entry is renamed.
    						break;
        				}
        			}
        		}        
        	}    
        }catch(IndexOutOfBoundsException ioobe)
        {
        	ATAEFTTraces.trace(ATAEFTTraces.Error,ioobe.toString());
        }catch(Exception e){
        	ATAEFTTraces.trace(ATAEFTTraces.Error,e.toString());
        }
       
    	// With no length recorded yet for this detail, an existing temporary file counts as
    	// already transferred data; otherwise the transfer starts at 0.
    	if(getDetail().getTransferedLength() == null)
    	{
    		ATAEFTTraces.trace(ATAEFTTraces.Debug, " FILESEND:: TransferedLength es null" );		
    	    if (temporaryFile.exists())
            {
         		ATAEFTTraces.trace(ATAEFTTraces.Debug, " FILESEND:: temporaryFile existe" );		  
            	getDetail().setTransferedLength(new Long(temporaryFile.length()));
            }
            else
            {
         		ATAEFTTraces.trace(ATAEFTTraces.Debug, " FILESEND:: temporaryFile no existe" );		  
            	getDetail().setTransferedLength(new Long(0));
            }
        }
        
    	long seek = Long.parseLong((String) getValueAt("ft_FileSeek"));
        // This is the client's declared ft_FileSize. With compression on it is the length of the
        // compressed stream, because that is what the temporary file accumulates.
        long size = getDetail().getTotalLength().longValue();
        
		ATAEFTTraces.trace(ATAEFTTraces.Debug, " FILESEND:: seek: " + seek);		  
		ATAEFTTraces.trace(ATAEFTTraces.Debug, " FILESEND:: size: " + size);		  
        
        long transfered = getDetail().getTransferedLength().longValue();
		ATAEFTTraces.trace(ATAEFTTraces.Debug, " FILESEND:: transfered: " + transfered);		  
		
		// Applies to a non-interactive client that starts at offset 0 while earlier data exists.
		// The server decides once, from userInterrCont: either reply with the existing length as
		// the offset to continue from, or delete the temporary file and restart at 0.
		if (!userInteraction && getDetail().getAskInterruption() && 
        		seek == 0 && transfered != 0)
        {
    		ATAEFTTraces.trace(ATAEFTTraces.Debug, " FILESEND:: Entra por if !userInteraction" );		
			getDetail().setAskInterruption(new Boolean(false));
        	if (userInterrCont)
			{
        		ATAEFTTraces.trace(ATAEFTTraces.Debug, " FILESEND:: Entra por else userInterrCont" );		
				setValueAt("ft_FileSeek", new Long(transfered));
				setValueAt("ft_Data", "");        
				return;
			}else{
	    		ATAEFTTraces.trace(ATAEFTTraces.Debug, " FILESEND:: Entra por if !userInterrCont" );		
	    		if (temporaryFile != null && temporaryFile.exists())
	    			temporaryFile.delete();
			getDetail().setTransferedLength(new Long(0));
	        transfered = getDetail().getTransferedLength().longValue();
        	}
        }
        
        // An interactive client is told TransferInterrupted with the existing length. It can then
        // continue from that offset or start over. The flag is cleared so the next offset-0
        // request is not asked again.
        if (getDetail().getAskInterruption() && seek == 0 && transfered != 0)
        {
        	ATAEFTTraces.trace(ATAEFTTraces.Debug, " FILESEND:: Entra por if getAskInterruption" );		
    		setValueAt("ft_RC", "TransferInterrupted");
            setValueAt("ft_FileSeek", new Long(transfered));
			getDetail().setAskInterruption(new Boolean(false));
        }
        else
        {		
        	// An offset that disagrees with the stored length discards the temporary file via
        	// "Recomenzada" and re-arms the interruption question.
        	if (seek != transfered)
            {
        		ATAEFTTraces.trace(ATAEFTTraces.Debug, " FILESEND:: Entra por else if getAskInterruption" );		
        		getDetail().setAskInterruption(new Boolean(true));
                setValueAt("ft_RC", "TransferReset");
                setValueAt("ft_FileSeek", new Long(transfered));
                eraseTemporaryFileInTransferedFileDetail("Recomenzada");
            }
        	else
            {
        		ATAEFTTraces.trace(ATAEFTTraces.Debug, " FILESEND:: Entra por else getAskInterruption" );		
        		getDetail().setAskInterruption(new Boolean(true));
                long futuresize=0;
                try{
					// Predicts the file length after writing this chunk, counting one byte per
					// ISO-8859-1 character.
					futuresize= getDetail().getTransferedLength().longValue()+
										((String) getValueAt("ft_Data")).getBytes("8859_1").length;
				}catch(UnsupportedEncodingException e3){
					e3.printStackTrace();
				}
                ATAEFTTraces.trace(ATAEFTTraces.Debug, " FILESEND:: futuresize: " + futuresize);		  
                // An overshoot is refused without writing. For example, with size 120000,
                // transferred 100000 and a 30000-byte chunk, 130000 > 120000 gives TransferRepeat
                // at offset 100000.
                if (futuresize > size){
                	ATAEFTTraces.trace(ATAEFTTraces.Debug, " FILESEND:: futuresize > size" );		
                	setValueAt("ft_RC", "TransferRepeat");
                    setValueAt("ft_FileSeek", getDetail().getTransferedLength().toString());}
                else{
                	if (futuresize <= size){
                		ATAEFTTraces.trace(ATAEFTTraces.Debug, " FILESEND:: futuresize <= size" );		
						try{
							// A chunk shorter than bufferSize is accepted only if it ends exactly
							// at the declared size. With bufferSize 50000 and size 120000, chunks
							// of 50000, 50000 and 20000 are written. A first chunk of 40000 is
							// refused with TransferRepeat.
							if(futuresize < size && ((String) getValueAt("ft_Data")).getBytes("8859_1").length< bufferSize){
		                		ATAEFTTraces.trace(ATAEFTTraces.Debug, " FILESEND:: futuresize < size y F_DATA.getBytes(8859_1).length<bufferSize" );		
		                		setValueAt("ft_RC", "TransferRepeat");
		                		setValueAt("ft_FileSeek", getDetail().getTransferedLength().toString());                		

							}
							else
							{
		                		ATAEFTTraces.trace(ATAEFTTraces.Debug, " FILESEND:: futuresize >= size y/o F_DATA.getBytes(8859_1).length>=bufferSize" );		
								raf = new RandomAccessFile(temporaryFile,"rw");
		                		raf.seek(seek);
		                		raf.write(((String) getValueAt("ft_Data")).getBytes("8859_1"));
		                		// The next expected offset is the file's new length, which also
		                		// becomes the transferred length checked on the following chunk.
		                		setValueAt("ft_FileSeek", Long.toString(raf.length()));
		                		getDetail().setTransferedLength(new Long(raf.length()));
		                		raf.close();
		                		// The upload is complete only when the written length equals the
		                		// declared length exactly.
		                		if (getDetail().getTransferedLength().equals(getDetail().getTotalLength())){
									ATAEFTTraces.trace(ATAEFTTraces.Debug, " FILESEND:: Entra por if getTransferedLength = getTotalLength" );		
									String realFileName = getDetail().getPath() + File.separator + getDetail().getServerFileName();
									ATAEFTTraces.trace(ATAEFTTraces.Debug, " FILESEND:: realFileName: " + realFileName);		  
									File file = new File(realFileName);
			                		    
									// Any existing target is removed before the temporary data is
									// unzipped or renamed into its place.
									if(file!=null&&file.exists())
			                			file.delete();
									if (compression()){
			                	    	ATAEFTTraces.trace(ATAEFTTraces.Debug, " FILESEND:: Entra por if compression" );		
										uncompressReceivedFile(realFileName, temporaryFileName);}
									else{
			                	    	ATAEFTTraces.trace(ATAEFTTraces.Debug, " FILESEND:: Entra por else compression" );		
										temporaryFile.renameTo(new File(realFileName));
									}
			                	    destroyTransferedFileDetail("Finalizada OK");
			                        setValueAt("ft_RC", "OK");}
		                		else
		                		{
		                	    	ATAEFTTraces.trace(ATAEFTTraces.Debug, " FILESEND:: Entra por else getTransferedLength != getTotalLength" );		                			
		                			setValueAt("ft_RC", "OK");
		                		}
							}
						}catch(UnsupportedEncodingException e2){
								e2.printStackTrace();
						}catch(FileNotFoundException e2){
							e2.printStackTrace();
							throw new ATAEFTException("201");
						}catch(IOException e2){
							e2.printStackTrace();
							throw new ATAEFTException("201");
						}
                	}
                } 
            }
        }
        // Clears ft_Data on every path that reaches here, so the reply does not carry the received
        // chunk back.
        setValueAt("ft_Data", "");
     }
    finally {
    		// raf is null on paths that never wrote. The resulting exception is swallowed, as is a
    		// second close after a successful write.
    		try
        	{
        		raf.close();
        	}
        	catch (Exception e)
        	{
        	}
    	
    }

}
public String formatMessage() throws ATAEFTException {
	return message.format();
}
public ATAEFTAppConfigManager getAppConfigManager() {
	return appConfigManager;
}
/**
 * Instantiated through the no-argument constructor on first use and cached for this instance.
 * Failures map to code 100. setAuthorizationChecker replaces the cached checker directly.
 */
private ATAEFTAuthorizationChecker getAuthorizationChecker()
	throws ATAEFTException {
	if (authorizationChecker == null)
		try {
			authorizationChecker = 
				(ATAEFTAuthorizationChecker) getAuthorizationCheckerClass().newInstance();
		}
		catch (InstantiationException e1) {
                    ATAEFTTraces.trace(ATAEFTTraces.Error,e1.toString());
                    throw new ATAEFTException("100");
		} catch (IllegalAccessException e2) {
                    ATAEFTTraces.trace(ATAEFTTraces.Error,e2.toString());
                    throw new ATAEFTException("100");
		}
	return authorizationChecker;
}
/**
 * Resolved from the static authCheckerClass name only once per instance, unless it was set
 * beforehand through setAuthorizationCheckerClass.
 */
private Class getAuthorizationCheckerClass() throws ATAEFTException {
	if (authorizationCheckerClass == null) {
		try {
			authorizationCheckerClass = Class.forName(authCheckerClass);
		} catch (ClassNotFoundException e) {
                    ATAEFTTraces.trace(ATAEFTTraces.Error,e.toString());
                    throw new ATAEFTException("100");
		}
	}
	return authorizationCheckerClass;
}
public ATAEFTSession getCurrentSession() {
	return currentSession;
}
/**
 * Requires a current session; callers reach it only after a session exists or after checking for
 * one.
 */
private ATAEFTTransferedFileDetail getDetail() {
	return getCurrentSession().getTransferedFileDetail();
}
private ATAEFTFileNameGenerator getFileNameGenerator() {
	return nameGenerator;
}
/**
 * Returns {length, lastModified} for a regular file that can be opened for reading. A missing,
 * non-regular or unopenable file gives code 205 for UF and 203 for anything else. The 203 thrown
 * inside the try block is caught and remapped the same way.
 */
private Long[] getServerFile(String file)
		throws ATAEFTException {
    File f = new File(file);
    Long[] datos = new Long[2];
    try{
    	if(f.isFile() && f.exists())
    	{
    		 // Opened only to check that the file can be read
    		 new RandomAccessFile(f, "r").close();
    	}else{
    		throw new ATAEFTException("203");
    	}
    }
    catch(Exception e)
    {
    	String command = (String) getValueAt("ft_command");
    	ATAEFTTraces.trace(ATAEFTTraces.Error,"Excepción en getServerFile: " + e.toString() + ". \nFichero: " + file);    	
    	if(command.equals("UF"))
    		throw new ATAEFTException("205");
    	else
    		throw new ATAEFTException("203");
    }
    
    datos[0] = new Long(f.length());
    datos[1] = new Long(f.lastModified());	    
	return datos;
}
/**
 * The configured temporaryDirectory takes precedence; otherwise the user's download directory for
 * that file is used.
 */
private String getTemporaryDir(String file)
	throws ATAEFTException {
        
    if (temporaryDir == null)
        return getFileNameGenerator().getDownloadDir(getCurrentSession().getUser(), file);
        
    return temporaryDir;
}
protected Object getValueAt(String fieldName) {
	return message.getValueAt(fieldName);
}
/**
 * Creates the manager from appConfigManagerClass on the first call. Every later call only passes
 * the new parameters to the existing instance. Any failure in creation or setup maps to code 100.
 */
public void initializeAppConfigurationManager(Object parameters) 
	throws ATAEFTException {
	if (getAppConfigManager() == null)
		try {
			appConfigManager = 
				(ATAEFTAppConfigManager) Class.forName(appConfigManagerClass).newInstance();
			appConfigManager.setParameters(parameters);
		}
		catch (Exception e1) {
			ATAEFTTraces.trace(ATAEFTTraces.Error,e1.toString());
			throw new ATAEFTException("100");
		} 
	else
		appConfigManager.setParameters(parameters);
}
/**
 * Same pattern as the configuration manager: created once from fileNameGeneratorClass, with
 * parameters reapplied on each call. The generator must exist before any session or transfer call
 * uses it.
 */
public void initializeFileNameGenerator(Object parameters) throws ATAEFTException {

		if (getFileNameGenerator() == null)
			try {
                            nameGenerator =
                                (ATAEFTFileNameGenerator) Class.forName(fileNameGeneratorClass).newInstance();
                            nameGenerator.setParameters(parameters);
			}
			catch (Exception e1) {
                            ATAEFTTraces.trace(ATAEFTTraces.Error,e1.toString());
                            throw new ATAEFTException("100");
			} 
		else
			nameGenerator.setParameters(parameters);
                
}
/**
 * Reads each property separately, so one missing or invalid property only falls back to the
 * default in its own catch. The fields are static, so one call configures every server instance.
 */
public static void initParameters()
{
            try
            {
                createSessionIfNoExists = 
                    ATAEFTServerProperties.getBooleanProperty("createSessionIfNoExists");
            }
            catch (RuntimeException e){ createSessionIfNoExists = false; }

            try
            {
                checkAuthorization =
                    ATAEFTServerProperties.getBooleanProperty("checkAuthorization");
            }
            catch (RuntimeException e){ checkAuthorization = false; }

            try
            {
                compression = ATAEFTServerProperties.getBooleanProperty("compression");
            }
            catch (RuntimeException e){ compression = false; }

            try
            {
                compressionDistribution =
                    ATAEFTServerProperties.getBooleanProperty("compressionForDistribution");
            }
            catch (RuntimeException e) { compressionDistribution = false; }

            try
            {
                overrideExistingFileIfExists =
                    ATAEFTServerProperties.getBooleanProperty("override");
            }
            catch (RuntimeException e) { overrideExistingFileIfExists = false; }

            try
            {
                // The deletion flags default to true; the other boolean flags default to false.
                delTempWhenCancel =
                    ATAEFTServerProperties.getBooleanProperty("deleteTemporaryWhenCancel");
            }
            catch (RuntimeException e) { delTempWhenCancel = true; }

            try
            {
                delTempWhenInterr =
                    ATAEFTServerProperties.getBooleanProperty("deleteTemporaryWhenInterruption");
            }
            catch (RuntimeException e) { delTempWhenInterr = true; }

            try
            {
                userOverride =
                    ATAEFTServerProperties.getBooleanProperty("userOverride");
            }
            catch (RuntimeException e) { userOverride = false; }

            try
            {
                userInterrCont =
                    ATAEFTServerProperties.getBooleanProperty("userInterruptionContinue");
            }
            catch (RuntimeException e) { userInterrCont = false; }

            try
            {
                bufferSize = ATAEFTServerProperties.getIntProperty("bufferSize");
            }
            catch (RuntimeException e) { bufferSize = DEFAULT_BUFFER_SIZE; }

            try
            {
                authCheckerClass =
                    ATAEFTServerProperties.getStringProperty("authorizationCheckerClass");
            }
            catch (RuntimeException e) { authCheckerClass = null; }

            try
            {
                fileNameGeneratorClass =
                    ATAEFTServerProperties.getStringProperty("fileNameGenerator");
            }
            catch (RuntimeException e)
            {
                // Without a configured class, the generator and configuration manager default to
                // this package's own implementations.
                fileNameGeneratorClass = "atae.multipais.web.bin.filetransfer.servidor.ATAEFTFileNameGenerator";
            }

            try
            {
                appConfigManagerClass =
                    ATAEFTServerProperties.getStringProperty("appConfigurationManager");
            }
            catch (RuntimeException e)
            {
                appConfigManagerClass = "atae.multipais.web.bin.filetransfer.servidor.ATAEFTAppConfigManager";
            }

            try
            {
                temporaryDir = ATAEFTServerProperties.getStringProperty("temporaryDirectory");
            }
            catch (RuntimeException e) { temporaryDir = null; }
            
            try
            {
                ATAEFTTraces.withTraces = ATAEFTServerProperties.getBooleanProperty("withTraces");
            }
            catch (RuntimeException e) 
            { ATAEFTTraces.withTraces = false; }         
}
protected boolean isNoSession() {
	return noSession;
}
/**
 * The field name ft_Pasword is used as it stands. On success, any existing session is closed
 * first, which drops its in-progress detail without journalling. The reply carries the buffer size
 * and both compression flags, which the client has to use for its chunks.
 */
protected void openSession() throws ATAEFTException {
    String userId = (String) getValueAt("ft_UserId");
    String password = (String) getValueAt("ft_Pasword");
	if (checkAuthorization(userId, password)) {
		if (getCurrentSession() == null)
			createFileTransferSession(userId);
		else {
			closeSession();
			createFileTransferSession(userId);
		}
	
		ATAEFTTraces.trace(ATAEFTTraces.Information, "Abierta la sesión de transferencia de ficheros del usuario: " + getCurrentSession().getUser());
            setValueAt("ft_RC", "OK");
            setValueAt("ft_BufferSize", new Integer(bufferSize));
            setValueAt("ft_compression", new Boolean(compression));
            setValueAt("ft_compression_distribution", new Boolean(compressionDistribution));
            setValueAt("ft_Data", "");
            
	}
	else {
            setValueAt("ft_RC", "UserNotAuthorized");
            setValueAt("ft_Data", "103");
	}
}
/**
 * Reports TransferOverride only when the target exists. askOverride is cleared either way, so the
 * question is asked at most once per detail.
 */
protected boolean overrideFile() {
	File file = new File(getDetail().getPath() + File.separator + 
			getDetail().getServerFileName());
	boolean response;
	if (file.exists()) {
            setValueAt("ft_RC", "TransferOverride");
            response = true;
        } else
           	response = false;
	getDetail().setAskOverride(new Boolean(false));
	return response;
}
public void setAuthorizationChecker(ATAEFTAuthorizationChecker newAuthorizationChecker) {
	authorizationChecker = newAuthorizationChecker;
}
public void setAuthorizationCheckerClass(Class newAuthorizationCheckerClass) {
	authorizationCheckerClass = newAuthorizationCheckerClass;
}
public void setCurrentSession(ATAEFTSession newFileTransferSession) {
	currentSession = newFileTransferSession;
}
public void setNoSession(boolean newNoSession) {
	noSession = newNoSession;
}
protected void setValueAt(String fieldName, Object value) {
	message.setValueAt(fieldName, value);
}
/**
 * Extracts only the first zip entry. The old target is deleted first so that opening it in "rw"
 * mode leaves no stale bytes beyond the new data. The temporary zip is deleted only after all
 * streams close without an exception.
 */
protected void uncompressReceivedFile(String realFileName, String temporaryFileName) throws IOException {
	  byte buffer[]= new byte[bufferSize];
	  File fold = new File(realFileName);
	  if (fold.exists())
	  	fold.delete();
	  File f = new File(temporaryFileName);
	  FileInputStream fis = new FileInputStream(temporaryFileName);
	  RandomAccessFile rof = new RandomAccessFile(realFileName, "rw");
	  ZipInputStream zis = new ZipInputStream(fis);
	  try {
	  zis.getNextEntry();
	  int bytesRead = zis.read(buffer);
	  while (bytesRead!=-1)
	  {
		rof.write(buffer,0,bytesRead);
		bytesRead=zis.read(buffer);
	  }
	  zis.closeEntry();
	  } finally {
	  zis.close();
	  fis.close();
	  rof.close();
	  }
	  f.delete();
}
public void unformatMessage(String formattedData) throws ATAEFTException {
	message.unformat(formattedData);
}
/**
 * An empty ft_Data selects the applicationHomeArea property, falling back to "ATAE_PR". Otherwise
 * the client's value is mapped through the configuration manager. A user with no files gets code
 * 402.
 */
protected void updateApplication()
		throws ATAEFTException {
    String appHomeArea = (String) getValueAt("ft_Data");
    if (appHomeArea == null || appHomeArea.equals(""))
        try {
            appHomeArea =
                ATAEFTServerProperties.getStringProperty("applicationHomeArea");
        }
        catch (RuntimeException e) {
            appHomeArea = "ATAE_PR";
        }
    else
        appHomeArea = getAppConfigManager().getHomeArea(appHomeArea);
    
    ATAEFTTraces.trace(ATAEFTTraces.Information, "Se ha iniciado la actualización de la aplicación: " + appHomeArea);
    String user = getCurrentSession().getUser();
    Vector files = getAppConfigManager().getAppFileNameForUser(user, appHomeArea);
    
    if (files.size() == 0) {
    	ATAEFTException e = new ATAEFTException("402");
        ATAEFTTraces.trace(ATAEFTTraces.Information,e.toString());
        throw e;
    }
    String appPath = getAppConfigManager().getInstallationPathForUser(user);
    String datos;
        
    // The reply starts with the installation path (or nothing) followed by ">". Each file then
    // adds "file|path|version", with ">" between entries. For example, path /opt/app with a.jar
    // and b.jar gives "/opt/app>a.jar|lib|3>b.jar|lib|4".
    if (appPath == null)
        datos = ">";
    else
        datos = appPath + ">";
    
    // Expired version entries are removed before any version is looked up for this listing.
    ATAEFTVersionECMController.deleteExpiredDetail();
    
    for (Enumeration e = files.elements(); e.hasMoreElements(); ) {
        String file = (String) e.nextElement();
        String path = getAppConfigManager().getInstallationPathForFile(user, file);
        String version = ATAEFTVersionECMController.getVersionForFileName(file, appHomeArea);
        datos  += file + "|" + 
                               path + "|" + 
                               version;
        if (e.hasMoreElements())
            datos += ">";
    }
        
    // Stored so that later UF requests resolve file paths against this application area.
    getCurrentSession().setAppHomeArea(appHomeArea);
    setValueAt("ft_Data", datos);
    setValueAt("ft_RC", "OK");
}
/**
 * Logs the session user and the detail at Information level. Both a session and a detail must
 * exist when it is called.
 */
private void writeToJournal() {
	String mensaje = 
		getCurrentSession().getUser() + 
		": " + 
		getDetail().toString();
	ATAEFTTraces.trace(ATAEFTTraces.Information, mensaje);
}
}
