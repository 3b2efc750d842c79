package com.ralvavia.temp_extraction.common.jxbrowser;

import com.teamdev.jxbrowser.chromium.Browser;
import com.teamdev.jxbrowser.chromium.javafx.BrowserView;

import javafx.scene.layout.BorderPane;

import org.apache.log4j.Logger;

/**
 * Panel whose center is a heavyweight JxBrowser view. The constructor builds it.
 */
public class JxBrowserHeavyweightBasicPanel extends BorderPane {
    private static final org.apache.log4j.Logger lg = Logger.getLogger(JxBrowserHeavyweightBasicPanel.class);

    private Browser browser;
    private BrowserView view;

    public JxBrowserHeavyweightBasicPanel() {
        init();
    }

    public Browser getBrowser() {
        return browser;
    }

    public BrowserView getView() {
        return view;
    }

    /**
     * Each call disposes the previous Browser, gets a new one from the factory and replaces the
     * fields and the center view.
     */
    public void init() {
        if (browser != null && !browser.isDisposed()) {
            browser.dispose();
        }
        browser = JxBrowserFactory.getHeavyweightBrowser();
        // Page console messages are logged at info level.
        browser.addConsoleListener(event -> {
            lg.info("JX Message: " + event.getMessage());
        });
        // Create and add BrowserView to the scene.
        view = new BrowserView(browser);

        setCenter(view);
        view.autosize();
    }

    public void loadURL(String url) {
        browser.loadURL(url);
    }

    /**
     * Disposes only the browser. The panel and its view stay in place.
     */
    public void deactivate() {
        browser.dispose();
    }
}
