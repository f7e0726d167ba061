// Stands in for the integration-server host's API (not available here): only the members bw calls.
package com.vitria.rstore;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * The process models' object store over JDBC. A schema name "module.name_Schema" is kept in the
 * table "name"; a row's first column is its id.
 */
public class Database {
    private final Connection conn;
    public Database(Connection conn) { this.conn = conn; }

    public TableInformation getTableInformation(String schema) {
        String n = schema.substring(schema.lastIndexOf('.') + 1);
        return new TableInformation(n.endsWith("_Schema") ? n.substring(0, n.length() - 7) : n);
    }

    public Vector load(String table, String where) throws SQLException {
        try (PreparedStatement ps = conn.prepareStatement("SELECT * FROM " + table + " " + where)) { return rows(ps); }
    }

    public Storable loadObject(String schema, String id) throws SQLException {
        String table = getTableInformation(schema).getRealTableName();
        String idColumn;
        try (PreparedStatement ps = conn.prepareStatement("SELECT * FROM " + table + " WHERE 1=0")) {
            idColumn = ps.executeQuery().getMetaData().getColumnName(1);
        }
        try (PreparedStatement ps = conn.prepareStatement("SELECT * FROM " + table + " WHERE " + idColumn + " = ?")) {
            ps.setString(1, id.trim());
            Vector v = rows(ps);
            return v.isEmpty() ? null : (Storable) v.get(0);
        }
    }

    /** There is no object cache here. */
    public Storable findObjectInCache(String id) { return null; }

    public void close() throws SQLException { conn.close(); }

    private static Vector rows(PreparedStatement ps) throws SQLException {
        Vector<Storable> v = new Vector<Storable>();
        try (ResultSet rs = ps.executeQuery()) {
            while (rs.next()) { final Object id = rs.getObject(1); v.add(() -> id); }
        }
        return v;
    }
}
