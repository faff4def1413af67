/*
 * Holds what is known about one transferred file: source and target names, directory, content
 * type, transfer type, a result flag, size, timestamp and optionally its bytes in memory. The file
 * on disk is located by joining the path and the target name, and the size is read from that file
 * on first request and then cached. toString lays all fields out as one fixed-width row.
 */
package atae.es.web.bin.servidor.upload;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Date;

public class ATAETransferedFileDetail {
    private String fileNameSource = "";
    private String fileNameTarget = "";
    private String path = "";
    private String contentType = "";
    private String transferType = "";
    /**
     * Reads false until setTransferResult is called.
     */
    private Boolean transferResult = new Boolean(false);
    private Integer length;
    private Date timeStamp;
    /**
     * Held only for callers; getFile and getLength never read it.
     */
    private ByteArrayOutputStream data;
    
    public ATAETransferedFileDetail() {}
    public ATAETransferedFileDetail(String pFileNameSource,
				    String pFileNameTarget,
				    String pContentType,
				    String pTransferType,
				    String pPath) {
	fileNameSource = pFileNameSource;
	fileNameTarget = pFileNameTarget;
	contentType = pContentType;
	transferType = pTransferType;
	path = pPath;
    }
    public String getContentType() { return contentType; }
    public ByteArrayOutputStream getData() { return data; }
    /**
     * Example: path "/tmp/up" and target "a.txt" give /tmp/up/a.txt with the Unix separator; if
     * either part is null the result is null.
     */
    public File getFile() {
	if (path != null && fileNameTarget != null)
	    return new File(path+File.separator+fileNameTarget);
	else
	    return null;
    }
    public String getFileNameSource() { return fileNameSource; }
    public String getFileNameTarget() { return fileNameTarget; }
    /**
     * The size is cached after the first successful lookup, so later changes to the file, path or
     * target are not seen; while getFile returns null the value stays null and is looked up again
     * on each call.
     */
    public Integer getLength() {
	if (length == null) {
	    File f = getFile();
	    if (f != null) length = new Integer((int)f.length());
	}
	return length;
    }
    public String getPath() { return path; }
    public Date getTimeStamp() { return timeStamp; }
    public Boolean getTransferResult() { return transferResult; }
    public String getTransferType() { return transferType; }
    /**
     * Returns exactly tam characters, treating null as empty: "abc" with 5 gives "abc  " and
     * "abcdef" with 3 gives "abc".
     */
    private String padString(String str, int tam) {
	int i;
	String s = new String();
	char padChar = ' ';
	String padding = new String();
	int padLen;
 
	if (str != null)
	    s = str;
	padLen = tam - s.length();
	if (padLen <= 0)
	    s = s.substring(0,tam);
	else {
	    for (i=0;i<padLen;i++)
		padding += padChar;
	    s += padding;
	}
	return s;
    }
    public void setContentType(String pValue) { contentType = pValue; }
    public void setData(ByteArrayOutputStream pValue) { data = pValue; }
    public void setFileNameSource(String pValue) { fileNameSource = pValue; }
    public void setFileNameTarget(String pValue) { fileNameTarget = pValue; }
    public void setPath(String pValue) {
	path = pValue;
    }
    public void setTimeStamp(Date pValue) { timeStamp = pValue; }
    public void setTransferResult(Boolean pValue) { transferResult = pValue; }
    public void setTransferType(String pValue) { transferType = pValue; }     
    /**
     * Three leading spaces then columns of width 30, 30, 50, 50, 15, 30, 10 and 10, so each row is
     * 228 characters; a missing size or timestamp becomes a blank column, and getLength may read
     * the file from disk.
     */
    public String toString() {
	StringBuffer sb = new StringBuffer("   ");
 
	sb.append(padString(getFileNameSource(),30));
	sb.append(padString(getFileNameTarget(),30));
	sb.append(padString(getPath(),50));
	sb.append(padString(getContentType(),50));
	if (getLength() == null)
	    sb.append(padString("",15));
	else
	    sb.append(padString(String.valueOf(getLength()),15));
	if (getTimeStamp() == null)
	    sb.append(padString("",30));
	else
	    sb.append(padString(getTimeStamp().toString(),30));
	sb.append(padString(getTransferType(),10));       
	sb.append(padString(String.valueOf(getTransferResult()),10));
	return sb.toString();
    }
}
