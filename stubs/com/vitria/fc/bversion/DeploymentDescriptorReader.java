// Stands in for the integration-server host's API (not available here): only the members bw calls.
package com.vitria.fc.bversion;

import com.vitria.fc.directory.ByteArray;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import javax.naming.directory.DirContext;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/** Reads the deployment descriptor bound at "project/DeploymentDescriptor" (XML; dependency and proxy elements). */
public class DeploymentDescriptorReader {
    private final Document doc;

    public DeploymentDescriptorReader(DirContext ctx, String project) throws Exception {
        Object o = ctx.lookup(project + "/DeploymentDescriptor");
        byte[] xml = o instanceof ByteArray ? ((ByteArray) o).getValue() : (byte[]) o;
        doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml));
    }
    public List getDependencies() { return texts(doc, "dependency"); }
    public List getProxies() { return texts(doc, "proxy"); }

    static List<String> texts(Document doc, String tag) {
        List<String> l = new ArrayList<String>();
        NodeList n = doc.getElementsByTagName(tag);
        for (int i = 0; i < n.getLength(); i++) l.add(n.item(i).getTextContent().trim());
        return l;
    }
}
