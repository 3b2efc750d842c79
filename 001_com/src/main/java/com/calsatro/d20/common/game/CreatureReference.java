/*
 * Refers to a creature by its UIN plus the game model that holds it, so each lookup resolves it
 * again through accessCreatureByUIN and sees the game's current state. Colour and image come from
 * the creature's template. When the creature is gone, template() logs a warning and substitutes a
 * new default template. The name and tooltip are read from the creature itself.
 */
package com.calsatro.d20.common.game;

import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.creature.CreatureTemplate;
import com.calsatro.d20.common.init.GenericInitModel;
import com.calsatro.d20.common.util.ImageProvider;
import com.sengent.common.logging.LoggingManager;

import java.awt.Color;
import java.awt.Image;

public final class CreatureReference implements ActorReference {

    /**
     * Fixed at construction, while the creature itself may leave the game as long as this
     * reference is kept.
     */
    private final long _uin;

    private final GenericInitModel _game;

    public CreatureReference(long ctrUIN, GenericInitModel game) {
        _uin = ctrUIN;
        _game = game;
    }

    public CreatureReference(long ctrUIN, AbstractApp app) {
        // Resolves the game from the app once, here, so later changes to the app's game are not
        // followed.
        this(ctrUIN, app.accessGame());
    }

    public CreatureReference(AbstractCreatureInPlay ctr, GenericInitModel game) {
        this(ctr.getUIN(), game);
    }

    public CreatureReference(AbstractCreatureInPlay ctr, AbstractApp app) {
        this(ctr, app.accessGame());
    }

    public long getUIN() {
        return _uin;
    }

    public boolean existsInGame() {
        return null != _game.accessCreatureByUIN(_uin);
    }

    public AbstractCreatureInPlay ctr() {
        return _game.accessCreatureByUIN(_uin);
    }

    public CreatureTemplate template() {
        AbstractCreatureInPlay ctr = ctr();
        if (null == ctr) {
            LoggingManager.warn(CreatureReference.class, "Creature not available, using default template");
            // A new template is made on each call, so changes to it are not kept.
            return new CreatureTemplate();
        } else
            return ctr().getTemplate();
    }

    public Image img(ImageProvider imgProvider) {
        return img(imgProvider, template());
    }

    public static Image img(ImageProvider imgProvider, CreatureTemplate template) {
        return imgProvider.getCreatureImage(template.getImageID());
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public Color defineColor() {
        return defineColor(template());
    }

    public static Color defineColor(CreatureTemplate template) {
        // The colour depends only on the template's team.
        return D20LF.Team.color(template.getTeam());
    }

    @Override
    public Image defineImage(ImageProvider imgProvider) {
        return img(imgProvider);
    }

    @Override
    public String defineName() {
        return ctr().getName();
    }

    @Override
    public String defineTooltip(AbstractApp app) {
        return ctr().declareTooltip(app);
    }
}
