/*
 * A button labelled with its day number that, when clicked, passes that number to each registered
 * DaySelectionListener in the order they were added.
 */
package view;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;

public class DayButton extends JButton implements ActionListener {
	private static final long serialVersionUID = -7060409764274754256L;
	private int day;
    /**
     * Created on the first add, so it is null until then; actionPerformed and
     * removeDaySelectionListener check for that.
     */
    private Vector<DaySelectionListener> listeners;
    
    public void actionPerformed(ActionEvent e) {
        if (listeners != null) {
            for (int i=0; i<listeners.size(); i++) {
                listeners.elementAt(i).daySelected(day);
            }
        }
    }
    
    public void addDaySelectionListener(DaySelectionListener l) {
        if (listeners == null) {
            // Starts with room for one listener and grows by one at a time.
            listeners = new Vector<DaySelectionListener>(1, 1);
        }
        listeners.addElement(l);
    }
    
    public DayButton(int d) {
        super(new Integer(d).toString());
        day = d;
        addActionListener(this);
    }
    
    public void removeAllListeners() {
        listeners.removeAllElements();
    }
    
    public void removeDaySelectionListener(DaySelectionListener l) {
        if (listeners != null) {
            listeners.removeElement(l);
        }
    }
    
}
