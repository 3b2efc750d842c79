/*
 * Paints a creature's damage and status onto a Swing component or any supplied Graphics. The
 * static paintDamage fills a bar from the bottom in proportion to lost HP, and paintStatus draws
 * one status icon over the area. Both ask the app's death-condition rule for the creature's state,
 * so one creature's bar and icon agree. The component holds the assigned creature and calls both
 * painters on each paint while _paintAlpha is set.
 */
package com.calsatro.d20.common.lf;

import com.calsatro.d20.LAF;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.creature.CreatureTemplate;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.rules.DeathConditionRule;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JLabel;

public class DamagePanel extends JComponent {

	private final AbstractApp<?> _app;

	public DamagePanel(AbstractApp<?> app) {
		super();

		_app = app;
		setLayout(new BorderLayout());
		// The public constructor turns painting on; the protected constructor runs this one first
		// and then overwrites the flag.
		_paintAlpha = true;
	}

    public int accessHP() {
		return _creature.getTemplate().getHP();
	}

	public int accessHPMax() {
		return _creature.getTemplate().getHPMax();
	}

	protected DamagePanel(AbstractApp<?> app, boolean paintAlpha) {
		this(app);

		_paintAlpha = paintAlpha;
	}
	
	private AbstractCreatureInPlay _creature;
	private volatile boolean _paintAlpha;
	
	public void setPaintAlpha(boolean paintAlpha) {
		_paintAlpha = paintAlpha;
	}

	/**
	 * Must be called before the first paint while _paintAlpha is true, since both painters read
	 * the creature's template.
	 */
	public void assignCreature(AbstractCreatureInPlay creature) {
		_creature = creature;
		repaint();
	}

	@Override
    public void paint(Graphics g) {
		super.paint(g);
		
		if( _paintAlpha) {
			Dimension size = getSize();
			paintDamage( g, size.width, size.height, _creature, _app);
			paintStatus( (Graphics2D)g, _creature, new Rectangle(0,0,size.width,size.height), _app);
		}
	}

    public static void paintDamage(Graphics g, int w, int h, AbstractCreatureInPlay creature, AbstractApp<?> app) {
        paintDamage(g, 0, 0, w, h, creature, app);
    }
	
	public static void paintDamage(
			Graphics g, int x, int y, int w, int h,
			AbstractCreatureInPlay creature, AbstractApp<?> app){
		CreatureTemplate template = creature.getTemplate();
		int hp = template.getHP();
		int hpMax = template.getHPMax();
		float damageRatio = 1;
		// The rule decides whether to use the damaged colour with a ratio, or the dying colour
		// with a full bar.
		DeathConditionRule.DeathCondition rule =  app.getAdditionalRules().getDeathCondition().resolve(app, hp, template);
		
		//Damage Zone
		if (rule != DeathConditionRule.DeathCondition.Dead) {//Alive
			g.setColor(D20LF.C.Creature.damaged());
			if (hp <= 0) {//Disabled
				damageRatio = 1;//Draw full damage zone
			} else {//Healthy
				//Don't draw at all
				if (hp >= hpMax) return;
				
				// For example, hpMax 40 and hp 30 give 0.25, so with h 100 the offset is 75 and
				// the bottom 25 pixels are filled.
				damageRatio = (float) (hpMax - hp) / (float) hpMax;
			}
		} else {//Dead
			g.setColor(D20LF.C.Creature.dying());
		}
		
		// When dead, damageRatio keeps its initial 1, so the offset is 0 and the whole area is
		// filled.
		int damageOffset = h - (int) (h * damageRatio);
		//Fill from the damage offset down to the bottom edge
		g.fillRect(x, y + damageOffset, w, (h - damageOffset));
	}
	
	public static void paintStatus(Graphics2D g2, AbstractCreatureInPlay creature, Rectangle mobBounds, AbstractApp<?> app){
            //Status
            boolean showHPZero = app.accessPreferences().accessBoolean("showHPZero");
            Image imgStatus = null;

            CreatureTemplate template = creature.getTemplate();
            DeathConditionRule.DeathCondition condition = app.getAdditionalRules().getDeathCondition().resolve(app, template.getHP(), template);

            // Only one icon is drawn, chosen in this order: Dead, then Dying, then immobilized,
            // then Disabled. Disabled shows only when the showHPZero preference is on.
            if (condition == DeathConditionRule.DeathCondition.Dead) {
                imgStatus = LAF.Icons.Status.DEAD;
            } else if (condition == DeathConditionRule.DeathCondition.Dying) {
                imgStatus = LAF.Icons.Status.DYING;
            } else if (creature.isImmobilized()) {
                imgStatus = LAF.Icons.Status.IMMOBILIZED;
            } else if (condition == DeathConditionRule.DeathCondition.Disabled && showHPZero) {
                imgStatus = LAF.Icons.Status.DISABLED;
            }

            if (imgStatus != null) {
                // The icon is scaled to the full bounds.
                g2.drawImage(imgStatus, mobBounds.x, mobBounds.y, mobBounds.width, mobBounds.height, new JLabel());
            }
	}
}
