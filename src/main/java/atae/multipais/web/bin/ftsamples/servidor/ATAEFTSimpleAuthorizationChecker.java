package atae.multipais.web.bin.ftsamples.servidor;

import atae.multipais.web.bin.filetransfer.servidor.ATAEFTAuthorizationChecker;

/**
 * Simple implementation of autorization checker.
 * In this example, a fixed user name and password are accepted.
 * Application developers can code any way to check authorization for users and applications.
 *
 * @see ATAEFTAuthorizationChecker
 */
public class ATAEFTSimpleAuthorizationChecker implements ATAEFTAuthorizationChecker {
/**
 * Returns true if the user and password are the accepted ones,
 * and false otherwise.
 * @param aUserId java.lang.String
 * @param aPassword java.lang.String
 */
public boolean checkAuthorization(String aUserId, String aPassword) {
	/*
	* Only the fixed sample user is accepted.
	*/
	if( aUserId.equals("anonymous") && aPassword.equals("password") ) {
		return true;
	}
	return false;
}
}
