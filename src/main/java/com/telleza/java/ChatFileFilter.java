/*
 * Lets through only file names that contain ChatLog_ anywhere.
 */
package com.telleza.java;

/**
 * チャットログ(名前にChatLog_を含むファイル)だけを通すフィルター
 */
public class ChatFileFilter extends DateFileFilter {

	/**
	 * コンストラクター
	 */
	public ChatFileFilter() {
		super(".*ChatLog_.*");
	}
}
