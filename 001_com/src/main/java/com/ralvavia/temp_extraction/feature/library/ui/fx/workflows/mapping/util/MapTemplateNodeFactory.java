/*
 * Builds the NodeDataModel that a workflow editor node uses to show and edit one MapTemplate. The
 * constructor reads the step and maximum size count from the Rules settings. buildNodeModel then
 * fills the model with the template's mode and the list of mode names. It adds a per-mode table of
 * size choices, the colour and the visibility and duration flags. Last it adds the current size,
 * rebuilt from the template's vector. With a null template the model carries only its node type.
 */
package com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.mapping.util;

import com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.node.model.NodeDataModel;
import com.mesamundi.jfx.JFXColor;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.console.SquareBlastValue;
import com.calsatro.d20.common.console.SquareBurstValue;
import com.calsatro.d20.common.console.ValueWithUnit;
import com.calsatro.d20.common.map.template.MapTemplate;

import java.util.HashMap;
import java.util.Map;

import javafx.scene.paint.Color;

public class MapTemplateNodeFactory {
    /**
     * Index 2 is Box, 4 is Square Blast and 5 is Square Burst, the same mode numbers that
     * restoreSizes tests.
     */
    public static final String[] NAMES = new String[] {"Burst", "Cone", "Box", "Line", "Square Blast", "Square Burst"};
    private AbstractApp abstractApp;
    private MapTemplate template;

    private boolean isActive;
    private int count;
    /**
     * step is the spacing between square size choices; max is how many choices each size list
     * holds.
     */
    private int step,max;


    /**
     * The Integer counter is unboxed, so a null counter throws NullPointerException. A null
     * template leaves isActive false and gives an empty model from buildNodeModel.
     */
    public MapTemplateNodeFactory(final AbstractApp abstractApp, final Integer counter, final MapTemplate template) {
        this.abstractApp = abstractApp;
        this.template = template;
        this.count = counter;
        if(template != null) {
            this.isActive = true;
        }

        // If either lookup throws, including a failed cast to Integer, both values fall back to
        // step 1 and max 40, even when the first lookup had succeeded.
        try {
            this.step = (Integer) Rules.getInstance().getFieldValue("Rules.Template.TEMPLATE_STEP");
            this.max = (Integer)Rules.getInstance().getFieldValue("Rules.Template.TEMPLATE_MAX_UNITS");
        } catch (Exception e) {
            this.step = 1;
            this.max = 40;
        }
    }


    public NodeDataModel buildNodeModel() {
        // The node type is set even when there is no template.
        final NodeDataModel dataModel = new NodeDataModel(NodeDataKeys.MAP_TEMPLATE_NODE);

        if(this.template != null) {
            dataModel.addPair(NodeDataKeys.MAP_TEMPLATE_COUNT_PROPERTY, this.count);
            // getMode indexes the names array directly, so a mode outside its range throws
            // ArrayIndexOutOfBoundsException.
            dataModel.addPair(NodeDataKeys.MAP_TEMPLATE_MODE_PROPERTY, MapTemplate.Modes.NAMES[template.getMode()]);
            dataModel.addPair(NodeDataKeys.MAP_TEMPLATE_AVAILABLE_MODES_PROPERTY, MapTemplate.Modes.NAMES);

            final Map<String, Object[]> sizeMap = new HashMap<>();
            // Burst, Line, Cone and Box get max plain values 1..max, so max 40 gives 1 to 40. The
            // two square kinds get max values that start at step and rise by step, so step 5 with
            // max 3 gives 5, 10, 15. A name matching none of these gets no entry.
            for(final String mode : MapTemplate.Modes.NAMES) {
                if(mode.equals("Burst")) {
                    sizeMap.put(mode, convertToUnits(max));
                    continue;
                }
                if(mode.equals("Line")) {
                    sizeMap.put(mode, convertToUnits(max));
                    continue;
                }
                if(mode.equals("Cone")) {
                    sizeMap.put(mode, convertToUnits(max));
                    continue;
                }
                if(mode.equals("Box")) {
                    sizeMap.put(mode, convertToUnits(max));
                    continue;
                }
                if(mode.equals("Square Burst")) {
                    Object[] items = new SquareBurstValue[max];
                    int value = step;
                    for(int i = 0; i < max; i++) {
                        items[i] = new SquareBurstValue(value, abstractApp);
                        value += step;
                    }
                    sizeMap.put(mode, items);
                    continue;
                }
                if(mode.equals("Square Blast")) {
                    Object[] items = new SquareBlastValue[max];
                    int value = step;
                    for(int i = 0; i < max; i++) {
                        items[i] = new SquareBlastValue(value, abstractApp);
                        value += step;
                    }
                    sizeMap.put(mode, items);
                    continue;
                }
            }

            dataModel.addPair(NodeDataKeys.MAP_TEMPLATE_AVAILABLE_SIZE_MAP_PROPERTY, sizeMap);

            if(this.template.getColor() != null) {
                dataModel.addPair(NodeDataKeys.COLOR_PROPERTY, JFXColor.convertFromAWT(this.template.getColor()));
            } else {
                // With no template colour, a mostly red fill at half opacity is used.
                dataModel.addPair(NodeDataKeys.COLOR_PROPERTY, new Color(0.9, 0.1, 0.1, 0.5));
            }

            dataModel.addPair(NodeDataKeys.MAP_TEMPLATE_VISIBLE_PROPERTY, this.template.isVisible());
            dataModel.addPair(NodeDataKeys.MAP_TEMPLATE_USE_DURATION_PROPERTY, this.template.isUseDuration());

            restoreSizes(dataModel);

        }

        return dataModel;
    }

    /**
     * Turns the stored vector into the selected size. Square Burst halves x, so x 10 gives 5, and
     * Square Blast uses x as is. Box takes x and y as two sizes, and every other mode takes x plus
     * getWidth as the additional size.
     */
    private void restoreSizes(final NodeDataModel dataModel) {
        if(template.getMode() == 5) {
            dataModel.addPair(NodeDataKeys.MAP_TEMPLATE_SIZE_PROPERTY, new SquareBurstValue(template.getVector().x / 2, abstractApp));
        } else if(template.getMode() == 4) {
            dataModel.addPair(NodeDataKeys.MAP_TEMPLATE_SIZE_PROPERTY, new SquareBlastValue(template.getVector().x, abstractApp));
        } else if(template.getMode() == 2) {
            dataModel.addPair(NodeDataKeys.MAP_TEMPLATE_SIZE_PROPERTY, restoreFromSquares(template.getVector().x));
            dataModel.addPair(NodeDataKeys.MAP_TEMPLATE_SIZE_ADDITIONAL_PROPERTY, restoreFromSquares(template.getVector().y));
        } else {
            dataModel.addPair(NodeDataKeys.MAP_TEMPLATE_SIZE_PROPERTY, restoreFromSquares(template.getVector().x));
            dataModel.addPair(NodeDataKeys.MAP_TEMPLATE_SIZE_ADDITIONAL_PROPERTY, restoreFromSquares(template.getWidth()));
        }
    }

    /**
     * Labels each value 1..max through formatUnits. A max of 0 gives an empty array, and a
     * negative max throws NegativeArraySizeException.
     */
    private ValueWithUnit[] convertToUnits(int max) {
        ValueWithUnit[] items = new ValueWithUnit[max];
        for(int i = 0; i<max;i++) {
            int value = (i+1);
            items[i] = new ValueWithUnit(value, abstractApp.formatUnits(value));
        }

        return items;
    }

    /**
     * Keeps the raw count unscaled and only adds its formatted label.
     */
    private ValueWithUnit restoreFromSquares(int sq) {
        return new ValueWithUnit(sq, abstractApp.formatUnits(sq));
    }

    /**
     * Same labelling as the int overload, but for the given values in their given order.
     */
    private ValueWithUnit[] convertToUnits(int[] values) {
        ValueWithUnit[] items = new ValueWithUnit[values.length];

        for(int i = 0; i < items.length; i++) {
            items[i] = new ValueWithUnit(values[i], abstractApp.formatUnits(values[i]));
        }

        return items;
    }
}
