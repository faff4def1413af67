/*
 * Parses a multipart upload into the operation's context. A name generator class is read from the
 * "fileTransfer.nameGeneratorClass" setting, created and given the operation's context, then
 * handed to ATAEFileTransferRequest, whose constructor reads the whole body and writes the files
 * before returning. The first value of each form field is then unformatted into the context
 * through the action's request format. The "uploadedFiles" collection is rebuilt with one keyed
 * collection per uploaded file.
 */
package atae.es.web.bin.servidor.upload;

import com.meltenix.ii.sf.base.BbvaException;
import com.meltenix.ii.sf.base.RequestFormat;
import com.meltenix.ii.sf.operacion.OperacionPresentacion;
import com.meltenix.ii.sf.servlets.OperacionCBTFServlet;
import com.ibm.dse.base.DSEException;
import com.ibm.dse.base.DataField;
import com.ibm.dse.base.Hashtable;
import com.ibm.dse.base.IndexedCollection;
import com.ibm.dse.base.KeyedCollection;
import com.ibm.dse.base.Settings;
import com.ibm.dse.base.Trace;

import java.util.Enumeration;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ATAEFileTransferServlet extends OperacionCBTFServlet {

	/**
	 * The argument must be an ATAETransferedFileDetail, or the cast fails. Each detail becomes a
	 * "fileDetail" collection of eight named fields.
	 */
	private KeyedCollection getKCollDetails(Object aAttachedFile)throws BbvaException{
		KeyedCollection kColl=new KeyedCollection();
		kColl.setName("fileDetail");
		ATAETransferedFileDetail oAdjuntoInfo = (ATAETransferedFileDetail)aAttachedFile;
			DataField oVar= new DataField();
			oVar.setName("fileNameSource");
			oVar.setValue(oAdjuntoInfo.getFileNameSource());
			kColl.addElement(oVar);

			oVar = new DataField();
			oVar.setName("fileNameTarget");
			oVar.setValue(oAdjuntoInfo.getFileNameTarget());
			kColl.addElement(oVar);

			oVar = new DataField();
			oVar.setName("path");
			oVar.setValue(oAdjuntoInfo.getPath());
			kColl.addElement(oVar);

			oVar = new DataField();
			oVar.setName("length");
			oVar.setValue(oAdjuntoInfo.getLength());
			kColl.addElement(oVar);

			oVar = new DataField();
			oVar.setName("timeStamp");
			oVar.setValue(oAdjuntoInfo.getTimeStamp());
			kColl.addElement(oVar);

			oVar = new DataField();
			oVar.setName("contentType");
			oVar.setValue(oAdjuntoInfo.getContentType());
			kColl.addElement(oVar);

			oVar = new DataField();
			oVar.setName("transferType");
			oVar.setValue(oAdjuntoInfo.getTransferType());
			kColl.addElement(oVar);

			oVar = new DataField();
			oVar.setName("transferResult");
			// The transfer result is converted with toString, so it must be set on every detail
			// that reaches this method.
			oVar.setValue(oAdjuntoInfo.getTransferResult().toString());
			kColl.addElement(oVar);

			Trace.trace(64,"","Operación de File Transfer: \t"+oAdjuntoInfo.toString());
			return kColl;
	}

	
	/**
	 * Keeps only element 0 of each value Vector, the first value sent, not the last value that
	 * getParameter returns. Null first values are dropped; readNextPart stores empty fields as
	 * null. Example: {a:[x,y], b:[null]} gives {a:x}.
	 */
	private Hashtable transformaHashtable (java.util.Hashtable paramsAntiguos){
		Hashtable nueva = new Hashtable();
		// An empty input returns null rather than an empty table, and that null is what unformat
		// then receives.
		if(paramsAntiguos.isEmpty())return null;
		Enumeration enumAntiguas = paramsAntiguos.elements();
		Enumeration enumClaves = paramsAntiguos.keys();
		// Values and keys are paired by stepping both enumerations together over the same
		// unchanged table.
		while(enumAntiguas.hasMoreElements()){
			Object o = ((Vector)enumAntiguas.nextElement()).elementAt(0);
			Object clave = enumClaves.nextElement();
			if(o != null)nueva.put(clave,o);
		}
		
		return nueva;
	}


    /**
     * Parametros son asociada al contexto de la petición realizada con objeto de realizar distintas validaciones.
     * @param request javax.servlet.http.HttpServletRequest
     * @param response javax.servlet.http.HttpServletResponse
     * @param operacion com.meltenix.ii.sf.operacion.OperacionPresentacion
     * @param codigoAccion java.lang.String
     */
	public void parameters2Context(
				javax.servlet.http.HttpServletRequest request,
				javax.servlet.http.HttpServletResponse response,
				OperacionPresentacion operacion,
				String codigoAccion
			)
				throws BbvaException
{
	RequestFormat oRequestObject=null;
	ATAEFileNameContextGenerator ataeNameGeneratorC=null;
	String className=null;
	Class nameGeneratorClass= null;
	// Any failure, such as a missing setting, an unknown class, a class that is not an
	// ATAEFileNameContextGenerator or one without a usable no-argument constructor, ends up as
	// error 0244.
	try{
		className = (String)Settings.getSettings().getValueAt("fileTransfer.nameGeneratorClass");
		nameGeneratorClass= Class.forName(className);
		ataeNameGeneratorC=(ATAEFileNameContextGenerator)nameGeneratorClass.newInstance();
		ataeNameGeneratorC.setContext(operacion.getContext());
	}
	catch(Exception e){
		Trace.trace(64,"","Error al instanciar el generador de nombres "+operacion.getName()+e);
		throw new BbvaException("0244");
	}
	// Errors from parsing or saving are not caught here and propagate to the caller.
	ATAEFileTransferRequest ataeUploadRequest=new ATAEFileTransferRequest(request, ataeNameGeneratorC);

        try{
        	oRequestObject = operacion.getRequestFormat(codigoAccion);
        	Hashtable hstParameters = transformaHashtable(ataeUploadRequest.getParameters());
        	// With no request format for this action, the form fields are not copied into the
        	// context.
        	if (oRequestObject!=null){
        		oRequestObject.unformat(hstParameters,operacion.getContext());
        	}
			//EXTRAIGO LOS ADJUNTOS DE LA ATAEFileTransferRequest UPLOAD E INCLUYO LA INFORMACIÓN ASOCIADA
        	IndexedCollection oAdjCollAtae = (IndexedCollection)operacion.getElementAt("uploadedFiles");
        	// Clearing first keeps files from an earlier request out of the list.
        	oAdjCollAtae.removeAll();
        	// The files come from a Hashtable, so their order in the list is arbitrary.
        	Enumeration enumFicheros = ataeUploadRequest.getFiles().elements();
			while (enumFicheros.hasMoreElements()) {// recorremos ficheros
				oAdjCollAtae.addElement(getKCollDetails(enumFicheros.nextElement()));
   			}

		} catch (DSEException dseException) {
				Trace.trace(64,"","Error al desformatear la request para la operación "+operacion.getName()+" para la acción "+codigoAccion+". "+dseException);
				throw new BbvaException("0106");
		}
	}
}
