/*
 * A tabletop gump that shows one shared handout as a centred, padded label of its name. Every
 * instance reports the group "Handouts". The nested Fido strategy picks out an open gump by
 * comparing handout identifiers, which compare by id number.
 */
package com.calsatro.d20.common.handout;

import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.pc.PC;
import com.calsatro.lf.gump.AbstractTabletopGump;
import com.calsatro.lf.gump.GroupableGump;
import com.calsatro.lf.gump.GumpRetrieverStrategy;
import com.calsatro.lf.gump.TabletopAndGumpView;
import com.calsatro.lf.gump.TabletopGump;
import com.calsatro.lf.gump.TabletopGumpModel;

import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * A handout the judge shared, open on the player's tabletop; handouts share one frame.
 */
public final class HandoutGump extends AbstractTabletopGump implements GroupableGump {
	private final HandoutIdentifier _id;

	/**
	 * @param pc the player it is shown to
	 */
	public HandoutGump(PC pc, HandoutIdentifier id) {
		_id = id;
	}

	public HandoutIdentifier getId() {
		return _id;
	}

	@Override
	public String accessTitle() {
		// The title follows the identifier's current name, which setName can change.
		return _id.getName();
	}

	@Override
	public String defineGroup() {
		return "Handouts";
	}

	@Override
	protected JComponent buildGumpContent() {
		JLabel label = D20LF.L.label(_id.getName(), SwingConstants.CENTER, D20LF.F.common(18));
		label.setBorder(D20LF.Brdr.padded(8));
		return label;
	}

	@Override
	protected TabletopGumpModel buildDefaultModel(TabletopAndGumpView tabletop) {
		// The size comes from the inherited getGumpPrefSizeWithMinBound, given the tabletop size
		// and 0.3 for each side. The gump starts at the tabletop's origin (0, 0).
		Dimension size = getGumpPrefSizeWithMinBound(tabletop.getSize(), 0.3, 0.3);
		return new TabletopGumpModel(new Rectangle(0, 0, size.width, size.height));
	}

	@Override
	public Dimension defineMinimumSize() {
		return new Dimension(200, 120);
	}

	/**
	 * Finds the open gump of one handout.
	 */
	public static final class Fido implements GumpRetrieverStrategy {
		private final HandoutIdentifier _id;

		public Fido(HandoutIdentifier id) {
			_id = id;
		}

		@Override
		public boolean wantsGump(TabletopGump gump) {
			// The cast throws ClassCastException for any gump that is not a HandoutGump;
			// allowedGumps names only HandoutGump. Because matching goes by id number, a renamed
			// handout still matches.
			return _id.equals(((HandoutGump) gump).getId());
		}

		@Override
		public Class[] allowedGumps() {
			return new Class[] { HandoutGump.class };
		}
	}
}
