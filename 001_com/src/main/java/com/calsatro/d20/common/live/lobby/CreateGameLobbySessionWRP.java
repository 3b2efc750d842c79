/*
 * Swing dialog panel that asks for a session name and an owner alias, then creates a lobby session
 * from them. Pressing OK validates both fields, disables OK and starts a CreateSessionLogic worker
 * that calls the shared GameLobbySessionManager while the BlockerView covers the form. On success
 * the worker stores the new session, which peekSession then returns, and resumes OK recognition.
 * On a GameLobbySessionException it shows the error and re-enables OK so the user can try again.
 */
package com.calsatro.d20.common.live.lobby;

import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.live.LivePanel_Abstract;
import com.calsatro.d20.laf.BlockerControl;
import com.calsatro.d20.laf.BlockerView;
import com.calsatro.lf.win.MGOKCancelReadyPanel;
import com.sengent.common.control.exception.UserVisibleException;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JTextField;

@SuppressWarnings("ProtectedField")
public final class CreateGameLobbySessionWRP extends MGOKCancelReadyPanel {
    private final GameLobbySessionManager sessionManager;
    private JTextField textName;
    private JTextField textAlias;
    private BlockerView _blocker;

    /**
     * Stays null until a create succeeds, and is assigned from the worker thread rather than the
     * event thread.
     */
    private GameLobbySession session;
    
    /**
     * Pre-fills the alias field, so the user can keep it or type another owner alias.
     */
    private String user;

    private LivePanel_ManageLobbySessions panel;

    CreateGameLobbySessionWRP(GameLobbySessionManager sessionManager, String user, LivePanel_ManageLobbySessions panel) {
        this.sessionManager = sessionManager;
        this.session = null;
        this.user = user;
        this.panel = panel;
        setOpaque(false);
        setLayout(new BorderLayout());

        add(buildContent());
        setBackground(Color.BLACK);

        setInitialFocusComponent(textName);
        setHovering(true);
    }

    GameLobbySession peekSession() {
        return this.session;
    }

    private JComponent buildContent() {

        this.textAlias = D20LF.T.field(user, 20, 20);

        this.textName= D20LF.T.field("", 20, 20);

        // Headers and contents are parallel arrays: "Session Name" labels textName and "User
        // Alias" labels textAlias, so reordering one needs the same change in the other.
        JComponent[] headers =
           LivePanel_Abstract.buildContent_Tints(new String[]
                   {"Session Name", "User Alias"}, 20);

        JComponent[] contents = new JComponent[]{
                textName, textAlias
        };

        setEnabled_OK(true);

        JComponent area = D20LF.Pnl.labeled(headers, contents, 0);
        area.setBorder(D20LF.Brdr.padded(8));

        // Wrapping the form lets CreateSessionLogic block input to it while the request runs.
        _blocker = new BlockerView(area);
        return _blocker;
    }

    @Override
    protected Component buildEnhancedWindowContent() {
        Component content = super.buildEnhancedWindowContent();
        content.setName("PopupDialog");
        return content;
    }

    @Override
    public String getTitle() {
        return "Create Session";
    }

    @Override
    protected void recognizePressedOK() throws Exception {
        // Alias is checked before name, so with both fields blank the alias message is shown and
        // the alias field gets focus; either exception returns before OK is disabled.
        String alias = this.resolveAlias();
        String name = this.resolveName();
        this.setEnabled_OK(false);
        // The constructor starts the worker itself, so no reference is kept; OK recognition is
        // halted here and only the worker's success path resumes it.
        new CreateSessionLogic(alias, name);
        haltOKRecognition();
    }
    
    private String resolveName() throws UserVisibleException {
        // Trimming means a name made only of spaces counts as empty.
        String name = textName.getText().trim();

        if (name.isEmpty()) {
            textName.requestFocus();
            throw new UserVisibleException("Please enter a name for your Session");
        }

        return name;
    }

    private String resolveAlias() throws UserVisibleException {
        String alias = textAlias.getText().trim();

        if (alias.isEmpty()) {
            textAlias.requestFocus();
            throw new UserVisibleException("Please enter a alias as owner for your Session");
        }

        return alias;
    }

    private class CreateSessionLogic extends BlockerControl {

        private String owner;
        private String sessionName;

        private CreateSessionLogic(String owner, String sessionName) {
            super(CreateSessionLogic.class.getName(),
                    "Creating Session...", _blocker, false);
            this.sessionName = sessionName;
            this.owner = owner;
            startThread();
        }

        @Override
        protected void work() {
            try {
                // A duplicate name or a failed server request surfaces here as
                // GameLobbySessionException.
                session = sessionManager.createSession(sessionName, owner);

                resumeOKRecognition();

            } catch (GameLobbySessionException e) {
                D20LF.Dlg.showError(CreateGameLobbySessionWRP.this, e);
                setEnabled_OK(true);
            }
        }

    }

}
