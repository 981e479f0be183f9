package com.ralvaria.jdbc;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Class to wrap fancy SQL/JDBC-style patterns (B%... and 't_y')
 * 
 * 
 */
public class SQLPattern {
	private static String single = "."; //$NON-NLS-1$
	/**
	 * '%' matches word characters only (letters, digits, '_'), so "a%" does not match "a-b".
	 */
	private static String any = "[\\w]*"; //$NON-NLS-1$
	private String _pattern; // translated pattern for use in String#matches()
	private boolean _hasWildcards;

	public SQLPattern(String p) {
		if (p == null) {
			// a null pattern will behave as % and match all names
			this._hasWildcards = true;
			this._pattern = SQLPattern.any;
		} else {
			this._hasWildcards = false;
			// Both the pattern and the tested strings are lowercased, so matching ignores case.
			this._pattern = translate(p.toLowerCase());
		}
	}

	// an internal private translator
	private String translate(String p) {
		// Each call replaces the first wildcard and recurses on the rest, and the text between
		// wildcards is quoted. For example, "b%_x" becomes "\Qb\E[\w]*\Q\E.\Qx\E".
		int next_ = p.indexOf("_"); //$NON-NLS-1$
		int nextw = p.indexOf("%"); //$NON-NLS-1$
		if (next_ == -1 && nextw == -1) {
			// BASE OF RECURSION
			return Pattern.quote(p);
		}
		// OTHERWISE ...
		this._hasWildcards = true;
		if (next_ >= 0 && nextw == -1) {
			// we put a '.' here
			return (Pattern.quote(p.substring(0, next_)) + SQLPattern.single + this
					.translate(p.substring(next_ + 1)));
		} else if (next_ >= 0 && nextw > next_) {
			// '_' comes before '%': translate the '_' first
			return (Pattern.quote(p.substring(0, next_)) + SQLPattern.single
					+ this.translate(p.substring(next_ + 1)));
		} else {
			// here '%' comes first
			return (Pattern.quote(p.substring(0, nextw)) + SQLPattern.any
					+ this.translate(p.substring(nextw + 1)));
		}
	}

	/**
	 * The method taking string objects to be matched
	 * 
	 * @param test
	 *            String to be tested
	 * @return true if the string matches the pattern, or if it is null
	 * @throws PatternSyntaxException
	 */
	public boolean matches(String test) throws PatternSyntaxException {
		if (test == null) {
			// A null name matches every pattern.
			return true;
		}
		// String.matches needs the whole string to match, not just a prefix.
		return (test.toLowerCase().matches(this._pattern));
	}

	public boolean hasWildcards() {
		return _hasWildcards;
	};

	public String toString() {
		return this._pattern;
	};
}
