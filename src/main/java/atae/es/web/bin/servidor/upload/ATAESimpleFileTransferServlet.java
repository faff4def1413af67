/*
 * Handles a file upload sent by POST: it wraps the request in ATAEFileTransferRequest with an
 * ATAESimpleFileNameGenerator, gets the received files as a Hashtable and forwards it to
 * FileTransferResult.jsp. A BbvaException raised while the files are taken in goes to
 * gestionarExcepcion. That method turns the exception into text and shows it through
 * formatErrorResponse. formatErrorResponse forwards to FileTransferError.jsp and writes its own
 * HTML page only when that forward fails.
 */
package atae.es.web.bin.servidor.upload;

import com.meltenix.ii.sf.base.BbvaException;
import com.meltenix.ii.sf.base.BbvaMessageConstructor;
import com.ibm.dse.base.Trace;

import java.io.IOException;
import java.util.Hashtable;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ATAESimpleFileTransferServlet extends HttpServlet {
    public ATAESimpleFileTransferServlet() {
        super();
    }

    /**
     * Only BbvaException is handled here; any other exception from the try body leaves the method,
     * while failures inside formatNormalResponse are caught there.
     */
    public void doPost(HttpServletRequest request,
		       HttpServletResponse response) throws IOException {
	Hashtable ficheros; // Ficheros recibidos en la peticion.
			
	try {
	    // The request wrapper gets the raw request plus a name generator, and getFiles then yields
	    // the received files, which are handed on unchanged.
	    ATAEFileTransferRequest fileTransferRequest =
		new ATAEFileTransferRequest(request, 
					    new ATAESimpleFileNameGenerator());
	    ficheros = fileTransferRequest.getFiles();
			
	    formatNormalResponse(ficheros,request,response);
	} catch(BbvaException be) {
	    gestionarExcepcion(be,request,response);
	}
    }
	
	
    /**
     * Reports an error in two stages: first a forward with the text under the "error" attribute,
     * then, if that throws, a hand-written HTML page; failures of the second stage are only
     * logged, so the method never throws.
     */
    public void formatErrorResponse(String mensaje,
				    HttpServletRequest request,
				    HttpServletResponse response) {
	try {
	    request.setAttribute("error",mensaje);
	    getServletContext().getRequestDispatcher("/FileTransferError.jsp").forward(request, response);
	} catch(Exception e) {
	    Trace.trace(64,getClass().getName()+
			".formatErrorResponse: "+e.toString());
	    System.out.println("IOException en SimpleFileTransferServlet.formatErrorResponse: "+ e.toString());
	    // If the forward already obtained a writer or committed the response, getOutputStream or
	    // the writes can throw, which ends in the inner catch below.
	    try {
		ServletOutputStream out = null;
		
		response.setContentType("text/html");
		out = response.getOutputStream();
		
		out.println("<html>");
		out.println("<head>");
		out.println("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=iso-8859-1\">");
		out.println("<meta http-equiv=\"Content-Style-Type\" content=\"text/css\">");
		out.println("<meta name=\"GENERATOR\" content=\"Mozilla/4.7 [en] (Win95; I) [Netscape]\">");
		out.println("<meta name=\"Generator\" content=\"IBM WebSphere Page Designer V3.0.1 for Windows\">");
		out.println("<title>Error en Transmisi&oacute;n</title>");
		out.println("</head>");
		out.println("<body text=\"#000000\" bgcolor=\"#66FFFF\" link=\"#0000EE\" vlink=\"#551A8B\" alink=\"#FF0000\">");
		out.println("&nbsp;");

		out.println("<table COLS=1 WIDTH=\"500\">");
		out.println("<tr>");
		out.println("<td>");
		out.println("<center><b><font face=\"Arial,Helvetica\"><font color=\"#3333FF\"><font size=+2>Error en Transmisi&oacute;n</font></font></font></b></center>");
		out.println("</td>");
		out.println("</tr>");
		out.println("<tr>");
		out.println("<td></td>");
		out.println("</tr>");
		out.println("<tr>");
		out.println("<td><font face=\"Arial,Helvetica\">Se ha producido un error en la transmisi&oacute;n de ficheros:</font></td>");
		out.println("</tr>");
		out.println("<tr>");
		// The message text is written into the page as it is.
		out.println("<td><font face=\"Arial,Helvetica\">"+mensaje+"</td>");
		out.println("</tr>");
		out.println("<tr>");
		out.println("<td></td>");
		out.println("</tr>");
		out.println("<tr>");
		// The retry link is relative, so the browser resolves it against the URL of the current
		// request.
		out.println("<td><font face=\"Arial,Helvetica\"><a href=\"bbva.upload.SimpleFileTransferServlet\">Vuelva a intentarlo</a></font></td>");
		out.println("</tr>");
		out.println("</table>");
		out.println("</body>");
		out.println("</html>");
	    } catch(Exception e2) {
		Trace.trace(8,getClass().getName()+
			    ".formatErrorResponse: "+e2.toString());
		System.out.println("IOException en SimpleFileTransferServlet.formatErrorResponse: "+ e2.toString());
	    }
	}
    }
	
    /**
     * Puts the file table under the "datos" attribute for the result page; a failed forward is
     * only logged, so the client gets no report of it.
     */
    public void formatNormalResponse(Hashtable ficheros,
				     HttpServletRequest request,
				     HttpServletResponse response) {

	try {
	    request.setAttribute("datos",ficheros);
	    getServletContext().getRequestDispatcher("/FileTransferResult.jsp").forward(request, response);
	}catch(Exception e) {
	    Trace.trace(64,getClass().getName()+
			".formatErrorResponse: "+e.toString());
	    System.out.println("IOException en SimpleFileTransferServlet.formatNormalResponse: "+ e.toString());
				
	}
    }
	
    /**
     * Builds the user message with BbvaMessageConstructor, shows it, and only then logs it to
     * standard output.
     */
    public void gestionarExcepcion(BbvaException be, HttpServletRequest request, HttpServletResponse response) {
	String mensaje;
			
	mensaje = BbvaMessageConstructor.construyeMensaje(be);
	formatErrorResponse(mensaje,request,response);
	System.out.println("BbvaException: "+ mensaje);
    }
}
