/*
 * Shows a login window that collects connection settings on Local, Remote and optional Options
 * tabs, checks them, and copies them into static AppxMain fields and Globals options before
 * calling program.connect. The constructor builds every widget, filling it from a preset AppxMain
 * value or the last saved option. It lays the widgets out through addComponent with one shared
 * constraints object, then picks the first tab, the default button and the focus.
 * LoginActionListener takes Connect presses, Enter in text fields, the look combo and the Advanced
 * button, and branches on the selected tab's title. stateChanged moves focus and the default
 * button when tabs switch, Cancel ends the JVM, and status text goes through showMsg and
 * updateStat to the bottom label.
 */
package view;

import debug.AppxDebug;

import doc.AppxResource;
import doc.AppxToolkit;
import doc.Globals;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.FilenameFilter;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.JTextComponent;

/**
 * The frame is its own listener in three roles: it exits on Cancel, re-tunes focus on tab changes,
 * and applies a look named by a selected radio button.
 */
public class UserDialog extends JFrame 
		implements ItemListener, ActionListener, ChangeListener {
	
	private static final long serialVersionUID = 5305317786513085432L;

	public static final String what_str = "@(#)Appx $Header: /src/cvs/joe/view/UserDialog.java,v 1.1.2.39 2013/08/12 15:42:24 builder Exp $";
	
	/**
	 * The application object whose connect method receives this frame once input passes
	 * validation.
	 */
	protected AppxMain program;
	/**
	 * Status label at the bottom of the window, written only through showMsg.
	 */
	protected JLabel msg;
	protected JPasswordField password;
	/**
	 * Its selected tab title ("Local", "Remote" or "Options") decides how a login action is
	 * handled.
	 */
	protected JTabbedPane tPane;
	protected JTextField reconid;
	protected JTextField pathname;
	protected JTextField username;
	protected JTextField remotehost;
	protected JTextField portid;
	/**
	 * Lists the base names of the .ini files found in the userClientRoot directory.
	 */
	protected JComboBox inifile;
	protected JCheckBox useSSO;
	/**
	 * The values of these two spinners are saved as screenRows and screenColumns on each connect
	 * attempt.
	 */
	JSpinner spnOptionRows;
	JSpinner spnOptionCols;
	/**
	 * Holds this frame so inner listeners can pass it to the file chooser, connect and setLook.
	 */
	protected UserDialog ud;

	/**
	 * Shared by every addComponent call, so any setting not reassigned there carries over;
	 * setConstraints stores a copy, so later changes to it do not move components already placed.
	 */
	private GridBagConstraints	c;
	private GridBagLayout locLayout;
	private GridBagLayout remLayout;
	private GridBagLayout optLayout;
	JButton lConn;
	private JButton rConn;
	private JButton oAdv;
	private JPanel bPanel;
	private JPanel locPanel;
	private JPanel remPanel;
	private JPanel optPanel;
	private JButton oAssoc;
	private JSpinner oRows;
	private JSpinner oCols;

	/**
	 * Selects the whole text of a text component when it gains focus.
	 */
	private class AutoSelectFocusListener implements FocusListener {

		/**
		 * Formatted fields, which include the spinner editors, select their text later through
		 * invokeLater so the field's own focus handling runs first; other text components select
		 * at once.
		 */
		@Override
		public void focusGained(FocusEvent evt) {
			
			if(evt.getComponent() instanceof JTextComponent) {
				
				if (evt.getComponent() instanceof JFormattedTextField) {
					
					/*
		        	 * select after the pending focus handling has finished
		        	 */
		            SwingUtilities.invokeLater(new Runnable() {
		                public void run() {
		                	((JTextField) evt.getSource()).selectAll();
		                }
		            });
		        }else {
		        	
		        	JTextComponent comp = (JTextComponent)evt.getComponent();
		        	comp.selectAll();
		        }
			}
		}

		@Override
		public void focusLost(FocusEvent event) {

		}
	}
	
	/**
	 * Opens a chooser over this frame; on approval the chosen path replaces the engine location
	 * text and that field takes focus, and on cancel nothing changes.
	 */
	private class BrowseActionListener implements ActionListener {
		
		@Override
		public void actionPerformed(ActionEvent evt) {
			JFileChooser chooser = new JFileChooser();
			chooser.rescanCurrentDirectory();
			int retVal = chooser.showDialog(ud,"Select");
			if (retVal == JFileChooser.APPROVE_OPTION) {
				File newfile = chooser.getSelectedFile();
				pathname.setText(newfile.toString());
				pathname.requestFocus();
			}
		}
	}
	
	/**
	 * A null color means black; a null focus target leaves focus where it is.
	 */
	private void showMsg(String msgText, Color msgColor, JComponent focusComp) {
		msg.setText(msgText);
		msg.setToolTipText(msgText);
		
		if(msgColor == null) {
			msg.setForeground(Color.black);
		} else {
			msg.setForeground(msgColor);
		}

		if (focusComp != null) {
			focusComp.requestFocus();
		}
		// Paints at once so the text appears before a long call on the same thread, such as
		// connect, returns.
		paint(getGraphics());		
	}
	
	/**
	 * Shared by both Connect buttons, Enter in the login text fields, the look combo and the
	 * Advanced button.
	 */
	private class LoginActionListener implements ActionListener {
		
		@Override
		public void actionPerformed(ActionEvent evt) {
			boolean connected = false;
			int portnum = 0;
			int reconnum = 0;
			String title = tPane.getTitleAt(tPane.getSelectedIndex());

			// Checks run in order and stop at the first failure, which shows a red message and
			// focuses the offending field.
			if (!title.equalsIgnoreCase("Options")) {
				if (pathname.getText().length() == 0 && title.equalsIgnoreCase("Local")) {
					
					showMsg("APPX Engine Location required",Color.red,pathname);
					return;
				}
				
				// Login may be empty when the useSSO option is on, matching the constructor, which
				// then shows a disabled placeholder instead of the login and password fields.
				if (username.getText().length() == 0 && title.equalsIgnoreCase("Remote") && !Globals.getOptionValueBoolean("useSSO")) {
					
					showMsg("Login value is required",Color.red,username);
					return;
				}
				
				if (remotehost.getText().length() == 0 && title.equalsIgnoreCase("Remote")) {
					
					showMsg("Server value is required",Color.red,remotehost);
					return;
				}
				
				if (title.equalsIgnoreCase("Remote")) {
					
					try {
						// Only parse failures are rejected: "8060" gives 8060, while "" or "80a"
						// shows the port error.
						portnum = Integer.parseInt(portid.getText());
					} catch (NumberFormatException e) {
						
						showMsg("Invalid Server Port value",Color.red,portid);
						return;
					}
					
					try {
						// An empty reconnect ID is allowed and leaves reconnum at 0.
						if (reconid.getText().length() > 0) {
							
							reconnum = Integer.parseInt(reconid.getText());
						}
					} 
					catch (NumberFormatException e) {
						showMsg("Invalid Reconnect ID value",Color.red,reconid);
						return;
					}
				}

				// Local mode stores the engine path as the user with fixed pass, host and port
				// values and does not touch AppxMain.reconid.
				if (title.equalsIgnoreCase("Local")) {
					AppxMain.user   = pathname.getText();
					AppxMain.pass   = "none";
					AppxMain.host   = "invoke";
					AppxMain.port   = 8060;
				}
				else {
					AppxMain.user   = username.getText();
					AppxMain.pass   = new String(password.getPassword());
					AppxMain.host   = remotehost.getText();
					AppxMain.port   = portnum;
					AppxMain.reconid= reconnum;
				}

				// Every field is saved under its last* key whatever the tab, and Globals.save runs
				// before connecting, so the entries persist even if the connection fails.
				Globals.setOptionValue("lastPath", pathname.getText());
				Globals.setOptionValue("lastUser", username.getText());
				Globals.setOptionValue("lastHost", remotehost.getText());
				Globals.setOptionValue("lastPort", portid.getText());
				Globals.setOptionValue("lastIniFile", (String)inifile.getSelectedItem());
				Globals.setOptionValue("lastTab",title);
				// The spinner values are read through Number so any numeric type the model holds
				// converts to int.
				Globals.setOptionValue("screenRows",((Number)spnOptionRows.getValue()).intValue()); 
				Globals.setOptionValue("screenColumns",((Number)spnOptionCols.getValue()).intValue());
				
				Globals.save(null); 
				
				if (title.equals("Local")) {
					
					Globals.setOptionValue("enginePath",pathname.getText());
					
					if(AppxDebug.isLoggingEnabled()) {
						System.err.println("Local Engine Path = "+pathname.getText());
					}
				}else {
					Globals.setOptionValue("remoteUser", username.getText());
					Globals.setOptionValue("remoteHost", remotehost.getText());
					Globals.setOptionValue("remotePort", portid.getText());
					
					if (AppxDebug.isLoggingEnabled()) {
						System.err.println("Remote Host Name  = "+remotehost.getText());
						System.err.println("Remote Host Port  = "+portid.getText());
						System.err.println("Remote User Login = "+username.getText());
					}
				}
				// Connects on the calling thread right after the status update; showMsg's
				// immediate paint keeps the message visible meanwhile.
				updateStat("Attempting Connection...");
				connected = program.connect(ud);
				
				// On failure nothing below runs and the window stays open with its fields intact
				// for another try.
				if (connected) {
					if (AppxDebug.isLoggingEnabled()) {
						System.err.println("================================================================================");
						System.err.println("Session Connected");
						System.err.println("--------------------------------------------------------------------------------");
					}
					if (title.equals("Local")) {
						Globals.setOptionValue("enginePath",pathname.getText());
						if(AppxDebug.isLoggingEnabled()) {
							System.err.println("Local Engine Path = "+pathname.getText());
						}
					}else {
						Globals.setOptionValue("remoteUser", username.getText());
						Globals.setOptionValue("remoteHost", remotehost.getText());
						Globals.setOptionValue("remotePort", portid.getText());
						
						if (AppxDebug.isLoggingEnabled()) {
							System.err.println("Remote Host Name  = "+remotehost.getText());
							System.err.println("Remote Host Port  = "+portid.getText());
							System.err.println("Remote User Login = "+username.getText());
						}
					}
					if (AppxDebug.isLoggingEnabled()) {
						System.err.println("Client Cache Path = "+Globals.getOptionValueString("cachePath"));
					}
					// After a successful connect the window hides, drops the password field and
					// releases its resources.
					setVisible(false);
					remove(password);
					dispose();
				}
			} else {
				
				// On the Options tab, the look combo applies the chosen look name to this frame;
				// any other source, in practice the Advanced button, opens the editor.
				Object obj = evt.getSource();
				if(obj instanceof JComboBox) {
					JComboBox jcb = (JComboBox)obj;
					String newLook = (String)jcb.getSelectedItem();
					AppxToolkit.setLook(newLook, ud);
				}
				else {
					Globals.launchEditor();
				}
			}
		}
	}
	
	/**
	 * Handles Cancel, ending the whole JVM with status 0.
	 */
	@Override
	public void actionPerformed(ActionEvent evt) {
		
		System.exit(0);
	}

	/**
	 * Places comp at column x, row y with 6 pixels of inner width padding, 2-pixel top and bottom
	 * insets, horizontal fill and left anchoring; for example (locPanel, pathname, 1, 0) puts the
	 * field beside the label at (0, 0).
	 */
	void addComponent(JPanel pane, Component comp, int x, int y) {
		
		pane.add(comp);
		
		c.gridx = x;
		c.gridy = y;
		c.ipadx = 6;
		c.insets.top = 2;
		c.insets.bottom = 2;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.WEST;
		((GridBagLayout)pane.getLayout()).setConstraints(comp, c);
	}
	
	/**
	 * Labels are made non-focusable so keyboard traversal skips them.
	 */
	JLabel addComponent(JPanel pane, String label, int x, int y) {
		
		JLabel l = new JLabel(label);
		l.setFocusable(false);
		addComponent(pane, l, x, y);
		
		return l;
	}
	
	/**
	 * Only SELECTED events act, so switching between radio buttons applies a look once; the button
	 * text in lower case is the look name, and a refused look shows a notice while a successful
	 * one clears it.
	 */
	@Override
	public void itemStateChanged(ItemEvent evt) {
		
		if (evt.getStateChange() == ItemEvent.SELECTED) {
		
			String text = ((JRadioButton)evt.getSource()).getText().toLowerCase();

			if(!AppxToolkit.setLook(text, this)) {
				updateStat("Unsupported on this platform");
			}
			else {
				updateStat("");
			}
		}
	}

	/**
	 * mode chooses the tabs shown: "local", "remote" or "both".
	 */
	public UserDialog(AppxMain program, String mode) {
		super("APPX Client Login");
		
		/*
		 * Set the Look and Feel
		 */
		AppxToolkit.setLook(Globals.getOptionValueString("guiLook"), this);
		
		this.program = program;
		
		ud = this;

		// When running as an applet, only the Remote tab is offered.
		if (AppxMain.applet != null) {
			mode = "remote";
		}

		File dir = new File(Globals.getOptionValueString("userClientRoot"));
		FilenameFilter filter = new FilenameFilter() {
			
            public boolean accept(File dir, String name) {
            	
                return name.endsWith(".ini");
            }
        };
        
		// Each name loses its four-character ".ini" suffix: "prod.ini" becomes "prod".
		String[] files = dir.list(filter);
		String[] children = new String[files.length];
		for (int i = 0 ; i < files.length ; i++ ) {
			children[i] = files[i].substring(0,files[i].length()-4);
		}
		
		// Create some text fields
		pathname = new JTextField((AppxMain.path != null) ? AppxMain.path : Globals.getOptionValueString("lastPath"),20);
		// A non-null AppxMain value wins; otherwise the last saved option is used, and for port
		// and reconid 0 counts as unset.
		username = new JTextField((AppxMain.user != null) ? AppxMain.user : Globals.getOptionValueString("lastUser"),20);
		password = new JPasswordField((AppxMain.pass != null) ? AppxMain.pass : "",20);
		remotehost = new JTextField((AppxMain.host != null) ? AppxMain.host : Globals.getOptionValueString("lastHost"),20);
		portid = new JTextField(((AppxMain.port != 0) ? Integer.toString(AppxMain.port) : Globals.getOptionValueString("lastPort")),20);
		reconid = new JTextField(((AppxMain.reconid != 0) ? Integer.toString(AppxMain.reconid) : ""),20);
		useSSO = new JCheckBox();
		// A null AppxMain.useSSO means unset, so the saved lastUseSSO option decides.
		useSSO.setSelected((AppxMain.useSSO != null)? AppxMain.useSSO.booleanValue(): Globals.getOptionValueBoolean("lastUseSSO"));
		AutoSelectFocusListener autoSelectFocusListener = new AutoSelectFocusListener();
		pathname.addFocusListener(autoSelectFocusListener);
		username.addFocusListener(autoSelectFocusListener);
		password.addFocusListener(autoSelectFocusListener);
		remotehost.addFocusListener(autoSelectFocusListener);
		portid.addFocusListener(autoSelectFocusListener);
		reconid.addFocusListener(autoSelectFocusListener);

		// The default number model starts at 0 with no bounds; the saved option then sets the
		// value, and the editor's text field gets select-on-focus.
		spnOptionRows= new JSpinner(new SpinnerNumberModel());
		spnOptionRows.setValue(Globals.getOptionValueInteger("screenRows")); 
		((JSpinner.DefaultEditor) spnOptionRows.getEditor()).getTextField().addFocusListener(autoSelectFocusListener);
		
		spnOptionCols  = new JSpinner(new SpinnerNumberModel());
		spnOptionCols.setValue(Globals.getOptionValueInteger("screenColumns"));
		((JSpinner.DefaultEditor) spnOptionCols.getEditor()).getTextField().addFocusListener(autoSelectFocusListener);


		JComboBox cbxGuiLook = new JComboBox(Globals.getGuiLooks());
		cbxGuiLook.setSelectedItem(Globals.getOptionValueString("guiLook"));

		// Create Advanced Options dialog fields
		oRows = new JSpinner(new SpinnerNumberModel());
		oCols = new JSpinner(new SpinnerNumberModel());
		oRows.setValue(Globals.getOptionValueInteger("screenRows"));
		oCols.setValue(Globals.getOptionValueInteger("screenColumns"));

		// Create some action listeners retrieve data
		ActionListener logAct = new LoginActionListener();

		msg = new JLabel(" ");
		msg.setFocusable(false);
		msg.setForeground(Color.blue);
		JPanel cp = (JPanel) getContentPane();
		cp.setLayout(new BorderLayout());
		cp.setBorder(new EmptyBorder(5, 5, 5, 5));

		// Create the buttons
		JButton canButton = new JButton("Cancel");
		canButton.setMnemonic('C');
		canButton.addActionListener(this);

		bPanel = new JPanel();
		bPanel.setFocusable(false);
		bPanel.setLayout(new BorderLayout());
		bPanel.setBorder(new EmptyBorder(5, 0, 0, 0));
		bPanel.add("East",canButton);
		bPanel.add("Center",msg);
		cp.add("South",bPanel);

		// The tab pane catches exceptions thrown during layout and prints them instead of letting
		// them propagate.
		tPane = new JTabbedPane() {
			
			private static final long serialVersionUID = 7888219297776031894L;

			public void doLayout() {
				
				try { super.doLayout();}
				catch(Exception e) {
					System.err.println("JTabbedPane.layout() exception="+e);
				}
			}
		};
		
		// This combo always places itself at the password field's x position and y 6, keeping the
		// width and height it is given.
		inifile = new JComboBox(children) {
			
			private static final long serialVersionUID = 3068214666919603642L;

			public void setBounds(int x, int y, int width, int height) {
				
				super.setBounds(password.getLocation().x, 6, width, height);
			}
		};
		// Registered before any tab is added, so adding the first tab and selecting an index fire
		// stateChanged; lConn, rConn and the text fields it touches already exist by then.
		tPane.addChangeListener(this);
		// Tab panels
		remPanel = new JPanel();
		remPanel.setFocusable(false);
		locPanel = new JPanel();
		locPanel.setFocusable(false);
		optPanel = new JPanel();
		optPanel.setFocusable(false);

		c = new GridBagConstraints();
		locLayout = new GridBagLayout();
		remLayout = new GridBagLayout();
		optLayout = new GridBagLayout();
		remPanel.setLayout(remLayout);
		locPanel.setLayout(locLayout);
		optPanel.setLayout(optLayout);
		remPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		locPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		optPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		
		// Local tab
		JPanel lbPan = new JPanel();
		lbPan.setFocusable(false);
		lbPan.setLayout(new FlowLayout(FlowLayout.RIGHT));
		lConn = new JButton("Connect");
		lConn.setMnemonic('o');
		lConn.addActionListener(logAct);
		lbPan.add(lConn);
		JPanel lPan = new JPanel();
		lPan.setFocusable(false);
		lPan.setLayout(new BorderLayout());
		lPan.add("North",locPanel);
		lPan.add("South",lbPan);
		
		// Remote tab
		JPanel rbPan = new JPanel();
		rbPan.setFocusable(false);
		rbPan.setLayout(new FlowLayout(FlowLayout.RIGHT));
		rConn = new JButton("Connect");
		rConn.setMnemonic('o');
		rConn.addActionListener(logAct);
		rbPan.add(rConn);
		JPanel rPan = new JPanel();
		rPan.setFocusable(false);
		rPan.setLayout(new BorderLayout());
		rPan.add("North",remPanel);
		rPan.add("South",rbPan);
		
		// Options tab
		JPanel obPan = new JPanel();
		obPan.setFocusable(false);
		obPan.setLayout(new FlowLayout(FlowLayout.RIGHT));
		oAdv = new JButton("Advanced...");
		oAdv.setMnemonic('a');
		oAdv.addActionListener(logAct);
		obPan.add(oAdv);
		JPanel oPan = new JPanel();
		oPan.setFocusable(false);
		oPan.setLayout(new BorderLayout());
		oPan.add("North",optPanel);
		oPan.add("South",obPan);
				
		// Add all the tabbed panels to the tab pane

		if (mode.equalsIgnoreCase("local") || mode.equalsIgnoreCase("both")) {
			tPane.addTab("Local",lPan);
		}
		if (mode.equalsIgnoreCase("remote") || mode.equalsIgnoreCase("both")) {
			tPane.addTab("Remote",rPan);
		}
		if (Globals.getOptionValueBoolean("showOptionsTab")) {
			tPane.addTab("Options",oPan);
		}
		
		/*
		 * Set the correct tab to show up first. This will take care of the case
		 * when the client is starting up which will default to Local unless
		 * the lastTab was Remote
		 */
		if (tPane.getTabCount() == 3 && Globals.getOptionValueString("lastTab") != null && Globals.getOptionValueString("lastTab").equalsIgnoreCase("remote")) {
			tPane.setSelectedIndex(1);
		}
		else {
			tPane.setSelectedIndex(0);
		}
		
		int locRow = 0;
		
		JButton browseButton = new JButton("Browse");
		browseButton.setMnemonic('b');
		BrowseActionListener actBrowse = new BrowseActionListener();
		browseButton.addActionListener(actBrowse);
		Box browsePanel = new Box(BoxLayout.X_AXIS);
		browsePanel.add(Box.createHorizontalGlue());
		browsePanel.add(browseButton);
		
		// The label sits at (0,0), the field at (1,0) and the Browse button at (1,1),
		// right-aligned by the glue.
		addComponent(locPanel, "Local Engine", 0, locRow);
		addComponent(locPanel, pathname, 1, locRow++);
		addComponent(locPanel, browsePanel, 1, locRow++);
		
		int remRow = 0;
		
		// With SSO on, neither the username nor the password field is placed on the panel.
		if (!Globals.getOptionValueBoolean("useSSO")) {
			addComponent(remPanel, "Login", 0, remRow);
			addComponent(remPanel, username, 1, remRow++);
			addComponent(remPanel, "Password", 0, remRow);
			addComponent(remPanel, password, 1, remRow++);
		} else {
			addComponent(remPanel, "Login", 0, remRow);
			JTextField sso = new JTextField("(using desktop credentials)",20);
			sso.setEnabled(false);
			addComponent(remPanel, sso, 1, remRow++);
		}
		
		// Server, port and reconnect rows appear only when AppxMain lacks a preset value; remRow
		// advances only for rows shown, so the grid has no gaps.
		if (AppxMain.host == null) {
			addComponent(remPanel, "Server", 0, remRow);
			addComponent(remPanel, remotehost, 1, remRow++);
		}

		if (AppxMain.port == 0) {
			portid.setText(Globals.getOptionValueString("lastPort"));
			addComponent(remPanel, "Server Port", 0, remRow);
			addComponent(remPanel, portid, 1, remRow++);
		}
		
		if (AppxMain.reconid == 0) {
			reconid.setText("");
			addComponent(remPanel, "Reconnect ID", 0, remRow);
			addComponent(remPanel, reconid, 1, remRow++);
		}
		
		int optRow = 0;
		
		addComponent(optPanel, "Rows    ", 0, optRow);
		addComponent(optPanel, spnOptionRows, 1, optRow);
		// A blank label in column 2 acts as a spacer that widens the options grid.
		addComponent(optPanel, "                                        ", 2, optRow++);
		addComponent(optPanel, "Columns    ", 0, optRow);
		addComponent(optPanel, spnOptionCols, 1, optRow);
		addComponent(optPanel, "                                        ", 2, optRow++);
		addComponent(optPanel, "GUI Look    ", 0, optRow);
		addComponent(optPanel, cbxGuiLook, 1, optRow++);
		// Show the tab pane in the center of the view
		cp.add("Center",tPane);
		
		/*
		 * Position relative to the bounds of the current graphics configuration
		 */
		setLocation(Globals.getOptionValueInteger("loginPositionX") + Globals.getGraphicsConfiguration().getBounds().x,
			    Globals.getOptionValueInteger("loginPositionX") + Globals.getGraphicsConfiguration().getBounds().y); 
	
		// Sizes the window to its preferred layout before it is shown.
		pack();

		// enable to allow ENTER in TextField to act as connect button press
		pathname.addActionListener(logAct);
		username.addActionListener(logAct);
		password.addActionListener(logAct);
		remotehost.addActionListener(logAct);
		portid.addActionListener(logAct);
		reconid.addActionListener(logAct);
		cbxGuiLook.addActionListener(logAct);
		
		setVisible(true);
		
		String title = tPane.getTitleAt(tPane.getSelectedIndex());
		
		// Remote's button is the default unless the Local tab is selected below.
		getRootPane().setDefaultButton(rConn);
		
		if (title.equalsIgnoreCase("local")) {
			
			getRootPane().setDefaultButton(lConn);
			
			// Deferred until the shown window can take focus; pathname is requested last, so it
			// keeps the focus.
			SwingUtilities.invokeLater	(new Runnable() {
				public void run() {
					
					lConn.requestFocus();
					pathname.requestFocus();
				}
			});
		}
		else if (title.equalsIgnoreCase("remote")) {
			
			rConn.requestFocus();
			
			// An empty login gets the focus first; otherwise the password field does.
			if (username.getText().length() == 0) {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						
						username.requestFocus();
					}
				});
			}
			else {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						
						password.requestFocus();
					}
				});
			}
		}
		
		// Reading one static constant forces the AppxResource.Gfx class to load and initialize on
		// a separate thread while the window waits for input.
		Thread initThread = new Thread() {
			public void run() {
				
				AppxResource.Gfx junk = AppxResource.Gfx.ALIGN_BOTTOM;
			}
		};
		
		initThread.start();
	}

	/**
	 * Does the same focus and default-button steps as the constructor, but at once rather than
	 * deferred; on the Options tab nothing changes, so the previous default button stays.
	 */
	@Override
	public void stateChanged(ChangeEvent evt) {
		
		String title = tPane.getTitleAt(tPane.getSelectedIndex());

		if (title.equalsIgnoreCase("local")) {
			
			lConn.requestFocus();
			pathname.requestFocus();
			getRootPane().setDefaultButton(lConn);
		}
		else if (title.equalsIgnoreCase("remote")) {
			
			rConn.requestFocus();

			if (username.getText().length() == 0) {
			
				username.requestFocus();
			}
			else {
				
				password.requestFocus();
			}
			getRootPane().setDefaultButton(rConn);
		}
	}

	/**
	 * Shows text in blue without moving focus; an empty string clears the message.
	 */
	public void updateStat(String text) {

		showMsg(text,Color.blue,null);
	}
}
