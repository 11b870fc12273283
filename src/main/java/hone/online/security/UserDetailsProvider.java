/*
 * Contract for loading UserDetails for an Authentication; an unknown user is reported with
 * UsernameNotFoundException.
 */
package hone.online.security;

import org.springframework.security.core.Authentication;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UsernameNotFoundException;

public interface UserDetailsProvider {

	public UserDetails retrieveUserDetails(Authentication authentication) throws UsernameNotFoundException;
}
