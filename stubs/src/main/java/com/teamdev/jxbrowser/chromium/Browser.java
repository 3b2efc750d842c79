// Stand-in for the outside browser engine com.teamdev.jxbrowser: a web browser, here a JavaFX WebView.
package com.teamdev.jxbrowser.chromium;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.teamdev.jxbrowser.chromium.events.ConsoleEvent;
import com.teamdev.jxbrowser.chromium.events.ConsoleListener;
import com.teamdev.jxbrowser.chromium.events.ScriptContextEvent;
import com.teamdev.jxbrowser.chromium.events.ScriptContextListener;
import com.teamdev.jxbrowser.chromium.internal.ConsoleBridge;

import javafx.application.Platform;
import javafx.concurrent.Worker;
import javafx.scene.paint.Color;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;

import netscape.javascript.JSException;

import org.apache.log4j.Logger;

/**
 * The WebView is made on the FX thread: at once when constructed there, otherwise on first use.
 * Any method may be called from any thread; those that return a value wait for the FX thread.
 * When a page load succeeds, console output is routed to the console listeners and then the
 * script-context listeners are told.
 */
public class Browser {
	private static final Logger lg = Logger.getLogger(Browser.class);

	private static final String CONSOLE_HOOK = "(function(w, bridge) {"
			+ " var c = w.console || (w.console = {});"
			+ " var text = function(a) { if (typeof a !== 'object' || a === null) return String(a);"
			+ "  try { return JSON.stringify(a); } catch (e) { return String(a); } };"
			+ " ['log', 'info', 'warn', 'error', 'debug'].forEach(function(level) {"
			+ "  var original = c[level];"
			+ "  c[level] = function() {"
			+ "   bridge.message(Array.prototype.map.call(arguments, text).join(' '));"
			+ "   if (original) original.apply(c, arguments); }; });"
			+ " w.addEventListener('error', function(e) {"
			+ "  bridge.message(e.message + ' (' + e.filename + ':' + e.lineno + ')'); });"
			+ " delete w.__consoleBridge;"
			+ "})(window, window.__consoleBridge);";

	private final BrowserType _type;
	private final BrowserContext _context;
	private final List<ScriptContextListener> _scriptContextListeners = new CopyOnWriteArrayList<>();
	private final List<ConsoleListener> _consoleListeners = new CopyOnWriteArrayList<>();
	private final ConsoleBridge _consoleBridge = new ConsoleBridge(this::fireConsoleMessage);
	/** The WebView keeps Java objects given to a page only weakly; these keep them alive. */
	private final List<Object> _held = new ArrayList<>();
	private volatile BrowserPreferences _preferences = new BrowserPreferences();
	private volatile WebView _view;
	private volatile boolean _disposed;

	public Browser(BrowserType type, BrowserContext context) {
		_type = type;
		_context = context;
		if (Platform.isFxApplicationThread())
			buildView();
	}

	/**
	 * The node that shows this browser (used by BrowserView).
	 */
	public WebView getWebView() {
		return FxCalls.call(this::buildView);
	}

	public void loadURL(String url) {
		if (_disposed) {
			lg.warn("Ignoring load of " + url + " by a disposed browser");
			return;
		}
		FxCalls.run(() -> engine().load(null == url ? "about:blank" : url));
	}

	/**
	 * Runs script without waiting for it; errors are logged.
	 */
	public void executeJavaScript(String script) {
		if (_disposed) {
			lg.warn("Ignoring script for a disposed browser: " + script);
			return;
		}
		FxCalls.run(() -> {
			try {
				engine().executeScript(script);
			} catch (JSException e) {
				lg.warn("Script failed: " + script, e);
			}
		});
	}

	/**
	 * Runs script and waits for its value. A script that throws gives a null value, and the error
	 * is logged.
	 */
	public JSValue executeJavaScriptAndReturnValue(String script) {
		if (_disposed)
			throw new IllegalStateException("Browser is disposed");
		return FxCalls.call(() -> {
			try {
				return new JSValue(this, engine().executeScript(script));
			} catch (JSException e) {
				lg.warn("Script failed: " + script, e);
				return new JSValue(this, null);
			}
		});
	}

	/**
	 * The address of the page shown.
	 */
	public String getURL() {
		return FxCalls.call(() -> engine().getLocation());
	}

	public BrowserPreferences getPreferences() {
		return new BrowserPreferences(_preferences);
	}

	public void setPreferences(BrowserPreferences preferences) {
		_preferences = new BrowserPreferences(preferences);
		FxCalls.run(() -> {
			if (null != _view)
				applyPreferences(_view);
		});
	}

	public void addScriptContextListener(ScriptContextListener listener) {
		_scriptContextListeners.add(listener);
	}

	public void addConsoleListener(ConsoleListener listener) {
		_consoleListeners.add(listener);
	}

	public boolean isDisposed() {
		return _disposed;
	}

	/**
	 * Stops and unloads the page and drops all listeners; later loads and scripts are ignored.
	 */
	public void dispose() {
		if (_disposed)
			return;
		_disposed = true;
		_scriptContextListeners.clear();
		_consoleListeners.clear();
		FxCalls.run(() -> {
			if (null != _view) {
				_view.getEngine().getLoadWorker().cancel();
				_view.getEngine().loadContent("");
			}
			_held.clear();
		});
		lg.debug("Disposed " + _type + " browser");
	}

	WebEngine engine() {
		return buildView().getEngine();
	}

	/** FX thread only. */
	void hold(Object value) {
		_held.add(value);
	}

	/** FX thread only. */
	private WebView buildView() {
		if (null != _view)
			return _view;
		WebView view = new WebView();
		WebEngine engine = view.getEngine();
		File dir = null == _context ? null : _context.storageDirectory();
		if (null != dir) {
			if (dir.isDirectory() || dir.mkdirs())
				engine.setUserDataDirectory(dir);
			else
				lg.warn("Unable to create browser data folder " + dir);
		}
		engine.setOnError(e -> lg.warn("Browser engine error: " + e.getMessage(), e.getException()));
		engine.getLoadWorker().stateProperty().addListener((obs, was, now) -> {
			if (now == Worker.State.SUCCEEDED)
				scriptContextCreated(engine);
			else if (now == Worker.State.FAILED)
				lg.warn("Failed to load " + engine.getLocation(), engine.getLoadWorker().getException());
		});
		applyPreferences(view);
		_view = view;
		lg.debug("Created " + _type + " browser" + (null == dir ? "" : " with data in " + dir));
		return view;
	}

	private void applyPreferences(WebView view) {
		view.setPageFill(_preferences.isTransparentBackground() ? Color.TRANSPARENT : Color.WHITE);
	}

	private void scriptContextCreated(WebEngine engine) {
		if (_disposed)
			return;
		_held.clear();
		try {
			((netscape.javascript.JSObject) engine.executeScript("window")).setMember("__consoleBridge", _consoleBridge);
			engine.executeScript(CONSOLE_HOOK);
		} catch (RuntimeException e) {
			lg.warn("Unable to route the console of " + engine.getLocation(), e);
		}
		ScriptContextEvent event = new ScriptContextEvent(this);
		for (ScriptContextListener listener : _scriptContextListeners) {
			try {
				listener.onScriptContextCreated(event);
			} catch (Throwable t) {
				lg.error("Script context listener failed", t);
			}
		}
	}

	private void fireConsoleMessage(String message) {
		ConsoleEvent event = new ConsoleEvent(this, message);
		for (ConsoleListener listener : _consoleListeners) {
			try {
				listener.onMessage(event);
			} catch (Throwable t) {
				lg.error("Console listener failed", t);
			}
		}
	}
}
