/*
 * Handles the confirmation step for mobile banking alert settings. confirmar copies the Pr fields
 * into the Op fields. Then, by the option "1" to "4" in OpStrRadioSeleccion, it writes the email,
 * mobile-phone or blanked values back into the Pr fields and leaves PrStrIndicadorPe001 at N, S or
 * O. PrStrRadioSeleccion, PrNvoCorreo and PrCorreoAnt are the fields OpRealizarBancaMovilAlertas
 * reads. confirmar sets the next state and then calls comprobarPass(1), while valida calls
 * comprobarPass(2) first and comprobarPass(1) only when s_respuesta_sol is "1".
 */
package com.meltenix.bc.col.web.bancamovil;

import com.meltenix.ii.sf.operacion.OpGestion;
import com.ibm.dse.base.DSEInvalidRequestException;
import com.ibm.dse.base.DSEObjectNotFoundException;
import com.ibm.dse.base.Trace;

import java.util.StringTokenizer;

public class OpConfirmarBancaMovilAlertas extends OpGestion 
{

	public OpConfirmarBancaMovilAlertas() {}
	public OpConfirmarBancaMovilAlertas(String anOperationName) throws java.io.IOException
	{
		super(anOperationName);
	}
	public OpConfirmarBancaMovilAlertas(String anOperationName, com.ibm.dse.base.Context aParentContext) throws java.io.IOException, com.ibm.dse.base.DSEInvalidRequestException
	{
		super(anOperationName, aParentContext);
	}
	public OpConfirmarBancaMovilAlertas(String anOperationName, String aParentContext) throws java.io.IOException, DSEObjectNotFoundException, DSEInvalidRequestException
	{
		super(anOperationName, aParentContext);
	}
	/**
	 * Usuario presiona el botón 'ayudaClaveOper'
	 *
	 */
	public void ayudaClaveOper() throws com.meltenix.ii.sf.base.BbvaException {
		setEstado("AYUDA");
	}
	
	public void confirmar() throws Exception
	{
	
		String prefijoTelefonicoM = "";
		
		//Variables auxiliares para validacion de operaciones
		String varop = "";
		String varpr = "";
		
		//Variables para los datos telefónicos y de correo
		String tiptel1 = "";
		String tiptel2 = "";
		String prefijotel1 = "";
		String prefijotel2 = "";
		String numtel1 = "";
		String numtel2 = "";
		String correo = "";
		String correoAnt = "";
		String indicador = "";
		
		try 
		{
			String indTjCoordenadas="";
			// The card state is copied to opCoordenadas and kept in a local, because the state
			// choice at the end tests it against SINTJC.
			indTjCoordenadas = (String) getValueAt("s_eai_tjc_estado");
			setValueAt("opCoordenadas", indTjCoordenadas);
			
			// indicador is read here only for the trace output further down; it is overwritten
			// before the state test.
			indicador = (String) getValueAt("PrStrIndicadorDatos");
			
			//Copiamos los valores Pr a los campos Op
			
			setValueAt("OpStrIndicadorDatos",getValueAt("PrStrIndicadorDatos"));
			setValueAt("OpStrIndicadorPe001",getValueAt("PrStrIndicadorPe001"));
			setValueAt("OpStrTipoTelefono1",getValueAt("PrStrTipoTelefono1"));
			setValueAt("OpStrTipoTelefono2",getValueAt("PrStrTipoTelefono2"));
			setValueAt("OpStrPrefijoTelefono1",getValueAt("PrStrPrefijoTelefono1"));
			setValueAt("OpStrPrefijoTelefono2",getValueAt("PrStrPrefijoTelefono2"));
			setValueAt("OpStrNumeroTelefono1",getValueAt("PrStrNumeroTelefono1"));
			setValueAt("OpStrNumeroTelefono2",getValueAt("PrStrNumeroTelefono2"));
			setValueAt("OpNvoCorreo",getValueAt("OpNvoCorreo"));
			setValueAt("OpCorreoAnt",getValueAt("OpCorreoAnt"));
			
			String Ind001 = (String) getValueAt("OpStrIndicadorPe001");
			
			String IndDatos = (String) getValueAt("OpStrIndicadorDatos");
			// Pe001 defaults to N. Options 2 and 4 change it to S and option 3 to O, so any other
			// selection, including 1, leaves N in PrStrIndicadorPe001.
			setValueAt("PrStrIndicadorPe001", "N");
			
			//Recogemos los datos seleccionados del radioButton
			
			String radioSeleccion = (String) getValueAt("OpStrRadioSeleccion");
			
			//Guardamos la selección también en el campo Pr
			setValueAt("PrStrRadioSeleccion", radioSeleccion);			

			//Los valores nulos se sustituyen por cadena vacía
			//************************************************************************
			tiptel1 = (String) getValueAt("OpStrTipoTelefono1");
			if (tiptel1 == null){tiptel1="";}
			
			tiptel2 = (String) getValueAt("OpStrTipoTelefono2");
			if (tiptel2 == null){tiptel2="";}		

			prefijotel1 = (String) getValueAt("OpStrPrefijoTelefono1");
			if (prefijotel1 == null){prefijotel1="";}
			
			prefijotel2 = (String) getValueAt("OpStrPrefijoTelefono2");
			if (prefijotel2 == null){prefijotel2="";}
			
			numtel1 = (String) getValueAt("OpStrNumeroTelefono1");
			if (numtel1 == null){numtel1="";}
			
			numtel2 = (String) getValueAt("OpStrNumeroTelefono2");
			if (numtel2 == null){numtel2="";}	

			correo = (String) getValueAt("OpNvoCorreo");
			if (correo == null){correo="";}	
			
			correoAnt = (String) getValueAt("OpCorreoAnt");
			if (correoAnt == null){correoAnt="";}
			//************************************************************************

			
			//Miramos la opción seleccionada
			//****************************************************************************************
			//El usuario desea modificar su correo electrónico.
			if (radioSeleccion.equals("1"))
			{   
				// With no new email, OpCorreoAnt fills OpNvoCorreo, PrNvoCorreo and PrCorreoAnt.
				// New and old are then equal, so OpRealizarBancaMovilAlertas skips its update OM
				// and clears PrCorreoAnt.
				String correoNuevo ="";
				correoNuevo = (String) getValueAt("OpNvoCorreo");
				if (correoNuevo== null){
					setValueAt("OpNvoCorreo", getValueAt("OpCorreoAnt"));
					setValueAt("PrNvoCorreo", getValueAt("OpCorreoAnt"));
					setValueAt("PrCorreoAnt", getValueAt("OpCorreoAnt"));	
				}
				else{
					setValueAt("PrNvoCorreo", getValueAt("OpNvoCorreo"));
					setValueAt("PrCorreoAnt", getValueAt("OpCorreoAnt"));
				}
			}		
			//El usuario esta interesado en añadir el número telefónico
			if (radioSeleccion.equals("2"))
			{
				// Copiamos a Op el prefijo y el número del teléfono 3 guardados en Pr
				setValueAt("OpStrPrefijoTelefono3", getValueAt("PrStrPrefijoTelefono3"));
				setValueAt("OpStrNumeroTelefono3", getValueAt("PrStrNumeroTelefono3"));
				
				// Tomamos el prefijo móvil hasta el primer $ y sin espacios
				StringTokenizer tokensPrefijoM = new StringTokenizer((String) getValueAt("OpStrPrefijoTelefonoM")); 
				// hasMoreTokens uses the default whitespace delimiters, so a blank or empty value
				// gives "". nextToken("$") then switches the delimiter, so "57 $x" yields "57 "
				// and, trimmed, "57".
				if(tokensPrefijoM.hasMoreTokens()){
					prefijoTelefonicoM = tokensPrefijoM.nextToken("$");
					prefijoTelefonicoM = prefijoTelefonicoM.trim();
				}else{
					prefijoTelefonicoM = "";
				}
				
								
				varop = (String) getValueAt("OpStrPrefijoTelefonoM");
				varpr = (String) getValueAt("PrStrPrefijoTelefonoM");
				
				// The Pr copy of the mobile prefix is replaced only when the Op value differs
				// ignoring case, so "ab" against "AB" keeps the Pr value.
				if (varop.compareToIgnoreCase(varpr) != 0)
				{	
					if (!(getValueAt("OpStrPrefijoTelefonoM") instanceof com.ibm.dse.base.NumericStringFormat)){
						setValueAt("PrStrPrefijoTelefonoM",varop);
					}else{
						setValueAt("PrStrPrefijoTelefonoM",getValueAt("OpStrPrefijoTelefonoM"));
					}	
				}
				
				varop = (String) getValueAt("OpStrNumeroTelefonoM");
				varpr = (String) getValueAt("PrStrNumeroTelefonoM");
				
				// The mobile number follows the same case-insensitive rule.
				if (varop.compareToIgnoreCase(varpr) !=0 )
				{
					if (!(getValueAt("OpStrNumeroTelefonoM") instanceof com.ibm.dse.base.NumericStringFormat)){
						setValueAt("PrStrNumeroTelefonoM",varop );
					}else{
						setValueAt("PrStrNumeroTelefonoM",getValueAt("OpStrNumeroTelefonoM"));
					}
				}
				
				// Option 2 marks Pe001 as S and the BP phone indicator as N, and passes both
				// emails on to Pr unchanged.
				setValueAt("PrStrIndicadorPe001", "S");
				setValueAt("PrStrIndicadorTelefonicoBP", "N");
				setValueAt("PrNvoCorreo", getValueAt("OpNvoCorreo"));
				setValueAt("PrCorreoAnt", getValueAt("OpCorreoAnt"));
				
			}		
			//Opción 3: se limpian los teléfonos 3 y móvil y el indicador Pe001 pasa a "O"
			if (radioSeleccion.equals("3"))
			{
				// Fields are blanked with a single space, not an empty string, in both Op and Pr.
				setValueAt("OpStrPrefijoTelefono3", " ");
				setValueAt("PrStrPrefijoTelefono3", " ");
				setValueAt("OpStrNumeroTelefono3", " ");
				setValueAt("PrStrNumeroTelefono3", " ");
				setValueAt("OpStrPrefijoTelefonoM", " ");
				setValueAt("PrStrPrefijoTelefonoM", " ");
				setValueAt("OpStrNumeroTelefonoM", " ");
				setValueAt("PrStrNumeroTelefonoM", " ");
				setValueAt("PrStrIndicadorPe001", "O");
				setValueAt("OpStrIndicadorPe001", "O");
				setValueAt("PrStrIndicadorTelefonicoBP", "N");
			}
			
			if (radioSeleccion.equals("4"))
			{
				// Option 4 blanks the same phone fields as option 3 but, like option 2, copies
				// both emails to Pr and sets Pe001 to S.
				setValueAt("OpStrPrefijoTelefono3", " ");
				setValueAt("PrStrPrefijoTelefono3", " ");
				setValueAt("OpStrNumeroTelefono3", " ");
				setValueAt("PrStrNumeroTelefono3", " ");
				setValueAt("OpStrPrefijoTelefonoM", " ");
				setValueAt("PrStrPrefijoTelefonoM", " ");
				setValueAt("OpStrNumeroTelefonoM", " ");
				setValueAt("PrStrNumeroTelefonoM", " ");
				setValueAt("PrNvoCorreo", getValueAt("OpNvoCorreo"));
				setValueAt("PrCorreoAnt", getValueAt("OpCorreoAnt"));
				setValueAt("PrStrIndicadorPe001", "S");
				setValueAt("PrStrIndicadorTelefonicoBP", "N");
			}
			
			String ind001 = (String) getValueAt("PrStrIndicadorPe001");
			//****************************************************************************************
				System.out.println( "indicador: "  + indicador);
				System.out.println( "indTjCoordenadas: "  + indTjCoordenadas);
				// With indicador set to N just before the test, the condition is false for any
				// card state, and the state becomes 1.
				indicador = "N";
				if (indicador.equalsIgnoreCase("S")&&indTjCoordenadas.equalsIgnoreCase("SINTJC") )
				{
					setEstado("ACTUALIZAR");
				}
				else
				{	
					setEstado("1");
				}
				// This is the same check with argument 1 that valida runs when s_respuesta_sol is
				// "1".
				comprobarPass( 1 );
								
		}
		catch (Exception e) 
		{	Trace.trace(64, "", "Error en confirmar() de OpConfirmarBancaMovilAlertas. " + e.toString());
			// ManejarExcepcion mode 1 turns any failure into a BbvaARQException, which goes
			// through mode 4 and is then rethrown to the caller.
			com.meltenix.ii.sf.base.BbvaARQException Barq = ManejarExcepcion(1, "", "", "", e, "", this, "", "");
			ManejarExcepcion(4, "", "", "", Barq, "", this, "", "");
			throw Barq;
        }
	}
	
	public void volverConfClave() throws com.meltenix.ii.sf.base.BbvaException 
	{
		// Returns to state 1, the state confirmar sets.
		setEstado("1");
	}
	
	public void valida() throws Exception
	{
		try  {     
			
			// s_respuesta_sol is read only after comprobarPass(2) has run; a null there throws and
			// goes to the catch block.
			comprobarPass( 2 );
			if((((String)getValueAt("s_respuesta_sol"))).equals("1"))
			{
	   			comprobarPass( 1 );
			}
				
			System.out.println("" + getEstado());
		}
		catch (Exception e)
		{
			 Trace.trace(64, "", "Error en confClave() de OPConfirmarTras. " + e.toString());
			// Same conversion and rethrow as in confirmar.
			com.meltenix.ii.sf.base.BbvaARQException Barq = ManejarExcepcion(1, "", "", "", e, "", this, "", "");
			ManejarExcepcion(4, "", "", "", Barq, "", this, "", "");
			throw Barq;
	    }
	}
}
