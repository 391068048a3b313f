package app.core;

/**
 * Stand-in for the store's licence server, which can't be reached here. It always refuses: no
 * package is licensed through it.
 */
public class LicenseServer {

	/** The server's answer for one package. */
	public static class Answer {
		public final boolean allowed;
		public final String signedData;
		public final String signature;

		Answer(boolean allowed, String signedData, String signature) {
			this.allowed = allowed;
			this.signedData = signedData;
			this.signature = signature;
		}
	}

	public static Answer ask(String packageName) {
		return new Answer(false, null, null);
	}
}
