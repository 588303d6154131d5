/*
 * Wraps a menu message for transaction type 81. start reads an MMenu from the input stream unless
 * one is already held, and the getters and setMenuCommand then forward to that menu's fields.
 */
package comm;

import comm.msg.MMenu;
import comm.msg.MMnu;

import java.io.IOException;
import java.util.Enumeration;

public class TMenu extends Transaction
{
public static final String what_str = "@(#)Appx $Header: /src/cvs/joe/comm/TMenu.java,v 1.1.2.3 2007/08/02 15:10:23 devuser Exp $";

  public static final byte type = 81;

  public MMenu menu;

  public MMnu tmenuMnu;

  public TMenu()
  {
  }

  /**
   * The copy gets its own duplicated MMenu but shares the same tmenuMnu reference as this
   * transaction.
   */
  public TMenu duplicate()
  {
    TMenu newMenu = new TMenu();
    newMenu.menu = menu.duplicate();
    newMenu.tmenuMnu = tmenuMnu;
    return newMenu;
  }

  /**
   * A trimmed menuLabel wins when present; without one, menu numbers 0, 1 and 2 get fixed names
   * and any other number returns null.
   */
  public String getLabel()
  {
    String result = null;
    if (menu.menuLabel == null)
    {
      switch (menu.menuNo)
      {
        case 0:
          result = "Process";
          break;
        case 1:
          result = "Application";
          break;
        case 2:
          result = "System";
          break;
      }
    }
    else
    {
      result = menu.menuLabel.trim();
    }

    return result;

  }

  public String getMenuCommand()
  {
    return menu.getMenuCommand();
  }

  /**
   * Returns null, not an empty enumeration, when either the menu or its mnuBlock is absent.
   */
  public Enumeration<MMnu> getMenuItems()
  {
    if (menu != null)
    {
      if (menu.mnuBlock != null)
      {
        return menu.mnuBlock.elements();
      }
    }
    return null;
  }

  public int getMenuNo()
  {
    return menu.menuNo;
  }

  public int getMenuType()
  {
    return menu.menuType;
  }

  public boolean getMenuUse()
  {
    return menu.menuUse;
  }

  public char getShortcut()
  {
    return menu.menuShortcut;
  }

  public void setMenuCommand(String command)
  {
    menu.setMenuCommand(command);
  }

  /**
   * Reading only when menu is null means a menu assigned before start is kept and nothing is
   * consumed from the stream.
   */
  public void start() throws IOException
  {
    if (menu == null)
    {
      menu = new MMenu();
      menu.read(in);
    }
  }

  public String toString()
  {
    if (menu == null)
    {
      return super.toString();
    }
    else
    {
      return menu.toString();
    }
  }
}
