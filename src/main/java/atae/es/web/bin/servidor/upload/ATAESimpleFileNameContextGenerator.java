/*
 * Chooses where an upload is written and under what name, using settings and values from the
 * context. The directory is the "fileTransfer.path" setting, or the base class value if absent,
 * followed by the logon code. Both methods require context parameters and throw 0240 without them.
 */
package atae.es.web.bin.servidor.upload;

import com.meltenix.ii.sf.base.BbvaException;
import com.ibm.dse.base.DSEObjectNotFoundException;
import com.ibm.dse.base.Settings;
import com.ibm.dse.base.Trace;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ATAESimpleFileNameContextGenerator extends ATAEFileNameContextGenerator{

	/**
	 * Without a "sobreescribir" value, throws 0243, which readNextPart catches to keep the data in
	 * memory. An empty field is stored as null, so it also counts as absent.
	 */
	public void existingFileHandler(String path)throws BbvaException{
		String sobreescribir=(String)getParameter("sobreescribir");
		if (sobreescribir==null){
			Object[] datos={path};
			throw new BbvaException("0243", "01", datos);
		}
	}
	
	public String getDirTarget() throws BbvaException{
		String rutaAplicacion="";
		try{
			rutaAplicacion=(String)Settings.getSettings().getValueAt("fileTransfer.path");
		}
		catch(DSEObjectNotFoundException dsenofe){
			rutaAplicacion=super.getDirTarget();
		}
		String usuario="";
		if (aCtxtParameters==null){
			throw new BbvaException("0240");
		}
		try{
			// If the logon is missing, usuario stays empty and the path ends with the separator.
			usuario=(String)aCtxtParameters.getValueAt("s_cod_logon");
		}
		catch(DSEObjectNotFoundException dsenofe){
		//no se hace nada tambien es un logon de usuario interno
		Trace.trace(64, "", "File Transefer. No se puede calcular el directorio destino: No se ha encontrado el usuario en el contexto"+dsenofe);
		}
		return rutaAplicacion+File.separator+usuario;
	}
	private String getExtension(String nombre){
		String extension="";
		int puntoIndex= nombre.lastIndexOf(".");
		if (puntoIndex==-1){
		return extension;
		}
		else{
			// Takes the text after the last dot: "a.tar.gz" gives "gz".
			extension = nombre.substring(puntoIndex+1, nombre.length());
			return extension;
		}
	}
	/**
	 * @param fileNameSource
	 * @return extension + state + "." + fileNameSource + "." + date (ddMMyyyy)
	 */
	public String getFileNameTarget(String fileNameSource)throws BbvaException{
	// extraemos la extensión
		String extension= getExtension(fileNameSource);
		if (aCtxtParameters==null){
			throw new BbvaException("0240");
		}
		String estado="";
		try{
			estado= String.valueOf(aCtxtParameters.getValueAt("state"));
		}
		catch(DSEObjectNotFoundException dsenofe){
			System.out.println("No se ha encontrado el estado en el contexto"+dsenofe);
		}
		Date fecha=Calendar.getInstance().getTime();
		SimpleDateFormat dateFormat = new SimpleDateFormat("ddMMyyyy");
		String fechaFormateada= dateFormat.format(fecha);
		// For "informe.pdf" with state 3, this gives "pdf3.informe.pdf." followed by the ddMMyyyy
		// date.
		return extension+estado+"."+fileNameSource+"."+fechaFormateada;
	}

}
