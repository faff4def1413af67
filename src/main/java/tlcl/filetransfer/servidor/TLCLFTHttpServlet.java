/*
 * Receives a file upload posted from a form, has the transfer request library store the file, and
 * redirects the browser to an in-application URL carrying the stored name, size and directory.
 * doPost requires an existing session holding a "contexto" wrapper. The context inside it supplies
 * the mailbox code that TLCLFileNameGenerator uses for the target directory and name. On success
 * redireccionRespuestaOK checks the written file and builds the redirect. Any exception along the
 * way is turned by doPost into a typed error, which redireccionRespuestaError hands to the
 * inherited error handling. init must have loaded the shared properties first, since doPost reads
 * the work directory and timeout from them.
 */
package tlcl.filetransfer.servidor;

import atae.es.web.bin.servidor.upload.ATAEFileTransferRequest;
import atae.es.web.bin.servidor.upload.ATAETransferedFileDetail;
import atae.multipais.web.bin.filetransfer.servidor.ATAEFTServerProperties;

import com.meltenix.ii.sf.base.BbvaARQException;
import com.meltenix.ii.sf.base.BbvaException;
import com.meltenix.ii.sf.base.BbvaNGException;
import com.meltenix.ii.sf.base.ObjetoSerializable;
import com.meltenix.ii.sf.operacion.BufferError;
import com.meltenix.ii.sf.servlets.OperacionCBTFServlet;
import com.ibm.dse.base.Context;
import com.ibm.dse.base.Trace;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.Enumeration;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class TLCLFTHttpServlet extends OperacionCBTFServlet{



	/**
	 *  Constantes de Clase
	 */
	//---------------------------------------------------------------------------------------------
	public static final String PARAM_URLENVIO            =  "urlEnvio";
	/**
	 * Name of the upload field that carries the file; redireccionRespuestaOK looks it up in the
	 * transfer request's file map, while urlEnvio and urlVolver are looked up in its parameter
	 * map.
	 */
	public static final String PARAM_FICHEROORIGINAL     =  "fichero";
	/**
	 * These two begin with '&' because they are appended after the URL taken from urlEnvio, so the
	 * redirect has a well-formed query only when that URL already contains a '?'.
	 */
	public static final String PARAM_FICHERODESTINO      =  "&nombreCompletoFichero=";
	public static final String PARAM_SIZEFICHERODESTINO  =  "&filesize=";
	/**
	 * Context element names read only on the error path to build the error title.
	 */
	public static final String PARAM_NUMOPCION           =  "numOpcion";
	public static final String PARAM_ULTIMOPR            =  "ultimoPr";
	public static final String PARAM_URLVOLVER           =  "urlVolver";
	//---------------------------------------------------------------------------------------------

/**
 *  doPost
 *  Invocacion desde el formulario de envio de ficheros
 */
 //--------------------------------------------------------------------------------------------
  public void doPost(HttpServletRequest req, HttpServletResponse res) throws IOException {

	// Declared outside the try so the catch block can still use them; each stays null if the
	// failure happened before it was assigned.
	Context 					 contexto               = null; 						//referencia asociado a la sesion
	ATAEFileTransferRequest  fileTr                 = null;

	try{
        Trace.trace(64,this.getClass().getName()+".doPost: " + "Entrando en el servlet de recepcion de ficheros");

		/*
		 *	Obtenemos la referencia a la sesión
		 */
		HttpSession sesion = req.getSession(false);

		/*
		 * 	Comprobamos la existencia de la sesion
		 */
		if (sesion == null) {
			// getSession(false) never creates a session, so a request without one fails here and
			// reaches the error path with contexto still null.
			throw new Exception("Sesion invalida.Se requiere una sesion activa");
		}
		Trace.trace(64,this.getClass().getName()+".doPost: " + "Sesion valida");

		/*
		 *	Obtenemos las raices del contexto
		 */
		ObjetoSerializable obAux =  (ObjetoSerializable) sesion.getAttribute("contexto");

		if( obAux == null){
			throw new Exception("La Raiz del Contexto btf no ha sido encontrada en la sesion");
		}
		Trace.trace(64,this.getClass().getName()+".doPost: " + "Raiz Contexto obtenido");

		/*
		 *	Obtenemos el objeto correspondiente al contexto
		 */
		contexto = (Context) obAux.getObjeto();
		// The session attribute is a serializable wrapper and the real context is the object it
		// holds, so both levels must be present.
		if(contexto== null){
			throw new Exception("No se ha localizado el Contexto btf");
		}
		Trace.trace(64,this.getClass().getName()+".doPost: " + "Contexto obtenido");


		/*
		 * Obtenemos el tipo de contenido
		 */
		req.getContentType();

		Trace.trace(64,this.getClass().getName()+".doPost: " + "luego de recuperar el contentType");

		/*
		 *
		 * Creamos un generador de nombre de fichero
		 *
		 */
		TLCLFileNameGenerator	fileNameGenerator = new TLCLFileNameGenerator();
		// The mailbox code and the configured work directory are the two values getDirTarget
		// needs; if either is null, the generator fails when asked for a directory or name.
		fileNameGenerator.setBuzon((String) contexto.getElementAt("s_cod_buzon").getValue());
		fileNameGenerator.setWorkDir(ATAEFTServerProperties.getStringProperty("applicationWorkDirectory"));

		/*
		 *
		 * Invocamos al constructor de ATAEFileTransferRequest
		 */
		Trace.trace(64,this.getClass().getName()+".doPost: " + "antes de invocar a la arquitectura TransferRequest ");

		/*
		 * Imprimimos el REQUEST para DEBUG
		 */
		Trace.trace(64,this.getClass().getName()+".doPost: " + "REQUEST HEADERS ->");
		// Headers and parameters are only traced; nothing read in these loops affects the upload.
		for (Enumeration e = req.getHeaderNames(); e.hasMoreElements();) {
			String name  = (String) e.nextElement();
			Trace.trace(64,name +": "+ req.getHeader(name));
		}
		Trace.trace(64,this.getClass().getName()+".doPost: " + "REQUEST PARAMETERS ->");
		for (Enumeration ePar = req.getParameterNames(); ePar.hasMoreElements();) {
			String name  = (String) ePar.nextElement();
			Trace.trace(64,name +": "+ req.getParameter(name));
		}

		/*
		 * Imprimimos la sesion para DEBUG
		 */
		if (sesion!=null){
			Trace.trace(64,this.getClass().getName()+".doPost: " + "SESSION ->");
			Trace.trace(64,sesion.toString());
		}

		/*
		 * Imprimimos el CONTENT LENGTH para DEBUG
		 */
		Trace.trace(64,this.getClass().getName()+".doPost: " + "CONTENT LENGTH ->");
		Trace.trace(64,new Integer(req.getContentLength()).toString());


		try
		{
			// Any RuntimeException from reading or applying the timeout is ignored, so the session
			// keeps its current inactivity limit and the upload still proceeds.
			int iTimeOut = ATAEFTServerProperties.getIntProperty("timeout");
			sesion.setMaxInactiveInterval(iTimeOut);
		}
		catch(RuntimeException excep){}

		// The constructor receives the request and the generator; redireccionRespuestaOK then
		// expects its file and parameter maps to hold the uploaded file and urlEnvio. If it
		// throws, fileTr stays null and the error page gets no return URL.
		fileTr = new ATAEFileTransferRequest(req,fileNameGenerator);

		Trace.trace(64,this.getClass().getName()+".doPost: " + "Redireccionando a la pagina de respuesta");
		redireccionRespuestaOK(fileTr,req,res);


	}
	catch(Exception e)	{

		Trace.trace(64,this.getClass().getName()+".doPost: " + e.toString());
		if (e instanceof BbvaException)
			Trace.trace(64,this.getClass().getName()+".doPost: " + ((BbvaException) e).getCodigo());
		// Any caught exception is converted into the typed form whose title and return URL are
		// filled in below.
		BbvaNGException ngeExc = BbvaARQException.tipificarExcepcion(null, e);

		// Both stay empty when no context was obtained, giving a title of just "@". When the
		// context exists but a lookup throws, a fixed label replaces that half.
		String sNumOpcion = "";
		String sUltimoPr = "";
		if ( contexto != null ){
			try{
				sNumOpcion = (String)contexto.getElementAt(PARAM_NUMOPCION).getValue();
			}catch (Exception ex1){
				sNumOpcion="Envío de archivos";
			}
			try{
				sUltimoPr = (String)contexto.getElementAt(PARAM_ULTIMOPR).getValue();
			}catch (Exception ex2){
				sUltimoPr="Envío de Archivos";
			}
		}
		ngeExc.setParametroTitulo(sNumOpcion+"@"+sUltimoPr);//numOpcion@ultimoPr
		if(fileTr!=null){
			// urlVolver comes from the transfer request's own parameter map as a Vector of values;
			// only its first value is used.
			Vector vUrlVolver = (Vector)fileTr.getParameters().get(PARAM_URLVOLVER);

			if ((vUrlVolver != null) && (vUrlVolver.size() > 0)) {
				ngeExc.setParametroUrl((String) vUrlVolver.get(0));
			}

		}
		else{
			Trace.trace(64,this.getClass().getName()+".doPost: " +  "Error en el constructor de ATAEFileTransferRequest" );
		}

		// doPost never rethrows; every failure ends in this call.
		redireccionRespuestaError(ngeExc,req,res);
	}

}
//--------------------------------------------------------------------------------------------


/**
 * @see javax.servlet.GenericServlet#init()
 */
 //--------------------------------------------------------------------------------------------
	public void init() throws ServletException {
		// The properties file named by the servlet's init parameter is loaded once here. A load
		// failure is wrapped in ServletException, so the container does not put the servlet into
		// service.
		super.init();
	  try {
		//Carga del fichero de propiedades general
	    ATAEFTServerProperties.load(getInitParameter("propertiesFileName"));

      } catch (Exception e) {
			throw new ServletException( e );
	  }
    }

//--------------------------------------------------------------------------------------------

/**
 * redireccionRespuestaError.
 */
 //---------------------------------------------------------------------------------------------
	public void redireccionRespuestaError(Exception excep,HttpServletRequest req,HttpServletResponse res ) {
		try {
			// Delegates to the inherited handler with no operation name and a fresh error buffer;
			// an exception from it is only traced, not propagated.
			gestionarExcepcion(excep, null, req, res, false,new BufferError());
		} catch (Exception e) {
			Trace.trace(64,this.getClass().getName()+".redireccionRespuestaError: " + e.toString());
		}
	}
 //--------------------------------------------------------------------------------------------




 /**
  * redireccionRespuestaOK.
  */
  //---------------------------------------------------------------------------------------------
	public void redireccionRespuestaOK(ATAEFileTransferRequest fileRequest, HttpServletRequest req,HttpServletResponse res ) throws Exception{

		/*
		 *	Verificamos si existe el fichero
		 */
		ATAETransferedFileDetail ficheroEnviar = (ATAETransferedFileDetail) fileRequest.getFiles().get(PARAM_FICHEROORIGINAL);
		// A missing file entry, or a target file absent on disk, aborts before any redirect is
		// sent.
		if(ficheroEnviar == null ){
			throw new Exception("No se ha localizado el parametro que contiene el fichero a enviar en la request");
		}
		File fficheroEnviar = new File(ficheroEnviar.getPath()+File.separator+ficheroEnviar.getFileNameTarget());
		if (!fficheroEnviar.exists()){
			throw new Exception("El fichero recibido no se ha grabado correctamente");
		}

		/*
		 * Obtenemos el tamaño del fichero enviado
		 */
		long tamFicheroEnviar = fficheroEnviar.length();

		/*
		 *	Obtenemos los parametros que vienen en la request
		 */
		Vector urlRedireccion  = (Vector)fileRequest.getParameters().get(PARAM_URLENVIO);
		// urlEnvio arrives as a Vector of values; only the first is used.
		if( (urlRedireccion == null )||(urlRedireccion.size() == 0 )){
			throw new Exception("Url de redireccion no encontrada en los parametros de invocacion");
		}
		StringBuffer urlDestino = new StringBuffer((String)urlRedireccion.get(0));
		URI uriDestino = new URI(urlDestino.toString());
		// Only a relative URL passes; a scheme such as http or an authority such as //host is
		// rejected, so the redirect stays in the application. A string the URI constructor cannot
		// parse throws URISyntaxException and also reaches the error path.
		if ((uriDestino.getScheme() != null)||(uriDestino.getAuthority() != null)){
			throw new Exception("La url de redireccion debe ser de la aplicacion");
		}

		/*
		 *	Concatenamos el nombre del fichero transferido a la url destino
		 */
		urlDestino.append(PARAM_FICHERODESTINO);
		// Example: urlEnvio "envio.do?tipoOrden=ABC", target name N, size 1024 and directory D
		// give "envio.do?tipoOrden=ABC&nombreCompletoFichero=N&filesize=1024&path=D".
		urlDestino.append(ficheroEnviar.getFileNameTarget());
		/*
		 *	Concatenamos el tamaño del fichero transferido a la url destino
		 */
		urlDestino.append(PARAM_SIZEFICHERODESTINO);
		urlDestino.append(Long.toString(tamFicheroEnviar));
		/*
		 *	Concatenamos el parametro path
		 */
		urlDestino.append("&path=");

		/*
		 *	Concatenamos el path de destino
		 */
		urlDestino.append(ficheroEnviar.getPath());

		// sendRedirect resolves this relative URL against the current request's URL.
		res.sendRedirect(urlDestino.toString());

	}
 //--------------------------------------------------------------------------------------------

}
