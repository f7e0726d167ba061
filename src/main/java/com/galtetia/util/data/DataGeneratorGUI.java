/*
 * Builds a Swing window for generating test records. The records are built from a data structure
 * chosen from the repository and resolved through the rule cache manager. connect() must run
 * first: it sets mgr and fills the data-structure box. load_rule() then turns the selected
 * structure into an editable tree table of master groups, detail groups and fields. generate()
 * reads that tree: it formats every field, fills in the length fields, and joins count records
 * with the chosen delimiter into the result area. The shared state is mgr, oracle and treeTable,
 * and generate() needs load_rule() to have built treeTable first.
 */
package com.galtetia.util.data;

import com.galtetia.common.Common;
import com.galtetia.common.database.CommonDatabase;
import com.galtetia.common.database.DBCommon;
import com.galtetia.common.database.DatabaseFactory;
import com.galtetia.common.exception.ISMException;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.NameValue;
import com.galtetia.common.util.Utility;
import com.galtetia.rule.cache.RuleCacheManager;
import com.galtetia.rule.entity.DataStructure;
import com.galtetia.rule.entity.Field;
import com.galtetia.rule.entity.FieldGroup;
import com.galtetia.rule.entity.data.Data;
import com.galtetia.rule.entity.data.Detail;
import com.galtetia.rule.entity.data.FieldGroupMap;
import com.galtetia.rule.exception.RuleInterfaceException;
import com.galtetia.rule.loader.dao.data.DataStructureDAO;
import com.galtetia.util.gui.JTreeTable;
import com.galtetia.util.gui.LookAndFeelHelper;
import com.galtetia.util.gui.TreeTableModelAdapter;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.event.WindowStateListener;
import java.nio.ByteBuffer;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;

/**
 * Data Generator using java swing
 */
public class DataGeneratorGUI extends JFrame implements WindowListener, WindowStateListener {

	private static final long serialVersionUID = 1L;
	private JSplitPane bodySplit = new JSplitPane();
	private JScrollPane bodyPane;
	private JTextField countField;
    JComboBox dataStructureBox;
	private JPanel footerPanel = new JPanel();
	private JComboBox resultTypeBox;

	private JPanel headerPanel = new JPanel();
	JComboBox headerBox;

	private JScrollPane resultScrollPane;

	private JComboBox delimiterBox;
	private JTextArea result_area;
	private JLabel result_label;
	private JComboBox templateBox;
	private String title = "ISM Data Generator V 2.1";
	private JTreeTable treeTable;
	protected RuleCacheManager mgr;
	/**
	 * Parallel arrays indexed together by resize(): panel i gets weight[i] percent of the window
	 * and a height cap of max_height[i], where 0 means no cap. comps can hold the three panels
	 * because their field initializers run earlier in declaration order.
	 */
	JComponent[] comps = { headerPanel, bodySplit, footerPanel };
	int[] max_height = { 50, 0, 50 };
	CommonDatabase oracle;
	int[] weight = { 10, 80, 10 };

	/**
	 * Sets up the rule cache and the repository connection, and loads the structure list only if
	 * the connection succeeds.
	 */
	public void connect() throws Exception {

		try {
			// A failure here is logged and rethrown, so no database work is attempted without a
			// cache manager.
			mgr = RuleCacheManager.getInstance("");
		} catch (ISMException ise) {
			DefaultLogger.logE(ise, "failed to init rule cache manager");
			throw ise;
		}
		DBCommon oraclecommon = new DBCommon();
		// The DBCommon built on the previous line is replaced by the "repository" resource
		// settings, which also pick the database type.
		oraclecommon = Common.getResourceDB("repository");
		oracle = DatabaseFactory.getDatabase(oraclecommon._DB_TYPE, oraclecommon, false);
		oracle.init(oraclecommon);
		oracle.connect();
		oracle.setAutoCommit(false);
		// When the connection fails, the method returns without calling load_data(), so the
		// data-structure box stays empty; the failure is logged only at verbose level.
		if (!oracle.isConnected()) {
			Exception exception = oracle.getException();
			if (exception != null) {
				if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
					DefaultLogger.logV("failed to connect to repository");
			}
			return;
		}
		load_data();
	}

	/**
	 * Common.init() must succeed before anything else, so a failure there exits with status 1.
	 */
	public static void main(String[] args) {
		try {
			Common.init();
		} catch (Exception e) {
			e.printStackTrace();
			System.exit(1);
		}
		DataGeneratorGUI gui = new DataGeneratorGUI();
		try {
			// Connection errors are only logged, so the window still opens and the user can see
			// it.
			gui.connect();
		} catch (Exception e) {
			DefaultLogger.logE(e, e.getMessage());
		}
		gui.setSize(800, 600);
		gui.setVisible(true);
	}

	public DataGeneratorGUI() {
		init();
	}

	/**
	 * Lays out three stacked rows: a header with the template, header and data selectors, a split
	 * body, and a footer with the generation options.
	 */
	public void init() {

		addComponentListener(new ComponentResizeListener(this));
		setTitle(title);
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		getContentPane().setLayout(new GridBagLayout());

		GridBagConstraints gridBagConstraints01 = new GridBagConstraints();
		JLabel template = new JLabel("template");
		template.setHorizontalTextPosition(SwingConstants.RIGHT);
		JLabel header = new JLabel("header");
		header.setHorizontalTextPosition(SwingConstants.RIGHT);
		JLabel data = new JLabel("data");
		data.setHorizontalTextPosition(SwingConstants.RIGHT);
		JCheckBox hd = new JCheckBox("");
		hd.setSelected(true);
		hd.addActionListener(new HtActionListener(this));
		JCheckBox dd = new JCheckBox("");
		dd.setSelected(true);
		dd.addActionListener(new DtActionListener(this));
		templateBox = new JComboBox();
		headerBox = new JComboBox();
		dataStructureBox = new JComboBox();
		JButton loadRule = new JButton("load");
		loadRule.addActionListener(new LoadRuleActionListener(this));
		GridBagLayout layout = new GridBagLayout();
		headerPanel.setLayout(layout);
		// This single constraints object is reused for every header and footer cell, so each
		// setting carries over to later add() calls until it is changed.
		GridBagConstraints gc = new GridBagConstraints();
		gc.gridx = 0;
		gc.weightx = 1;
		gc.fill = GridBagConstraints.HORIZONTAL;
		headerPanel.add(template, gc);
		// After the first cell at column 0, each following component goes to the next column of
		// the same row.
		gc.gridx = GridBagConstraints.RELATIVE;

		headerPanel.add(templateBox, gc);

		headerPanel.add(hd, gc);

		headerPanel.add(header, gc);
		headerPanel.add(headerBox, gc);

		headerPanel.add(dd, gc);
		headerPanel.add(data, gc);
		headerPanel.add(dataStructureBox, gc);

		headerPanel.add(loadRule, gc);

		headerPanel.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
		gridBagConstraints01.gridx = 0;
		gridBagConstraints01.gridwidth = 1;
		gridBagConstraints01.weightx = 1.0;
		gridBagConstraints01.weighty = 1.0;
		gridBagConstraints01.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints01.anchor = GridBagConstraints.NORTHWEST;
		// RELATIVE gridy stacks each add() below the previous one, so the content-pane order
		// (header, body, footer) is the row order.
		gridBagConstraints01.gridy = GridBagConstraints.RELATIVE;
		getContentPane().add(headerPanel, gridBagConstraints01);

		bodySplit.setOrientation(JSplitPane.VERTICAL_SPLIT);
		bodyPane = new JScrollPane();
		resultScrollPane = new JScrollPane();
		result_area = new JTextArea();
		resultScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		resultScrollPane.setViewportView(result_area);
		bodySplit.setTopComponent(bodyPane);
		bodySplit.setBottomComponent(resultScrollPane);
		// A resize weight of 1 gives all extra height to the tree-table pane, not to the result
		// area.
		bodySplit.setResizeWeight(1d);
		bodySplit.setOneTouchExpandable(true);
		gridBagConstraints01.fill = GridBagConstraints.BOTH;
		// With weighty 2 against 1 for the header and footer rows, the body takes twice their
		// share of spare vertical space.
		gridBagConstraints01.weighty = 2;
		bodySplit.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));

		getContentPane().add(bodySplit, gridBagConstraints01);

		// The footer reuses the same GridBagLayout instance as the header panel.
		footerPanel.setLayout(layout);

		JLabel rt = new JLabel("result data type");
		resultTypeBox = new JComboBox(new String[] { "byte array", "String" });
		JLabel cnt = new JLabel("count");
		countField = new JTextField();
		countField.setAlignmentX((float) 1.0);
		JButton g = new JButton("generate");
		g.addActionListener(new GenerateActionListener(this));
		result_label = new JLabel("saved as ");
		JLabel rd = new JLabel("record delimeter");
		// The item order here must match the index checks in generate(): 0 means no delimiter, 1
		// is LF, 2 is CR and 3 is LF followed by CR.
		delimiterBox = new JComboBox(new String[] { "", "LF", "CR", "LFCR" });
		gc.gridx = 0;
		gc.gridx = GridBagConstraints.RELATIVE;
		gc.weightx = 1.0;
		footerPanel.add(rt, gc);
		footerPanel.add(resultTypeBox, gc);
		footerPanel.add(cnt, gc);
		footerPanel.add(countField, gc);
		footerPanel.add(rd, gc);
		footerPanel.add(delimiterBox, gc);
		footerPanel.add(g, gc);
		footerPanel.add(result_label, gc);

		gridBagConstraints01.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints01.weighty = 1.0;

		getContentPane().add(footerPanel, gridBagConstraints01);

	}

	/**
	 * Sets preferred sizes as percentages of d. For a height of 600: the header gets 60, capped to
	 * 50; the body gets 480 with no cap; the footer gets 60, capped to 50.
	 */
	@Override
	public void resize(Dimension d) {

		for (int i = 0; i < comps.length; i++) {
			int w = (d.width * weight[i] / 100);
			int h = (d.height * weight[i] / 100);
			if (max_height[i] > 0 && h > max_height[i])
				h = max_height[i];
			comps[i].setPreferredSize(new Dimension(w, h));
			System.out.println(d.height + ":" + h + ", " + comps[i].getSize().height);
		}
		repaint();

	}

	/*
	 * @see java.awt.event.WindowListener#windowActivated(java.awt.event.WindowEvent )
	 */
	@Override
	public void windowActivated(WindowEvent arg0) {

	}

	/*
	 * @see java.awt.event.WindowListener#windowClosed(java.awt.event.WindowEvent )
	 */
	@Override
	public void windowClosed(WindowEvent arg0) {

	}

	/*
	 * @see
	 * java.awt.event.WindowListener#windowClosing(java.awt.event.WindowEvent)
	 */
	@Override
	public void windowClosing(WindowEvent arg0) {

	}

	/*
	 * @see
	 * java.awt.event.WindowListener#windowDeactivated(java.awt.event.WindowEvent )
	 */
	@Override
	public void windowDeactivated(WindowEvent arg0) {

	}

	/*
	 * @see
	 * java.awt.event.WindowListener#windowDeiconified(java.awt.event.WindowEvent )
	 */
	@Override
	public void windowDeiconified(WindowEvent arg0) {

	}

	/*
	 * @see
	 * java.awt.event.WindowListener#windowIconified(java.awt.event.WindowEvent)
	 */
	@Override
	public void windowIconified(WindowEvent arg0) {

	}

	/*
	 * @see java.awt.event.WindowListener#windowOpened(java.awt.event.WindowEvent )
	 */
	@Override
	public void windowOpened(WindowEvent arg0) {

	}

	/*
	 * @see
	 * java.awt.event.WindowStateListener#windowStateChanged(java.awt.event.WindowEvent)
	 */
	@Override
	public void windowStateChanged(WindowEvent arg0) {

	}

	/**
	 * Runs the generation and shows the result. Any exception from formatting or assembly is
	 * logged and reported in an error dialog rather than thrown.
	 */
	final void generate() {

		int count = 1;
		String s;
		// An empty or non-numeric count text makes parseInt throw, which is ignored, so the count
		// stays at 1.
		if ((s = countField.getText()) != null)
			try {
				count = Integer.parseInt(s);
			} catch (Exception e) {
			}

		System.out.println(treeTable.getModel().getClass().getName());
		TreeTableModelAdapter ttta = (TreeTableModelAdapter) treeTable.getModel();
		ComplexNameValueTreeTableModel model = (ComplexNameValueTreeTableModel) ttta.getModel();
		ComplexNameValue root = (ComplexNameValue) model.getRoot();
		try {

			// generate2 fills in and returns the same root object each time, so every entry
			// references one tree and every record carries the same bytes.
			ComplexNameValue[] values = new ComplexNameValue[count];
			byte[][] data = new byte[values.length][];
			for (int i = 0; i < count; i++) {

				values[i] = generate2(root);

			}
			// Each index maps to a fixed byte sequence. A selection outside 0 to 3 leaves
			// delimiter null.
			byte[] delimiter = null;
			if (delimiterBox.getSelectedIndex() == 0) {
				delimiter = new byte[0];

			}
			if (delimiterBox.getSelectedIndex() == 1) {
				delimiter = new byte[1];
				delimiter[0] = (byte) '\n';

			}
			if (delimiterBox.getSelectedIndex() == 2) {
				delimiter = new byte[1];
				delimiter[0] = (byte) '\r';

			}
			if (delimiterBox.getSelectedIndex() == 3) {
				delimiter = new byte[2];
				delimiter[0] = (byte) '\n';
				delimiter[1] = (byte) '\r';

			}
			// This total covers only the record bytes and does not include the delimiters.
			int length = 0;
			for (int i = 0; i < values.length; i++) {

				data[i] = getValue(values[i]);
				length += data[i].length;
			}
			if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
				DefaultLogger.logV("length : " + length);
			ByteBuffer bb = ByteBuffer.allocate(length);
			for (int i = 0; i < data.length; i++) {
				bb = Utility.put2(bb, data[i]);
				bb = Utility.put2(bb, delimiter);

			}
			show_result(Utility.getBytes(bb));

		} catch (Exception e) {
			DefaultLogger.logE(e, "failed to generate message");
			LookAndFeelHelper.showErrorDialog("failed to generate message", "Message Generation", this);

		}

	}

	/**
	 * Works in two passes. The first formats every leaf below each master group using that group's
	 * field delimiter. The second fills the length fields. The order matters because lengths are
	 * measured from formatted_value, which only the first pass sets.
	 */
	private ComplexNameValue generate2(ComplexNameValue root) throws Exception {

		try {
			for (int i = 0; i < root.children.length; i++) {
				ComplexNameValue g = (ComplexNameValue) root.children[i];
				NameValue[] nv = g.children;
				for (int j = 0; j < nv.length; j++) {
					ComplexNameValue g2 = (ComplexNameValue) nv[j];
					FieldGroup fg = mgr.getFieldGroup(g2.id);
					String rd = fg.getFieldDelimeter();
					getValue(g2, rd);
				}
			}
			// Lengths are computed only after all formatting is done, so the sizes they count are
			// final, apart from the length fields themselves.
			for (int i = 0; i < root.children.length; i++) {
				ComplexNameValue fg = (ComplexNameValue) root.children[i];
				NameValue[] nv = fg.children;
				for (int j = 0; j < nv.length; j++) {
					setLengths(root, (ComplexNameValue) nv[j]);
				}

			}

			return root;
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Writes the length fields among the leaves of fg, descending into nested groups.
	 */
	private void setLengths(ComplexNameValue root, ComplexNameValue fg) throws Exception {
		NameValue[] nv = fg.children;
		for (int j = 0; j < nv.length; j++) {
			ComplexNameValue r = (ComplexNameValue) nv[j];
			if (r.children != null) {
				setLengths(root, r);
				continue;
			}
			// Length type 0 stores the byte length of the whole tree under root, encoded into
			// r.length bytes.
			if (r.isLength == 0) {
				r.formatted_value = Utility.createLengthAsByte(getLength(root), r.length);
			}
			// Length type 1 stores the byte length of the group that directly contains the field.
			// Other values leave the formatted value unchanged.
			if (r.isLength == 1) {
				r.formatted_value = Utility.createLengthAsByte(getLength(fg), r.length);
			}
		}
	}

	/**
	 * Sums the formatted_value lengths of all leaves below cnv, recursing into subgroups. For
	 * example, leaves of 3 and 5 bytes plus a subgroup totalling 4 give 12. A leaf passed directly
	 * returns its own length.
	 */
	private int getLength(ComplexNameValue cnv) {
		NameValue[] children = cnv.children;
		if (children == null) {
			return cnv.formatted_value.length;
		} else {
			int length = 0;
			for (int i = 0; i < children.length; i++) {
				ComplexNameValue g2 = (ComplexNameValue) children[i];
				if (g2.children != null) {
					length = length + getLength(g2);
				} else {
					if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
						DefaultLogger.logV("add total length from " + g2.name);
					length += g2.formatted_value.length;
				}

			}
			return length;
		}

	}

	/**
	 * Joins the formatted bytes of every leaf below cnv in tree order, recursing into subgroups.
	 */
	private byte[] getValue(ComplexNameValue cnv) throws Exception {

		if (cnv.children == null) {
			// A bare leaf yields its raw value text, not its formatted_value.
			return cnv.value.toString().getBytes();
		} else {
			if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
				DefaultLogger.logT("getValue()" + cnv.children.getClass().getName());
			NameValue[] children = cnv.children;
			// The buffer starts at 4096 bytes and is reassigned from each put2 call, so the code
			// uses whatever buffer put2 returns.
			ByteBuffer bb = ByteBuffer.allocate(4096);
			for (int i = 0; i < children.length; i++) {
				ComplexNameValue g2 = (ComplexNameValue) children[i];

				if (g2.children != null) {
					byte[] v2 = getValue(g2);
					bb = Utility.put2(bb, v2);

				} else {
					bb = Utility.put2(bb, g2.formatted_value);
					if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
						DefaultLogger.log("buffer : [" + new String(Utility.getBytes(bb)) + "]");

				}
			}
			return Utility.getBytes(bb);

		}

	}

	/**
	 * Formats each leaf under cnv and stores the result in formatted_value, leaving value as
	 * entered. A nested group uses its own field delimiter instead of the parent's.
	 */
	private void getValue(ComplexNameValue cnv, String delimeter) throws Exception {

		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
			DefaultLogger.logT("getValue()" + cnv.children.getClass().getName());
		NameValue[] children = cnv.children;
		for (int i = 0; i < children.length; i++) {
			ComplexNameValue g2 = (ComplexNameValue) children[i];
			// A subgroup is formatted with its own group's delimiter, looked up by the id that
			// load_rule() stored.
			if (g2.children != null) {
				FieldGroup fg = mgr.getFieldGroup(g2.id);
				String rd = fg.getFieldDelimeter();
				getValue(g2, rd);
			} else {
				Object o = g2.value;
				byte[] data;
				if (g2.type == String.class) {
					data = o.toString().getBytes();
				} else if (g2.type == Date.class) {
					// A value typed into the table is text and is written as entered.
					String s = o instanceof Date ? Utility.getFormattedDate(g2.format, (Date) o) : String.valueOf(o);
					data = s.getBytes();
				} else if (g2.type == Double.class) {
					// An empty Double field formats as "0", which padding can widen with its fill
					// character.
					if (o == null) {
						o = "0";
					}
					data = o.toString().getBytes();
				} else if (g2.type == byte[].class) {
					// Binary fields must hold integer text. Anything else throws
					// NumberFormatException, which generate() turns into its error dialog.
					String string = (String) o;
					int value = Integer.parseInt(string);
					data = Utility.intToByteArray(value);
				} else {
					data = o.toString().getBytes();

				}
				// Padding to g2.length with fillchar happens only when the group has no field
				// delimiter, which gives fixed-width fields. With a delimiter, a field keeps its
				// natural width.
				if (delimeter == null || delimeter.length() == 0) {
					if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
						DefaultLogger.logV("delimeter is null. fill with fillchar " + g2.length + " " + data.length
								+ "[" + (char) g2.fillchar + "]");
					if (g2.alignment == 0)
						data = Utility.formatBytes(data, g2.length, (short) 0, (char) g2.fillchar);
					else
						data = Utility.formatBytes(data, g2.length, (short) 1, (char) g2.fillchar);
				}
				// The delimiter is appended after every field, including the last one in a group.
				// For example, with "," the value "AB" becomes "AB,".
				byte[] f = new byte[data.length + (delimeter == null ? 0 : delimeter.getBytes().length)];
				System.arraycopy(data, 0, f, 0, data.length);

				if (delimeter != null) {
					System.arraycopy(delimeter.getBytes(), 0, f, data.length, delimeter.getBytes().length);
				}

				g2.formatted_value = f;
				if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
					DefaultLogger.logV("formatted value [" + new String(g2.formatted_value) + "]");

			}
		}
	}

	/**
	 * Fills the data-structure box with every structure id listed by the repository, each resolved
	 * through the rule cache.
	 */
	private void load_data() {

		DataStructureDAO dao = new DataStructureDAO(oracle);
		DataStructure[] dss = null;
		try {
			String[] ids = dao.getList();
			dss = new DataStructure[ids.length];
			for (int i = 0; i < ids.length; i++) {
				dss[i] = mgr.getDataStructure(ids[i]);
			}

			dataStructureBox.setModel(new DataStructureComboBoxModel(dss));

		} catch (Exception e) {
			// On any failure the stack trace is printed and the box keeps its previous model.
			e.printStackTrace();
		}

	}

	/**
	 * Builds root → data → one master per Data entry. Each master holds its fields followed by its
	 * detail groups, and each detail holds its own fields.
	 */
	final void load_rule() throws Exception {

		ComplexNameValue root = new ComplexNameValue("root", "");
		// If the box is disabled or nothing is selected, the root gets no children and the table
		// shows an empty tree.
		if (dataStructureBox.isEnabled() && dataStructureBox.getSelectedIndex() != -1) {
			ComplexNameValue data = new ComplexNameValue("data", "");
			root.addChild(data);
			DataStructureComboBoxModel dataStructureComboBoxModel = (DataStructureComboBoxModel) dataStructureBox.getModel();
			Object item = dataStructureComboBoxModel.getItem(dataStructureBox.getSelectedIndex());
			DataStructure ds = (DataStructure) item;

			data.id = ds.getId();

			String name = ds.getName();
			String id = ds.getId();
			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
				DefaultLogger.logN("data structure id : " + id + ":" + name);
			Data[] rds = ds.getData();
			for (int j = 0; j < rds.length; j++) {
				String mid = rds[j].getMasterFieldGroupId();
				FieldGroup group = mgr.getFieldGroup(mid);
				name = group.getFieldGroupName();
				if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
					DefaultLogger.logN("master id : " + mid + ":" + name);
				ComplexNameValue master = new ComplexNameValue("master", name);
				master.id = mid;
				data.addChild(master);
				ComplexNameValue[] fields = loadFields(mid);

				for (int i = 0; i < fields.length; i++) {
					master.addChild(fields[i]);
				}
				Detail[] details = rds[j].getDetail();
				// A null detail array means the master has no detail groups.
				for (int k = 0; details != null && k < details.length; k++) {
					String did = details[k].getDetailId();
					group = mgr.getFieldGroup(did);
					name = group.getFieldGroupName();
					if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
						DefaultLogger.logN("detail id : " + did + ":" + name);
					ComplexNameValue detail = new ComplexNameValue("detail", name);
					detail.id = did;
					master.addChild(detail);
					fields = loadFields(did);
					for (int i = 0; i < fields.length; i++) {
						detail.addChild(fields[i]);
					}
				}

			}

		}

		// Each call builds a new table and model that replace the previous ones, discarding any
		// values entered before.
		treeTable = new JTreeTable(new ComplexNameValueTreeTableModel(root));
		treeTable.setDefaultRenderer(Boolean.class, new CheckBoxCellRenderer());
		treeTable.setDefaultEditor(Boolean.class, new CheckBoxCellEditor(treeTable));
		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
			DefaultLogger.logN("editor : " + treeTable.getDefaultEditor(String.class));
		bodyPane.setViewportView(treeTable);

	}

	/**
	 * Turns the fields of a group into leaf nodes: resolves each field, maps its type code to a
	 * Java type and a default fill character, and copies its length and alignment.
	 */
	private ComplexNameValue[] loadFields(String fieldGroupId) throws RuleInterfaceException {
		FieldGroup group;
		group = mgr.getFieldGroup(fieldGroupId);
		FieldGroupMap[] fms = group.getFields();
		Field[] fields = new Field[fms.length];
		for (int i = 0; i < fields.length; i++) {
			fields[i] = mgr.getField(fms[i].getFieldId());
		}

		ComplexNameValue[] fields2 = new ComplexNameValue[fields.length];
		for (int i = 0; i < fields.length; i++) {

			// Every field starts with an empty string, which the user edits in the table.
			String o = "";

			int type = fields[i].getType();
			byte fill = fields[i].getFillChar();
			fields2[i] = new ComplexNameValue(fields[i].getName(), o);
			// A fill value of 0 means none was set, so a per-type default applies: a space for
			// codes 0 and 2, '0' for code 1, and '2' for code 3 and other codes.
			switch (type) {
			case 0:
				fields2[i].type = String.class;
				fields2[i].fillchar = (byte) (fill == 0 ? ' ' : fill);
				break;
			case 1:
				if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
					DefaultLogger.logV("found number type " + fields2[i].name);
				fields2[i].fillchar = (byte) (fill == 0 ? '0' : fill);
				fields2[i].type = Double.class;
				break;
			case 2:
				fields2[i].type = Date.class;
				fields2[i].fillchar = (byte) (fill == 0 ? ' ' : fill);

				break;
			// Binary fields get no fill character because intToByteArray produces their bytes.
			case 3:
				fields2[i].type = byte[].class;
				break;
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			default:
				fields2[i].type = String.class;
				fields2[i].fillchar = (byte) (fill == 0 ? '2' : fill);
				break;

			}

			fields2[i].length = fields[i].getLength();
			// The length-field type comes from the group's field mapping, so the same field can
			// behave differently in different groups.
			fields2[i].isLength = fms[i].getLengthFieldType();
			fields2[i].alignment = fields[i].getAlignType();

		}
		return fields2;
	}

	/**
	 * Flips the combo's enabled state, and load_rule() checks that state before including the data
	 * structure.
	 */
	void setEnabled(JComboBox combo) {

		boolean enabled = !combo.isEnabled();
		combo.setEnabled(enabled);

	}

	/**
	 * Shows the bytes wrapped in brackets, decoded with the platform default charset, on standard
	 * output and in the result area.
	 */
	private void show_result(byte[] data) {

		System.out.println("[" + new String(data) + "]");
		result_area.setText("[" + new String(data) + "]");
		resultScrollPane.setVisible(true);
	}
}
