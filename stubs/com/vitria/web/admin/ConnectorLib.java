// Stands in for the integration-server host's API (not available here): only the members bw calls.
package com.vitria.web.admin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import vtEvents.NameValue;

/** A connector's properties are the attributes of its directory entry; all are in category "Properties" and editable. */
public class ConnectorLib {
    public static int getPropertyCount(DirContext ctx, String connector) {
        try { return ctx.getAttributes(connector).size(); } catch (NamingException e) { return 0; }
    }
    public static String[] getCategories(DirContext ctx, String connector) { return new String[] { "Properties" }; }

    public static void getProperties(DirContext ctx, String connector, RowData[] rows, boolean withValues, Vector warnings) throws NamingException {
        List<String> ids = new ArrayList<String>();
        Attributes attrs = ctx.getAttributes(connector);
        for (NamingEnumeration<String> e = attrs.getIDs(); e.hasMore();) ids.add(e.next());
        Collections.sort(ids);
        for (int i = 0; i < rows.length && i < ids.size(); i++)
            rows[i] = new RowData("Properties", ids.get(i), withValues ? String.valueOf(attrs.get(ids.get(i)).get()) : null);
    }

    /** Returns 0 when all were set. */
    public static int setProperties(DirContext ctx, String connector, String category, NameValue[] values, Vector warnings) {
        try {
            Attributes a = new BasicAttributes(true);
            for (NameValue v : values) a.put(v.name, v.value);
            ctx.modifyAttributes(connector, DirContext.REPLACE_ATTRIBUTE, a);
            return 0;
        } catch (NamingException e) {
            warnings.add(e.toString());
            return 1;
        }
    }
}
