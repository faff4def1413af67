/*
 * Holds the details of one file transfer as a mutable bean: file names, path, transfer type,
 * sizes, result and timestamp, each with a getter and setter. toString renders these details as
 * one fixed-width text row. Every column goes through padString, which pads with spaces or cuts to
 * the column width, so rows line up. No call order is needed, and unset values print as blank
 * columns.
 */
package atae.multipais.web.bin.filetransfer.servidor;

import atae.multipais.web.bin.filetransfer.base.ATAEFTConstants;

import java.util.Date;

public class ATAEFTTransferedFileDetail implements ATAEFTConstants {
	/**
	 * String fields start as empty strings rather than null, so an unset value prints as a blank
	 * column. Setters may still store null, which padString then treats as empty.
	 */
	private String clientFileName = "";
	private String serverFileName = "";
private String temporaryFileName = "";
public ATAEFTTransferedFileDetail() {
	super();
}
	private String path = "";
	private String transferType = "";
	/**
	 * askOverride starts as null while askInterruption starts as true. Neither flag is read
	 * anywhere in this class.
	 */
	private Boolean askOverride;
	private Boolean askInterruption = new Boolean(true);
	private Long totalLength;
	private Long transferedLength;
	private String transferResult = "";
	private Date timeStamp;
/**
 * @return java.lang.Boolean
 */
public Boolean getAskInterruption() {
	return askInterruption;
}
/**
 * @return java.lang.Boolean
 */
public Boolean getAskOverride() {
	return askOverride;
}
/**
 * @return java.lang.String
 */
public String getClientFileName() {
	return clientFileName;
}
/**
 * @return java.lang.String
 */
public String getPath() {
	return path;
}
/**
 * @return java.lang.String
 */
public String getServerFileName() {
	return serverFileName;
}
/**
 * @return java.lang.String
 */
public String getTemporaryFileName() {
	return temporaryFileName;
}
/**
 * @return java.util.Date
 */
public Date getTimeStamp() {
	return timeStamp;
}
/**
 * @return java.lang.Long
 */
public Long getTotalLength() {
	return totalLength;
}
/**
 * @return java.lang.Long
 */
public Long getTransferedLength() {
	return transferedLength;
}
/**
 * @return java.lang.String
 */
public String getTransferResult() {
	return transferResult;
}
/**
 * @return java.lang.String
 */
public String getTransferType() {
	return transferType;
}
//If aString>fieldLength, substring is applied.
private String padString( String aString, int fieldLength ) {
	String field = new String();
	char padCharacter = ' ';
	String padString = new String();
	int rest = 0;

	if( aString != null ) {
		field = aString;
	}
	rest = fieldLength-field.length();
	// When rest is zero the substring returns the whole field unchanged, so an exact fit is not
	// altered.
	if( rest <= 0 ) {
		return field.substring( 0, fieldLength );
	}
	for( int i=0; i<rest; i++ ) {
		padString = padString + padCharacter;
	}
	return field + padString;
}
/**
 * @param newAskInterruption java.lang.Boolean
 */
public void setAskInterruption(Boolean newAskInterruption) {
	askInterruption = newAskInterruption;
}
/**
 * @param newAskOverride java.lang.Boolean
 */
public void setAskOverride(Boolean newAskOverride) {
	askOverride = newAskOverride;
}
/**
 * @param newClientFileName java.lang.String
 */
public void setClientFileName(String newClientFileName) {
	clientFileName = newClientFileName;
}
/**
 * @param newPath java.lang.String
 */
public void setPath(String newPath) {
	path = newPath;
}
/**
 * @param newServerFileName java.lang.String
 */
public void setServerFileName(String newServerFileName) {
	serverFileName = newServerFileName;
}
/**
 * @param newTemporaryFileName java.lang.String
 */
public void setTemporaryFileName(String newTemporaryFileName) {
	temporaryFileName = newTemporaryFileName;
}
/**
 * @param newTimeStamp java.util.Date
 */
public void setTimeStamp(Date newTimeStamp) {
	timeStamp = newTimeStamp;
}
/**
 * @param newTotalLength java.lang.Long
 */
public void setTotalLength(Long newTotalLength) {
	totalLength = newTotalLength;
}
/**
 * @param newTransferedLength java.lang.Long
 */
public void setTransferedLength(Long newTransferedLength) {
	transferedLength = newTransferedLength;
}
/**
 * @param newTransferResult java.lang.String
 */
public void setTransferResult(String newTransferResult) {
	transferResult = newTransferResult;
}
/**
 * @param newTransferType java.lang.String
 */
public void setTransferType(String newTransferType) {
	transferType = newTransferType;
}
/**
 * Builds a 200-character row: three leading spaces, then columns of 12, 30, 30, 50, 30, 15, 15 and
 * 15 characters. These hold type, client name, server name, path, timestamp, total length,
 * transferred length and result.
 */
public String toString() {
	StringBuffer buf = new StringBuffer("   ");

	buf.append( padString( getTransferType(), 12 ) );
	buf.append( padString( getClientFileName(), 30 ) );
	buf.append( padString( getServerFileName(), 30 ) );
	buf.append( padString( getPath(), 50 ) );
	// Calling toString on a null timestamp would throw, so this case writes a blank 30-character
	// column instead.
	if( getTimeStamp() == null ) {
		buf.append( padString( "", 30 ) );
	}
	else {
		buf.append( padString( getTimeStamp().toString(), 30 ) );
	}
	// String.valueOf on a null Long would print "null", so each length is checked first and a
	// blank column is written in its place.
	if( getTotalLength() == null ) {
		buf.append( padString( "", 15 ) );
	}
	else {
		buf.append( padString( String.valueOf( getTotalLength() ), 15  ) );
	}
	if( getTransferedLength() == null ) {
		buf.append( padString( "", 15 ) );
	}
	else {
		buf.append( padString( String.valueOf( getTransferedLength() ), 15 ) );
	}
	// Results longer than 15 characters are cut to fit the last column.
	buf.append( padString( getTransferResult(), 15 ) );
	return buf.toString();
}
}
