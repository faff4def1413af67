package atae.multipais.web.bin.filetransfer.base;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Hashtable;

/**
 * Representa el protocolo de transferencia de datos de las clases relarivas a la transferencia de ficheros
 *
 */

public class ATAEFTDataSender {
    private static final int IS_STRING   = 0;
    private static final int IS_INTEGER  = 1;
    private static final int IS_LONG     = 2;
    private static final int IS_BYTEARRAY= 3;
    private static final int IS_NULL     = 4;
    private static final int IS_OTHER    = 5;

    DataOutputStream outStream;
    DataInputStream  inStream;
    Hashtable        myDict = new Hashtable();
    
    public ATAEFTDataSender() {
    }
    
    //--------------------------------------------------------------------------
    public void beginReceive(DataInputStream in, int numberOfItems) throws Exception{

        int bufferSize = numberOfItems;
        int i = 0;
        
        
        try{ 
            //---------------------------------------------- 
            // Lectura y copia del buffer de entrada
            //---------------------------------------------- 
            
            inStream = in; 
	       byte[] buffer = new byte[bufferSize];
	       int bytes;

	       int desired  = bufferSize;
	       int received = 0;

            while( received < desired ) {
                // Se lee hasta recibir todos los datos
                try {
                    bytes = inStream.read(buffer, received,desired-received);
                }catch (Exception ex) {
                    ATAEFTTraces.trace(8, "Excepcion en beginReceive: "+ex);
                    throw ex;
                }

                // El otro extremo ha cerrado antes de enviar todos los datos anunciados
                if ( bytes < 0 ) {
                    throw new EOFException("Recibidos " + received + " de " + desired + " bytes");
                }
                if ( bytes >0 ) {
                    received = received + bytes;
                } else {
                    try { // se deja un pequenyo delay para que no 'sature' la maquina
                        Thread.currentThread();
                        Thread.sleep(10);
                    } catch (Exception ex) {
                    }
                }
            }

            inStream = new DataInputStream(new ByteArrayInputStream(buffer));
            numberOfItems = inStream.readInt();
		
            try {
            
                for (i =0; i<numberOfItems; i++){
	                String key        = "";
				    Object value      = null;
				    int type          = 0;
				
		            try { 
			            key = receiveString();
			            type = receiveInteger().intValue();			
		            } catch (EOFException eof) {
			            type = IS_OTHER;
			            key = "";
		            } 
             
                    switch (type){
                        case IS_BYTEARRAY:
                            value = receiveBytes();
                            myDict.put(key, (byte[])value);
                            break;
                        case IS_INTEGER:
                            value = receiveInteger();
                            myDict.put(key, (Integer)value);
                            break;
                        case IS_LONG:
                        value = receiveLong();
                            myDict.put(key, (Long)value);
                            break;
                        case IS_STRING:
                            value = receiveString();
                            myDict.put(key, (String)value);
                            break;
                        case IS_NULL:
                            receiveString();
                            myDict.put(key, (String)"null");                       
                            break;
                    }
                }   
            } catch (Throwable t) {
                inStream.reset();
                
                int numBytesLeft = inStream.available();
    			byte [] left = new byte[numBytesLeft];
                inStream.readFully(left);
                
                throw new Exception(t.toString());
            }

            
        } catch(Exception e){
            throw e;
        } 
    }
    
    //--------------------------------------------------------------------------
    public void beginSend(DataOutputStream out, int numberOfItems) 
                              throws IOException{
        outStream = out;
        outStream.writeInt(numberOfItems);
    }
    
    /**
     * Representa los bytes correspondientes a codificar el String en UTF8
     * @param  String. Cadena a transformar
     * @return byte[]. Bytes a transmitir por el cable
     * @exception throws Exception. Propaga las excepciones que se produzcan.
     */    
    public byte[] getBytesUTF8(String s) throws Exception {
          byte[] bytes = null;
        
          if( s == null ) {
        	 bytes = null;
          } else {
        	 bytes = s.getBytes("UTF8");
          }
          return bytes;
    }
    
    //--------------------------------------------------------------------------	

    private byte[] receiveBytes() throws IOException{
    	try {
    	    int length = inStream.readInt();
    	    checkLength(length);
    	    
    	    byte[] ypiOut = new byte[length];
            inStream.readFully(ypiOut);
             
    	    return ypiOut;
         } catch(IOException ioe){
         	ATAEFTTraces.trace(8,"Exception en receiveBytes(): "+ ioe); 
			throw ioe;
         }
    }

    //--------------------------------------------------------------------------	

    private void checkLength(int length) throws IOException {
        if (length < 0) {
            throw new IOException("Longitud no valida: " + length);
        }
        if (length > inStream.available()) {
            throw new EOFException("Longitud mayor que los datos disponibles: " + length);
        }
    }

    //--------------------------------------------------------------------------	

    private Integer receiveInteger() throws IOException{
    	try {
    	    Integer n = new Integer(inStream.readInt());
    	    return n;
         } catch(IOException ioe){
         	ATAEFTTraces.trace(8,"Exception en receiveInteger(): "+ ioe); 
			throw ioe;
         }
    }

    //--------------------------------------------------------------------------	
    
    private Long receiveLong() throws IOException{
    	try {
    	    Long n = new Long(inStream.readLong());
    	    return n;
         } catch(IOException ioe){
         	ATAEFTTraces.trace(8,"Exception en receiveLong(): "+ ioe); 
			throw ioe;
         }
    }
    
    //--------------------------------------------------------------------------	

    private String receiveString() throws IOException{
		String s = "";
    	try {			
			int length = inStream.readInt();
			ATAEFTTraces.trace(2, "receiveString::length: "+ length);
			checkLength(length);
			byte[] ypiOut = new byte[length];
			ATAEFTTraces.trace(2, "receiveString::Antes de ReadFully");
			inStream.readFully(ypiOut);
			ATAEFTTraces.trace(2, "receiveString::Despu\u00e9s de ReadFully");
			s = new String(ypiOut,"UTF8");

			return s;
		
    	} catch(IOException ioe){
         	ATAEFTTraces.trace(8,"Exception en receiveString(): "+ ioe); 
			throw ioe;
         }
    }

    //--------------------------------------------------------------------------

    public String receiveString(String key) throws IOException {
        Object o = myDict.get(key);
        if(o != "null")
    	    return((String)o);
    	else
    	    return null;      	
    }
    
    //--------------------------------------------------------------------------	

    private void sendInteger(Integer i) throws IOException{
		try {
			outStream.writeInt(i.intValue());
		
		} catch(IOException ioe){
         	ATAEFTTraces.trace(8,"Exception en sendInteger(data): "+ ioe); 
			throw ioe;
         }		
    }

    //--------------------------------------------------------------------------	

    private void sendString(byte[] data) throws IOException{
        try {
    			outStream.writeInt(data.length);
				outStream.write(data,0,data.length);
    			
    		
         } catch(IOException ioe){
         	ATAEFTTraces.trace(8,"Exception en sendString(data): "+ ioe); 
			throw ioe;
         }
    }
    
    //--------------------------------------------------------------------------	

    public void sendString(byte[] name, byte[] data) throws Exception{
         try {
         	sendString(name);
         	
         	if(data == null){
         	    sendInteger(new Integer(IS_NULL));					
         	    sendString(getBytesUTF8("null"));	
         	} else {
         	    sendInteger(new Integer(IS_STRING));
         	    sendString(data);
         	}
         } catch(IOException ioe){
         	ATAEFTTraces.trace(8,"Exception en sendString(name,data): "+ ioe); 
			throw ioe;
         }
    }
}
