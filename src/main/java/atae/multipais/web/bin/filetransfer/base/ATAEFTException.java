package atae.multipais.web.bin.filetransfer.base;

/*
 * Excepcion de transferencia de ficheros.<br>
 * Excepcion que contiene los datos necesarios para que la interfaz grafica
 * pueda generar un mensaje al usuario.<br>
 * Atributos:<br>
 * 1) codigo - codigo del mensaje.<br>
 * 2) parametros - cierto tipo de mensajes necesitan como parametros valores
 * 		simbolicos (clave, nombre de clase, etc).<br>
 */


public class ATAEFTException extends Exception{
	/**
	 * All fields are public and also written by the setters. Constructors leave any field they
	 * don't take as null.
	 */
	public String codigo;
	public String tipo;
	public Object[] parametros;
	public String idioma;
	public String canal;
	private Object origen;

	/**
	 * No message goes to super(), so getMessage() is null; readable text comes only from
	 * toString().
	 */
	public ATAEFTException() {
		super();
	}
	
	public ATAEFTException(String codigo) {
		super();
		setCodigo(codigo);
	}
	
	public ATAEFTException(String codigo, String tipo) {
		super();
		setCodigo(codigo);
		setTipo(tipo);
	}
	
	public ATAEFTException(String codigo, String tipo, Object[] parametros) {
		super();
		setCodigo(codigo);
		setTipo(tipo);
		setParametros(parametros);
	}
	
	public String getCanal() { return canal; }
	public String getCodigo() { return codigo; }
	public String getIdioma() { return idioma; }
	public Object getOrigen() { return origen; }
	public Object[] getParametros() { return parametros; }
	public String getTipo() { return tipo; }
	public void setCanal(String valor) { canal = valor; }
	public void setCodigo(String valor) { codigo = valor; }
	public void setIdioma(String valor) { idioma = valor; }
	public void setOrigen(Object valor) { origen = valor; }
	public void setParametros(Object[] valor) { parametros = valor; }
	public void setTipo(String valor) { tipo = valor; }
	
	public String toString() {
	    String nombreClase = getClass().getName();
		// Output is "<class name>: <message>", or just the class name when no message is built.
		String mensaje = ATAEFTMessageConstructor.construyeMensaje(this);
		if (mensaje == null)
			return nombreClase;
		else
			return nombreClase+": "+mensaje;
	}
	
}
