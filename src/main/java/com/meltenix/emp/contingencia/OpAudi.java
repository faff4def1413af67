/*
 * Fills the "ListaUsuarios" list with one day's audit rows and, in its first step, marks the
 * operation with an error code. continuar queries TTLNEAUD between the start and end of the day
 * given in "fecha", adds one keyed record per row and sets state "2". inicio sets "Error" to "A"
 * and state "1". continuar opens and closes its own connection, so the two steps share only the
 * operation's context fields.
 */
package com.meltenix.emp.contingencia;

import com.meltenix.ii.sf.base.BbvaARQException;
import com.meltenix.ii.sf.modelo.ConsultaBD;
import com.meltenix.ii.sf.operacion.OpGestion;
import com.ibm.dse.base.DSEInvalidArgumentException;
import com.ibm.dse.base.DSEObjectNotFoundException;
import com.ibm.dse.base.DataElement;
import com.ibm.dse.base.IndexedCollection;
import com.ibm.dse.base.KeyedCollection;
import com.ibm.dse.base.Trace;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class OpAudi extends OpGestion {

    public OpAudi() {
        super();
    }
    

  
  /**
   * Failures are wrapped in BbvaARQException ARQ0300527, with the SQLState for database errors and
   * the message text for others; in that case state "2" is not set.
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
      // Emptied first so that a rerun with another date shows only that day's rows.
      icMovimientos.removeAll();

      stm = conn.prepareStatement(_sqlConsultaAuditoria);
      
      String horai = "-00.00.00.000000";
      String horaf = "-23.59.59.999999";
     
      String fecha = (String)this.getValueAt("fecha");
      
      // Rango de timestamps que cubre el dia indicado
      stm.setString(1,fecha+horai);
      // The bounds run from midnight to the last microsecond of the day, and both ends are
      // inclusive.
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

          // A new record is made from the list's element definition for each row, so entries never
          // share one object.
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
      // exception that replaces any earlier one.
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
  
   /**
    * If "Error" is missing or rejects the value, the exception is only printed, and state "1" is
    * still set.
    */
   public void inicio (  ) { 
     
     try
        {
            this.setValueAt("Error", "A");
        }
        catch(DSEObjectNotFoundException e)
        {
            e.printStackTrace();
        }
        catch(DSEInvalidArgumentException e)
        {
            e.printStackTrace();
        }
        
      this.setEstado("1");
   }

}
