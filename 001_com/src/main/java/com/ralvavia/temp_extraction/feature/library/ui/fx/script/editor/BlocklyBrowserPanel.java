/*
 * Wraps an embedded Chromium panel that loads a Blockly editor page from a local HTTP server and
 * reads and writes its text through the page's global editor object. As in the Ace panel, the
 * inner EditorRegion exists only after buildNode, and getCode, setCode and deactivate all go
 * through it. Unlike the Ace panel, the script-context listener seeds only window.content, and
 * there is no error highlighting.
 */
package com.ralvavia.temp_extraction.feature.library.ui.fx.script.editor;

import com.ralvavia.jfx.node.D20AbstractNodeWrap;
import com.ralvavia.temp_extraction.common.jxbrowser.JxBrowserLightweightBasicPanel;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.teamdev.jxbrowser.chromium.Browser;
import com.teamdev.jxbrowser.chromium.JSValue;
import com.teamdev.jxbrowser.chromium.events.ScriptContextAdapter;
import com.teamdev.jxbrowser.chromium.events.ScriptContextEvent;

import java.util.List;
import java.util.Map;

import javafx.scene.Parent;

import org.apache.log4j.Logger;

public class BlocklyBrowserPanel extends D20AbstractNodeWrap<Parent> {
    private static final Logger lg = Logger.getLogger(BlocklyBrowserPanel.class);
    private int _port;
    /**
     * Null until buildNode runs; the delegating methods rely on it.
     */
    private EditorRegion viewer;
    private String content;
    private Map<String, List<String>> autocomplete;

    public BlocklyBrowserPanel(int _port) {
        this._port = _port;
    }

    /**
     * The single-argument constructor leaves content and autocomplete unset.
     */
    public BlocklyBrowserPanel(int _port,String content, Map<String, List<String>> autocomplete) {
        this._port = _port;
        this.content = content;
        this.autocomplete = autocomplete;
    }

    @Override
    protected Parent buildNode() {
        viewer = new EditorRegion();

        return viewer.panel;
    }

    public String getCode() {
        return viewer.getCode();
    }

    public void setCode(String code) {
        viewer.setCode(code);
    }

    public void deactivate() {
        viewer.panel.deactivate();
    }

    private class EditorRegion {
        private JxBrowserLightweightBasicPanel panel = new JxBrowserLightweightBasicPanel();

        private EditorRegion() {

            // Added before loadURL so the first script context of the page is covered; it also
            // runs for each later context, such as after a reload.
            panel.getBrowser().addScriptContextListener(new ScriptContextAdapter() {

                @Override
                public void onScriptContextCreated(ScriptContextEvent event) {
                    Browser browser = event.getBrowser();
                    JSValue window = browser.executeJavaScriptAndReturnValue(
                            "window");
                    // Only the initial code is exposed to the page; the autocomplete map passed in
                    // is not set here.
                    window.asObject().setProperty("content", content);
                }

            });

            // Same server as the Ace panel, different page path.
            String url = "http://localhost:" + _port + "/blockly/editor.html";
            panel.loadURL(url);
        }

        public String getCode(){
            // Synchronous call into the page; it expects a global editor with getValue.
            return panel.getBrowser().executeJavaScriptAndReturnValue("editor.getValue();").getStringValue();
        }

        public void setCode(String code) {
            // passed as an escaped JS string literal
            String literal = new ObjectMapper().valueToTree(String.valueOf(code)).toString();
            // Jackson's text node prints as a JSON string, e.g. the code a"b becomes "a\"b", and
            // String.valueOf turns a null code into the text null.
            panel.getBrowser().executeJavaScript("editor.setValue(" + literal + ");");
        }

        public void setMode(String path) {
            String literal = new ObjectMapper().valueToTree(String.valueOf(path)).toString();
            // The path is quoted the same way as setCode's text.
            panel.getBrowser().executeJavaScript(" editor.session.setMode(" + literal + ");");
        }
    }

}
