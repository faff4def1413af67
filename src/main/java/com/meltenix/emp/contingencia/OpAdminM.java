/*
 * Modifies a user in three steps over one connection: an update of role and banner in TTLNEUHI, an
 * audit row in TTLNEAUD, then a password change in the directory through ClienteOperaciones.
 * inicio only sets state "1". anadir sets state "2" only after all three steps succeed. Any
 * failure, including a non-zero directory result, is traced and rethrown as BbvaARQException with
 * code ARQ0300527.
 */
package com.meltenix.emp.contingencia;

import com.meltenix.ii.sf.base.BbvaARQException;
import com.meltenix.ii.sf.modelo.ConsultaBD;
import com.meltenix.ii.sf.operacion.OpGestion;
import com.meltenix.ii.sf.seguridad.ClienteOperaciones;
import com.ibm.dse.base.KeyedCollection;
import com.ibm.dse.base.Trace;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class OpAdminM extends OpGestion
{

	/**
	 * Metodo Constructor sin parametros
	 */
	public OpAdminM()
	{
	}
	/**
	 * Inicializar.
	 */
	public void inicio() throws Exception
	{
    setEstado("1");
   }



  /**
   * Modifica el usuario en TTLNEUHI, registra la auditoria y cambia su clave en LDAP.
   */
  public void anadir() throws Exception
  {

      boolean correcto=false;
      Connection conn= null;
      PreparedStatement stm = null;
      ResultSet rs = null;
      KeyedCollection datos = null;

  String _sqlModificaUsuario = "UPDATE TLNE.TTLNEUHI SET EST_USUARIO=?,ID_BANNER=? WHERE COD_USUAINT=?";
  String _sqlAltaAUD    = "INSERT INTO TLNE.TTLNEAUD (COD_USUA,ACCION,COD_NEWUSU,COD_REFERENCIA,COD_VALOR,COD_REGISTROS, "+
                           "COD_TIPO,TIMESTAMP) VALUES(?, ?, ?, ?, ?,?,?,CURRENT TIMESTAMP)";


  try{


		datos = (KeyedCollection) KeyedCollection.readObject("GlobalComun");

    conn = ConsultaBD.getConexionBBVNet();
    stm = conn.prepareStatement(_sqlModificaUsuario);
    // Codigo interno: prefijo fijo, seis primeros caracteres, relleno "000" y resto del codigo
    String usuario="123456"+((String)getValueAt("codigo")).substring(0,6)+"000"+((String)getValueAt("codigo")).substring(6);
    // Parameters are bound by position, not in source order. Parameter 3 is the internal code in
    // the WHERE clause, for example "123456ABCDEF00012" for codigo "ABCDEF12". Parameter 1 is the
    // new EST_USUARIO from tipo, and parameter 2 is the new ID_BANNER from ip.
    stm.setString(3,usuario);
    stm.setString(1, (String)getValueAt("tipo"));
    stm.setString(2, (String)getValueAt("ip"));
    // The affected row count is not checked. An unknown code updates nothing, and the audit and
    // password steps still run.
    stm.execute();
    // Closed before stm is reused, because the finally block closes only the statement last
    // assigned.
    stm.close();

    stm = conn.prepareStatement(_sqlAltaAUD);

    // Characters 6 to 11 plus everything from 15 on, so the external id must be at least 15
    // characters long.
    String user=((String)getValueAt("s_IdClienteExt")).substring(6,12)+((String)getValueAt("s_IdClienteExt")).substring(15);
    stm.setString(1, user);
    stm.setString(2, "Modificacion usuario Usuario");
    stm.setString(3, (String)getValueAt("codigo"));
    stm.setString(4, "");
    stm.setString(5, "");
    stm.setString(6, "");
    stm.setString(7, "");
    stm.execute();

    int resul=0;
    try{
    String alias=usuario;
    String  password=(String)getValueAt("clave");
    String operPassword="";
    String country="CO";
    String bank="ou=bbvacolombia,o=igrupobbva";
    String pdGroup="BBVAEMP_CO";
    ClienteOperaciones cOperaciones= new ClienteOperaciones();
    // The directory receives only the alias, the new clave, the country and the base. The role and
    // ip changes are kept only in TTLNEUHI.
    resul=cOperaciones.chgpwdnocheckUserAPI(alias,password,country,bank);
       }catch(Exception e){
          System.out.println("FALLO CREACION LDAP  "+resul);
          throw e;
          }
    // The update and the audit insert have already run at this point. Whether they persist after
    // this failure depends on the connection's commit mode.
    if (resul!=0) throw new Exception("FALLO CAMBIO CLAVE LDAP  "+resul);

    setEstado("2");

										}
			    	catch (SQLException aSQLExc)
					             {
						              Trace.trace(8, "", aSQLExc.toString());
							            // SQL errors pass their SQLState to the wrapper; other
							            // errors pass their toString.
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
