/*
 * Passes a fixed state code, "1" through "4", to the inherited setEstado from each of four public
 * methods, while the constructors only hand the operation name and optional parent context on to
 * OpGestion.
 */
package com.meltenix.bc.col.web.bancamovil;

import com.meltenix.ii.sf.operacion.OpGestion;

public class OpPersonalizaAlertas extends OpGestion 
{

	public OpPersonalizaAlertas() {}
	public OpPersonalizaAlertas(String anOperationName) throws java.io.IOException
	{
		super(anOperationName);
	}
	public OpPersonalizaAlertas(String anOperationName, com.ibm.dse.base.Context aParentContext) throws java.io.IOException, com.ibm.dse.base.DSEInvalidRequestException
	{
		super(anOperationName, aParentContext);
	}
	
	public void bancaMovil() throws Exception
	{
		// The codes are plain strings, and this class never checks which code was set before, so
		// callers decide the order.
		setEstado("1");
	}
	
	
	public void alerta() throws Exception 
	{
		setEstado("2");
    }
	
	
	public void confirmacion() throws Exception 
	{
		setEstado("3");
	}
	
	public void realizado() throws Exception 
	{	
		setEstado("4");
	}
}
