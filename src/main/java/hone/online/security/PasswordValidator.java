/*
 * Contract for checking a raw password against a stored encoded one, given a salt.
 */
package hone.online.security;

public interface PasswordValidator {

	public boolean validatePassword(String encPass, String rawPass, Object salt);
}
