/*
 * Drives a password-change screen through state codes set with setEstado: mostrarMenu and cambiar
 * only move to states 1 and 2. guardar passes the user name with the old and new password to
 * UsuarioDAO.cambiarclave and moves to 3. restaurar reads the user's stored new password and hands
 * it to UsuarioDAO.restaurarClave before moving to 4. Each database method opens its own direct
 * connection and closes the result set and connection in finally. On failure the state becomes
 * ERROR, with a message under Error.
 */
package com.meltenix.emp.banner.clave;

import com.meltenix.emp.banner.dao.UsuarioDAO;
import com.meltenix.ii.sf.modelo.ConsultaBD;
import com.meltenix.ii.sf.operacion.OpGestion;
import com.meltenix.ii.sf.utilidades.FechaHora;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

public class OpClave extends OpGestion {

	public OpClave() {

	}

	public void mostrarMenu() throws Exception {
		setEstado("1");
	}

	public void cambiar() throws Exception {
		setEstado("2");
	}

	public void guardar() throws Exception {

		// The current date-time string is cut at fixed offsets: characters 0-9 for the date and
		// 11-18 for the time. This runs outside the try block, so a shorter string makes substring
		// throw straight out of guardar.
		FechaHora fecha = new FechaHora();
		String h = fecha.fechahoraactual();
		String fe = h.substring(0, 10);
		String ho = h.substring(11, 19);

		String result = "";
		UsuarioDAO usuario = new UsuarioDAO();
		ResultSet rs = null;
		Connection conn = null;
		try {

			String claveAtl = (String) getValueAt("claveAntigua");

			String claveNva = (String) getValueAt("claveNueva");

			String nombre = (String) getValueAt("datos");

			ConsultaBD cont = new ConsultaBD();
			conn = cont.getConexionDirectaBBVNet();
			rs = usuario.cambiarclave(conn, nombre, claveAtl, claveNva);

			String vnombre = "";

			setEstado("3");

		} catch (SQLException e) {

			// A SQLException is reported with the DAO's own result text when that text starts with
			// INFO; any other text is replaced by a generic data-access message.
			result = usuario.getResultado();
			if (result.substring(0, 4).equals("INFO")) {
				setEstado("ERROR");
				setValueAt("Error", result);
			} else {
				setEstado("ERROR");
				setValueAt("Error", "Error en acceso a datos");
			}

		} catch (Exception e) {
			setEstado("ERROR");
			setValueAt("Error", "no se pudo ejecutar incio proceso");

		} finally {
			if (rs != null) rs.close();
			if (conn != null) conn.close();
		}

	}

	public void restaurar() throws Exception {
		String valor = "";
		UsuarioDAO usuario = new UsuarioDAO();
		ResultSet rs = null;
		Connection conn = null;
		try {
			String nombre = (String) getValueAt("s_cod_codigo");

			ConsultaBD cont = new ConsultaBD();
			conn = cont.getConexionDirectaBBVNet();
			rs = usuario.consultausufiltro(conn, nombre);

			// The stored USUA_PASS_NUEVO value is written back through restaurarClave only when
			// the code matches a user. An unknown code still ends in state 4.
			if (rs.next()) {
				valor = rs.getString("USUA_PASS_NUEVO");
				rs = usuario.restaurarClave(conn, nombre, valor);
			}

			setEstado("4");

		} catch (SQLException e) {
			setEstado("ERROR");
			setValueAt("Error", "Error en acceso a datos");
		} catch (Exception e) {
			setEstado("ERROR");
			setValueAt("Error", "no se pudo ejecutar incio proceso");
		} finally {
			if (rs != null) rs.close();
			if (conn != null) conn.close();
		}
	}

}// fin
