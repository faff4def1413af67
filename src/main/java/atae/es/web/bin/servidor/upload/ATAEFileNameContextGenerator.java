/*
 * Extends ATAEFileNameGenerator with a publicly settable Context reference.
 */
package atae.es.web.bin.servidor.upload;

import com.ibm.dse.base.Context;

public class ATAEFileNameContextGenerator extends ATAEFileNameGenerator {

	public Context aCtxtParameters;
	/**
	 * Stores the reference as passed; each call replaces the previous one.
	 */
	public void setContext(Context ctxt){
		this.aCtxtParameters = ctxt;
	}

}
