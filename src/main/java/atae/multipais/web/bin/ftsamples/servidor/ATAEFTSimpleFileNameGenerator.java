package atae.multipais.web.bin.ftsamples.servidor;

import atae.multipais.web.bin.filetransfer.base.ATAEFTException;
import atae.multipais.web.bin.filetransfer.base.ATAEFTTraces;
import atae.multipais.web.bin.filetransfer.servidor.ATAEFTFileNameGenerator;

import com.ibm.dse.base.Context;

/**
 * Sample file name generator that takes the user name from the context.
 *
 * @see ATAEFTFileNameGenerator
 */
public class ATAEFTSimpleFileNameGenerator extends ATAEFTFileNameGenerator {
public ATAEFTSimpleFileNameGenerator() {
	super();
}
/**
 * Returns the user name stored as "s_cod_logon" in the context,
 * or the given user id if it cannot be read.
 * @param userid java.lang.String
 * @return java.lang.String
 */
public String getUserName( String userid ) throws ATAEFTException{
	String user = userid;
	
	//  ----------------------------------------------------------
	// Sample: get user identification from the context
	try {
		// Any failure here, including parameters that are not a Context, is only traced, and user
		// keeps the given userid.
		Context context = (Context)getParameters();
		user = (String)(context.getValueAt("s_cod_logon"));
	}
	catch(Exception ex) {
		ATAEFTTraces.trace(ATAEFTTraces.Error,"No se ha encontrado la variable s_cod_logon en el contexto." );
	}
	// -------------------------------------------------------
	
	return user;
}
}
