package com.meltenix.bc.col.web.personas;

import com.meltenix.bc.col.modelo.OperacionesMovil;
import com.meltenix.ii.sf.base.BbvaARQException;
import com.meltenix.ii.sf.base.BbvaException;
import com.meltenix.ii.sf.operacion.OpGestion;
import com.ibm.dse.base.Context;
import com.ibm.dse.base.DSEInvalidRequestException;

import java.io.IOException;

/**
 * Class referente la activacion y modificacion del circuito clave
 */
public class OpCircuitoClave extends OpGestion {
    /**
     * Constructor
     */
    public OpCircuitoClave() {
        super();
    }

    /**
     * Constructor
     * @param anOperationName
     * @throws IOException
     */
    public OpCircuitoClave(String anOperationName) throws IOException {
        super(anOperationName);
    }

    /**
     * Constructor
     * @param anOperationName
     * @param aParentContext
     * @throws IOException
     * @throws DSEInvalidRequestException
     */
    public OpCircuitoClave(String anOperationName, Context aParentContext) throws IOException, DSEInvalidRequestException {
        super(anOperationName, aParentContext);
    }

    /**
     * Método para mostrar la pagina de ayuda
     * @throws Exception
     */
    public void ayuda() throws Exception {
        setEstado("AYUDA");
    }

    /**
     * Metodo para validar el estado del cliente y realizar los circuitos
     * @throws Exception
     */
    public void validar() throws Exception {
        try {
            String respuesta = "";
            String estado = (String)getValueAt("s_IdEstCliente");
            String CodigoUsuario = (String)getValueAt("s_IdClienteExt");
            String dispositivo = (String)getValueAt("s_tip_dispositivo");
            // Device "ND" is handled like a failed OM: error "7777" goes through mode 3 and the
            // method returns with no state change.
            if(dispositivo.equals("ND")){
                try{
                throw new BbvaException("7777");
                }catch(Exception e){
                    ManejarExcepcion(3, "", "", "", e, "", this, "", "");
                    return;
                }
            }
            OperacionesMovil operacionesMovil = new OperacionesMovil();
            respuesta = operacionesMovil.validacionEstadoUsuarioNET_Movil(estado, CodigoUsuario, dispositivo);
            // The password check runs only when the validation answers "1".
            if(respuesta.equals("1")){
                    // Invocacion de la recursos de manejador de clave.
                    comprobarPass();
                    // State "2" is set only when Resultado is 0; otherwise the state is left
                    // unchanged.
                    if(((Integer)getValueAt("Resultado")).intValue()==0){
                        setEstado("2");
                    }
            }else
                setEstado("VALIDAR");
        } catch (Exception e) {
            // Failures are converted by ManejarExcepcion(1), passed to ManejarExcepcion(4) and
            // rethrown.
            BbvaARQException Barq = ManejarExcepcion(1,"","","",e,"", this,"","");
            ManejarExcepcion(4, "", "", "", Barq,"", this, "", "");
            throw Barq;
        }
    }
    
    /**
     * Metodo para mostrar la pagina delos datos que se pueden actualizar del cliente
     * @throws Exception
     */
    public void mostrar() throws Exception {
        setEstado("1");
    }
}
