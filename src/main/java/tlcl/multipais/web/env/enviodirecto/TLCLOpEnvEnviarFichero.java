/*
 * Validates an uploaded fixed-width file against the record count and total amount the caller
 * declared, then records the upload in the database. The file is read line by line, the totals are
 * compared, and on mismatch the file is deleted and the outcome is marked as failed. In both cases
 * an audit row and an item row are inserted over one connection, and an archive row is added only
 * when validation passed. Any error is held and rethrown after the database steps, and a finally
 * block closes the reader, statement and connection.
 */
package tlcl.multipais.web.env.enviodirecto;

import com.meltenix.ii.sf.base.BbvaARQException;
import com.meltenix.ii.sf.modelo.ConsultaBD;
import com.meltenix.ii.sf.operacion.OpGestion;
import com.ibm.dse.base.KeyedCollection;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TLCLOpEnvEnviarFichero extends OpGestion {

	/**
	 * Reads its inputs (tipoOrden, nombreCompletoFichero, path, s_registros, s_valor,
	 * s_IdClienteExt, s_cod_buzon) from the operation context and writes descripcion, registros
	 * and valor back to it.
	 */
	public void lanzarValidacion() throws BbvaARQException {
		File						archivo 								= null;
		FileReader 			fr     									= null;
		BufferedReader	br     									= null;
		boolean						correcto								= false;
    Connection conn                   = null;
    PreparedStatement stm             = null;
    ResultSet rs                      = null;
    KeyedCollection datos             = null;
    String                            _sqlAltaUsuario             = "UPDATE TLNE.TTLNEUHI SET EST_USUARIO=?,ID_BANNER=? WHERE COD_USUAINT=?";
    String                            _sqlAltaAUD         =   "INSERT INTO TLNE.TTLNEAUD (COD_USUA,ACCION,COD_NEWUSU,COD_REFERENCIA,COD_VALOR,COD_REGISTROS, COD_TIPO,TIMESTAMP) VALUES(?, ?, ?, ?, ?,?,?,CURRENT TIMESTAMP)";
    String                            _sqlARC 							  = "INSERT INTO TLNE.TLNEARC (COD_BUZON,COD_REFERENCIA,NOM_ARCHIVO,EXTENSION,FECHA,PATH) VALUES( ?, ?, ?, ?,?,?)";
    String                            _sqlAND                     = "INSERT INTO BDBZ.TBDBZITE (QNU_COPIA2,DES_PATH,DES_REFERENC,DES_TIPFICHE,DES_NOMBRE, DES_NOMFICHE,COD_COMREFEX,TIM_TIMESTAM,COD_TIPDATO2,DES_EMISOR,FEC_ENVIO,HMS_ENVIO1,QNU_SIZE,DES_USUFIRMA,DES_CABECER1,COD_BANCOPR,COD_SUBPRODU,COD_PRODSERV,AUD_USUARIO,AUD_FMODIFIC,QTY_CONSOLID) VALUES( ?, ?, ?, ?,?,?,?,CURRENT TIMESTAMP,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		String path=null;
		String noma=null;
		int fallo=0;
		Exception errorValidacion=null;
		try{
			setValueAt("descClaseOrd",getValueAt("tipoOrden"));
			noma=(String)getValueAt("nombreCompletoFichero");
			path=(String)getValueAt("path");
			archivo = new File (path + "/" + noma);
			fr = new FileReader (archivo);
			br = new BufferedReader(fr);
			String linea;
			int cont=0;
			double valor=0;
			// count records of type x21 and add up the amounts (in cents) of records of type x91
			while((linea=br.readLine())!=null){
				// The count covers lines whose first three characters are 121, 221, 321, 421 or
				// 521, and a line may match neither group.
				if(linea.startsWith("521")||linea.startsWith("221")||linea.startsWith("421")||linea.startsWith("121")||linea.startsWith("321")){
					cont++;
				}
				if(linea.startsWith("591")||linea.startsWith("291")||linea.startsWith("491")||linea.startsWith("191")||linea.startsWith("391")){
					// The amount sits in columns 24 to 38 (15 characters), so a shorter amount
					// line throws and ends validation through the catch below.
					valor=Double.parseDouble(linea.substring(24,39))+valor;
				}
			}
			// Example: amount fields 000000000012345 and 000000000000055 sum to 12400, giving
			// 124.0.
			valor=valor/100;
			String cantidad= ((String)getValueAt("s_registros"));
			int can=Integer.parseInt(cantidad);
			double val=Double.parseDouble(((String)getValueAt("s_valor")));
			
			// Both the count and the amount must equal the declared values exactly, and s_valor
			// must already be in units, e.g. "124.0" or "124".
			if(can==cont && valor==val){
				setValueAt("descripcion","La cantidad de registros y valor  OK"); 
				setValueAt("registros",Integer.toString(cont));
				setValueAt("valor",Double.toString(valor));
				fallo=0;
				fr.close();
			}
			else{
				setValueAt("descripcion","La cantidad de registros y/o Valor NO es Valido archivo Descartado"); 
				// On mismatch the declared values, not the computed ones, are reported back.
				setValueAt("registros",Integer.toString(can));
				setValueAt("valor",Double.toString(val));
				fr.close();
				// The reader is closed first so the file can be deleted.
				archivo.delete();
				fallo=1;
			}
			setEstado("0");
            datos = (KeyedCollection) KeyedCollection.readObject("GlobalComun");
            // The connection is opened after the outcome is known, so the audit row below is
            // written for passing and failing files alike.
            conn = ConsultaBD.getConexionBBVNet();
            stm = conn.prepareStatement(_sqlAltaAUD);            
            // The user code is characters 6 to 11 of s_IdClienteExt plus everything from index 15,
            // so an id shorter than 15 characters throws.
            String user=new StringBuffer(((String)getValueAt("s_IdClienteExt")).substring(6,12)).append(((String)getValueAt("s_IdClienteExt")).substring(15)).toString();
            stm.setString(1,user);
            if(fallo==1)
            	stm.setString(2,"Envio Archivo Fallido");
            else
            	stm.setString(2,"Envio Archivo");
            stm.setString(3, "");
            stm.setString(4, ((String)getValueAt("s_cod_buzon")).substring(8));
            stm.setString(5, Double.toString(valor));
            stm.setString(6, Integer.toString(cont));
            stm.setString(7, (String)getValueAt("tipoOrden"));
            stm.execute();
            stm.close();
            // This item row is also inserted when validation failed.
            stm = conn.prepareStatement(_sqlAND);
            String patron = "yyyy-MM-dd";
            SimpleDateFormat formato = new SimpleDateFormat(patron);
            stm.setInt(1, 1);
            stm.setString(2, path);
            stm.setString(3, "");
            stm.setString(4, "");
            // The last four characters are taken as the extension, e.g. "pago.txt" gives name
            // "pago" and extension ".txt".
            stm.setString(5, noma.substring(0, noma.length()-4));
            stm.setString(6, noma);
            stm.setString(7, noma.substring(noma.length()-4));
            stm.setString(8,"");
            stm.setString(9, (String)getValueAt("s_cod_buzon"));
            stm.setString(10, formato.format(new Date()));
            patron = "HH:mm:ss";
            stm.setString(11, new SimpleDateFormat(patron).format(new Date()));
            // After a failed validation the file is already deleted, and File.length then returns
            // 0.
            stm.setDouble(12, archivo.length());
            stm.setString(13,"");
            stm.setString(14,"");
            stm.setInt(15,0);
            stm.setInt(16,0);
            stm.setInt(17,0);
            stm.setString(18,"fsadm01");
            stm.setString(19, formato.format(new Date()));
            stm.setInt(20,0);
            stm.execute();
        } catch (Exception ex) {
          // The exception is kept, not thrown, so the next block can rethrow it through
          // tipificarExcepcion while finally still runs.
          errorValidacion=ex;
        }
		
	try{
		if(errorValidacion!=null)
			throw errorValidacion;
		if(fallo!=1){
			// Closes the item statement before the variable is reused for the archive insert.
			stm.close();
			stm = conn.prepareStatement(_sqlARC);            
			String patron = "yyyy-MM-dd";
			SimpleDateFormat formato = new SimpleDateFormat(patron);
			stm.setString(1, (String)getValueAt("s_cod_buzon"));
			stm.setString(2, ((String)getValueAt("s_cod_buzon")).substring(8));
			stm.setString(3, noma);
			// Takes the three characters after the first dot, e.g. "pago.txt" gives "txt".
			stm.setString(4, noma.substring(noma.indexOf(".")+1,noma.indexOf(".")+4));
			stm.setString(5, formato.format(new Date()));
			stm.setString(6,path);				
			stm.execute();
		}
	} catch (Exception ex) {
		throw BbvaARQException.tipificarExcepcion(null, ex);
	} finally {
		  try {
			if(fr!=null)
			  fr.close();
		  } catch (Exception ignore) {
		  }
		  try {
			if (stm != null)
				stm.close();
		  } catch (java.sql.SQLException aSQLExcII) {
			  // An exception thrown here replaces any exception already leaving the method.
			  throw new BbvaARQException("ARQ0300700", "03", aSQLExcII.getSQLState(),aSQLExcII);
		  }
		  try {
			  // The connection is closed only when it was opened and is still open.
			  if(conn!=null &&!conn.isClosed())
				conn.close();
		  } catch (java.sql.SQLException aSQLExcIII) {
			  throw new BbvaARQException("ARQ0300710", "03", aSQLExcIII.getSQLState(),aSQLExcIII);
		  }
		}
		
	}
}
