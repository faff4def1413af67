/*
 * Loads, shows and saves a customer's work-activity data within the OpGestion operation framework,
 * with each public method acting as one step of the flow. traedatos checks the device and the
 * user's state, fills the option lists from text files and copies the results of
 * datos_actividad_om into the context fields. realiza checks the password, rebuilds those same
 * fields into the input of datos_actividad_mod_om and runs it. setEstado records which step
 * finished: "1" after loading, "2" in confirmacion and "3" after saving, while "VALIDAR" and
 * "AYUDA" mark the other outcomes.
 */
package com.meltenix.bc.col.web.personas;

import com.meltenix.bc.col.modelo.OperacionesMovil;
import com.meltenix.ii.sf.base.BbvaARQException;
import com.meltenix.ii.sf.base.BbvaException;
import com.meltenix.ii.sf.operacion.OpGestion;
import com.ibm.dse.base.Context;
import com.ibm.dse.base.DSEInvalidRequestException;
import com.ibm.dse.base.DataElement;
import com.ibm.dse.base.IndexedCollection;
import com.ibm.dse.base.KeyedCollection;
import com.ibm.dse.base.Trace;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.PropertyResourceBundle;

/**
 * { @bean<MsTipo>OpBasicosActividad</TsTipo> }
 */
public class OpBasicosActividad extends OpGestion {

    public OpBasicosActividad() {
		super();
	}

    public OpBasicosActividad(String anOperationName)
		throws IOException {

		super(anOperationName);
	}

    /**
     * Passes the operation name and parent context straight to OpGestion.
     */
    public OpBasicosActividad(
		String anOperationName,
		Context aParentContext)
			throws IOException, DSEInvalidRequestException {

		super(anOperationName, aParentContext);
	}


	/**
	 * Stores today's date as yyyy/MM/dd in "fecha" and sets state "2" before checking the password
	 * with mode 1.
	 */
	public void confirmacion() throws Exception {
		// ingreso a la operacion confirmacion

		Date d = new Date();
		SimpleDateFormat formatofecha = new SimpleDateFormat("yyyy/MM/dd");
		String fecha1 = formatofecha.format(d);
		setValueAt("fecha", fecha1);	
		setEstado("2");
		comprobarPass(1);
	
	}//termina el metodo confirmacion


	/**
	 * Only sets state "AYUDA"; no data is read or written.
	 */
	public void ayuda() throws Exception {
		// ingreso a la operacion ayuda
		setEstado("AYUDA");
	
	}//termina el metodo ayuda
	
	
	public void realiza() throws Exception {
	// ingreso a la operacion realiza
	try {
						
		// Under the datos_basicos_actualizacion_pr process the password check is skipped and
		// Resultado is forced to 0. Otherwise comprobarPass() is expected to leave Resultado, and
		// any nonzero value skips the update without changing the state.
		if( !getParent().getValueAt("PrComun.nombrePr").toString().equals("datos_basicos_actualizacion_pr")) {
		  comprobarPass();
		} else {
		  setValueAt("Resultado", new Integer(0));
		} // fin if diferente 
		
		if(((Integer)getValueAt("Resultado")).intValue() == 0){ 
		
			om = creaOM("datos_actividad_mod_om");
						
			// Rejoins the three fields that traedatos split out of ANTEMPLE, so they must hold the
			// 4, 2 and 2 character parts of a yyyy-MM-dd value.
			String ANTEMPLE = (String) getValueAt("Anio") +"-"+ (String) getValueAt("Mes") +"-"+ (String) getValueAt("Dia");
			om.setValueAt("Entrada.ANTEMPLE", ANTEMPLE);
			
			om.setValueAt("Entrada.SITULABO", getValueAt("SITULABO"));
	
			om.setValueAt("Entrada.CENTRABA", getValueAt("CENTRABA")); 

			//Completo la identificacion con ceros a la izquierda
			String numeroId = "";
			int numId = 0; 
			String numeroId2 = "000000000000000";
			numeroId = (String) getValueAt("NROIDEM");
			if (numeroId != null){
				numId = numeroId.length();
			}else{
				numeroId = "";
			}
			// Left-pads the id with zeros to 15 characters, so "12345" becomes ten zeros followed
			// by "12345", and a null id becomes 15 zeros. An id longer than 15 gives a negative
			// end index, and the substring exception goes to the outer catch.
			numId = 15 - numId;
			numeroId2 = numeroId2.substring(0,numId) + numeroId;
			//Fin de completo la identificacion con ceros a la izquierda
			
			om.setValueAt("Entrada.NROIDEM", numeroId2);
			

			om.setValueAt("Entrada.ESSOCIO", getValueAt("ESSOCIO"));
			
			om.setValueAt("Entrada.PUESTO", getValueAt("PUESTO"));
			
			om.setValueAt("Entrada.ACTOGIRO", getValueAt("ACTOGIRO"));
	
			om.setValueAt("Entrada.CODIDEM", getValueAt("CODIDEM"));
			
			om.setValueAt("Entrada.DIGIDEM", getValueAt("DIGIDEM"));
			
		
			// If the module fails, ManejarExcepcion type 3 handles it and the method returns
			// without setting flagactividad or state "3".
			try{
				ejecutarOM(om);
			} catch ( Exception e ){
				ManejarExcepcion( 3, "" , "" ,"", e, "" , this , "" , "" );
				// Error en el modulo
				return; 
			}
		
			// Set only after the update module succeeds.
			setValueAt("flagactividad", "si");
			
		
			setEstado("3");
					
		} // fin del if resultado - pass

	}catch (Exception e){
		// Any other failure is converted to BbvaARQException by type 1, passed to type 4 and
		// rethrown to the caller.
		BbvaARQException Barq = ManejarExcepcion(1,"","","",e,"",this,"","");
		ManejarExcepcion(4,"","","",Barq,"",this,"","");
		throw Barq;
	}
	}//termina el metodo realiza
	
	
	public void traedatos() throws Exception {
		// ingreso a la operacion traedatos
		try {
			String respuesta = "";
			// All three come from the session. A null device makes equals throw, and that
			// exception lands in the outer catch.
			String estado = (String) getValueAt("s_IdEstCliente");
			String CodigoUsuario = (String) getValueAt("s_IdClienteExt"); 
			String dispositivo = (String) getValueAt("s_tip_dispositivo");				
			
			// Valido que tenga un dispositivo
			if (dispositivo.equals("ND")) 
			{
				// A device of "ND" raises error "7777" and catches it at once, so ManejarExcepcion
				// type 3 reports it and the method returns before any list or state is touched.
				try
				{ 
					// Lanzo una excepcion si no tiene un dispositivo
					throw new BbvaException("7777");
				}
				catch(Exception e){
					ManejarExcepcion(3, "", "", "", e, "", this, "", "");
					return;
				}
			}
		
			OperacionesMovil operacionesMovil = new OperacionesMovil();
			
			respuesta = operacionesMovil.validacionEstadoUsuarioNET_Movil(estado, CodigoUsuario, dispositivo);
			
			// Only "1" from the status check proceeds to loading; any other answer sets state
			// "VALIDAR".
			if (respuesta.equals("1")){
							
				// The directory from key PERSONAS is joined to the file name without a separator,
				// so the configured value must end with one.
				String ruta = PropertyResourceBundle.getBundle("configuracion").getString("PERSONAS");
				File file = new File(ruta + "TCDF0001.TXT");
					
				FileReader fr = new FileReader(file);
				BufferedReader br = new BufferedReader(fr);
								
				String linea ="";	
				KeyedCollection kcMovimientos = null ; 
				IndexedCollection icMovimientos = null ;
				
				// The lists are emptied first so that repeated calls do not pile up duplicate
				// rows.
				icMovimientos = (IndexedCollection) getElementAt("slaboral");
				icMovimientos.removeAll();
				
				icMovimientos = (IndexedCollection) getElementAt("cargo");
				icMovimientos.removeAll();
				
				icMovimientos = (IndexedCollection) getElementAt("actec");
				icMovimientos.removeAll();
				
				icMovimientos = (IndexedCollection) getElementAt("ciu");
				icMovimientos.removeAll();
					
					
				try {
				// The first four characters of each line choose the list it goes into, and lines
				// with any other prefix are ignored.
				while ((linea = br.readLine()) != null){

					if ( linea.startsWith("0687")) { //Sitaucion Laboral
						
						icMovimientos = (IndexedCollection) getElementAt("slaboral");
		
						// Each row is a new KeyedCollection built from the list's element sub-tag.
						kcMovimientos = (KeyedCollection) DataElement.getExternalizer().convertTagToObject(icMovimientos.getElementSubTag());
		
						String codsi="";
						try {
							// The three-letter code at positions 9–11 becomes a digit, so "A-I"
							// becomes "1" and "PEN" becomes "5", while an unlisted code is kept as
							// read. A line too short for the code still stores its description
							// from position 28, but a line shorter than 28 fails again inside the
							// catch.
							codsi=linea.substring(9,12);
							if (codsi.equals("IND")) {
								codsi="3";	
							}
							if (codsi.equals("A-I")) {
								codsi="1";	
							}
							if (codsi.equals("OTR")) {
								codsi="4";	
							}
							if (codsi.equals("A-T")) {
								codsi="2";	
							}
							if (codsi.equals("PEN")) {
								codsi="5";	
							}
							kcMovimientos.setValueAt("codigosi",codsi);
							kcMovimientos.setValueAt("laboral",linea.substring(28).trim());
						} catch (Exception e) {
							kcMovimientos.setValueAt("laboral",linea.substring(28).trim());
						}

						icMovimientos.addElement(kcMovimientos);
					}//TERMINA SITUACION LABORAL
			
			
					if ( linea.startsWith("0264")) { //Cargo
						
						icMovimientos = (IndexedCollection) getElementAt("cargo");
		
						kcMovimientos = (KeyedCollection) DataElement.getExternalizer().convertTagToObject(icMovimientos.getElementSubTag());
		
						try {
						// The position code is at 9–11 and the description starts at 28.
						kcMovimientos.setValueAt("codcargo",linea.substring(9,12));
						kcMovimientos.setValueAt("cargoa",linea.substring(28).trim());
						} catch (Exception e) {
							kcMovimientos.setValueAt("cargoa",linea.substring(28).trim());
						}
		
						icMovimientos.addElement(kcMovimientos);
					}//CARGO
	
	
					if ( linea.startsWith("0000")) { //Actividad Economica
						
						icMovimientos = (IndexedCollection) getElementAt("actec");
		
						kcMovimientos = (KeyedCollection) DataElement.getExternalizer().convertTagToObject(icMovimientos.getElementSubTag());
		
						try {
							// The activity code is at positions 13–15.
							kcMovimientos.setValueAt("codact",linea.substring(13,16));
							kcMovimientos.setValueAt("activi",linea.substring(28).trim());
						} catch (Exception e) {
							kcMovimientos.setValueAt("activi",linea.substring(28).trim());
						}
		
						icMovimientos.addElement(kcMovimientos);
					}//ACTIVIDAD ECONOMICA
	
	
					if ( linea.startsWith("0008")) { //Ciudad
						
						icMovimientos = (IndexedCollection) getElementAt("ciu");
		
						kcMovimientos = (KeyedCollection) DataElement.getExternalizer().convertTagToObject(icMovimientos.getElementSubTag());
		
						try {
							// The department is at 11–12, the city code at 13–15 and the name at
							// 28–57. A line shorter than 58 falls back to everything from position
							// 28.
							kcMovimientos.setValueAt("coddep",linea.substring(11,13));
							kcMovimientos.setValueAt("codci",linea.substring(13,16));
							kcMovimientos.setValueAt("ciuda",linea.substring(28,58));
						} catch (Exception e) {	
							kcMovimientos.setValueAt("ciuda",linea.substring(28));
						}
		
						icMovimientos.addElement(kcMovimientos);
					}//CIUDAD				
					
				}
				} finally {
					// The reader is closed even when a line throws.
					br.close();
				}
				

				file = new File(ruta + "pnsubgru.txt");
				fr = new FileReader(file);
				br = new BufferedReader(fr);
				
				// actec is emptied again, so after this loop it holds only rows from pnsubgru.txt.
				icMovimientos = (IndexedCollection) getElementAt("actec");
				icMovimientos.removeAll();
				
			String ln ="";
			try {
			while ((linea = br.readLine()) != null){

				icMovimientos = (IndexedCollection) getElementAt("actec");
				
				kcMovimientos = (KeyedCollection) DataElement.getExternalizer().convertTagToObject(icMovimientos.getElementSubTag());

				try {
					kcMovimientos.setValueAt("codact",linea.substring(0, 4));

					
					ln = linea.substring(5).trim();
			     	String lineaTrun = "";

					// The length test uses the trimmed text but the cut uses the raw line. A
					// trimmed length of 200, for example, keeps raw characters 5–151 (147
					// characters), and shorter lines keep everything from position 5.
					if (ln.length() > 151) {
						lineaTrun = linea.substring(5,152);
					}else{
						lineaTrun = linea.substring(5);
					
					}

						kcMovimientos.setValueAt("activi", lineaTrun.trim());
			
					
				} catch (Exception e) {
					kcMovimientos.setValueAt("activi",linea.substring(5).trim());
				}
				
				
				icMovimientos.addElement(kcMovimientos);
			}//ACTIVIDAD ECONOMICA
			} finally {
				br.close();
			}
				
				file = new File(ruta + "pnactivi.txt");
				fr = new FileReader(file);
				br = new BufferedReader(fr);
				
				icMovimientos = (IndexedCollection) getElementAt("ciuu");
				icMovimientos.removeAll();
				
				String lineaTrun = "";
				ln = "";
				try {
				while ((linea = br.readLine()) != null){

					icMovimientos = (IndexedCollection) getElementAt("ciuu");
					
					kcMovimientos = (KeyedCollection) DataElement.getExternalizer().convertTagToObject(icMovimientos.getElementSubTag());

					try {
						// The 4-character code is padded with seven zeros, so "0111" becomes
						// "00000000111", while codacti keeps the bare code. Descriptions start at
						// position 4 and are capped at raw position 152.
						kcMovimientos.setValueAt("codciiu","0000000" + linea.substring(0, 4));
						kcMovimientos.setValueAt("codacti",linea.substring(0, 4));
						
						ln = linea.substring(4).trim();
						lineaTrun = "";
				
						if (ln.length() > 151) {
							lineaTrun = linea.substring(4,152);
						}else{
							lineaTrun = linea.substring(4);
						}

							kcMovimientos.setValueAt("ciiu", lineaTrun.trim());
					} catch (Exception e) {
						kcMovimientos.setValueAt("ciiu",linea.substring(4).trim());
					}
					
					icMovimientos.addElement(kcMovimientos);
				}//nUEVA tabla ACTIVIDAD ECONOMICA			
				} finally {
					br.close();
				}
				
				
				// Invocacion DATOS ACTIVIDAD					
				om = creaOM("datos_actividad_om");
				// The read module runs only after every list is loaded, and a failure returns
				// through type 3 with no state set.
				try {
					ejecutarOM(om);
				} catch ( Exception e ) {
					ManejarExcepcion( 3, "" , "" ,"", e, "" , this , "" , "" );
					// Error en el modulo
					return; 
				}

	

				// hace el move de los datos para la pantalla de actividad laboral
				setValueAt("SITULABO", getValueAt("datos_actividad_om-data.Salida.SITULABO")); 
				
				setValueAt("CENTRABA", getValueAt("datos_actividad_om-data.Salida.CENTRABA")); 
				
				setValueAt("NROIDEM", getValueAt("datos_actividad_om-data.Salida.NROIDEM")); 
				
				setValueAt("DIGIDEM", getValueAt("datos_actividad_om-data.Salida.DIGIDEM")); 
				
				setValueAt("CODIDEM", getValueAt("datos_actividad_om-data.Salida.CODIDEM")); 
								
				setValueAt("ESSOCIO", getValueAt("datos_actividad_om-data.Salida.ESSOCIO")); 
			
				setValueAt("PUESTO", getValueAt("datos_actividad_om-data.Salida.PUESTO")); 
				
				// The trimmed ACTOGIRO must have at least 10 characters. For "ABCDEFGHIJK",
				// ACECOEMP gets "HI" and ACGRUEMP gets "HIJ", and a shorter value throws into the
				// outer catch.
				String act = ((String) getValueAt("datos_actividad_om-data.Salida.ACTOGIRO")).trim(); //aca saco el ciiu3
				
				setValueAt("ACECOEMP", act.substring(7,9)); //ciiu2
				
				setValueAt("ACGRUEMP", act.substring(7,10)); //ciiu3
				
				setValueAt("ACTOGIRO", getValueAt("datos_actividad_om-data.Salida.ACTOGIRO")); 
								
				String fechaIngresoEmpleo = ((String) getValueAt("datos_actividad_om-data.Salida.ANTEMPLE"));
				// A missing start date defaults to "0001-01-01", so the split below gives Dia
				// "01", Mes "01" and Anio "0001". Any value present must be at least 10 characters
				// long, in yyyy-MM-dd order.
				if (fechaIngresoEmpleo == null || fechaIngresoEmpleo.equals(""))
				{
					fechaIngresoEmpleo = "0001-01-01";
				}
				
				setValueAt("Dia", fechaIngresoEmpleo.substring(8, 10)); 
				
				setValueAt("Mes",fechaIngresoEmpleo.substring(5, 7)); 
				
				setValueAt("Anio",fechaIngresoEmpleo.substring(0, 4)); 
				
				
				// State "1" means the lists and fields are ready for the screen.
				setEstado("1");
				
			}//termina if respuesta es 1
			else{
				setEstado("VALIDAR");
			}
		}//try del catch
		catch (Exception e){
			BbvaARQException Barq = ManejarExcepcion(1,"","","",e,"",this,"","");
			ManejarExcepcion(4,"","","",Barq,"",this,"","");
			throw Barq;
		}
	
	}//termina el metodo traedatos
	
	
	
	/**
	 * Always checks the password with mode 2, and then with mode 1 only when s_respuesta_sol is
	 * "1". A null answer throws, is traced at level 64 and is rethrown as BbvaARQException.
	 */
	public void valida() throws Exception {
		// ingreso a la operacion valida
		try{
 
			comprobarPass(2);
			if (((String) getValueAt("s_respuesta_sol")).equals("1"))
			{
				comprobarPass(1);			
			}

		}catch (Exception e){
			Trace.trace(64, "", "Error en valida() de valida. " + e.toString());

			BbvaARQException Barq = ManejarExcepcion(1,"","","",e,"",this,"","");
			ManejarExcepcion(4,"","","",Barq,"",this,"","");
			throw Barq;
		} 
	}// termina el metodo valida
	
}//termina la clase OpBasicosActividad
