/*
 * Browses a chosen log folder in Swing. setLogPath must run first: it sets the folder that both
 * tree layouts read, and it clears the cached tree models so they are rebuilt for the new folder.
 * setTreeLogList fills a JTree either by log type or by the eight-digit date found in file names,
 * building each model once and reusing it. For a path given to setLogTable, a marker in the path
 * picks one of three line parsers, and each parser turns the reader's lines into a five-column
 * table model.
 */
package com.telleza.java;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.PatternSyntaxException;

import javax.swing.JFileChooser;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

public class PsuLogMain {

	/**
	 * コンストラクター
	 */
	public PsuLogMain() {

	}

	/**
	 * 変数定義
	 */
	private String logPath = "";
	/**
	 * The chosen folder in canonical form; it is null until setLogPath succeeds, and both tree
	 * builders read it.
	 */
	private File file;
	/**
	 * Cached tree models, null until built; setLogPath resets both so that a new folder is listed
	 * afresh.
	 */
	private DefaultTreeModel classifitreeModel = null;
	private DefaultTreeModel datetreeModel = null;
	/**
	 * Codes for the three log kinds; as final constants they can serve as case labels in
	 * setLogTable.
	 */
	private final int Action = 0;
	private final int Chat = 1;
	private final int Mail = 2;
	/**
	 * ログパスのセット
	 */
	public void setLogPath() {
		JFileChooser fc = new JFileChooser(new File("."));
		fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		int res = fc.showDialog(null, "このフォルダを選択");
		if (res == JFileChooser.APPROVE_OPTION) {
			try {
				// The canonical form resolves the relative start folder "." and any ".." parts, so
				// logPath shows a full path. An IOException here ends the program.
				file = fc.getSelectedFile().getCanonicalFile();
				logPath = file.getPath();
			} catch (IOException e) {
				System.out.println("IOException" + e);
				System.exit(0);
			}
			classifitreeModel = null;
			datetreeModel = null;
		}
	}
	
	/**
	 * ログパスの取得
	 */
	public String getLogPath() {
		return logPath;
	}
	
	/**
	 * ツリーのセット
	 * @param tree:ツリーのインスタンス
	 * @param mode:1=種類別、2=日付順
	 */
	public void setTreeLogList(JTree tree, int mode) {
		// Any mode other than 1 or 2 leaves the tree unchanged.
		switch(mode){
		case 1:
			//ツリーモデルが未作成のときだけ作成する
			if (classifitreeModel==null){
				try {
					DefaultMutableTreeNode root = new DefaultMutableTreeNode(
							"ログ(種類別)");
					DefaultMutableTreeNode chat = new DefaultMutableTreeNode(
							"チャット");
					root.add(chat);
					createNodes(chat, file, new ChatFileFilter());
					DefaultMutableTreeNode mail = new DefaultMutableTreeNode(
							"メール");
					root.add(mail);
					createNodes(mail, file, new MailFileFilter());
					DefaultMutableTreeNode action = new DefaultMutableTreeNode(
							"アクション");
					root.add(action);
					createNodes(action, file, new ActionFileFilter());
					// The model is stored only if every branch was built. If an exception is
					// caught, it stays null, the tree is given a null model, and the next call
					// tries again.
					classifitreeModel = new DefaultTreeModel(root);
				} catch (IllegalArgumentException e) {
					System.out.println("setTreeLogList().IllegalArgumentException()"
							+ e);
				} catch (IllegalStateException e) {
					System.out.println("setTreeLogList().IllegalStateException()"
							+ e);
				}
			}
			//モデルのセット
			tree.setModel(classifitreeModel);
			break;
		case 2:
			if ( datetreeModel==null){
				try {
					DefaultMutableTreeNode root = new DefaultMutableTreeNode(
							"ログ(日付順)");
					DefaultMutableTreeNode tmp = null;
					ArrayList dateList = new ArrayList();
					// Only names holding eight digits in a row are listed, and the eight
					// characters after the first underscore are taken as the date key.
					FilenameFilter f = new DateFileFilter(".*[0-9]{8}.*");
					File[] files = file.listFiles(f);
					for (int i = 0; i < files.length; i++) {
						String dateStr = files[i].getName();
						int index = dateStr.indexOf("_");
						// For a name such as ChatLog_12345678.txt, indexOf returns 7, so
						// substring(8, 16) gives 12345678. With no underscore the index is -1 and
						// the first eight characters are taken.
						dateStr = dateStr.substring(index + 1, index + 9);
						// Each date gets one node even when several log kinds share it; that node
						// then lists every file in the folder whose name matches the date pattern.
						if (dateList.indexOf(dateStr) == -1) {
							dateList.add(dateStr);
							tmp = new DefaultMutableTreeNode(dateStr);
							root.add(tmp);
							createNodes(tmp, file, new DateFileFilter(".*"
									+ dateStr + ".*"));
						}
					}
					datetreeModel = new DefaultTreeModel(root);
				} catch (NullPointerException e) {
					System.out
							.println("setTreeLogList().NullPointerException()"
									+ e);
				}
			}

			//モデルのセット			
			tree.setModel(datetreeModel);
			break;
		default :
			break;
		}
	}
	
	/**
	 * ツリーノードを作成する
	 * @param tree: 現在のツリーのインスタンス
	 * @param file: ログフィアイルのディレクトリ指定
	 * @param filter: 正規表現に一致したファイル名を取得するフィルター
	 */
	private static void createNodes(DefaultMutableTreeNode tree, File file,
			FilenameFilter filter) {
		// Recursion stops at plain files, since only directories are listed. Subfolders are
		// filtered by the same filter, so a folder whose own name fails it is not shown at all.
		if (file.isDirectory()) {
			try {
				File[] files = file.listFiles(filter);
				for (int i = 0; i < files.length; i++) {
					DefaultMutableTreeNode subTree = new DefaultMutableTreeNode(
							files[i].getName());
					createNodes(subTree, files[i], filter);
					// The subtree is completed before it is attached, and nodes appear in the
					// order listFiles returns.
					tree.add(subTree);
				}
			} catch (SecurityException e) {
				System.out.println("createNodes().SecurityException()" + e);
			}
		}
	}

	
	/**
	 * ログファイルのセット
	 * @param table: 現在のログファイルを保持するテーブルのインスタンス
	 * @param pathStr: ログファイルのパスを表す文字列
	 */
	public void setLogTable(JTable table, String pathStr) {
		try {
			File log = new File(pathStr);
			FileReader fr = new FileReader(log);
			BufferedReader br = new BufferedReader(fr);
			int logMode = 0;
			// The marker tests run in this order, so a path containing more than one marker is
			// read as an action log first. A path with none leaves the table as it was.
			if (pathStr.indexOf("ActionLog_") != -1) {
				logMode = Action;
			} else if (pathStr.indexOf("ChatLog_") != -1) {
				logMode = Chat;
			} else if (pathStr.indexOf("MailLog_") != -1) {
				logMode = Mail;
			} else {
				br.close();
				return;
			}
			switch (logMode) {
			case Action:
				table.setModel(actionTableModel(br));
				break;
			case Chat:
				table.setModel(chatTableModel(br));
				break;
			case Mail:
				table.setModel(mailTableModel(br));
				break;
			}
			// Widths are set by index 0 to 4, which relies on all three models having exactly five
			// header columns.
			DefaultTableColumnModel colModel = (DefaultTableColumnModel) table
					.getColumnModel();
			TableColumn col = colModel.getColumn(0);
			col.setPreferredWidth(20);
			col = colModel.getColumn(1);
			col.setPreferredWidth(20);
			col = colModel.getColumn(2);
			col.setPreferredWidth(40);
			col = colModel.getColumn(3);
			col.setPreferredWidth(150);
			col = colModel.getColumn(4);
			col.setPreferredWidth(150);
			// The reader is closed on the normal path and on the early return when no marker is
			// found.
			br.close();
		} catch (FileNotFoundException e) {
			System.out.println("setLogTable().FileNotFoundException()" + e);
		} catch (PatternSyntaxException e) {
			System.out.println("setLogTable().PatternSyntaxException()" + e);
		} catch (NullPointerException e) {
			System.out.println("setLogTable().NullPointerException()" + e);
		} catch (IOException e) {
			System.out.println("setLogTable().IOException()" + e);
		}
	}

	/**
	 * アクション用テーブルモデルのセット
	 * @param br: アクションログの読み込みストリーム
	 * @return DefaultTableModel : 更新されたテーブルモデル
	 */
	private DefaultTableModel actionTableModel(BufferedReader br) {
		String tableHeader[] = { "時間", "ID", "名前", "アクション", "アイテム" };
		String tmpStr = null;
		String line[] = null;
		DefaultTableModel tm = new DefaultTableModel(tableHeader, 0);
		try {

			// Blank lines are skipped. Other lines are split on runs of tabs, so
			// t\tid\tname\tact\titem gives five cells, and DefaultTableModel pads or trims each
			// row to its five columns.
			while ((tmpStr = br.readLine()) != null) {
				if (tmpStr.length() != 0) {
					line = new String[5];
					line = tmpStr.split("\t+");
					tm.addRow(line);
				}
			}
		} catch (IndexOutOfBoundsException e) {
			System.out.println("chatTableModel().IndexOutOfBoundsException()"
					+ e);
		} catch (IOException e) {
			System.out.println("actionTableModel().IOException()" + e);
		}
		return tm;
	}

	/**
	 * チャット用テーブルモデルのセット
	 * @param br: チャットログの読み込みストリーム
	 * @return DefaultTableModel : 更新されたテーブルモデル
	 */
	private DefaultTableModel chatTableModel(BufferedReader br) {
		String tableHeader[] = { "時間", "ID", "名前", "発言(Public)","発言(Party)" };
		String tmpStr = null;
		String line[] = null;
		DefaultTableModel tm = new DefaultTableModel(tableHeader, 0);
		// chatMode carries state between lines. At 0 the next non-blank line is read as a header;
		// at 1 or 2 the next line is the message for that header, placed in the public or party
		// column.
		int chatMode = 0;
		try {
			while ((tmpStr = br.readLine()) != null) {
				// The message line is taken even if it is blank, and the row is added only once it
				// arrives; after that a header is expected again.
				if (chatMode != 0) {
					switch (chatMode) {
					case 1:
						line[3] = tmpStr;
						line[4] = "";
						break;
					case 2:
						line[3] = "";
						line[4] = tmpStr;
						break;
					default:
						line[3] = "";
						line[4] = "";
						break;
					}
					tm.addRow(line);
					chatMode = 0;
				} else if (tmpStr.length() != 0) {
					line = new String[5];
					// A header such as 12:34:56\t<Public>\tabc(42) yields time 12:34:56 from the
					// first eight characters, ID 42 from inside the first brackets, and name abc
					// from between the last tab and the first bracket.
					line[0] = tmpStr.substring(0, 8);
					int begin = tmpStr.indexOf("(");
					int end = tmpStr.indexOf(")");
					line[1] = tmpStr.substring(begin + 1, end);
					begin = tmpStr.lastIndexOf("\t");
					end = tmpStr.indexOf("(");
					line[2] = tmpStr.substring(begin + 1, end);
					if (tmpStr.matches(".*\t<Public>\t.*")) {
						chatMode = 1;
					} else if (tmpStr.matches(".*\t<Party> \t.*")) {
						chatMode = 2;
					} else {
						// A header with neither marker is dropped, and the following line is read
						// as a header.
						chatMode = 0;
						System.out.println("チャットモードがおかしい");
					}
				}
			}
		} catch (IndexOutOfBoundsException e) {
			// A header shorter than eight characters or without brackets ends parsing here, and
			// the earlier rows are kept.
			System.out.println("chatTableModel().IndexOutOfBoundsException()"
					+ e);
		} catch (IOException e) {
			System.out.println("chatTableModel().IOException()" + e);
		}
		return tm;
	}

	/**
	 * メール用テーブルモデルのセット
	 * @param br: メールログの読み込みストリーム
	 * @return DefaultTableModel : 更新されたテーブルモデル
	 */
	private DefaultTableModel mailTableModel(BufferedReader br) {
		String tableHeader[] = { "時間", "ID", "名前", "メッセージ(受信)",
				"メッセージ(送信)" };
		String tmpStr = null;
		// buf1 holds the body gathered so far for the current message, and buf2 holds the last
		// body line read, each ending in a newline. line holds the header fields of that message.
		String buf1 = "";
		String buf2 = "";
		String line[] = null;
		int mailMode = 0;
		DefaultTableModel tm = new DefaultTableModel(tableHeader, 0);
		try {
			while ((tmpStr = br.readLine()) != null) {
				//tmpStrが新たな記事だったとき
				if(tmpStr.matches(".*\t<Recv>\t.*")||tmpStr.matches(".*\t<Send>\t.*")) {
					buf1 += buf2;
					//buf1が空でないとき
					if (buf1.length() != 0) {
						if (mailMode == 1) { // mailModeに従って適切なカラムに格納
							line[3] = buf1;
							line[4] = null;
						} else if (mailMode == 2) {
							line[3] = null;
							line[4] = buf1;
						} else {
							line[3] = null;
							line[4] = null;
						}
						tm.addRow(line);
						buf1 = "";
						buf2 = "";
					}
					line = new String[5];
					// Header fields are cut as in chatTableModel: the first eight characters, the
					// text inside the first brackets, and the text between the last tab and the
					// first bracket.
					line[0] = tmpStr.substring(0, 8);	//時間の取得
					int begin = tmpStr.indexOf("(");
					int end = tmpStr.indexOf(")");
					line[1] = tmpStr.substring(begin + 1, end);	//IDの取得
					begin = tmpStr.lastIndexOf("\t");
					end = tmpStr.indexOf("(");
					line[2] = tmpStr.substring(begin + 1, end);	//名前の取得
					if (tmpStr.matches(".*\t<Recv>\t.*")) {
						mailMode = 1;
					} else if (tmpStr.matches(".*\t<Send>\t.*")) {
						mailMode = 2;
					} else {
						mailMode = 0;
						System.out.println("メールモードがおかしい");
					}
				}else{
					// 本文は1行遅れでbuf1に足すので、残りのbuf2は次の記事の前と最後に足す
					buf1 += buf2;
					buf2 = tmpStr+"\n";
				}
			}
			// At end of input the last message is flushed the same way, so the final message gets
			// its row.
			buf1 += buf2;
			if (buf1.length() != 0) {
				if (mailMode == 1) { // mailModeに従って適切なカラムに格納
					line[3] = buf1;
					line[4] = null;
				} else if (mailMode == 2) {
					line[3] = null;
					line[4] = buf1;
				} else {
					line[3] = null;
					line[4] = null;
				}
				tm.addRow(line);
			}
		} catch (IOException e) {
			System.out.println("mailTableModel().IOException()" + e);
		}
		return tm;
	}
}
