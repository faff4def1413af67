/*
 * Manages per-user banner assignments in TLNE.TTLNEUHI over a connection supplied by the caller.
 * Lookups return open scrollable ResultSets, either for one COD_USUAINT or for every row whose
 * ID_BANNER is not empty. Clearing a banner writes an empty string instead of deleting the row,
 * and the listing without a user filter skips such rows. borrarBanner, modificarBanner and
 * contarRows catch SQLException, print it and return 0, so their callers see failure only as a
 * zero count.
 */
package com.meltenix.emp.banner.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class ConsultaBannerDAO {

	public ResultSet listarBanner(Connection conn, String cedula) throws SQLException {
		ResultSet rs = null;
		PreparedStatement st = null;
		System.out.println("prueba error");
		String sql = "SELECT * FROM TLNE.TTLNEUHI WHERE COD_USUAINT = ? ";
		st = conn.prepareStatement(sql, ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY);
		st.setString(1, cedula);

		try {
			rs = st.executeQuery();
			return rs;

		} catch (SQLException e) {
			throw e;
		}

	}

	public ResultSet listarBanner(Connection conn) throws SQLException {
		ResultSet rs = null;
		Statement st = null;

		// The <> '' test also leaves out rows where ID_BANNER is null, since a comparison with
		// null is never true.
		String sql = "SELECT * FROM TLNE.TTLNEUHI WHERE ID_BANNER  <> ''";
		st = conn.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY);

		try {
			rs = st.executeQuery(sql);

			return rs;
		} catch (SQLException e) {
			throw e;
		}

	}

	public int nuevoBanner(Connection conn, String nomBanner, String idUsuaBanner) throws SQLException {
		int rs = 0;
		PreparedStatement st = null;

		String sql = "INSERT INTO  TLNE.TTLNEUHI " + "(ID_BANNER, COD_USUAINT) VALUES(?,?)";

		try {

			st = conn.prepareStatement(sql, ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);
			st.setString(1, nomBanner);
			st.setString(2, idUsuaBanner);
			rs = st.executeUpdate();

			return rs;

		} catch (SQLException e) {
			throw e;
		}
	}

	public int borrarBanner(Connection conn, String cedula) throws SQLException {
		int rs = 0;
		PreparedStatement st = null;

		// Writes an empty ID_BANNER on every row of this user; returns the number of rows changed.
		String sql = "UPDATE TLNE.TTLNEUHI SET ID_BANNER = '' WHERE COD_USUAINT = ?";

		try {
			st = conn.prepareStatement(sql, ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);
			st.setString(1, cedula);
			rs = st.executeUpdate();
		} catch (SQLException e) {

			e.printStackTrace();
		}
		return rs;
	}

	public int modificarBanner(Connection conn, String cedula, String nombreBanner) throws SQLException {
		int rs = 0;
		PreparedStatement st = null;

		String sql = "UPDATE TLNE.TTLNEUHI SET ID_BANNER = ? WHERE COD_USUAINT = ?";

		try {
			st = conn.prepareStatement(sql, ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);
			st.setString(1, nombreBanner);
			st.setString(2, cedula);
			rs = st.executeUpdate();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return rs;
	}

	/**
	 * COUNT(1) counts all rows, including those with an empty ID_BANNER; returns 0 if the table is
	 * empty or the query fails.
	 */
	public int contarRows(Connection conn) throws SQLException {
		int rs = 0;
		Statement st = null;

		String sql = "SELECT COUNT (1) FROM TLNE.TTLNEUHI";

		try {
			st = conn.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY);
			ResultSet resultado = st.executeQuery(sql);
			if (resultado.next()) {
				rs = resultado.getInt(1);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return rs;
	}

}// fin
