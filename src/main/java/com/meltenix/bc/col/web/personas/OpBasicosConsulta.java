/*
 * Drives a multi-step screen that shows and updates a customer's basic personal data, moving the
 * flow between states set with setEstado. traedatos checks the user's status through
 * OperacionesMovil. When no department is held yet, it fills the country, department, city,
 * civil-status, profession and education lists from a fixed-width catalog file. It then runs the
 * datos_basicos_om host operation and copies its Salida fields into display fields and into
 * s_-prefixed form fields. realiza sends those s_ fields back through datos_basicos_mod_om,
 * joining the split date parts into year-month-day strings, while confirmacion and valida call
 * comprobarPass before moving on.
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
 * Context access (getValueAt, setValueAt), the host-operation helpers creaOM and ejecutarOM, and
 * the om field all come from OpGestion; realiza and traedatos each overwrite om with a fresh
 * operation.
 */
public class OpBasicosConsulta extends OpGestion {


	public OpBasicosConsulta() {

	}
	public OpBasicosConsulta(String anOperationName) throws IOException {
		super(anOperationName);

	}

	/**
	 * Binds the operation to a parent context; realiza reads PrComun.nombrePr from that parent.
	 */
	public OpBasicosConsulta(String anOperationName, Context aParentContext)
			throws IOException, DSEInvalidRequestException {

		super(anOperationName, aParentContext);

	}
	public void confirmacion() throws Exception {

		// comprobarPass(1) runs first, so if it throws, fecha is never written and the state stays
		// as it was.
		comprobarPass(1);
		Date d         = new Date();
		// The pattern gives a four-digit year, then a two-digit month and day separated by
		// slashes, formatted in the JVM's default time zone.
		SimpleDateFormat sd = new SimpleDateFormat("yyyy/MM/dd");
		String fecha         = sd.format(d);
		setValueAt("fecha",fecha);
	    setEstado("2");

	}
	public void ayuda() throws Exception {

	    // Only the state changes here; no context field is read or written.
	    setEstado("AYUDA");

	}

	public void realiza() throws Exception {
		try {

			// Under the datos_basicos_actualizacion_pr process, comprobarPass is skipped and
			// Resultado is forced to 0, so the update goes ahead; otherwise the test below reads
			// whatever Resultado holds after comprobarPass, and a null value fails in intValue and
			// lands in the outer catch.
			if(!getParent().getValueAt("PrComun.nombrePr").toString().equals("datos_basicos_actualizacion_pr")) {
				comprobarPass();
			}else {
		     setValueAt("Resultado",new Integer(0));
			}
			// Any nonzero Resultado skips the host call and leaves the state unchanged.
			if(((Integer) getValueAt("Resultado")).intValue() == 0) {
				om = creaOM("datos_basicos_mod_om");
				// Dates are rebuilt from split form fields as year-month-day, e.g. s_fnacanio
				// "1980", s_fnacmes "05" and s_fnacd "07" give "1980-05-07"; these s_ fields are
				// the ones traedatos fills from the host reply.
				om.setValueAt("Entrada.FENACIMI",(String)getValueAt("s_fnacanio")+"-"+(String)getValueAt("s_fnacmes")+"-"+(String)getValueAt("s_fnacd"));
				om.setValueAt("Entrada.FEJUSTIF",(String)getValueAt("s_fvanio")+"-"+(String)getValueAt("s_fvmes")+"-"+(String)getValueAt("s_fvdia"));
				om.setValueAt("Entrada.NOMBRE",getValueAt("s_fnombre"));
				om.setValueAt("Entrada.SEXO",getValueAt("sexo"));
				om.setValueAt("Entrada.CODIDENT",getValueAt("tipidcod"));
				String numeroId="";
				int numId=0;
				String numeroId2="000000000000000";
				numeroId=(String)getValueAt("docid");
				numId=numeroId.length();
				numId=15-numId;
				numeroId2=numeroId2.substring(0, numId)+numeroId;
			    // The document number comes from s_fnum_doc, which traedatos loads from the host's
			    // CLAIDENT, and the check digit is sent as the literal "0".
			    om.setValueAt("Entrada.CLAIDENT",getValueAt("s_fnum_doc"));
				om.setValueAt("Entrada.DIGIDENT","0");
				om.setValueAt("Entrada.PRIAPE",getValueAt("s_fpriape"));
				om.setValueAt("Entrada.SEGAPE",getValueAt("s_fsegape"));
				om.setValueAt("Entrada.PEDEXPD",(String)getValueAt("s_feanio")+"-"+(String)getValueAt("s_femes")+"-"+(String)getValueAt("s_fedia"));
				om.setValueAt("Entrada.PECCGDE",getValueAt("s_depexp"));
				om.setValueAt("Entrada.PECCGME",getValueAt("s_ciudadexp"));
				om.setValueAt("Entrada.ESTCIVIL",getValueAt("EstadoC"));
				om.setValueAt("Entrada.PETCGDN",getValueAt("s_dep"));
				om.setValueAt("Entrada.PETCGMN",getValueAt("s_ciudad"));
				om.setValueAt("Entrada.PETNACN",getValueAt("s_pais"));
				om.setValueAt("Entrada.PECNACE",getValueAt("s_paisexp"));
				om.setValueAt("Entrada.PECNACIO",getValueAt("s_PECNACIO"));
				om.setValueAt("Entrada.CNO",getValueAt("TituloP"));
				om.setValueAt("Entrada.CODESTUD",getValueAt("NivelEst"));

				try {
					// On failure the error is reported at level 3 and the method returns, so
					// flagbasicos and state 3 are not set.
					ejecutarOM(om);
				}catch(Exception e) {
					ManejarExcepcion(3,"","","",e,"",this,"","");
					return;
				}
				// flagbasicos "si" together with state 3 records a successful update.
				setValueAt("flagbasicos","si");
				setEstado("3");
			}

		} catch(Exception e) {
			// Any other failure is converted at level 1, passed again at level 4 and rethrown to
			// the caller.
			BbvaARQException Barq = ManejarExcepcion(1,"","","",e,"",this,"","");
			ManejarExcepcion(4,"","","",Barq,"",this,"","");
			throw Barq;
		}
	}
	public void traedatos() throws Exception {
		try {

			String respuesta = "";
			String estado=(String)getValueAt("s_IdEstCliente");
			String CodigoUsuario=(String)getValueAt("s_IdClienteExt");
			String dispositivo = (String)getValueAt("s_tip_dispositivo");
			// Device "ND" throws BbvaException "7777", which is caught at once, reported at level
			// 3, and ends the method with no state change; a null device type instead fails here
			// and goes to the outer catch.
			if (dispositivo.equals("ND")) {
				try {
					throw new BbvaException("7777");					
				} catch(Exception e) {
					ManejarExcepcion(3, "", "", "", e, "", this, "", "");
					return;
				}
			}
			OperacionesMovil operacionesMovil = new OperacionesMovil();
            // Only the answer "1" continues with loading; any other answer sets state VALIDAR at
            // the end of the method.
            respuesta = operacionesMovil.validacionEstadoUsuarioNET_Movil(estado, CodigoUsuario, dispositivo);
			if(respuesta.equals("1")) {
				String linea;
				// The PERSONAS value from the configuracion bundle is joined directly to the file
				// name, so it must already end with a path separator.
				String ruta=PropertyResourceBundle.getBundle("configuracion").getString("PERSONAS");
				File f = new File(ruta+"TCDF0001.TXT");
				// The file is opened even when the lists are not rebuilt; the finally block below
				// closes it either way.
				FileReader fr = new FileReader(f);
				BufferedReader br = new BufferedReader(fr);
				KeyedCollection kcMovimientos=null;
				try {
				// Lists are rebuilt only while Departamento is null; removeAll runs first so a
				// reload does not append duplicates to entries left from an earlier call.
				if(getValueAt("Departamento")==null){
					IndexedCollection icMovimientos = null;

					icMovimientos = (IndexedCollection)this.getElementAt("pais");
					icMovimientos.removeAll();
					icMovimientos = (IndexedCollection)this.getElementAt("ciu");
					icMovimientos.removeAll();
					icMovimientos = (IndexedCollection)this.getElementAt("dept");
					icMovimientos.removeAll();
					icMovimientos = (IndexedCollection)this.getElementAt("estcivi");
					icMovimientos.removeAll();
					icMovimientos = (IndexedCollection)this.getElementAt("titulop");
					icMovimientos.removeAll();
					icMovimientos = (IndexedCollection)this.getElementAt("estudios");
					icMovimientos.removeAll();
					// the first four characters of each catalog line tell which list it belongs to
					while((linea=br.readLine())!=null){


						// Country lines hold a three-character code at columns 9–11 and a name at
						// 28–62; if the line ends before column 63, the catch keeps the code
						// already set and takes the name from column 28 to the end.
						if(linea.startsWith("0112")){
							icMovimientos = (IndexedCollection)this.getElementAt("pais");
							// Each entry is a fresh KeyedCollection built from the list's element
							// subtag through the externalizer, so it carries the fields that the
							// list definition declares.
							kcMovimientos = (KeyedCollection)DataElement.getExternalizer().convertTagToObject(icMovimientos.getElementSubTag());
							try {
								kcMovimientos.setValueAt("codigop",linea.substring(9,12));
				kcMovimientos.setValueAt("paiso",linea.substring(28,63).trim());
							} catch(Exception e) {
								kcMovimientos.setValueAt("paiso",linea.substring(28).trim());
							}
							icMovimientos.addElement(kcMovimientos);
						}
						// Department lines hold a two-character code at columns 9–10.
						if(linea.startsWith("0041")){
							icMovimientos = (IndexedCollection)this.getElementAt("dept");
							kcMovimientos = (KeyedCollection)DataElement.getExternalizer().convertTagToObject(icMovimientos.getElementSubTag());
								try {
								kcMovimientos.setValueAt("codigode",linea.substring(9,11));
					kcMovimientos.setValueAt("depto",linea.substring(28,16).trim());
							} catch(Exception e) {
								kcMovimientos.setValueAt("depto",linea.substring(28).trim());
							}
							// Departments with codes 01, 02 and 12 are parsed but not added to the
							// list.
							if(!kcMovimientos.getValueAt("codigode").equals("02") && !kcMovimientos.getValueAt("codigode").equals("12") && !kcMovimientos.getValueAt("codigode").equals("01")){
								icMovimientos.addElement(kcMovimientos);
							}
						}
						if(linea.startsWith("0008")){
							icMovimientos = (IndexedCollection)this.getElementAt("ciu");
							kcMovimientos = (KeyedCollection)DataElement.getExternalizer().convertTagToObject(icMovimientos.getElementSubTag());
							try {
								// City lines hold the department code at columns 11–12 and the
								// city code at 13–15, so each city can be matched to a department
								// through coddep; the name is read from columns 28–52.
								kcMovimientos.setValueAt("coddep",linea.substring(11,13));
								kcMovimientos.setValueAt("codci",linea.substring(13,16));
								kcMovimientos.setValueAt("ciuda",linea.substring(28,53).trim());
							} catch(Exception e) {
								kcMovimientos.setValueAt("ciuda",linea.substring(28).trim());
							}
							icMovimientos.addElement(kcMovimientos);
						}
						// Civil-status codes are a single character at column 9; in this block and
						// the ones below, a line shorter than 28 characters makes the catch fail
						// as well, which ends traedatos through the outer handler.
						if(linea.startsWith("0116")){
							icMovimientos = (IndexedCollection)this.getElementAt("estcivi");
							kcMovimientos = (KeyedCollection)DataElement.getExternalizer().convertTagToObject(icMovimientos.getElementSubTag());
				try {
									kcMovimientos.setValueAt("codcivil",linea.substring(9,10));
									kcMovimientos.setValueAt("estado",linea.substring(28).trim());
							 } catch(Exception e) {
								 kcMovimientos.setValueAt("estado",linea.substring(28).trim());
							}
							icMovimientos.addElement(kcMovimientos);
						}


						if(linea.startsWith("0035")){
							icMovimientos = (IndexedCollection)this.getElementAt("titulop");
							kcMovimientos = (KeyedCollection)DataElement.getExternalizer().convertTagToObject(icMovimientos.getElementSubTag());
								try {
										// Profession codes, like education codes below, take three
										// characters at columns 9–11, and the name runs from
										// column 28 to the end of the line.
										kcMovimientos.setValueAt("codprofe",linea.substring(9,12));
										kcMovimientos.setValueAt("profesion",linea.substring(28).trim());
								} catch(Exception e) {
									kcMovimientos.setValueAt("profesion",linea.substring(28).trim());
							}
				icMovimientos.addElement(kcMovimientos);
						}
						if(linea.startsWith("0013")){
							icMovimientos = (IndexedCollection)this.getElementAt("estudios");
							kcMovimientos = (KeyedCollection)DataElement.getExternalizer().convertTagToObject(icMovimientos.getElementSubTag());
								try {
										kcMovimientos.setValueAt("codestudio",linea.substring(9,12));
					kcMovimientos.setValueAt("nivele",linea.substring(28).trim());
						} catch(Exception e) {
									kcMovimientos.setValueAt("nivele",linea.substring(28).trim());
							}
							icMovimientos.addElement(kcMovimientos);
						}

					}
				}
				} finally {
					// The reader is closed whether the lists were rebuilt, skipped, or parsing
					// threw.
					br.close();
				}

				// Birth-date and location form fields are cleared before the host call; an s_
				// location field is filled again only when the host value is used as a fallback
				// below.
				setValueAt("s_fnacd","");
				setValueAt("s_fnacmes","");
				setValueAt("s_fnacanio","");
				setValueAt("s_pais","");
				setValueAt("s_dep","");
				setValueAt("s_ciudad","");
				setValueAt("s_paisexp","");
				setValueAt("s_depexp","");
				setValueAt("s_ciudadexp","");

				om = creaOM("datos_basicos_om");
          try {
          	ejecutarOM(om);
          } catch(Exception e) {
          	// A failed query is reported at level 3 and the method returns, leaving the cleared
          	// fields and the rebuilt lists in place.
          	ManejarExcepcion(3, "", "", "", e, "", this, "", "");
          	return;
          }


          	// A value already in the context wins for the display field; otherwise the host's
          	// PETCGDN fills both depar and s_dep; otherwise depar becomes "" and s_dep stays
          	// cleared. The same order applies to the expedition department, both countries and
          	// both cities.
          	if(getValueAt("Departamento") != null) {
          		setValueAt("depar",getValueAt("Departamento"));
          	}else {
          		if(getValueAt("datos_basicos_om-data.Salida.PETCGDN") != null) {
          			setValueAt("depar",getValueAt("datos_basicos_om-data.Salida.PETCGDN"));
          			setValueAt("s_dep",getValueAt("datos_basicos_om-data.Salida.PETCGDN"));
          		}else {
          	    	setValueAt("depar","");
	          	}
          	}

          	if(getValueAt("Departamentoexp") != null) {
          		setValueAt("deparexp",getValueAt("Departamentoexp"));
          	}else {
          		if(getValueAt("datos_basicos_om-data.Salida.PECCGDE") != null) {
          			setValueAt("deparexp",getValueAt("datos_basicos_om-data.Salida.PECCGDE"));
          			setValueAt("s_depexp",getValueAt("datos_basicos_om-data.Salida.PECCGDE"));
          		}else {
          	    	setValueAt("deparexp","");
          	    }
          	}
          	if(getValueAt("Pais") != null) {
          		setValueAt("pai",getValueAt("Pais"));
          	}else {
          		if(getValueAt("datos_basicos_om-data.Salida.PETNACN") != null) {
          			setValueAt("pai",getValueAt("datos_basicos_om-data.Salida.PETNACN"));
          			setValueAt("s_pais",getValueAt("datos_basicos_om-data.Salida.PETNACN"));
          		}else {
          	    	setValueAt("pai","");
          	    }
          	}
          	if(getValueAt("Paisexp") != null) {
          		setValueAt("paiexp",getValueAt("Paisexp"));
          	}else {
          		if(getValueAt("datos_basicos_om-data.Salida.PECNACE") != null) {
          			setValueAt("paiexp",getValueAt("datos_basicos_om-data.Salida.PECNACE"));
          			setValueAt("s_paisexp",getValueAt("datos_basicos_om-data.Salida.PECNACE"));
          		}else {
          	    	setValueAt("paiexp","");
          	    }
          	}

          	setValueAt("ecivil",getValueAt("datos_basicos_om-data.Salida.ESTCIVIL"));
          	setValueAt("nive",getValueAt("datos_basicos_om-data.Salida.CODESTUD"));
          	setValueAt("titulo",getValueAt("datos_basicos_om-data.Salida.CNO"));
          	String nacionalidad=(String)getValueAt("datos_basicos_om-data.Salida.PECNACIO");
          	// s_PECNACIO keeps the full host value, while PECNACIO gets only its first three
          	// characters, e.g. "abcdef" gives "abc"; a missing value gives "".
          	setValueAt("s_PECNACIO",getValueAt("datos_basicos_om-data.Salida.PECNACIO"));
   	if(nacionalidad != null) {
				  nacionalidad = nacionalidad.substring(0,3);
          	}
          	else nacionalidad="";
          	setValueAt("PECNACIO",nacionalidad);
          	if(getValueAt("Ciudad") != null) {
          		setValueAt("ciudad",getValueAt("Ciudad"));
          	}else {
          		if(getValueAt("datos_basicos_om-data.Salida.PETCGMN") != null) {
          			setValueAt("ciudad",getValueAt("datos_basicos_om-data.Salida.PETCGMN"));
          			setValueAt("s_ciudad",getValueAt("datos_basicos_om-data.Salida.PETCGMN"));
          		}else {
          	    	setValueAt("ciudad","");
          	    }
          	}

          	if(getValueAt("Ciudadexp") != null) {
          		setValueAt("ciudadexp",getValueAt("Ciudadexp"));
          	}else {
          		if(getValueAt("datos_basicos_om-data.Salida.PECCGME") != null) {
          			setValueAt("ciudadexp",getValueAt("datos_basicos_om-data.Salida.PECCGME"));
          			setValueAt("s_ciudadexp",getValueAt("datos_basicos_om-data.Salida.PECCGME"));
          		}else {
          	    	setValueAt("ciudadexp","");
          	    }
          	}
          	setValueAt("nombre",getValueAt("datos_basicos_om-data.Salida.NOMBRE"));
          	setValueAt("pria",getValueAt("datos_basicos_om-data.Salida.PRIAPE"));
          	setValueAt("sega",getValueAt("datos_basicos_om-data.Salida.SEGAPE"));
          	setValueAt("s_fnombre",getValueAt("datos_basicos_om-data.Salida.NOMBRE"));
          	setValueAt("s_fpriape",getValueAt("datos_basicos_om-data.Salida.PRIAPE"));
          	setValueAt("s_fsegape",getValueAt("datos_basicos_om-data.Salida.SEGAPE"));
          	setValueAt("sexo",getValueAt("datos_basicos_om-data.Salida.SEXO"));
          	String fechanacimiento=(String)getValueAt("datos_basicos_om-data.Salida.FENACIMI");
    	// A missing birth date becomes "0001-01-01" so that the fixed positions still work; the
    	// positions assume yyyy-MM-dd, e.g. "1980-05-07" gives day "07", month "05" and year
    	// "1980".
    	if(fechanacimiento == null || fechanacimiento.equals("")) fechanacimiento="0001-01-01";
          	setValueAt("fnacd",fechanacimiento.substring(8,10));
          	setValueAt("fnacmes",fechanacimiento.substring(5,7));
          	setValueAt("fnacanio",fechanacimiento.substring(0,4));
          	setValueAt("s_fnacd",fechanacimiento.substring(8,10));
          	setValueAt("s_fnacmes",fechanacimiento.substring(5,7));
          	setValueAt("s_fnacanio",fechanacimiento.substring(0,4));

          	setValueAt("tipid","Cedula");
          	setValueAt("tipidcod",getValueAt("datos_basicos_om-data.Salida.CODIDENT"));
          	String codigoid=(String)getValueAt("datos_basicos_om-data.Salida.CODIDENT");
          	String fechavencimiento=(String)getValueAt("datos_basicos_om-data.Salida.FEJUSTIF");
      	// The expiry date gets the same default and the same year-month-day slicing into both the
      	// display and the form fields.
      	if(fechavencimiento == null || fechavencimiento.equals("")) fechavencimiento="0001-01-01";
          	setValueAt("s_fvdia",fechavencimiento.substring(8,10));
          	setValueAt("s_fvmes",fechavencimiento.substring(5,7));
          	setValueAt("s_fvanio",fechavencimiento.substring(0,4));
            setValueAt("s_ftip_doc",getValueAt("datos_basicos_om-data.Salida.CODIDENT"));

          	setValueAt("DiaV",fechavencimiento.substring(8,10));
          	setValueAt("MesV",fechavencimiento.substring(5,7));
          	setValueAt("AnioV",fechavencimiento.substring(0,4));

          	if(codigoid.equals("1")) {
          		setValueAt("tipid","Cedula");
          	}
          	// For identity codes 1, 3, 6 and 8, the host's FEJUSTIF is replaced by 31/12/9999 in
          	// both field sets and fvend is cleared, so realiza later sends "9999-12-31" as
          	// FEJUSTIF for these types.
          	if (	  codigoid.equals("1") ||
		        codigoid.equals("3") ||
		        codigoid.equals("6") ||
		        codigoid.equals("8")
		    ) {
				setValueAt("DiaV","31");
			    setValueAt("MesV","12");
			    setValueAt("AnioV","9999");
		    	setValueAt("fvend","");

		    	setValueAt("s_fvdia","31");
		        setValueAt("s_fvmes","12");
		    	setValueAt("s_fvanio","9999");

            }
          	setValueAt("digver",getValueAt("datos_basicos_om-data.Salida.DIGIDENT"));
          	// The document number goes into docid for display and into s_fnum_doc, which realiza
          	// sends back as CLAIDENT.
          	String cedula=(String)getValueAt("datos_basicos_om-data.Salida.CLAIDENT");
          	setValueAt("docid", cedula);
          	setValueAt("s_fnum_doc", cedula);
          	setValueAt("s_fdig_ver",getValueAt("datos_basicos_om-data.Salida.DIGIDENT"));

          	String fechaexpedicion=(String)getValueAt("datos_basicos_om-data.Salida.PEDEXPD");
      	// The expedition date also defaults to "0001-01-01" and is split into Dia, Mes, Anio and
      	// the matching s_fe fields.
      	if(fechaexpedicion == null || fechaexpedicion.equals("")) fechaexpedicion="0001-01-01";
              setValueAt("Dia",fechaexpedicion.substring(8,10));
              setValueAt("Mes",fechaexpedicion.substring(5,7));
              setValueAt("Anio",fechaexpedicion.substring(0,4));

          	setValueAt("s_fedia",fechaexpedicion.substring(8,10));
          	setValueAt("s_femes",fechaexpedicion.substring(5,7));
          	setValueAt("s_feanio",fechaexpedicion.substring(0,4));

          	// State 1 marks that the data and lists are loaded and ready for editing.
          	setEstado("1");
			} else {
				// Reached whenever the status check does not answer "1"; no lists or fields are
				// loaded.
				setEstado("VALIDAR");
			}

		} catch(Exception e) {
			BbvaARQException Barq = ManejarExcepcion(1,"","","",e,"",this,"","");
			ManejarExcepcion(4,"","","",Barq,"",this,"","");
			throw Barq;
		}
	}


	public void valida() throws Exception {
		try {
				// comprobarPass(2) always runs; comprobarPass(1) runs as well only when
				// s_respuesta_sol is "1", and a null s_respuesta_sol fails into the catch.
				comprobarPass(2);
				 if( ((String) getValueAt("s_respuesta_sol")).equals("1")) {
					comprobarPass(1);
									}
			} catch(Exception e) {
			// Errors are written to Trace before being converted at level 1, passed at level 4 and
			// rethrown.
			Trace.trace(64,"","Error en confClave() de OPConfirmarTras. " + e.toString());
			BbvaARQException Barq = ManejarExcepcion(1,"","","",e,"",this,"","");
			ManejarExcepcion(4,"","","",Barq,"",this,"","");
			throw Barq;
		}
	}



}
