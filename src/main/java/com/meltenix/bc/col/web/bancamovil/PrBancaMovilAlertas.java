/*
 * Drives a mobile-banking alert flow of consult, confirm and perform steps. actualizarEstado reads
 * the name and state of the operation just invoked and sets this process's state to a step code
 * from "0" to "3". actualizarUrlData reads the operation about to run and its state, and passes a
 * table of link roles mapped to servlet URLs to setUrlData. Both methods work only through
 * inherited accessors, so they expect the base class to have set the invoked or pending operation
 * first.
 */
package com.meltenix.bc.col.web.bancamovil;

import com.meltenix.ii.sf.operacion.Proceso;
import com.ibm.dse.base.Context;
import com.ibm.dse.base.DSEInvalidRequestException;
import com.ibm.dse.base.DSEObjectNotFoundException;

import java.io.IOException;
import java.util.Hashtable;

/**
 * { @bean <MsTipo>PrBancaMovilAlertas</MsTipo> }
 */
public class PrBancaMovilAlertas extends Proceso {

    /**
     * Every constructor only delegates to Proceso.
     */
    public PrBancaMovilAlertas() {
		super();
	}

    public PrBancaMovilAlertas(String anOperationName) throws IOException {
		super(anOperationName);
	}

    public PrBancaMovilAlertas(String anOperationName, Context aParentContext)
		throws IOException, DSEInvalidRequestException {

		super(anOperationName, aParentContext);
	}

    public PrBancaMovilAlertas(String anOperationName, String aParentContext)
		throws IOException, DSEInvalidRequestException, DSEObjectNotFoundException {

		super(anOperationName, aParentContext);
	}

	
	
	public void actualizarEstado() {
		
		// Because && binds tighter than ||, this means consulta with state "1", or any call of
		// banca_movil_personal_consulta_op whatever its state.
		if( getNombreOperacionInvocada().equals("banca_movil_alertas_consulta_op") && getOperacionInvocada().getEstado().equals("1") || getNombreOperacionInvocada().equals("banca_movil_personal_consulta_op") ){
			setEstado("1");		
		}else{
			// A state of "ACTUALIZAR" selects step "2" for any invoked operation, not only for
			// confirmar.
			if( getNombreOperacionInvocada().equals("banca_movil_alertas_confirmar_op") && getOperacionInvocada().getEstado().equals("1") || getOperacionInvocada().getEstado().equals("ACTUALIZAR")){
				setEstado("2");			
			}else{
				if( getNombreOperacionInvocada().equals("banca_movil_alertas_realizar_op") && getOperacionInvocada().getEstado().equals("1")){
					setEstado("3");			
				}else{
					// Consulta with "ALTAOPER" resets to step "0"; when no branch matches, such as
					// realizar with state "2", the process state is left as it was.
					if( getNombreOperacionInvocada().equals("banca_movil_alertas_consulta_op") && getOperacionInvocada().getEstado().equals("ALTAOPER")){
						setEstado("0");			
					}
				}
			}
		}
		
	}
	
	public void actualizarUrlData() {
		 
		// Keys are link roles such as continuar, cancelar and ayuda; a state with no match leaves
		// the table empty.
		Hashtable urlData = new Hashtable();
		String estado = "";
		
		estado = getOperacionAEjecutar().getEstado();

		// On consulta, "VALIDAR" and "1" give the same pair: continue to confirmar, or cancel back
		// to posicion_global_op.
		if (getNombreOperacionAEjecutar().equals("banca_movil_alertas_consulta_op")) {

			if (estado.equals("VALIDAR")) 
			{
			
				urlData.put("continuar", "OperacionCBTFServlet?proceso=banca_movil_alertas_pr&operacion=banca_movil_alertas_confirmar_op&accion=confirmar");
				urlData.put("cancelar", "OperacionCBTFServlet?proceso=posicion_global_pr&operacion=posicion_global_op&accion=menuPosicion");			
			}
			
			if (estado.equals("1")){
				
				urlData.put("continuar", "OperacionCBTFServlet?proceso=banca_movil_alertas_pr&operacion=banca_movil_alertas_confirmar_op&accion=confirmar");
				urlData.put("cancelar", "OperacionCBTFServlet?proceso=posicion_global_pr&operacion=posicion_global_op&accion=menuPosicion");
			}
			
		}else{
			if (getNombreOperacionAEjecutar().equals("banca_movil_alertas_confirmar_op")) {
				
				if (estado.equals("1")) {
					
					urlData.put("continuar", "OperacionCBTFServlet?proceso=banca_movil_alertas_pr&operacion=banca_movil_alertas_realizar_op&accion=realizar");
					urlData.put("cancelar", "OperacionCBTFServlet?proceso=posicion_global_pr&operacion=posicion_global_op&accion=menuPosicion");					
					urlData.put("ayuda", "OperacionCBTFServlet?proceso=banca_movil_alertas_pr&operacion=banca_movil_alertas_confirmar_op&accion=ayuda");		

				}else{	
					
					if (estado.equals("ACTUALIZAR")) {

						urlData.put("continuar", "OperacionCBTFServlet?proceso=banca_movil_alertas_pr&operacion=banca_movil_alertas_realizar_op&accion=realizar");
						urlData.put("cancelar", "OperacionCBTFServlet?proceso=posicion_global_pr&operacion=posicion_global_op&accion=menuPosicion");					
						urlData.put("ayuda", "OperacionCBTFServlet?proceso=banca_movil_alertas_pr&operacion=banca_movil_alertas_confirmar_op&accion=ayuda");		
						
					}else{	
						// Reads the same state as estado again; "AYUDA" offers only a volver link
						// back to confirmar.
						if (getOperacionAEjecutar().getEstado().equals("AYUDA")) {
							
							urlData.put("confirmacionOper", "OperacionCBTFServlet?proceso=banca_movil_alertas_pr&operacion=banca_movil_alertas_confirmar_op&accion=volver");
						
						}

					}
				}				
				
			} else {
				if (getNombreOperacionAEjecutar().equals("banca_movil_alertas_realizar_op")) {

					// After realizar, states "1" and "2" offer only the cancel link, while
					// "MENSAJE" offers cambioNew back to confirmar.
					if (estado.equals("1") || estado.equals("2") ) {
						
						urlData.put("cancelar", "OperacionCBTFServlet?proceso=posicion_global_pr&operacion=posicion_global_op&accion=menuPosicion");
							
					}else{
					if (getOperacionAEjecutar().getEstado().equals("MENSAJE")) {
						urlData.put("cambioNew", "OperacionCBTFServlet?proceso=banca_movil_alertas_pr&operacion=banca_movil_alertas_confirmar_op&accion=volver");					
					
					}
					}
					
				}
			}
		}
		
		// Reached on every path, so each call hands over a table, which is empty when nothing
		// matched.
		setUrlData(urlData);
		
	}
	
}
