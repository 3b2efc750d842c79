/*
 * Maps NodeDataModel type strings to the skin classes registered with addSkinClassForDataModel,
 * and builds the matching skin by reflection when the flow asks for one. A node whose value is not
 * a NodeDataModel, or whose type has no registered class, gets the parent factory's skin.
 */
package com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.node.skins;

import com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.node.model.NodeDataModel;

import eu.mihosoft.vrl.workflow.VFlow;
import eu.mihosoft.vrl.workflow.VNode;
import eu.mihosoft.vrl.workflow.fx.FXFlowNodeSkin;
import eu.mihosoft.vrl.workflow.fx.FXFlowNodeSkinBase;
import eu.mihosoft.vrl.workflow.fx.FXSkinFactory;
import eu.mihosoft.vrl.workflow.skin.VNodeSkin;

import java.util.HashMap;
import java.util.Map;

import javafx.scene.Parent;

/**
 * Picks a node's skin by the type of its NodeDataModel; other nodes get the plain skin.
 */
public class FXNodeDataModelSkinFactory extends FXSkinFactory {
	/**
	 * Registering a type twice keeps the later class.
	 */
	private final Map<String, Class<? extends FXFlowNodeSkinBase>> _skins = new HashMap<>();

	public FXNodeDataModelSkinFactory(Parent parent) {
		super(parent);
	}

	public void addSkinClassForDataModel(String type, Class<? extends FXFlowNodeSkinBase> skin) {
		_skins.put(type, skin);
	}

	@Override
	public VNodeSkin createSkin(VNode node, VFlow flow) {
		Object value = node.getValueObject().getValue();
		Class<? extends FXFlowNodeSkinBase> skin = value instanceof NodeDataModel ? _skins.get(((NodeDataModel) value).getType()) : null;
		if (null == skin)
			return super.createSkin(node, flow);
		try {
			// Each registered class needs a public constructor taking (FXSkinFactory, VNode,
			// VFlow), as every custom skin here declares; otherwise the failure is rethrown as an
			// IllegalStateException.
			FXFlowNodeSkin made = skin.getConstructor(FXSkinFactory.class, VNode.class, VFlow.class).newInstance(this, node, flow);
			return made;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("Cannot make the skin " + skin.getName(), e);
		}
	}
}
