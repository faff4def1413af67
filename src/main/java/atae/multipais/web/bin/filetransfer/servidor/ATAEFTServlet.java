/*
 * Handles file transfer requests sent by POST. Each request gets a new ATAEFTServer; the HTTP
 * session, if there is one, supplies the context and the stored transfer state, and serverProcess
 * then decodes the client message, executes it and writes the reply. init loads the properties and
 * checks that the configured classes exist before any request arrives. Any throwable that escapes
 * a request is traced and answered by gestionarExcepcion with a fixed server-error reply.
 */
package atae.multipais.web.bin.filetransfer.servidor;

import atae.multipais.web.bin.filetransfer.base.ATAEFTDataSender;
import atae.multipais.web.bin.filetransfer.base.ATAEFTException;
import atae.multipais.web.bin.filetransfer.base.ATAEFTTraces;

import com.meltenix.ii.sf.base.ObjetoSerializable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import java.util.Base64;

public class ATAEFTServlet extends HttpServlet
{

	/**
	 * GET requests are accepted but get an empty response.
	 */
	protected void doGet(HttpServletRequest httpservletrequest, HttpServletResponse httpservletresponse)
		throws IOException
	{
	}


	protected void doPost(HttpServletRequest httpservletrequest, HttpServletResponse httpservletresponse) throws IOException
	{
		try
		{
			// Failures from any stage, including codes 303 and 304 raised below, end up in the
			// catch and produce the same reply with code 100.
			processPost(httpservletrequest, httpservletresponse);
			
		}
		catch(Throwable throwable)
		{
			ATAEFTTraces.trace(ATAEFTTraces.Error, (new StringBuffer("Excepci\363n no controlada en el servidor: ")).append(throwable).toString());
			
			gestionarExcepcion(throwable, httpservletrequest, httpservletresponse);
		}
	}
    
    
    private void formatAndSendDataToClient(HttpServletResponse httpservletresponse, ATAEFTServer ataeftserver)
            throws ATAEFTException {
        String formattedResultData = null;
        
        try {
            httpservletresponse.setContentType("application/octet-plain");

            DataOutputStream output = new DataOutputStream(httpservletresponse.getOutputStream());
            ATAEFTDataSender ataeftdatasender = new ATAEFTDataSender();
            
            // Requests are read under this same key in receiveAndUnformatDataFromClient.
            String clave = "param1";
            
            try {                
                // Formateo de los resultados de la operación
                formattedResultData = ataeftserver.formatMessage();
                
            } catch(ATAEFTException ex) {
                // The rethrown exception is still caught by the outer catch, so a formatting
                // failure reaches the caller as code 303, like any send failure.
                throw ex;
            }
            
            // Obtención de la información para calcular el tamaño del contenido (por codificación) para Content-Length
            byte[] clavebytes = ataeftdatasender.getBytesUTF8(clave);           
            // Content-Length is 8 + key bytes + 4 + 4 + value bytes, and the total has to match
            // what beginSend and sendString write. Example: "param1" is 6 UTF-8 bytes, so a
            // 40-byte value gives 62. The header is set before beginSend because headers cannot
            // change once the response is committed.
            byte[] valorbytes = ataeftdatasender.getBytesUTF8(formattedResultData);
            
            // Cálculo del tamaño del contenido (por codificación) para Content-Length
            int tamMensaje = (
                8 +
                clavebytes.length +
                4 + 4 + 
                valorbytes.length);            
            
            // Establecimiento del tamaño del contenido (por codificación)
            httpservletresponse.setIntHeader("Content-Length", tamMensaje);
            
            // Inicio de envio
            ataeftdatasender.beginSend(output, 1);

            // Envio de contenido via codificación
            ataeftdatasender.sendString(clavebytes, valorbytes);            
            
        } catch (Exception e) {
            ATAEFTTraces.trace(ATAEFTTraces.Error, (new StringBuffer("Error intentando enviar mensaje: ")).append(e.toString()).toString());
            // The original cause is only traced; callers see code 303.
            throw new ATAEFTException("303");
        }
    }
    
    /**
     * Sends a fixed reply whatever the throwable was. ft_RC carries "ServerException" and ft_Data
     * carries code "100", each Base64-encoded from its ISO-8859-1 bytes, and the reply is framed
     * and sized the same way as a normal one.
     */
    public void gestionarExcepcion(Throwable e, HttpServletRequest httpservletrequest, HttpServletResponse httpservletresponse) {
        String formattedResultData = null;
        
        try {
            httpservletresponse.setContentType("application/octet-plain");
     
            DataOutputStream output = new DataOutputStream(httpservletresponse.getOutputStream());
            ATAEFTDataSender ataeftdatasender = new ATAEFTDataSender();
            
            String clave = "param1";
            
            formattedResultData = "ft_RC=" + Base64.getMimeEncoder().encodeToString("ServerException".getBytes("ISO-8859-1")) + "&ft_Data=" + Base64.getMimeEncoder().encodeToString("100".getBytes("ISO-8859-1"));
            // Obtención de la información para calcular el tamaño del contenido (por codificación) para Content-Length
            byte[] clavebytes = ataeftdatasender.getBytesUTF8(clave);           
            byte[] valorbytes = ataeftdatasender.getBytesUTF8(formattedResultData);
            
            // Cálculo del tamaño del contenido (por codificación) para Content-Length
            int tamMensaje = (
                8 +
                clavebytes.length +
                4 + 4 + 
                valorbytes.length);            
            
            // Establecimiento del tamaño del contenido (por codificación)
            httpservletresponse.setIntHeader("Content-Length", tamMensaje);
            
            // Inicio de envio
            ataeftdatasender.beginSend(output, 1);
                        
            ataeftdatasender.sendString(clavebytes, valorbytes);                     
            
            
        } catch (Exception e2) {
            // Nothing is rethrown, so a failure here leaves the client with whatever was already
            // written.
            ATAEFTTraces.trace(ATAEFTTraces.Error, (new StringBuffer("No se ha enviado nada al cliente: ")).append(e2.toString()).toString());
        }
    }
    
    
	// Método que recupera el contexto de una sesión, que está serializado 
	private Object getContextInSession(HttpSession httpsession) {
		// If the "contexto" attribute is missing, getObjeto is called on null; the
		// NullPointerException is caught, and the context is returned as null.
		Object context = null;
		
		try {
			context = ((ObjetoSerializable)httpsession.getValue("contexto")).getObjeto();
            
			
		} catch(NullPointerException e) { }
		
		return context;
	}
    
    
    // Método que recupera la sesión de transferencia
	private ATAEFTSession getFileTransferSession(HttpSession httpsession)
	{        
		// Null when the attribute was never stored or was removed by saveFileTransferSession.
		return (ATAEFTSession)httpsession.getValue("fileTransferSession");
	}
	

	public void init() throws ServletException
	{
		super.init();
		
		// A second init in the same JVM keeps the first properties, because load then returns
		// false without reading the file.
		try
		{
			// Carga de propiedades 
			ATAEFTServerProperties.load(getInitParameter("propertiesFileName"));
            
			// The class-name fields tested below are read from ATAEFTServer only after this call.
			ATAEFTServer.initParameters();
			ATAEFTVersionECMController.initParameters();
            
			if(ATAEFTServer.checkAuthorization)
			{
				// Loading each configured class here makes a wrong name fail at startup instead of
				// on the first request; the authorization class is checked only when authorization
				// is enabled.
				Class.forName(ATAEFTServer.authCheckerClass);
			}
            
            Class.forName(ATAEFTServer.fileNameGeneratorClass);
			Class.forName(ATAEFTServer.appConfigManagerClass);
		}
		catch(Exception e)
		{
			// Any failure stops the servlet from starting, with the cause wrapped.
			throw new ServletException(e);
		}
	}


	/**
	 * With creation disabled, a request without an existing session gets null, which processPost
	 * handles as the no-session path.
	 */
	private HttpSession initializedSession(HttpServletRequest request, boolean createSessionIfNoExists)
	{
        HttpSession session;
        
		if(createSessionIfNoExists)
        {
			session = request.getSession(true);
        } else {
			session = request.getSession(false);
        }
            
		return session;
	}


	private void processPost(HttpServletRequest httpservletrequest, HttpServletResponse httpservletresponse) throws ATAEFTException
	{
		// A per-request object; state that must last beyond the request is carried in the HTTP
		// session.
		ATAEFTServer ataeftserver = new ATAEFTServer();
        
		HttpSession httpsession = initializedSession(httpservletrequest, ATAEFTServer.createSessionIfNoExists);
        
		if(httpsession != null)
		{
			ataeftserver.setNoSession(false);
			ataeftserver.initializeFileNameGenerator(getContextInSession(httpsession));
			ataeftserver.initializeAppConfigurationManager(getContextInSession(httpsession));
			ataeftserver.setCurrentSession(getFileTransferSession(httpsession));
            
			serverProcess(httpservletrequest, httpservletresponse, ataeftserver);
            
			// Runs only if serverProcess returned normally; after an exception, the transfer state
			// stored earlier stays in the session unchanged.
			saveFileTransferSession(httpsession, ataeftserver.getCurrentSession());
		} else
		{
			// Without a session, neither the file name generator nor the configuration manager is
			// initialized, and no transfer state is restored or saved.
			ataeftserver.setNoSession(true);
            
			serverProcess(httpservletrequest, httpservletresponse, ataeftserver);
		}
	}
    
    
    private void receiveAndUnformatDataFromClient(HttpServletRequest httpservletrequest, ATAEFTServer ataeftserver)
            throws ATAEFTException {
        try {
            DataInputStream input = new DataInputStream(httpservletrequest.getInputStream());
            
            // Receive
            ATAEFTDataSender ataeftdatasender = new ATAEFTDataSender();
            
            // getIntHeader returns -1 when the request has no Content-Length header, and that
            // value is passed to beginReceive as it is.
            ATAEFTTraces.trace(ATAEFTTraces.Information, (new StringBuffer("receiveAndUnformatDataFromClient::Content-Length: ")).append(httpservletrequest.getIntHeader("Content-Length")).toString());
            
            // Begin receive
            ataeftdatasender.beginReceive(input, httpservletrequest.getIntHeader("Content-Length"));
            
            String formattedData = ataeftdatasender.receiveString("param1");
            
            try {               
                // Desformateo de los resultados de la operación
                ataeftserver.unformatMessage(formattedData);
                
            } catch(ATAEFTException ex) {
                // As on the sending side, this is caught by the outer catch and reaches the caller
                // as code 304.
                throw ex;
            }     
            
        } catch (Exception e) {
            ATAEFTTraces.trace(ATAEFTTraces.Error, (new StringBuffer("Error intentando recibir mensaje. ")).append(e.toString()).toString());
            throw new ATAEFTException("304");
        }
    }
	
    
	// Guarda el estado de una sesión de transferencia 
	private void saveFileTransferSession(HttpSession httpsession, ATAEFTSession ataefsession)
	{
		// A null transfer state removes the attribute, so the next request starts without one.
		if(ataefsession == null)
        {
			httpsession.removeValue("fileTransferSession");
        } else {
			httpsession.putValue("fileTransferSession", ataefsession);
        }
	}


	private void serverProcess(HttpServletRequest httpservletrequest, HttpServletResponse httpservletresponse, ATAEFTServer ataeftserver) throws ATAEFTException
	{
		// The three steps run in sequence on the same server object, and an exception in any step
		// skips the steps after it.
		receiveAndUnformatDataFromClient(httpservletrequest, ataeftserver);
        
		ataeftserver.execute();
        
		formatAndSendDataToClient(httpservletresponse, ataeftserver);
	}
}
