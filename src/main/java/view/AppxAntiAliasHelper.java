/*
 * Switches a Graphics2D to antialiased, quality rendering around a paint and then puts back the
 * earlier hints, but only while antialiasing is enabled. adjustGraphics and restoreGraphics must
 * be called in pairs on the same graphics, because the saved hints are kept in fields between the
 * two calls.
 */
package view;

import java.awt.Graphics2D;
import java.awt.RenderingHints;

public final class AppxAntiAliasHelper 
{
	private Object saveAntiAliasing;
	private Object saveRendering;

	private boolean antiAlias = false;

	public void setAntiAlias(boolean b) { this.antiAlias = b; }
	public boolean isAntiAlias()
	{
		return this.antiAlias;
	}

	public void adjustGraphics(Graphics2D g2)
	{
		if ( this.antiAlias )
		{
			this.saveAntiAliasing = g2.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			this.saveRendering = g2.getRenderingHint(RenderingHints.KEY_RENDERING);
			g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		}
	}

	public void restoreGraphics(Graphics2D g2)
	{
		if ( this.antiAlias )
		{
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, this.saveAntiAliasing);
			// The saved hints are cleared after use so that the next adjustGraphics captures fresh
			// ones.
			this.saveAntiAliasing = null;
			g2.setRenderingHint(RenderingHints.KEY_RENDERING, this.saveRendering);
			this.saveRendering = null;
		}
	}

}
