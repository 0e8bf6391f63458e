/*
 * A checked exception for chat-connection failures. Its four constructors pass their message and
 * cause straight to Exception.
 */
package ObdaRen.Library;

public class JabberFailureException extends Exception {

	private static final long serialVersionUID = 5945079826375274682L;

	public JabberFailureException() {
		super();
	}

	public JabberFailureException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public JabberFailureException(String detailMessage) {
		super(detailMessage);
	}

	public JabberFailureException(Throwable throwable) {
		super(throwable);
	}

}
