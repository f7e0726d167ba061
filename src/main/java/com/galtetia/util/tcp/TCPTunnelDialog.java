/*
 * Swing tool that relays TCP connections from a local port to a remote host and logs the traffic
 * in two tables. The constructor builds the window and then blocks on a modal `InputDialog`. Its
 * OK calls `configure`, which stores the endpoints and starts `run` on a new thread. `run` listens
 * on the local port and opens one outbound socket per accepted client. Two `StreamToTableThread`s
 * then copy the two directions, each feeding one table. Closing the dialog closes the listening
 * socket, which ends the accept loop; the static `isMain` decides whether closing also ends the
 * JVM.
 */
package com.galtetia.util.tcp;

import com.galtetia.util.gui.TableAdapter;
import com.galtetia.util.gui.TableSorter;

import java.awt.Container;
import java.awt.Frame;
import java.net.ServerSocket;
import java.net.Socket;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.table.TableColumn;

public class TCPTunnelDialog extends JDialog implements Runnable {
	private static final long serialVersionUID = -334782275788119321L;

	/**
	 * Standalone entry point: `isMain` makes closing the tunnel or cancelling input exit the
	 * process.
	 */
	public static void main(String[] args) {
		TCPTunnelDialog dialog = new TCPTunnelDialog(new JFrame(), true);
		isMain = true;
		dialog.show();
	}

	/**
	 * `initComponents` must run first because `init` fills the panes it creates. Index 3 selects
	 * the Windows look and feel. The constructor returns only after the modal input dialog closes.
	 */
	public TCPTunnelDialog(Frame parent, boolean modal) {
		super(parent, modal);
		initComponents();
		setLookAndFeel(3);
		init();
	}

	/**
	 * Walks up the container chain to the nearest `Frame`, or returns null if there is none.
	 */
	private Frame getFrame() {
		Container owner = this.getParent();

		while (owner != null && !(owner instanceof Frame)) {
			owner = owner.getParent();
		}

		return ((owner instanceof Frame)) ? (Frame)owner : null;
	}

        /**
         * The fields are written before `start`, so the new thread sees them. Each call starts
         * another listener thread.
         */
        public void configure(int fromPort, String toHost, int toPort) {
		this.fromPort = fromPort;
		this.toPort = toPort;
		this.toHost = toHost;
		
		new Thread(this).start();
	}

	/**
	 * Accepts clients forever. Failing to bind the port ends the whole JVM with status 1, even
	 * when embedded.
	 */
	public void run() {
		ServerSocket ss = null;

		try {
            ss = new ServerSocket(fromPort);
            // Published through the volatile field so `closeServer`, called from the event thread,
            // can close it.
            serverSocket = ss;
        } catch(Exception e) {
            System.exit(1);
        }

		// The loop ends only when the listening socket is closed with the dialog.
		while (true) {
			try {
				fromLabel.setText("Listening for connections on port " + fromPort + " ...");
                // Blocks until a client connects; closing the socket from `closeServer` makes this
                // throw.
                Socket s = ss.accept();
                Socket st;
                try {
                    // If the target refuses, the accepted client is closed and the error is shown,
                    // but listening continues.
                    st = new Socket(toHost, toPort);
                } catch (java.io.IOException e) {
                    s.close();
                    throw e;
                }
				toLabel.setText("Tunnelling port " + fromPort + " to port " + toPort +
							" on host " + toHost + " ...");

                // Client-to-target traffic is logged in `fromTable`, target-to-client traffic in
                // `toTable`.
                new StreamToTableThread(s.getInputStream(), st.getOutputStream(), fromTable).start();
                new StreamToTableThread(st.getInputStream(), s.getOutputStream(), toTable).start();
			}
			catch (Exception e) {
				// A closed listener means a deliberate shutdown, so the loop ends without showing
				// an error.
				if (ss.isClosed()) {
					break;
				}
                        	showMessage("에러", "Ouch! [See console for details]: " + e.getMessage(), JOptionPane.ERROR_MESSAGE);
	            		e.printStackTrace();
			}
		}
	}

	/**
	 * 테이블의 모든 행을 삭제한다.
	 *
	 */
	final void clear () {
		// The casts rely on `createTable` wrapping a `TableAdapter` in a `TableSorter`.
		TableSorter sorter	= (TableSorter)fromTable.getModel();
		TableAdapter model	= (TableAdapter)sorter.getModel();
		model.removeAllRows();
			
		sorter	= (TableSorter)toTable.getModel();
		model	= (TableAdapter)sorter.getModel();
		model.removeAllRows();
	}

	void clearButtonActionPerformed(java.awt.event.ActionEvent evt) {
		this.clear();
	}

	/** Closes the dialog */
	final void close () {
		// The listener is closed before exiting or disposing, so the accept thread leaves its
		// loop.
		closeServer();
		if (isMain) {
			System.exit(0);
		}
		
		setVisible(false);
		dispose();
	}

	void closeButtonActionPerformed(java.awt.event.ActionEvent evt) {
		this.close();
	}

	/** Closes the dialog */
	final void closeDialog (java.awt.event.WindowEvent evt) {
		// Window close stops the listener but never exits the JVM.
		closeServer();
		setVisible(false);
		dispose();
	}

	/** 작업테이블을 생성한다. */
	private JTable createTable () {
		JTable table = new JTable();
		TableSorter sorter = new TableSorter();
                // `columns` is an instance initializer, so it is set before the constructor calls
                // `init`. The `getColumn` lookups below must match its header names exactly.
                TableAdapter adapter = new TableAdapter(columns);
                adapter.setEditableColumn(1);
                sorter.setModel(adapter);
                sorter.addMouseListenerToHeaderInTable(table);

                table.setModel(sorter);
                table.setColumnSelectionAllowed(true);
                table.setShowHorizontalLines(false);
                table.setShowVerticalLines(false);

                TableColumn column = table.getColumn("길이");
                column.setPreferredWidth(50);

                column = table.getColumn("데이터");
                column.setPreferredWidth(300);

                return table;
	}

	/**
	 * 분할창 위치 변경 시 처리
	 */
	void fromSplitPaneComponentMoved(java.awt.event.ComponentEvent evt) {
		this.showPosition();
	}

	/**
	 * 분할창 위치 변경 시 처리
	 */
	void fromSplitPaneComponentResized(java.awt.event.ComponentEvent evt) {
		this.showPosition();
	}

	/**
	 * 초기화를 수행한다.
	 *
	 */
	private void init () {
		//테이블을 설정한다.
		fromTable = this.createTable();
		// Both tables are built the same way; only their scroll panes differ.
		fromTablePane.setViewportView(fromTable);

		toTable = this.createTable();
		toTablePane.setViewportView(toTable);

		//윈도우의 크기를 설정한다.
		this.pack();
		// The fixed size overrides the packed one, and the proportional dividers are set after the
		// dialog has that size.
		this.setSize(540, 459);

		fromSplitPane.setDividerLocation(0.5);
		toSplitPane.setDividerLocation(0.5);
		mainSplitPane.setDividerLocation(0.5);
		// Blocks here until the modal input dialog closes.
		this.showInputDialog();

	}

	private void initComponents () {//GEN-BEGIN:initComponents
		jPanel1 = new javax.swing.JPanel();
		clearButton = new javax.swing.JButton();
		closeButton = new javax.swing.JButton();
		jPanel2 = new javax.swing.JPanel();
		fromLabel = new javax.swing.JLabel();
		toLabel = new javax.swing.JLabel();
		mainSplitPane = new javax.swing.JSplitPane();
		fromPane = new javax.swing.JScrollPane();
		fromSplitPane = new javax.swing.JSplitPane();
		fromTablePane = new javax.swing.JScrollPane();
		jScrollPane2 = new javax.swing.JScrollPane();
		fromArea = new javax.swing.JTextArea();
		toPane = new javax.swing.JScrollPane();
		toSplitPane = new javax.swing.JSplitPane();
		toTablePane = new javax.swing.JScrollPane();
		jScrollPane4 = new javax.swing.JScrollPane();
		toArea = new javax.swing.JTextArea();

		setTitle("TCP Tunnel");
		addWindowListener(new DialogWindowCloseListener(this));

		clearButton.setText("지우기");
		clearButton.addActionListener(new ClearButtonActionListener(this));

		jPanel1.add(clearButton);

		closeButton.setText("닫기");
		closeButton.addActionListener(new CloseButtonActionListener(this));

		jPanel1.add(closeButton);

		getContentPane().add(jPanel1, java.awt.BorderLayout.SOUTH);

		jPanel2.setLayout(new java.awt.GridLayout());

		fromLabel.setText("From");
		jPanel2.add(fromLabel);

		toLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
		toLabel.setText("From");
		jPanel2.add(toLabel);

		getContentPane().add(jPanel2, java.awt.BorderLayout.NORTH);

		// Only this split pane has a component listener; moving or resizing it calls
		// `showPosition`.
		fromSplitPane.setDividerLocation(50);
		fromSplitPane.setDividerSize(5);
		fromSplitPane.setOrientation(javax.swing.JSplitPane.VERTICAL_SPLIT);
		fromSplitPane.setResizeWeight(0.1);
		fromSplitPane.addComponentListener(new DialogComponentListener(this));

		fromSplitPane.setLeftComponent(fromTablePane);

		jScrollPane2.setViewportView(fromArea);

		fromSplitPane.setRightComponent(jScrollPane2);

		fromPane.setViewportView(fromSplitPane);

		mainSplitPane.setLeftComponent(fromPane);

		toSplitPane.setOrientation(javax.swing.JSplitPane.VERTICAL_SPLIT);
		toSplitPane.setLeftComponent(toTablePane);

		jScrollPane4.setViewportView(toArea);

		toSplitPane.setRightComponent(jScrollPane4);

		toPane.setViewportView(toSplitPane);

		mainSplitPane.setRightComponent(toPane);

		getContentPane().add(mainSplitPane, java.awt.BorderLayout.CENTER);

		pack();
	}//GEN-END:initComponents

	/** 운영체제에 따른 시각설정을 한다. */
	private void setLookAndFeel (int type) {
		// `setLookAndFeel` indexes this array. Any failure, including a missing look and feel, is
		// ignored and the current one stays.
		String look[] =
		{
			"com.sun.java.swing.plaf.mac.MacLookAndFeel",
			"javax.swing.plaf.metal.MetalLookAndFeel",
			"com.sun.java.swing.plaf.motif.MotifLookAndFeel",
			"com.sun.java.swing.plaf.windows.WindowsLookAndFeel"
		};

		try {
			UIManager.setLookAndFeel(look[type]);

			//LAF변경 후 적용시킨다.
			SwingUtilities.updateComponentTreeUI(this);
		}
		catch (Exception ex) {
		}
	}

	private void showInputDialog() {
		// The dialog is modal and owned by the nearest frame, so `show` waits for OK or Cancel.
		InputDialog dialog = new InputDialog(this.getFrame(), true, this);
		dialog.pack();
		dialog.setSize(350, 175);
		dialog.setLocationRelativeTo(this);
		dialog.show();
	}

	private void showMessage (String title,
	String message,
	int messageType) {
		JOptionPane pane = new JOptionPane(message, messageType, 
				JOptionPane.YES_NO_OPTION);
		JDialog dialog = pane.createDialog(this, title);
		dialog.show();
	}

	/** 위치정보를 보여준다. */
	private void showPosition () {

	}

	/**
	 * Static and shared with `InputDialog`, whose `close` checks it too.
	 */
	public static boolean isMain = false;
	TableAdapter adapter;
	JFileChooser chooser;
	// Variables declaration - do not modify//GEN-BEGIN:variables
	private javax.swing.JButton clearButton;
	private javax.swing.JButton closeButton;
	private javax.swing.JTextArea fromArea;
	private javax.swing.JLabel fromLabel;
	private javax.swing.JScrollPane fromPane;
	private javax.swing.JSplitPane fromSplitPane;
	private javax.swing.JTable fromTable;
	private javax.swing.JScrollPane fromTablePane;
	private javax.swing.JPanel jPanel1;
	private javax.swing.JPanel jPanel2;
	private javax.swing.JScrollPane jScrollPane2;
	private javax.swing.JScrollPane jScrollPane4;
	private javax.swing.JSplitPane mainSplitPane;
	private javax.swing.JTextArea toArea;
	private javax.swing.JLabel toLabel;
	private javax.swing.JScrollPane toPane;
	private javax.swing.JSplitPane toSplitPane;
	private javax.swing.JTable toTable;
	private javax.swing.JScrollPane toTablePane;
	// End of variables declaration//GEN-END:variables

	String[] columns = { "길이", "데이터"};
	
	int fromPort;
	int toPort;
	String toHost;

	/**
	 * Null until `run` has bound the port.
	 */
	private volatile ServerSocket serverSocket;

	private void closeServer() {
		// Read once into a local so the null check and `close` use the same socket.
		ServerSocket ss = serverSocket;
		if (ss != null) {
			try {
				ss.close();
			} catch (java.io.IOException e) {
			}
		}
	}

	//로깅 테이블 정렬 처리
	TableSorter sorter;
}
