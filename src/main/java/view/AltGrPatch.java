package view;

import java.awt.event.ActionEvent;

import javax.swing.text.DefaultEditorKit;
import javax.swing.text.JTextComponent;
import javax.swing.text.Keymap;
import javax.swing.text.TextAction;

/**
 * Internationalization fix for JTextComponent.<br>
 * While the default keymap doesn't seem to distinguish
 * between ALT and ALT-GR keypresses,
 * both being returned as ALT_MASK, it seems that JTextComponent's default
 * action (DEFAULT_KEYMAP ) does so, causing royal suffering when
 * national keyboards are used.<br>
 * This should fix this problem. Just "require" this class somewhere and
 * all text component functionality will be intercepted and modified.
 */
public final class AltGrPatch
{
	/**
	 * Runs once, when the class is loaded. It replaces the default action of the shared default
	 * keymap, so every text component using that keymap is affected.
	 */
	static
	{
		Keymap map = JTextComponent.getKeymap(JTextComponent.DEFAULT_KEYMAP);
		if (map != null)
		{
			map.setDefaultAction(new AltGrPatch.DefaultKeyTypedAction());
		}
		else
		{
			// Default keymap doesn't exist, patching not possible.
			System.err.println("Default keymap doesn't exist, patch not applied");
		}
	}

	/// Fix for DefaultEditorKit.DefaultKeyTypedAction

	static class DefaultKeyTypedAction extends TextAction
	{
		private static final long serialVersionUID = 5075269547332301947L;

		public DefaultKeyTypedAction()
		{
			super(DefaultEditorKit.defaultKeyTypedAction);
		}

		public void actionPerformed(ActionEvent e)
		{
			JTextComponent target = this.getTextComponent(e);
			if ((target != null) && (e != null))
			{
				if (target.isEnabled() && target.isEditable())
				{
					String content = e.getActionCommand();
					int mod = e.getModifiers();
					// Plain Alt chords are dropped so they stay shortcuts. Alt together with Ctrl
					// is still typed, which lets Alt-Gr characters through when they carry both
					// masks.
					if   ((content != null) && (content.length() > 0) &&
						  ((mod & ActionEvent.ALT_MASK) == 0 || (mod & ActionEvent.CTRL_MASK) != 0))
					{
						char c = content.charAt(0);
						// Control characters below space, and DEL, are never inserted.
						if ((c >= 0x20) && (c != 0x7F))
							target.replaceSelection(content);
					}
				}
			}
		}
	}
}
