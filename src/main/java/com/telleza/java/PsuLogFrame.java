/*
 * Builds the viewer window, with a folder button and a mode box above a tree and a table. Choosing
 * a folder or changing the mode rebuilds the tree through one shared PsuLogMain. Selecting a file
 * leaf loads that file into the table, using the stored folder as its base.
 */
package com.telleza.java;

import java.awt.BorderLayout;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * メインウィンドウ: 左のツリーで選んだログファイルを右のテーブルに表示する
 */
public class PsuLogFrame extends JFrame {

	/**
	 * 変数定義
	 */
	final PsuLogMain logMain = new PsuLogMain();
	/**
	 * With a null model the tree shows nothing until a tree is first built.
	 */
	final JTree tree = new JTree((TreeModel) null);
	final JTable table = new JTable();
	final JComboBox<String> modeBox = new JComboBox<>(new String[] { "種類別", "日付順" });

	/**
	 * コンストラクター
	 */
	public PsuLogFrame() {
		super("ログビューア");
		JButton folderButton = new JButton("フォルダ選択");
		folderButton.addActionListener(e -> chooseFolder());
		modeBox.addActionListener(e -> showTree());
		tree.addTreeSelectionListener(e -> {
			TreePath path = e.getNewLeadSelectionPath();
			// ルート、種類または日付、ファイルの3段目だけがログファイル
			if (path != null && path.getPathCount() == 3) {
				// The leaf text is a file name, joined to the current log folder to get the full
				// path.
				logMain.setLogTable(table, new File(logMain.getLogPath(),
						path.getLastPathComponent().toString()).getPath());
			}
		});
		JPanel top = new JPanel();
		top.add(folderButton);
		top.add(modeBox);
		JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
				new JScrollPane(tree), new JScrollPane(table));
		split.setDividerLocation(250);
		add(top, BorderLayout.NORTH);
		add(split, BorderLayout.CENTER);
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		setSize(900, 500);
	}

	/**
	 * フォルダを選択し、ツリーを表示する
	 */
	void chooseFolder() {
		logMain.setLogPath();
		showTree();
	}

	/**
	 * 選択中のモード(1=種類別、2=日付順)でツリーをセットする。フォルダが未選択のときは何もしない
	 */
	void showTree() {
		if (logMain.getLogPath().length() != 0) {
			// Combo index 0 or 1 becomes mode 1 (by kind) or 2 (by date).
			logMain.setTreeLogList(tree, modeBox.getSelectedIndex() + 1);
		}
	}

	/**
	 * ウィンドウを表示し、最初のフォルダを選ばせる
	 */
	public static void main(String[] args) {
		SwingUtilities.invokeLater(() -> {
			PsuLogFrame frame = new PsuLogFrame();
			frame.setVisible(true);
			// Runs after setVisible, so the folder dialog opens over a window that is already
			// showing.
			frame.chooseFolder();
		});
	}
}
