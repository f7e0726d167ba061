/*
 * Non-XA JDBC target action that holds one pooled connection from init until close. init runs the
 * common setup, borrows a connection for _systemId and turns auto-commit off. Every update run
 * through getResults therefore stays in one transaction until commit or rollback is called.
 * getResults(String) runs a plain statement; getResults(String, Object[]) binds each parameter by
 * its runtime type, executes once and returns the update count. Errors from commit and rollback
 * are logged and not thrown, and putResult only logs a warning.
 */
package com.galtetia.deferred.action.db;

import com.galtetia.common.database.CacheKey;
import com.galtetia.common.database.CommonDatabase;
import com.galtetia.common.database.ConnectionManager;
import com.galtetia.common.exception.ISMException;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.deferred.exception.DeferredException;

import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.Vector;

public class JDBCTargetAction extends DBTargetAction {

	/**
	 * Set by init and handed back to the pool by close; it stays null if getting the connection
	 * fails.
	 */
	private CommonDatabase db = null;

	public void close() {
		if(db != null) {
			// Gives the connection back to the pool under the same system id that init used to
			// borrow it.
			ConnectionManager.getInstance().freeConnection(_systemId, db);
		}
	}
	
	public void init() throws DeferredException {
		// common init
		super.init();
		
		try {
			// If getting the connection fails, init throws with the pool's error code and db
			// stays null.
			db = ConnectionManager.getInstance().getConnection(_systemId);
			// to block auto commit
			db.setAutoCommit(false);
		} catch(ISMException e) {
			DefaultLogger.logE(e,"failed get db connection.[{}]", _systemId);
			throw new DeferredException(e.getErrorCode(), "failed get db connection.[" + _systemId + "]", e);
		}
	}
	
	public void commit() {
		try {
			if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
				DefaultLogger.logN("__DD__ commit non xa transaction");
			}
			// Auto-commit is off, so this commits every update made on this connection since init
			// or since the last commit or rollback.
			db.commit();
		} catch(SQLException e) {
			DefaultLogger.logE(e, "failed to commit");
		}
	}
	
	public int getResults(String sql) throws DeferredException,SQLException {
		Statement stmt = null;
		int rows = 0;
		
		try {
			// db connection handler
			stmt = db.createStatement();
			// The driver's update count is returned. The statement is closed in finally whether or
			// not this throws, and an SQLException propagates unchanged.
			rows = stmt.executeUpdate(sql);
		} catch (SQLException e) {
			throw e;
		} finally { 
			if (stmt != null) { 
				try { stmt.close(); } catch (Exception ignore) {} 
			} 
		}
		return rows;
	}
    
	/**
	 * Executes the statement with the given parameters bound in order.
	 */
	public int getResults(String sql, Object[] params) throws Exception {
		// Parameters bind to 1-based JDBC positions: params[0] goes to position 1, params[1] to
		// position 2.
		int rows = 0;
		if(DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("> JDBCTargetAction.getResults(String, Object[])"); 
		}
		PreparedStatement stmt = null;
		List bins = new Vector();

		try {
			// Auto-commit is turned off again on each call, so this update joins the open
			// transaction and is only applied by commit.
			db.setAutoCommit(false);
			stmt = db.createPreparedStatement(sql);

			StringBuffer buf = new StringBuffer();
			
			// A null params array skips this loop and, further down, the execute step too.
			for(int i=0; params != null && i<params.length; i++) {
				// null parameter handling
				if(params[i] == null) {
					if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
						DefaultLogger.logV(new StringBuilder().append("[").append(this._interfaceId).append("] set Null parameter [")
								.append(i + 1).append("][").append(params[i]).append("]").toString());
					}
					// A null element matches none of the instanceof checks below, so after this
					// call it also falls through to the final String branch.
					db.setParameter(stmt, i + 1, (String)params[i]);
				}
				// trace log 의 경우 binary data 는 출력 못 함.   
				if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
					// The summary line uses 0-based indices, while the per-parameter messages use
					// 1-based positions. It also calls toString, so a byte[] shows its type and
					// hash, not its contents.
					buf.append("[").append(i).append("=").append(params[i] == null ? "" : params[i].toString()).append("]");
				}
				if(params[i] instanceof java.lang.Float) {
					if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
						DefaultLogger.logV(new StringBuilder().append("[").append(this._interfaceId).append("] set Float parameter [")
								.append(i + 1).append("][").append(params[i]).append("]").toString());
					}
					db.setParameter(stmt, i + 1, ((Float) params[i]).floatValue());
				} else if(params[i] instanceof java.lang.Long) {
					if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
						DefaultLogger.logV(new StringBuilder().append("[").append(this._interfaceId).append("] set Long parameter [")
								.append(i + 1).append("][").append(params[i]).append("]").toString());
					}
					db.setParameter(stmt, i + 1, ((Long) params[i]).longValue());
				} else if(params[i] instanceof java.lang.Integer) {
					db.setParameter(stmt, i + 1, ((Integer) params[i]).intValue());
				} else if(params[i] instanceof java.util.Date) {
					if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
						DefaultLogger.logV(new StringBuilder().append("[").append(this._interfaceId).append("] set Date parameter [")
								.append(i + 1).append("][").append(params[i]).append("]").toString());
					}
					// Any subclass of java.util.Date, such as java.sql.Timestamp, takes this
					// branch and is bound through the Date overload.
					db.setParameter(stmt, i + 1, (java.util.Date) params[i]);
				} else if(params[i] instanceof java.lang.Double) {
					if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
						DefaultLogger.logV(new StringBuilder().append("[").append(this._interfaceId).append("] set Double parameter [")
								.append(i + 1).append("][").append(params[i]).append("]").toString());
					}
					db.setParameter(stmt, i + 1, ((Double) params[i]).doubleValue());
				} else if(params[i] instanceof java.math.BigDecimal) {
					if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
						DefaultLogger.logV(new StringBuilder().append("[").append(this._interfaceId).append("] set BigDecimal parameter [")
								.append(i + 1).append("][").append(params[i]).append("]").toString());
					}
					// BigDecimal is bound as is, so no digits are lost.
					stmt.setBigDecimal(i + 1, (BigDecimal) params[i]);
				} else if(params[i] instanceof byte[]) {
					if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
						DefaultLogger.logV(new StringBuilder().append("[").append(this._interfaceId).append("] set Binary parameter [")
								.append(i + 1).append("][").append(params[i]).append("]").toString());
					}
					// The array is streamed with its exact length. The stream is kept in bins so
					// that finally can close it after the update has run.
					ByteArrayInputStream bin = new ByteArrayInputStream((byte[]) params[i]);
					stmt.setBinaryStream(i + 1, bin, ((byte[]) params[i]).length);
					bins.add(bin);
				} else if(params[i] instanceof CacheKey) {
					if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
						DefaultLogger.logV(new StringBuilder().append("[").append(this._interfaceId).append("] set NVARCHAR parameter [")
								.append(i + 1).append("][").append(params[i].toString()).append("]").toString());
					}		
					// CacheKey has its own setParameter overload; the log calls it an NVARCHAR
					// parameter.
					db.setParameter(stmt, i + 1, (CacheKey)params[i]);
				} else {
					if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
						DefaultLogger.logV(new StringBuilder().append("[").append(this._interfaceId).append("] set String parameter [")
								.append(i + 1).append("][").append(params[i]).append("]").toString());
					}
					// Anything not matched above is cast to String, so an element of another
					// class, such as a Short, throws ClassCastException here.
					db.setParameter(stmt, i + 1, (String)params[i]);
				}
			}

			if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
				DefaultLogger.logV(new StringBuilder().append("[").append(this._interfaceId).append("] ").append(buf.toString())
						.toString());
			}

			// to block parameter is null
			if(params!=null && params.length > 0) {
				// Runs the update once for the whole bound row, and only when at least one
				// parameter was given.
				rows = stmt.executeUpdate();
				stmt.clearParameters();
			} else {
				// With no parameters nothing is executed, yet the method reports 1 row, so an
				// empty row is still counted as one updated row.
				if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
					DefaultLogger.logN(new StringBuilder().append("[").append(this._interfaceId)
							.append("] parameter is null. skip current row").toString());
				}
				// 무조건 success count 증가하도록 임시조치
				rows = 1;
			}
		} catch (SQLException ex) {
			throw ex;
		} finally {
			// Closes every binary stream opened in the loop and then the statement. Close errors
			// are ignored so that an SQLException from the update, if any, is the one that
			// propagates.
			while (bins.size() > 0) {
				ByteArrayInputStream buff = (ByteArrayInputStream) bins.remove(0);
				if (buff != null) {
					try { buff.close(); } catch (Exception e) { }
				}
			}			
			if (stmt != null) { 
				try { stmt.close(); } catch (Exception e) {} 
			} 
		}
		if(DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("< JDBCTargetAction.getResults(String, Object[])"); 
		}
		return rows;
	}
    
	/**
	 * place holder
	 * nothing to do
	 */
	public void putResult(String result) throws Exception {
		// Logs a warning on each call and writes nothing.
		DefaultLogger.logW("com.galtetia.deferred.action.db.JDBCTargetAction.putResult(String) do nothing.");
	}

	/**
	 * place holder
	 * nothing to do
	 */
	public void putResult(String result, Object[] resultParams) throws Exception {
		DefaultLogger.logW("com.galtetia.deferred.action.db.JDBCTargetAction.putResult(String, Object[]) do nothing.");
	}

	public void rollback() {
		try {
			if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
				DefaultLogger.logN("__DD__ rollback non xa transaction");
			}
			// Rollback errors are logged and swallowed, like commit; without a connection from
			// init there is nothing to roll back.
			if(db != null) {
				// Undoes every update on this connection since the last commit. When init never
				// got a connection, the null check leaves nothing to do.
				db.rollback();
			}
		} catch(SQLException e) {
			DefaultLogger.logE(e, "failed to rollback");
		}
	}
}
