package atae.es.web.bin.servidor.upload;

import com.meltenix.ii.sf.base.BbvaException;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;

/**
 * Parses a multipart/form-data body entirely in the constructor. Text fields go into parameters as
 * Vectors of values, and file parts go into files keyed by field name.
 */
public class ATAEFileTransferRequest {

	private byte[] buf;
	private ServletInputStream in;
	private int totalExpected;
	private int totalRead;
	// this is how the request class sends the upload files to its inheriting classes...

	protected ATAEFileNameGenerator nameGenerator;

	/**
	 * Constructs an upload request handler for the given HTTP
	 * request, using the default file name generator.
	 * @param req        the servlet request for the upload
	 * @exception BbvaException if the request is null or malformed,
	 *                        or if the input stream can't be read
	 */
	public ATAEFileTransferRequest(HttpServletRequest req)
		throws BbvaException
	{
		this(req, new ATAEFileNameGenerator());
	}
	/**
	 * Constructs an upload request handler for the given HTTP
	 * request, using the given file name generator.
	 *
	 * @param req
	 * @param nameGenerator
	 */
	public ATAEFileTransferRequest(HttpServletRequest req, ATAEFileNameGenerator nameGenerator)
		throws BbvaException
	{
		// Line buffer for the String form of readLine. Longer lines are read in several chunks and
		// joined.
		buf = new byte[8 * 1024];	 // 8 Kb

		// Make sure we're never given a null request
		if (req == null)
			throw new BbvaException("0220");
		else {
			this.req = req;
			// getContentLength gives -1 when the length is unknown. readLine then reads until the
			// stream ends instead of stopping at a byte count.
			this.totalExpected = req.getContentLength();
			try {
				in = req.getInputStream();
			} catch (IOException e) {
				throw new BbvaException("0221");
			}

		}
		// The header must yield the boundary before any body line is read. saveMemoryFiles runs
		// last, after every part has been parsed.
		readHeader();
		this.nameGenerator=nameGenerator;
		parameters = new Hashtable();
		// The generator receives the parameter table before any part is parsed. readRequest fills
		// this same table afterwards.
		nameGenerator.setParameters(parameters);
		files = new Hashtable();
		readRequest();
		// Files kept in memory during parsing are written out here. A null stream from the
		// generator ends the request with 0227.
		saveMemoryFiles();
	}

	protected String boundary;
	private HttpServletRequest req;

	protected Hashtable parameters;					 // parameters <String, Vector>
	protected Hashtable files; // <String, ATAETransferedFileDetail>


	// ---------------------------- Helper methods -----------------------------

/**
 * Extracts the boundary token from the given string,
 * which should be the value given for the Content-type header.
 * Places the results in the settable boundary field.
 * Extracts a boundary token of "-----" from this example input:
 * "Content-type: multipart/form-data; boundary=---"
 */
	private void extractBoundary(String line)
	{
		// lastIndexOf means the last "boundary=" wins. Everything after it, including any quotes
		// or later attributes, becomes the token.
		int index = line.lastIndexOf("boundary=");
		if (index == -1) {
			setBoundary(null); // no boundary found
		}
		else {
			String boundary = line.substring(index + 9);	// 9 for "boundary="
			// Body boundary lines start with "--" before the declared token: boundary=AaB03x
			// matches lines starting "--AaB03x", and the closing "--AaB03x--" also matches by
			// prefix.
			boundary = "--" + boundary; // add the two -'s before the boundary
			setBoundary(boundary);
		}
	}

	/**
	 * Extracts the content type from the given string, which should be
	 * either empty or a string the following format:
	 * "Content-Type: xyz". Returns the lowercased text after the first space.
	 * Note the "Content-Type" string should be case-insensitive.
	 * Extracts a type of "xyz" from this example input:
	 * "content-Type: xyz"
	 */
	private String extractContentType(String line) throws BbvaException
	{
		String contentType = null;

		// Convert line to lowercase.
		String origline = line;
		// Because the search runs on the lowercased line, the returned type is lowercase too.
		line = origline.toLowerCase();

		// An empty line yields null, meaning the part gave no type. Any other line that is not a
		// Content-Type header is rejected with 0231.
		if (line.startsWith("content-type")) {
			// Take everything after the first space
			int start = line.indexOf(" ");
			// A header with no space, such as "content-type:xyz", is rejected with 0230.
			if (start == -1) {
				throw new BbvaException("0230");
			}
			contentType = line.substring(start + 1);
		}
		else if (line.length() != 0) { // no content type, so should be empty
			throw new BbvaException("0231");
		}

		return contentType;
	}

	/**
	 * Extracts the content disposition, name and filename
	 * from the given string, which should be in the format:
	 * "Content-Disposition: form-data; name="xxx"; filename="yyy""
	 * Puts the disposition in the zeroth element of the
	 * returned array, the name in the first element and the
	 * filename (null if not given) in the second element.
	 * Extracts disposition "name" of "xxx", and "filename" of
	 * "yyy" from this example input:
	 * " content-Disposition: form-data; NAME="xxx"; filename="yyy""
	 * Note that the "Content-Disposition" string should be case-insensitive
	 */
	private String[] extractDispositionInfo(String line) throws BbvaException
	{
		// Return the line's data as an array: disposition, name, filename
		String[] retval = new String[3];

		// Convert line to lowercase for case-insensitivity
		// By using a separate string for searching,
		// we preserve the capitalization of the name and filename.
		String origline = line;
		line = origline.toLowerCase();

		// Get the content disposition, should be "form-data"
		int start = line.indexOf("content-disposition: ");
		// end is the first semicolon in the line. The text between "content-disposition: " (21
		// characters) and it must be exactly "form-data".
		int end = line.indexOf(";");
		if (start == -1 || end == -1) {
			throw new BbvaException("0232");
		}
		String disposition = line.substring(start + 21, end);
		if (!disposition.equals("form-data")) {
			throw new BbvaException("0233");
		}

		// Get the field name
		start = line.indexOf("name=\"", end);					// start at last semicolon
		end = line.indexOf("\"", start + 7);		// skip name=\"
		if (start == -1 || end == -1) {
			throw new BbvaException("0232");
		}
		// Positions are found in the lowercased line, but the name is cut from origline so it
		// keeps its original case.
		String name = origline.substring(start + 6, end);

		String filename = null;
		// Get the filename, if given
		start = line.indexOf("filename=\"", end + 2); // start after name
		end = line.indexOf("\"", start + 10);		// skip filename=\"
		if (start != -1 && end != -1) {
			filename = origline.substring(start + 10, end);

			// The filename may contain a full path.
			// We're not interested in the path, so remove it
			int slash =
				Math.max(filename.lastIndexOf('/'), filename.lastIndexOf('\\'));
			// Keeps only the text after the last / or \, so "C:\docs\a.txt" becomes "a.txt".
			if (slash > -1) {
				filename = filename.substring(slash + 1);	// past last slash
			}
		}

		retval[0] = disposition;
		retval[1] = name;
		retval[2] = filename;

		return retval;
	}

	protected String getBoundary()
	{
		return boundary;
	}

	/**
	 * @param paramName
	 * @return - the Details of the transfered file
	 */
	public ATAETransferedFileDetail getFileDetails(String paramName){
		// Returns null for a field that had no file part.
		return (ATAETransferedFileDetail)files.get(paramName);
	}
	/**
	 * Returns an Enumeration of the file parameter String names.
	 * The names will be in arbitrary order.
	 *
	 * @return Enumeration containing the list of file parameter names.
	 */
	public Enumeration getFileNames ()
	{
		return files.keys();
	}

	/**
	 * @return - a String->ATAETransferedFileDetail hash with the files trasfered in this request
	 */
	public Hashtable getFiles(){
		return files;
	}

// ----------------------- Simple data setters/getters -----------------------

	/**
	 * Returns the value of a request parameter as a String,
	 * or null if the paramater does not exist.
	 *
	 * @param name a String containing the name of the parameter
	 *   whose value is requested
	 */
	public String getParameter (String name)
	{
		try {
			// Repeated fields keep every value in arrival order, and this returns the last one.
			// Fields sent empty were stored as null, so they also give null here.
			Vector vec = (Vector)parameters.get(name);
			if (vec == null || vec.size() == 0)
				return null;
			else
				return (String)vec.elementAt(vec.size() - 1);
		}
		catch (Exception e) {
			// Any failure, such as a value that is not a String, is reported as null.
			return null;
		}
	}

	/**
	 * Returns an Enumeration of the parameter String names.
	 * The names will be in arbitrary order.
	 *
	 * @return Enumeration containing the list of parameter names.
	 */
	public Enumeration getParameterNames ()
	{
		return parameters.keys();
	}



	/**
	 * Returns a Hashtable of the request parameters.
	 *
	 * @return Hashtable containing the list of parameter names and values.
	 */
	public Hashtable getParameters()
	{
		return parameters;
	}


	/**
	 * Returns a String[] of the values of a multi-value request parameter,
	 * or null if the parameter does not exist.
	 *
	 * @param name a String containing the name of the parameter
	 *   whose value is requested
	 */
	public String[] getParameterValues (String name)
	{
		try {
			Vector vec = (Vector)parameters.get(name);
			if (vec == null || vec.size() == 0)
				return null;
			else {
				String[] values = new String[vec.size()];
				// Values stored for empty fields appear as null entries in the array.
				vec.copyInto(values);
				return values;
			}
		}
		catch (Exception e) {
			return null;
		}
	}



// ------------------------ File upload interface -------------------------

	/**
	 * Reads the contents of the current part up to the next boundary
	 * and writes them to the given OutputStream, which is closed afterwards.
	 */
	protected void readAndSaveFile(OutputStream out, String contentType) throws BbvaException{
		// Read the input using the buffering of BufferedOutputStream
		BufferedOutputStream saver = new BufferedOutputStream(out, 8 * 1024);

		// Lines are read in chunks of up to 100 KB. A longer line is written piece by piece, which
		// is still correct because only a trailing CRLF is ever held back.
		byte[] b = new byte[100 * 1024];

		boolean strippedCrLf = false;
		int i = 0;

		try {
			// Read a line at a time
			while ((i = readLine(b, 0, b.length)) != -1) {
				// Only lines starting with "--" are tested against the boundary. ISO-8859-1 maps
				// each byte to one char, so the bytes compare unchanged.
				if (i > 2) { // something more than just a CRLF
					// check if this line is boundary of a new file
					if (b[0] == '-' && b[1] == '-') {
						String line = new String(b, 0, i, "ISO-8859-1");
						if (line.startsWith(boundary)){
							// Oops, we read the boundary line too
							break; // skip the last line and stop looping
						}
					}
				}

				// This line is not the boundary, so the CRLF held back from the previous line was
				// data. The CRLF just before the boundary is never written.
				if (strippedCrLf) {
					// previous line was resubmitted, this line is next
					// write previous line without stripping CrLf
					// because we now know it was not the end of the
					// part. Instead it is a regular CrLf.

					// Write out the leftover CrLf
					saver.write('\r');
					saver.write('\n');
					strippedCrLf = false;
				}

				// Have a line read.
				if (i >= 2 &&
						b[i - 2] == '\r' &&
						b[i - 1] == '\n') {
					// Found CrLf at end of this line so
					// we need to strip it but
					// we need to see if boundary is next.
					saver.write(b, 0, i - 2); // don't write CrLf
					strippedCrLf = true;
				}
				else {
					saver.write(b, 0, i);
				}
			}

			saver.flush();
			saver.close();

			// The data read so far is already written and closed when the stream ends without a
			// boundary. Only then is 0235 thrown.
			if (i == -1) {
				// Ran out of input before hitting boundary
				throw new BbvaException("0235");
			}

		} catch (UnsupportedEncodingException e) {
			throw new BbvaException("0228");
		} catch (IOException e) {
			throw new BbvaException("0226");
		} finally {
			try {
				// Covers the exception paths on which the close above was never reached.
				saver.close();
			} catch (IOException e) {
			}
		}

	}

	/**
	 * Reads the HTTP request header and discovers the boundary
	 * String used to separate the parts of the request body.
	 *
	 * <P> A sample Content-Type header:
	 * <BR><PRE>
	 * Content-Type: multipart/form-data; boundary=AaB03x
	 * </PRE>
	 */
	protected void readHeader() throws BbvaException{
		String contentType = req.getHeader("Content-Type");
		// The multipart/form-data check is case-insensitive. Other types fail with 0222, and a
		// missing boundary fails with 0223.
		if (contentType == null ||
				contentType.toLowerCase().startsWith("multipart/form-data") == false) {
			throw new BbvaException("0222");
		}

		// Determine the boundary following "boundary="
		extractBoundary(contentType);
		if (getBoundary() ==null) {
			throw new BbvaException("0223");
		}
	}

	/**
	 * Reads the next line of input, converts it to a string
	 * and removes its two trailing characters (the CRLF).
	 */
	protected String readLine() throws BbvaException
	{
		StringBuffer sbuf = new StringBuffer();
		// Read the next line into buf
		int result;
		// A filled buffer means the line may continue, so chunks are read until a shorter one ends
		// it. Each chunk adds to totalRead.
		do {
			result = readLine(buf, 0, buf.length);	// does +=
			if (result != -1) {
				try {
					sbuf.append(new String(buf, 0, result, "ISO-8859-1"));
				} catch (UnsupportedEncodingException e) {
					throw new BbvaException("0228");
				}
			}
		} while (result == buf.length); // loop only if the buffer was filled

		// null only when nothing at all was read. A line holding just CRLF gives "".
		if (sbuf.length() == 0) {
			return null;	// nothing read, must be at the end of stream
		}

		// Cut off the trailing \r\n
		sbuf.setLength(sbuf.length() - 2);

		return sbuf.toString();// line would be empty if only \r\n
	}

	/**
	 * Reads the next line of input, storing it into the given array
	 * and returning the amount of input read.
	 * Increases the total byte count.
	 */
	protected int readLine(byte b[], int off, int len) throws BbvaException
	{
		// With a known length, reading stops at Content-Length even if the stream holds more.
		if (totalExpected >= 0 && totalRead >= totalExpected)
			return -1;

		// Clamps each read to the bytes left. For example, with 100 expected and 90 read, a len of
		// 8192 becomes 10.
		if (totalExpected >= 0 && len > totalExpected - totalRead)
			len = totalExpected - totalRead;

		// Read and check
		int result;
		try {
			result = in.readLine(b, off, len);
		}
		catch (IOException e) {
			//***********EXCEPCION EN EL UPLOAD
			ByteArrayOutputStream ms=new ByteArrayOutputStream();
			PrintWriter out = new PrintWriter(ms);
			e.printStackTrace(out);
			out.close();
			String stackTrace=new String(ms.toByteArray());
			// The cause's stack trace travels in the message text after the code 0229.
			throw new BbvaException ("0229: "+stackTrace);
			//---------------------------------EXCEPCION EN EL UPLOAD
		}
		// in.readLine returns -1 at end of stream, so only positive counts are added.
		if (result > 0) {
			totalRead += result;
		}

		return result;
	}

	/**
	 * Reads the next part of the request. Will be positioned at the end of
	 * a part.
	 */
	protected boolean readNextPart() throws BbvaException{
		// Read the Content-Disposition line of the part, all relevant information
		String line = null;
		// Returns true to end the part loop and false when more parts may follow. Called right
		// after a boundary line.
		line = readLine();
		if (line == null) {
			// no parts in input, we were probably given an empty form
			return true;
		}
		else if (line.length() == 0) {
			// An empty line where a disposition header is expected also ends parsing.
			return true; // no parameters specified, break
		}
		String[] dispInfo = extractDispositionInfo(line);
		String disposition = dispInfo[0];
		String name = dispInfo[1];
		String filename = dispInfo[2];

		// Read the Content-Type line of the part, if present
		line = readLine();
		if (line == null) {
			return true; // no parts left, we are at the very end
		}
		// When the part has no Content-Type, the line just read was the blank separator, so no
		// further blank line is read.
		String contentType = extractContentType(line);
		// If the content type is something, there should be a blank line
		// after it.
		if (contentType != null) {
			String garbage = readLine();
			if (garbage == null || garbage.length() > 0) {
				throw new BbvaException("0234");
			}
		}
		else {
			// Parts without a Content-Type default to application/octet-stream.
			contentType = "application/octet-stream";
		}

		if (filename == null) {
			// This is a parameter, add it to the vector of values
			String value = readParameter(); // break at boundary
			// An empty field value is stored as null.
			if (value.equals("")) {
				value = null; // treat empty string like null
			}

			Vector existingValues = (Vector)parameters.get(name);
			if (existingValues == null) {
				existingValues = new Vector();
				parameters.put(name, existingValues);
			}
			// Each occurrence of the field appends one value, in arrival order.
			existingValues.addElement(value);
		}
		else {
			// This is a file
			if (filename.equals("")) {
				// empty filename, probably an "empty" file param
				// We have to read the blank line and the boundary
				readParameter(); // break at boundary
				// A file field sent without a file still gets an entry under its name, built with
				// the no-argument constructor.
				ATAETransferedFileDetail fileDetails=new ATAETransferedFileDetail();
				files.put(name,fileDetails);
			}
			else {
			// Read in/save the file
			// we need to obtain the filename here and see wether it should be a file
			// the we shall write 1. The file 2. The filedata Object
			// else we shall use 1. The filedata Object
				String fileNameSource=filename;
				String dirTarget=null;
				String fileNameTarget=null;
				String outFileName=null;
				FileOutputStream fos=null;
				try{
					// Code 0243 from the generator keeps the content in memory for
					// saveMemoryFiles. Any other BbvaException aborts parsing.
					fos = nameGenerator.getFileStream(fileNameSource);
					}
				catch(BbvaException be){
					// "0243": the target file already exists, keep the data in memory
					if (be.codigo.equals("0243")){
						fos=null;
					}
					else{
						throw be;
					}
				}
				ByteArrayOutputStream baos=null;
				if (fos==null){
					baos = new ByteArrayOutputStream();
					// outFileName and dirTarget are still null on this path. saveMemoryFiles sets
					// the target name and path later.
					ATAETransferedFileDetail fileDetails=new ATAETransferedFileDetail(fileNameSource, outFileName, contentType, "upload", dirTarget);
					files.put(name,fileDetails);
					this.readAndSaveFile(baos, contentType);
					fileDetails.setData(baos);
				}
				else{
					fileNameTarget = nameGenerator.getFileNameTarget(fileNameSource);
					dirTarget= nameGenerator.getDirTarget();
					ATAETransferedFileDetail fileDetails=new ATAETransferedFileDetail(fileNameSource, fileNameTarget, contentType, "upload", dirTarget);
					files.put(name,fileDetails);
					this.readAndSaveFile(fos, contentType);
					// The timestamp and result are set only after the content was fully written,
					// because readAndSaveFile throws otherwise.
					fileDetails.setTimeStamp(Calendar.getInstance().getTime());
					fileDetails.setTransferResult(new Boolean(true));
				}
			}
		}

		return false; // there's more to read
	}

	/**
	 * Reads and returns the contents of a parameter as a String,
	 * returning null if the parameter contains no data.
	 * Stops reading when (just at) a boundary is reached.
	 */
	protected String readParameter() throws BbvaException{
		StringBuffer sbuf = new StringBuffer();
		String line;
		while ((line = readLine()) != null &&
				line.startsWith(boundary) == false) {
			// A CRLF is put back between lines, so "a\r\nb" is returned unchanged. The final CRLF
			// is removed below.
			sbuf.append(line + "\r\n");
		}

		if (sbuf.length() == 0) {
			return null; // nothing read
		}

		sbuf.setLength(sbuf.length() - 2); // cut off the trailing \r\n
		return sbuf.toString();
	}

	/**
	 * Steps through each part (file or parameter) of the request, one by one.
	 * Note we use a tricky method involving boundaries to read the input and can't
	 * simply pass the streams around, so that's why the part reading stuff is all
	 * inside this class.
	 */
	protected void readRequest() throws BbvaException{
		// The boundary has already been initialized
		// The first line must be the boundary.
		String line;
		line = readLine();
		if (line == null) {
			throw new BbvaException("0224");
		}
		if (line.startsWith(getBoundary()) == false) {
			throw new BbvaException("0225");
		}

		// Keep reading parts until we reach the end
		boolean gotFinalBoundary = false;
		// Each call consumes one part up to and including its closing boundary line.
		while (gotFinalBoundary == false) {
			gotFinalBoundary = readNextPart();
		}
	}

	/**
	 * Save files from memory to the file store
	 */
	protected void saveMemoryFiles() throws BbvaException{
		// looking for files with memory data, get them
		ATAETransferedFileDetail fileDetails=null;
		String paramName=null;
		FileOutputStream fos=null;
		BufferedOutputStream bos=null;
		ByteArrayOutputStream baos=null;
		String fileNameTarget=null;
		String dirTarget=null;
		for (Enumeration e = getFileNames(); e.hasMoreElements();) {
			paramName = (String)e.nextElement();
			fileDetails = getFileDetails(paramName);
			baos=fileDetails.getData();
			if (baos!=null){
				String fileNameSource=fileDetails.getFileNameSource();
				// getFileStream is called again for the same source name after all parts are read.
				// Any BbvaException it throws here, 0243 included, ends the request.
				fos = nameGenerator.getFileStream(fileNameSource);
				if (fos != null) {
					bos = new BufferedOutputStream(fos, 8 * 1024); // 8Kb
					fileNameTarget= nameGenerator.getFileNameTarget(fileNameSource);
					dirTarget = nameGenerator.getDirTarget();
					fileDetails.setFileNameTarget(fileNameTarget);
					fileDetails.setPath(dirTarget);
					// Write its contents
					try{
						bos.write(baos.toByteArray(), 0, baos.size());
						bos.flush();
						bos.close();
						baos.close();
					}
					catch(IOException e2){
						throw new BbvaException("0226");
					}
					finally{
						try{
							bos.close();
						}
						catch(IOException e3){
						}
					}
					fileDetails.setTimeStamp(Calendar.getInstance().getTime());
					fileDetails.setTransferResult(new Boolean(true));
					// Clearing the data marks the file as written to the file store.
					fileDetails.setData(null);
				}
				else{
					throw new BbvaException("0227");
				}
			}
		}
	}
	/**
	 * Sets the value of <code>boundary</code>
	 *
	 * @param boundary The value to assign <code>boundary</code>
	 */
	protected void setBoundary(String boundary) {
		this.boundary = boundary;
	}

}
