package com.meltenix.emp.banner.descarga;

import com.meltenix.emp.banner.dao.ConsultaBannerDAO;
import com.meltenix.ii.sf.modelo.ConsultaBD;
import com.meltenix.ii.sf.operacion.OpGestion;
import com.ibm.dse.base.DataElement;
import com.ibm.dse.base.IndexedCollection;
import com.ibm.dse.base.KeyedCollection;

import java.sql.Connection;
import java.sql.ResultSet;

/**
 * Operation that fills the "ListaBanner" collection with banner ids and their user codes read from
 * the database.
 */
public class OpDescarga extends OpGestion {

    public void iniciarBanner() throws Exception {        buscarBanner();    }


    /**
     * Rebuilds ListaBanner and sets estado "1" on success. Any error from the query sets estado
     * "ERROR" with a message instead of propagating, although a failure while closing in finally
     * still propagates.
     */
    public void buscarBanner() throws Exception {
        ResultSet rs = null;
        Connection conn = null;
        try {
            IndexedCollection IcConsulta = (IndexedCollection) getElementAt("ListaBanner");
            // Clearing first means a failed query leaves the list empty or partial rather than
            // holding the previous contents.
            IcConsulta.removeAll();
            conn = ConsultaBD.getConexionBBVNet();
            KeyedCollection datos = null;

            ConsultaBannerDAO consulta = new ConsultaBannerDAO();
            rs = consulta.listarBanner(conn);
            String valor = "";
            while (rs.next()) {
                // Each row becomes a new element built from the list's element subtag, so its
                // fields follow the list's declared structure.
                KeyedCollection KcConsulta = (KeyedCollection) DataElement.getTxDataExternalizer().convertTagToObject(IcConsulta.getElementSubTag());
                valor = rs.getString("ID_BANNER");
                KcConsulta.setValueAt("id_banner",valor);
                valor = rs.getString("COD_USUAINT");
                KcConsulta.setValueAt("cod_usuaint",valor);
                IcConsulta.addElement(KcConsulta);
             }

        this.setEstado("1");

        } catch (Exception e) {
            System.out.println(new StringBuffer("Error : ").append(e).toString());
            setEstado("ERROR");
            setValueAt("Error", "Error en acceso a datos");
        } finally {
            if (rs != null) rs.close();
            if (conn != null) conn.close();
        }


    }


    /**
     * The same load as buscarBanner, but it also writes a log entry and sets estado "3" on
     * success.
     */
    public void descargarBanner() throws Exception {
        ResultSet rs = null;
        Connection conn = null;
        try {

            IndexedCollection IcConsulta = (IndexedCollection) getElementAt("ListaBanner");
            IcConsulta.removeAll();
            KeyedCollection datos = null;
            conn = ConsultaBD.getConexionBBVNet();
            ConsultaBannerDAO consulta = new ConsultaBannerDAO();
            rs = consulta.listarBanner(conn);
            String valor = "";
            while (rs.next()) {
                KeyedCollection KcConsulta = (KeyedCollection) DataElement.getTxDataExternalizer().convertTagToObject(IcConsulta.getElementSubTag());
                valor = rs.getString("ID_BANNER");
                KcConsulta.setValueAt("id_banner",valor);
                valor = rs.getString("COD_USUAINT");
                KcConsulta.setValueAt("cod_usuaint",valor);
                IcConsulta.addElement(KcConsulta);
            }

          //LOG
           try {
                    om = creaOM("log_par_om");
                    om.setValueAt("Entrada.ASUNTO-PROPIO",   "DESCARGA PARAMETRIA");
                    om.setValueAt("Entrada.CODIGO-ACCESO",   "DESCARGA PARAMETRIA");
                    ejecutarOM(om);
              } catch (Exception e) {}



               this.setEstado("3");

        } catch (Exception e) {
            System.out.println(new StringBuffer("Error : ").append(e).toString());
            setEstado("ERROR");
            setValueAt("Error", "Error en acceso a datos");
        } finally {
            if (rs != null) rs.close();
            if (conn != null) conn.close();
        }
    }


}
