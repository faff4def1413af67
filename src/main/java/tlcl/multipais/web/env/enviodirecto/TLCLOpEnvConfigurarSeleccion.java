/*
 * Prepares the data for a selection screen. inicio sets the state to "1". execute copies request
 * values into output fields, rebuilds the order-class list with five fixed entries, sets pais to
 * "COL" and the state to "2". Any exception from these steps is rethrown through
 * tipificarExcepcion, so callers only see BbvaARQException.
 */
package tlcl.multipais.web.env.enviodirecto;

import com.meltenix.ii.sf.base.BbvaARQException;
import com.meltenix.ii.sf.operacion.OpGestion;
import com.ibm.dse.base.DataElement;
import com.ibm.dse.base.IndexedCollection;
import com.ibm.dse.base.KeyedCollection;

public class TLCLOpEnvConfigurarSeleccion extends OpGestion {

	public void inicio() throws BbvaARQException {
		try {
			setEstado("1");
		} catch (Exception ex) {
			throw BbvaARQException.tipificarExcepcion(null, ex);
		}
	}

	public void execute() throws BbvaARQException {
		KeyedCollection kcOm = null;
		IndexedCollection IcCarga = null;
		try {
			// The mailbox code is the fixed prefix "00260082" followed by referencia as text, so
			// "123" gives "00260082123"; a null referencia appends the text "null".
			setValueAt("s_cod_buzon", new StringBuffer("00260082").append(getValueAt("referencia")).toString());
			setValueAt("s_registros", getValueAt("numr"));
			setValueAt("s_valor", getValueAt("valora"));
			IcCarga = (IndexedCollection)getElementAt("listaClasesOrdenIncorp");
			// Emptying the list first stops repeated runs from piling up duplicate entries.
			IcCarga.removeAll();
			// Each entry is a new collection built from the list's element sub-tag, so it has the
			// structure the list declares and is a separate object from the others.
			kcOm = (KeyedCollection)DataElement.getExternalizer().convertTagToObject(IcCarga.getElementSubTag());
			kcOm.setValueAt("codClaseOrd", "NOM");
			kcOm.setValueAt("codExtensio", "NOM");
			kcOm.setValueAt("codAsunbanc", new Integer("82"));
			kcOm.setValueAt("descAsunbanc", "COL - BBVA");
			kcOm.setValueAt("descClaseOrd","COL - Nóminas");
			// Entries keep the order they are added: NOM, PAP, REC, TRA, PNS. They share
			// codAsunbanc and descAsunbanc and differ only in code and description.
			IcCarga.addElement(kcOm);
			kcOm = (KeyedCollection)DataElement.getExternalizer().convertTagToObject(IcCarga.getElementSubTag());
			kcOm.setValueAt("codClaseOrd", "PAP");
			kcOm.setValueAt("codExtensio", "PAP");
			kcOm.setValueAt("codAsunbanc", new Integer("82"));
			kcOm.setValueAt("descAsunbanc", "COL - BBVA");
			kcOm.setValueAt("descClaseOrd","Pago a Proveedores");
			IcCarga.addElement(kcOm);
			kcOm = (KeyedCollection)DataElement.getExternalizer().convertTagToObject(IcCarga.getElementSubTag());
			kcOm.setValueAt("codClaseOrd", "REC");
			kcOm.setValueAt("codExtensio", "REC");
			kcOm.setValueAt("codAsunbanc", new Integer("82"));
			kcOm.setValueAt("descAsunbanc", "COL - BBVA");
			kcOm.setValueAt("descClaseOrd","Recibos Domiciliados");
			IcCarga.addElement(kcOm);
			kcOm = (KeyedCollection)DataElement.getExternalizer().convertTagToObject(IcCarga.getElementSubTag());
			kcOm.setValueAt("codClaseOrd", "TRA");
			kcOm.setValueAt("codExtensio", "TRA");
			kcOm.setValueAt("codAsunbanc", new Integer("82"));
			kcOm.setValueAt("descAsunbanc", "COL - BBVA");
			kcOm.setValueAt("descClaseOrd","Transferencias");
			IcCarga.addElement(kcOm);
			kcOm = (KeyedCollection)DataElement.getExternalizer().convertTagToObject(IcCarga.getElementSubTag());
			kcOm.setValueAt("codClaseOrd", "PNS");
			kcOm.setValueAt("codExtensio", "PNS");
			kcOm.setValueAt("codAsunbanc", new Integer("82"));
			kcOm.setValueAt("descAsunbanc", "COL - BBVA");
			kcOm.setValueAt("descClaseOrd","Pago a Pensionados");
			IcCarga.addElement(kcOm);
			setValueAt("pais","COL");
			// State "2" is one of the values TLCLPrEnvEnvioDirecto checks before offering its send
			// and adaptation links.
			setEstado("2");
		} catch (Exception ex) {
			throw BbvaARQException.tipificarExcepcion(null, ex);
		}
	}

}
