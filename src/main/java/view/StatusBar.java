/*
 * Arranges five StatusBarItem labels (message, user, database, application, mode) in a single
 * GridBagLayout row, and exposes one setter per item to change its text. Placement depends on the
 * parent being a Display: the bar sits directly below the display's height and is as wide as the
 * display and one character cell tall.
 */
package view;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;

import javax.swing.JPanel;

/**
 * Status bar shown below the display, with message, user, database,
 * application and mode fields.
 */
public class StatusBar extends JPanel
	{
	private static final long serialVersionUID = -5780599924458444867L;

	/**
	 * SCCS string for the ident(1) command.
	 */
	public static final String what_str =
		"@(#)Appx $Header: /src/cvs/joe/view/StatusBar.java,v 1.1.2.4 2005/09/23 13:07:27 devel Exp $";

	private StatusBarItem appl;
	private StatusBarItem db;
	private GridBagLayout layout = new GridBagLayout();
	private StatusBarItem message;
	private StatusBarItem mode;
	private StatusBarItem user;

	public StatusBar()
		{
		super();
		setLayout(layout);

		// One constraints object is reused for all five items; setConstraints stores a copy, so
		// later changes to gridx and gridwidth do not alter earlier items, while the equal
		// weights, BOTH fill, row 0 and height 1 carry over to every item.
		GridBagConstraints cons = new GridBagConstraints();

		cons.weightx = 100;
		cons.weighty = 100;

		cons.gridx = 0;
		cons.gridy = 0;
		cons.gridwidth = GridBagConstraints.REMAINDER;
		cons.gridheight = 1;
		cons.fill = GridBagConstraints.BOTH;
		message = new StatusBarItem();
		layout.setConstraints(message, cons);
		add(message);

		cons.gridx = 1;
		cons.gridwidth = 3;
		user = new StatusBarItem();
		layout.setConstraints(user, cons);
		add(user);

		cons.gridx = 2;
		cons.gridwidth = 3;
		db = new StatusBarItem();
		layout.setConstraints(db, cons);
		add(db);

		cons.gridx = 3;
		cons.gridwidth = 6;
		appl = new StatusBarItem();
		layout.setConstraints(appl, cons);
		add(appl);

		cons.gridx = 4;
		cons.gridwidth = 7;
		mode = new StatusBarItem();
		layout.setConstraints(mode, cons);
		add(mode);
		}

	public Point getLocation()
		{
		// The parent must be a Display, or this cast throws ClassCastException; the bar's top edge
		// equals the display's height.
		Display parent = (Display)getParent();
		return new Point(0, parent.getSize().height);
		}

	public Dimension getPreferredSize()
		{
		Display parent = (Display)getParent();
		// Height is one character cell, CharView.charHeight, so the bar holds exactly one text
		// row.
		return new Dimension(parent.getSize().width, CharView.charHeight);
		}

	public void setApplication(String msg)
		{
		appl.setText(msg);
		}

	public void setDatabase(String msg)
		{
		db.setText(msg);
		}

	public void setMessage(String msg)
		{
		message.setText(msg);
		}

	public void setMode(String msg)
		{
		mode.setText(msg);
		}

	public void setUser(String msg)
		{
		user.setText(msg);
		}
	}
