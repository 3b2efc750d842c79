// Stand-in for the outside helper library com.sengent: lets any component be clicked like a button.
package com.sengent.jadvanced.event;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * A left press and release inside the subject fires the action, as a button would. A disabled
 * subject or a disabled Action does not fire. The subject may be null until setSubject is called.
 */
public class ButtonMimicAdapter extends MouseAdapter {
	private final ActionListener _action;
	private JComponent _subject;
	private boolean _armed;

	public ButtonMimicAdapter(JComponent subject, ActionListener action) {
		_action = action;
		setSubject(subject);
	}

	public void setSubject(JComponent subject) {
		if (null != _subject)
			_subject.removeMouseListener(this);
		_subject = subject;
		_armed = false;
		if (null != subject)
			subject.addMouseListener(this);
	}

	@Override
	public void mousePressed(MouseEvent me) {
		_armed = SwingUtilities.isLeftMouseButton(me) && me.getComponent().isEnabled();
	}

	@Override
	public void mouseReleased(MouseEvent me) {
		boolean fire = _armed && SwingUtilities.isLeftMouseButton(me) && me.getComponent().contains(me.getPoint());
		_armed = false;
		if (!fire)
			return;
		if (_action instanceof Action && !((Action) _action).isEnabled())
			return;
		Object command = _action instanceof Action ? ((Action) _action).getValue(Action.ACTION_COMMAND_KEY) : null;
		_action.actionPerformed(new ActionEvent(me.getComponent(), ActionEvent.ACTION_PERFORMED,
				null == command ? null : command.toString(), me.getWhen(), me.getModifiersEx()));
	}
}
