/*
 * Fills ListaUsuarios with every TTLNEUHI user whose EST_USUARIO is D, O or A. Each stored
 * internal code is turned back into the code users enter, and each role letter into a readable
 * name. The list is rebuilt on each call to inicio, which sets state "1" only after all rows load.
 * A failure stops the load midway and is rethrown as BbvaARQException with code ARQ0300527.
 */
package com.meltenix.emp.contingencia;

import com.meltenix.ii.sf.base.BbvaARQException;
import com.meltenix.ii.sf.modelo.ConsultaBD;
import com.meltenix.ii.sf.operacion.OpGestion;
import com.ibm.dse.base.DataElement;
import com.ibm.dse.base.IndexedCollection;
import com.ibm.dse.base.KeyedCollection;
import com.ibm.dse.base.Trace;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class OpAdminC extends OpGestion
{

	/**
	 * Metodo Constructor sin parametros
	 */
	public OpAdminC()
	{
	}
	/**
	 * Inicializar: carga en ListaUsuarios los usuarios con rol Auditor, Operador o Administrador.
	 */
	public void inicio() throws Exception
	{
	
    boolean correcto=false;
      Connection conn= null;
      PreparedStatement stm = null;
      ResultSet rs = null;
      KeyedCollection datos = null;
  String _sqlConsultaUsuarios = "SELECT COD_USUAINT,COD_USUAEXT,EST_USUARIO,AUD_FMODIFIC,AUD_USUARIO,ID_USUARIO, "   +
                           "FECHA_LAS,ID_BANNER FROM TLNE.TTLNEUHI WHERE EST_USUARIO  = ? OR EST_USUARIO  = ? OR EST_USUARIO  = ? ";
  try{


		datos = (KeyedCollection) KeyedCollection.readObject("GlobalComun");

    conn = ConsultaBD.getConexionBBVNet();

    IndexedCollection icMovimientos =(IndexedCollection)getElementAt("ListaUsuarios");
    // Clearing first makes each call replace the list instead of appending to an earlier load.
    icMovimientos.removeAll();
    KeyedCollection kcMovimiento=null;

    stm = conn.prepareStatement(_sqlConsultaUsuarios);
    // The three binds select the Auditor, Operador and Administrador codes.
    stm.setString(1, "D");
    stm.setString(2, "O");
    stm.setString(3, "A");
    rs = stm.executeQuery();
    while (rs.next()) {
      // "123456ABCDEF00012" becomes "ABCDEF12", the reverse of the encoding used by OpAdmin,
      // OpAdminB and OpAdminM. A stored code shorter than 15 characters throws and aborts the
      // whole load.
      String codigo = rs.getString(1);
      // Quita el prefijo y el relleno del codigo interno
      codigo=codigo.substring(6,12)+codigo.substring(15);
      // Column 8 is ID_BANNER. It is exposed as ip to match the field OpAdmin writes into that
      // column.
      String ip=rs.getString(8);
      String rol = rs.getString(3);
      // A match needs the letter followed by exactly one space. A value in any other form is
      // placed in tipo unchanged.
      if (rol.equals("A "))
       rol="Administrador";
      if (rol.equals("D "))
       rol="Auditor";
      if (rol.equals("O "))
       rol="Operador";

      // Each row gets a fresh element built from the list's element subtag before codigo, ip and
      // tipo are set.
      kcMovimiento = (KeyedCollection) DataElement.getExternalizer().convertTagToObject(icMovimientos.getElementSubTag());
      kcMovimiento.setValueAt("codigo",  codigo);
      kcMovimiento.setValueAt("ip",  ip);
      kcMovimiento.setValueAt("tipo",  rol);
      icMovimientos.addElement(kcMovimiento);
    }

    setEstado("1");

										}
			    	catch (SQLException aSQLExc)
					             {
						              Trace.trace(8, "", aSQLExc.toString());
							            throw new BbvaARQException("ARQ0300527","03",aSQLExc.getSQLState(),aSQLExc);
					              }
					           catch(Exception aExc)
					            {
	    					 				Trace.trace(8, "", aExc.toString());
										    aExc.printStackTrace();
											  throw new BbvaARQException("ARQ0300527","03",aExc.toString(),aExc);
							            } finally{

			        				          // A close failure raises ARQ0300700 for the
			        				          // statement or ARQ0300710 for the connection, and
			        				          // replaces any exception already leaving the try
			        				          // block.
			        				          try{
					        					     if(stm!=null)
	    	    						             stm.close();
						        	             }
						                    catch (SQLException aSQLExcII)
         			                   {
                	                         throw new BbvaARQException("ARQ0300700","03",aSQLExcII.getSQLState(),aSQLExcII);
         						           }
        						        try{
		       					             if (conn!=null && !conn.isClosed()) conn.close();
           						           }
        					       catch (SQLException aSQLExcIII)
         						      {
                                throw new BbvaARQException("ARQ0300710","03",aSQLExcIII.getSQLState(),aSQLExcIII);
         						      }
                      }}


 }
