/*
 * Shows the game lobby sessions from a GameLobbySessionManager in a single-selection table and
 * lets the user pick one for the launch panel that opened this panel. When that parent is a judge
 * launch panel, it also lets the user create and delete sessions. initialize loads the manager,
 * then rebuilds the table on the Swing thread. Each rebuild sorts the sessions by name and keeps
 * those whose name or owner contains the search text. Choosing and deleting run on BlockerControl
 * threads. Choosing passes the session to the parent and switches back to it, and deleting
 * refreshes the table from the manager.
 */
package com.calsatro.d20.common.live.lobby;

import com.calsatro.d20.LAF;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.live.LivePanelOKCancelConstruct;
import com.calsatro.d20.common.live.LivePanel_Abstract;
import com.calsatro.d20.common.live.LivePanel_LaunchAbstract;
import com.calsatro.d20.common.live.LivePanel_LaunchJudge;
import com.calsatro.d20.laf.BlockerControl;
import com.calsatro.lf.SwingSafe;
import com.calsatro.lf.table.AbstractTableModelBackedByList;
import com.calsatro.lf.table.MultiSortTable;
import com.sengent.common.control.exception.UserVisibleException;
import com.sengent.jadvanced.document.DocumentAdapter;
import com.sengent.jadvanced.event.KeyPressedAdapter;
import com.sengent.jadvanced.panel.PanelFactory;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.DocumentEvent;

import org.apache.log4j.Logger;

public final class LivePanel_ManageLobbySessions extends LivePanel_Abstract {
    private static final Logger lg = Logger.getLogger(LivePanel_ManageLobbySessions.class);

    /**
     * Launch panel that is shown again on cancel or after a session is chosen; its class decides
     * the DM mode.
     */
    private final LivePanel_LaunchAbstract parent;
    private final GameLobbySessionManager _sessionManager;

    /**
     * Used only by formatDate for the Created column.
     */
    private final SimpleDateFormat dateFormat;

    /**
     * Alias field owned by the launch panel; its text is read at construction and when a session
     * is created.
     */
    private JTextField user;
    private LivePanelOKCancelConstruct construct;

    private MultiSortTable table;

    private SessionTableModel tableModel;

    private JButton deleteBtn;

    private JTextField searchBox;

    /**
     * Null means no filtering; otherwise it holds the trimmed, lowercased search text.
     */
    private String filter;

    /**
     * True only when the parent is a LivePanel_LaunchJudge. It enables Create, lets Delete follow
     * the selection, and stops choosing a session whose DM is online.
     */
    private boolean isDm;

    public <A extends AbstractApp<?>> LivePanel_ManageLobbySessions(LivePanel_LaunchAbstract<A> parent, JTextField user) {
        this.parent = parent;
        this.user = user;

        this.isDm = parent instanceof LivePanel_LaunchJudge;
        this._sessionManager = new GameLobbySessionManager(isDm);

        this.dateFormat = new SimpleDateFormat("MM/dd/yyyy");

        // Publishes the current alias as a JVM-wide system property.
        updateUserField(user.getText());
    }

    @Override
    protected JComponent buildContent() {
        this.table = LAF.Table.common();
        this.table.setModel(this.tableModel = new SessionTableModel());
        this.table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Adjusting events are skipped so OK and Delete update once per final selection.
        this.table.getSelectionModel().addListSelectionListener(event -> {
            if (!event.getValueIsAdjusting()) {
                boolean hasSelection = table.getSelectedModelRow() != -1;
                // construct is assigned later in this method; the listener reads it only when the
                // selection changes, after buildContent has returned.
                this.construct.setEnabledOK(hasSelection);
                if (isDm) {
                    this.deleteBtn.setEnabled(hasSelection);
                }
            }
        });

        this.table.addMouseListener(new MouseAdapter() {
            public void mouseReleased(final MouseEvent me) {
                if (me.getClickCount() == 2) {
                    // A double-click acts as OK, which runs ActivateSessionAction.
                    construct.pressOK();
                }
            }
        });

        table.addKeyListener(new KeyPressedAdapter() {
            @Override
            public void pressedDelete() {
                // A disabled button ignores doClick, so this does nothing for non-DM users or when
                // no row is selected.
                deleteBtn.doClick();
            }
        });

        this.table.getColumnModel().getColumn(0).setPreferredWidth(190);

        final JComponent area = PanelFactory.newClearPanel(new BorderLayout(0, 4));

        area.add(buildContent_Commands(), BorderLayout.NORTH);
        area.add(LAF.Area.sPane(this.table, 20, 31), BorderLayout.CENTER);
        area.add(LAF.Area.clear(), BorderLayout.SOUTH);

        this.construct = new LivePanelOKCancelConstruct(
                "Lobby Sessions",
                area,
                new ActivateSessionAction(),
                new CancelAction(),
                new LivePanelOKCancelConstruct.MaxRealEstateControl()
        );

        // OK stays disabled until the selection listener sees a selected row.
        construct.setEnabledOK(false);

        return this.construct;
    }

    private JComponent buildContent_Commands() {
        final JComponent areaCommands = LivePanel_Abstract.buildContent_South();
        // Two rows: the button bar on top and the search box below it.
        areaCommands.setLayout(new GridLayout(2, 1, 2, 5));

        final JComponent area = PanelFactory.newClearPanel();
        area.setLayout(new FlowLayout(FlowLayout.CENTER, 2, 5));

        JButton addBtn = LAF.Button.common(new CreateSessionAction());
        // Only a DM can create; Delete starts disabled in its action's constructor.
        addBtn.setEnabled(isDm);
        area.add(addBtn);

        area.add(this.deleteBtn = LAF.Button.common(new DeleteSessionAction()));

        areaCommands.add(area);

        this.searchBox = D20LF.T.field("Search", 14);
        this.searchBox.setEditable(true);
        // Both inserts and removals refilter, so every edit to the search box rebuilds the table.
        this.searchBox.getDocument().addDocumentListener(new DocumentAdapter() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                filter();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                filter();
            }
        });
        areaCommands.add(searchBox);

        return areaCommands;
    }

    private void filter() {
        String value = this.searchBox.getText().trim();
        // Blank or whitespace-only text clears the filter; for example "  Orc " becomes "orc".
        this.filter = value.length() == 0 ? null : value.toLowerCase();
        updateTable();
    }

    private GameLobbySession resolveActiveSession() throws UserVisibleException {
        // Uses the model row so the session still matches after the table is re-sorted by a column
        // click.
        int selected = this.table.getSelectedModelRow();
        if (-1 == selected)
            throw new UserVisibleException("Please select a Session");

        return this.tableModel.accessRow(selected);
    }

    @Override
    protected void initialize() {
        updateMessage("Retrieving Sessions...");
        // The manager is initialized before the rebuild is queued, so the first rebuild sees the
        // loaded sessions.
        _sessionManager.initialize();

        SwingSafe.runSafeWait(this::updateTable);
    }

    void updateTable() {
        // Safe to call from any thread; the work is passed to the Swing thread.
        SwingSafe.runSafe(this::updateTableInSwing);
    }

    private void updateTableInSwing() {
        SwingSafe.throwIfNotEventThread();

        Collection<GameLobbySession> sessions = _sessionManager.getSessions();
        ArrayList<GameLobbySession> sessionsOrdered = new ArrayList<>(sessions);
        // Sorts by name with null names last; for example "Beta", null, "Alpha" becomes "Alpha",
        // "Beta", null.
        sessionsOrdered.sort(Comparator.comparing(GameLobbySession::getName, Comparator.nullsLast(Comparator.naturalOrder())));

        List<GameLobbySession> rows = new ArrayList<>(sessions.size());
        for (GameLobbySession session : sessionsOrdered) {
            // match the filter against name or owner, treating missing values as empty
            String name = session.getName() != null ? session.getName().toLowerCase() : "";
            String user = session.getOwner() != null ? session.getOwner().toLowerCase() : "";
            // With filter "orc", a session "Orc Raid" owned by "gm1" is kept by name, "Keep" owned
            // by "Orcus" is kept by owner, and "Keep" owned by "gm1" is dropped.
            if (filter != null && !name.contains(filter) && !user.contains(filter)) {
                continue;
            }
            rows.add(session);
        }

        // The model's own backing list is cleared and refilled in place, then a single
        // data-changed event redraws the table.
        List<GameLobbySession> list = tableModel.accessList();
        list.clear();
        list.addAll(rows);
        tableModel.fireTableDataChanged();
    }

    private void selectSession(GameLobbySession session) {
        List<GameLobbySession> rows = tableModel.accessList();
        // indexOf matches by equals. A session hidden by the current search text is not found, so
        // the error is logged and the selection stays unchanged.
        int index = rows.indexOf(session);
        if (index >= 0) {
            table.setSelectedModelRow(index);
            table.scrollSelectionToVisible();
        } else {
            lg.error("Session not found in table: " + session);
        }

    }

    private void returnToLaunchPanel() {
        // Replaces this panel with the parent in the hosting container.
        accessWRP().assignPanel(this.parent);
    }

    private class CancelAction extends AbstractAction {
        private static final long serialVersionUID = 5753161557907690542L;

        private CancelAction() {
            putValue(AbstractAction.SHORT_DESCRIPTION, "Cancel");
        }

        @Override
        public void actionPerformed(final ActionEvent e) {
            returnToLaunchPanel();
        }
    }

    private class ActivateSessionAction extends AbstractAction {
        private static final long serialVersionUID = 6651733641069602427L;

        private ActivateSessionAction() {
            String tooltip = "Chooses the selected Session. If this button is disabled please select a Session, creating one if needed.";
            putValue(SHORT_DESCRIPTION, tooltip);
        }

        @Override
        public void actionPerformed(final ActionEvent ae) {
            // Constructing the logic object starts its blocker thread.
            new ActivateSessionLogic();
        }
    }

    private class SessionTableModel extends AbstractTableModelBackedByList<GameLobbySession> {
        private static final long serialVersionUID = 8558222804959077579L;

        SessionTableModel() {
            assignList(new ArrayList<>());
        }

        @Override
        public Object resolveValue(GameLobbySession row, int column) {
            if (row == null || row == null)
                return "-";

            switch (column) {
                case 0:
                    return row.getName();
                case 1:
                    return row.getOwner();
                case 2:
                    // The Online column shows an icon for whether the session's DM is connected.
                    return row.isDmConnectedIcn();
                case 3:
                    return formatDate(row.getCreatedAt());
                default:
                    return "?";
            }
        }

        @Override
        public String[] declareColumns() {
            return new String[]{"Session Name", "GM", "Online", "Created"};
        }

    }

    private String formatDate(Date date) {
        // A null creation date shows as "?".
        if (date == null)
            return "?";
        return dateFormat.format(date);
    }

    private void updateUserField(String alias) {
        System.setProperty("d20Pro.alias", alias);
    }

    private class ActivateSessionLogic extends BlockerControl {
        ActivateSessionLogic() {
            // Blocks the host's blockable area while work runs on its own thread.
            super(ActivateSessionLogic.class, "Activating Session...", accessWRP().accessBlockable());
            startThread();
        }

        @Override
        protected void work() {
            try {
                GameLobbySession session = resolveActiveSession();
                // A DM cannot take over a session whose DM is already connected; players can
                // choose any session.
                if (isDm && session.isDmConnected()) {
                    D20LF.Dlg.showError(accessContent(), new UserVisibleException("Unable to choose online session"));
                } else {
                    // The parent receives the session before it is shown again.
                    parent.setGameSession(session);
                    returnToLaunchPanel();
                }
            } catch (Exception e) {
                D20LF.Dlg.showError(accessContent(), "Unable to activate Session", e);
            }
        }
    }

    private class DeleteSessionAction extends AbstractAction {

        private static final long serialVersionUID = -5877555273591257504L;

        private DeleteSessionAction() {
            super("Delete");
            setEnabled(false);
        }

        @Override
        public void actionPerformed(ActionEvent ae) {
            try {
                GameLobbySession session = resolveActiveSession();

                // The DM check is repeated here even though the button is enabled only for a DM.
                if (!isDm) {
                    D20LF.Dlg.showError(accessContent(), new UserVisibleException("Operation not permitted"));
                } else if (session.isDmConnected()) {
                    D20LF.Dlg.showError(accessContent(), new UserVisibleException("Unable to delete online session"));
                } else {
                    String msg = "You are about to permanently delete the Session:\n" + session.getName()
                            + "\n\nThis action CANNOT be undone. Are you sure?";
                    // Deletion goes ahead only when the user confirms.
                    if (D20LF.Dlg.showConfirmation(accessContent(), msg))
                        new DeleteSessionLogic(session);
                }

            } catch (UserVisibleException uve) {
                D20LF.Dlg.showError(accessContent(), uve);
            }
        }

        private class DeleteSessionLogic extends BlockerControl {

            private final GameLobbySession session;

            DeleteSessionLogic(GameLobbySession session) {
                super(DeleteSessionLogic.class, "Deleting session...", accessWRP().accessBlockable());
                this.session = session;
                // The delay is set before startThread so it applies to this run.
                setBlockDelay(0);
                startThread();
            }

            @Override
            protected void work() {
                try {
                    // The table is refreshed only after a successful delete; if deleteSession
                    // throws, the rows stay as they were and an error is shown.
                    _sessionManager.deleteSession(session.getId());

                    SwingSafe.runSafe(LivePanel_ManageLobbySessions.this::updateTable);

                } catch (Exception e) {
                    D20LF.Dlg.showError(accessContent(), "A problem was encountered while deleting the Session", e);
                }
            }

        }

    }

    private class CreateSessionAction extends AbstractAction {

        private static final long serialVersionUID = 9178722019795115776L;

        private CreateSessionAction() {
            super("Create Session...");
            putValue(AbstractAction.SHORT_DESCRIPTION, "Creates a brand new Session.");
        }

        @Override
        public void actionPerformed(final ActionEvent ae) {
            // The dialog gets the shared manager, the current alias text and this panel.
            CreateGameLobbySessionWRP wrp = new CreateGameLobbySessionWRP(_sessionManager, user.getText(), LivePanel_ManageLobbySessions.this);
            wrp.showDialog(accessContent());
            if (!wrp.isCancelled()) {
                try {
                    GameLobbySession session = wrp.peekSession();
                    if (session != null) {
                        // Called directly because the action runs on the Swing thread. The rebuild
                        // has to come first so the new session is in the list before selectSession
                        // looks it up.
                        updateTableInSwing();
                        selectSession(session);
                        // The new session's owner becomes the published alias.
                        updateUserField(session.getOwner());
                    }
                } catch (Exception e) {
                    D20LF.Dlg.showError(accessContent(), "Problem creating the Session", e);
                }

            }
        }
    }
}
