package com.obdaren.utility;

import java.math.BigInteger;
import java.util.Comparator;

/**
 * Orders objects by their toString() text, taking each run of digits as a number, so "Sale 2"
 * comes before "Sale 10".
 */
@SuppressWarnings("rawtypes")
public class AlphanumComparator implements Comparator {

	public int compare(Object o1, Object o2) {
		String s1 = o1.toString();
		String s2 = o2.toString();
		int i1 = 0;
		int i2 = 0;
		while (i1 < s1.length() && i2 < s2.length()) {
			String chunk1 = getChunk(s1, i1);
			String chunk2 = getChunk(s2, i2);
			// Each chunk is at least one character long, so both indexes always advance.
			i1 += chunk1.length();
			i2 += chunk2.length();
			int result;
			if (Character.isDigit(chunk1.charAt(0)) && Character.isDigit(chunk2.charAt(0))) {
				// BigInteger takes runs of any length; "01" and "1" compare equal, and comparison
				// goes on with the next chunk.
				result = new BigInteger(chunk1).compareTo(new BigInteger(chunk2));
			} else {
				// A digit run against text, or text against text, compares by character code.
				result = chunk1.compareTo(chunk2);
			}
			if (result != 0) {
				return result;
			}
		}
		// The text that ran out first sorts first.
		return (s1.length() - i1) - (s2.length() - i2);
	}

	/**
	 * The run of digits or of other characters that starts at index.
	 */
	private static String getChunk(String s, int index) {
		boolean digits = Character.isDigit(s.charAt(index));
		int end = index + 1;
		while (end < s.length() && Character.isDigit(s.charAt(end)) == digits) {
			end++;
		}
		return s.substring(index, end);
	}
}
