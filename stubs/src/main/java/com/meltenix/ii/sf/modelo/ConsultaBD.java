/*
 * Stand-in for the bank's presentation architecture (com.meltenix.ii.sf), which is not available: connections
 * to the BBVNet database, here the H2 database of setting bbvnet.url (its INIT creates the missing tables).
 */
package com.meltenix.ii.sf.modelo;

import com.ibm.dse.base.Settings;

import java.sql.Connection;
import java.sql.DriverManager;

public class ConsultaBD {

	public static Connection getConexionBBVNet() throws Exception {
		return DriverManager.getConnection((String) Settings.getSettings().getValueAt("bbvnet.url"));
	}

	public static Connection getConexionDirectaBBVNet() throws Exception {
		return getConexionBBVNet();
	}
}
