/*
 * Starts the mobile banking alerts flow. bancaMovil stops with code 7777 when the device type is
 * ND. Otherwise it validates the client state through OperacionesMovil and either sets state
 * ALTAOPER on answer "0" or continues into bancaMovilOm. bancaMovilOm sets state VALIDAR, runs
 * act_correo_om and stores its Salida.CORREO-CONTACTO value in OpNvoCorreo. bancaMovil rethrows
 * its errors, while bancaMovilOm hands its errors to ControlErrores.
 */
package com.meltenix.bc.col.web.bancamovil;

import com.meltenix.bc.col.modelo.OperacionesMovil;
import com.meltenix.bc.col.operacion.ControlErrores;
import com.meltenix.ii.sf.operacion.OpGestion;
import com.meltenix.ii.sf.operacion.OperacionMulticanal;
import com.ibm.dse.base.DSEInvalidRequestException;
import com.ibm.dse.base.DSEObjectNotFoundException;
import com.ibm.dse.base.Trace;

public class OpConsultaBancaMovilAlertas extends OpGestion 
{

	public OpConsultaBancaMovilAlertas() {}
	public OpConsultaBancaMovilAlertas(String anOperationName) throws java.io.IOException
	{
		super(anOperationName);
	}
	public OpConsultaBancaMovilAlertas(String anOperationName, com.ibm.dse.base.Context aParentContext) throws java.io.IOException, com.ibm.dse.base.DSEInvalidRequestException
	{
		super(anOperationName, aParentContext);
	}
	public OpConsultaBancaMovilAlertas(String anOperationName, String aParentContext) throws java.io.IOException, DSEObjectNotFoundException, DSEInvalidRequestException
	{
		super(anOperationName, aParentContext);
	}
	public void bancaMovil() throws Exception
	{
		try 
		{
			String estado = (String)getValueAt("s_IdEstCliente");
			String dispositivo = (String)getValueAt("s_tip_dispositivo");
			String respuesta = "";
			String CodigoUsuario = (String)getValueAt("s_IdClienteExt");
			
			if(dispositivo.equals("ND"))
			{
				try
				{
					// The exception is thrown and caught at once so that code 7777 goes through
					// ManejarExcepcion mode 3; the method then returns without validating or
					// setting a state.
					throw new com.meltenix.ii.sf.base.BbvaException("7777");
				}
				catch(Exception e) 
				{
					ManejarExcepcion(3, "", "", "", e, "", this, "", "");
					return;
				}
			}
			
			OperacionesMovil operacionesMovil = new OperacionesMovil();
			
			
			
			// Any answer other than "0" takes the bancaMovilOm path; a null answer throws into the
			// catch below.
			respuesta = operacionesMovil.validacionEstadoUsuarioNET_Movil(estado, CodigoUsuario,  dispositivo);
			
			if(respuesta.equals("0"))
			{
				setEstado("ALTAOPER");
			}
			else
			{
				bancaMovilOm();
			}
		}
		catch (Exception e) 
		{	Trace.trace(64, "", "Error en inicio() de OpConsultaBancaMovilAlertas. " + e.toString());
			com.meltenix.ii.sf.base.BbvaARQException Barq = ManejarExcepcion(1, "", "", "", e, "", this, "", "");
			ManejarExcepcion(4, "", "", "", Barq, "", this, "", "");
			throw Barq;
        }
	}
	
	
	public void bancaMovilOm()  throws Exception
    {
		//****************INICIO: variables String**************************
		String indicador =  "";
		
	
		
		//****************FIN: variables String****************************
		
		try 
		{
			String indTjCoordenadas="";
			indTjCoordenadas = (String) getValueAt("s_eai_tjc_estado");
			setValueAt("opCoordenadas", indTjCoordenadas);
			
			System.out.println( "indicador: "  + indicador);
			
			// indicador is still "" here, so the state set is VALIDAR.
			if (indicador.equals("S"))
			{
				setEstado("1");
			}
			else
			{
				setEstado("VALIDAR");
			}
			
			// CONSULTA DEL CORREO DE CONTACTO
			//***********************************************************
			om = creaOM("act_correo_om");
			// om is an inherited field, so the catch below reads its error details from this OM.
			// BCODAUX1 is S here; OpRealizarBancaMovilAlertas sends A on the same OM.
			om.setValueAt("Entrada.BCODAUX1", "S");
			om.setValueAt("Entrada.BCODAUX2", "2");
				
			try 
			{
				ejecutarOM(om);			
			} 
			catch (Exception e)	 
			{	
				// A failed call goes through ManejarExcepcion mode 3 and returns, leaving
				// OpNvoCorreo as it was.
				ManejarExcepcion(3, "", "", "", e, "", this, "", "");
				return;				
			} 
			//***********************************************************
			
			setValueAt("OpNvoCorreo",(String)om.getValueAt("Salida.CORREO-CONTACTO"));
		
		}
		catch (Exception e) 
		{	
			if (e instanceof com.meltenix.ii.sf.base.BbvaException)
			{
				
				// Only code 0205 has its code and message replaced from OMComun.CodigoError and
				// OMComun.DescripcionError. If reading those fails, ControlErrores gets that error
				// too, and the original still reaches it below.
				if ((((com.meltenix.ii.sf.base.BbvaException)e).getCodigo()).equals("0205"))
				{
					try
					{
						//Obtencion del Codigo del Mensaje para Asignarlo a la Op.
						((com.meltenix.ii.sf.base.BbvaException)e).setCodigo((String)om.getValueAt("OMComun.CodigoError"));
						//Obtencion de la Descripcion del Mensaje para Asignarlo a la Op.
						((com.meltenix.ii.sf.base.BbvaException)e).setMsg((String)om.getValueAt("OMComun.DescripcionError"));
					}
					catch (Exception error)
					{	
			            Trace.trace (64, "", "Error en datosBasicosOm() de OpConsultaBancaMovilAlertas. " + e.toString());
						new ControlErrores(this, error);
    		        }
				}
			}
			
    		Trace.trace (64, "", "Error en datosBasicosOm() de OpConsultaBancaMovilAlertas. " + e.toString());
			// Nothing is rethrown here.
			new ControlErrores(this, e);
        }
    }
	
	public void cambiaEstado()
	{
		setEstado("1");
	}
	
	/**
	 * Writes one OM value to both the Op and Pr fields. For example, variable "X" with valor
	 * "Salida.Y" writes om's Salida.Y to OpX and PrX.
	 */
	public void setVariables (String variable, String valor, OperacionMulticanal om ) throws Exception 
    {
//	Prefijos para setear los campos en los pn.
    	String nombreOp = "Op" + variable;
    	String nombrePr = "Pr" + variable;
    	setValueAt(nombreOp , om.getValueAt(valor));
    	setValueAt(nombrePr , om.getValueAt(valor));
    }
}
