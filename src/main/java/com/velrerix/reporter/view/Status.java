/*
 * Shows the connection state as one label with text and icon inside a titled, padded panel,
 * starting at the localized no-connection text with the error icon. Callers push state through
 * update, which picks text and icon by StatusKey and redraws only when the key, or for STOP the
 * record count, differs from what it last showed. All text comes from the Language message bundle,
 * so each key used here must exist there.
 */
package com.velrerix.reporter.view;

import com.velrerix.reporter.controller.IController;
import com.velrerix.reporter.res.img.Icon;
import com.velrerix.reporter.res.img.blocks.IconBlock;
import com.velrerix.reporter.res.lang.Language;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

public class Status extends JPanel implements ActionListener {

	private static final long serialVersionUID = -1663467541825235773L;

	private final JLabel status;

    public Status(IController controller) {
        setLayout(new GridBagLayout());
        status = new JLabel(getString("show_no_connection"));
        status.setToolTipText(getString("status"));
        status.setIcon(Icon.createIcon("error.png"));
        add(status, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.LAST_LINE_START, GridBagConstraints.BOTH, new Insets(0, 0, 5, 5), 0, 0));

        setBorder(new CompoundBorder(new EmptyBorder(5, 8, 5, 8), new TitledBorder(getString("connection_status"))));

    }

    private void updateStatus(String text, ImageIcon icon) {
        status.setText(text);
        status.setIcon(icon);
    }

    @Override
    public void actionPerformed(ActionEvent e) {

    }

    /**
     * The state this panel shows; none before the first update, so that one always repaints.
     */
    private StatusKey oldStatusRead = null;
    /**
     * Record count last shown for STOP. When an empty count was replaced, it holds the substituted
     * text, and START and ERROR leave it unchanged.
     */
    private String   oldRecordCount = "";

    
    public static enum StatusKey{
    	STOP, START, ERROR;
    }
    /**
     * blockNo must be decimal integer text because it is parsed to pick the block icon. A null key
     * matches no branch and changes nothing.
     */
    public void update(StatusKey statusKey, String recordCount, String blockNo, String blockName) {
    	
    	if(statusKey == StatusKey.STOP) {
            // For example, STOP with count 12 after STOP with 12 is skipped, while STOP with 13,
            // or STOP after START, rebuilds the text.
            if (oldStatusRead != statusKey || !oldRecordCount.equals(recordCount)) {
                if (recordCount == null || recordCount.length() == 0) {
                    recordCount = getString("device_not_include_archive");
                }
                String icon = IconBlock.getBlockIcon(Integer.parseInt(blockNo));

                StringBuilder buf = new StringBuilder();
                // Builds text of the form blockName (records - count), using the localized word
                // for records.
                buf.append(blockName).append(" ").append("(").append(getString("records")).append(" - ").append(recordCount).append(')');
                updateStatus(buf.toString(), IconBlock.createIcon(icon));

                oldStatusRead = statusKey;
                oldRecordCount = recordCount;
            }
    	}else if(statusKey == StatusKey.START) {
    		 if (oldStatusRead != statusKey) {
                 updateStatus(getString("show_read_parameters"), IconBlock.createIcon(Icon.DeviceIcon.READ.getString()));
                 oldStatusRead = statusKey;
             }
    	}else if(statusKey == StatusKey.ERROR) {
            if (oldStatusRead != statusKey) {
                updateStatus(getString("show_no_answer"), IconBlock.createIcon(Icon.DeviceIcon.ERROR.getString()));
                oldStatusRead = statusKey;
            }
    	}
    	
    }
    
    private static String getString(String val) {
        return Language.getInstance().getMessages().getString(val);
    }



}
