/*
 * Fetches the source columns that feed one target column of a data mapping. getSourceColumns takes
 * the mapping id and a DataMapping and binds four key values through the base class's getData. It
 * builds a SourceColumn per row in mappingindex order and returns an array, empty when nothing
 * matches.
 */
package com.galtetia.rule.loader.dao.mapping;

import com.galtetia.common.database.CommonDatabase;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.rule.entity.mapping.DataMapping;
import com.galtetia.rule.entity.mapping.SourceColumn;
import com.galtetia.rule.loader.dao.AbstractDAO;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class SourceColumnsDAO extends AbstractDAO {

    private static String tname = "SourceColumns";

    private static String sql = new StringBuilder(" select mappingindex, sourcedataindex, sourcedetailindex, sourcefieldindex, defaultvalue, fieldid, sourcemessageindex , path, isXml")
                                .append("  from ").append(tname)
                                .append(" where MAPPINGID = ? and DATAINDEX = ? and  DETAILINDEX = ? and COLUMNINDEX = ? ")
                                .append(" order by mappingindex ").toString(); 


    public SourceColumnsDAO(CommonDatabase db) {
        super(db, sql, tname);
    }



	public SourceColumn[] getSourceColumns(String mappingId, DataMapping dataMapping) throws SQLException {

		// The four parameters line up with the four placeholders in sql. The indexes are turned
		// into decimal text, so a data index of 3 is bound as "3", and the DataMapping's field
		// index is bound to COLUMNINDEX.
		String[] params = new String[4];
		params[0] = mappingId;
		params[1] = new StringBuilder().append(dataMapping.getDataIndex()).toString();
		params[2] = new StringBuilder().append(dataMapping.getDetailIndex()).toString();
		params[3] = new StringBuilder().append(dataMapping.getFieldIndex()).toString();

		ResultSet rs = null;
		ArrayList<SourceColumn> list = new ArrayList<SourceColumn>();
		try {
			rs = getData(params);

			while(rs.next()) {
				// Columns 2 to 4 and 7 are read as int, so a NULL there arrives as 0.
				list.add(new SourceColumn(rs.getInt(1),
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
            if(DefaultLogger.getLevel() > 0) {
		        DefaultLogger.logW(new StringBuilder("[").append(mappingId).append("] ").append(tname).append(" does not exist").toString());
            }
        }

		return list.toArray(new SourceColumn[0]);
    }

}
