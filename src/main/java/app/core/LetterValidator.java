package app.core;

import java.util.regex.Pattern;

/**
 * this class checks if a sequence of characters is a valid combination of letters
 */
public class LetterValidator {
    public static boolean isAlphabetic(String str) {
        // ASCII letters only, at least one, so an empty string fails.
        return Pattern.matches("[[a-z][A-Z]]+", str);
    }
}
