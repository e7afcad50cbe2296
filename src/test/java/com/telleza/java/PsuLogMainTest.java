/*
 * Tests PsuLogMain with real Swing components and files in a temporary folder. Helpers write UTF-8
 * logs, answer the folder dialog from another thread, and read tree children and table rows back.
 * Tree tests cover grouping by kind and by date. Table tests check how each log kind's text is
 * split into columns.
 */
package com.telleza.java;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;
import javax.swing.tree.TreeNode;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * PsuLogMainのテスト: 一時フォルダに書いたログファイルを実際のJTreeとJTableに読み込む
 */
public class PsuLogMainTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * ログファイルを書く
	 */
	static File write(File dir, String name, String text) throws Exception {
		File f = new File(dir, name);
		// The text is written as UTF-8 bytes, so non-ASCII content is stored the same way on any
		// platform.
		Files.write(f.toPath(), text.getBytes("UTF-8"));
		return f;
	}

	/**
	 * 開いているフォルダ選択ダイアログで dir を選ぶ(dir が null なら取消)
	 */
	static void answerChooser(File dir) throws Exception {
		// A one-element array lets the lambda on the event thread hand the chooser back to this
		// thread.
		JFileChooser[] fc = new JFileChooser[1];
		// The dialog appears asynchronously, so the open windows are polled every 50 ms until one
		// shows up.
		while (fc[0] == null) {
			Thread.sleep(50);
			SwingUtilities.invokeAndWait(() -> {
				for (Window w : Window.getWindows()) {
					if (w.isShowing() && w instanceof JDialog) {
						// The JFileChooser is taken to be the first component in the dialog's
						// content pane.
						fc[0] = (JFileChooser) ((JDialog) w).getContentPane().getComponent(0);
					}
				}
			});
		}
		// Choosing or cancelling runs on the event thread, and either action closes the dialog.
		SwingUtilities.invokeAndWait(() -> {
			if (dir == null) {
				fc[0].cancelSelection();
			} else {
				fc[0].setSelectedFile(dir);
				fc[0].approveSelection();
			}
		});
	}

	/**
	 * setLogPath() を呼び、そのダイアログに答える
	 */
	static void setLogPath(PsuLogMain logMain, File dir) throws Exception {
		// setLogPath runs on its own thread so this one is free to answer the dialog. The join
		// makes sure the call has finished before the path is read.
		Thread t = new Thread(logMain::setLogPath);
		t.start();
		answerChooser(dir);
		t.join();
	}

	/**
	 * ノードの子の名前(ソート済み)
	 */
	static List<String> children(TreeNode node) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < node.getChildCount(); i++) {
			names.add(node.getChildAt(i).toString());
		}
		// Sorting keeps the assertions independent of the order in which the folder lists its
		// files.
		Collections.sort(names);
		return names;
	}

	/**
	 * テーブルの1行
	 */
	static List<Object> row(JTable table, int r) {
		// Each row of a DefaultTableModel is a Vector, so it compares equal to a List with the
		// same cells.
		return ((DefaultTableModel) table.getModel()).getDataVector().get(r);
	}

	@Test(timeout = 30000)
	public void choosingFolderSetsPathAndTree() throws Exception {
		File first = tmp.newFolder("first");
		File second = tmp.newFolder("second");
		write(first, "ChatLog_20240101.txt", "");
		write(second, "ActionLog_20240202.txt", "");
		PsuLogMain logMain = new PsuLogMain();
		JTree tree = new JTree();
		setLogPath(logMain, first);
		// The stored path is expected in canonical form, not as the raw chosen File.
		assertEquals(first.getCanonicalPath(), logMain.getLogPath());
		logMain.setTreeLogList(tree, 1);
		setLogPath(logMain, second);
		assertEquals(second.getCanonicalPath(), logMain.getLogPath());
		logMain.setTreeLogList(tree, 1);
		TreeNode root = (TreeNode) tree.getModel().getRoot();
		// After switching folders, the chat group is empty: the rebuilt tree holds only files from
		// the second folder.
		assertEquals(List.of(), children(root.getChildAt(0)));
		assertEquals(List.of("ActionLog_20240202.txt"), children(root.getChildAt(2)));
		// 取消してもフォルダは変わらず、次に作るツリーも同じフォルダから
		setLogPath(logMain, null);
		assertEquals(second.getCanonicalPath(), logMain.getLogPath());
		logMain.setTreeLogList(tree, 2);
		// Date mode keeps only the date from the single file in the second folder.
		assertEquals(List.of("20240202"), children((TreeNode) tree.getModel().getRoot()));
	}

	/**
	 * 空のログファイルを書いた一時フォルダを選び、mode のツリーのルートを返す
	 */
	private TreeNode treeOf(int mode, String... names) throws Exception {
		for (String name : names) {
			write(tmp.getRoot(), name, "");
		}
		PsuLogMain logMain = new PsuLogMain();
		JTree tree = new JTree();
		// Every call uses a fresh PsuLogMain, so no folder is carried over from earlier calls.
		setLogPath(logMain, tmp.getRoot());
		logMain.setTreeLogList(tree, mode);
		return (TreeNode) tree.getModel().getRoot();
	}

	@Test(timeout = 30000)
	public void kindTreeGroupsFilesByMarker() throws Exception {
		TreeNode root = treeOf(1, "ChatLog_20240101.txt", "MailLog_20240101.txt",
				"ActionLog_20240102.txt", "memo_20240101.txt");
		assertEquals("ログ(種類別)", root.toString());
		// There are exactly three groups, in a fixed order: chat, mail, then action.
		assertEquals(3, root.getChildCount());
		assertEquals("チャット", root.getChildAt(0).toString());
		assertEquals(List.of("ChatLog_20240101.txt"), children(root.getChildAt(0)));
		assertEquals("メール", root.getChildAt(1).toString());
		assertEquals(List.of("MailLog_20240101.txt"), children(root.getChildAt(1)));
		assertEquals("アクション", root.getChildAt(2).toString());
		assertEquals(List.of("ActionLog_20240102.txt"), children(root.getChildAt(2)));
	}

	@Test(timeout = 30000)
	public void dateTreeGroupsFilesByDate() throws Exception {
		TreeNode root = treeOf(2, "ChatLog_20240101.txt", "ActionLog_20240101.txt",
				"MailLog_20240102.txt", "ChatLog_memo.txt");
		assertEquals("ログ(日付順)", root.toString());
		// Files from the same day share one node named by the eight-digit date in their names.
		assertEquals(List.of("20240101", "20240102"), children(root));
		for (int i = 0; i < 2; i++) {
			TreeNode date = root.getChildAt(i);
			assertEquals(date.toString().equals("20240101")
					? List.of("ActionLog_20240101.txt", "ChatLog_20240101.txt")
					: List.of("MailLog_20240102.txt"), children(date));
		}
	}

	/**
	 * 一時フォルダに書いたログファイルを読み込んだテーブル
	 */
	private JTable tableOf(String name, String text) throws Exception {
		JTable table = new JTable();
		// The file name, via its marker, decides which column layout is used for the text.
		new PsuLogMain().setLogTable(table, write(tmp.getRoot(), name, text).getPath());
		return table;
	}

	@Test
	public void actionLogFillsColumnsFromTabs() throws Exception {
		JTable table = tableOf("ActionLog_20240101.txt",
				"12:00:00\t1001\tAlice\tpick\tsword\n\n12:01:00\t\t1002\tBob\tdrop\tshield\n");
		assertEquals("アクション", table.getColumnName(3));
		assertEquals(2, table.getRowCount());
		assertEquals(List.of("12:00:00", "1001", "Alice", "pick", "sword"), row(table, 0));
		assertEquals(List.of("12:01:00", "1002", "Bob", "drop", "shield"), row(table, 1));
	}

	@Test
	public void chatLogPutsPublicAndPartyInOwnColumns() throws Exception {
		JTable table = tableOf("ChatLog_20240101.txt",
				"12:00:00\t<Public>\tAlice(1001)\nhello all\n\n12:01:00\t<Party> \tBob(1002)\nhi team\n");
		assertEquals(2, table.getRowCount());
		// A Public body goes in column 3 and a Party body in column 4, with the other column set
		// to an empty string.
		assertEquals(List.of("12:00:00", "1001", "Alice", "hello all", ""), row(table, 0));
		assertEquals(List.of("12:01:00", "1002", "Bob", "", "hi team"), row(table, 1));
	}

	@Test
	public void mailLogPutsReceivedAndSentBodies() throws Exception {
		JTable table = tableOf("MailLog_20240101.txt",
				"09:00:00\t<Recv>\tCarol(1003)\nline one\nline two\n"
						+ "09:05:00\t<Send>\tAlice(1001)\nreply\n");
		assertEquals(2, table.getRowCount());
		assertEquals(List.of("09:00:00", "1003", "Carol"), row(table, 0).subList(0, 3));
		assertEquals("line one\nline two\n", table.getValueAt(0, 3));
		// Unlike chat, the unused body column in mail is left null rather than set to an empty
		// string.
		assertNull(table.getValueAt(0, 4));
		assertEquals(List.of("09:05:00", "1001", "Alice"), row(table, 1).subList(0, 3));
		assertNull(table.getValueAt(1, 3));
		assertEquals("reply\n", table.getValueAt(1, 4));
	}

	@Test
	public void unknownOrMissingFileLeavesTable() throws Exception {
		File memo = write(tmp.getRoot(), "memo_20240101.txt", "12:00:00\t1001\tAlice\n");
		JTable table = new JTable();
		TableModel model = table.getModel();
		PsuLogMain logMain = new PsuLogMain();
		// A name with no known marker leaves the existing model in place.
		logMain.setLogTable(table, memo.getPath());
		assertSame(model, table.getModel());
		// A missing file likewise leaves the model in place, and no exception reaches the caller.
		logMain.setLogTable(table, new File(tmp.getRoot(), "ActionLog_missing.txt").getPath());
		assertSame(model, table.getModel());
	}
}
