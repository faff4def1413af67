/*
 * Lets a client view and update their financial data. traedatos rejects the "ND" device and checks
 * the user's state through OperacionesMovil. It then fills the "proce" list from a text file, runs
 * "datos_financieros_om" and copies its Salida fields into the context, ending in state "1".
 * confirmacion stamps the date and sets state "2". realiza sends the same fields back through
 * "datos_financieros_mod_om" and sets state "3" once that succeeds. valida runs the password
 * checks. All methods share the operation context and the inherited om field, which each OM call
 * replaces.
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
 * Class referente a consultar y modificar los datos financieros del cliente
 */
public class OpBasicosFinanciera extends OpGestion {
  /**
   * Constructor
   */
  public OpBasicosFinanciera() {
    super();
  }

  /**
   * Constructor
   * @param anOperationName
   * @throws IOException
   */
  public OpBasicosFinanciera(String anOperationName) throws IOException {
    super(anOperationName);
  }

  /**
   * Constructor
   * @param anOperationName
   * @param aParentContext
   * @throws IOException
   * @throws DSEInvalidRequestException
   */
  public OpBasicosFinanciera(String anOperationName, Context aParentContext)
      throws IOException, DSEInvalidRequestException {
    super(anOperationName, aParentContext);
  }

  /**
   * Metodo que prepara la confirmacion de los datos financieros
   * @throws Exception
   */
  public void confirmacion() throws Exception {
	  
	  
	    
	    // The date is formatted as a four-digit year, two-digit month and two-digit day, separated
	    // by slashes, and stored in "fecha" for the confirmation page.
	    Date hoy = new Date();
	    SimpleDateFormat formato_fecha = new SimpleDateFormat("yyyy/MM/dd");
		
		
    String fecha1 = formato_fecha.format(hoy );
    setValueAt("fecha", fecha1);
    
    // The state is set before comprobarPass(1), so if the check throws, the exception leaves this
    // method with the state already "2".
    setEstado("2");
    comprobarPass(1);
  }

  /**
   * Método para mostrar la pagina de ayuda
   * @throws Exception
   */
  public void ayuda() throws Exception {
    setEstado("AYUDA");
  }
  
  /**
   * Método para actualizar los datos financieros
   * @throws Exception
   */
  @SuppressWarnings("deprecation")
public void realiza() throws Exception {
	  
	  try {
	  
		  // When the parent process is "datos_basicos_actualizacion_pr", the password check is
		  // skipped and Resultado is forced to 0 so that the update runs. Otherwise Resultado is
		  // whatever comprobarPass() left. Any non-zero value ends the method with no update and
		  // no state change.
		  if(!((getParent().getValueAt("PrComun.nombrePr")).toString()).equals("datos_basicos_actualizacion_pr")){
		  comprobarPass();
		  }
		  else
			  setValueAt("Resultado",new Integer(0));
	  
	  // If Resultado is null, unboxing throws here, and the outer catch wraps the exception and
	  // rethrows it.
	  if(((Integer) getValueAt("Resultado")).intValue()==0){
	      // Crear el modelo para la actualizacion
    	  
	      om=creaOM("datos_financieros_mod_om");
	      
	   // Campos para actualizar la parte financiera
	      om.setValueAt("Entrada.FECVTAS",(String)getValueAt("aniocorte") + "-"+(String)getValueAt("mescorte")+"-"+(String)getValueAt("diacorte"));
	      // Each remaining Entrada field takes the same-named context value that traedatos loaded.
	      // FECVTAS, set just above, rejoins the three parts with hyphens, so aniocorte "0001",
	      // mescorte "01" and diacorte "01" give "0001-01-01", the reverse of the split in
	      // traedatos.
	      om.setValueAt("Entrada.INGRNOMI",getValueAt("INGRNOMI"));
	      om.setValueAt("Entrada.INGRVARS",getValueAt("INGRVARS"));
	      om.setValueAt("Entrada.INGROTRO",getValueAt("INGROTRO"));
	      om.setValueAt("Entrada.TOTINGR",getValueAt("TOTINGR"));
	      om.setValueAt("Entrada.DEDNOMIN",getValueAt("DEDNOMIN"));
	      om.setValueAt("Entrada.GTOSHIP",getValueAt("GTOSHIP"));
	      om.setValueAt("Entrada.GTOSALQ",getValueAt("GTOSALQ"));
	      om.setValueAt("Entrada.GTOSPRES",getValueAt("GTOSPRES"));
	      om.setValueAt("Entrada.DEUOTRA",getValueAt("DEUOTRA"));
	      om.setValueAt("Entrada.TOTEGRE",getValueAt("TOTEGRE"));
	      om.setValueAt("Entrada.DEPBACO",getValueAt("DEPBACO"));
	      om.setValueAt("Entrada.VALVIVIE",getValueAt("VALVIVIE"));
	      om.setValueAt("Entrada.VALAUTO",getValueAt("VALAUTO"));
	      om.setValueAt("Entrada.OTROINM",getValueAt("OTROINM"));
	      om.setValueAt("Entrada.TOTACT",getValueAt("TOTACT"));
	      om.setValueAt("Entrada.OBLBANC",getValueAt("OBLBANC"));
	      om.setValueAt("Entrada.CUPOTARO",getValueAt("CUPOTARO"));
	      om.setValueAt("Entrada.EGREOTRO",getValueAt("EGREOTRO"));
	      om.setValueAt("Entrada.DEUCONI",getValueAt("DEUCONI"));
	      om.setValueAt("Entrada.TOTPAS",getValueAt("TOTPAS"));
	      om.setValueAt("Entrada.TOTPATRI",getValueAt("TOTPATRI"));
	      om.setValueAt("Entrada.PROCREC",getValueAt("PROCREC"));
	      om.setValueAt("Entrada.VENTANUA",getValueAt("VENTANUA"));
	      om.setValueAt("Entrada.JUST-OTROS",getValueAt("JUST-OTROS"));

	      
	      try {
	        // On failure, ManejarExcepcion mode 3 handles the error and the method returns,
	        // leaving the state and "flagfinancieros" unchanged.
	        ejecutarOM(om);
	      } catch (Exception e) {
	        ManejarExcepcion(3,"","","",e,"",this,"","");
	        return;
	      }
	
	          // The flag and state "3" are reached only after the update OM has run without
	          // throwing.
	          setValueAt("flagfinancieros", "si");
	          setEstado("3");
	    }
	          
	} catch (Exception e) {
		// Any other failure is wrapped by mode 1, passed through mode 4, then rethrown. traedatos
		// and valida follow the same pattern.
		BbvaARQException Barq = ManejarExcepcion(1,"","","",e,"", this,"","");
		ManejarExcepcion(4, "", "", "", Barq,"", this, "", "");
		throw Barq;
	}  
 
  }
  
  /**
   * Se traen los datos financieros del cliente
   * @throws Exception
   */
  public void traedatos() throws Exception {
	  try{
		  String respuesta = "";
	     
	      // These session values drive the checks below. A null dispositivo throws on equals, and
	      // the outer catch handles it.
	      String estado = (String)getValueAt("s_IdEstCliente");
	      String CodigoUsuario = (String)getValueAt("s_IdClienteExt");
	      String dispositivo = (String)getValueAt("s_tip_dispositivo");
	      // For device "ND", a BbvaException with code "7777" is thrown and caught at once so that
	      // mode 3 reports it. The method then returns without loading data or setting a state.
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
	      // Only the response "1" goes on to load data. Any other response sets state "VALIDAR".
	      if(respuesta.equals("1")){
		 
		  FileReader fr = null;
		  BufferedReader br = null;
		  
	      
	      // The bundle key "PERSONAS" is joined directly to the file name, so the configured path
	      // must already end with a separator.
	      String ruta = PropertyResourceBundle.getBundle("configuracion")
		                .getString("PERSONAS");
		    File f=new File(ruta+"TCDF0001.TXT");
		    fr=new FileReader(f);
		    br=new BufferedReader(fr);
		  
		  String linea;
		  IndexedCollection icMovimientos = null;
		  KeyedCollection kcMovimientos;
		  
		  // "proce" is emptied first so that repeated calls do not pile up entries from earlier
		  // reads.
		  icMovimientos=(IndexedCollection)getElementAt("proce");                                                    
      	  icMovimientos.removeAll();
      	  
		  // Se cargan en "proce" las lineas del archivo que empiezan por 0685
		  try {
		  while((linea = br.readLine()) != null)
		  {
	        	    
			  // Only lines starting with "0685" become entries. Each entry is built from the
			  // list's subtag, with codpro taken from characters 9–10 and pro from index 28
			  // onward, trimmed. If setting codpro or pro throws, the catch sets pro alone, and
			  // the entry is added whenever that succeeds.
			  if( linea.startsWith("0685") ) 
			  {
				  
				  icMovimientos=(IndexedCollection)getElementAt("proce");                                                    
				  kcMovimientos=(KeyedCollection)DataElement.getExternalizer().convertTagToObject(icMovimientos.getElementSubTag());
		
				  try{
				  kcMovimientos.setValueAt("codpro", linea.substring(9,11));
				  kcMovimientos.setValueAt("pro", (linea).substring(28).trim());
				  }catch(Exception e){
					  kcMovimientos.setValueAt("pro", (linea).substring(28).trim());
					  }
				   
				  icMovimientos.addElement(kcMovimientos);
				  
			  }
		  }
		  } finally {
			  // Closing in finally releases the file even when a line fails to parse.
			  br.close();
		  }
		  
	      // om now holds the query OM. If it fails, mode 3 reports the error and the method
	      // returns with "proce" already filled but no state set.
	      om=creaOM("datos_financieros_om");
		      try {
		        ejecutarOM(om);
		      } catch (Exception e) {
		        ManejarExcepcion(3,"","","",e,"",this,"","");
		        return;
		      }
	      
	      
	      // Fields are read from the "datos_financieros_om-data.Salida" path and stored under the
	      // names that realiza later sends back.
	      setValueAt("INGRNOMI",getValueAt("datos_financieros_om-data.Salida.INGRNOMI"));
	      setValueAt("INGRVARS",getValueAt("datos_financieros_om-data.Salida.INGRVARS"));
	      setValueAt("INGROTRO",getValueAt("datos_financieros_om-data.Salida.INGROTRO"));
	      setValueAt("TOTINGR",getValueAt("datos_financieros_om-data.Salida.TOTINGR"));
	      setValueAt("DEDNOMIN",getValueAt("datos_financieros_om-data.Salida.DEDNOMIN"));
	      setValueAt("GTOSHIP",getValueAt("datos_financieros_om-data.Salida.GTOSHIP"));
	      setValueAt("GTOSALQ",getValueAt("datos_financieros_om-data.Salida.GTOSALQ"));
	      setValueAt("GTOSPRES",getValueAt("datos_financieros_om-data.Salida.GTOSPRES"));
	      setValueAt("DEUOTRA",getValueAt("datos_financieros_om-data.Salida.DEUOTRA"));
	      setValueAt("TOTEGRE",getValueAt("datos_financieros_om-data.Salida.TOTEGRE"));
	      setValueAt("DEPBACO",getValueAt("datos_financieros_om-data.Salida.DEPBACO"));
	      String fechaCorte = (String)getValueAt("datos_financieros_om-data.Salida.FECVTAS");
	      // An empty or null cut-off date becomes "0001-01-01" so the fixed substrings below do
	      // not fail. The value is read as year at 0–3, month at 5–6 and day at 8–9, so
	      // "0001-01-01" gives aniocorte "0001", mescorte "01" and diacorte "01". Any non-empty
	      // value shorter than 10 characters throws.
	      if(fechaCorte == null || fechaCorte.equals("")) {
		      fechaCorte = "0001-01-01";
	      }
  
		  setValueAt("diacorte",  fechaCorte.substring(8,10));
		  setValueAt("mescorte", fechaCorte.substring(5,7));
		  setValueAt("aniocorte", fechaCorte.substring(0,4));

	     setValueAt("VALVIVIE", getValueAt("datos_financieros_om-data.Salida.VALVIVIE"));
	     setValueAt("VALAUTO", getValueAt("datos_financieros_om-data.Salida.VALAUTO"));
	     setValueAt("OTROINM", getValueAt("datos_financieros_om-data.Salida.OTROINM"));
	     setValueAt("TOTACT", getValueAt("datos_financieros_om-data.Salida.TOTACT"));
	     setValueAt("OBLBANC", getValueAt("datos_financieros_om-data.Salida.OBLBANC"));
	     setValueAt("CUPOTARO", getValueAt("datos_financieros_om-data.Salida.CUPOTARO"));
	     setValueAt("EGREOTRO", getValueAt("datos_financieros_om-data.Salida.EGREOTRO"));
	     setValueAt("DEUCONI", getValueAt("datos_financieros_om-data.Salida.DEUCONI"));
	     setValueAt("TOTPAS", getValueAt("datos_financieros_om-data.Salida.TOTPAS"));
	     setValueAt("TOTPATRI", getValueAt("datos_financieros_om-data.Salida.TOTPATRI"));
	     setValueAt("PROCREC", getValueAt("datos_financieros_om-data.Salida.PROCREC"));
	     setValueAt("VENTANUA", getValueAt("datos_financieros_om-data.Salida.VENTANUA"));
	     
	     // JUST-OTROS and SITULABO are cast to String on the way in, so a non-String value throws
	     // into the outer catch.
	     String justotros = (String)getValueAt("datos_financieros_om-data.Salida.JUST-OTROS");
	     setValueAt("JUST-OTROS",justotros);
	     
	      String situlabo = (String) getValueAt("datos_financieros_om-data.Salida.SITULABO");
	      setValueAt("SITULABO",situlabo);
	      // State "1" is set only after every field has been copied.
	      setEstado("1");
	   
	      }else
		      setEstado("VALIDAR");
	  
	  }catch (Exception e) {
		  BbvaARQException Barq = ManejarExcepcion(1,"","","",e,"", this,"","");
	      ManejarExcepcion(4, "", "", "", Barq,"", this, "", "");
	      throw Barq;
	 }
	 
	     
  }
  
  /** 
   * Valida en caso de que se requieran los circuitos para actualizar los datos básicos
   * @throws Exception
   */
  public void valida() throws Exception{
      try{
    	  
    	  // The mode 2 check always runs. The mode 1 check runs only when s_respuesta_sol equals
    	  // "1". A null s_respuesta_sol throws, and the exception is traced, wrapped and rethrown.
    	  comprobarPass(2);
    	  
    	  if(((String)getValueAt("s_respuesta_sol")).equals("1")){
		    	  comprobarPass(1);
    	  }
      }catch(Exception e){
              // The error is traced at level 64 before wrapping, which the other methods do not
              // do.
              Trace.trace(64, "", "Error en valida() de valida. " + e.toString());
              BbvaARQException Barq = ManejarExcepcion(1,"","","",e,"", this,"","");
              ManejarExcepcion(4, "", "", "", Barq,"", this, "", "");
              throw Barq;
             
      }
      
  }
  
  
}
