/*
 * Builds on the Windows look and feel from the JDK's com.sun package. It swaps the file chooser
 * and file view icons for GIFs, the option pane icons for application resources, and the root pane
 * UI for view.AppxRootPaneUI. Returning true from isSupportedLookAndFeel lets UIManager install it
 * on any platform.
 */
package view;

import com.sun.java.swing.plaf.windows.WindowsLookAndFeel;

import doc.AppxResource;

import java.awt.KeyboardFocusManager;

import javax.swing.LookAndFeel;
import javax.swing.UIDefaults;
import javax.swing.plaf.IconUIResource;

public class AppxLookAndFeel extends WindowsLookAndFeel
{	
	private static final long serialVersionUID = 7644458308700004704L;
	public boolean isSupportedLookAndFeel() { return true;}
	protected void initComponentDefaults(UIDefaults table)
	{
		super.initComponentDefaults(table);
		
		// LookAndFeel.makeIcon stores a lazy value that loads each path as a resource relative to
		// WindowsLookAndFeel.
		changeDefault(table, "FileChooser.newFolderIcon", "icons/NewFolder.gif");
		changeDefault(table, "FileChooser.upFolderIcon", "icons/UpFolder.gif");
		changeDefault(table, "FileChooser.homeFolderIcon", "icons/HomeFolder.gif");
		changeDefault(table, "FileChooser.detailsViewIcon", "icons/DetailsView.gif");
		changeDefault(table, "FileChooser.listViewIcon", "icons/ListView.gif");
		
		changeDefault(table, "FileView.directoryIcon", "icons/Directory.gif");
		changeDefault(table, "FileView.fileIcon", "icons/File.gif");
		changeDefault(table, "FileView.computerIcon", "icons/Computer.gif");
		changeDefault(table, "FileView.hardDriveIcon", "icons/HardDrive.gif");
		changeDefault(table, "FileView.floppyDriveIcon", "icons/FloppyDrive.gif");
		
		changeDefaultRaw(table, "OptionPane.errorIcon", new IconUIResource(AppxResource.Gfx.ERROR_ICON.icon()));
		changeDefaultRaw(table, "OptionPane.warningIcon", new IconUIResource(AppxResource.Gfx.WARNING_ICON.icon()));
		changeDefaultRaw(table, "OptionPane.informationIcon", new IconUIResource(AppxResource.Gfx.INFO_ICON.icon()));
		changeDefaultRaw(table, "OptionPane.questionIcon", new IconUIResource(AppxResource.Gfx.QUESTION_ICON.icon()));
		
		// UIDefaults looks up the UI delegate class by this name when a root pane is created.
		changeDefaultUI(table, "RootPaneUI", "view.AppxRootPaneUI");
	}
	
	private void changeDefaultRaw(UIDefaults table, String key, IconUIResource value)
	{
		table.remove(key);
		table.put(key, value);
	}
	
	private void changeDefaultUI(UIDefaults table, String key, String value)
	{
		table.remove(key);
		table.put(key, value);
	}

	
	private void changeDefault(UIDefaults table, String key, String value)
	{
		table.remove(key);
		table.put(key, LookAndFeel.makeIcon(WindowsLookAndFeel.class, value));
	}
	
	public void initialize()
	{
		// Registers the shared alt-key processor with the current focus manager each time this
		// look and feel is installed.
		KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventPostProcessor(AppxRootPaneUI.altProcessor);	
	}
}
