package atae.es.web.bin.servidor.upload;

import java.util.Vector;

public class ATAESimpleFileNameGenerator extends ATAEFileNameGenerator {

	/**
	 * @return the first value of the "dirTarget" request parameter,
	 * or null if it is missing or blank
	 */
	public String getDirTarget() {
		Vector vector= (Vector)getParameters().get("dirTarget");
		if (vector==null){
			return null;
		}
		else{
			Object objDirTarget= vector.elementAt(0);
			if (objDirTarget!=null && String.valueOf(objDirTarget).trim().length()!=0){
				return String.valueOf(objDirTarget);
			}
			else{
				return null;
			}
		}
	}

}
