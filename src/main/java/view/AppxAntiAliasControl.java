/*
 * Lets a control's antialiased painting be turned on and queried.
 */
package view;

public interface AppxAntiAliasControl
{
	public abstract void setAntiAlias(boolean b);
	public abstract boolean isAntiAlias();
}
