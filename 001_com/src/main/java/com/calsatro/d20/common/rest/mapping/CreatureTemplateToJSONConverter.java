package com.calsatro.d20.common.rest.mapping;

import com.calsatro.d20.common.creature.CreatureTemplate;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * Gives a creature's template to a web page as JSON: the creature's "uin" and, as text in "data",
 * the template's properties.
 */
public class CreatureTemplateToJSONConverter {
	/** A part of the template without properties of its own, such as its items, shows as {}. */
	private static final ObjectMapper MAPPER = new ObjectMapper().disable(SerializationFeature.FAIL_ON_EMPTY_BEANS);

	public JsonNode toJSON(CreatureTemplate template, Long uin) throws JsonProcessingException {
		ObjectNode node = MAPPER.createObjectNode();
		node.put("uin", uin);
		node.put("data", MAPPER.writeValueAsString(template));
		return node;
	}
}
