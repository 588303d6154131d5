package view;

import doc.AppxToolkit;
import doc.Document;
import doc.Globals;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JMenuBar;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.UIResource;

/**
 * An Appx equivalent to the JButton used as the screen menu items, and as the
 * other general buttons within Joe screens. Displays a button.
 */
public class MenuButton extends JButton
    implements AppxControl, AppxControlCache, AppxScaledResource, AppxAntiAliasControl
{
	private static final long serialVersionUID = 2929987026110834893L;

	/**
     * SCCS string for the ident(1) command.
     */
    public static final String what_str =
	"@(#)Appx $Header: /src/cvs/joe/view/MenuButton.java,v 1.1.2.29 2013/10/02 18:52:00 devel Exp $";

	public static final int WIDGET_TYPE_BUTTON		= 1;
	public static final int WIDGET_TYPE_LABEL			= 2;
	public static final int WIDGET_TYPE_PICTURE		= 3;

	public Display parent;

	private boolean contentAreaFilled	= true;
	private boolean defaultButton			= false;

	/**
	 * Click state: 1 after the pointer enters, 0 after a press, release or exit, and 2 once
	 * doClick has fired for this click.
	 */
	private int mouseTracker				= 0;
	private int widgetType					= WIDGET_TYPE_BUTTON;
	private int imageScale					= -1;

	private Rectangle bounds;
	private Rectangle offset;

	private Color disabledBg;
	private Color disabledFg;
	private Color enabledBg;
	private Color enabledFg;
	private Color rolloverBg;
	private Color rolloverFg;

	private String movableCommand = null;

	private Border borderSave;

	private AppxAntiAliasHelper antiAlias = new AppxAntiAliasHelper();

	public boolean isAntiAlias()
	{
		return antiAlias.isAntiAlias();
	}

	public void setAntiAlias(boolean value)
	{
		antiAlias.setAntiAlias(value);
	}

	public MenuButton()
	{
		super();

		setDefaultCapable(true);

		addMouseMotionListener(CharView.view_2);
		addMouseListener(CharView.view_2);
	}

	//*
	//* AppxControl implementation
	//*
	public void addScanButton(boolean add) {} //TODO remove
	/**
	 * Coordinates are in character cells, not pixels. This needs initControl or setCellBounds to
	 * have run first, or bounds is null.
	 */
	public boolean containsCell(int x, int y)
	{
		if (bounds.contains(new Point(x, y)))
			return true;
		return false;
	}

	/**
	 * Draws a shortcut number in the lower right corner of option lines.
	 * The caller does all the checking.
	 */
	private void drawNumericShortcut(Graphics g)
	{
		Font font = parent.getView().footnoteFont;
		FontMetrics ffm = getFontMetrics(font);
		g.setFont(font);
		g.setColor(getForeground());

		// The number is right-aligned 3 px from the preferred width, with its baseline at height
		// minus ascent plus 5. For example, width 80, string width 12, height 20 and ascent 9 give
		// (65, 16).
		g.drawString(getActionCommand(),
			(getPreferredSize().width) - ffm.stringWidth(getActionCommand()) - 3,
			(getPreferredSize().height) - (ffm.getAscent()) + 5);
	}

	public String getAppxText()
	{
		return getText();
	}
	public Rectangle getCellBounds()
	{
		return bounds;
	}

	public Color getDisabledBackground()
	{
		return disabledBg;
	}

	public Color getDisabledForeground()
	{
		return disabledFg;
	}

	/**
	 * With a UIResource border, the border insets are returned unchanged.
	 */
	public Insets getInsets()
	{
		// Non-UI borders get the margin added to their insets.
		Border b = getBorder();
		if (b != null )
		{
			if ( b instanceof UIResource)
			{
        return b.getBorderInsets(this);
			}
			Insets vInsets = b.getBorderInsets(this);
			Insets vMargin = getMargin();
			if ( vMargin != null )
			{
				vInsets.left   += vMargin.left;
				vInsets.right  += vMargin.right;
				vInsets.top    += vMargin.top;
				vInsets.bottom += vMargin.bottom;
			}
			return vInsets;
		}
		else
		{
			return super.getInsets();
		}
	}
	/**
	 * Cell position times the character size, plus the pixel offset. For example, cell x 10,
	 * charWidth 8 and offset.x 2 give x 82.
	 */
	public Point getLocation()
	{
		return new Point(
			(bounds.x * CharView.charWidth) + offset.x,
			(bounds.y * CharView.charHeight) + offset.y);
	}
	public Rectangle getOffset()
	{
		return offset;
	}
	public Dimension getPreferredSize()
	{
		// A 1x1 cell area means no cell size was given, so Swing's own size is used.
		if ((bounds.width == 1) && (bounds.height == 1))
			return super.getPreferredSize();

		// Web look is one pixel smaller each way. For example, 10 cells at charWidth 8 give width
		// 80, or 79 in web look.
		if ( AppxToolkit.isWebLook() )
		{
			return new Dimension(
					(bounds.width * CharView.charWidth) + offset.width-1,
					(bounds.height * CharView.charHeight) + offset.height-1);
		}
		else
		{
			return new Dimension(
					(bounds.width * CharView.charWidth) + offset.width,
					(bounds.height * CharView.charHeight) + offset.height);
		}
	}
	public Color getRolloverBackground()
	{
		return rolloverBg;
	}
	public Color getRolloverForeground()
	{
		return rolloverFg;
	}
	public int getWidgetType()
	{
		return widgetType;
	}
	public void initControl(Display disp, int x, int y, int w, int h, boolean ucs)
	{
		// Clears the pressed state and default flag so a control set up again starts unpressed.
		if (getModel() != null)
			getModel().setPressed(false);

		defaultButton = false;

		parent = disp;

		setDoubleBuffered(true);
		setOpaque(true);

		bounds = new Rectangle(x, y, w, h);
		offset = new Rectangle(0, 0, 0, 0);
		setAntiAlias(false);

		setMargin(Globals.zeroInsets);
		imageScale = -1;

		if ( parent != null && AppxToolkit.isWebLook() )
		{
			// An EmptyBorder also turns focus painting off through setBorder, unless
			// showButtonFocus is set.
			setBorder(BorderFactory.createEmptyBorder());

			setBackground( parent.getView().buttonBgColor );
			setForeground( parent.getView().buttonFgColor );
		}
	}
	public boolean isDefaultButton()
	{
		return defaultButton;
	}
	public boolean isFocusTransversable()
	{
		return true;
	}
	public boolean isManagingFocus()
	{
		return false;
	}
	public boolean isTouched()
	{
		return false;
	}
	/**
	 * Paint this component as well as its children.
	 */
	public void paintComponent(Graphics ginput)
	{
		// Anti-aliasing is applied before any drawing and restored last, after the catch, so a
		// failed shortcut draw still restores the graphics.
		antiAlias.adjustGraphics((Graphics2D)ginput);
		AppxControlUtils.paintUiComponent(this, ginput, contentAreaFilled);

		super.paintComponent(ginput);
		try
		{
			// A non-numeric action command makes parseInt throw. The catch logs it and skips the
			// shortcut. Only values below 256 are drawn.
			if(      Globals.getOptionValueBoolean("showOptionNumbers") == true
					&&  getActionCommand()    != null
					&&  getActionCommand().length() > 0
					&&  Integer.parseInt(getActionCommand()) < 256 )
			{
				drawNumericShortcut(ginput);
			}
		}
		catch(Exception e)
		{
			System.err.println("MenuButton.paintComponent() Exception="+e);
		}
		antiAlias.restoreGraphics((Graphics2D)ginput);
	}
	public void processMouseEvent(MouseEvent e)
	{
		// While disabled, locked or timed out, the event is consumed here and neither tracked nor
		// passed to Swing.
		if(              isEnabled() == false
				||				 Document.isLocked() == true
				|| Document.isGotTimeout() == true)
		{
			e.consume();

			return;
		}

		switch (e.getID())
		{
			case MouseEvent.MOUSE_CLICKED:
				// check to see if there is a menubar visable and a menu selected
				JMenuBar jmb = parent.getView().getJMenuBar();
				if ((jmb != null) && (jmb.isSelected() == true))
				{
					e.consume();
					// A menu is open: close it instead of clicking this button.
					jmb.setSelected(parent.getView());

					return;
				}
				// doClick fires only if no press or release came after the pointer entered.
				// Setting 2 keeps the event from also reaching Swing below.
				if (mouseTracker == 1)
				{
					doClick();
					mouseTracker = 2; // so we don't get called twice
				}
				break;

			case MouseEvent.MOUSE_PRESSED:
				mouseTracker = 0;
				CharView.view_2.mousePressed(e);

				// Show a raised bevel border as lowered while pressed.
				borderSave = getBorder();
				if (borderSave instanceof BevelBorder)
				{
					BevelBorder bb = (BevelBorder)borderSave;
					if (bb.getBevelType() == BevelBorder.RAISED)
						setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED,
							bb.getHighlightInnerColor(), bb.getHighlightOuterColor(),
							bb.getShadowInnerColor(), bb.getShadowOuterColor()));
					else
						borderSave = null;
				}
				else
					borderSave = null;
				break;

			case MouseEvent.MOUSE_RELEASED:
				mouseTracker = 0; // for proper MOUSE_CLICKED handling
				if (borderSave != null)
				{
					setBorder(borderSave);
					borderSave = null;
				}
				break;

			case MouseEvent.MOUSE_ENTERED:
				mouseTracker = 1;
				// super setters change the shown colour without overwriting enabledFg and
				// enabledBg, which exit restores.
				if (isEnabled() && (rolloverFg != null))
					super.setForeground(rolloverFg);
				if (isEnabled() && (rolloverBg != null))
					super.setBackground(rolloverBg);
				break;

			case MouseEvent.MOUSE_EXITED:
				mouseTracker = 0;
				if ((enabledFg != null))
					super.setForeground(enabledFg);
				if ((enabledBg != null))
					super.setBackground(enabledBg);
				if (borderSave != null)
				{
					setBorder(borderSave);
					borderSave = null;
				}
				break;
		}

		//
		// clicks and presses are only passed on when they fall inside the button.
		//

		if (mouseTracker != 2)
		{
			switch (e.getID())
			{
				case MouseEvent.MOUSE_CLICKED:
				case MouseEvent.MOUSE_PRESSED:
					// Presses and clicks outside the component are dropped. Every other event
					// always reaches Swing.
					if (contains(e.getX(), e.getY()))
						super.processMouseEvent(e);
					break;
				default:
					super.processMouseEvent(e);
					break;
			}
		}
		else
			mouseTracker = 0; // reset so that next time thru this method works correctly
	}

	protected void fireActionPerformed(ActionEvent e)
	{
		// Clears the pending lost-focus command before listeners run.
		parent.getView().setLostFocusCommand(Document.OPT_NULL, Document.OPT_NULL, null);
		super.fireActionPerformed(e);
	}
	public void setValueAdjustedCommand(String command)
	{
		setActionCommand(command);
	}
	public void setActionCommand(String command)
	{
		// Skips the call when the command is unchanged. A null command is always set when the
		// current one is null.
		if( getActionCommand() == null
		|| !getActionCommand().equals(command))
			super.setActionCommand(command);
	}
	public void setActionCommand2(String command) {} //TODO remove
	public void setAppxText(String text)
	{
		setText(text);
	}

	/**
	 * Set the Background color for this component.
	 *
	 * @param color the Color value to set
	 */
	public void setBackground(Color color)
	{
		// Recorded as the enabled colour, which setEnabled(true) and mouse exit restore.
		enabledBg = color;
		super.setBackground(color);
	}
	/**
	 * Sets the border of this component. Empty borders turn off focus
	 * painting unless the showButtonFocus option is set; oval borders
	 * make the button non-opaque.
	 *
	 * @param border  The border to set
	 * @see #getBorder
	 */
	public void setBorder(Border border)
	{
		super.setBorder(border);
		if (!Globals.getOptionValueBoolean("showButtonFocus") && (border instanceof EmptyBorder))
			setFocusPainted(false);
		// An oval border keeps the current opacity as contentAreaFilled for paintUiComponent. It
		// then goes non-opaque through super so this class's setOpaque does not clear content
		// filling.
		if (border instanceof AppxOval3DBorder)
		{
			contentAreaFilled = isOpaque();
			super.setOpaque(false);
		}
	}
	/**
	 * Sets whether the border is painted; focus painting follows the
	 * same setting.
	 *
	 * @param b  <code>true</code> if the border should be painted
	 * @see #isBorderPainted
	 */
	public void setBorderPainted(boolean b)
	{
		if (isBorderPainted() != b)
			super.setBorderPainted(b);
		setFocusPainted(b);
	}

	public void setCellBounds(int x, int y, int w, int h)
	{
		this.bounds = new Rectangle(x, y, w, h);
	}

	public void setCellLocation(int x, int y)
	{
		if (bounds != null)
		{
			// Position is relative to the parent's cell origin. It does nothing before bounds
			// exist.
			bounds.x = x + parent.getCellBounds().x;
			bounds.y = y + parent.getCellBounds().y;
		}
	}

	public void setCellSize(int w, int h)
	{
		if (bounds != null)
		{
			bounds.width = w;
			bounds.height = h;
		}
	}
	/**
	 * Content area filling is mapped to the component's opacity.
	 *
	 * @param b true to make this component opaque;
	 *        false to make it non-opaque
	 */
	public void setContentAreaFilled(boolean b)
	{
		// Mapped to opacity only. The setOpaque override below sets both flags.
		if ((isOpaque() != b))
			super.setOpaque(b);
	}

	public void setDefaultButton(boolean v)
	{
		defaultButton = v;
	}
 
	public void setDisabledBackground(Color c)
	{
		disabledBg = c;
		// Captures the current background as the enabled colour if none was recorded, so enabling
		// can restore it.
		if (enabledBg == null)
			enabledBg = getBackground();
	}
 
	public void setDisabledForeground(Color c)
	{
		disabledFg = c;
		if (enabledFg == null)
			enabledFg = getForeground();
	}
	/**
	 * Set the enabled state of this component.
	 *
	 * @param enable true to enable this component
	 */
	public void setEnabled(boolean enable)
	{
		// Colours are reapplied on every call, even when the enabled state does not change.
		if (isEnabled() != enable)
			super.setEnabled(enable);

		if (isEnabled())
		{
			if ((enabledFg != null))
				super.setForeground(enabledFg);
			if ((enabledBg != null))
				super.setBackground(enabledBg);
		}
		else
		{
			if ((disabledFg != null))
				super.setForeground(disabledFg);
			if ((disabledBg != null))
				super.setBackground(disabledBg);
		}
	}

	public void setFocusPainted(boolean b)
	{
		if (isFocusPainted() != b)
			super.setFocusPainted(b);
	}
	/**
	 * Sets the font size, scaled down to 86 percent.
	 */
	public void setFontSize(int size)
	{
		Font f = getFont();

		// The size is truncated after scaling. For example, 14 gives 12 and 10 gives 8.
		setFont(new Font(f.getName(), f.getStyle(), (int)(size * .86)));
	}
	/**
	 * Set the Foreground color for this component.
	 *
	 * @param color the Color value to set
	 */
	public void setForeground(Color color)
	{
		enabledFg = color;
		super.setForeground(color);
	}
	/**
	 * Sets the margin between the button's border and the label,
	 * only when it differs from the current one.
	 *
	 * @param m the space between the border and the label
	 */

	public void setMargin(Insets m)
	{
		// A null margin is always replaced.
		if ((getMargin() != null && !getMargin().equals(m)) || getMargin() == null)
			super.setMargin(m);

	}
 
	public void setOffset(int x, int y, int w, int h)
	{
		offset.x = x;
		offset.y = y;

		offset.width = w;
		offset.height = h;
	}

	/**
	 * A null offset means zero offset. Both overloads need initControl to have created offset.
	 */
	public void setOffset(Rectangle offset)
	{
		if (offset == null)
			setOffset(0, 0, 0, 0);
		else
			setOffset(offset.x, offset.y, offset.width, offset.height);
	}
	/**
	 * Sets whether or not this component is opaque; content area filling
	 * is set to the same value.
	 */
	public void setOpaque(boolean b)
	{
		super.setOpaque(b);
		super.setContentAreaFilled(b);
	}
	public void setRolloverBackground(Color c)
	{
		rolloverBg = c;
		if (enabledBg == null)
			enabledBg = getBackground();
	}
	public void setRolloverForeground(Color c)
	{
		rolloverFg = c;
		if (enabledFg == null)
			enabledFg = getForeground();
	}
	public void setTilingMode(int mode) //TODO implement this
	{}
	public void setTouched(boolean touch) {} //TODO remove
	/**
	 * Wallpaper images are not supported; dumps the caller's stack trace.
	 */
	public void setWallpaperImage(Image image)
	{
		//TODO implement this
		Thread.dumpStack();
	}
	public void setWidgetType(int type)
	{
		widgetType = type;
	}
	public void updateOptions(AppxControlCache _field)
	{
		// The source must be a MenuButton, or the cast throws. The border is copied before the
		// opacity because an oval border forces non-opaque, which the source's isOpaque then
		// reflects. Colours come before setEnabled so the right pair is applied. Rollover is
		// cleared last so no hover state is copied.
		MenuButton field = (MenuButton)_field;

		setActionCommand(field.getActionCommand());
		setToolTipText(field.getToolTipText());
		setBackground(field.getBackground());
		setForeground(field.getForeground());
		setRolloverBackground(field.getRolloverBackground());
		setRolloverForeground(field.getRolloverForeground());
		setDisabledBackground(field.getDisabledBackground());
		setDisabledForeground(field.getDisabledForeground());
		setFont(field.getFont());
		setRolloverEnabled(field.isRolloverEnabled());
		setRolloverIcon(field.getRolloverIcon());
		setDisabledIcon(field.getDisabledIcon());
		setRolloverSelectedIcon(field.getRolloverSelectedIcon());
		setPressedIcon(field.getPressedIcon());
		setSelectedIcon(field.getSelectedIcon());
		setIcon(field.getIcon());
		setText(field.getText());
		setSelected(field.isSelected());
		setBorder(field.getBorder());
		setBorderPainted(field.isBorderPainted());
		setFocusPainted(field.isFocusPainted());
		setEnabled(field.isEnabled());
		setContentAreaFilled(field.isOpaque());
		setHorizontalAlignment(field.getHorizontalAlignment());
		setVerticalAlignment(field.getVerticalAlignment());
		setHorizontalTextPosition(field.getHorizontalTextPosition());
		setVerticalTextPosition(field.getVerticalTextPosition());
		setMnemonic(field.getMnemonic());
		setMargin(field.getMargin());
		setOffset(field.getOffset());
		setImageScale(field.getImageScale());
		setScaleType(field.getScaleType());
		setMovable(field.isMovable());
		setMoved(field.isMoved());
 		getModel().setRollover(false);
	}
	public int getImageScale()
	{
		return imageScale;
	}
	public int getScaleBaseHeight()
	{
		// Scale type is always 1, so this is ascent minus descent, or charHeight without metrics.
		// For example, ascent 12 and descent 3 give 9.
		if (getScaleType() == 1)
		{
			FontMetrics fm = getFontMetrics(getFont());
			if (fm != null)
				return fm.getAscent() - fm.getDescent();
			else
				return CharView.charHeight;
		}
		else
			return getPreferredSize().height;
	}
	public int getScaleType()
	{
		return 1;
	}
	public void setScaleType(int scale) {} //TODO remove
	public void setImageScale(int scale)
	{
		imageScale = scale;
	}
	/**
	 * Paints only while the screen is not locked.
	 */

	public void paintImmediately(int x, int y, int w, int h)
	{
		// Requires parent to be set.
		if (!parent.isScreenLocked())
			super.paintImmediately(x, y, w, h);
	}
	private boolean movable = false;
	private boolean moved   = false;

	public boolean isMovable()
	{
		return movable;
	}
	public boolean isMoved()
	{
		return moved;
	}
	public void setMovable(boolean value)
	{
		movable = value;
	}
	public void setMoved(boolean value)
	{
		moved = value;
	}
	public void setOffsetLocation(int x, int y) // X and Y cords for move of control
	{
		offset.x = x;
		offset.y = y;
	}

	public void repaint(long tm, int x, int y, int width, int height)
	{
		// A translucent background shows what is behind, so the parent repaints too.
		if ((getBackground() != null) && (getBackground().getAlpha() < 255)) // If we're transparent, repaint the parent.
		{
			parent.repaint();
		}
		super.repaint(tm, x, y, width, height);
	}
	public void setMovableCommand(String cmd)
	{
		movableCommand = cmd;
	}
	public String getMovableCommand()
	{
		return movableCommand;
	}

}
