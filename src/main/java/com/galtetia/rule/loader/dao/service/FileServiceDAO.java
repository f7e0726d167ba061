/*
 * Reads the file service settings of one service id into a FileService: target path and name,
 * overwrite and permission values, naming helpers, and move and result locations. getFileService
 * reads rows from getData, closes them in a finally block, and returns null when the id has no
 * row.
 */
package com.galtetia.rule.loader.dao.service;

import com.galtetia.common.database.CommonDatabase;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.rule.entity.service.FileService;
import com.galtetia.rule.loader.dao.AbstractDAO;

import java.sql.ResultSet;
import java.sql.SQLException;

public class FileServiceDAO extends AbstractDAO {

    private static String tname = "FileService";

    /**
     * The thirteen columns feed the FileService constructor by position, so adding or reordering
     * one means changing both places.
     */
    private static String sql = new StringBuilder(" select filepath, filename, overwrite, filepermission, usesendfilename, usetempfilename, FileNameManagerClass, sentFileJob, movePath, moveName, createMovePath, resultPath, resultName")
                                .append("  from ").append(tname)
                                .append(" where serviceid = ? ").toString(); 

    public FileServiceDAO(CommonDatabase db) {
        super(db, sql, tname);
    }


	public FileService getFileService(String serviceId) throws SQLException {

		ResultSet rs = null;
		FileService s = null;
		try {
			rs = getData(serviceId);
			while(rs.next()) {
					// overwrite, filepermission and sentFileJob are read as int, so NULL gives 0.
					// The last matching row wins.
					s = new FileService(rs.getString(1),
								  		rs.getString(2),
								  		rs.getInt(3),
								  		rs.getInt(4),
								  		rs.getString(5),
								  		rs.getString(6),
								  		rs.getString(7),
								  		rs.getInt(8),
								  		rs.getString(9),
								  		rs.getString(10),
								  		rs.getString(11),
								  		rs.getString(12),
								  		rs.getString(13)
								  		);
			}
		} finally {
			closeStmt(rs);
        }

        if(s == null) {
            if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
            	DefaultLogger.logN(new StringBuilder().append("[").append(serviceId).append("] ").append(tname).append(" does not exist").toString());
            }
        }
		return s;
    }

}
