/*
 * Lets the user choose how to reach the device: a serial port with a speed, or an Ethernet host
 * and port, preloaded from the controller's ExchangeData. Every edit, combo change or radio click
 * calls update, which enables the apply label only when the form holds values that differ from the
 * stored exchange. Pressing the label writes the form back through save and then rechecks. update
 * also counts its calls and, every so often, rescans the system serial ports and refreshes the
 * port combo. The controls are static fields, so each new panel replaces the ones any earlier
 * panel used.
 */
package com.velrerix.reporter.view;

import com.velrerix.reporter.controller.IController;
import com.velrerix.reporter.res.img.Icon;
import com.velrerix.reporter.res.lang.Language;
import com.velrerix.reporter.settings.Settings;
import com.velrerix.reporter.view.builder.ExchangeData;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import jssc.SerialPortList;

public class TypeInterfacePanel extends JPanel implements ActionListener {

    private static final long serialVersionUID = 1536018261771077874L;

    private static JRadioButton serial;
    private static JRadioButton ethernet;

    private static JTextField textFieldHost;
    private static JTextField textFieldPort;

    private static JComboBox<Integer> comboSerialPortSpeed;
    private static JComboBox<String> comboSerialPort;

    /**
     * Apply control: a label with mouse handling, whose enabled flag marks whether there are
     * unsaved changes.
     */
    private final JLabel button;

    /**
     * Port names last loaded into the combo model; a rescan compares its length with a fresh list
     * to decide whether to rebuild.
     */
    private String[] portNames;

    private IController controller;

    public TypeInterfacePanel(IController controller) {

        setLayout(new GridBagLayout());

        this.controller = controller;

        Integer[] speed = Settings.SPEED_SERIAL_PORT;
        // Read once here; later refreshes happen only through the call counter in update.
        portNames = jssc.SerialPortList.getPortNames();
        
        //serialPort
        getSerialPort(this, portNames, speed);
        //ethernet
        getEthernet(this);
        
        // Preloading happens before the document and item listeners are attached, so setting
        // fields and combos here triggers no update call while the apply label is still null.
        ExchangeData exchange = this.controller.getExchange();

        // swop
        if (exchange.getType() == ExchangeData.InterfaceExchange.SERIAL_PORT) {
            textFieldHost.setEnabled(false);
            textFieldPort.setEnabled(false);
            serial.setSelected(true);
            // If the stored port or speed is not in the current lists, the combo keeps its first
            // entry.
            for(int i = 0; i < portNames.length; i++) {
                if(exchange.getArg1().equals(portNames[i])) comboSerialPort.setSelectedItem(portNames[i]);
            }
            for(int i = 0; i < speed.length; i++) {
                if(exchange.getArg2() == speed[i]) comboSerialPortSpeed.setSelectedItem(speed[i]);
            }
            
        } else {
            serial.setSelected(false);
        }

        // With a type that is neither, both radio buttons stay unselected and all four inputs stay
        // enabled.
        if (exchange.getType() == ExchangeData.InterfaceExchange.ETHERNET) {
            comboSerialPort.setEnabled(false);
            comboSerialPortSpeed.setEnabled(false);
            ethernet.setSelected(true);
            textFieldHost.setText(exchange.getArg1());
            textFieldPort.setText(exchange.getArg2() + "");

        } else {
            ethernet.setSelected(false);
        }

        button = new JLabel();
        button.setIcon(Icon.createIcon("apply_icon.png"));
        button.setToolTipText(getString("apply"));
        // Swaps between the normal and highlighted icon on hover. A press applies only while the
        // label is enabled, that is while update has found pending changes.
        button.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) {
                button.setIcon(Icon.createIcon("apply_select_icon.png"));
            }

            @Override
            public void mouseExited(MouseEvent e) {
                button.setIcon(Icon.createIcon("apply_icon.png"));
            }

            @Override
            public void mousePressed(MouseEvent e) {
                if (button.isEnabled()) {
                    save();
                    // Reruns the comparison so the label disables itself now that the form matches
                    // the stored exchange.
                    update();
                }
            }
        });

        add(button, new GridBagConstraints(4, 1, 0, 1, 0.0, 0.0, GridBagConstraints.LINE_END, GridBagConstraints.NONE, new Insets(0, 0, 5, 5), 0, 0));

        setBorder(new CompoundBorder(new EmptyBorder(5, 8, 5, 8), new TitledBorder(getString("settings_swop"))));

        // Listeners go on after the apply label exists, because every callback reaches update,
        // which reads the label.
        textFieldHost.getDocument().addDocumentListener(changeListener);
        textFieldPort.getDocument().addDocumentListener(changeListener);

        comboSerialPortSpeed.addItemListener(itemListener);
        comboSerialPort.addItemListener(itemListener);

        // Sets the initial enabled state of the apply label from the preloaded values.
        update();

    }

    private ItemListener itemListener = new ItemListener() {

        @Override
        public void itemStateChanged(ItemEvent event) {
            update();
        }
    };

    /**
     * All three document callbacks, including attribute changes, funnel into update.
     */
    private DocumentListener changeListener = new DocumentListener() {

        @Override
        public void changedUpdate(DocumentEvent e) {
            warn();
        }

        @Override
        public void removeUpdate(DocumentEvent e) {
            warn();
        }

        @Override
        public void insertUpdate(DocumentEvent e) {
            warn();
        }

        public void warn() {
            update();
        }
    };

    /**
     * Builds the serial row in columns 1 to 3 of grid row 0: the radio button, the port combo
     * backed by the model field, and the speed combo filled from the given array.
     */
    private void getSerialPort(TypeInterfacePanel panel, String[] portNames, Integer[] speed) {

        serial = new JRadioButton(getString("settings_serial_port"));
        serial.setActionCommand("SerialPortButton");
        serial.addActionListener(this);
        comboSerialPortSpeed = new JComboBox<Integer>(speed);

        // Keeps the computed preferred width but pins the height to 20 pixels.
        Dimension dim = comboSerialPortSpeed.getPreferredSize();
        dim.height = 20;
        comboSerialPortSpeed.setPreferredSize(dim);
        comboSerialPortSpeed.setEnabled(true);

        comboSerialPort = new JComboBox<String>();
        model = new DefaultComboBoxModel<String>(portNames);
        comboSerialPort.setModel(model);

        dim = comboSerialPort.getPreferredSize();
        dim.height = 20;
        comboSerialPort.setPreferredSize(dim);

        panel.add(serial, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(0, 0, 5, 5), 0, 0));
        panel.add(comboSerialPort, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_END, GridBagConstraints.NONE, new Insets(0, 0, 5, 5), 0, 0));
        panel.add(comboSerialPortSpeed, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_END, GridBagConstraints.NONE, new Insets(0, 0, 5, 5), 0, 0));

    }

    /**
     * Builds the Ethernet row in grid row 1 beneath the serial row. The port field gets a custom
     * document and a default text of 80; both are set before the change listener is attached, so
     * neither fires update.
     */
    private void getEthernet(TypeInterfacePanel panel) {

        ethernet = new JRadioButton(getString("settings_ethernet"));
        textFieldHost = new Hint(getString("settings_address"));
        textFieldPort = new Hint(getString("settings_port"));
        textFieldPort.setDocument(new JTextFieldCustom(5, true, "0123456789", 65536, 1));
        textFieldPort.setText("80");
        ethernet.setActionCommand("EthernetButton");
        ethernet.addActionListener(this);

        Dimension dim = textFieldHost.getPreferredSize();
        dim.width = 120;
        textFieldHost.setPreferredSize(dim);

        dim = textFieldPort.getPreferredSize();
        dim.width = 40;
        textFieldPort.setPreferredSize(dim);

        panel.add(ethernet, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(0, 0, 5, 5), 0, 0));
        panel.add(textFieldHost, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_END, GridBagConstraints.NONE, new Insets(0, 0, 5, 5), 0, 0));
        panel.add(textFieldPort, new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_END, GridBagConstraints.NONE, new Insets(0, 0, 5, 5), 0, 0));

    }

    @Override
    public void actionPerformed(ActionEvent e) {

        // The two radio buttons share no ButtonGroup, so clicking the selected one clears it. Each
        // else branch then selects the other button so that one mode stays chosen. The inputs of
        // the chosen mode are enabled, while those of the other mode are disabled.
        if ("SerialPortButton".equals(e.getActionCommand())) {
            if (serial.isSelected()) {
                ethernet.setSelected(false);

                textFieldHost.setEnabled(false);
                comboSerialPort.setEnabled(true);
                comboSerialPortSpeed.setEnabled(true);
                textFieldPort.setEnabled(false);
            } else {

                textFieldHost.setEnabled(true);
                comboSerialPort.setEnabled(false);
                ethernet.setSelected(true);
                comboSerialPortSpeed.setEnabled(false);
                textFieldPort.setEnabled(true);
            }
        }

        if ("EthernetButton".equals(e.getActionCommand())) {
            if (ethernet.isSelected()) {
                serial.setSelected(false);

                textFieldHost.setEnabled(true);
                comboSerialPort.setEnabled(false);
                textFieldPort.setEnabled(true);
                comboSerialPortSpeed.setEnabled(false);
            } else {
                serial.setSelected(true);

                textFieldHost.setEnabled(false);
                comboSerialPort.setEnabled(true);
                textFieldPort.setEnabled(false);
                comboSerialPortSpeed.setEnabled(true);
            }
        }

        // Rechecks after the mode switch, since the comparison depends on which button is
        // selected.
        update();
    }

    private static String getString(String val) {
        return Language.getInstance().getMessages().getString(val);
    }

    /**
     * Called only from the apply press, which update enables only with non-empty host and port
     * text or a non-null port selection. Writes into the object returned by getExchange, then
     * hands it back through setExchange.
     */
    private void save() {
        ExchangeData exchange = controller.getExchange();

        if (ethernet.isSelected()) {
            exchange.setType(ExchangeData.InterfaceExchange.ETHERNET);
            exchange.setArg1(textFieldHost.getText());
            exchange.setArg2(Integer.parseInt(textFieldPort.getText()));
        }

        if (serial.isSelected()) {
            exchange.setType(ExchangeData.InterfaceExchange.SERIAL_PORT);
            exchange.setArg1(comboSerialPort.getSelectedItem().toString());
            exchange.setArg2(Integer.parseInt(comboSerialPortSpeed.getSelectedItem().toString()));
        }
        controller.setExchange(exchange);

    }

    /**
     * Counts update calls since the last rescan. With TIMEMAX at 1000, the counter reaches 1000
     * after 1000 calls, so the 1001st call rescans and resets it.
     */
    private int time = 0;
    private static final int TIMEMAX = 1000;

    /**
     * Backs the serial port combo; a rescan replaces its elements in place rather than installing
     * a new model.
     */
    private DefaultComboBoxModel<String> model;

    /**
     * Ethernet needs non-empty host and port and a difference in host or port from the stored arg1
     * and arg2. Serial needs a selected port and a difference in port name or speed. For example,
     * stored port 80 with the field at 8080 enables the label, and setting the field back to 80
     * disables it again.
     */
    public void update() {

        ExchangeData exchange = controller.getExchange();

        if (ethernet.isSelected()) {
            if (textFieldHost.getText().length() > 0 && textFieldPort.getText().length() > 0) {
                if (!exchange.getArg1().equals(textFieldHost.getText()) || exchange.getArg2() != Integer.parseInt(textFieldPort.getText())) {

                    if (!button.isEnabled()) {
                        button.setEnabled(true);
                    }
                } else {
                    if (button.isEnabled()) {
                        button.setEnabled(false);
                    }
                }
            } else {
                if (button.isEnabled()) {
                    button.setEnabled(false);
                }
            }

        } else {
            // With neither button selected, the label keeps its current state.
            if (serial.isSelected() && comboSerialPort.getSelectedItem() != null) {
                if (!exchange.getArg1().equals(comboSerialPort.getSelectedItem().toString()) || exchange.getArg2() != Integer.parseInt(comboSerialPortSpeed.getSelectedItem().toString())) {

                    if (!button.isEnabled()) {
                        button.setEnabled(true);
                    }
                } else {
                    if (button.isEnabled()) {
                        button.setEnabled(false);
                    }

                }
            }
        }

        // Skips the port polling until getSerialPort has created the model.
        if(model == null) return;
        //каждые TIMEMAX вызовов опрашиваем список com портов на их добавление или удаление
        
        if (TIMEMAX <= time) {
            String[] ports = jssc.SerialPortList.getPortNames();
            // Reset before the list changes: each change calls update() again through the item
            // listener, which must not rescan.
            time = 0;

            // Only a change in the number of ports rebuilds the list; the names themselves are not
            // compared.
            if(ports.length != portNames.length) {
                if(model.getSize() > 0) model.removeAllElements();
                for (int id = 0; id < ports.length; id++) {
                    model.addElement(ports[id]);
                }
                // Becomes the new baseline for the next length comparison.
                portNames = ports;
            }
            
        } else time++;
    }
}
