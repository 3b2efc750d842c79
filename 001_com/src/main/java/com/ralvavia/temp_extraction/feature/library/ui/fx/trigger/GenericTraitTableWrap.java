/*
 * Specializes the trigger table for generic traits by adding a fourth filter slot and a read-only
 * Category column, both of which read the trait's tab.
 */
package com.ralvavia.temp_extraction.feature.library.ui.fx.trigger;

import com.ralvavia.temp_extraction.feature.library.ui.fx.FxReplaceableSceneParent;
import com.calsatro.d20.common.game.trait.GenericTrait;
import com.calsatro.d20.dm.DM;

import java.util.List;

import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.collections.ObservableList;
import javafx.scene.control.TableColumn;

public class GenericTraitTableWrap extends FeatureTriggerTableWrap<GenericTrait> {
    public GenericTraitTableWrap(DM app, List<GenericTrait> items, FxReplaceableSceneParent fxReplaceableSceneParent) {
        // Asks for four filter slots so that slot 3 can hold the tab.
        super(app, items, fxReplaceableSceneParent, 4);
    }

    @Override
    protected List<String> resolveFilterMatchers(GenericTrait item){
        if(_matches.get(0) != null) {
            _matches.set(0,item.getName());
        }
        if(_matches.get(1) != null) {
            _matches.set(1,item.getSource());
        }
        if(_matches.get(2) != null){
            _matches.set(2,item.getProduct());
        }
        if(_matches.get(3) != null){
            _matches.set(3,item.getTab());
        }
        return _matches;
    }

    @Override
    protected void addColumns(ObservableList<TableColumn<GenericTrait, ?>> columns) {
        columns.add(buildEnabledColumn());
        columns.add(createNameColumn());
        columns.add(createSourceColumn());
        // Category sits between Source and Product; the other columns keep the parent's order.
        columns.add(createCategoryColumn());
        columns.add(createProductColumn());
        columns.add(buildLockColumn());
        columns.add(buildSyncColumn());
        columns.add(editFeatureTriggerColumn());
    }

    protected TableColumn<GenericTrait, String> createCategoryColumn() {
        TableColumn<GenericTrait, String> colName = new TableColumn<>("Category");
        // No cell factory is set, so the default cell only displays the tab and there is no commit
        // path back to the trait.
        colName.setCellValueFactory(param -> new ReadOnlyStringWrapper(param.getValue().getTab()));
        colName.setEditable(false);

        return colName;
    }
}
