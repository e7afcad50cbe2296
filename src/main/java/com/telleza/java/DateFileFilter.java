/*
 * Accepts a file only when its whole name matches the stored regular expression.
 */
package com.telleza.java;

import java.io.File;
import java.io.FilenameFilter;

/**
 * 正規表現に一致したファイル名だけを通すフィルター
 */
public class DateFileFilter implements FilenameFilter {

	/**
	 * 変数定義
	 */
	private final String regex;

	/**
	 * コンストラクター
	 * @param regex: ファイル名全体と照合する正規表現
	 */
	public DateFileFilter(String regex) {
		this.regex = regex;
	}

	public boolean accept(File dir, String name) {
		// The match covers the entire name, not a substring, and the folder argument is ignored.
		return name.matches(regex);
	}
}
