/*
 * Holds one file's version lookup result (name, home area, path, host and version) together with
 * an expiration time fixed when the detail is built. The three-argument constructor sets the
 * expiry a given number of seconds after the current time. isExpired compares the current clock
 * against that expiry, so a caller holding the detail can tell when it is stale and should be read
 * again.
 */
package atae.multipais.web.bin.filetransfer.servidor;

import java.util.Calendar;
import java.util.Date;

public class ATAEFTVersionFileDetail {
	private String fileName;
	private String homeArea;
	private String homePath;
	private String homeHost;
	private Integer version;
	private Date expirationDate;
public ATAEFTVersionFileDetail() {
	super();
}
/**
 * duration is in seconds and must not be null, because longValue() is called on it; for 3600 the
 * expiry lands 3,600,000 ms after now.
 */
public ATAEFTVersionFileDetail(String file,Integer duration,String area) {
	super();
	setFileName(file);
	setHomeArea(area);
  	Calendar currentTime = Calendar.getInstance();
  	Date now = currentTime.getTime();
  	//Sets expiration date 'duration' seconds ahead the current time
  	long expir = now.getTime() + duration.longValue()*1000;
	expirationDate = new Date(expir);
}
/**
 * @return java.util.Date
 */
public Date getExpirationDate() {
	return expirationDate;
}
/**
 * @return java.lang.String
 */
protected String getFileName() {
	return fileName;
}
/**
 * @return java.lang.String
 */
protected String getHomeArea() {
	return homeArea;
}
/**
 * @return java.lang.String
 */
public String getHomeHost() {
	return homeHost;
}
/**
 * @return java.lang.String
 */
public String getHomePath() {
	return homePath;
}
/**
 * Returns only the home path; the home host is not added to it.
 */
public String getPath() {
	return getHomePath();
}
/**
 * @return java.lang.Integer
 */
public Integer getVersion() {
	return version;
}
/**
 * 
 * @return boolean
 */
public boolean isExpired() {
  Calendar currentTime = Calendar.getInstance();
  Date now = currentTime.getTime();
  // The check is strictly greater, so at the exact expiry millisecond the entry still counts as
  // valid; an object built with the no-argument constructor needs setExpirationDate first, or this
  // dereferences null.
  if (now.getTime() > expirationDate.getTime()) {
    return true;
  } else {
    return false;
  }
}
/**
 * @param newExpirationDate java.util.Date
 */
public void setExpirationDate(Date newExpirationDate) {
	expirationDate = newExpirationDate;
}
/**
 * @param newFileName java.lang.String
 */
protected void setFileName(String newFileName) {
	fileName = newFileName;
}
/**
 * @param newHomeArea java.lang.String
 */
protected void setHomeArea(String newHomeArea) {
	homeArea = newHomeArea;
}
/**
 * @param newHomeHost java.lang.String
 */
public void setHomeHost(String newHomeHost) {
	homeHost = newHomeHost;
}
/**
 * @param newHomePath java.lang.String
 */
public void setHomePath(String newHomePath) {
	homePath = newHomePath;
}
/**
 * @param newVersion java.lang.Integer
 */
public void setVersion(Integer newVersion) {
	version = newVersion;
}
}
