/*
 * Validates account input (phone-style text against a regex, e-mail addresses and password
 * strength) and reports the outcome as a small integer code instead of throwing. Each public check
 * returns 0 on success and otherwise the code of the first rule that fails, so the order of the
 * checks decides which code a caller sees. The private helpers scan the password one character at
 * a time. They run only after the length check has guaranteed at least eight characters.
 */
package unnamed;

import android.text.TextUtils;

/**
 * Account input validation.
 */
public class AccountFormatChecker {

    /**
     * Weak password blacklist.
     */
    private static final String[] weakPasswords = { "asdasd", "asdfgh",
            "asdfghjkl", "Iloveyou", "qwerty", "Password", "Passwd", "Woaini",
            "Wodemima", "Woaiwojia", "zxcvbn", "tamade", "nimade", "123abc",
            "0123456", "0123456789", "100200", "102030", "121212", "111222",
            "115415", "123000", "123123", "123789", "12301230", "123321",
            "123456", "1234560", "123465", "1234567", "12345678", "123456789",
            "1234567890", "123123123", "1314520", "1314521", "147258369",
            "147852369", "159357", "168168", "201314", "211314", "321321",
            "456456", "4655321", "521521", "5201314", "520520", "741852",
            "741852963", "7758258", "7758521", "654321", "852963", "987654",
            "963852741", "000000", "111111", "11111111", "112233", "666666",
            "888888", "abcdef", "abcabc", "abc123", "a1b2c3", "aaa111",
            "123qwe", "qweasd", "admin", "password", "p@ssword", "passwd",
            "iloveyou", "1qaz2wsx", "qwertyuiop", "qq123456", "1q2w3e4r",
            "123456abc", "abc123456", "qazwsxedc", "1q2w3e4r5t"

    };

    /**
     * Check with the regular expression.
     * 
     * @param resource
     *            the text to check
     * @param regex
     *            If regex is empty, check whether the text is an 11-digit
     *            phone number
     * @return . <br>
     *         0 = pass <br>
     *         1 = resource is null <br>
     *         2 = resource is empty <br>
     *         3 = not match regex
     */
    public static final int checkByRegex(final String resource,
            final String regex) {
        // Null and blank input get separate codes, 1 and 2, so callers can tell them apart; only
        // the resource is trimmed, never the regex.
        if (resource == null) {
            return 1;
        }
        String mobile = resource.trim();
        if (TextUtils.isEmpty(mobile)) {
            return 2;
        }
        String expression;
        if (!TextUtils.isEmpty(regex)) {
            expression = regex;
        } else {
            // Because the input was already trimmed, the default pattern in effect needs exactly
            // 11 ASCII digits: "12345678901" passes, while the 10-digit "1234567890" returns 3.
            expression = "\\s*[0-9]{11}";
        }
        // Accepts a regex written between slashes: "/[a-z]+/" becomes "[a-z]+" before matching.
        if (expression.startsWith("/") && expression.endsWith("/")) {
            expression = expression.substring(1, expression.length() - 1);
        }
        // String.matches must match the whole trimmed text, not just a part of it.
        if (!mobile.matches(expression)) {
            return 3;
        }
        return 0;
    }

    public static final int checkEmail(final String email) {
        if (email == null) {
            return 1;
        }
        String targetEmail = email.trim();
        if (TextUtils.isEmpty(targetEmail)) {
            return 2;
        }
        if (!targetEmail
                .matches("[a-zA-Z0-9_\\.-]+@([a-zA-Z0-9]+[.-])*([a-zA-Z0-9]+\\.)([a-zA-Z0-9]+){2,6}")) {
            return 3;
        }
        return 0;
    }

    /**
     * Local verification of the password strength.
     *
     * @param password
     *            the password to check
     * @return At present: <br>
     *         0 = success <br>
     *         1 = null <br>
     *         2 = empty <br>
     *         3 = < 8 <br>
     *         4 = > 20 <br>
     *         5 = include Chinese <br>
     *         6 = all same <br>
     *         7 = consecutive ascending or descending characters <br>
     *         8 = weak password
     */
    public static final int checkPasswordStrength(final String password) {
        // The password is not trimmed, so spaces count toward the length limits.
        if (password == null) {
            return 1;
        }
        if (TextUtils.isEmpty(password)) {
            return 2;
        }
        if (password.length() < 8) {
            return 3;
        }
        // Lengths 8 through 20 inclusive pass both length checks.
        if (password.length() > 20) {
            return 4;
        }

        if (containsChinese(password)) {
            return 5;
        }

        if (isAllSameChar(password)) {
            return 6;
        }

        // The sequence checks apply only when every character is a letter or digit. "abcdefgh" and
        // "87654321" return 7, and so does "12345678", before the blacklist is reached. "abcdefg!"
        // skips these checks.
        if (isAlphanumeric(password)) {
            if (isSequential(password, true)) {
                return 7;
            }
            if (isSequential(password, false)) {
                return 7;
            }
        }

        // Exact, case-sensitive comparison, so "Password" and "password" each need their own
        // entry.
        for (int i = 0; i < weakPasswords.length; i++) {
            if (weakPasswords[i].equals(password)) {
                return 8;
            }
        }
        return 0;
    }

    // /////////////////////////////////////////////////////////////////////////////////////////
    // HELPER
    // /////////////////////////////////////////////////////////////////////////////////////////
    private static boolean containsChinese(final String s) {
        for (int i = 0; i < s.length(); i++) {
            if (isChineseChar(s.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    private static boolean isChineseChar(final char c) {
        // Matches a single character in the range U+4E00 to U+9FA5.
        return String.valueOf(c).matches("[\u4e00-\u9fa5]");
    }

    private static final boolean isAllSameChar(final String s) {
        // Needs a non-empty string; the only caller has already required at least eight
        // characters.
        char c = s.charAt(0);
        for (int i = 1; i < s.length(); i++) {
            if (s.charAt(i) != c) {
                return false;
            }
        }
        return true;
    }

    private static final boolean isAlphanumeric(final String s) {
        for (int i = 0; i < s.length(); i++) {
            // Character.isLetterOrDigit also accepts non-ASCII letters and digits.
            if (!Character.isLetterOrDigit(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    private static final boolean isSequential(final String s,
            final boolean ascending) {
        // Each character code must differ from the one before by exactly +1 (ascending) or -1
        // (descending), and the first break returns false. "12345678" returns true ascending;
        // "12345679" fails at the last step.
        char c = s.charAt(0);
        for (int i = 1; i < s.length(); i++) {
            char c1 = s.charAt(i);
            if (ascending) {
                if (c1 - c != 1) {
                    return false;
                }
            } else {
                if (c - c1 != 1) {
                    return false;
                }
            }
            c = c1;
        }
        return true;
    }
}
