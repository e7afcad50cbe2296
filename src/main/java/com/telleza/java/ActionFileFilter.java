/*
 * Lets through only file names that contain ActionLog_ anywhere.
 */
package com.telleza.java;

/**
 * アクションログ(名前にActionLog_を含むファイル)だけを通すフィルター
 */
public class ActionFileFilter extends DateFileFilter {

	/**
	 * コンストラクター
	 */
	public ActionFileFilter() {
		super(".*ActionLog_.*");
	}
}
