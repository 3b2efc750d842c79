/*
 * Keeps the game's log entries in the order added and renders each one into a read-only text pane
 * with a black background, inside a scroll pane. addEntry records the entry, appends its tokens to
 * the pane's document and then adds a line break.
 */
package com.calsatro.d20.common.gamelog;

import com.calsatro.lf.SwingSafe;

import java.awt.Color;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.StyledDocument;

import org.apache.log4j.Logger;

/**
 * The game's log: the entries so far and the view that shows them.
 */
public class GameLog {
	private static final Logger lg = Logger.getLogger(GameLog.class);

	private final List<GameLogEntry> _entries = new ArrayList<>();
	private final JTextPane _pane = new JTextPane();
	private final JScrollPane _view = new JScrollPane(_pane);

	public GameLog() {
		_pane.setEditable(false);
		_pane.setBackground(Color.BLACK);
		_view.setPreferredSize(new Dimension(280, 200));
	}

	public void addEntry(GameLogEntry entry) {
		// The list update and the document edits happen in the same runnable passed to
		// SwingSafe.runSafe.
		SwingSafe.runSafe(() -> {
			_entries.add(entry);
			StyledDocument doc = _pane.getStyledDocument();
			try {
				for (GameLogEntryToken token : entry.accessTokens())
					token.appendTo(doc);
				doc.insertString(doc.getLength(), "\n", null);
			} catch (BadLocationException e) {
				// If an insert fails, the tokens already inserted stay and the line break is
				// skipped. The caret move below still runs.
				lg.error("Failed to show a log entry", e);
			}
			// Putting the caret at the document's end keeps the newest line in view.
			_pane.setCaretPosition(doc.getLength());
		});
	}

	/**
	 * This is the live list, not a copy, so callers see later additions.
	 */
	public List<GameLogEntry> accessEntries() {
		return _entries;
	}

	public JComponent accessView() {
		return _view;
	}
}
