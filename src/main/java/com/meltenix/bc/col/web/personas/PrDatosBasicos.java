/*
 * Process step that sets its own state from the operation just invoked and builds the navigation
 * links for the next page. actualizarEstado reads the invoked operation's name and state and sets
 * the process state. actualizarUrlData reads the operation about to run and publishes a map of
 * link keys to servlet URLs through setUrlData. Both rely on the base class to supply the invoked
 * operation and the one to execute.
 */
package com.meltenix.bc.col.web.personas;

import com.meltenix.ii.sf.operacion.Proceso;
import com.ibm.dse.base.Context;
import com.ibm.dse.base.DSEInvalidRequestException;
import com.ibm.dse.base.DSEObjectNotFoundException;

import java.io.IOException;
import java.util.Hashtable;

public class PrDatosBasicos extends Proceso
{


    public PrDatosBasicos()
    {
    }

    public PrDatosBasicos(String anOperationName)
        throws IOException
    {
        super(anOperationName);
    }

    public PrDatosBasicos(String anOperationName, Context aParentContext)
        throws IOException, DSEInvalidRequestException
    {
        super(anOperationName, aParentContext);
    }

    public PrDatosBasicos(String anOperationName, String aParentContext)
        throws IOException, DSEInvalidRequestException, DSEObjectNotFoundException
    {
        super(anOperationName, aParentContext);


    }

    public void actualizarEstado()
    {
        if(getNombreOperacionInvocada().equals("datos_basicos_op") && getOperacionInvocada().getEstado().equals("1") || getOperacionInvocada().getEstado().equals("3"))
            setEstado("1");
        // These checks are separate ifs rather than an else-if chain, so each one is evaluated in
        // turn. Any of the four detail operations puts the process in state "2".
        if(getNombreOperacionInvocada().equals("basicos_op"))
            setEstado("2");
        if(getNombreOperacionInvocada().equals("datos_financieros_op"))
            setEstado("2");
        if(getNombreOperacionInvocada().equals("datos_direcciones_op"))
            setEstado("2");
        if(getNombreOperacionInvocada().equals("datos_actividad_op"))
            setEstado("2");
    }

    public void actualizarUrlData()
    {
        // Starts empty, so any operation other than datos_basicos_op, or a state other than "1" or
        // "3", publishes an empty link map.
        Hashtable h = new Hashtable();
        String estado = "";
        estado = getOperacionAEjecutar().getEstado();
        if (getNombreOperacionAEjecutar().equals("datos_basicos_op"))
        {
            if (estado.equals("1"))
            {
                h.put("datosbasicos", "OperacionCBTFServlet?proceso=datos_basicos_pr&operacion=basicos_op&accion=continuar");
                h.put("direcciones", "OperacionCBTFServlet?proceso=datos_basicos_pr&operacion=datos_direcciones_op&accion=continuar1");
                h.put("actividad", "OperacionCBTFServlet?proceso=datos_basicos_pr&operacion=datos_actividad_op&accion=continuar");
                h.put("financiera", "OperacionCBTFServlet?proceso=datos_basicos_pr&operacion=datos_financieros_op&accion=continuar");
            }
            if (estado.equals("3"))
                h.put("continuar", "OperacionCBTFServlet?proceso=datos_basicos_pr&operacion=datos_basicos_op&accion=preguntas");
        }
        setUrlData(h);
    }

}
