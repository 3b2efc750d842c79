/*
 * Stores how a creature's on-map label is chosen, as a Mode plus custom text, and provides Swing
 * and JavaFX editors, a dialog panel and the painting code for labels above and below a creature.
 * The editors copy a label's values into their controls with refresh and write them back with
 * commit. They enable the text field only for modes whose hasText flag is set. The dialog seeds a
 * Swing editor from a label and builds a fresh label from it when OK is pressed. paintLabels draws
 * the bottom label and then the top one, centered on the creature's bounds, sharing one cached
 * font sized from the cell size.
 */
package com.calsatro.d20.common.creature;

import com.calsatro.d20.JFXLAF;
import com.calsatro.d20.LAF;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.lf.D20OKCancelReadyPanel;
import com.calsatro.lf.HTMLTooltip;
import com.sengent.jadvanced.graphics.JAdvImageFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import javafx.scene.control.ComboBox;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.GridPane;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTextField;

public class CreatureLabel implements Serializable {

	private static final long serialVersionUID = -8067832459280383097L;
	private Mode _mode;
	private String _custom;

	public enum Mode {
		/**
		 * Off and Name use the no-argument constructor, which makes them public with no text;
		 * restrict relies on Off, Name and Custom being declared first.
		 */
		Off, Name, Custom(true, true), Owner(false, true), Judge(false, true);

		public final boolean makePublic;
		public final boolean hasText;

		private Mode() {
			this(true, false);
		}

		private Mode(boolean makePublic, boolean hasText) {
			this.makePublic = makePublic;
			this.hasText = hasText;
		}
	}

	public CreatureLabel() {
		this(Mode.Off, "");
	}

	public CreatureLabel(Mode mode, String custom) {
		_mode = mode;
		_custom = custom;
	}

	public CreatureLabel(CreatureLabel original) {
		this(original._mode, original._custom);
	}

	public Mode getMode() {
		return _mode;
	}

	public void setMode(Mode mode) {
		_mode = mode;
	}

	public String getCustom() {
		return _custom;
	}

	public void setCustom(String custom) {
		_custom = custom;
	}

	/**
	 * Copies the first cutoff constants in declaration order; with 3 that is Off, Name and Custom.
	 * A cutoff above the number of constants makes arraycopy throw.
	 */
	private static Mode[] restrict(int cutoff) {
		Mode[] restricted = new Mode[cutoff];
		System.arraycopy(Mode.values(), 0, restricted, 0, cutoff);
		return restricted;
	}

	public static class CreatureLabelView extends JComponent {

		private final JComboBox _comboMode;
		private final JTextField _textCustom;

		public CreatureLabelView() {
			this(false);
		}

		public CreatureLabelView(boolean restricted) {
			// Restricted editors offer only the first three modes, and the tooltip below omits
			// Owner and Judge to match.
			final Mode[] values = restricted ? restrict(3) : Mode.values();

			_comboMode = D20LF.Spcl.combo(values);
			HTMLTooltip ttip = new HTMLTooltip();
			ttip.bold(Mode.Off.toString()).append(" - No label will be shown").br();
			ttip.bold(Mode.Name.toString()).append(" - The name of this Creature will be shown to everyone").br();
			ttip.bold(Mode.Custom.toString()).append(" - The custom text will be shown to everyone").br();
			if (!restricted) {
				ttip.bold(Mode.Owner.toString()).append(" - The custom text will only be shown the Creature's owner").br();
				ttip.bold(Mode.Judge.toString()).append(" - The custom will only be shown to the Judge");
			}
			_comboMode.setToolTipText(ttip.conclude());

			_textCustom = LAF.Text.field(10);

			setLayout(new BorderLayout(2, 0));
			add(_comboMode, BorderLayout.WEST);
			add(_textCustom, BorderLayout.CENTER);

			// Sets the text field's state for the initial selection before the listener is
			// attached.
			updateEnabled();

			_comboMode.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent paramActionEvent) {
					// Focus moves to the text field only when the chosen mode uses custom text.
					if (updateEnabled())
						_textCustom.requestFocus();
				}
			});
		}

		/**
		 * Enables the field exactly when the selected mode has text, and reports that flag.
		 */
		private boolean updateEnabled() {
			final Mode mode = (Mode) _comboMode.getSelectedItem();
			_textCustom.setEnabled(mode.hasText);
			return mode.hasText;
		}

		public void refresh(final CreatureLabel label) {
			_comboMode.setSelectedItem(label.getMode());
			_textCustom.setText(label.getCustom());
		}

		/**
		 * Writes into and returns the label passed in rather than a copy; the custom text is
		 * stored even when the mode does not use it.
		 */
		public CreatureLabel commit(final CreatureLabel label) {
			label.setMode((Mode) _comboMode.getSelectedItem());
			label.setCustom(_textCustom.getText());
			return label;
		}
	}

	public static class CreatureLabelViewFX extends GridPane {

		private final ComboBox _comboMode;
		private final TextField _textCustom;

		public CreatureLabelViewFX() {
			this(false);
		}

		public CreatureLabelViewFX(boolean restricted) {
			final Mode[] values = restricted ? restrict(3) : Mode.values();

			_comboMode = JFXLAF.Combo.defaultStyle();
			_comboMode.getItems().addAll(values);

			HTMLTooltip ttip = new HTMLTooltip();
			ttip.bold(Mode.Off.toString()).append(" - No label will be shown").br();
			ttip.bold(Mode.Name.toString()).append(" - The name of this Creature will be shown to everyone").br();
			ttip.bold(Mode.Custom.toString()).append(" - The custom text will be shown to everyone").br();
			if (!restricted) {
				ttip.bold(Mode.Owner.toString()).append(" - The custom text will only be shown the Creature's owner").br();
				ttip.bold(Mode.Judge.toString()).append(" - The custom will only be shown to the Judge");
			}

			_comboMode.setTooltip(new Tooltip(ttip.conclude()));

			_textCustom = JFXLAF.TxtField.defaultStyle();

			add(_comboMode, 0, 0);
			add(_textCustom, 1, 0);

			updateEnabled();

			_comboMode.setOnAction(event -> {
				if (updateEnabled())
					_textCustom.requestFocus();
			});
		}

		/**
		 * Unlike the Swing view, this handles an empty selection: the field state is left
		 * unchanged and false is returned.
		 */
		private boolean updateEnabled() {
			final Mode mode = (Mode) _comboMode.getSelectionModel().getSelectedItem();
			if (mode != null) {
				_textCustom.setDisable(!mode.hasText);
				return mode.hasText;
			}

			return false;
		}

		public void refresh(final CreatureLabel label) {
			_comboMode.getSelectionModel().select(label.getMode());
			_textCustom.setText(label.getCustom());
			// Re-syncs the field's disabled state with the newly selected mode.
			updateEnabled();
		}

		public CreatureLabel commit(final CreatureLabel label) {
			label.setMode((Mode) _comboMode.getSelectionModel().getSelectedItem());
			label.setCustom(_textCustom.getText());
			return label;
		}
	}

	/**
	 * Dialog panel for editing one label. _result stays null until OK is pressed, and the label
	 * passed in is only read.
	 */
	public static class CreatureLabelWRP extends D20OKCancelReadyPanel {

		private final String _type;
		private CreatureLabel _result;
		private final CreatureLabelView _view;

		public CreatureLabelWRP(String type, final CreatureLabel label) {
			_type = type;
			_result = null;

			_view = new CreatureLabelView();
			_view.refresh(label);

			setLayout(new BorderLayout());
			setBorder(D20LF.Brdr.padded(4));

			add(_view, BorderLayout.CENTER);

			// Focus starts in the text field when the current mode uses it, otherwise on the mode
			// combo.
			setInitialFocusComponent(label.getMode().hasText ? _view._textCustom : _view._comboMode);
		}

		@Override
		protected void recognizePressedOK() throws Exception {
			// Commits into a new label, so the caller decides whether to copy the result over the
			// original.
			_result = new CreatureLabel();
			_view.commit(_result);
		}

		public CreatureLabel getResult() {
			// Callers must check for cancellation first; asking a cancelled panel for its result
			// throws.
			if (isCancelled())
				throw new UnsupportedOperationException("Call isCanceled instead");

			return _result;
		}

		@Override
		public String getTitle() {
			return "Edit " + _type + " Label";
		}
	}

	/**
	 * Shared by all painting calls, and holds at most one entry because peekFont clears it on each
	 * miss.
	 */
	private static Map<Integer, Font> _fonts = new HashMap<Integer, Font>();

	private static Font peekFont(int pixelsPerCell) {
		// The size is one sixth of the cell, capped at 22: 60 pixels per cell gives 10, and 300
		// gives 22. A new size clears the cache, so alternating between sizes rebuilds the font
		// each time.
		int fSize = Math.min(pixelsPerCell / 6, 22);
		final Integer key = fSize;
		Font f = _fonts.get(key);
		if (null == f) {
			_fonts.clear();
			f = D20LF.F.common(fSize);
			_fonts.put(key, f);
		}
		return f;
	}

	public static void paintLabels(final Graphics2D g2, final Rectangle mobBounds, final int pixelsPerCell, final Color borderColor, CreatureLabel topLabel,
			CreatureLabel bottomLabel, final String name) {
		// The font is fetched only once a label will actually be drawn, and is reused for the
		// second label.
		Font f = null;
		Mode mode = bottomLabel.getMode();
		if (mode != Mode.Off) {
			// Name mode shows the passed name and the other visible modes show the custom text; a
			// null string means nothing is drawn.
			String label = mode == Mode.Name ? name : bottomLabel.getCustom();
			if (null != label) {
				final int bx = mobBounds.x + (mobBounds.width / 2);
				// The bottom label is anchored 2 pixels below the bounds and centered
				// horizontally.
				final int by = mobBounds.y + mobBounds.height + 2;
				f = peekFont(pixelsPerCell);
				paintLabel(g2, label, bx, by, f, borderColor, false);
			}
		}

		mode = topLabel.getMode();
		if (mode != Mode.Off) {
			String label = mode == Mode.Name ? name : topLabel.getCustom();
			// Returning here skips nothing else, because the top label is drawn last.
			if (null == label)
				return;

			final int bx = mobBounds.x + (mobBounds.width / 2);
			// The top label is anchored 2 pixels above the bounds.
			final int by = mobBounds.y - 2;
			if (null == f)
				f = peekFont(pixelsPerCell);

			paintLabel(g2, label, bx, by, f, borderColor, true);
		}
	}

	private static void paintLabel(final Graphics2D g2, final String label, final int bx, int by, final Font f, final Color borderColor, final boolean top) {
		final Rectangle rect = JAdvImageFactory.getLabelRect(bx, by, label, f);
		// Shifts the box and the text a third of the box height toward the creature: down for the
		// top label and up for the bottom one. For example, a 15-pixel box moves by 5.
		final int dY = top ? (rect.height / 3) : (-rect.height / 3);
		rect.y += dY;
		by += dY;

		// A translucent background (alpha 150) in a color contrasting with the border is filled
		// first; the text is then drawn over it in the border color.
		final Color bg = D20LF.C.getContrastingColor(borderColor);
		g2.setColor(D20LF.C.withAlpha(bg, 150));
		g2.fill(rect);

		JAdvImageFactory.paintLabel(g2, bx, by, label, f, borderColor);
	}
}
