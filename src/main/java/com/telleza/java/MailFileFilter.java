/*
 * Lets through only file names that contain MailLog_ anywhere.
 */
package com.telleza.java;

/**
 * メールログ(名前にMailLog_を含むファイル)だけを通すフィルター
 */
public class MailFileFilter extends DateFileFilter {

	/**
	 * コンストラクター
	 */
	public MailFileFilter() {
		super(".*MailLog_.*");
	}
}
