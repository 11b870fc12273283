/*
 * Exception type for the tags package that passes its no-argument, message, cause and
 * message-with-cause constructors straight to HoneException.
 */
package hone.online.web.tags;

import hone.core.HoneException;

public class HoneWebTagException extends HoneException {

	private static final long serialVersionUID = -5498986866854440308L;

	public HoneWebTagException() {
		super();
	}

	public HoneWebTagException(String message, Throwable t) {
		super(message, t);
	}

	public HoneWebTagException(String message) {
		super(message);
	}

	public HoneWebTagException(Throwable t) {
		super(t);
	}

}
