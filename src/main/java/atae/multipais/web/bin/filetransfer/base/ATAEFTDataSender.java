/*
 * Frames string key/value pairs for the file-transfer streams and parses them back. On the sending
 * side, beginSend writes the item count and then each sendString(name, data) call writes one item:
 * a length-prefixed UTF-8 name, an int type code and a length-prefixed value. On the receiving
 * side, beginReceive reads exactly the announced number of bytes, parses the count and the items
 * from that copy into myDict, and receiveString(key) then reads the values back. The private
 * helpers use outStream or inStream, so beginSend or beginReceive must run before them.
 */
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
    /**
     * Type codes written after each key and switched on by beginReceive; IS_OTHER has no case
     * there, so an item marked with it is not stored.
     */
    private static final int IS_STRING   = 0;
    private static final int IS_INTEGER  = 1;
    private static final int IS_LONG     = 2;
    private static final int IS_BYTEARRAY= 3;
    private static final int IS_NULL     = 4;
    private static final int IS_OTHER    = 5;

    /**
     * Set by beginSend; sendString(name, data) writes to it and fails until beginSend has run.
     */
    DataOutputStream outStream;
    /**
     * Holds the caller's stream while the raw bytes are read, then is replaced by a stream over
     * the copied buffer that the receive helpers parse.
     */
    DataInputStream  inStream;
    /**
     * Decoded values keyed by item name; a later item with the same key overwrites an earlier one,
     * and nothing in this class clears it between calls to beginReceive.
     */
    Hashtable        myDict = new Hashtable();
    
    public ATAEFTDataSender() {
    }
    
    //--------------------------------------------------------------------------
    public void beginReceive(DataInputStream in, int length) throws Exception{

        int bufferSize = length;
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

            // Keeps reading until the whole announced block has arrived; for example, with length
            // 100, reads of 60 and then 40 bytes bring received to 100 and end the loop.
            while( received < desired ) {
                // Se lee hasta recibir todos los datos
                try {
                    bytes = inStream.read(buffer, received,desired-received);
                }catch (Exception ex) {
                    ATAEFTTraces.trace(ATAEFTTraces.Error, "Excepcion en beginReceive: "+ex);
                    throw ex;
                }

                // El otro extremo ha cerrado antes de enviar todos los datos anunciados
                if ( bytes < 0 ) {
                    throw new EOFException("Recibidos " + received + " de " + desired + " bytes");
                }
                // A read that returns zero bytes adds nothing, so the loop waits 10 ms before
                // trying again rather than spinning.
                if ( bytes >0 ) {
                    received = received + bytes;
                } else {
                    try { // se deja un pequenyo delay para que no 'sature' la maquina
                        Thread.sleep(10);
                    } catch (Exception ex) {
                    }
                }
            }

            // Parsing from an in-memory copy makes available() report exactly the bytes that
            // remain, which checkLength relies on.
            inStream = new DataInputStream(new ByteArrayInputStream(buffer));
            int numberOfItems = inStream.readInt();
		
            try {
            
                for (i =0; i<numberOfItems; i++){
	                String key        = "";
				    Object value      = null;
				    int type          = 0;
				
		            // If the key or type cannot be read, the item becomes IS_OTHER and the switch
		            // stores nothing for it.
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
                            myDict.put(key, value);
                            break;
                        case IS_INTEGER:
                            value = receiveInteger();
                            myDict.put(key, value);
                            break;
                        case IS_LONG:
                        value = receiveLong();
                            myDict.put(key, value);
                            break;
                        case IS_STRING:
                            value = receiveString();
                            myDict.put(key, value);
                            break;
                        // The placeholder value text is read only to advance the stream; the key
                        // stores the literal "null" marker, which receiveString(key) turns back
                        // into null.
                        case IS_NULL:
                            receiveString();
                            myDict.put(key, "null");                       
                            break;
                    }
                }   
            } catch (Throwable t) {
                // On any parse error, the buffer stream is rewound to its start and its remaining
                // bytes are read out, and the error is then rethrown as a plain Exception that
                // carries the Throwable's text.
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
        // The count is the first int of the block; the caller must follow it with exactly that
        // many items so the receiver's loop lines up.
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
        
          // A null string yields null bytes rather than an empty array.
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
    	    // Validates the length before allocating, so a corrupt prefix cannot request more than
    	    // the buffer holds.
    	    checkLength(length);
    	    
    	    byte[] bytes = new byte[length];
            inStream.readFully(bytes);
             
    	    return bytes;
         } catch(IOException ioe){
         	ATAEFTTraces.trace(ATAEFTTraces.Error,"Exception en receiveBytes(): "+ ioe); 
			throw ioe;
         }
    }

    //--------------------------------------------------------------------------	

    private void checkLength(int length) throws IOException {
        // Rejects negative lengths and lengths beyond the remaining bytes; for example, a length
        // of 20 with 8 bytes left throws EOFException.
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
    	    return new Integer(inStream.readInt());
         } catch(IOException ioe){
         	ATAEFTTraces.trace(ATAEFTTraces.Error,"Exception en receiveInteger(): "+ ioe); 
			throw ioe;
         }
    }

    //--------------------------------------------------------------------------	
    
    private Long receiveLong() throws IOException{
    	try {
    	    return new Long(inStream.readLong());
         } catch(IOException ioe){
         	ATAEFTTraces.trace(ATAEFTTraces.Error,"Exception en receiveLong(): "+ ioe); 
			throw ioe;
         }
    }
    
    //--------------------------------------------------------------------------	

    private String receiveString() throws IOException{
    	try {			
			int length = inStream.readInt();
			ATAEFTTraces.trace(ATAEFTTraces.Information, "receiveString::length: "+ length);
			checkLength(length);
			byte[] bytes = new byte[length];
			ATAEFTTraces.trace(ATAEFTTraces.Information, "receiveString::Antes de ReadFully");
			inStream.readFully(bytes);
			ATAEFTTraces.trace(ATAEFTTraces.Information, "receiveString::Despu\u00e9s de ReadFully");
			return new String(bytes,"UTF8");
		
    	} catch(IOException ioe){
         	ATAEFTTraces.trace(ATAEFTTraces.Error,"Exception en receiveString(): "+ ioe); 
			throw ioe;
         }
    }

    //--------------------------------------------------------------------------

    public String receiveString(String key) throws IOException {
        Object o = myDict.get(key);
        // Compares against the same "null" literal that beginReceive stores for IS_NULL items; a
        // key that is absent yields null through the cast.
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
         	ATAEFTTraces.trace(ATAEFTTraces.Error,"Exception en sendInteger(data): "+ ioe); 
			throw ioe;
         }		
    }

    //--------------------------------------------------------------------------	

    private void sendString(byte[] data) throws IOException{
        try {
    			// Frame format: a 4-byte big-endian length followed by the bytes, so "ab" in UTF-8
    			// goes out as 00 00 00 02 61 62.
    			outStream.writeInt(data.length);
				outStream.write(data,0,data.length);
    			
    		
         } catch(IOException ioe){
         	ATAEFTTraces.trace(ATAEFTTraces.Error,"Exception en sendString(data): "+ ioe); 
			throw ioe;
         }
    }
    
    //--------------------------------------------------------------------------	

    public void sendString(byte[] name, byte[] data) throws Exception{
         try {
         	// The item is written as a name frame, a type int and a value frame; null data is sent
         	// as IS_NULL with a "null" placeholder frame, so the receiver always finds a value
         	// frame to consume.
         	sendString(name);
         	
         	if(data == null){
         	    sendInteger(new Integer(IS_NULL));					
         	    sendString(getBytesUTF8("null"));	
         	} else {
         	    sendInteger(new Integer(IS_STRING));
         	    sendString(data);
         	}
         } catch(IOException ioe){
         	ATAEFTTraces.trace(ATAEFTTraces.Error,"Exception en sendString(name,data): "+ ioe); 
			throw ioe;
         }
    }
}
