// Stands in for the integration-server host's API (not available here): only the members bw calls.
package com.vitria.fc.bversion;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import javax.naming.directory.DirContext;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads a project's partitioning, kept as XML in the attribute vtserializeddata of "project/PartitioningInfo":
 * server elements (name) holding component elements (type, name), and chanserv elements.
 */
public class PartitioningInfoReader {
    private final String xml;
    private final Document doc;

    public PartitioningInfoReader(DirContext ctx, String project) throws Exception { this(ctx, project, false); }
    public PartitioningInfoReader(DirContext ctx, String project, boolean cached) throws Exception {
        xml = new String((byte[]) ctx.getAttributes(project + "/PartitioningInfo").get("vtserializeddata").get(), "UTF-8");
        doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
    }
    public String getXML() { return xml; }
    public List getIntegrationServers() { return names(doc.getElementsByTagName("server"), null); }
    public List getChannelServers() { return names(doc.getElementsByTagName("chanserv"), null); }
    public List getComponents(String server, String type) {
        NodeList s = doc.getElementsByTagName("server");
        for (int i = 0; i < s.getLength(); i++)
            if (((Element) s.item(i)).getAttribute("name").equals(server)) return names(((Element) s.item(i)).getElementsByTagName("component"), type);
        return new ArrayList<String>();
    }
    private static List<String> names(NodeList n, String type) {
        List<String> l = new ArrayList<String>();
        for (int i = 0; i < n.getLength(); i++) {
            Element e = (Element) n.item(i);
            if (type == null || type.equals(e.getAttribute("type"))) l.add(e.getAttribute("name"));
        }
        return l;
    }
}
