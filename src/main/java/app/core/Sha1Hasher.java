/*
 * Produces a file's SHA-1 digest as lowercase hex, which HashVerifier uses for digest and verify.
 */
package app.core;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Sha1Hasher extends HashVerifier {
    private String computeHex(String file)
            throws IOException, NoSuchAlgorithmException {
        byte[] b = this.rawDigest(file);
        String result = "";
        for (int i = 0; i < b.length; i++) {
            // Each byte gives two hex digits; e.g. byte -1 masks to 255, plus 0x100 is 511, which
            // is "1ff", and after dropping the first digit it is "ff".
            result += Integer.toString((b[i] & 0xff) + 0x100, 16).substring(1);
        }
        return result;
    }

    @Override
    protected byte[] rawDigest(String file) throws IOException, NoSuchAlgorithmException {
        InputStream fis = new FileInputStream(file);
        try {
            byte[] buffer = new byte[1024];
            // If no provider offers "SHA1", getInstance throws NoSuchAlgorithmException, which
            // goes to the caller after the stream is closed.
            MessageDigest complete = MessageDigest.getInstance("SHA1");
            int numRead;
            // Reads the stream in 1024-byte chunks until read returns -1, feeding only the bytes
            // actually read.
            do {
                numRead = fis.read(buffer);
                if (numRead > 0) {
                    complete.update(buffer, 0, numRead);
                }
            } while (numRead != -1);
            return complete.digest();
        } finally {
            fis.close();
        }
    }

    @Override
    protected String hexDigest(String file)
            throws IOException, NoSuchAlgorithmException {
        return computeHex(file);
    }
}
