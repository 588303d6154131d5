package start;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.Window;
import java.net.URL;

/**
 * The splash screen: a borderless window showing the splash image, with a status
 * line at the bottom. It is shown as soon as it is created, centred on its owner
 * (the invisible SplashWindowFrame, already centred on the configured monitor).
 */
public class SplashWindowShow extends Window
{
    private static final long serialVersionUID = 1L;

    private Image splashIm;
    private String statusText = "";

    public SplashWindowShow(Frame owner, Image splashIm)
    {
        super(owner);
        this.splashIm = splashIm;

        // splash.png is not in the working directory: use the copy shipped in the jar
        if (splashIm == null || splashIm.getWidth(null) <= 0)
        {
            URL url = SplashWindowShow.class.getResource("/splash.png");
            if (url != null)
            {
                this.splashIm = Toolkit.getDefaultToolkit().getImage(url);
                MediaTracker mt = new MediaTracker(this);
                mt.addImage(this.splashIm, 0);
                try
                {
                    mt.waitForID(0);
                }
                catch (InterruptedException e)
                {
                }
            }
        }

        int w = 400, h = 250;
        if (this.splashIm != null && this.splashIm.getWidth(null) > 0)
        {
            w = this.splashIm.getWidth(null);
            h = this.splashIm.getHeight(null);
        }
        setSize(w, h);
        setLocation(owner.getX() + (owner.getWidth() - w) / 2, owner.getY() + (owner.getHeight() - h) / 2);
        setVisible(true);
        toFront();
    }

    public void setStatusText(String s)
    {
        statusText = s == null ? "" : s;
        repaint();
    }

    @Override
    public void update(Graphics g)
    {
        paint(g);
    }

    @Override
    public void paint(Graphics g)
    {
        if (splashIm != null && splashIm.getWidth(null) > 0)
            g.drawImage(splashIm, 0, 0, this);
        else
        {
            g.setColor(Color.white);
            g.fillRect(0, 0, getWidth(), getHeight());
        }

        // status line along the bottom edge
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 11));
        FontMetrics fm = g.getFontMetrics();
        int lineH = fm.getHeight() + 4;
        g.setColor(new Color(240, 240, 240));
        g.fillRect(0, getHeight() - lineH, getWidth(), lineH);
        g.setColor(Color.black);
        g.drawString(statusText, 6, getHeight() - 2 - fm.getDescent());
    }
}
