/*
 * Contract for deciding whether a user id and password pair is accepted.
 */
package atae.multipais.web.bin.filetransfer.servidor;

public interface ATAEFTAuthorizationChecker
{

	public abstract boolean checkAuthorization(String userId, String password);
}
