/*
 * Reads and writes rows of the USUARIO table over a JDBC Connection that the caller supplies, with
 * one statement for each method. Most methods bind their String arguments into ? placeholders.
 * Query methods return the open ResultSet, and the insert, update and delete methods return null.
 * Several write methods stamp a date and time in a fixed GMT-05:00 offset: the date is sent as a
 * yyyy-MM-dd string that To_date converts, and the time as an H:mm string. The password change
 * also records an outcome text in the resultado field, which callers read through getResultado.
 */
package com.meltenix.emp.banner.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class UsuarioDAO {

    /**
     * Outcome text of the last cambiarclave call on this instance. It starts empty and each call
     * overwrites it.
     */
    String resultado = "";

    /**
     * Returns the rows whose USUA_ID and USUA_PASS both equal the arguments, so an empty result
     * means the pair did not match. The ResultSet is scrollable and updatable, and this method
     * does not close it.
     */
    public ResultSet listarUsuario(Connection conn,String user,String password) throws SQLException{
        ResultSet rs = null;
        PreparedStatement pstmt = null;
        String sql = "SELECT * FROM USUARIO WHERE USUA_ID = ? and USUA_PASS = ?";
        pstmt = conn.prepareStatement(sql, ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);
        pstmt.setString(1, user);
        pstmt.setString(2, password);

        try {
            rs = pstmt.executeQuery();
        } catch (SQLException e) {
            throw e;
        }
        return rs;
    }

    /**
     * Returns every row of USUARIO with no filter. It uses a plain Statement because nothing needs
     * binding.
     */
    public ResultSet consultausu(Connection conn) throws SQLException {
        ResultSet rs = null;
        Statement pstmt = null;
        String sql = "SELECT * FROM USUARIO ";
        pstmt = conn.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE,ResultSet.CONCUR_UPDATABLE);

        try {
            rs = pstmt.executeQuery(sql);
        } catch (SQLException e) {
            throw e;
        }
        return rs;
    }


    /**
     * Deletes the row with the given USUA_ID. It returns null, so the caller does not learn how
     * many rows were removed.
     */
    public ResultSet  borrausu(Connection conn,String user) throws SQLException {
        ResultSet rs = null;
        PreparedStatement pstmt = null;
        String sql = "DELETE  FROM USUARIO WHERE USUA_ID = ?";
        pstmt = conn.prepareStatement(sql, ResultSet.TYPE_SCROLL_SENSITIVE,ResultSet.CONCUR_UPDATABLE);
        pstmt.setString(1, user);

        try {
            pstmt.executeUpdate();
        } catch (SQLException e) {
            throw e;
        }
        return rs;
    }

/**
 * Updates a user's data and can also change its key: codigo becomes the new USUA_ID, user selects
 * the existing row, and usermod is stored as the modifier.
 */
public ResultSet modificausu(Connection conn, String nombre, String apellidos, String password,String cargo ,String estado,String codigo, String user,String usermod) throws SQLException {
            System.out.println("modificausu();");
        ResultSet rs = null;
        PreparedStatement pstmt = null;

      //calculo la fecha
      Date fechaActual = new Date();
      // Date and time both come from the same Date object, so they describe one instant. For
      // example, an instant at 03:07 UTC formats as 22:07 in GMT-05:00, and the date also moves
      // back one day.
      SimpleDateFormat formato = new SimpleDateFormat("yyyy-MM-dd");
      formato.setTimeZone(TimeZone.getTimeZone("GMT-05:00"));
      String fecha = formato.format(fechaActual);

      //calculo la hora actual
      formato = new SimpleDateFormat("H:mm");
      formato.setTimeZone(TimeZone.getTimeZone("GMT-05:00"));
      // H gives hours from 0 to 23 with no leading zero, so 09:05 is written as 9:05.
      String hora = formato.format(fechaActual);

        String sql = "UPDATE USUARIO "
                   + "SET USUA_ID=?,"
                   + " USUA_NOMBRE=?,"
                   + " USUA_APELLIDOS=?,"
                   + " USUA_ESTADO=?, "
                   + " USUA_CARGO=?,"
                   + " USUA_FECHA_MODIFICACION=To_date(?,'yyyy-mm-dd'),"
                   + " USUA_HORA_MODIFICACION=?,"
                   + " USUA_USUARIO_MODIFICACION=?  "
                   + " WHERE USUA_ID = ?";
        pstmt = conn.prepareStatement(sql, ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);
        // Placeholders follow their order in the SQL text: 1 is the new id, 2 to 5 are name,
        // surnames, state and role, 6 is the date, 7 the time, 8 the modifier, and 9 the old id in
        // the WHERE clause.
        pstmt.setString(1, codigo);
        pstmt.setString(2, nombre);
        pstmt.setString(3, apellidos);
        pstmt.setString(4, estado);
        pstmt.setString(5, cargo);
        pstmt.setString(6, fecha);
        pstmt.setString(7, hora);
        pstmt.setString(8, usermod);
        pstmt.setString(9, user);


        try {
            pstmt.executeUpdate();            //actualiza tabla Usuario
        } catch (SQLException e) {
            throw e;
        }
        return rs;
    }


    /**
     * Same update as modificausu, except that USUA_ID stays the same and the caller supplies fecha
     * and hora. fecha must match yyyy-mm-dd for To_date to accept it.
     */
    public ResultSet ModificarUsuario(Connection conn, String codigo, String nombre, String apellidos, String password,String cargo ,String estado,String  usuarioactualaplicacion,String fecha,String hora) throws SQLException {

        ResultSet rs = null;
        PreparedStatement pstmt = null;
        String sql = "UPDATE USUARIO "
                   + "SET USUA_NOMBRE=?,"
                   + " USUA_APELLIDOS=?,"
                   + " USUA_ESTADO=?, "
                   + " USUA_CARGO=?,"
                   + " USUA_FECHA_MODIFICACION=To_date(?,'yyyy-mm-dd'),"
                   + " USUA_HORA_MODIFICACION=?,"
                   + " USUA_USUARIO_MODIFICACION=?  "
                   + " WHERE USUA_ID = ?";
        pstmt = conn.prepareStatement(sql, ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);
        pstmt.setString(1, nombre);
        pstmt.setString(2, apellidos);
        pstmt.setString(3, estado);
        pstmt.setString(4, cargo);
        pstmt.setString(5, fecha);
        pstmt.setString(6, hora);
        pstmt.setString(7, usuarioactualaplicacion);
        pstmt.setString(8, codigo);

        try {
            pstmt.executeUpdate();            //actualiza tabla Usuario
        } catch (SQLException e) {
            throw e;
        }
        return rs;
    }


        /**
         * Looks up one user by USUA_ID only, with no password check.
         */
        public ResultSet consultausufiltro(Connection conn, String user) throws  SQLException {
        ResultSet rs = null;
        PreparedStatement pstmt = null;
        String sql = "SELECT * FROM USUARIO WHERE USUA_ID = ?";
        pstmt = conn.prepareStatement(sql, ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);
        pstmt.setString(1, user);
        try {
            rs = pstmt.executeQuery();
        } catch (SQLException e) {
            throw e;
        }
        return rs;
    }


    /**
     * Changes only the modification date and time of the row whose USUA_ID is usuario. fecha must
     * be in yyyy-mm-dd form.
     */
    public ResultSet actualizafecha(Connection conn, String fecha, String hora, String usuario) throws  SQLException {
        ResultSet rs = null;
        PreparedStatement pstmt = null;
           String sql = "UPDATE USUARIO SET USUA_FECHA_MODIFICACION = To_date(?,'yyyy-mm-dd') " + ",USUA_HORA_MODIFICACION= ? WHERE " + "USUA_ID = ?";
        pstmt = conn.prepareStatement(sql, ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);
        pstmt.setString(1, fecha);
        pstmt.setString(2, hora);
        pstmt.setString(3, usuario);
        try {
            pstmt.executeUpdate();
        } catch (SQLException e) {
            throw e;
        }
        return rs;
    }

    /**
     * Inserts a new user. codigo fills both USUA_ID and USUA_USUARIO, and usuario is stored as the
     * name. usualt is recorded as the creator, and the creation and modification stamps get the
     * same date and time.
     */
    public ResultSet ingresausu(Connection conn, String usuario, String cargo, String password, String codigo, String apellido, String usualt) throws  SQLException {
        ResultSet rs = null;
        PreparedStatement pstmt = null;

      //calculo la fecha
      Date fechaActual = new Date();
      SimpleDateFormat formato = new SimpleDateFormat("yyyy-MM-dd");
      formato.setTimeZone(TimeZone.getTimeZone("GMT-05:00"));
      String fecha = formato.format(fechaActual);

      //calculo la hora actual
      formato = new SimpleDateFormat("H:mm");
      formato.setTimeZone(TimeZone.getTimeZone("GMT-05:00"));
      String hora = formato.format(fechaActual);


     // USUA_TIPO_ID is fixed to 'CC', the state to 'activa' and the modifier to a single space, so
     // only 12 placeholders are left to bind.
     String sql = "insert into USUARIO" + " (USUA_ID,USUA_TIPO_ID,USUA_NOMBRE,USUA_APELLIDOS,USUA_USUARIO,USUA_PASS,USUA_CARGO,USUA_ESTADO,USUA_USUARIO_CREACION,USUA_FECHA_CREACION,USUA_HORA_CREACION,USUA_USUARIO_MODIFICACION,USUA_FECHA_MODIFICACION,USUA_HORA_MODIFICACION,USUA_PASS_NUEVO" + ")" + "values " + "(?,'CC',?,?,?,?,?," + "'activa', " + "?" + ",To_date(?,'yyyy-mm-dd'),?,' ',To_date(?,'yyyy-mm-dd'),?,?)";
     pstmt = conn.prepareStatement(sql, ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);
     pstmt.setString(1, codigo);
     pstmt.setString(2, usuario);
     pstmt.setString(3, apellido);
     pstmt.setString(4, codigo);
     pstmt.setString(5, password);
     pstmt.setString(6, cargo);
     pstmt.setString(7, usualt);
     pstmt.setString(8, fecha);
     pstmt.setString(9, hora);
     pstmt.setString(10, fecha);
     pstmt.setString(11, hora);
     // The password is bound twice, to USUA_PASS as parameter 5 and to USUA_PASS_NUEVO as
     // parameter 12.
     pstmt.setString(12, password);

     try {
            pstmt.executeUpdate(); //actualiza tabla usuario
         
        } catch (SQLException e) {
            throw e;
        }

        return rs;
    }


  /**
   * Changes a password only after checking the old one. The SELECT with the current password must
   * return a row before the UPDATE runs.
   */
  public ResultSet cambiarclave(Connection conn, String usuario, String password, String passwordN) throws  SQLException {
       ResultSet rs = null;
        PreparedStatement pstmt = null;
      //calculo la fecha
      Date fechaActual = new Date();
      SimpleDateFormat formato = new SimpleDateFormat("yyyy-MM-dd");
      formato.setTimeZone(TimeZone.getTimeZone("GMT-05:00"));
      String fecha = formato.format(fechaActual);

      //calculo la hora actual
      formato = new SimpleDateFormat("H:mm");
      formato.setTimeZone(TimeZone.getTimeZone("GMT-05:00"));
      String hora = formato.format(fechaActual);
     String sql = "UPDATE USUARIO SET USUA_PASS = ? " + "WHERE " + "USUA_ID = ?";
     String sql_1 = "SELECT * FROM USUARIO WHERE USUA_ID = ? AND USUA_PASS = ?";
     try {
          // The update is prepared here but runs only inside the branch where the SELECT found a
          // row.
          pstmt = conn.prepareStatement(sql);
          pstmt.setString(1, passwordN);
          pstmt.setString(2, usuario);
          PreparedStatement pstmtConsulta = conn.prepareStatement(sql_1);
          pstmtConsulta.setString(1, usuario);
          pstmtConsulta.setString(2, password);
            rs = pstmtConsulta.executeQuery();
            // On a match, resultado becomes OK and the method returns the check query's ResultSet,
            // already moved onto the matching row.
            if(rs.next()) {
            pstmt.executeUpdate();
           setResultado("OK");
            } else{
             try {
                 // resultado is set before the failing statement. A caller that catches the
                 // SQLException can therefore still read the message through getResultado.
                 setResultado("INFORMACION-la clave de usuaro no es correcta");
                 // sentencia invalida: provoca una SQLException hacia el llamador
                 sql="INSERT INTO USUARIO VALUES (')";

                 rs = conn.createStatement().executeQuery(sql);
             } catch (SQLException e) {
                  throw e;
             }

            }
        } catch (SQLException e) {
            throw e;
        }
     return rs;

     
  }



  /**
   * Sets USUA_PASS to clave for the given user without checking the old value. It changes no
   * modification stamp.
   */
  public ResultSet restaurarClave(Connection conn,String usuario,String clave) throws  SQLException {
      ResultSet rs = null;
        PreparedStatement pstmt = null;

     String sql = "UPDATE USUARIO SET USUA_PASS = ? WHERE USUA_ID = ?";
     pstmt = conn.prepareStatement(sql, ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);
     pstmt.setString(1, clave);
     pstmt.setString(2, usuario);

     try {
            pstmt.executeUpdate();
        } catch (SQLException e) {
            throw e;
        }

     return rs;
  }

    /**
     * Holds an empty string until cambiarclave runs. After that it holds OK or the mismatch
     * message, whether the call returned or threw.
     */
    public String getResultado() {
        return  resultado;
    }

    public void setResultado(String resultado) {
        this.resultado = resultado;
    }
}
