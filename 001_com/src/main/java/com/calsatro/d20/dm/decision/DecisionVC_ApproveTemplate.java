/*
 * A judge decision that asks whether a player may place or delete a map template; the delete flag
 * sets both the title and the question. Commit either deletes the template through
 * MapTemplateCommands_DM or places it. When placing a template with an id, any template with the
 * same id is first removed from the map's list and the given one is then created, so a re-sent
 * template replaces its earlier copy. Cleanup drops the held references.
 */
package com.calsatro.d20.dm.decision;

import com.calsatro.d20.LAF;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.decision.DecisionVC;
import com.calsatro.d20.common.map.template.MapTemplate;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.map.DMMapModel;
import com.calsatro.d20.dm.options.MapTemplateCommands_DM;
import com.sengent.jadvanced.panel.PanelFactory;

import javax.swing.JComponent;

@SuppressWarnings("serial")
public class DecisionVC_ApproveTemplate extends DecisionVC {
    private DM _dm;
    private MapTemplate _template;
    private DMMapModel _map;
    private String _playerName;
    private boolean _delete;

    public DecisionVC_ApproveTemplate(DM dm, MapTemplate template, DMMapModel map, String playerName, boolean delete) {
        super("Approve Template " + selectActionName(delete));
        _dm = dm;
        _delete = delete;
        _template = template;
        _map = map;
        _playerName = playerName;
    }

    /**
     * Shared by the title and the body text: "delete" when the flag is set, "place" otherwise.
     */
    private static String selectActionName(boolean delete) {
        return delete ? "delete" : "place";
    }

    @Override
    protected JComponent buildContent_Body() {
        JComponent area = PanelFactory.newClearPanel();
        area.add(D20LF.L.labelDecision("Allow Player " + _playerName + " to " + selectActionName(_delete) + " template?"));
        area.setBorder(D20LF.Brdr.padded(4));
        return area;
    }

    /**
     * Commit and Discard side by side, as the judge answers the player's request with one or the other.
     */
    @Override
    protected JComponent buildContent_Console() {
        JComponent area = super.buildContent_Console();
        area.add(LAF.Button.cancel(new DiscardAction()));
        return area;
    }

    @Override
    public void commit() {
        if(_delete) {
            _dm.getTemplateCommands();
            MapTemplateCommands_DM.deleteTemplate(_dm, _map, _template);
        } else {
            // A template with a null id skips the removal and is only created.
            if(_template.getId() != null) {
                // Finds the first map template with an equal non-null id, or null when there is
                // none.
                MapTemplate existing = _map.getTemplates().stream().filter(temp -> temp.getId() != null && temp.getId().equals(_template.getId())).findFirst().orElse(null);
                _map.getTemplates().remove(existing);
            }
            MapTemplateCommands_DM.createTemplate(_dm, _map, _template);
        }
    }

    @Override
    public void cleanup() {
        // Commit reads these fields, so it must run before cleanup.
        _dm = null;
        _map = null;
        _template = null;
    }
}
