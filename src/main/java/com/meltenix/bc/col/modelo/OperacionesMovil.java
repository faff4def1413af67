package com.meltenix.bc.col.modelo;

/**
 * Valida si el cliente puede operar por Net y movil.
 */
public class OperacionesMovil {

	/**
	 * @return "1" si el cliente esta activo (A) y tiene un dispositivo registrado, si no "0"
	 */
	public String validacionEstadoUsuarioNET_Movil(String estado, String codigoUsuario, String dispositivo) {
		boolean activo = estado != null && estado.trim().equals("A");
		boolean conDispositivo = dispositivo != null && dispositivo.trim().length() > 0 && !dispositivo.equals("ND");
		return activo && conDispositivo ? "1" : "0";
	}
}
