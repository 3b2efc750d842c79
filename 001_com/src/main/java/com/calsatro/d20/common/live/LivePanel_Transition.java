package com.calsatro.d20.common.live;

import com.calsatro.d20.common.D20LF;
import com.sengent.common.control.exception.UserVisibleException;
import com.sengent.jadvanced.panel.PanelFactory;

import javax.swing.JComponent;

/**
 * An empty panel that runs a task behind the blocker; on failure it shows the error and falls back.
 */
public final class LivePanel_Transition extends LivePanel_Abstract {
	public interface Task {
		LivePanel_Abstract defineFallback(LiveFrameWRP wrp);

		void performTask(LiveFrameWRP wrp) throws UserVisibleException;
	}

	private final Task _task;

	public LivePanel_Transition(Task task) {
		_task = task;
	}

	@Override
	protected JComponent buildContent() {
		return PanelFactory.newClearPanel();
	}

	@Override
	protected void initialize() {
		try {
			_task.performTask(accessWRP());
		} catch (UserVisibleException uve) {
			D20LF.Dlg.showError(accessWRP(), uve);
			accessWRP().assignPanel(_task.defineFallback(accessWRP()));
		}
	}
}
