/*
 * Chooses the directory and a unique file name for an uploaded file, from a work directory, a
 * mailbox code and the upload's redirect URL. getDirTarget joins the work directory with a path
 * derived from the mailbox. getFileNameTarget builds a name from the source name, the order type
 * found in the urlEnvio parameter and a timestamp. It then claims the name by creating an empty
 * file with a numeric suffix. The chosen name is kept in the instance and returned on later calls,
 * so one generator serves one upload.
 */
package tlcl.filetransfer.servidor;

import atae.es.web.bin.servidor.upload.ATAEFileNameGenerator;

import com.meltenix.ii.sf.base.BbvaException;
import com.meltenix.tl.ne.modelo.general.buzon.RutaBuzones;

import java.io.File;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Vector;

public class TLCLFileNameGenerator extends ATAEFileNameGenerator {

	private String  buzon;
	public  String  workDir;
	/**
	 * Holds the assigned name; null means no name has been assigned yet or the last attempt
	 * failed.
	 */
	private String  nomficheroAsignado =  null;


public TLCLFileNameGenerator() {
	super();
}
public TLCLFileNameGenerator(String newBuzon, String newWorkDir) {
	super();
	buzon = newBuzon;
	workDir = newWorkDir;
}
public String getBuzon() {
	return buzon;
}
public String getDirTarget() throws BbvaException {

	/*
	 *	Verificamos que el directorio de trabajo haya sido seteado
	 */
	try{
		String workdir = workDir;
		if (workdir==null){
			throw new Exception("Directorio de trabajo no asignado");
		}
		/*
		 *	Verificamos que el buzon haya sido seteado
		 */
		String buzon = this.buzon;
		if (buzon==null){
			throw new Exception("Buzon del usuario no asignado");
		}

		StringBuffer dir = new StringBuffer(workdir);
		dir.append(File.separator);
		// The mailbox code is appended directly after whatever calculaRuta returns; no separator
		// is added between them here.
		dir.append(RutaBuzones.calculaRuta(buzon));

		dir.append(buzon);
		return dir.toString();
	}catch (Exception e){
			// Any failure, including a null work directory or mailbox, reaches callers only as a
			// BbvaException carrying the original message.
			BbvaException newExcep = new BbvaException();
			newExcep.setMsg(e.getMessage());
			throw newExcep;
	}


}
/**
 * El nombre del fichero se construye a partir del nombre original, el tipo de orden,
 * la fecha y un contador.
 */
public String getFileNameTarget(String fileNameSource)throws  BbvaException {

	try{
		/*
		 *	Verificamos si se ha asignado previamente
		 */
		if (nomficheroAsignado != null){
			return nomficheroAsignado;
		}

		// The field holds the source name while the work runs and is cleared by the catch block if
		// any step fails, so only a successful run leaves a value.
		nomficheroAsignado = fileNameSource;

		/*
		 *	Extraemos la parte correspondiente hasta el punto
		 */
		int index  = fileNameSource.indexOf(".");

		/*
		 *	Obtenemos el tipo de orden de la url de redireccion
		 */
		Vector paramUrlRedireccion  = (Vector)parameters.get("urlEnvio");
		if((paramUrlRedireccion == null) || (paramUrlRedireccion.size() == 0) ) {
			throw new Exception("No se ha localizado la Url de redireccion en los parametros de invocacion");
		}

		String urlEnvio = (String)paramUrlRedireccion.get(0);

		String patron = "tipoOrden=";
		int indexTipoOrden = urlEnvio.indexOf(patron);
		if (indexTipoOrden == -1){
			throw new Exception("No se ha localizado el parámetro "+patron+" en la url de redireccion");
		}
		// The order type is exactly the three characters after "tipoOrden="; with fewer than three
		// left in the URL, substring throws and the call fails.
		String tipoOrden = urlEnvio.substring(indexTipoOrden+patron.length(),indexTipoOrden+patron.length()+3);

		if (index == -1){
			index = fileNameSource.length();
		}

		// The stem is the text before the first dot, cut to at most eight characters:
		// "informe_mensual.txt" gives "informe_", and a name without a dot is used whole up to
		// that limit.
		if (index > 8) {
			index = 8;
		}
		String nomaux = fileNameSource.substring(0,index);
		SimpleDateFormat formateador = new SimpleDateFormat("yyyyMMddHHmmssSSS");

		StringBuffer semilla = new StringBuffer();
		semilla.append(nomaux);
		semilla.append(".");
		semilla.append(tipoOrden);
		// The seed is stem, dot, order type and a 17-digit timestamp to the millisecond, such as
		// "informe_.ABC" followed by those digits; the counter is appended to it below.
		semilla.append(formateador.format(new Date(System.currentTimeMillis())));
		int cont = 0;
		/*
		 *	Verificamos si existe algun fichero con el mismo nombre.
		 */
		synchronized( getClass() ){
			new File(getDirTarget()).mkdir();
			while(true){


				StringBuffer nomFicheroSalida  = new StringBuffer(getDirTarget());
				nomFicheroSalida.append(File.separator);
				nomFicheroSalida.append(semilla);
				nomFicheroSalida.append(cont);

				File ficheroSalida  = new File(nomFicheroSalida.toString());
				// createNewFile creates the file atomically only if it is absent, so a true result
				// reserves the name. Suffixes 0 to 1000, 1001 names in all, are tried before
				// giving up.
				if (ficheroSalida.createNewFile()){
					this.nomficheroAsignado = ficheroSalida.getName();
					break;
				} else {
					if (cont > 999){
						throw new Exception("Alcanzada el número máxima de iteraciones permitada para asignar el nombre de fichero destino");
					}
					 cont++;
				}
			}//while.
		}//synchronized
		return nomficheroAsignado;
	}catch (Exception e){
		nomficheroAsignado = null;
		BbvaException newExcep = new BbvaException();
		newExcep.setMsg(e.getMessage());
		throw newExcep;
	}
}
public String getWorkDir() {
	return workDir;
}
public void setBuzon(String newBuzon) {
	buzon = newBuzon;
}
public void setWorkDir(String newWorkDir) {
	workDir = newWorkDir;
}
}
