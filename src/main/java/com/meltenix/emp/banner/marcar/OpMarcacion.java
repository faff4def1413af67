/*
 * Loads the registered banners into the ListaBanner indexed collection and tracks progress through
 * the operation state. iniciarBanner sets state "1"; cargarBanner sets "2" once every row is
 * loaded. PrMarcacion offers the "cargar" link at state "1" and the "descargar" link at state "2".
 * On a data access failure cargarBanner does not throw: it sets state "ERROR" and puts a message
 * in the Error field, so callers must check the state.
 */
package com.meltenix.emp.banner.marcar;

import com.meltenix.emp.banner.cargar.CargarFichero;
import com.meltenix.emp.banner.dao.ConsultaBannerDAO;
import com.meltenix.ii.sf.modelo.ConsultaBD;
import com.meltenix.ii.sf.operacion.OpGestion;
import com.ibm.dse.base.DataElement;
import com.ibm.dse.base.IndexedCollection;
import com.ibm.dse.base.KeyedCollection;

import java.sql.Connection;
import java.sql.ResultSet;

public class OpMarcacion extends OpGestion
{

	/**
	 * Metodo Constructor sin parametros
	 */
	public OpMarcacion()
	{
	}
	/**
	 * Inicializar.
	 */
	public void iniciarBanner() throws Exception
	{

    setEstado("1");
	}
  /**
   * Carga en ListaBanner los banners registrados (id_banner, cod_usuaint).
   */
  public void cargarBanner() throws Exception {

  ResultSet rs=null;
  Connection cnn= null;
  try
  {

  String dato=(String)getValueAt("datos");
  CargarFichero leer = new CargarFichero();
  ConsultaBD _ConsultaBD = new ConsultaBD ();
      cnn = _ConsultaBD.getConexionDirectaBBVNet();
  ConsultaBannerDAO carga=new ConsultaBannerDAO();
  IndexedCollection IcCarga = (IndexedCollection)getElementAt("ListaBanner");
  // Clearing first makes each call replace the list instead of appending to rows from an earlier
  // load.
  IcCarga.removeAll();
  KeyedCollection KcCarga=null;
  String valor="";

                rs = carga.listarBanner(cnn);

                while (rs.next())
                {

                        // Each row gets a fresh element built from the collection's declared
                        // element subtag, so the element already has the structure the list
                        // expects before id_banner and cod_usuaint are set.
                        KcCarga = (KeyedCollection) DataElement.getExternalizer().convertTagToObject(IcCarga.getElementSubTag());
                        valor = rs.getString("ID_BANNER");
                        KcCarga.setValueAt("id_banner", valor);
                        valor = rs.getString("COD_USUAINT");
                        KcCarga.setValueAt("cod_usuaint", valor);
                        IcCarga.addElement(KcCarga);

                }

  setEstado("2");

} catch (Exception e) {
  System.out.println("Error : " + e);
  setEstado("ERROR");
  setValueAt("Error", "Error en acceso a datos");
  } finally {
  // Both resources are closed on success and on failure; a close error propagates, because the
  // method declares Exception.
  if (rs != null) rs.close();
  if (cnn != null) cnn.close();
  }
  }
 }
