/*
 * Reads and writes rows of TLNE.TTLNECAR over a connection the caller supplies. The three
 * ListarBannerCargados overloads return an open scrollable ResultSet, unfiltered, filtered by
 * ID_ARCHIVO, or filtered by ID_ARCHIVO and COD_USUAINT. The write methods return the row count
 * from executeUpdate. No method commits or closes anything, so each ResultSet must be read before
 * its statement or connection is closed, and every SQLException reaches the caller unchanged.
 */
package com.meltenix.emp.banner.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class CargarBannerDAO {
	public ResultSet ListarBannerCargados(Connection cnn) throws SQLException {
		ResultSet rs = null;							//resultado de la consulta
		Statement st = null;							//enviar a BD
		String sql = "SELECT * FROM TLNE.TTLNECAR";		//consulta
		// A scroll-sensitive cursor lets the caller reposition over the rows, for example last()
		// and then beforeFirst().
		st = cnn.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY);

		try {
			rs = st.executeQuery(sql);				// ejecuta la consulta y devuelve el resultado
			return rs;
		} catch (SQLException e) {
			throw e;
		}

	}
	
	
	
	public ResultSet ListarBannerCargados(Connection cnn, String idArchivo) throws SQLException {
		ResultSet rs = null;
		PreparedStatement st = null;
		String sql = "SELECT * FROM TLNE.TTLNECAR WHERE ID_ARCHIVO = ?";
		st = cnn.prepareStatement(sql, ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY);
		st.setString(1, idArchivo);

		try {
			rs = st.executeQuery();
			return rs;
		} catch (SQLException e) {
			throw e;
		}

	}

	public ResultSet ListarBannerCargados(Connection cnn, String idArchivo, String cedula) throws SQLException {
		ResultSet rs = null;
		PreparedStatement st = null;
		String sql = "SELECT * FROM TLNE.TTLNECAR WHERE ID_ARCHIVO = ? AND COD_USUAINT = ?";
		st = cnn.prepareStatement(sql, ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY);
		st.setString(1, idArchivo);
		st.setString(2, cedula);

		try {
			rs = st.executeQuery();
			return rs;
		} catch (SQLException e) {
			throw e;
		}

	}

	/**
	 * Inserts one full row from the five given strings; FECHA is bound as text, so its format is
	 * whatever fechaActual holds. Returns 1 when the insert succeeds.
	 */
	public int guardarBannerActual(Connection cnn, String idArchivo, String nomArchivo, String fechaActual, String banner, String cedula)
			throws SQLException {
		int rs = 0;
		PreparedStatement st = null;
		String sql = "INSERT INTO  TLNE.TTLNECAR " + "(ID_ARCHIVO, NOM_ARCHIVO, FECHA, ID_BANNER, COD_USUAINT) VALUES(?,?,?,?,?)";
		try {

			st = cnn.prepareStatement(sql, ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);
			st.setString(1, idArchivo);
			st.setString(2, nomArchivo);
			st.setString(3, fechaActual);
			st.setString(4, banner);
			st.setString(5, cedula);
			rs = st.executeUpdate();

			return rs;
		} catch (SQLException e) {
			throw e;
		}
	}

	/**
	 * Sets CAR_MODIFICADO on every row with that COD_USUAINT, not only the latest one; returns how
	 * many rows changed, 0 if the user has none.
	 */
	public int guardarBannerAnterior(Connection cnn, String banner, String cedula) throws SQLException {
		int rs = 0;
		PreparedStatement st = null;
		String sql = "UPDATE TLNE.TTLNECAR SET CAR_MODIFICADO = ? WHERE COD_USUAINT = ?";
		st = cnn.prepareStatement(sql, ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);
		st.setString(1, banner);
		st.setString(2, cedula);

		try {
			rs = st.executeUpdate();
			return rs;
		} catch (SQLException e) {
			throw e;
		}
	}

	/**
	 * Inserts a row with only ID_BANNER and COD_USUAINT; the other columns get their database
	 * defaults or null.
	 */
	public int NuevoBanner(Connection cnn, String banner, String cedula) throws SQLException {

		int rs = 0;
		PreparedStatement st = null;
		String sql = "INSERT INTO  TLNE.TTLNECAR " + "(ID_BANNER, COD_USUAINT) VALUES" + "(?,?)";
		st = cnn.prepareStatement(sql, ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);
		st.setString(1, banner);
		st.setString(2, cedula);

		try {

			rs = st.executeUpdate();
			return rs;
		} catch (SQLException e) {
			throw e;
		}
	}

}
