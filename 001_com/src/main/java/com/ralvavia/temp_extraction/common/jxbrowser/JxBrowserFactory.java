/*
 * Builds JxBrowser Browser instances that all share one static BrowserContext, which is created on
 * first use. initCore picks a cache directory under the working directory and applies Chromium
 * switches through initBrowser. The directory is keyed by the app's role and username, or by a
 * fixed folder when no app is given, plus a timestamp fixed at the first call. The two getters run
 * this setup inside JFXThread.runSafeWait and rerun initCore if it throws. They then wrap the
 * shared context in a lightweight or heavyweight Browser.
 */
package com.ralvavia.temp_extraction.common.jxbrowser;

import com.mesamundi.jfx.thread.JFXThread;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.Rules;
import com.teamdev.jxbrowser.chromium.Browser;
import com.teamdev.jxbrowser.chromium.BrowserContext;
import com.teamdev.jxbrowser.chromium.BrowserContextParams;
import com.teamdev.jxbrowser.chromium.BrowserCore;
import com.teamdev.jxbrowser.chromium.BrowserPreferences;
import com.teamdev.jxbrowser.chromium.BrowserType;
import com.teamdev.jxbrowser.chromium.internal.Environment;

import java.io.File;

import org.apache.log4j.Logger;

public class JxBrowserFactory {
    private static final org.apache.log4j.Logger lg = Logger.getLogger(JxBrowserFactory.class);

    private static BrowserContext context;
    /**
     * Set once, to the current time in milliseconds, by the first initCore; later calls reuse it,
     * so a rebuilt context points at the same cache folder.
     */
    private static long count = 0;

    public static void initCore(AbstractApp abstractApp) {
        if (count == 0) {
            count = System.currentTimeMillis();
        }
        String path;
        if (abstractApp == null) {
            // Example: with no app and count 12345, the path is <user.dir>/cache/psa/12345.
            path = System.getProperty("user.dir") + File.separator + "cache" + File.separator + "psa" + File.separator + count;
        } else {
            path = System.getProperty("user.dir") + File.separator + "cache" + File.separator + abstractApp.accessRole() + File.separator + abstractApp.accessUsername() + File.separator + count;
        }
        BrowserContextParams params = new BrowserContextParams(path);
        context = new BrowserContext(params);
        initBrowser();
        lg.debug("jx browser core initialized");
    }

    public static void initBrowser() {
        // The switches are set on every call, before the Mac-only core start, which runs only
        // while BrowserCore is not yet initialized.
        BrowserPreferences.setChromiumSwitches("--enable-begin-frame-scheduling", "--software-rendering-fps=60", "--enable-accelerated-2d-canvas");
        if (Environment.isMac()) {
            if (!BrowserCore.isInitialized()) {
                BrowserCore.initialize();
                lg.debug("jx browser mac initialization complete ");
            }
        }
    }

    public static Browser getLightWeightBrowser() {
        JFXThread.runSafeWait(() -> {
            try {
                if (context == null) {
                    initCore(Rules.getInstance().getAbstractApp());
                } else {
                    initBrowser();
                }
            } catch (Exception e) {
                // Any failure, including one from initBrowser on an existing context, leads to a
                // full initCore that builds a new context.
                initCore(Rules.getInstance().getAbstractApp());
            }
        });

        return new Browser(BrowserType.LIGHTWEIGHT, context);

    }

    public static com.teamdev.jxbrowser.chromium.Browser getHeavyweightBrowser() {
        JFXThread.runSafeWait(() -> {
            try {
                if (context == null) {
                    initCore(Rules.getInstance().getAbstractApp());
                } else {
                    initBrowser();
                }
            } catch (Exception e) {
                initCore(Rules.getInstance().getAbstractApp());
            }
        });

        return new com.teamdev.jxbrowser.chromium.Browser(BrowserType.HEAVYWEIGHT, context);
    }

}
