/*
 * Reads and writes the deferred source and target rows kept per integration service in
 * ISM_DeferredSource and ISM_DeferredTarget, moving values between those rows and DFDInfoVo
 * objects. Each public method borrows a connection from ConnectionManager2 under systemId,
 * prepares one of the SQL constants, binds values from its arguments or the VO, runs the
 * statement, and returns the connection in a finally block. The instance methods are synchronized,
 * so calls on the shared object from getInstance run one at a time. Failures are logged and
 * rethrown as DeferredException with a method-specific error code, except a duplicate-key insert
 * in registerTgtRule. removeRule and updateTgtTableNameChange group two statements in one
 * transaction.
 */
package com.galtetia.deferred.info;

import com.galtetia.common.Common;
import com.galtetia.common.database.CommonDatabase;
import com.galtetia.common.database.ConnectionManager2;
import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.exception.ErrorMessage;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.Utility;
import com.galtetia.deferred.exception.DeferredException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Deferred 규칙 Manager 클래스
 */
public class DFDInfoManager {
	/**
	 * Lazily created shared instance, guarded by the class lock that the static synchronized
	 * getInstance takes.
	 */
	private static DFDInfoManager _instance;
	
	/**
	 * Source columns are bound in this order: service id, table name, change flag, manager value;
	 * registerSrcRule binds parameters 1 to 4 to match.
	 */
	public static final String INSERT_SRC = 
		"INSERT INTO ISM_DeferredSource" +
		"(integrationServiceId, tableName, tableNameChange, tableNameManager) " +
		"VALUES(?, ?, ?, ?)";
	
	/**
	 * Here tableNameChange comes before tableName, the reverse of INSERT_SRC, so registerTgtRule
	 * binds the flag as parameter 3 and the name as parameter 4.
	 */
	public static final String INSERT_TGT = 
		"INSERT INTO ISM_DeferredTarget" +
		"(integrationServiceId, targetIndex , tableNameChange, tableName, " +
		"tableNameManager ) " +
		"VALUES(?, ?, ?, ?, ?)";
	
	/**
	 * Together with DELETE_TGT this removes every row for one service id; removeRule runs both
	 * statements in one transaction.
	 */
	public static final String DELETE_SRC = 
		"DELETE FROM ISM_DeferredSource " +
		"WHERE integrationServiceId = ?";
	
	public static final String DELETE_TGT = 
		"DELETE FROM ISM_DeferredTarget " +
		"WHERE integrationServiceId = ?";
	
	/**
	 * Keyed by service id alone, and getSrcRule reads only the first row returned.
	 */
	public static final String SELECT_SRC = 
		"SELECT * FROM ISM_DeferredSource " +
		"WHERE integrationServiceId = ?";
	
	/**
	 * A target row is picked by service id plus targetIndex, so one rule can have several target
	 * rows.
	 */
	public static final String SELECT_TGT = 
		"SELECT * FROM ISM_DeferredTarget " +
		"WHERE integrationServiceId = ? " +
		"AND targetIndex = ?";
	
	public static final String UPDATE_SRC = 
		"UPDATE ISM_DeferredSource " +
		"SET tableName = ?, " +
		"tableNameChange = ? " +
		"WHERE integrationServiceId = ?";
	
	/**
	 * The id and index go last, as parameters 3 and 4, after the two SET values.
	 */
	public static final String UPDATE_TGT = 
		"UPDATE ISM_DeferredTarget " +
		"SET tableName = ?, " +
		"tableNameChange = ? " +
		"WHERE integrationServiceId = ? " +
		"AND targetIndex = ?";
	
	public static final String UPDATE_SRC_TABLE_NM_CHANGE =
		"UPDATE ISM_DeferredSource " +
		"SET tableNameChange = ? " +
		"WHERE integrationServiceId = ?";
	
	/**
	 * Unlike UPDATE_TGT this filters only by service id, so it sets the flag on every target row
	 * of the rule, whatever its targetIndex.
	 */
	public static final String UPDATE_TGT_TABLE_NM_CHANGE =
		"UPDATE ISM_DeferredTarget " +
		"SET tableNameChange = ? " +
		"WHERE integrationServiceId = ?";
	
	public static final String UPDATE_SRC_TABLE_MGR_CHANGE =
		"UPDATE ISM_DeferredSource " +
		"SET tableNameManager = ? " +
		"WHERE integrationServiceId = ?";
	
	/**
	 * Also filters only by service id, so updateTgtTableMgrChange writes one manager value to
	 * every target row of the rule.
	 */
	public static final String UPDATE_TGT_TABLE_MGR_CHANGE =
		"UPDATE ISM_DeferredTarget " +
		"SET tableNameManager = ? " +
		"WHERE integrationServiceId = ?";
	
	/**
	 * Column labels read with ResultSet.getString; the source and target name labels share the
	 * value tableName because both tables use that column name.
	 */
	public static final String EAI_SRC_TABLE_NM 	= "tableName";
	public static final String EAI_TABLE_NM_CHANGE_YN 	= "tableNameChange";
	public static final String EAI_TABLE_MGR 	= "TABLENAMEMGR";
	public static final String EAI_RULE_ID 	= "integrationServiceId";
	public static final String EAI_TGT_TABLE_NM 	= "tableName";
	public static final String EAI_TGT_INDEX 	= "targetIndex";
	
	/**
	 * Connection key given to ConnectionManager2; each method uses it both to borrow and to free
	 * its connection.
	 */
	private final String systemId = Common._KEY_DFD_LOG_DB;
	
	public DFDInfoManager() {
	}
	
	/**
	 * instance를 리턴한다.
	 * @return instance
	 * @throws DeferredException
	 */
	public synchronized static DFDInfoManager getInstance() 
		throws DeferredException {
		// The check and the creation both run under the class lock, so concurrent first calls
		// still produce a single instance.
		if(_instance == null)
			_instance = new DFDInfoManager();
		return _instance;
	}
	
	/**
	 * DFDInfoManager 소멸 시 호출되며 trace 로그만 남긴다.
	 */
	public void destroy() {
		// The level check skips the trace call unless tracing is on; destroy does not clear
		// _instance, so getInstance keeps returning this object afterward.
		if(DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT(
				"> DFDInfoManager.destory()");
		}
	}
	
	/**
	 * 지정된 Rule ID에 해당하는 Deferred Source 정보를 조회한다.
	 * @param ruleId - Rule ID
	 * @return Deferred Rule VO Instance
	 */
	public synchronized DFDInfoVo getSrcRule(String ruleId) 
		throws DeferredException {
		if(DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT(
				"> DFDInfoManager.getSrcRule(String)");
		}
		
		CommonDatabase database = null;
		PreparedStatement pStmt = null;
		ResultSet rset = null;
		DFDInfoVo vo = null;
		
		try {
			// A connection is borrowed per call and returned in finally, so none is held between
			// calls.
			database = ConnectionManager2.getInstance(
				).getConnection(systemId);
			pStmt = database.createPreparedStatement(SELECT_SRC);
			database.setParameter(pStmt, 1, ruleId);
			rset = pStmt.executeQuery();
			// Only the first matching row is read; with no row vo stays null and null is returned,
			// which callers have to handle.
			if(rset.next()) {
				vo = new DFDInfoVo(ruleId);
				vo.setSrcTableName(rset.getString(EAI_SRC_TABLE_NM));
				// The String overload stores Y only for exactly Y; a NULL column or any other text
				// becomes N. The manager column is not read, so the VO's manager value stays null.
				vo.setSrcTableNameChange(rset.getString(EAI_TABLE_NM_CHANGE_YN));
			} // end if
		} catch(Exception e) {
			DefaultLogger.logE(e, "Failed to getSrcRule.");
			// Logs the class of the cause that Utility.findCause returns; the DeferredException
			// thrown below still wraps the original exception e.
			Throwable c = Utility.findCause(e);
			DefaultLogger.logE(e, "[TRACE] cause of exception : " + 
					c.getClass().getName());
			throw new DeferredException(
					ErrorCode.DFD_SRC_GET_ERROR, 
				ErrorMessage.getMessage(ErrorCode.DFD_SRC_GET_ERROR), e);
		} finally {
			// Close failures are swallowed so the later cleanup, above all freeing the connection,
			// still runs and any exception from the try block is the one that propagates.
			if(rset != null) {
				try {
					rset.close();
				} catch(SQLException se) {
				}
			}
			if(pStmt != null) {
				try {
					pStmt.close();
				} catch(SQLException se) {
				}
			}
			// The connection is freed only if it was obtained; a failure inside getConnection
			// leaves database null.
			if(database != null) {
				ConnectionManager2.getInstance(
					).freeConnection(systemId, database);
			}
		}
		
		if(DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT(
				"< DFDInfoManager.getSrcRule(String)");
		}
		
		return vo;
	}
	
	/**
	 * 지정된 Rule ID, Target Index에 해당하는 Deferred Target 정보를 조회한다.
	 * @param ruleId - Rule ID
	 * @param targetIndex - Target Index
	 * @return Deferred Rule VO Instance
	 * @throws DeferredException
	 */
	public synchronized DFDInfoVo getTgtRule(
		String ruleId, int targetIndex) 
		throws DeferredException {
		if(DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT(
				"> DFDInfoManager.getTgtRule(String, int)");
		}
		
		CommonDatabase database = null;
		PreparedStatement pStmt = null;
		ResultSet rset = null;
		
		DFDInfoVo vo = null;
		
		try {
			database = ConnectionManager2.getInstance(
				).getConnection(systemId);
			pStmt = database.createPreparedStatement(SELECT_TGT);
			database.setParameter(pStmt, 1, ruleId);
			database.setParameter(pStmt, 2, targetIndex);
			rset = pStmt.executeQuery();
			if(rset.next()) {
				// targetIndex is copied from the argument rather than read from the row; both
				// agree because the query filters on it. Asking for index 3 of a rule whose
				// targets are stored at 0 and 1 returns null.
				vo = new DFDInfoVo(ruleId);
				vo.setTgtTableName(rset.getString(EAI_TGT_TABLE_NM));
				// Same Y/N normalisation as the source flag; the target manager column is not
				// read.
				vo.setTgtTableNameChange(rset.getString(EAI_TABLE_NM_CHANGE_YN));
				vo.setTargetIndex(targetIndex);
			}
		} catch(Exception e) {
			DefaultLogger.logE(e, "Failed to getTgtRule.");
			// Unlike getSrcRule, this path logs only e and not its root cause.
			throw new DeferredException(
				ErrorCode.DFD_TFT_GET_ERROR, 
				ErrorMessage.getMessage(
					ErrorCode.DFD_TFT_GET_ERROR), e);
		} finally {
			if(rset != null) {
				try {
					rset.close();
				} catch(SQLException se) {
				}
			}
			if(pStmt != null) {
				try {
					pStmt.close();
				} catch(SQLException se) {
				}
			}
			if(database != null) {
				ConnectionManager2.getInstance(
					).freeConnection(systemId, database);
			}
		}
		
		if(DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT(
				"< DFDInfoManager.getTgtRule(String, int)");
		}
		
		return vo;
	}
	
	/**
	 * 지정된 Source Rule을 수정한다.
	 * @param ruleVO - Rule VO 객체
	 */
	public synchronized void modifySrcRule(DFDInfoVo ruleVO)
		throws DeferredException { 
		if(DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT(
				"> DFDInfoManager.modifySrcRule(DFDInfoVo)");
		}
		
		CommonDatabase database = null;
		PreparedStatement pStmt = null;
		
		try {
			database = ConnectionManager2.getInstance(
				).getConnection(systemId);
			pStmt = database.createPreparedStatement(UPDATE_SRC);
			// Only the table name and change flag are written; the manager value changes
			// separately through updateSrcTableMgrChange. An id with no source row matches nothing
			// in the UPDATE.
			database.setParameter(pStmt, 1, ruleVO.getSrcTableName());
			database.setParameter(pStmt, 2, ruleVO.getSrcTableNameChange());
			database.setParameter(pStmt, 3, ruleVO.getRuleID());
			database.execute(pStmt);
		} catch(Exception e) {
			DefaultLogger.logE(e, "Failed to modifySrcRule.");
			throw new DeferredException(
					ErrorCode.DFD_SRC_SAVE_ERROR, 
				ErrorMessage.getMessage(
					ErrorCode.DFD_SRC_SAVE_ERROR), e);
		} finally {
			if (pStmt != null) {
				try {
					pStmt.close();
				} catch (SQLException se) {
				}
			}
			if (database != null) {
				ConnectionManager2.getInstance().freeConnection(
						systemId, database);
			}
		}
		
		if(DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT(
				"< DFDInfoManager.modifySrcRule(DFDInfoVo)");
		}
	}
	
	/**
	 * 지정된 Target Rule을 수정한다.
	 * @param ruleVO - Rule VO 객체
	 * @throws DeferredException
	 */
	public synchronized void modifyTgtRule(DFDInfoVo ruleVO)
		throws DeferredException { 
		if(DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT(
				"> DFDInfoManager.modifyTgtRule(DFDInfoVo)");
		}
		
		CommonDatabase database = null;
		PreparedStatement pStmt = null;
		
		try {
			database = ConnectionManager2.getInstance().getConnection(systemId);
			pStmt = database.createPreparedStatement(UPDATE_TGT);
			// Binding follows UPDATE_TGT: name and flag first, then id and index for the WHERE
			// clause, so only the one target row with that index changes.
			database.setParameter(pStmt, 1, ruleVO.getTgtTableName());
			database.setParameter(pStmt, 2, ruleVO.getTgtTableNameChange());
			database.setParameter(pStmt, 3, ruleVO.getRuleID());
			database.setParameter(pStmt, 4, ruleVO.getTargetIndex());
			database.execute(pStmt);
		} catch(Exception e) {
			DefaultLogger.logE(e, "Failed to modifySrcRule.");
			throw new DeferredException(
					ErrorCode.DFD_TGT_SAVE_ERROR, 
				ErrorMessage.getMessage(
					ErrorCode.DFD_TGT_SAVE_ERROR), e);
		} finally {
			if (pStmt != null) {
				try {
					pStmt.close();
				} catch (SQLException se) {
				}
			}
			if (database != null) {
				ConnectionManager2.getInstance().freeConnection(systemId, database);
			}
		}
		
		if(DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT(
				"< DFDInfoManager.modifyTgtRule(DFDInfoVo)");
		}
	}
	
	/**
	 * 지정된 Rule을 Source로써 등록한다.
	 * @param ruleVO - Rule VO 객체
	 * @throws DeferredException
	 */
	public synchronized  void registerSrcRule(DFDInfoVo ruleVO)
		throws DeferredException {

		if(DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT(
				"> DFDInfoManager.registerSrcRule(DFDInfoVo)");
		}
		
		CommonDatabase database = null;
		PreparedStatement pStmt = null;
		
		try {
			database = ConnectionManager2.getInstance(
				).getConnection(systemId);
			pStmt = database.createPreparedStatement(INSERT_SRC);
			// The manager value is inserted here, and modifySrcRule never writes it later. Any
			// failure, including a duplicate key, is rethrown, unlike in registerTgtRule.
			database.setParameter(pStmt, 1, ruleVO.getRuleID());
			database.setParameter(pStmt, 2, ruleVO.getSrcTableName());
			database.setParameter(pStmt, 3, ruleVO.getSrcTableNameChange());
			database.setParameter(pStmt, 4, ruleVO.getSrcTableNameMgr());
			database.execute(pStmt);
		} catch(Exception e) {
			DefaultLogger.logE(e, "Failed to registerSrcRule.");
			throw new DeferredException(
				ErrorCode.DFD_SRC_SAVE_ERROR, 
				ErrorMessage.getMessage(
					ErrorCode.DFD_SRC_SAVE_ERROR), e);
			
		} finally {
			if (pStmt != null) {
				try {
					pStmt.close();
				} catch (SQLException se) {
				}
			}
			if (database != null) {
				ConnectionManager2.getInstance().freeConnection(
					systemId, database);
			}
		}
		
		if(DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT(
				"< DFDInfoManager.registerSrcRule(DFDInfoVo)");
		}
	}
	
	/**
	 * 지정된 Rule을 Target으로써 등록한다.
	 * @param ruleVO - Rule VO 객체
	 * @throws DeferredException
	 */
	public synchronized void registerTgtRule(DFDInfoVo ruleVO)
		throws DeferredException {
		if(DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT(
				"> DFDInfoManager.registerTgtRule(DFDInfoVo)");
		}
		
		CommonDatabase database = null;
		PreparedStatement pStmt = null;
		
		try {
			database = ConnectionManager2.getInstance(
				).getConnection(systemId);
			pStmt = database.createPreparedStatement(INSERT_TGT);
			database.setParameter(pStmt, 1, ruleVO.getRuleID());
			database.setParameter(pStmt, 2, ruleVO.getTargetIndex());
			database.setParameter(pStmt, 3, ruleVO.getTgtTableNameChange());
			database.setParameter(pStmt, 4, ruleVO.getTgtTableName());
			database.setParameter(pStmt, 5, ruleVO.getTgtTableNameMgr());
			database.execute(pStmt);
		} catch(Exception e) {
			// 이미 등록된 target이면 로그만 남기고 계속 진행한다.
			if(Utility.isSQLDuplicated(e)) {
				DefaultLogger.logN("already registered target rule[" + 
					ruleVO.getRuleID() + "][" + 
					ruleVO.getTargetIndex() + "]");
			} else {
				DefaultLogger.logE(e, "Failed to registerTgtRule.");
				throw new DeferredException(
						ErrorCode.DFD_TGT_SAVE_ERROR, 
						ErrorMessage.getMessage(
								ErrorCode.DFD_TGT_SAVE_ERROR), e);
				  
			}
		} finally {
			if (pStmt != null) {
				try {
					pStmt.close();
				} catch (SQLException se) {
				}
			}
			if (database != null) {
				ConnectionManager2.getInstance().freeConnection(
					systemId, database);
			}
		}
		
		if(DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT(
				"< DFDInfoManager.registerTgtRule(DFDInfoVo)");
		}
	}
	
	/**
	 * 지정된 RuleId에 해당하는 규칙을 삭제한다.
	 * 해당 Rule의 Source, Target 정보 모두를 삭제한다.
	 * @param ruleID - Rule ID
	 * @throws DeferredException
	 */
	public synchronized void removeRule(String ruleID)
		throws DeferredException {
		if(DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT(
				"> DFDInfoManager.removeRule(String)");
		}
		
		CommonDatabase database = null;
		PreparedStatement pStmt1 = null, pStmt2 = null;
		
		try {
			database = ConnectionManager2.getInstance(
				).getConnection(systemId);
			pStmt1 = database.createPreparedStatement(DELETE_SRC);
			pStmt2 = database.createPreparedStatement(DELETE_TGT);
			// Auto-commit is turned off after both statements are prepared, so the two deletes
			// commit together or not at all.
			database.setAutoCommit(false);
			database.setParameter(pStmt1, 1, ruleID);
			database.setParameter(pStmt2, 1, ruleID);
			// Source rows are deleted before target rows; if the second delete fails, the rollback
			// in the catch block restores the source rows.
			pStmt1.execute();
			pStmt2.execute();
			database.commit();
		} catch(Exception e) {
			try {
				// Rollback errors are ignored so that the DeferredException for the original
				// failure is still thrown.
				if(database != null)
					database.rollback();
			} catch(Exception ie) {
			}
			DefaultLogger.logE(e, "Failed to removeRule.");
			throw new DeferredException(
					ErrorCode.DFD_RULE_REMOVE_ERROR, 
				ErrorMessage.getMessage(
						ErrorCode.DFD_RULE_REMOVE_ERROR), e);
		} finally {
			if(pStmt1 != null) {
				try {
					pStmt1.close();
				} catch(SQLException se) {
				}
			}
			if(pStmt2 != null) {
				try {
					pStmt2.close();
				} catch(SQLException se) {
				}
			}
			if(database != null) {
				ConnectionManager2.getInstance(
					).freeConnection(systemId, database);
			}
		}
		
		if(DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT(
				"< DFDInfoManager.removeRule(String)");
		}
	}
	
	/**
	 * 지정된 source의 table name change 여부를 수정한다.
	 * @param ruleVO - Rule VO 객체
	 * @throws DeferredException
	 */
	public synchronized void updateSrcTableNameChange(DFDInfoVo ruleVO)
		throws DeferredException {
		if(DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT(
				"> DFDInfoManager.getTgtRule(String, int)");
		}
		
		CommonDatabase database = null;
		PreparedStatement pStmt = null;
		
		try {
			database = ConnectionManager2.getInstance(
				).getConnection(systemId);
			// Only the source flag is written; target rows keep their own flags.
			pStmt = database.createPreparedStatement(UPDATE_SRC_TABLE_NM_CHANGE);
			database.setParameter(pStmt, 1, ruleVO.getSrcTableNameChange());
			database.setParameter(pStmt, 2, ruleVO.getRuleID());
			database.execute(pStmt);
		} catch(Exception e) {
			DefaultLogger.logE(e, "Failed to updateTableNameChange.");
			throw new DeferredException(
					ErrorCode.DFD_SRC_SAVE_ERROR, 
				ErrorMessage.getMessage(
					ErrorCode.DFD_SRC_SAVE_ERROR), e);
		} finally {
			if(pStmt != null) {
				try {
					pStmt.close();
				} catch(SQLException se) {
				}
			}
			if(database != null) {
				ConnectionManager2.getInstance(
					).freeConnection(systemId, database);
			}
		}
		
		if(DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT(
				"< DFDInfoManager.getTgtRule(String, int)");
		}
	}
	
	/**
	 * 지정된 target의 table name change여부를 수정한다.
	 * @param ruleVO - Rule VO 객체
	 * @throws DeferredException
	 */
	public synchronized void updateTgtTableNameChange(DFDInfoVo ruleVO)
		throws DeferredException {
		if(DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT(
				"> DFDInfoManager.updateTgtTableNameChange(String, int)");
		}
		
		CommonDatabase database = null;
		PreparedStatement pStmt1 = null;
		PreparedStatement pStmt2 = null;
		
		try {
			database = ConnectionManager2.getInstance(
				).getConnection(systemId);
			// Both updates share one transaction: the target flag goes to every target row of the
			// rule, then the source flag to the source row, and a failure in either rolls back
			// both. For a VO holding target flag Y and source flag N, all target rows become Y and
			// the source row N.
			pStmt1 = database.createPreparedStatement(UPDATE_TGT_TABLE_NM_CHANGE);
			pStmt2 = database.createPreparedStatement(UPDATE_SRC_TABLE_NM_CHANGE);
			database.setAutoCommit(false);
			database.setParameter(pStmt1, 1, ruleVO.getTgtTableNameChange());
			database.setParameter(pStmt1, 2, ruleVO.getRuleID());
			pStmt1.execute();
			database.setParameter(pStmt2, 1, ruleVO.getSrcTableNameChange());
			database.setParameter(pStmt2, 2, ruleVO.getRuleID());
			database.execute(pStmt2);
			database.commit();
		} catch(Exception e) {
			try {
				if(database != null)
					database.rollback();
			} catch(Exception ie) {
			}
			DefaultLogger.logE(e, "Failed to updateTableNameChange.");
			throw new DeferredException(
					ErrorCode.DFD_TGT_SAVE_ERROR, 
				ErrorMessage.getMessage(
					ErrorCode.DFD_TGT_SAVE_ERROR), e);
		} finally {
			if(pStmt1 != null) {
				try {
					pStmt1.close();
				} catch(SQLException se) {
				}
			}
			if(pStmt2 != null) {
				try {
					pStmt2.close();
				} catch(SQLException se) {
				}
			}
			if(database != null) {
				ConnectionManager2.getInstance(
					).freeConnection(systemId, database);
			}
		}
		
		if(DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT(
				"< DFDInfoManager.updateTgtTableNameChange(String, int)");
		}
	}
	
	/**
	 * 지정된 source의 table name manager를 수정한다.
	 * @param ruleVO - Rule VO 객체
	 * @throws DeferredException
	 */
	public synchronized void updateSrcTableMgrChange(DFDInfoVo ruleVO)
		throws DeferredException {
		if(DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT(
				"> DFDInfoManager.updateSrcTableMgrChange(DFDInfoVo)");
		}
		
		CommonDatabase database = null;
		PreparedStatement pStmt = null;
		
		try {
			database = ConnectionManager2.getInstance(
				).getConnection(systemId);
			// Writes only the source manager value; the name and flag columns stay as they are.
			pStmt = database.createPreparedStatement(UPDATE_SRC_TABLE_MGR_CHANGE);
			database.setParameter(pStmt, 1, ruleVO.getSrcTableNameMgr());
			database.setParameter(pStmt, 2, ruleVO.getRuleID());
			pStmt.execute();
		} catch(Exception e) {
			DefaultLogger.logE(e, "Failed to update table name mgr.");
			throw new DeferredException(
				ErrorCode.DFD_TGT_SAVE_ERROR, 
				ErrorMessage.getMessage(
					ErrorCode.DFD_TGT_SAVE_ERROR), e);
		} finally {
			if(pStmt != null) {
				try {
					pStmt.close();
				} catch(SQLException se) {
				}
			}
			if(database != null) {
				ConnectionManager2.getInstance(
					).freeConnection(systemId, database);
			}
		}
		
		if(DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT(
				"< DFDInfoManager.updateSrcTableMgrChange(DFDInfoVo)");
		}
	}
	
	/**
	 * 지정된 target의 table name manager를 수정한다.
	 * @param ruleVO - Rule VO 객체
	 * @throws DeferredException
	 */
	public synchronized void updateTgtTableMgrChange(DFDInfoVo ruleVO)
		throws DeferredException {
		if(DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT(
				"> DFDInfoManager.updateTgtTableMgrChange(DFDInfoVo)");
		}
		
		CommonDatabase database = null;
		PreparedStatement pStmt = null;
		
		try {
			database = ConnectionManager2.getInstance(
				).getConnection(systemId);
			// Filtered by id only, so every target of the rule gets this VO's target manager
			// value.
			pStmt = database.createPreparedStatement(UPDATE_TGT_TABLE_MGR_CHANGE);
			database.setParameter(pStmt, 1, ruleVO.getTgtTableNameMgr());
			database.setParameter(pStmt, 2, ruleVO.getRuleID());
			pStmt.execute();
		} catch(Exception e) {
			DefaultLogger.logE(e, "Failed to update table name mgr.");
			throw new DeferredException(
				ErrorCode.DFD_TGT_SAVE_ERROR, 
				ErrorMessage.getMessage(
					ErrorCode.DFD_TGT_SAVE_ERROR), e);
		} finally {
			if(pStmt != null) {
				try {
					pStmt.close();
				} catch(SQLException se) {
				}
			}
			if(database != null) {
				ConnectionManager2.getInstance(
				).freeConnection(systemId, database);
			}
		}
		
		if(DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT(
					"< DFDInfoManager.updateTgtTableMgrChange(DFDInfoVo)");
		}
	}
}
