package atae.es.web.bin.servidor.upload;

import com.meltenix.ii.sf.base.BbvaException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

public class ATAEFileNameGenerator {

	public Hashtable parameters;

	public ATAEFileNameGenerator() {
		super();
	}

	public void existingFileHandler(String path)throws BbvaException{}

	public String getDirTarget() throws BbvaException{
		return ".";
	}

	/**
	 * @param fileNameSource
	 * @return - the target file name
	 */
	public String getFileNameTarget(String fileNameSource) throws BbvaException {
		return fileNameSource;
	}

	/**
	 * Creates an output stream to the target file built from the target
	 * directory and the target file name; returns null if either is null.
	 * @exception BbvaException if the directory can't be created or the file can't be opened
	 */
	public final FileOutputStream getFileStream(String fileName) throws BbvaException {
		String dirTarget=getDirTarget();
		String fileNameTarget=getFileNameTarget(fileName);
		FileOutputStream stream = null;
		if (dirTarget != null && fileNameTarget != null) {
			File f = new File(dirTarget);
			if (!f.isDirectory()){
				if (!f.mkdir()){
				throw new BbvaException("0241");
				}
			}
			String newPathFileName=dirTarget+File.separator+fileNameTarget;
			File file = new File(newPathFileName);
			if (file.exists()){
				existingFileHandler(newPathFileName);
			}
			try {
				stream = new FileOutputStream(file);
			}
			catch (IOException ioe) {
				throw new BbvaException("0242");
			}
		}
		return stream;
	}

// ----------------------- Simple data setters/getters -----------------------

	/**
	 * Returns the last value of a request parameter,
	 * or null if the paramater does not exist.
	 *
	 * @param name a String containing the name of the parameter
	 *   whose value is requested
	 */
	public Object getParameter (String name)
	{
		try {
			Vector vec = (Vector)getParameters().get(name);
			if (vec == null || vec.size() == 0)
				return null;
			else
				return vec.elementAt(vec.size() - 1);
		}
		catch (Exception e) {
			return null;
		}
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
	 * Sets the value of <code>parameters</code>
	 *
	 * @param parameters The value to assign <code>parameters</code>
	 */
	public void setParameters(Hashtable parameters) {
		this.parameters = parameters;
	}

}
