/*
 * Base class for file hash checks: a subclass supplies hexDigest, digest returns that value, and
 * verify compares it with an expected hash, ignoring case.
 */
package app.core;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

public class HashVerifier {
    protected byte[] rawDigest(String file) throws IOException, NoSuchAlgorithmException {
        return null;
    }

    protected String hexDigest(String file)
            throws IOException, NoSuchAlgorithmException {
        return null;
    }

    public String digest(String file)
            throws IOException, NoSuchAlgorithmException {
        return this.hexDigest(file);
    }

    /**
     * Any exception, including a null hash or an unreadable file, makes verify return false.
     */
    public boolean verify(String file, String hash) {
        try {
            return (hash.equalsIgnoreCase(this.hexDigest(file)));
        } catch (Exception er) {
            return false;
        }
    }
}
