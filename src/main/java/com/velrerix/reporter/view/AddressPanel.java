/*
 * Swing panel for choosing how the device is polled, either by a broadcast address or by a
 * three-part address typed into three digit fields, with an express-reading checkbox and an icon
 * label that acts as the apply button. The constructor reads the current address and broadcast
 * flag from the IController and mirrors them into the controls. actionPerformed keeps the two
 * radio buttons mutually exclusive by hand, and each control change calls update, which enables
 * the apply label only when the displayed choice differs from what the controller holds. Pressing
 * the enabled label calls save, which hands the choice to controller.setAddress, and then calls
 * update again.
 */
package com.velrerix.reporter.view;

import com.velrerix.reporter.controller.IController;
import com.velrerix.reporter.res.img.Icon;
import com.velrerix.reporter.res.lang.Language;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.jfree.util.Log;

public class AddressPanel 
	extends 
		JPanel
	implements 
		ActionListener{

	private static final long serialVersionUID = -4044302025574508330L;

	/**
	 * These component fields are static, so every AddressPanel shares them and each constructor
	 * call replaces them.
	 */
	private static JRadioButton broadcastButton;
	private static JRadioButton specifiedButton;
	private static JTextField addr_a;
	private static JTextField addr_b;
	private static JTextField addr_c;
	private JCheckBox modeFastReading;	
	/**
	 * The apply control is a JLabel with an icon rather than a button, so its enabled state is
	 * checked by hand in the mouse handler.
	 */
	private JLabel button;
	
	private static final int LENGHT_CELL_ADDRESS = 3;
	private static final int CELL_MAX_VAL = 255;
	private static final int CELL_MIN_VAL = 0;
	
	private IController controller;
	
	/**
	 * Флаг текущего отображаемого состояния широковещательного адреса. Не всегда совпадает с контроллером. 
	 */
	private boolean broadcastStatus = true;
	
	public AddressPanel(IController controller)
	{
		setLayout(new GridBagLayout());
		
		this.controller = controller;
		
		// The radio buttons are not placed in a ButtonGroup; actionPerformed keeps exactly one of
		// them selected.
		broadcastButton = new JRadioButton(getString("broadcast_address"));
	    broadcastButton.setActionCommand("Adr1Button");
	    broadcastButton.addActionListener(this);
	    broadcastButton.setSelected(true);

	    specifiedButton = new JRadioButton(getString("specified_address"));
	    specifiedButton.setActionCommand("Adr2Button");
	    specifiedButton.addActionListener(this);

	    addr_a = new JTextField();
	    addr_a.setColumns(LENGHT_CELL_ADDRESS);
	    // setDocument replaces the field's document, so the document listeners near the end of the
	    // constructor must be attached after this call.
	    addr_a.setDocument(new JTextFieldCustom(LENGHT_CELL_ADDRESS, true, "0123456789", CELL_MAX_VAL, CELL_MIN_VAL));
	    addr_a.setEnabled(false);
	    addr_b = new JTextField();
	    addr_b.setColumns(LENGHT_CELL_ADDRESS);
	    addr_b.setDocument(new JTextFieldCustom(LENGHT_CELL_ADDRESS, true, "0123456789", CELL_MAX_VAL, CELL_MIN_VAL));
	    addr_b.setEnabled(false);
	    addr_c = new JTextField();
	    addr_c.setColumns(LENGHT_CELL_ADDRESS);
	    addr_c.setDocument(new JTextFieldCustom(LENGHT_CELL_ADDRESS, true, "0123456789", CELL_MAX_VAL, CELL_MIN_VAL));
	    addr_c.setEnabled(false);
	
	  addr_a.addFocusListener(new FocusListener() {
		  @Override
		  public void focusLost(FocusEvent arg0) {}
		  @Override
		  public void focusGained(FocusEvent arg0) {}
		});
	    
	    // Only the width is overridden, to 30 px; the height keeps the field's preferred value.
	    Dimension dim = addr_a.getPreferredSize();
	    dim.width = 30;
	    addr_a.setPreferredSize(dim);
	    
	    dim = addr_b.getPreferredSize();
	    dim.width = 30;
	    addr_b.setPreferredSize(dim);
	    
	    dim = addr_c.getPreferredSize();
	    dim.width = 30;
	    addr_c.setPreferredSize(dim);
	
	    int addr[] = controller.getAddress();
	    // A controller address of 255,255,255 is shown as 254 in each field; any other address is
	    // shown as it is, for example {10, 0, 7} gives "10", "0" and "7".
	    if (addr[0] == 255 && addr[1] == 255 && addr[2] == 255) {
	      addr_a.setText("254");
	      addr_b.setText("254");
	      addr_c.setText("254");
	    } else {
	      addr_a.setText(addr[0] + "");
	      addr_b.setText(addr[1] + "");
	      addr_c.setText(addr[2] + "");
	    }
	    // broadcastStatus starts equal to the controller's flag, so update compares against what
	    // is stored.
	    if (controller.isBroadcastAddress()) {
	      broadcastStatus = true;
	      broadcastButton.setSelected(true);
	      specifiedButton.setSelected(false);
	      addr_a.setEnabled(false);
	      addr_b.setEnabled(false);
	      addr_c.setEnabled(false);
	    } else {
	    	broadcastStatus  = false;
	      broadcastButton.setSelected(false);
	      specifiedButton.setSelected(true);
	      addr_a.setEnabled(true);
	      addr_b.setEnabled(true);
	      addr_c.setEnabled(true);
	    }    
	    
	    // A gridwidth of 0 is GridBagConstraints.REMAINDER, so the broadcast button spans the rest
	    // of row 0, while the specified button and the three fields share row 1.
	    add(broadcastButton, new GridBagConstraints(0, 0, 0, 1, 0, 0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(0, 0, 5, 0), 0, 0));
	    add(specifiedButton, new GridBagConstraints(1, 1, 1, 1, 1, 0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(0, 0, 5, 5), 0, 0));
	    add(addr_a, new GridBagConstraints(2, 1, 1, 1, 0, 0, GridBagConstraints.LINE_END, GridBagConstraints.NONE, new Insets(0, 0, 5, 5), 0, 0));
	    add(addr_b, new GridBagConstraints(3, 1, 1, 1, 0, 0, GridBagConstraints.LINE_END, GridBagConstraints.NONE, new Insets(0, 0, 5, 5), 0, 0));
	    add(addr_c, new GridBagConstraints(4, 1, 1, 1, 0, 0, GridBagConstraints.LINE_END, GridBagConstraints.NONE, new Insets(0, 0, 5, 5), 0, 0));
	    
	    setBorder(new CompoundBorder(new EmptyBorder(5, 8, 5, 8), new TitledBorder(getString("poll_device"))));
	
	    modeFastReading = new JCheckBox(getString("express_reading")); 
	    GridBagConstraints gbc_fastModeReading = new GridBagConstraints();
	    gbc_fastModeReading.anchor = GridBagConstraints.WEST;
	    gbc_fastModeReading.insets = new Insets(0, 0, 5, 5);
	    gbc_fastModeReading.gridx = 1;
	    gbc_fastModeReading.gridy = 2;
	    add(modeFastReading, gbc_fastModeReading);

      button = new JLabel();
	    button.setIcon(Icon.createIcon("apply_icon.png"));
	    button.setToolTipText(getString("apply"));
	    button.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseExited(final MouseEvent arg0) {
				button.setIcon(Icon.createIcon("apply_icon.png"));
			}
			@Override
			public void mouseEntered(final MouseEvent arg0) {
				button.setIcon(Icon.createIcon("apply_select_icon.png"));
			}
			@Override
			public void mousePressed(final MouseEvent arg0) {
				// A disabled JLabel still receives mouse events, so this check is what blocks
				// saving when nothing has changed.
				if (button.isEnabled()) {
					save();
					update();
				}
			}
	    });
	    add(button, new GridBagConstraints(5, 2, 0, 1, 0, 0, GridBagConstraints.LINE_END, GridBagConstraints.NONE, new Insets(0, 0, 5, 0), 0, 0));
	    
	    expressReadingLabelHint = new JLabel(getString("express_reading_hint"));
	    expressReadingLabelHint.setVerticalAlignment(SwingConstants.TOP);
	    expressReadingLabelHint.setHorizontalAlignment(SwingConstants.LEFT);
	    expressReadingLabelHint.setForeground(Color.red);
	    GridBagConstraints gbc_expressReadingLabelHint = new GridBagConstraints();
	    gbc_expressReadingLabelHint.anchor = GridBagConstraints.WEST;
	    gbc_expressReadingLabelHint.insets = new Insets(0, 0, 0, 5);
	    gbc_expressReadingLabelHint.gridx = 1;
	    gbc_expressReadingLabelHint.gridy = 3;
	    add(expressReadingLabelHint, gbc_expressReadingLabelHint);

	    // Toggling the checkbox only re-evaluates the apply label; the choice reaches the
	    // controller only through save.
	    modeFastReading.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				update();
			}
		});
	    // addressListener is set by a field initializer, which runs before the constructor body,
	    // so it is already non-null here.
	    addr_a.getDocument().addDocumentListener(addressListener);
	    addr_b.getDocument().addDocumentListener(addressListener);
	    addr_c.getDocument().addDocumentListener(addressListener);
	    
	    // Sets the apply label's initial state from the values just loaded.
	    update();
  }
	
	private DocumentListener addressListener = new DocumentListener() {
	  
	  @Override 
	  public void changedUpdate(DocumentEvent e) { warn(); }
	  @Override
	  public void removeUpdate(DocumentEvent e) { warn(); }
	  @Override
	  public void insertUpdate(DocumentEvent e) { warn(); }
	  
	  public void warn() {
		  update();
	  }
	};
	
	private JLabel expressReadingLabelHint;
	
	@Override
	public void actionPerformed(ActionEvent e) 
	{    
		// Without a ButtonGroup, clicking a selected radio button deselects it; each branch then
		// selects the other button, so exactly one stays selected and the address fields are
		// enabled only when the specified button is selected.
		if("Adr2Button".equals(e.getActionCommand())){
			if(specifiedButton.isSelected()){
				broadcastButton.setSelected(false);
		      
				addr_a.setEnabled(true);
				addr_b.setEnabled(true);
				addr_c.setEnabled(true);
			}
			else {
				broadcastButton.setSelected(true);
		    
				addr_a.setEnabled(false);
				addr_b.setEnabled(false);
				addr_c.setEnabled(false);
			}
		}
		if("Adr1Button".equals(e.getActionCommand())){
			if(broadcastButton.isSelected()){
				specifiedButton.setSelected(false);
				
				addr_a.setEnabled(false);
				addr_b.setEnabled(false);
				addr_c.setEnabled(false);
			} else {
				addr_a.setEnabled(true);
				addr_b.setEnabled(true);
				addr_c.setEnabled(true);
	        
				specifiedButton.setSelected(true);
			}
		}		
		update();
	}
  
  private void save() {
	  	  
    try {
      // For broadcast, address stays null and is passed to the controller as null.
      boolean broadcast = false;
      int[] address = null;
      if (broadcastButton.isSelected()) {
        broadcastStatus = true;
        broadcast = true;
      } else if (specifiedButton.isSelected()) {
    	  broadcast = false;
    	  broadcastStatus  = false;
        String sA = addr_a.getText();
        String sB = addr_b.getText();
        String sC = addr_c.getText();
        // An empty field makes parseInt throw; the exception is logged and the controller is not
        // updated.
        int a = Integer.parseInt(sA);
        int b = Integer.parseInt(sB);
        int c = Integer.parseInt(sC);
        address = new int[]{ a, b, c };   
      }
      boolean fastReading = modeFastReading.isSelected();
      
      controller.setAddress(fastReading, broadcast, address);
    } catch (NumberFormatException e) {
    	Log.error("", e);
    }
  }
  
  // TODO: Переделать - убрать холодный кодинг
  private void update() {
    if (broadcastButton.isSelected()) {   	
      // broadcastStatus false means the last applied choice was a specified address, so switching
      // to broadcast counts as a change and the fast-reading check below is skipped.
      if (broadcastStatus == false) {
        setEnable(true);
        return;
      } 
      else {
        // Otherwise the label is enabled only when the controller is not already in broadcast
        // mode.
        if (!controller.isBroadcastAddress()) {
          setEnable(true);
        } else {
          setEnable(false);
        }
      }
    } else if (specifiedButton.isSelected()) {
    	
      String str_a = addr_a.getText().trim();
      String str_b = addr_b.getText().trim();
      String str_c = addr_c.getText().trim();

      // If any field is empty, the label is disabled.
      if ((str_a.length() > 0) && (str_b.length() > 0) && (str_c.length() > 0)) {
        int a = Integer.parseInt(str_a);
        int b = Integer.parseInt(str_b);
        int c = Integer.parseInt(str_c);        
        
        // The addresses 0,0,0 and 1,1,1 leave the label disabled, and the early return also skips
        // the express-reading check at the end.
        if (Arrays.equals(new int[]{a, b, c}, new int[]{0, 0, 0})) {
          setEnable(false);
          return;
        }
        if (Arrays.equals(new int[]{ a, b, c }, new int[]{ 1, 1, 1 })) {
          setEnable(false);
          return;
        }

        // An address equal to the controller's, for example {10,0,7} against {10,0,7}, counts as
        // no change and disables the label.
        if (Arrays.equals(controller.getAddress(), new int[]{ a, b, c })) {
          setEnable(false);
        }
        else {
          setEnable(true);
        }
      } else {
        setEnable(false);
      }
    }
    // A changed express-reading checkbox enables the label even when the address is unchanged,
    // unless an early return above has already left the method.
    if (controller.isModeFastReading() != modeFastReading.isSelected()) {
      setEnable(true);
    }
  }
  
  private void setEnable(boolean flag) {
	  // setEnabled is called only when the label's state actually differs from flag.
	  if (!flag) {
		  if (button.isEnabled() == true) { button.setEnabled(flag); }
	  } else {
		  if (button.isEnabled() != true) { button.setEnabled(flag); }
	  }	    
  }
  
  private String getString(String val) {
	  // Looks up the text for the key in the current language's message bundle.
	  return Language.getInstance().getMessages().getString(val); 
  } 
  
}
