/*
 * A Swing window that shows client build details, the server process ID, paths and JVM memory
 * figures in a two-column table, and keeps the memory rows current. showIt builds the table,
 * records where the memory rows begin and starts a Swing Timer. Each timer tick, like each press
 * of the button, calls actionPerformed. That method requests garbage collection, reformats the
 * three memory numbers, writes them into the same rows and logs them to standard error. showIt
 * must run before actionPerformed, because only showIt sets the runtime, formatter and model
 * fields that actionPerformed reads.
 */
package view;

import doc.CompileDate;
import doc.Globals;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.NumberFormat;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.Timer;
import javax.swing.table.TableModel;

/**
 * The <b>AboutDialog</b> is just that - it's the about dialog and the
 * low-tech debugger for ClientDev.
 */
public final class AboutDialog extends JFrame
	implements ActionListener
{
	private static final long serialVersionUID = -7643630549222904280L;

	public static final String clientVersion = "5.3.0a";
	public static final String clientVersionNum = "050300.15";

	private String serverPid = "Unknown";
	private JTable jt;

	private Runtime rt;
	private NumberFormat nf;
	private TableModel tm;

	/**
	 * Row index of the "Memory - Allocated" row. The used and free rows are read at +1 and +2, so
	 * these three rows must stay together and in this order.
	 */
	private int memoryInfoStartSlot;
	private String totalMem, usedMem, freeMem;


	/**
	 * Constructs a named AboutDialog.
	 *  @param title  the window title to display
	 */
	public AboutDialog(String title)
	{
		super(title);

		this.setVisible(false);

		return;
	}

	/**
	 * Sets the server process ID.
	 *  @param newValue  the new PID
	 */
	public void setServerPid(String newValue)
	{
		// The PID is also stored under the "lastPid" option, not just in the field that showIt
		// displays.
		Globals.setOptionValue("lastPid", newValue);
		this.serverPid = newValue;
	}

	/**
	 * Show the dialog.
	 */
	public void showIt()
	{
		// Nine rows match the nine labels filled below, so adding a row means enlarging this
		// array.
		String[][] data = new String[9][2];
		String[] names = { "Label", "Value" };
		int slot;

		// Create data
		slot = 0;
		data[slot][0] = new String("Client Version");		data[slot][1] = clientVersion;
		slot++;
		data[slot][0] = new String("Client Build");			data[slot][1] = clientVersionNum;
		slot++;
		data[slot][0] = new String("Client Compiled");		data[slot][1] = CompileDate.getCompileDate();
		slot++;
		data[slot][0] = new String("Server Process");		data[slot][1] = this.serverPid;
		slot++;
		data[slot][0] = new String("Client Path");			data[slot][1] = System.getProperty("user.dir");
		slot++;
		data[slot][0] = new String("Cache Path");			data[slot][1] = Globals.getOptionValueString("cachePath");
		slot++;
		data[slot][0] = new String("Memory - Allocated");	data[slot][1] = NumberFormat.getInstance().format(Runtime.getRuntime().totalMemory());
		// Slot is 6 at this point, so the memory rows are 6, 7 and 8.
		this.memoryInfoStartSlot = slot;
		slot++;
		// Used memory is allocated minus free. For example, 64,000,000 allocated and 24,000,000
		// free give 40,000,000.
		data[slot][0] = new String("Memory - In Use");		data[slot][1] = NumberFormat.getInstance().format(Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory());
		slot++;
		data[slot][0] = new String("Memory - Free");		data[slot][1] = NumberFormat.getInstance().format(Runtime.getRuntime().freeMemory());

		// Create layout
		getContentPane().setLayout(new BorderLayout());

		// Create table and put in panel
		this.jt = new JTable(data, names);
		this.jt.setRowSelectionAllowed(false);
		this.jt.setColumnSelectionAllowed(false);
		this.jt.setCellSelectionEnabled(false);
		this.jt.clearSelection();

		JScrollPane js = new JScrollPane(this.jt);
		getContentPane().add("Center", js);

		// Add check now button
		JButton snap = new JButton("Check Memory Now");
		snap.addActionListener(this);
		getContentPane().add("South", snap);

		setSize(300, 200);
		setVisible(true);

		System.err.println("Memory Allocation: " +
						   "Allocated=" + data[this.memoryInfoStartSlot][1] +
						   ", " + "used=" + data[this.memoryInfoStartSlot+1][1] +
						   ", " + "free=" + data[this.memoryInfoStartSlot+2][1]);

		// These fields are assigned only here, so actionPerformed depends on showIt having run
		// first.
		this.rt = Runtime.getRuntime();
		this.nf = NumberFormat.getInstance();
		this.tm = this.jt.getModel();

		// The option is taken as seconds. A value of 30 gives a 30,000 ms delay, and each tick
		// calls actionPerformed on this dialog.
		final Timer memoryTimer = new Timer(Globals.getOptionValueInteger("memoryCheckTimer") * 1000, this);
        memoryTimer.start();
		// the updates end when the dialog is closed
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				memoryTimer.stop();
			}
		});

		return;
	}

	/**
	 * Redo memory data.
	 */
	public void actionPerformed(ActionEvent e)
	{
		// Collection is requested before sampling, so the figures are taken after a collection
		// attempt.
		this.rt.gc();

		this.totalMem = this.nf.format(this.rt.totalMemory());
		this.usedMem = this.nf.format(this.rt.totalMemory() - this.rt.freeMemory());
		this.freeMem = this.nf.format(this.rt.freeMemory());

		// Column 1 is the Value column, and the rows come from memoryInfoStartSlot as set in
		// showIt.
		this.tm.setValueAt(this.totalMem, this.memoryInfoStartSlot, 1);
		this.tm.setValueAt(this.usedMem, this.memoryInfoStartSlot + 1, 1);
		this.tm.setValueAt(this.freeMem, this.memoryInfoStartSlot + 2, 1);

		repaint();

		System.err.println("Memory Allocation: " +
						   "allocated=" + this.totalMem +
						   ", " + "used=" + this.usedMem +
						   ", " + "free=" + this.freeMem);

		return;
	}

	/**
	 * Cons up about dialog with default title.
	 */
	public AboutDialog()
	{
		this("About APPX");
	}
}
