package com.calsatro.d20.common.decision;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A decision the judge is asked to take: a title, what it is about, and Commit or Discard.
 */
public abstract class DecisionVC {
	private final String _title;
	private Runnable _onDone;

	protected DecisionVC(String title) {
		_title = title;
	}

	public final String getTitle() {
		return _title;
	}

	protected abstract JComponent buildContent_Body();

	/**
	 * Carries the decision out.
	 */
	public abstract void commit();

	/**
	 * Lets go of what the decision holds, once it is committed or discarded.
	 */
	public abstract void cleanup();

	/**
	 * The title, the body, and the Commit and Discard buttons; either one ends the decision and
	 * runs onDone.
	 */
	public final JComponent buildView(Runnable onDone) {
		_onDone = onDone;
		JLabel title = new JLabel(_title);
		title.setFont(title.getFont().deriveFont(java.awt.Font.BOLD, 14f));
		JButton commit = new JButton("Commit");
		commit.addActionListener(e -> {
			commit();
			finish();
		});
		JButton discard = new JButton("Discard");
		discard.addActionListener(e -> finish());
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(commit);
		buttons.add(discard);
		JPanel view = new JPanel(new BorderLayout(0, 6));
		view.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		view.add(title, BorderLayout.NORTH);
		view.add(buildContent_Body(), BorderLayout.CENTER);
		view.add(buttons, BorderLayout.SOUTH);
		return view;
	}

	private void finish() {
		cleanup();
		_onDone.run();
	}
}
