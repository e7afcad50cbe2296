/*
 * Drives the real window end to end: it writes two logs, starts the app, answers its folder
 * dialog, switches to date mode and selects the action file.
 */
package com.telleza.java;

import static org.junit.Assert.assertEquals;

import java.awt.Frame;
import java.io.File;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * メインウィンドウを利用者のように操作するテスト
 */
public class PsuLogFrameTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test(timeout = 30000)
	public void selectedFileShowsInTable() throws Exception {
		File dir = tmp.getRoot();
		PsuLogMainTest.write(dir, "ActionLog_20240101.txt", "12:00:00\t1001\tAlice\tpick\tsword\n");
		PsuLogMainTest.write(dir, "ChatLog_20240102.txt", "12:00:00\t<Public>\tBob(1002)\nhi\n");
		PsuLogFrame.main(new String[0]);
		PsuLogMainTest.answerChooser(dir);
		SwingUtilities.invokeAndWait(() -> {
			PsuLogFrame frame = null;
			// main keeps no reference to the window, so the showing viewer is found among all open
			// frames.
			for (Frame f : Frame.getFrames()) {
				if (f instanceof PsuLogFrame && f.isShowing()) {
					frame = (PsuLogFrame) f;
				}
			}
			// Changing the item fires the box's listener, which rebuilds the tree in date mode.
			frame.modeBox.setSelectedItem("日付順");
			TreeNode root = (TreeNode) frame.tree.getModel().getRoot();
			assertEquals("ログ(日付順)", root.toString());
			TreeNode date = root.getChildAt(0).toString().equals("20240101") ? root.getChildAt(0)
					: root.getChildAt(1);
			// The selection listener treats a three-step path as a file, so this fills the table.
			frame.tree.setSelectionPath(new TreePath(new Object[] { root, date, date.getChildAt(0) }));
			assertEquals(List.of("12:00:00", "1001", "Alice", "pick", "sword"),
					PsuLogMainTest.row(frame.table, 0));
			frame.dispose();
		});
	}
}
