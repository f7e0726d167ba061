/*
 * Swing panel that shows one AlertFormPanel for each alert element in the XML file named by the
 * monitor.conf system property, and writes each panel's checkbox back to that file. display calls
 * reloadAlerts, which calls loadConfiguration and then loadAlerts, to fill the shared alerts
 * array, then builds alertPanels in the same order. save reads the file again and pairs the alert
 * elements with alertPanels by position and id. It then rewrites the file, asks
 * MonitorClient.tcpSubscriber to reload alerts and calls display again. display must run before
 * save, because save indexes alertPanels.
 */
package com.galtetia.util.monitor.gui;

import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.XMLUtil;
import com.galtetia.util.Utility;
import com.galtetia.util.gui.LookAndFeelHelper;
import com.galtetia.util.monitor.Configurator;
import com.galtetia.util.monitor.bean.AlertBean;
import com.galtetia.util.monitor.subscriber.TCPSub;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ConfigEventPanel extends javax.swing.JPanel{

	private javax.swing.JPanel buttonPanel;
	private javax.swing.JPanel eventPanel;
	private JLabel jLabel1;
	private GridBagConstraints gridBagConstraints;
	private JButton saveButton;

	/**
	 * Replaced as a whole on each loadAlerts call, in document order; null until display has run.
	 */
	private AlertBean[] alerts;
	private static final long serialVersionUID = 1L;
	/**
	 * Entry i edits alerts[i]; save depends on this matching the order of the alert elements in
	 * the file.
	 */
	private AlertFormPanel[] alertPanels=null;

	/**
	 * Components are created before initComponents, which lays them out and wires the save
	 * listener.
	 */
	public ConfigEventPanel(){
		buttonPanel = new javax.swing.JPanel();
		eventPanel = new javax.swing.JPanel();
		gridBagConstraints = new GridBagConstraints();
		jLabel1 = new javax.swing.JLabel();
		saveButton = new JButton();
		initComponents();
	}

	/**
	 * Each call reads the file again and discards the previous panels with removeAll.
	 */
	public void display(){
		reloadAlerts();
		
	    alertPanels= new AlertFormPanel[alerts.length];
	    eventPanel.removeAll();
		// A fresh local constraints object, so the button-row constraints in the field are left as
		// they are; gridy stays RELATIVE, so with gridx 0 each panel goes in the row below the
		// previous one.
		GridBagConstraints gridBagConstraints = new GridBagConstraints();

		for(int i=0; i<alerts.length; i++){
			AlertFormPanel panel = new AlertFormPanel(this);
			panel.setAlert(alerts[i]);
			gridBagConstraints.gridx = 0;
			gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
			eventPanel.add(panel, gridBagConstraints);
			alertPanels[i]=panel;
			System.out.println("add alert - "+ alerts[i]);
		}
		repaint();
	}

	/**
	 * The label gets weightx 1 and takes the spare width of the bottom row, which pushes the save
	 * button to the right edge.
	 */
	private void initComponents() {
		setLayout(new java.awt.BorderLayout());
		buttonPanel.setLayout(new java.awt.GridBagLayout());

		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1;
		buttonPanel.add(jLabel1, gridBagConstraints);

		saveButton.setText(MonitorClient.messageBundle.getString("save.label"));
		saveButton.addActionListener(new ConfigEventActionListener(this));
		buttonPanel.add(saveButton, new GridBagConstraints());

		add(buttonPanel, BorderLayout.PAGE_END);
		
		eventPanel.setLayout(new GridBagLayout());	
		this.add(eventPanel, BorderLayout.CENTER);
	}


    /**
     * Builds one AlertBean for each child named alert; any other child, including whitespace text
     * nodes, is skipped by the name test.
     */
    private void loadAlerts(Node node, String id) {
        Vector vector = new Vector();
        NodeList list = node.getChildNodes();
        for (int i = 0; list != null && i < list.getLength(); ++i) {
            AlertBean aledBean;
            String tag;
            Node childNode = list.item(i);
            if (!(tag = childNode.getNodeName()).equals("alert")) continue;
            aledBean = new AlertBean();
            NamedNodeMap childNodeAttrs = childNode.getAttributes();
            if (childNodeAttrs != null) {
                int count = childNodeAttrs.getLength();
                for (int j = 0; j < count; ++j) {
                    Node attr = childNodeAttrs.item(j);
                    String attrTag = attr.getNodeName();
                    String value = XMLUtil.getNodeValue2(attr);
                    if (attrTag.equals("id")) aledBean.setId(value);
                    // listen becomes the bean's interested flag, using Utility.isAffirmative on
                    // the attribute text.
                    if (!attrTag.equals("listen")) continue;
                    aledBean.setInterested(Utility.isAffirmative(value));
                }
            }
            NodeList alertList = childNode.getChildNodes();
            for (int k = 0; k < alertList.getLength(); ++k) {
                String value;
                Node innerNode = alertList.item(k);
                String innerTag = innerNode.getNodeName();
                value = XMLUtil.getNodeValue2(innerNode);
         		if (innerTag.equals("component")) aledBean.setComponent(value);                 
                if (innerTag.equals("type")) aledBean.setType(value);
                if (innerTag.equals("description")) aledBean.setDescription(value);
                if (innerTag.equals("severity")) aledBean.setSeverity(value);
                // Case-insensitive mapping: TIME→1, COUNT→2, VALUE→3, CUSTOM→4; any other text
                // leaves the bean's threshold type as it was.
                if (innerTag.equals("thresholdtype")) {
                    if (value.equalsIgnoreCase("TIME")) aledBean.setThresholdType(1);
                    if (value.equalsIgnoreCase("COUNT")) aledBean.setThresholdType(2);
                    if (value.equalsIgnoreCase("VALUE")) aledBean.setThresholdType(3);
                    if (value.equalsIgnoreCase("CUSTOM")) aledBean.setThresholdType(4);
                }
                if (innerTag.equals("threshold")) aledBean.setThreshold(value);
                if (innerTag.equals("valuetype")) {
                    if (value.equalsIgnoreCase("VALUE")) aledBean.setValueType(Configurator.VALUE_TYPE_VALUE);
                    if (value.equalsIgnoreCase("THRESHOLD")) aledBean.setValueType(Configurator.VALUE_TYPE_THRESHOLD);
                }
                if (innerTag.equals("target")) aledBean.setTarget(value);
                if (!innerTag.equals("duration")) continue;
                aledBean.setDuration(Integer.parseInt(value));
            }
            vector.add(aledBean);
        }
        // Array order follows document order, which the positional matching in save relies on.
        this.alerts = (AlertBean[])vector.toArray(new AlertBean[0]);
    }
    
    /**
     * Sizes a buffer from File.length and fills it with a single read; a short read is logged and
     * gives null. Any exception is logged and also gives null. The stream is closed in finally on
     * every path.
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
     * Only direct children of the root named alerts are used; with two such elements, the second
     * call to loadAlerts replaces the first result.
     */
    private void reloadAlerts(){
        Document d = loadConfiguration();
    	NodeList list = d.getDocumentElement().getChildNodes();
        for(int i=0; list!=null && i<list.getLength(); i++){
            Node childNode = list.item(i);
            String tag = childNode.getNodeName();
            if(tag.equals("alerts")){
                loadAlerts(childNode, tag);
            } 
   
        }
    }
    
    /**
     * Starts from a fresh parse of the file, so everything except the listen attributes is written
     * back as read.
     */
    final void save(){
        Document document = this.loadConfiguration();
        Node rootNode = document.getDocumentElement();
        Node alertsNode = XMLUtil.getNode(rootNode, "alerts");
    	NodeList list = alertsNode.getChildNodes();
    	// alert panels are in the same order as the alert elements
    	int j=0;
    	
    	for(int i=0; i<list.getLength(); i++){
    		Node child = list.item(i);
    		if(child.getNodeType() == Node.TEXT_NODE){
    			continue;
    		}
    		String tag = child.getNodeName();
    		if(!"alert".equals(tag)){    			
    			continue;
    		}
    		NamedNodeMap alertNode = child.getAttributes(); 
    		int size = alertNode.getLength();
    		// Set from each attribute in turn until the id attribute is reached, so it holds the
    		// id value when one is present.
    		String id = "";
    		for(int k=0; k<size; k++){
    			Node attrNode = alertNode.item(k);
    			String subtag = attrNode.getNodeName();
    			id = XMLUtil.getNodeValue2(attrNode);
    			
    			if("id".equals(subtag)) break;
    		}
    		// An element advances j only when its id equals the id of the next panel. For example,
    		// elements a, b, c with panels a, b, c each set listen and end with j at 3.
    		if(id.equals(alertPanels[j].getAlert().getId()) == true){
        		Attr attrNode = document.createAttribute("listen");
        		boolean stat = alertPanels[j].isChecked();
        		attrNode.setValue(stat+"");
        		// setNamedItem replaces any existing listen attribute, giving "true" or "false".
        		alertNode.setNamedItem(attrNode);
        		j++;
    		}
    	}
    	// Korean locales are written as EUC-KR and all others as UTF-8.
    	String lang = System.getProperty("user.language");
    	String encoding = "UTF-8";
		if(lang.equals("ko")) encoding = "EUC-KR";
    	String s = XMLUtil.toString(document, encoding, false);
    	File file = new File (System.getProperty("monitor.conf"));
    	try{
			FileOutputStream fos = new FileOutputStream(file);
			// Bytes are written in the same encoding that is named in the XML header.
			fos.write(s.getBytes(encoding));
			fos.close();
		}catch( Exception ex){
			ex.printStackTrace();
			return;
		}
		
		// Reached only after the write succeeds; a write failure returns before the subscriber or
		// the view is refreshed.
		TCPSub subscriber = MonitorClient.tcpSubscriber;
    	subscriber.reloadAlerts();
    	
    	// Rebuilds the panels from the file just written, so they show the saved state.
    	this.display();
    	LookAndFeelHelper.showInfoDialog("config file saved", "file save", this);
    }
    
    void saveButtonActionPerformed(ActionEvent event){
    	save();
    }
}
