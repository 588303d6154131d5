/*
 * Builds a fixed, non-floating toolbar for the Report Viewer whose buttons and checkbox report to
 * the owning CharView, which serves as the action, key and item listener for every control. Each
 * button carries a numeric Document option code as its action command, so a click hands that code
 * to the view. Position and size are not taken from the stored cell bounds but computed from the
 * Display size and the view's box insets, placing the bar in the bottom inset strip of the border
 * box.
 */
package view;

import doc.AppxResource;
import doc.Document;
import doc.Globals;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

/**
 * Toolbar of the Report Viewer, with pan, scroll, search, print and
 * close controls.
 */
class PrintOnScreenPanel extends JToolBar
	{
	private static final long serialVersionUID = 4967328152008391500L;

	private ActionListener actHandler;
	private KeyListener keyHandler;
	private ItemListener itmHandler;

	private CharView view;
	private Display display;

	private JCheckBox print;

	private Rectangle bounds;

	/**
	 * A null icon adds a separator, ignoring tip and command; otherwise the option code is stored
	 * as decimal text, so the listener must parse the action command back to an int.
	 */
	private void addToToolBar(String tip, Icon icon, int command)
		{
		if (icon == null)
			addSeparator();
		else
			{
			JButton button = new JButton(icon);

			button.setMargin(Globals.zeroInsets);
			button.setToolTipText(tip);
			button.addActionListener(actHandler);
			button.setActionCommand(Integer.toString(command));
			button.addKeyListener(keyHandler);
			add(button);
			}
		}

	public Rectangle getCellBounds()
		{
		return bounds;
		}

	public Point getLocation()
		{
		// x of minus the left inset starts the bar at the box border's left edge; y aligns its
		// bottom with the bottom inset. Example: display height 400, bottom inset 30, preferred
		// height 28 gives y = 402.
		return new Point(
			0 - view.boxInsets.left,
			(display.getSize().height + view.boxInsets.bottom) -
				getPreferredSize().height);
		}

	public Dimension getPreferredSize()
		{
		// Width spans the display plus both side insets; height is the bottom inset less 2, capped
		// at the toolbar's own preferred height so it never exceeds what its contents need.
		Dimension dm = new Dimension(
			(display.getSize().width + view.boxInsets.left + view.boxInsets.right),
			(view.boxInsets.bottom - 2));

		if (dm.height > super.getPreferredSize().height)
			dm.height = super.getPreferredSize().height;

		return dm;
		}

	public boolean getPrintFlag()
		{
		return print.isSelected();
		}

	public boolean isManagingFocus()
		{
		return true;
		}

	public PrintOnScreenPanel(CharView view, Display display)
		{
		super();

		setMargin(Globals.zeroInsets);
		bounds = new Rectangle(0, 0, 0, 0);
		this.view = view;
		this.display = display;
		// The view must be assigned to all three handlers before makeToolbar runs, because the
		// buttons and checkbox take these fields as their listeners while being built.
		actHandler = this.view;
		keyHandler = this.view;
		itmHandler = this.view;
		makeToolbar();

		doLayout();
		}

	private void makeToolbar()
		{
		addKeyListener(keyHandler);
		addToToolBar("Pan Left Margin", AppxResource.Gfx.PAN_LEFT_MARGIN.icon(), Document.OPT_PAN_L_MARGIN);
		addToToolBar("Pan Screen Left", AppxResource.Gfx.PAN_LEFT_SCREEN.icon(), Document.OPT_PAN_L_SCR);
		addToToolBar("Pan Column Left", AppxResource.Gfx.PAN_LEFT.icon(), Document.OPT_PAN_L_1);
		addToToolBar("Pan Column Right", AppxResource.Gfx.PAN_RIGHT.icon(), Document.OPT_PAN_R_1);
		addToToolBar("Pan Screen Right", AppxResource.Gfx.PAN_RIGHT_SCREEN.icon(), Document.OPT_PAN_R_SCR);
		addToToolBar("Pan Right Margin", AppxResource.Gfx.PAN_RIGHT_MARGIN.icon(), Document.OPT_PAN_R_MARGIN);
		addToToolBar(null, null, 0);
		addToToolBar("Scroll Top of Page", AppxResource.Gfx.SCROLL_FIRST_ICON.icon(), Document.OPT_SCROLL_FIRST);
		addToToolBar("Scroll Screen Up", AppxResource.Gfx.SCROLL_PREV_ICON.icon(), Document.OPT_SCROLL_PREV);
		addToToolBar("Scroll Line Up", AppxResource.Gfx.SCROLL_DOWN_ICON.icon(), Document.OPT_SCROLL_UP);
		addToToolBar("Scroll Line Down", AppxResource.Gfx.SCROLL_UP_ICON.icon(), Document.OPT_SCROLL_DOWN);
		addToToolBar("Scroll Screen Down", AppxResource.Gfx.SCROLL_NEXT_ICON.icon(), Document.OPT_SCROLL_NXT);
		addToToolBar("Scroll Bottom of Page", AppxResource.Gfx.SCROLL_LAST_ICON.icon(), Document.OPT_SCROLL_LAST);
		addToToolBar(null, null, 0);
		addToToolBar("Search", AppxResource.Gfx.SEARCH_ICON.icon(), Document.OPT_SCAN);
		addToToolBar(null, null, 0);
		// Its selected state is what getPrintFlag returns and setPrintFlag changes; the label is
		// drawn left of the box.
		print = new JCheckBox("Print?");
		print.setHorizontalTextPosition(SwingConstants.LEFT);
		print.addItemListener(itmHandler);
		add(print);
		addToToolBar(null, null, 0);

		JButton close = new JButton("Close");
		close.setToolTipText("Close the Report Viewer");
		close.addActionListener(actHandler);
		close.setActionCommand(Integer.toString(Document.OPT_END));
		add(close);

		setFloatable(false);
		}

	public void setCellBounds(int x, int y, int width, int height)
		{
		bounds = new Rectangle(x, y, width, height);
		// The recorded bounds do not drive placement; the actual bounds come from getLocation and
		// getPreferredSize, which depend on the Display's current size.
		setBounds(new Rectangle(getLocation().x, getLocation().y, getPreferredSize().width, getPreferredSize().height));
		doLayout();
		}

	public void setPrintFlag(boolean flag)
		{
		print.setSelected(flag);
		}
	}
