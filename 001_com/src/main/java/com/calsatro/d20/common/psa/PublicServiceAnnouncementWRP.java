/*
 * Shows an announcement page in a modal, resizable dialog panel with a "show next time" checkbox
 * under it. The constructor embeds a browser in a JavaFX panel, wraps it in a white, bevelled area
 * above the checkbox and asks for an 820 by 670 size. isRetaining both shuts the browser down and
 * reads the checkbox, so it belongs at the point where the dialog is finished with.
 */
package com.calsatro.d20.common.psa;

import com.ralvavia.temp_extraction.common.jxbrowser.JxBrowserLightweightBasicPanel;
import com.calsatro.d20.JFXLAF;
import com.calsatro.d20.LAF;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.lf.D20OKReadyPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;

import javafx.embed.swing.JFXPanel;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;

public class PublicServiceAnnouncementWRP extends D20OKReadyPanel {
    
    private final JCheckBox _checkRetain;
    /**
     * Set only inside the scene callback handed to pokeScene, which is why isRetaining checks it
     * for null before use.
     */
    private JxBrowserLightweightBasicPanel browser;
    
    public PublicServiceAnnouncementWRP(String html) {

        JFXPanel jfx = new JFXPanel();
        JFXLAF.pokeScene(jfx, () -> {
            browser = new JxBrowserLightweightBasicPanel();
            // The html argument goes to loadURL, so it is handled as an address to load, not as
            // markup.
            browser.loadURL(html);
            return browser;
        });
        
        //====== add in padding
        

        JComponent area = LAF.Area.color(Color.WHITE);
        area.setBorder(BorderFactory.createLoweredBevelBorder());
        area.add(jfx, BorderLayout.CENTER);
 
        _checkRetain = D20LF.Bttn.check("Show this announcement next time");
        // Ticked by default, so the announcement keeps showing unless the user unticks it.
        _checkRetain.setSelected(true);
        _checkRetain.setForeground(Color.GRAY);
        
        JComponent areaPad = LAF.Area.clear();
        areaPad.setBorder(D20LF.Brdr.padded(4, 0, 0, 0));
        areaPad.add(area, BorderLayout.CENTER);
        areaPad.add(_checkRetain, BorderLayout.SOUTH);
        
        this.setLayout(new BorderLayout());
        this.add(areaPad);
        
        this.setPreferredSize(new Dimension(820, 670));
        this.setResizable(true);
        this.setModal(true);
    }
    
    public boolean isRetaining() {

        // Deactivating here means a second call to isRetaining deactivates the same browser again.
        if (browser != null) {
            browser.deactivate();
        }
        return _checkRetain.isSelected();
    }

    @Override
    public String getTitle() {return "D20PRO News";}
}
