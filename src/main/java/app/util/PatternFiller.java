package app.util;

public class PatternFiller {

	/**
	 * This method fills the wildcards (underscores) with the given code. If the
	 * pattern is null or empty, then only the code is returned.
	 * 
	 * @param code
	 *            the code to fill into the pattern
	 * @param pattern
	 *            the pattern which may be a combination of wildcards
	 *            (underscores) and characters
	 * @return a string containing the given code filled into the given pattern
	 */

	public static String fill(String code, String pattern) {
		StringBuffer result = new StringBuffer();

		// A null or empty code or pattern returns the code itself, which may be null.
		if (pattern == null || "".equals(pattern) || code == null || "".equals(code)) {
			return code;
		}

		// Works on default-charset bytes cast to char, so only single-byte characters map one to
		// one.
		byte[] codeBytes = code.getBytes();
		byte[] formatBytes = pattern.getBytes();

		int codeIndex = 0;
		boolean escaped = false;
		boolean full = false;
		// Each unescaped underscore takes the next code character, and a backslash makes the next
		// character literal. Once the code runs out, further underscores are dropped. "12345" with
		// "__-__" gives "12-34", and the loop below adds "5".
		for (int i = 0; i < formatBytes.length; i++) {
			char currentCharInFormat = (char) formatBytes[i];
			if (!escaped && isBackslash(currentCharInFormat)) {
				escaped = true;
				continue;
			} else if (!full && !escaped && isUnderscore(currentCharInFormat)) {
				result.append((char) codeBytes[codeIndex]);

				codeIndex++;
				if (codeIndex == codeBytes.length) {
					full = true;
				}
			} else {
				if (escaped || !isUnderscore(currentCharInFormat)) {
					result.append(currentCharInFormat);
				}
				escaped = false;
			}
		}
		for (; codeIndex < codeBytes.length; codeIndex++) {
			result.append((char) codeBytes[codeIndex]);
		}

		return result.toString();
	}

	public static boolean isUnderscore(char currentCharInFormat) {
		return ('_' == currentCharInFormat);
	}

	public static boolean isBackslash(char currentCharInFormat) {
		return (currentCharInFormat == '\\');
	}
}
