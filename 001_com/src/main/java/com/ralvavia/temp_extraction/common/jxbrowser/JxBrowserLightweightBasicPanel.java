/*
 * Hosts one JxBrowser Browser in the center of a JavaFX BorderPane and logs each browser console
 * message; the Browser comes from JxBrowserFactory, lightweight by default or heavyweight when the
 * constructor flag is true.
 */
package com.ralvavia.temp_extraction.common.jxbrowser;

import com.teamdev.jxbrowser.chromium.Browser;
import com.teamdev.jxbrowser.chromium.javafx.BrowserView;

import javafx.scene.layout.BorderPane;

import org.apache.log4j.Logger;

public class JxBrowserLightweightBasicPanel extends BorderPane {
    private static final org.apache.log4j.Logger lg = Logger.getLogger(JxBrowserLightweightBasicPanel.class);

    private Browser browser;
    private BrowserView view;
    /**
     * Read only by init, so it must be set before init runs, as the one-argument constructor does.
     */
    private boolean heavy = false;

    public JxBrowserLightweightBasicPanel(boolean heavy) {
        this.heavy = heavy;
        init();
    }

    public JxBrowserLightweightBasicPanel() {
        init();
    }

    public Browser getBrowser() {
        return browser;
    }

    public BrowserView getView() {
        return view;
    }

    /**
     * Each call disposes the previous Browser, gets a new one and replaces the fields and the
     * center view.
     */
    public void init() {
        // A browser that is already disposed, such as after deactivate, is not disposed a second
        // time.
        if (browser != null && !browser.isDisposed()) {
            browser.dispose();
        }
        if (heavy) {
            browser = JxBrowserFactory.getHeavyweightBrowser();
        } else {
            browser = JxBrowserFactory.getLightWeightBrowser();
        }
        browser.addConsoleListener(event -> {
            lg.info("JX Message: " + event.getMessage());
        });
        // Create and add BrowserView to the scene.
        view = new BrowserView(browser);

        setCenter(view);
        view.autosize();
    }

    public void loadURL(String url) {
        // A null URL is ignored and the current page stays.
        if (url != null)
            browser.loadURL(url);
    }

    public void deactivate() {
        browser.dispose();
    }
}
