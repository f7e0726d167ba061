/*
 * Fetches the source columns behind one XML path of a mapping. getSourceColumns binds the mapping
 * id and the XmlMapping's path through getData and builds an XmlSourceColumn per row, ordered by
 * mappingindex. It closes the result in a finally block and returns the rows as an array, empty if
 * none match.
 */
package com.galtetia.rule.loader.dao.mapping;

import com.galtetia.common.database.CommonDatabase;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.rule.entity.mapping.XmlMapping;
import com.galtetia.rule.entity.mapping.XmlSourceColumn;
import com.galtetia.rule.loader.dao.AbstractDAO;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class XmlSourceColumnsDAO extends AbstractDAO {

    private static String tname = "XmlSourceColumns";

    /**
     * Because the query matches on mapping id and then path, the two parameters in
     * getSourceColumns must stay in that order.
     */
    private static String sql = new StringBuilder(" select mappingindex, sourcedataindex, sourcedetailindex, sourcefieldindex, defaultvalue, fieldid, sourcemessageindex, sourcePath, isXml")
                                .append("  from ").append(tname)
                                .append(" where MAPPINGID = ? and path = ? ")
                                .append(" order by mappingindex ").toString(); 


    public XmlSourceColumnsDAO(CommonDatabase db) {
        super(db, sql, tname);
    }



	public XmlSourceColumn[] getSourceColumns(String mappingId, XmlMapping xmlMapping) throws SQLException {

		String[] params = new String[2];
		params[0] = mappingId;
        params[1] = xmlMapping.getPath();

		ResultSet rs = null;
		ArrayList<XmlSourceColumn> list = new ArrayList<XmlSourceColumn>();
		try {
			rs = getData(params);

			while(rs.next()) {
				// sourcemessageindex, the seventh column, is read as int like the three source
				// indexes, so a NULL becomes 0; sourcePath and isXml stay strings.
				list.add(new XmlSourceColumn(rs.getInt(1),
										  	 rs.getInt(2),
										  	 rs.getInt(3),
										  	 rs.getInt(4),
										  	 rs.getString(5),
										  	 rs.getString(6),
										  	 rs.getInt(7),
										  	 rs.getString(8),
									 	  	 rs.getString(9)
									 	 	 ));
			}
		} finally {
			closeStmt(rs);
        }

        if(list.size() == 0) {
            if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
		        DefaultLogger.logN(new StringBuilder().append("[").append(mappingId).append("] ").append(tname).append(" does not exist").toString());
            }
        }

		return list.toArray(new XmlSourceColumn[0]);
    }

}
