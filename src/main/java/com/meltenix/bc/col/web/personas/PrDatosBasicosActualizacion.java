/*
 * Drives a fixed update sequence: key circuit, then basic data, addresses, activity and financial
 * data, ending at the global position screen. encadenarOP starts the next operation in the
 * sequence when the invoked one is in state "2". actualizarEstado turns each finished step into a
 * process state from "1" to "5". actualizarUrlData rebuilds the link map and also stores it in the
 * context as UltimaJspUrl. The operation names are the shared vocabulary between the three
 * methods.
 */
package com.meltenix.bc.col.web.personas;

import com.meltenix.ii.sf.base.BbvaARQException;
import com.meltenix.ii.sf.base.BbvaException;
import com.meltenix.ii.sf.operacion.OperacionPresentacion;
import com.meltenix.ii.sf.operacion.Proceso;
import com.ibm.dse.base.Context;
import com.ibm.dse.base.DSEInvalidRequestException;
import com.ibm.dse.base.DSEObjectNotFoundException;
import com.ibm.dse.base.Trace;

import java.io.IOException;
import java.util.Hashtable;

public class PrDatosBasicosActualizacion extends Proceso
{


    public PrDatosBasicosActualizacion()
    {
    }

    public PrDatosBasicosActualizacion(String anOperationName)
        throws IOException
    {
        super(anOperationName);
    }

    public PrDatosBasicosActualizacion(String anOperationName, Context aParentContext)
        throws IOException, DSEInvalidRequestException
    {
        super(anOperationName, aParentContext);
    }

    public PrDatosBasicosActualizacion(String anOperationName, String aParentContext)
        throws IOException, DSEInvalidRequestException, DSEObjectNotFoundException
    {
        super(anOperationName, aParentContext);


    }

    /**
     * Else-if chain, so only the branch matching the invoked operation's name is tested, and an
     * unmatched name or state leaves the process state unchanged. For example, datos_actividad_op
     * ending in state "3" gives process state "4", while circuito_clave_op needs state "2" to
     * reach "1".
     */
    public void actualizarEstado()
    {
        if(getNombreOperacionInvocada().equals("circuito_clave_op"))
        {
            if(getOperacionInvocada().getEstado().equals("2"))
                setEstado("1");
        } else
        if(getNombreOperacionInvocada().equals("cambio_password_op"))
        {
            if(getOperacionInvocada().getEstado().equals("3"))
                setEstado("1");
        } else
        if(getNombreOperacionInvocada().equals("basicos_op"))
        {
            if(getOperacionInvocada().getEstado().equals("3"))
                setEstado("2");
        } else
        if(getNombreOperacionInvocada().equals("datos_direcciones_op"))
        {
            if(getOperacionInvocada().getEstado().equals("3"))
                setEstado("3");
        } else
        if(getNombreOperacionInvocada().equals("datos_actividad_op"))
        {
            if(getOperacionInvocada().getEstado().equals("3"))
                setEstado("4");
        } else
        if(getNombreOperacionInvocada().equals("datos_financieros_op") && getOperacionInvocada().getEstado().equals("3"))
            setEstado("5");
    }

    public void actualizarUrlData()
    {
        Hashtable h = new Hashtable();
        // The cambio and regresar links are fixed and put on every call; only continuar depends on
        // the invoked operation.
        h.put("cambio", "OperacionCBTFServlet?proceso=datos_basicos_actualizacion_pr&operacion=cambio_password_op&accion=confirmar");
        h.put("regresar", "OperacionCBTFServlet?proceso=datos_basicos_actualizacion_pr&operacion=basicos_op&accion=continuar");
        String op = getOperacionInvocada().getName();
        String accion = getOperacionInvocada().getAccion();
        if(accion.equals("confirmar") || accion.equals("validar"))
        {
            // Reads continuar from the URL data held before setUrlData(h) below runs, so a
            // confirmar or validar action keeps the earlier continue target instead of pointing
            // back at itself.
            h.put("continuar", getUrlData().get("continuar"));
        } else
        {
            // Otherwise continuar repeats the invoked operation and action; for example, operation
            // datos_direcciones_op with action continuar yields
            // ...&operacion=datos_direcciones_op&accion=continuar.
            String url = new StringBuffer("OperacionCBTFServlet?proceso=datos_basicos_actualizacion_pr&operacion=").append(op).append("&accion=").append(accion).toString();
            h.put("continuar", url);
        }
        setUrlData(h);
        try
        {
            // Keeps a copy of the link map in the context under UltimaJspUrl. A failure here is
            // only traced, so the links set above still stand.
            setValueAt("UltimaJspUrl", getUrlData());
        }
        catch(Exception e)
        {
            Trace.trace(64, "", (new StringBuffer("Error en actualizarUrlData() de PrDatosBasicosActualizacion. ")).append(e.toString()).toString());
        }
    }

    protected void encadenarOP()
        throws BbvaException
    {
        try
        {
            // Each branch acts only when the invoked operation is in state "2". The key circuit
            // opens the basic data form directly with continuar.
            if(getNombreOperacionInvocada().equals("circuito_clave_op"))
            {
                if(getOperacionInvocada().getEstado().equals("2"))
                {
                    OperacionPresentacion op = instanciarOP("basicos_op");
                    executeOP(op, "continuar");
                }
            } else
            if(getNombreOperacionInvocada().equals("basicos_op"))
            {
                if(getOperacionInvocada().getEstado().equals("2"))
                {
                    // Re-runs the step with realiza, and only if the invoked operation then
                    // reports "3" does it open the next step with continuar. The same pattern
                    // repeats down to datos_financieros_op, which leads to posicion_global_op with
                    // inicioConexion.
                    OperacionPresentacion op = instanciarOP("basicos_op");
                    executeOP(op, "realiza");
                    if(getOperacionInvocada().getEstado().equals("3"))
                    {
                        op = instanciarOP("datos_direcciones_op");
                        executeOP(op, "continuar");
                    }
                }
            } else
            if(getNombreOperacionInvocada().equals("datos_direcciones_op"))
            {
                if(getOperacionInvocada().getEstado().equals("2"))
                {
                    OperacionPresentacion op = instanciarOP("datos_direcciones_op");
                    executeOP(op, "realiza");
                    if(getOperacionInvocada().getEstado().equals("3"))
                    {
                        op = instanciarOP("datos_actividad_op");
                        executeOP(op, "continuar");
                    }
                }
            } else
            if(getNombreOperacionInvocada().equals("datos_actividad_op"))
            {
                if(getOperacionInvocada().getEstado().equals("2"))
                {
                    OperacionPresentacion op = instanciarOP("datos_actividad_op");
                    executeOP(op, "realiza");
                    if(getOperacionInvocada().getEstado().equals("3"))
                    {
                        op = instanciarOP("datos_financieros_op");
                        executeOP(op, "continuar");
                    }
                }
            } else
            if(getNombreOperacionInvocada().equals("datos_financieros_op") && getOperacionInvocada().getEstado().equals("2"))
            {
                OperacionPresentacion op = instanciarOP("datos_financieros_op");
                executeOP(op, "realiza");
                if(getOperacionInvocada().getEstado().equals("3"))
                {
                    op = instanciarOP("posicion_global_op");
                    executeOP(op, "inicioConexion");
                }
            }
        }
        catch(Exception e)
        {
            Trace.trace(64, "", (new StringBuffer("Error en encadenarOP() de PrDatosBasicosActualizacion. ")).append(e.toString()).toString());
            // Architecture exceptions are rethrown unchanged. Any other Exception is converted
            // with tipificarExcepcion and an empty first argument, so every caught exception
            // leaves here as a BbvaARQException.
            if(e instanceof BbvaARQException)
                throw (BbvaARQException)e;
            BbvaARQException Barq = BbvaARQException.tipificarExcepcion("", e);
            throw Barq;
        }
    }
}
