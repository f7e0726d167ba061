/*
 * Swing panel for editing the server elements (a host and port pair each) in the XML file named by
 * the monitor.conf system property. The upper half of a vertical split holds a table of servers;
 * the lower half holds host and port fields with Clear, Save and Remove buttons. display rebuilds
 * the table from the file through reloadServers and loadServers. save appends a server element and
 * calls addWorker on MonitorClient.tcpSubscriber. remove deletes matching elements and calls
 * removeWorker. clear and showServer switch the buttons between entering a new server and removing
 * a shown one.
 */
package com.galtetia.util.monitor.gui;

import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.XMLUtil;
import com.galtetia.util.gui.LookAndFeelHelper;
import com.galtetia.util.monitor.bean.ServerBean;
import com.galtetia.util.monitor.subscriber.TCPSub;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ConfigServerPanel extends javax.swing.JPanel{

	private JButton addButton;
	private JPanel buttonPanel;
	private JPanel detailPanel;
	private JTextField hostField;
	private JLabel hostLabel;
	private JLabel jLabel1;
	private JPanel jPanel1;
	private JSplitPane jSplitPane1;
	private JTextField portField;
	private JLabel portLabel;
	private JButton removeButton;
	private JButton saveButton;
	private JScrollPane serverListScrollPane;
	/**
	 * Column titles taken from the message bundle in the constructor, so
	 * MonitorClient.messageBundle must be set before this panel is built.
	 */
	private String[] serverTableHeaders;

	/**
	 * Replaced by each loadServers call; table row i is built from servers[i].
	 */
	ServerBean[] servers;
	private static final long serialVersionUID = 1L;
	
	public ConfigServerPanel(){
		serverListScrollPane = new JScrollPane();
		jSplitPane1 = new JSplitPane();
		jPanel1 = new JPanel();
		buttonPanel = new JPanel();
		jLabel1 = new JLabel();
		addButton = new JButton();
		saveButton = new JButton();
		removeButton = new JButton();
		detailPanel = new JPanel();
		hostLabel = new JLabel();
		hostField = new JTextField(10);
		portLabel = new JLabel();
		portField = new JTextField(10);
		serverTableHeaders = new String[]{
				MonitorClient.messageBundle.getString("host.label"),
				MonitorClient.messageBundle.getString("port.label")
		};
		initComponents();
	}
	
	
	/**
	 * A new table is built on each call and replaces the previous one in the scroll pane, together
	 * with a new selection listener given this panel and the table.
	 */
	public void display(){
		this.reloadServers();

		JTable serverTable = LookAndFeelHelper.createTable(serverTableHeaders);
		serverTable.getSelectionModel().addListSelectionListener(new ServerTableSelectionListener(this, serverTable));	
		for(int i=0; i<servers.length; i++){
			Object[] serverObject = new Object[2];
			serverObject[0] = servers[i].getHost();
			serverObject[1] = servers[i].getPort();
			LookAndFeelHelper.appendRow(serverTable, serverObject);
		}
	
		serverListScrollPane.setViewportView(serverTable);
	}
	
	/**
	 * The button labelled "Clear" only resets the fields; a new server is stored by save.
	 */
	void addButtonActionPerformed(ActionEvent event) {
		this.clear();
	}
	
	/**
	 * Entry mode: empty fields, Save on, Remove off.
	 */
	final void clear(){
		hostField.setText("");
		portField.setText("");
		saveButton.setEnabled(true);
		removeButton.setEnabled(false);
	}

	/**
	 * On a vertical split, setLeftComponent puts the table on top; the divider starts 200 pixels
	 * down. The lower half holds the detail fields and the button row.
	 */
	private void initComponents() {
		setPreferredSize(new java.awt.Dimension(300, 400));
		setLayout(new java.awt.BorderLayout());
		jSplitPane1.setDividerLocation(200);
		jSplitPane1.setOrientation(JSplitPane.VERTICAL_SPLIT);
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
				
		buttonPanel.setLayout(new java.awt.GridBagLayout());
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1;
		gridBagConstraints.weighty = 1;
		buttonPanel.add(jLabel1, gridBagConstraints);
		
		detailPanel.setLayout(new java.awt.GridBagLayout());
		hostLabel.setText("host");
		detailPanel.add(hostLabel, new GridBagConstraints());
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.ipadx = 1;
		gridBagConstraints.weightx = 1;
		gridBagConstraints.insets = new Insets(1, 10, 1, 5);
		detailPanel.add(hostField, gridBagConstraints);
		portLabel.setText("port");
		detailPanel.add(portLabel, new GridBagConstraints());
		
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.ipadx = 1;
		gridBagConstraints.weightx = 1;
		gridBagConstraints.insets = new Insets(1, 10, 1, 5);
		detailPanel.add(portField, gridBagConstraints);

		jPanel1.add(detailPanel);
		
		addButton.setText("Clear");
		addButton.setMaximumSize(new java.awt.Dimension(75, 23));
		addButton.setMinimumSize(new java.awt.Dimension(75, 23));
		addButton.setPreferredSize(new java.awt.Dimension(75, 23));
		addButton.addActionListener(new ConfigServerClearActionListener(this));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.insets = new Insets(1, 1, 1, 1);
		buttonPanel.add(addButton, gridBagConstraints);
				
		saveButton.setText(MonitorClient.messageBundle.getString("save.label"));
		saveButton.setMaximumSize(new java.awt.Dimension(75, 23));
		saveButton.setMinimumSize(new java.awt.Dimension(75, 23));
		saveButton.setPreferredSize(new java.awt.Dimension(75, 23));
		saveButton.addActionListener(new ConfigServerSaveActionListener(this));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.insets = new Insets(1, 1, 1, 1);
		buttonPanel.add(saveButton, gridBagConstraints);
		
		removeButton.setText(MonitorClient.messageBundle.getString("remove.label"));
		removeButton.setMaximumSize(new java.awt.Dimension(75, 23));
		removeButton.setMinimumSize(new java.awt.Dimension(75, 23));
		removeButton.setPreferredSize(new java.awt.Dimension(75, 23));
		removeButton.addActionListener(new ConfigServerRemoveActionListener(this));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.insets = new Insets(1, 1, 1, 1);
		buttonPanel.add(removeButton, gridBagConstraints);

		jPanel1.add(buttonPanel);
		
		jSplitPane1.setBottomComponent(jPanel1);

		serverListScrollPane.setMaximumSize(new java.awt.Dimension(500, 300));
		jSplitPane1.setLeftComponent(serverListScrollPane);

		add(jSplitPane1, BorderLayout.CENTER);
	}
	
    /**
     * Single read into a buffer sized from File.length; a short read or any exception is logged
     * and gives null, and the stream is closed in finally.
     */
    private Document loadConfiguration() {
        Document d = null;
        FileInputStream fis = null;
        try {
            String pathName = System.getProperty("monitor.conf");
            File file = new File(pathName);
            long length = file.length();
            byte[] b = new byte[(int)length];
            fis = new FileInputStream(file);
            int read = fis.read(b);
            if (read < (int)length) {
                DefaultLogger.logE("fail to read configuration file. File is corrupted");
                Document document = null;
                return document;
            }
            d = XMLUtil.getDocument(b);
        }
        catch (FileNotFoundException e) {
            DefaultLogger.logE(e, "fail to read configuration file.");
        }
        catch (IOException e) {
            DefaultLogger.logE(e, "fail to read configuration file. File is corrupted");
        }
        catch (Exception e) {
            DefaultLogger.logE(e, "fail to read configuration file");
        }
        finally {
            if (fis != null) {
                try {
                    fis.close();
                }
                catch (IOException e) {}
            }
        }
        return d;
    }
    
	 /**
	  * Makes one ServerBean for each server child from its host and port attributes; other
	  * children are skipped by the name test.
	  */
	 private void loadServers(Node node, String id) {
	        Vector vector = new Vector();
	        NodeList list = node.getChildNodes();
	        for (int i = 0; list != null && i < list.getLength(); ++i) {
	            ServerBean serverBean;
	            String tag;
	            Node childNode = list.item(i);
	            if (!(tag = childNode.getNodeName()).equals("server")) continue;
	            serverBean = new ServerBean();
	            NamedNodeMap childNodeAttrs = childNode.getAttributes();
	            if (childNodeAttrs != null) {
	                int count = childNodeAttrs.getLength();
	                for (int j = 0; j < count; ++j) {
	                    Node attr = childNodeAttrs.item(j);
	                    String attrTag = attr.getNodeName();
	                    String value = XMLUtil.getNodeValue2(attr);
	                    if (attrTag.equals("host")) serverBean.setHost(value);
	                    if (!attrTag.equals("port")) continue;
	                    // An empty or non-numeric port is logged and left unset, so the rest of the
	                    // server list still loads.
	                    try {
	                        serverBean.setPort(Integer.parseInt(value));
	                    } catch (NumberFormatException e) {
	                        DefaultLogger.logE(e, "invalid port in configuration file: " + value);
	                    }
	                }
	                // Added inside the attribute check, so a node without an attribute map adds no
	                // bean.
	                vector.add(serverBean);
	            }
	        }
	        this.servers = (ServerBean[])vector.toArray(new ServerBean[0]);
	    }

	    /**
	     * Only direct children of the root named servers are read; a later servers element
	     * replaces the result of an earlier one.
	     */
	    private void reloadServers(){
	        Document d = loadConfiguration();
	    	NodeList list = d.getDocumentElement().getChildNodes();
	        for(int i=0; list!=null && i<list.getLength(); i++){
	            Node childNode = list.item(i);
	            String tag = childNode.getNodeName();
	            if(tag.equals("servers")){
	                loadServers(childNode, tag);
	            } 
	   
	        }
	    }
	    
	    /**
	     * Matches by exact string comparison of the attributes with the field text. For example,
	     * the fields "h1" and "9000" match an element with host="h1" port="9000".
	     */
	    final void remove(){
	        Document document = this.loadConfiguration();
	        Node rootNode = document.getDocumentElement();
	        Node serversNode = XMLUtil.getNode(rootNode, "servers");
	    	NodeList list = serversNode.getChildNodes();
	    	boolean foundFlag = false;
	    	
	    	for(int i=0; i<list.getLength(); i++){
	    		Node child = list.item(i);
	    		if(child.getNodeType() == Node.TEXT_NODE){
	    			continue;
	    		}
	    		String tag = child.getNodeName();
	    		if(!"server".equals(tag)){    			
	    			continue;
	    		}
	    		NamedNodeMap alertNode = child.getAttributes(); 
	    		int size = alertNode.getLength();
	    		String id = "";
	    		String port = "";
	    		for(int k=0; k<size; k++){
	    			Node attrNode = alertNode.item(k);
	    			String subtag = attrNode.getNodeName();
	    			String value = XMLUtil.getNodeValue2(attrNode);
	    			
	    			if("host".equals(subtag)) id = value;
	    			if("port".equals(subtag)) port = value;
	    		}
	    		if(id.equals(hostField.getText() ) && port.equals(portField.getText())){
	    			serversNode.removeChild(child);
	    			foundFlag = true;
	    		}
	    	}
	    	// With no match nothing is written and the table is not refreshed.
	    	if(foundFlag==false) {
	    		return;
	    	}
	    	// Serialised with XMLUtil's default settings (declared as euc-kr), unlike save, which
	    	// picks an encoding by locale; the bytes below use the declared encoding.
	    	String s = XMLUtil.toString(document);
	    	File file = new File (System.getProperty("monitor.conf"));
	    	try{
				FileOutputStream fos = new FileOutputStream(file);
				fos.write(s.getBytes("euc-kr"));
				fos.close();
				// The worker is removed and the fields cleared only after the file write succeeds;
				// the port field must parse as an int here.
				TCPSub subscriber = MonitorClient.tcpSubscriber;
				subscriber.removeWorker(hostField.getText(), Integer.parseInt(portField.getText()));
				this.clear();
			}catch( Exception ex){
				ex.printStackTrace();
			}    	
	    	// Runs whether or not the write succeeded, so the table always shows the file's
	    	// current contents.
	    	this.display();
	    }
	    
	    void removeButtonActionPerformed(ActionEvent event) {
	    	this.remove();
	    }

	    /**
	     * Appends a new server element with the field text as given; it does not look for an
	     * element with the same host and port first.
	     */
	    final void save(){
	        Document document = this.loadConfiguration();
	        Node rootNode = document.getDocumentElement();
            Node serversNode = XMLUtil.getNode(rootNode, "servers");
            
            System.out.println("servers node : "+serversNode);

          Element serverNode = document.createElement("server");
          serverNode.setAttribute("host", hostField.getText());
          serverNode.setAttribute("port", portField.getText());
          serversNode.appendChild(serverNode);
          
          String lang = System.getProperty("user.language");
    	  String encoding = "UTF-8";
    	  // Korean locales are written as EUC-KR, all others as UTF-8; the bytes below use the same
    	  // encoding.
    	  if(lang.equals("ko")) encoding = "EUC-KR";
    	  String s = XMLUtil.toString(document, encoding, false);
    	  File file = new File (System.getProperty("monitor.conf"));
    	  try{
				FileOutputStream fos = new FileOutputStream(file);
				fos.write(s.getBytes(encoding));
				fos.close();
				// The subscriber is told about the new worker only after the file is written; if
				// the port text does not parse, the exception is logged and the fields are kept.
				TCPSub subscriber = MonitorClient.tcpSubscriber;
				subscriber.addWorker(hostField.getText(), Integer.parseInt(portField.getText()));
		        this.clear();
	   	  }catch( Exception ex){
			DefaultLogger.logE(ex, ex.getMessage());
		  }
    	
    	  // Rereads the file so the new server appears in the table.
    	  this.display();
    }
    
	void saveButtonActionPerformed(ActionEvent event){
    	save();
    }
    
   /**
    * Removal mode: shows the server's values, enables Remove and disables Save, so a listed server
    * can be removed but not saved again until Clear is pressed.
    */
   final void showServer(ServerBean server){
		hostField.setText(server.getHost());
		portField.setText(server.getPort()+"");
		removeButton.setEnabled(true);
		saveButton.setEnabled(false);
	}

}
