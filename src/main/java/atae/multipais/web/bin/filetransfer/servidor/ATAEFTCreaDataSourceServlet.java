/*
 * Declares an HttpServlet with a DataSource field whose constructor throws an Error right after
 * super(), so creating an instance fails before init or service can run; both of those throw an
 * Error as well.
 */
package atae.multipais.web.bin.filetransfer.servidor;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.sql.DataSource;

/**
 * Servlet sin implementación operativa: todos sus métodos lanzan Error.
 */
public class ATAEFTCreaDataSourceServlet extends HttpServlet {
	private DataSource ds;

	public ATAEFTCreaDataSourceServlet() {
		super();
		throw new Error("Problemas de compilaci\u00f3n no resueltos: \n\tLa importaci\u00f3n com.ibm.ejs.dbm no se puede resolver\n\tDataSourceImpl no se puede resolver o no es un tipo\n\tDataSourceImpl no se puede resolver o no es un tipo\n");
	}

	public void init() throws ServletException {
		throw new Error("Problemas de compilaci\u00f3n no resueltos: \n\tDataSourceImpl no se puede resolver o no es un tipo\n\tDataSourceImpl no se puede resolver o no es un tipo\n");
	}

	/**
	 * Overriding the generic service method means every request method would land here instead of
	 * HttpServlet's doGet/doPost dispatch.
	 */
	public void service(ServletRequest req, ServletResponse res)
			throws ServletException, IOException {
		throw new Error("Problema de compilaci\u00f3n no resuelto: \n");
	}

}
