/*
 * Runs a questionnaire check before the basic-data page when the session's s_eai_tjc_estado is
 * "SINTJC"; any other value goes straight to state "1". inicio queries "consulta_evidente_om",
 * stores the questionnaire ids, builds the reply frame "tramaResp", resets the counter "Num" to 1,
 * loads the questions through evidente and sets state "3". preguntasPW runs once per answer and
 * appends it to the frame. After the last answer it sends the frame through
 * "respuesta_evidente_om": approval sets state "1", a rejection increments "intentos" and reloads
 * a new questionnaire, and past two rejections the state becomes "ERROR". evidente reads the om
 * left by the latest query, so it must run before om is replaced.
 */
package com.meltenix.bc.col.web.personas;

import com.meltenix.ii.sf.base.BbvaARQException;
import com.meltenix.ii.sf.base.BbvaNGException;
import com.meltenix.ii.sf.operacion.OpGestion;
import com.ibm.dse.base.Context;
import com.ibm.dse.base.DSEInvalidRequestException;
import com.ibm.dse.base.DataElement;
import com.ibm.dse.base.IndexedCollection;
import com.ibm.dse.base.KeyedCollection;
import com.ibm.dse.base.Trace;

import java.io.IOException;
import java.util.Enumeration;

public class OpDatosBasicos extends OpGestion {
      /**
       * Constructor
       */
    public OpDatosBasicos() {
        super();
    }

      /**
       * Constructor
       * @param anOperationName
       * @throws IOException
       */
    public OpDatosBasicos(String anOperationName) throws IOException {
        super(anOperationName);
    }
      /**
       * Constructor
       * @param anOperationName
       * @param aParentContext
       * @throws IOException
       * @throws DSEInvalidRequestException
       */
    public OpDatosBasicos(String anOperationName, Context aParentContext) throws IOException, DSEInvalidRequestException {
        super(anOperationName, aParentContext);
    }

      /**
       * Metodo que se ejecuta al cargar la pagina, consulta si el cliente requiere realizar un cuestionario evidente
       */
    public void inicio() throws Exception{
      // Padding sources: 15 spaces for numregis and 8 zeros for the questionnaire id.
      String rellenoNumregis = "               ";
      String rellenoIdcuest = "00000000";
      int numId = 0;
      String indTjCoordenadas = "";
      
      // This method has no try, so a null state value or any later exception propagates to the
      // caller.
      indTjCoordenadas = (String) getValueAt("s_eai_tjc_estado");
      if(indTjCoordenadas.equals("SINTJC")) {
    	  
          // The context question list is cleared so that evidente fills it with only this
          // questionnaire's questions.
          om=creaOM("consulta_evidente_om");
          ((IndexedCollection)getElementAt("Preguntas.ListaPreguntas")).removeAll();
          
          // The first query sends BASUNPRO "3" and BASUNASO "A". The retry in preguntasPW sends
          // "P" and leaves BASUNASO unset.
          om.setValueAt("Entrada.BASUNPRO","3");
          om.setValueAt("Entrada.BASUNASO","A");
          om.setValueAt("Entrada.BPALACCE",getValueAt("s_IdCliente"));
          try{
            ejecutarOM(om);
          }catch (Exception e) {
            // On failure, mode 3 reports the error and the method returns without setting a state.
            ManejarExcepcion(3,"","","",e,"",this,"","");
              return;
          }
          setValueAt("IdcuestionarioPr",om.getValueAt("Salida.IDCUESTIONARIO"));
          setValueAt("NumeropregPr",om.getValueAt("Salida.NUMEROPREG"));
          setValueAt("NumregisPr",om.getValueAt("Salida.NUMREGIS"));
          //trama 
          String idcuest = ((String)om.getValueAt("Salida.IDCUESTIONARIO")).trim();
          String numregis = (String)om.getValueAt("Salida.NUMREGIS");
          numId = idcuest.length();
          numId = 8 - numId;
          idcuest = rellenoIdcuest.substring(0,numId) + idcuest;
          numId = numregis.length();
          numId = 15 - numId;
          numregis = rellenoNumregis.substring(0,numId) + numregis;
          // The frame starts as "1" + NUMDOC + the 8-character id + the 15-character numregis.
          // preguntasPW appends each answer after it.
          String tramresp ="1"+(String)om.getValueAt("Salida.NUMDOC")+idcuest+ numregis;
          setValueAt("tramaResp",tramresp);
          //Contador numillero
          setValueAt("Num",new Integer(1));
          // evidente reads the question list from this om, so it runs before any other OM replaces
          // it.
          evidente();
          setEstado("3");
        }else{
          setEstado("1");
        }
   }

      /**
       * Pasa al estado inicial de la pagina
       * @throws Exception
       */
   public void inicio2()throws Exception{
        // Goes straight to state "1" with no questionnaire.
        setEstado("1");
   }


   /**
    * Agrega la respuesta actual a la trama y, al responder la ultima pregunta, valida el cuestionario evidente
    * @throws Exception
    */
   public void preguntasPW()throws Exception{
     String rellenoNumregis = "               ";
     String rellenoIdcuest = "00000000";
     int numId = 0;
        try{
          String prg=(String)getValueAt("preg");
          String resp=(String)getValueAt("resp");
          String trama="";
          // "Num" is the question being answered, so siguientePregunta is the next one. With
          // NumeropregPr "5", answers 1–4 only append and advance "Num". When "Num" is 5,
          // siguientePregunta is 6, which is greater than 5, so the fifth answer is appended and
          // the frame is sent.
          int siguientePregunta=((Integer)getValueAt("Num")).intValue();
          siguientePregunta++;
          String ordentpreg =(String)getValueAt("ordenpreg");
          String numpreg = ((String)getValueAt("NumeropregPr")).trim();
          int intentos;
          // NumeropregPr is trimmed before parsing. A non-numeric value throws
          // NumberFormatException, which the outer catch wraps.
          int numPreguntas = Integer.parseInt(numpreg);
          String idcuest;
          String numregis ;
          if(siguientePregunta > numPreguntas ) {
                trama = (String)getValueAt("tramaResp");
                trama = trama + ordentpreg+resp;
                setValueAt("tramaResp",trama);

                om=creaOM("respuesta_evidente_om");
                // The complete frame is sent with BLIBRE01 "3".
                om.setValueAt("respuesta_evidente_om-data.Entrada.BTRAMAMQ",trama);
                om.setValueAt("respuesta_evidente_om-data.Entrada.BLIBRE01","3");
                 try{
                     ejecutarOM(om);
                 }catch(Exception e){
                   
                   // A failed send goes straight to state "ERROR" without calling
                   // ManejarExcepcion.
                   setEstado("ERROR");
                   return;
                 }
              //si es buena o mala respuesta
              if(om.getValueAt("Salida.CODRTA").equals("00") && om.getValueAt("Salida.CODAPRO").equals("00"))
              {
                  // Approval requires both CODRTA and CODAPRO to be "00".
                  setEstado("1");
                  return;
              }
              else
              {
                  // "intentos" is kept as a string, so it is parsed, incremented and written back.
                  // Starting from "0", the third rejection makes it 3, which is greater than 2,
                  // and ends in "ERROR".
                  intentos = Integer.parseInt((String)getValueAt("intentos"));
                  intentos++;
                  setValueAt("intentos",Integer.toString(intentos));
                  if(intentos>2)
                  {
                      setEstado("ERROR");
                      return;
                  }
                  //lo lleno nuevamente de preguntas para corra el cuestionario
                    om=creaOM("consulta_evidente_om");
                    ((IndexedCollection)getElementAt("Preguntas.ListaPreguntas")).removeAll();

                    // The retry query sends BASUNPRO "P", then rebuilds the ids, frame and counter
                    // exactly as inicio does.
                    om.setValueAt("Entrada.BASUNPRO","P");
                    om.setValueAt("Entrada.BPALACCE",getValueAt("s_IdCliente"));
                    try{
                      ejecutarOM(om);
                    }catch (Exception e) {
                        setEstado("ERROR");
                      return;
                    }
                    setValueAt("IdcuestionarioPr",om.getValueAt("Salida.IDCUESTIONARIO"));
                    setValueAt("NumeropregPr",om.getValueAt("Salida.NUMEROPREG"));
                    setValueAt("NumregisPr",om.getValueAt("Salida.NUMREGIS"));
                    //trama
                    idcuest = ((String)om.getValueAt("Salida.IDCUESTIONARIO")).trim();
                    numregis = (String)om.getValueAt("Salida.NUMREGIS");
                    numId = idcuest.length();
                    numId = 8 - numId;
                    idcuest = rellenoIdcuest.substring(0,numId) + idcuest;
                    numId = numregis.length();
                    numId = 15 - numId;
                    numregis = rellenoNumregis.substring(0,numId) + numregis;
                    String tramresp ="1"+(String)om.getValueAt("Salida.NUMDOC")+idcuest+ numregis;

                    setValueAt("tramaResp",tramresp);
                    //Contador numillero
                    setValueAt("Num",new Integer(1));
                    // evidente reloads the questions of the new questionnaire, and state "3" shows
                    // them again.
                    evidente();
                    setEstado("3");
                    return;
              }

          }else {
              // For an intermediate answer, the order and answer are appended and "Num" advances.
              // No state is set here.
              trama = (String)getValueAt("tramaResp");
              trama = trama + ordentpreg+resp;
              setValueAt("tramaResp",trama);
              setValueAt("Num",new Integer(siguientePregunta));
           }
        }catch (Exception e) {
            // BbvaNGException passes through unchanged. Other exceptions are wrapped by mode 1 and
            // thrown without the mode 4 call the other methods make.
            if( e instanceof BbvaNGException )
                throw e;
            else {
                BbvaARQException Barq= ManejarExcepcion(1,"","","",e,"", this,"","");
                throw Barq;
            }
        }
    }
    
   /**
    * Metodo que se ejecuta el cargar el cuestionario evidente
    * @throws Exception
    */
   public void evidente() throws Exception{
        try{
          // ic is the question list in the last query's om, and icPreguntas is the context list
          // the page shows.
          IndexedCollection ic = (IndexedCollection)om.getElementAt("Preguntas.ListaPreguntas");
          IndexedCollection icPreguntas=(IndexedCollection)getElementAt("Preguntas.ListaPreguntas");
          KeyedCollection kc;
          KeyedCollection kcPreguntas;
          Enumeration en = ic.getEnumeration();
          while (en.hasMoreElements()) {
              kc = (KeyedCollection) en.nextElement();
              // For each question, an entry is built from the context list's subtag and filled
              // from the source fields.
              kcPreguntas=(KeyedCollection)DataElement.getExternalizer().convertTagToObject(icPreguntas.getElementSubTag());
              kcPreguntas.setValueAt("Oredenpreg",kc.getValueAt("Oredenpreg"));
              kcPreguntas.setValueAt("Idpregunta",kc.getValueAt("Idpregunta"));
              kcPreguntas.setValueAt("Opcionok",kc.getValueAt("Opcionok"));
              kcPreguntas.setValueAt("Pesopreg",kc.getValueAt("Pesopreg"));
              kcPreguntas.setValueAt("Textopreg",kc.getValueAt("Textopreg"));
              kcPreguntas.setValueAt("Idrta1",kc.getValueAt("Idrta1"));
              kcPreguntas.setValueAt("Texrta1",kc.getValueAt("Texrta1"));
              kcPreguntas.setValueAt("Idrta2",kc.getValueAt("Idrta2"));
              kcPreguntas.setValueAt("Texrta2",kc.getValueAt("Texrta2"));
              // A null Texrta3–Texrta8 in the source entry is replaced with an empty string before
              // it is read.
              if (kc.getValueAt("Texrta3")==null) kc.setValueAt("Texrta3","");
                  kcPreguntas.setValueAt("Idrta3",kc.getValueAt("Idrta3"));
              kcPreguntas.setValueAt("Texrta3",kc.getValueAt("Texrta3"));
              kcPreguntas.setValueAt("Idrta4",kc.getValueAt("Idrta4"));
              if (kc.getValueAt("Texrta4")==null) kc.setValueAt("Texrta4","");
              kcPreguntas.setValueAt("Texrta4",kc.getValueAt("Texrta4"));
              kcPreguntas.setValueAt("Idrta5",kc.getValueAt("Idrta5"));
              if (kc.getValueAt("Texrta5")==null) kc.setValueAt("Texrta5","");
                  kcPreguntas.setValueAt("Texrta5",kc.getValueAt("Texrta5"));
              kcPreguntas.setValueAt("Idrta6",kc.getValueAt("Idrta6"));
              if (kc.getValueAt("Texrta6")==null) kc.setValueAt("Texrta6","");
                   kcPreguntas.setValueAt("Texrta6",kc.getValueAt("Texrta6"));
              kcPreguntas.setValueAt("Idrta7",kc.getValueAt("Idrta7"));
              if (kc.getValueAt("Texrta7")==null)  kc.setValueAt("Texrta7","");
                   kcPreguntas.setValueAt("Texrta7",kc.getValueAt("Texrta7"));
              kcPreguntas.setValueAt("Idrta8",kc.getValueAt("Idrta8"));
              if (kc.getValueAt("Texrta8")==null)  kc.setValueAt("Texrta8","");
                  kcPreguntas.setValueAt("Texrta8",kc.getValueAt("Texrta8"));

              icPreguntas.addElement(kc);
          }
       }catch (Exception e) {
            Trace.trace(64, "", "Error en recogerMovimientos() de OPComprasEspTarje. " + e.toString());
            // Failures are wrapped by mode 1, passed through mode 4 and rethrown. inicio calls
            // this method without a try, so the exception reaches inicio's caller.
            BbvaARQException Barq= ManejarExcepcion(1,"","","",e,"", this,"","");
            ManejarExcepcion(4, "", "", "", Barq,"", this, "", "");
            throw Barq;
       }

  }

}
