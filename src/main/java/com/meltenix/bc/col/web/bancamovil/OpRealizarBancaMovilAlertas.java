/*
 * Applies the confirmed alert change once comprobarPass() leaves Resultado at 0; any other result
 * ends the method with no state set. Session, login and old and new email data first go to fraud
 * detection through fds_om. An answer of SI ends the flow in state ERROR and logs the decline
 * through log_fds_om. Otherwise the radio selection is restored from PrStrRadioSeleccion,
 * act_correo_om runs only if PrNvoCorreo differs from PrCorreoAnt, and the state becomes 1.
 * OpConfirmarBancaMovilAlertas fills these Pr email fields.
 */
package com.meltenix.bc.col.web.bancamovil;

import com.meltenix.ii.sf.operacion.OpGestion;
import com.ibm.dse.base.DSEInvalidRequestException;
import com.ibm.dse.base.DSEObjectNotFoundException;
import com.ibm.dse.base.Trace;

import java.util.Hashtable;

public class OpRealizarBancaMovilAlertas extends OpGestion 
{

	public OpRealizarBancaMovilAlertas() {}
	public OpRealizarBancaMovilAlertas(String anOperationName) throws java.io.IOException
	{
		super(anOperationName);
	}
	public OpRealizarBancaMovilAlertas(String anOperationName, com.ibm.dse.base.Context aParentContext) throws java.io.IOException, com.ibm.dse.base.DSEInvalidRequestException
	{
		super(anOperationName, aParentContext);
	}
	public OpRealizarBancaMovilAlertas(String anOperationName, String aParentContext) throws java.io.IOException, DSEObjectNotFoundException, DSEInvalidRequestException
	{
		super(anOperationName, aParentContext);
	}
	public void realizarBancaMovil() throws Exception
	{
		String aux = "";
		
		try 
		{
			//*************************************************************
			// COMPROBACIONES
			comprobarPass();
			
			// Solo se continúa si el resultado de la comprobación es 0
			if(((Integer)getValueAt("Resultado") ).intValue() == 0)
			{
				//***********************************
				// DETECCION DE FRAUDE FDS
				//***********************************
				// Recuperamos Username
				String isolatedLogon = getValueAt("s_cod_logon").toString();
				// After "&" is appended, the split keeps only the text before the first CC, CE,
				// TI, PA or NIP followed by exactly 15 word characters and "&". For example,
				// "abcCC123456789012345" becomes "abc".
				isolatedLogon = isolatedLogon.concat("&");
				isolatedLogon = isolatedLogon.split("(CC\\w{15}&|CE\\w{15}&|TI\\w{15}&|PA\\w{15}&|NIP\\w{15}&)")[0];
				
				// res stays "no" unless fds_om returns an answer. A failed fraud check is only
				// traced, and the update goes on.
				String res = "no";
				
				//Obtenemos ip
				String ip = (String)getValueAt("s_ip");
				
				try
				{
					//Se consolida la informacion a comparar en el hastable datosFds
					Hashtable datosFds = new Hashtable();					
					Trace.trace(64, "", getName() + " Consolidando datos para el envio a la herramienta FDS");

				    // Each toString() needs a non-null value; a missing field throws inside this
				    // try and ends like a failed FDS call.
				    datosFds.put("ENTRY_MODE", getValueAt("s_entry_mode").toString());
				    datosFds.put("SESSIONID", getValueAt("id_sesion").toString());
				    datosFds.put("USERNAME", isolatedLogon);			    
				    datosFds.put("IP", getValueAt("s_ip").toString());
				    datosFds.put("USERAGENT", getValueAt("s_user_agent").toString());
				    datosFds.put("LOCALE", getValueAt("s_locale").toString());
						    
				    datosFds.put("APPLICATION","bbvanet");
				    // The value is token when the card state contains CA anywhere, and coord
				    // otherwise.
				    datosFds.put("AUTH_FACTOR", getValueAt("s_eai_tjc_estado").toString().indexOf("CA") != -1 ? "token":"coord");
					datosFds.put("TYPE","co_dataupdate_particulares");				    
					datosFds.put("SIGNATURE_TYPE","opkey");
					
					// In the two address blocks only the emails and the first mobile come from the
					// context; the other values are fixed literals.
					datosFds.put("STREET_TYPE", "");
					datosFds.put("STREET", "");
					datosFds.put("STREET_NUMBER", "");
					datosFds.put("STREET_OTHER", "");
					datosFds.put("LOCALITY", "");
					datosFds.put("POSTAL_CODE", "057");
					datosFds.put("PROVINCE", "");
					datosFds.put("COUNTRY", "CO");
					// The first block carries the previous email and the mobile from the ...Antes
					// fields; the second block carries the new email.
					datosFds.put("EMAIL", getValueAt("PrCorreoAnt").toString());
					datosFds.put("MOBILE", getValueAt("PrStrPrefijoTelefono3Antes").toString() + getValueAt("PrStrNumeroTelefono3Antes").toString());

					datosFds.put("STREET_TYPE_2", "");
					datosFds.put("STREET_2", "");
					datosFds.put("STREET_NUMBER_2", "");
					datosFds.put("STREET_OTHER_2", "");
					datosFds.put("LOCALITY_2", "");
					datosFds.put("POSTAL_CODE_2", "057");
					datosFds.put("PROVINCE_2", "");
					datosFds.put("COUNTRY_2", "CO");
					datosFds.put("EMAIL_2", getValueAt("PrNvoCorreo").toString());
					datosFds.put("MOBILE_2", "");
					
					datosFds.put("SRC_VALIDATED_PHONE", "S");

					// CREAMOS LA OM Y LA EJECUTAMOS PARA LA HERRAMIENTA FDS ENVIANDO LOS DATOS REQUERIDOS
			        Trace.trace(64, "", getName() + " Creando la OM para el envio a la herramienta FDS");
					om = creaOM("fds_om");
					om.setValueAt("Entrada.ARG0", "co_bbva_dataupdate");
					om.setValueAt("Entrada.DATOS", datosFds);
			        Trace.trace(64, "", getName() + " Ejecutando la OM para el envio a la herramienta FDS");
					ejecutarOM(om);			
					//almacena la respuesta de fraude.
					res = om.getValueAt("Salida.FRAUDE").toString();
				}
				catch (Exception e) 
				{
					Trace.trace(64, "", "Error al ejecutar fds_om en la OP:  " + getName());			
					Trace.trace(64, "", "Mensaje de error:  " + e.getMessage());			
				}
				
				// VALIDAMOS SI ES UN CASO POR FRAUDE, SI ES ASI, ACORTAMOS EL FLUJO Y DEVOLVEMOS ERROR
				if(res.equalsIgnoreCase("SI"))
				{
					String descMensaje = "En este momento su operaci\u00f3n no puede ser realizada, para mayor informaci\u00f3n comun\u00edquese con la l\u00ednea Banco Ejemplo a los siguientes tel\u00e9fonos: Bogot\u00e1 5 55 00 01, Barranquilla 5550002, Bucaramanga 5 55 00 03, Cali 5 55 00 04, Medell\u00edn 5 55 00 05 otras ciudades 01 8000 555000";			
					// The message goes to Error and the state to ERROR before the audit OM runs; a
					// failure of that OM reaches the outer catch.
					setValueAt("Error", descMensaje);
					setEstado("ERROR");
					
					//ENVIAMOS MENSAJE A LOG DE AUDITORIAS
					om = creaOM("log_fds_om");	
					om.setValueAt("Entrada.CODIGO-ACCESO", "Transaccion declinada por FDS");
					om.setValueAt("Entrada.CUENTA-VALIDACION", "Modificaci\u00f3n de celular");
					ejecutarOM(om);				
					// Returning here skips act_correo_om, so a flagged case sends no email change.
					return;
				}
				
				//***********************************
				// CREACION DE LA OM
				//***********************************
				String cancelar = "";
				
				
				// The selection saved by confirmar is put back into OpStrRadioSeleccion.
				setValueAt("OpStrRadioSeleccion",getValueAt("PrStrRadioSeleccion"));
				om = creaOM("act_correo_om");
				
				// An absent opc sends an empty BINDPAGI.
				if(getValueAt("opc") != null)
				{
					cancelar = (String)getValueAt("opc");
				}
				
				om.setValueAt("Entrada.BINDPAGI", cancelar);
				om.setValueAt("Entrada.BCODAUX1", "A");
				om.setValueAt("Entrada.BINDAUX2", "1");
				om.setValueAt("Entrada.BCODAUX2", "2");

				
					// aux stays "" throughout this method, so BPAGINAC gets PrNvoCorreo.
					if(aux != "O")
					{
						om.setValueAt("Entrada.BPAGINAC", getValueAt("PrNvoCorreo"));
					}
					else
					{
						om.setValueAt("Entrada.BPAGINAC", "");
					}

				
				
				
				String correoaux1= (String) getValueAt("PrNvoCorreo");
				String correoaux2=(String) getValueAt("PrCorreoAnt");
				
				// Nulls count as empty, so null against "" is equal and skips the OM.
				if(correoaux1==null){correoaux1="";}
				if(correoaux2==null){correoaux2="";}
				
				// For example, new "a" against old "b" runs the OM, while equal values clear
				// PrCorreoAnt instead.
				if(!correoaux1.equals(correoaux2))
				{
			
					try 
					{
						ejecutarOM(om);
						
					} 
					catch (Exception e)	 
					{	
						// A failed update goes through ManejarExcepcion mode 3 and returns before
						// state 1 is set.
						ManejarExcepcion(3, "", "", "", e, "", this, "", "");
						return;				
					} 
				}else{
					
					setValueAt("PrCorreoAnt", "");
				}
					
				setEstado("1");
			}
		}
		catch ( Exception e) 
		{
			// As in the other operations, failures are converted with mode 1, passed to mode 4 and
			// rethrown.
			com.meltenix.ii.sf.base.BbvaARQException Barq = ManejarExcepcion(1, "", "", "", e, "", this, "", "");
			ManejarExcepcion(4, "", "", "", Barq, "", this, "", "");
			throw Barq;
		}  
	}
}
