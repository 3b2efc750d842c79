/*
 * Wraps an embedded Chromium panel that loads an Ace editor page from a local HTTP server and lets
 * Java read and write the page's editor text and push validation errors into it. The outer class
 * creates its inner EditorRegion only in buildNode, and every other public method delegates to
 * that region, so buildNode must run first. Each time the page gets a script context, a listener
 * seeds window globals with the initial code and the autocomplete map as JSON text. Values sent
 * into JavaScript are turned into quoted, escaped literals by Jackson rather than pasted in raw.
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

public class AceBrowserPanel extends D20AbstractNodeWrap<Parent> {
    private static final Logger lg = Logger.getLogger(AceBrowserPanel.class);
    private int _port;
    /**
     * Null until buildNode runs; getCode, setCode, highlightErrors and deactivate dereference it.
     */
    private EditorRegion viewer;
    private String content;
    private Map<String, List<String>> autocomplete;

    public AceBrowserPanel(int _port) {
        this._port = _port;
    }

    /**
     * The single-argument constructor leaves content and autocomplete unset.
     */
    public AceBrowserPanel(int _port,String content, Map<String, List<String>> autocomplete) {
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

    public void highlightErrors(Map<Integer, String> result) {
        viewer.highlightErrors(result);
    }

    public void deactivate() {
        viewer.panel.deactivate();
    }

    private class EditorRegion {
        private JxBrowserLightweightBasicPanel panel = new JxBrowserLightweightBasicPanel();

        private EditorRegion() {

            // Registered before loadURL so it is in place for the page's first script context; it
            // fires again for every new context, so a reload seeds the globals again.
            panel.getBrowser().addScriptContextListener(new ScriptContextAdapter() {

                @Override
                public void onScriptContextCreated(ScriptContextEvent event) {
                    Browser browser = event.getBrowser();
                    JSValue window = browser.executeJavaScriptAndReturnValue(
                            "window");
                            window.asObject().setProperty("content", content);

                            // The map travels as a JSON string, not an object, e.g. {math=[abs,
                            // max]} arrives as the text {"math":["abs","max"]}, which the page
                            // must parse itself.
                            window.asObject().setProperty("wordsAceAutocomplete",
                                    new ObjectMapper().valueToTree(autocomplete).toString());
                }

            });

            // Only the port varies; the host is always localhost.
            String url = "http://localhost:" + _port + "/ace/editor.html";
            panel.loadURL(url);
        }

        public String getCode(){
            // Evaluates the page's global editor synchronously and returns its current text.
            return panel.getBrowser().executeJavaScriptAndReturnValue("editor.getValue();").getStringValue();
        }

        public void setCode(String code) {
            // passed as an escaped JS string literal
            String literal = new ObjectMapper().valueToTree(String.valueOf(code)).toString();
            panel.getBrowser().executeJavaScript("editor.setValue(" + literal + ");");
        }

        public void setMode(String path) {
            // Same quoting as setCode: a path containing a quote or backslash is escaped instead
            // of breaking the script.
            String literal = new ObjectMapper().valueToTree(String.valueOf(path)).toString();
            panel.getBrowser().executeJavaScript(" editor.session.setMode(" + literal + ");");
        }

        public void highlightErrors(Map<Integer, String> result) {
            // First pass builds the JSON object text; Integer keys become JSON string keys, e.g.
            // {3="bad"} gives {"3":"bad"}.
            String validations = new ObjectMapper().valueToTree(result).toString();
            // Second pass wraps that JSON text as a JS string literal, giving "{\"3\":\"bad\"}",
            // so applyValidationResults receives a string to parse rather than an object.
            String literal = new ObjectMapper().valueToTree(validations).toString();

            panel.getBrowser().executeJavaScript("applyValidationResults(" + literal + ")");
        }
    }

}
