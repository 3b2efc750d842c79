/*
 * Keeps the set of web extension entries, loads it from an XML file in the app's fixed preference
 * folder at construction, and writes it back on save and at JVM shutdown. Loading merges the
 * built-in defaults with what was read, adding a default only if no imported entry equals it by
 * name and link. If the import throws a UserVisibleException, only the defaults are used, and the
 * importFailed flag blocks every write until create adds an entry. Listeners hear of creations,
 * deletions and updates after the change is made. create, remove and the export all lock on the
 * set itself.
 */
package com.calsatro.d20.common.extensions.web.manager;

import com.ralvavia.temp_extraction.plugin.feature.service.xml.CommonXMLExporter;
import com.calsatro.d20.common.AbstractApp;
import com.sengent.common.control.exception.UserVisibleException;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

public class WebExtensionsManager {

    /**
     * Shared by every manager instance and filled once by the static block below.
     */
    private static final Set<WebExtension> defaultExtensions = new HashSet<WebExtension>();
    private final CommonXMLExporter<Set<WebExtension>> exporter;
    private Logger lg = Logger.getLogger(WebExtensionsManager.class.getName());
    private Set<WebExtension> extensions;
    private List<ExtensionUpdatesListener> listeners = new ArrayList<>();
    /** The saved file could not be read: nothing overwrites it until the user adds an entry. */
    private volatile boolean importFailed;

    private AbstractApp abstractApp;

    static {
        defaultExtensions.add(new WebExtension("Discord","https://discordapp.com/channels/@me",false,true));
    }

    public WebExtensionsManager(AbstractApp abstractApp) {
        this.abstractApp = abstractApp;
        this.extensions = new HashSet<>();
        this.exporter = new CommonXMLExporter<>();
        // The import runs before the constructor returns, so getExtensions already holds the
        // loaded entries; this call also registers the shutdown save.
        initExporter(abstractApp);
    }

    public static File definePrefFile(AbstractApp app) {
        return new File(app.getFixedPrefFolder(), "web_extensions.xml");
    }

    public List<ExtensionUpdatesListener> getListeners() {
        return listeners;
    }

    private void initExporter(AbstractApp abstractApp) {
        importExtensions(abstractApp);
        // Each manager adds its own hook, so every instance exports its entries when the JVM shuts
        // down.
        Runtime.getRuntime().addShutdownHook(getSaveThread(abstractApp));
    }

    private Thread getSaveThread(AbstractApp abstractApp) {
        // The same runnable is used as the shutdown hook and, started directly, by save, so each
        // export runs on its own thread.
        return new Thread(() -> {
            if (importFailed)
                return;
            try {
                // Locks the set so that create and remove, which lock the same object, cannot
                // change it during the export.
                synchronized (extensions) {
                    exporter.exportToXML(extensions, definePrefFile(abstractApp));
                }
            } catch (Exception e) {
                lg.error(e);
            }
        });
    }

    public void save() {
        // Returns at once: the export runs on a new thread, and its errors are only logged.
        getSaveThread(abstractApp).start();
    }

    private void importExtensions(AbstractApp abstractApp) {
        try {
            File file = definePrefFile(abstractApp);
            if (file.exists()) {
                Set<WebExtension> imported = exporter.importFromXML(definePrefFile(abstractApp));
                // A default whose name and link match an imported entry is skipped, so the
                // imported entry, with its saved flags, is the one kept.
                for (WebExtension extension : defaultExtensions)
                    if (!imported.contains(extension))
                        extensions.add(extension);

                extensions.addAll(imported);
            } else {
                extensions.addAll(defaultExtensions);
            }
        } catch (UserVisibleException e) {
            // Set so that save and the shutdown hook skip the export, which keeps the file that
            // could not be read from being overwritten by defaults only.
            importFailed = true;
            extensions.addAll(defaultExtensions);
            e.printStackTrace();
        }
    }

    public Set<WebExtension> getExtensions() {
        // Returns the live set, not a copy; changes made through it bypass the lock and the
        // listeners.
        return extensions;
    }

    public AbstractApp getAbstractApp() {
        return abstractApp;
    }

    public void update(WebExtension extension) {
        // Only notifies the listeners; it neither changes the set nor saves.
        listeners.forEach(listener -> listener.update(extension));
    }

    public boolean remove(WebExtension extension) {
        boolean removed;
        synchronized (extensions) {
            // Listeners are told only if an equal entry was present; remove does not save, so the
            // change reaches disk only on a later save or at shutdown.
            removed = extensions.remove(extension);
        }
        if (removed) {
            listeners.forEach(listener -> listener.delete(extension));
            return true;
        }
        return false;
    }

    public WebExtension create(String name, String link, Long uin, boolean heavy, boolean selected) {
        WebExtension extension;

        // A null uin selects the constructor that does no template lookup; entries made here are
        // never marked as default.
        if (uin == null) {
            extension = new WebExtension(name, link, selected, heavy,false);
        } else {
            extension = new WebExtension(name, link, uin, selected, heavy,false);
        }

        synchronized (extensions) {
            // If an entry with the same name and link already exists, HashSet.add keeps the old
            // one, yet listeners below still receive the new object.
            extensions.add(extension);
        }
        // Clearing the flag lets this save and later ones overwrite a file that failed to load.
        importFailed = false;
        save();
        listeners.forEach(listener -> listener.create(extension));
        return extension;
    }
}
