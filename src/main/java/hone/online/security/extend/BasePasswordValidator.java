/*
 * Checks passwords by delegating to a Spring PasswordEncoder, which can be replaced through the
 * setter.
 */
package hone.online.security.extend;

import hone.online.security.PasswordValidator;

import org.springframework.security.authentication.encoding.PasswordEncoder;
import org.springframework.security.authentication.encoding.PlaintextPasswordEncoder;

public class BasePasswordValidator implements PasswordValidator {

	/**
	 * Until another encoder is injected, the plaintext encoder compares the raw and stored values
	 * without hashing.
	 */
	private PasswordEncoder passwordEncoder = new PlaintextPasswordEncoder();
	
	public PasswordEncoder getPasswordEncoder() {
		return passwordEncoder;
	}

	public void setPasswordEncoder(PasswordEncoder passwordEncoder) {
		this.passwordEncoder = passwordEncoder;
	}

	@Override
	public boolean validatePassword(String encPass, String rawPass, Object salt) {
		return getPasswordEncoder().isPasswordValid(encPass, rawPass, salt);
	}

}
