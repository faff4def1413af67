package atae.multipais.web.bin.filetransfer.base;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import java.util.Base64;

/**
 * Esta clase abstrae el contenedor de las propiedades necesarias en la transmicion de los mensajes
 */
public class ATAEFTMessage {
	/** 
	 * Tabla de control de las propiedades del bean.
	 */
	private Hashtable parameters;
    /**
     * Da formato al objeto para la transmicion.
	 */
	public String format() throws ATAEFTException{
		return toEncodedString(getParameters());
	}
	
	/**
     * Nos pasan una cadena con pares (clave,valor) separados por '&' y con el valor en BASE64
     * <pre>Post: Devuelve la tabla de pares (clave,valor) decodificados</pre>
     * @param datosEncoded. Cadena codificada
     * @return hDeco. Tabla con los pares (clave,valor)
	 */
    private Hashtable fromEncodedString(String datosEncoded) throws ATAEFTException{
		
		Hashtable hDeco = new Hashtable();
		// Empty tokens from leading, trailing or doubled '&' are skipped.
		StringTokenizer strCar = new StringTokenizer(datosEncoded,"&");
		
		while(strCar.hasMoreTokens()){
			String token = strCar.nextToken();

			//obtener clave anterior
			int inicio = token.indexOf("=");
			// The key ends at the first '=', so keys must not contain '=' or '&'; Base64 padding
			// '=' stays in the value. A token without '=' makes indexOf return -1, and substring
			// throws StringIndexOutOfBoundsException outside the try, not code 302.
			String key = token.substring(0,inicio);
			
			String dato = null;
			try {		
				byte[] buffer = Base64.getMimeDecoder().decode(token.substring(inicio+1));
				dato = new String(buffer,0,buffer.length, "ISO-8859-1");
			} catch (Exception e) {
	             ATAEFTTraces.trace(ATAEFTTraces.Error, "Error decodificando mensaje: "+e.toString());
	             throw new ATAEFTException("302");
			}	
			hDeco.put(key,dato);
		}
		return hDeco;
	}
	
	/**
     * Devuelve las propiedades del objeto
     */
	private Hashtable getParameters() {
		if (this.parameters == null) parameters = new Hashtable();
		return parameters;
	}
	
	/**
     * Nos pasan una clave y devolvemos su valor correspondiente
	 */
	public Object getValueAt(String key) {
		return getParameters().get(key);
	}
	
	/**
     * Establecemos las propiedades del objeto
	 */
	private void setParameters(Hashtable newParameters) {
		parameters = newParameters;
	}
	
	/**
     * Nos pasan una clave y un objeto de destino
     * <pre>Post: Guarda la clave y el valor</pre>
	 */
	public void setValueAt(String key, Object valor) {
		getParameters().put(key, valor);
	}
	
	/**
     * Nos pasan n parámetros y con ellos formamos cadenas en BASE64
     * <pre>Post: Devuelve el par (clave,valor) en BASE64</pre>
     * @return newCadena. Devuelve la cadena en BASE64
	 */
	private String toEncodedString(Hashtable parameters) throws ATAEFTException{
		StringBuffer newCadena = new StringBuffer();
		
		// Entries come out in Hashtable order, not insertion order, and an empty table yields "".
		for (Enumeration enume = parameters.keys();enume.hasMoreElements();){
			String key = (String)enume.nextElement();
			String value = parameters.get(key).toString();
			try {		
				// The value's toString() text is encoded as ISO-8859-1 and then Base64, and
				// characters outside Latin-1 become '?'. Example: key k with value "ab" gives
				// "k=YWI=". The MIME encoder splits long output into 76-character lines, which the
				// MIME decoder ignores.
				newCadena.append(key + "=" + Base64.getMimeEncoder().encodeToString(value.getBytes("ISO-8859-1")));
			} catch (Exception e) {
	             ATAEFTTraces.trace(ATAEFTTraces.Error, "Error codificando mensaje: "+e.toString());
	             throw new ATAEFTException("301");
			}			
            if (enume.hasMoreElements()) newCadena.append("&");
		}
		return newCadena.toString();
	}
	
	/**
     * Nos pasan una cadena codificada y con ella cargamos el mensaje en la aplicación.
     * @param datosEncoded. Cadena con un mensaje codificado
     */
	public void unformat(String datosEncoded) throws ATAEFTException{
		// The whole table is replaced, and decoded values are always Strings whatever type was
		// set.
		setParameters(fromEncodedString(datosEncoded));
	}
}
