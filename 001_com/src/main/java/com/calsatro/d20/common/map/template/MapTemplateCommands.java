package com.calsatro.d20.common.map.template;

/**
 * How an app creates and deletes templates: the judge at once, a player by asking the judge.
 */
public abstract class MapTemplateCommands {
}
