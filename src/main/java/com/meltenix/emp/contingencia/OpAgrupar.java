/*
 * Two operation steps over the audit and archive tables. continuar loads every TTLNEAUD row
 * stamped on the day in the context field "fecha" into the "ListaUsuarios" list, one keyed record
 * per row, then sets state "2". inicio rewrites TLSB.BDFVJ019S000.OUT under /remote/BUZONES_CO/.
 * It writes a header, then for each TLNEARC row a start record, the referenced file's lines and an
 * end record, and finally a closing record; it then runs "envio_conti_om" and sets state "1". Each
 * step opens and closes its own connection.
 */
package com.meltenix.emp.contingencia;

import com.meltenix.ii.sf.base.BbvaARQException;
import com.meltenix.ii.sf.modelo.ConsultaBD;
import com.meltenix.ii.sf.operacion.OpGestion;
import com.ibm.dse.base.DataElement;
import com.ibm.dse.base.IndexedCollection;
import com.ibm.dse.base.KeyedCollection;
import com.ibm.dse.base.Trace;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class OpAgrupar extends OpGestion {

    public OpAgrupar() {
        super();
    }


  /**
   * State "2" is set only after all rows are copied. Any failure is rethrown as ARQ0300527,
   * carrying the SQLState for database errors or the message text otherwise.
   */
  public void continuar ( ) throws Exception {

    boolean correcto = false;

    Connection conn = null;
    PreparedStatement stm = null;
    ResultSet rs = null;
    KeyedCollection datos = null;
    String _sqlConsultaAuditoria = 
    "SELECT COD_USUA,ACCION,COD_NEWUSU,COD_REFERENCIA,COD_VALOR,COD_REGISTROS, COD_TIPO,TIMESTAMP FROM TLNE.TTLNEAUD where TIMESTAMP >= ? and TIMESTAMP <= ?";
    
    String _sqlAltaAUD = 
    "INSERT INTO TLNE.TTLNEAUD (COD_USUA,ACCION,COD_NEWUSU,COD_REFERENCIA,COD_VALOR,COD_REGISTROS, COD_TIPO,TIMESTAMP) VALUES(?, ?, ?, ?, ?,?,?,CURRENT TIMESTAMP)";

    try {

      datos = (KeyedCollection)KeyedCollection.readObject("GlobalComun");
      conn = ConsultaBD.getConexionBBVNet();

      IndexedCollection icMovimientos = 
        ((IndexedCollection)this.getElementAt("ListaUsuarios"));
      // Cleared first so that a repeated call replaces the earlier rows rather than appending to
      // them.
      icMovimientos.removeAll();

      stm = conn.prepareStatement(_sqlConsultaAuditoria);
      
      String horai = "-00.00.00.000000";
      String horaf = "-23.59.59.999999";
     
      String fecha = (String)this.getValueAt("fecha");
      
      // Rango de timestamps que cubre el dia indicado
      stm.setString(1,fecha+horai);
      // Both bounds are inclusive and reuse fecha exactly as given, so it must already match the
      // date part of the column's timestamp format.
      stm.setString(2,fecha+horaf);

      rs = stm.executeQuery();
      while(rs.next()){ 
     
        String usua = rs.getString(1);
        String accion = rs.getString(2);
        String usuanew = rs.getString(3);
        String ref = rs.getString(4);
        String valor = rs.getString(5);
        String registros = rs.getString(6);
        String tipo = rs.getString(7);
        String time = rs.getString(8);

          // Each row gets a fresh record built from the list's element definition; setValueAt
          // fails if any of the eight keys below is not defined there.
          KeyedCollection kcMovimiento = 
            (KeyedCollection)DataElement.getExternalizer().convertTagToObject(icMovimientos.getElementSubTag());


            kcMovimiento.setValueAt("usua",usua);
            kcMovimiento.setValueAt("accion",accion);
            kcMovimiento.setValueAt("user",usuanew);
            kcMovimiento.setValueAt("referencia",ref);
            kcMovimiento.setValueAt("valor",valor);
            kcMovimiento.setValueAt("registros",registros);
            kcMovimiento.setValueAt("tipo",tipo);
            kcMovimiento.setValueAt("timestamp",time);

            icMovimientos.addElement(kcMovimiento);
      }
    this.setEstado("2");
    } catch (SQLException aSQLExc) {
      Trace.trace(8, "",aSQLExc.toString());
      throw new BbvaARQException ("ARQ0300527","03",aSQLExc.getSQLState(),aSQLExc);
    } catch (Exception aExc) {
      Trace.trace(8, "",aExc.toString());
      aExc.printStackTrace();
      throw new BbvaARQException ("ARQ0300527","03",aExc.toString(),aExc); 
    } finally {
      // Closing the statement also closes its ResultSet. An error while closing throws a new
      // exception that hides any earlier one.
      try { if (stm != null) stm.close(); }
      catch(SQLException aSQLExcII) {
        throw new BbvaARQException("ARQ0300700","03",aSQLExcII.getSQLState(),aSQLExcII);
      }
      try { if (conn != null) if (!conn.isClosed()) conn.close(); }
      catch(SQLException aSQLExcIII) { 
        throw new BbvaARQException("ARQ0300710","03",aSQLExcIII.getSQLState(),aSQLExcIII); 
      }
    }
  }
  
   public void inicio ( ) throws Exception {   
   

    boolean correcto = false;

  
    Connection conn = null;
    PreparedStatement stm = null;
    ResultSet rs = null;
    KeyedCollection datos = null;
    
    String path = "/remote/BUZONES_CO/";
    
    String _sqltabla = 
    "SELECT COD_BUZON,COD_REFERENCIA,NOM_ARCHIVO,EXTENSION,FECHA,PATH FROM TLNE.TLNEARC ";
    
    String _sqltablaborrado = 
    "DELETE  FROM TLNE.TLNEARC ";
    
    datos = (KeyedCollection)KeyedCollection.readObject("GlobalComun");  
    FileWriter escribir = null;
    String _sqlAltaAUD = 
    "INSERT INTO TLNE.TTLNEAUD (COD_USUA,ACCION,COD_NEWUSU,COD_REFERENCIA,COD_VALOR,COD_REGISTROS, COD_TIPO,TIMESTAMP) VALUES(?, ?, ?, ?, ?,?,?,CURRENT TIMESTAMP)";

    try {
      conn = ConsultaBD.getConexionBBVNet();
      
      // Deleting and then opening in append mode makes every run start from an empty file. If the
      // file does not exist, delete just returns false.
      boolean existeFich = new File(path +"TLSB.BDFVJ019S000.OUT").delete();
      File archivo = new File(path +"TLSB.BDFVJ019S000.OUT");
      escribir = new FileWriter(archivo, true);
      String registro = "";
      String h = "";

      String patron = "yyyyMMdd";
      SimpleDateFormat formato = new SimpleDateFormat(patron);
      // Today's date as eight digits (year, month, day), shared by the header and the closing
      // record.
      String fecha= formato.format(new Date());
       
      // Registro de cabecera del fichero agrupado
      String cabecera = "S*00"+fecha+"0082ARH02001249";
      
      escribir.write(cabecera + "\n");
      
      stm = conn.prepareStatement(_sqltabla);

      rs = stm.executeQuery();   
    
      while(rs.next()){ 
        registro = "";
        
        String codbuzon = rs.getString(1);
        String codref = rs.getString(2);
        String name = rs.getString(3);
        String ext = rs.getString(4);
        String timestamp = rs.getString(5);
        String pathbd = rs.getString(6);
        
        // A name without a dot makes indexOf return -1, so substring throws and the whole run
        // fails through the outer catch.
        String nombreSinExtension = name.substring(0,name.indexOf("."));
        
        int taman = nombreSinExtension.length();
        String a = "        ";
        
        // Padding width: a five-character base name gives 8 - 5 = 3 spaces. A base name longer
        // than eight characters makes it negative, and the substring call throws.
        taman = 8 - taman;
        a = a.substring(0,taman) + nombreSinExtension;
        
        // Cada archivo se envuelve entre un registro de inicio (S*10) y uno de fin (S*90)
        registro = "S*1000260082" + codref + "            "+ nombreSinExtension + "."+ ext + "." + ext;
        
        escribir.write(registro + "\n");
        
        h = "";
        FileReader lector = null;
        try{
              
            // The source path is the PATH column, then a slash, then NOM_ARCHIVO.
            lector = new  FileReader(pathbd+"/"+name);
            
            BufferedReader contenido = new BufferedReader(lector);
            
            String linea="";
            
            while ((linea=contenido.readLine())!=null){
              escribir.write(linea + "\n");
              // h ends up holding indexes 47 to 54 of the last line that is at least 55 characters
              // long; shorter lines leave it unchanged.
              if (linea.length() >= 55) h = linea.substring(47,55);
            }
          }
        catch(Exception e){
        }
        finally { if (lector != null) lector.close(); }
        // A file that cannot be opened or read is skipped silently. Its end record is still
        // written, with h empty or taken from lines read before the failure.
        registro = "";
  
        registro = "S*9000260082" + codref + "            "+ nombreSinExtension + "."+ ext + "." + ext + h;
        
       escribir.write(registro + "\n");
      
      }

      String cierre = "S*99"+fecha+"0082ARH02001249";
      
      escribir.write(cierre + "\n");
      

      // Closed before envio_conti_om runs so that every record is on disk; the repeat close in
      // finally then has no effect.
      escribir.close();
      
      om = creaOM("envio_conti_om");
      ejecutarOM(om);
      
      // Reached only when the send succeeds; anything thrown above is converted by
      // tipificarExcepcion.
      this.setEstado("1");
    } catch (Exception aSQLExc) {
      throw BbvaARQException.tipificarExcepcion(null, aSQLExc);
    } finally {
      try { if (escribir != null) escribir.close(); }
      catch(java.io.IOException aIOExc) { }
      try { if (stm != null) stm.close(); }
      catch(SQLException aSQLExcII) {
        throw new BbvaARQException("ARQ0300700","03",aSQLExcII.getSQLState(),aSQLExcII);
      }
      try { if (conn != null) if (!conn.isClosed()) conn.close(); }
      catch(SQLException aSQLExcIII) { 
        throw new BbvaARQException("ARQ0300710","03",aSQLExcIII.getSQLState(),aSQLExcIII); 
      }
    }
}



}
