package com.ralvavia.temp_extraction.feature.library.ui.fx.pool.editor;

/**
 * A pool editor's window.
 */
public abstract class AbstractPoolEditorWindow extends AbstractLibEditorWindow {
}
