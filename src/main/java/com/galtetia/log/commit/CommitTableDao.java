/*
 * Reads and writes rows of commit_tbl, where each row records a task for a service, a processing
 * date and a start and end sequence, together with counts, source and target names and an
 * iscompleted status. Public methods either run their own SQL or hand off to private query
 * helpers. Every method borrows a CommonDatabase from getConnection, binds values through
 * setParameter and returns the connection with freeConnection in a finally block, and writes call
 * commit explicitly. All methods share the _reset flag: a success sets it true, and a failure
 * while it is true clears it and reruns the same method once, so a second failure falls through
 * with 0, null or an empty result. Because the flag is shared, after one method's retry also
 * fails, the next failure in any method gets no retry until some call succeeds again.
 */
package com.galtetia.log.commit;

import com.galtetia.common.database.CommonDatabase;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.Utility;
import com.galtetia.log.LogController;
import com.galtetia.log.entity.deferred.COMMITTBL_H;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Vector;

/**
 *  commit_tbl 테이블에 대한 함수 모음
 */

public final class CommitTableDao extends LogController {

    /**
     * Inserts the task only when queryIncomplete finds no matching row whose iscompleted is other
     * than 'S'. A matching row already marked 'S' is not returned by that query, so the insert is
     * still attempted, and a duplicate-key failure from it is swallowed inside insertCommit. Which
     * of the three lookups queryIncomplete runs depends on which of start and end sequence the
     * argument carries.
     */
    public final void ensureCommit(COMMITTBL_H commit) {
        COMMITTBL_H t = queryIncomplete(commit);

        if (t == null) {
            insertCommit(commit); 
        }
    }

    /**
     * Counts rows with the argument's service, date and end sequence. The start sequence and
     * status play no part in the filter. The result is 0 both when nothing matches and when the
     * query and its single retry fail.
     */
    public final int countByCommit(COMMITTBL_H commit) {
        return countWithQuery(commit);
    }

    /**
     * Works like countByCommit but leaves the date out of the filter, so it counts matching rows
     * for the service and end sequence on every processing date.
     */
    public final int countByEndSequence(String serviceId, String endSequence) {
        return countByServiceAndEnd(serviceId, endSequence);
    }

    /**
     * 작업 순번에 포함된 작업중 아직 완료되지 못한 작업의 개수
     *
     * @param finish 작업 순번
     * @param service 서비스명
     * @return 완료되지 못한 작업의 개수
     */

    public final int countUnfinished(String service, String finish) {
        // Counts rows of one service and end sequence, on all dates, whose iscompleted is not 'S'.
        // Under SQL comparison rules, a row with a NULL iscompleted fails the != test and is not
        // counted.
        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
            DefaultLogger.logT("> COMMITTBL_HC.countFinished(String, String)"); 
        }
        int result = 0;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        String sql = "select count(*) from commit_tbl where serviceid = ? and endsequence = ? and iscompleted != 'S' ";
        CommonDatabase db = null;
        try {
            db = getConnection();
            pstmt = db.createPreparedStatement(sql);
            db.setParameter(pstmt, 1, service);
            db.setParameter(pstmt, 2, finish);
            rs = pstmt.executeQuery();
            // count(*) always yields exactly one row, so the loop reads it once. The result stays
            // 0 only when the query throws.
            while (rs.next() == true) {
                result = rs.getInt(1);
            }
            // Getting here means the query worked, which re-arms the shared retry flag for the
            // next failure in any method.
            _reset = true;
        }
        catch (Exception ex) {
            DefaultLogger.logE(ex, "failed to get commit table info"); 
            // The retry runs at most once: the flag is cleared before recursing, so the inner call
            // cannot recurse again and returns 0 if it also fails. The outer finally runs only
            // after the inner call returns, so the first connection stays borrowed during the
            // retry.
            if (_reset == true) {
                _reset = false;
                return countUnfinished(service, finish);
            }
        }
        finally {
            if (pstmt != null) {
                try {
                    pstmt.close();
                }
                catch (Exception ex) {
                }
            }
            if (rs != null) {
                try {
                    rs.close();
                }
                catch (Exception ex) {
                }
            }
            // The connection is still freed when closing the statement or result set throws,
            // because those close errors are caught and ignored just above.
            if (db != null) {
                freeConnection(db);
            }
        }
        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
            DefaultLogger.logT("< COMMITTBL_HC.countFinished(String, String)"); 
        }
        return result;
    }

    /**
     * 작업 시작 순번, 작업 종료 순번, 혹은 둘 다를 조건으로 아직 완료되지 못한 작업을 검색한다.
     *
     * @param commit 작업 시작 순번, 종료 순번을 포함하는 작업 정보
     * @return 미완료된 작업 정보, 없는 경우 null
     */

    public final COMMITTBL_H findIncomplete(COMMITTBL_H commit) {
        return queryIncomplete(commit);
    }

    /**
     * 명시적인 작업에 대한 정보를 반환한다.
     *
     * <p>동일 서비스에 대해 작업 일자와 작업 시작 순번을 조건으로 하여 작업 정보를 추출한다.
     *
     * @param service service id
     * @param date process date
     * @param start task start sequence
     * @param finish task finish sequence
     * @return task
     */

    public final COMMITTBL_H findCommit(String service, String date, String start, String finish) {
        // Looks up one task by service, date and start sequence. The finish argument appears only
        // in the verbose log and is not part of the query.
        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
            DefaultLogger.logT("> COMMITTBL_HC.getWithQuery2(String, String, String, String)"); 
        }
        COMMITTBL_H result = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        String sql = "select "
                + " serviceid, procdate, startsequence, endsequence, "
                + "realcount, lastupdated, rstartsequence, rendsequence, " 
                + "sourcetable, targettable, targetfile,  "
                + "iscompleted " 
                + "from commit_tbl "
                + "where serviceid = ? and procdate = ? and startsequence = ? ";
        CommonDatabase db = null;
        try {
            db = getConnection();
            pstmt = db.createPreparedStatement(sql);
            db.setParameter(pstmt, 1, service);
            db.setParameter(pstmt, 2, date);
            db.setParameter(pstmt, 3, start);
            if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
                DefaultLogger.logV("[" + service + "] query to get commit data [" + sql + "]" + service + "][" + date + "][" + start + "][" + finish + "]"); 
            }
            rs = pstmt.executeQuery();
            // If several rows match, each pass replaces result, so the last row read is returned;
            // with no match, null is returned. Service, start sequence and date are copied from
            // the arguments, and the remaining fields are read from the row by upper-case column
            // name.
            while (rs.next() == true) {
                result = new COMMITTBL_H();
                result.setServiceId(service);
                result.setStartSequence(start);
                result.setProcDate(date);
                result.setEndSequence(rs.getString("ENDSEQUENCE"));
                result.setLastUpdated(rs.getString("LASTUPDATED"));
                result.setRealCount(rs.getInt("REALCOUNT"));
                result.setRstartSequence(rs.getString("RSTARTSEQUENCE"));
                result.setSourceTableName(rs.getString("SOURCETABLE"));
                result.setTargetFileName(rs.getString("TARGETFILE"));
                result.setTargetTableName(rs.getString("TARGETTABLE"));
                result.setRendSequence(rs.getString("RENDSEQUENCE"));
                // Only the raw iscompleted string is stored here. The boolean completed flag that
                // listCommits fills through COMMITTBL_H.isCompleted is not set by this method.
                result.setJobStatus(rs.getString("ISCOMPLETED"));

                if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
                    DefaultLogger.logV("[" + service + "] found commit data for " + result.getServiceId() + "," + result.getStartSequence() + "," + result.getEndSequence() + "," + result.getProcDate() + ", real count = " + result.getRealCount()); 
                }
            }
            _reset = true;
        }
        catch (Exception ex) {
            DefaultLogger.logE(ex, "failed to get commit table info"); 
            if (_reset == true) {
                _reset = false;
                // The single retry returns null if it fails as well.
                return findCommit(service, date, start, finish);
            }
        }
        finally {
            if (pstmt != null) {
                try {
                    pstmt.close();
                }
                catch (Exception ex) {
                }
            }
            if (rs != null) {
                try {
                    rs.close();
                }
                catch (Exception ex) {
                }
            }
            if (db != null) {
                freeConnection(db);
            }
        }
        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
            DefaultLogger.logT("< COMMITTBL_HC.getWithQuery2(String, String, String, String)"); 
        }
        return result;
    }

    /**
     * 주어진 작업 시작 순번 이상의 작업들을 시작 순번 오름차순으로 검색한다.
     *
     * @param task 서비스명, 작업 일자, 작업 시작 순번을 가진 작업 정보
     * @return task array
     */

    public final COMMITTBL_H[] listCommits(COMMITTBL_H task) {
        // Returns tasks of the same service and date whose start sequence is at or above the
        // argument's, sorted ascending. The array is never null and is empty when nothing matches.
        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
            DefaultLogger.logT("> COMMITTBL_HC.list(COMMITTBL_H)"); 
        }
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        String sql = null;
        Vector v = new Vector();
        CommonDatabase db = null;
        boolean isNumber = true;
        // Whether the start sequence parses as a number decides how the comparison is written. If
        // it parses, startsequence is cast in SQL, so that for example "9" sorts before "10".
        // Compared as text, "10" would come first because '1' is less than '9'. A value that does
        // not parse is logged, and the plain text comparison is used.
        try {
            Double.parseDouble(task.getStartSequence()); 
        }
        catch (NumberFormatException nfe) {
            isNumber = false;
            DefaultLogger.logE(nfe, "Number format exception occurred. assume end sequence value is not number[" + task.getStartSequence() + "]"); 
        }
        // The base statement binds service and date. The branch below appends the third
        // placeholder, for the start sequence, together with the matching order clause.
        sql = "select "
                + " serviceid, procdate, startsequence, endsequence, "
                + "iscompleted " 
                + "from commit_tbl "
                + "where serviceid = ? and procdate = ? ";
        try {
            db = getConnection();
            if (isNumber == true) {
                // The type code from getDBType selects which cast expression is appended. Codes 0
                // and 9 share the to_number form, and codes 1 and 10 share the BIGINT form.
                if (db.getDBType() == 0) {
                    sql += "and to_number(startsequence) >= ? order by to_number(startsequence)"; 
                }
                else if (db.getDBType() == 9) {
                    sql += "and to_number(startsequence) >= ? order by to_number(startsequence)"; 
                }
                else if (db.getDBType() == 3) {
                    sql += "and cast(startsequence AS bigint) >= ? order by cast(startsequence AS bigint)"; 
                }
                else if (db.getDBType() == 6) {
                    sql += "and cast(startsequence AS UNSIGNED) >= ? order by cast(startsequence AS UNSIGNED)"; 
                }
                else if (db.getDBType() == 1 || db.getDBType() == 10) {
                    sql += "and BIGINT(startsequence) >= ? order by BIGINT(startsequence)"; 
                }
            }
            else {
                sql += "and startsequence >= ? order by startsequence"; 
            }
            pstmt = db.createPreparedStatement(sql);
            db.setParameter(pstmt, 1, task.getServiceId());
            db.setParameter(pstmt, 2, task.getProcDate());
            // Both branches pass the start sequence to setParameter as the same String taken from
            // the task.
            db.setParameter(pstmt, 3, task.getStartSequence());
            if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
                DefaultLogger.logV("[" + task.getServiceId() + "] query to get commit data [" + sql + "]" + task.getServiceId() + "][" + task.getProcDate() + "][" + task.getStartSequence() + "][" + task.getEndSequence() + "]"); 
                DefaultLogger.logV("[" + task.getServiceId() + "] find commit data list for " + task.getServiceId() + "," + task.getStartSequence() + "," + task.getProcDate()); 
            }
            rs = pstmt.executeQuery();
            while (rs.next() == true) {
                // Each row becomes a new task carrying the argument's service and date. Its status
                // is stored twice: as the boolean from COMMITTBL_H.isCompleted and as the raw
                // iscompleted string.
                COMMITTBL_H result = new COMMITTBL_H();
                result.setServiceId(task.getServiceId());
                result.setStartSequence(rs.getString("STARTSEQUENCE"));
                result.setProcDate(task.getProcDate());
                result.setEndSequence(rs.getString("ENDSEQUENCE"));
                result.setIsCompleted(COMMITTBL_H.isCompleted(rs.getString("ISCOMPLETED"))); 
                result.setJobStatus(rs.getString("ISCOMPLETED"));
                if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
                    DefaultLogger.logV("[" + task.getServiceId() + "] found commit data for " + result.getServiceId() + "," + result.getStartSequence() + "," + result.getEndSequence() + "," + result.getProcDate() + " " + result.isCompleted() + " " + rs.getString("ISCOMPLETED")); 
                }
                v.add(result);
            }
            _reset = true;
        }
        catch (Exception ex) {
            DefaultLogger.logE(ex, "failed to get commit table info"); 
            if (_reset == true) {
                _reset = false;
                // The retry builds a fresh list, and the rows gathered before the failure are
                // dropped. If the flag is already false, the method falls through and returns
                // whatever rows were added before the exception.
                return listCommits(task);
            }
        }
        finally {
            if (pstmt != null) {
                try {
                    pstmt.close();
                }
                catch (Exception ex) {
                }
            }
            if (rs != null) {
                try {
                    rs.close();
                }
                catch (Exception ex) {
                }
            }
            if (db != null) {
                freeConnection(db);
            }
        }
        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
            DefaultLogger.logT("< COMMITTBL_HC.list(COMMITTBL_H)"); 
        }
        // Because the Vector is raw, toArray needs the cast. The zero-length COMMITTBL_H array
        // makes the runtime array type match that cast.
        return (COMMITTBL_H[])v.toArray(new COMMITTBL_H[0]);
    }

    /**
     * 작업 끝 순번에 의거한 작업 정보를 삭제한다.
     *
     * @param service 서비스명
     * @param date 작업 일자
     * @param finish 작업 종료 순번
     * @return 삭제된 Row의 개수
     */

    public final int removeCommits(String service, String date, String finish) {
        // A null or blank date widens the delete to every row of the service, whatever finish
        // holds.
        return deleteByEndSequence(service, date, finish);
    }

    /**
     * 작업 상태를 업데이트한다. 
     *
     * <p> 실패 시에는 한 번 재시도한다.
     *
     * @param commit 작업 시작 순번, 종료 순번을 포함하는 작업 정보
     */

    public final void updateJobStatus(COMMITTBL_H commit) {
        // Writes only the iscompleted column, using the task's raw job status string, on the row
        // with the task's service, date and start sequence. Every other column keeps its value.
        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
            DefaultLogger.logT("> COMMITTBL_HC.updateTask(COMMITTBL_H)"); 
        }
        PreparedStatement pstmt = null;
        String sql = "update commit_tbl  "
                + "set iscompleted = ? "
                + "where serviceid = ? and procdate = ? and startsequence = ? ";
        CommonDatabase db = null;
        try {
            db = getConnection();
            pstmt = db.createPreparedStatement(sql);
            db.setParameter(pstmt, 1, commit.getJobStatus());
            db.setParameter(pstmt, 2, commit.getServiceId());
            db.setParameter(pstmt, 3, commit.getProcDate());
            db.setParameter(pstmt, 4, commit.getStartSequence());
            db.execute(pstmt);
            // The flag is re-armed only after the commit succeeds, so a failed commit also leads
            // to the one retry.
            db.commit();
            _reset = true;
            if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
                DefaultLogger.logV("[" + commit.getServiceId() + "] update commit table " + commit.getServiceId() + "," + commit.getStartSequence() + "," + commit.getEndSequence() + "," + commit.getProcDate()); 
            }
        }
        catch (Exception ex) {
            DefaultLogger.logE(ex, "failed to update commit table"); 
            if (_reset == true) {
                _reset = false;
                // The retry's outcome is not passed back. Afterwards control continues into the
                // finally block and the trace log as on a normal run.
                updateJobStatus(commit);
            }
        }
        finally {
            if (pstmt != null) {
                try {
                    pstmt.close();
                }
                catch (Exception ex) {
                }
            }
            if (db != null) {
                freeConnection(db);
            }
        }
        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
            DefaultLogger.logT("< COMMITTBL_HC.updateTask(COMMITTBL_H)"); 
        }
    }

    /**
     * 새로운 작업을 추가한다.
     *
     * <p>중복 Row 오류는 무시한다.
     *
     * @param commit 작업 정보
     */

    private void insertCommit(COMMITTBL_H commit) {
        // Inserts all twelve columns. The status column comes from the boolean isCompleted through
        // COMMITTBL_H.getStatusString, not from the job status string, so the boolean decides what
        // is stored.
        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
            DefaultLogger.logT("> COMMITTBL_HC.addWithQuery(COMMITTBL_H)"); 
        }
        PreparedStatement pstmt = null;
        String sql = "insert into commit_tbl( "
                + "serviceid, procdate, startsequence, endsequence, realcount, "
                + "lastupdated, rstartsequence, rendsequence, "
                + "sourcetable, targettable, targetfile, iscompleted " 
                + ") values (?,?,?,?,?,?,?,?,?,?,?,?)";
        CommonDatabase db = null;
        try {
            db = getConnection();
            pstmt = db.createPreparedStatement(sql);
            db.setParameter(pstmt, 1, commit.getServiceId());
            db.setParameter(pstmt, 2, commit.getProcDate());
            db.setParameter(pstmt, 3, commit.getStartSequence());
            db.setParameter(pstmt, 4, commit.getEndSequence());
            db.setParameter(pstmt, 5, commit.getRealCount());
            db.setParameter(pstmt, 6, commit.getLastUpdated());
            db.setParameter(pstmt, 7, commit.getRstartSequence());
            db.setParameter(pstmt, 8, commit.getRendSequence());
            db.setParameter(pstmt, 9, commit.getSourceTableName());
            db.setParameter(pstmt, 10, commit.getTargetTableName());
            db.setParameter(pstmt, 11, commit.getTargetFileName());
            db.setParameter(pstmt, 12, COMMITTBL_H.getStatusString(commit.isCompleted()));
            pstmt.executeUpdate();
            db.commit();
            _reset = true;
            if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
                DefaultLogger.logV("[" + commit.getServiceId() + "] add commit table " + commit.getServiceId() + "," + commit.getStartSequence() + "," + commit.getEndSequence() + "," + commit.getProcDate()); 
            }
        }
        catch (Exception ex) {
            // Exceptions that Utility.isSQLDuplicated recognises are dropped with no log and no
            // retry, and the flag is left as it was. Any other failure is logged and retried once.
            if (Utility.isSQLDuplicated(ex) == false) {
                DefaultLogger.logE(ex, "failed to add commit table"); 
                if (_reset == true) {
                    _reset = false;
                    insertCommit(commit);
                }
            }
        }
        finally {
            if (pstmt != null) {
                try {
                    pstmt.close();
                }
                catch (Exception ex) {
                }
            }
            if (db != null) {
                freeConnection(db);
            }
        }
        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
            DefaultLogger.logT("< COMMITTBL_HC.addWithQuery(COMMITTBL_H)"); 
        }
    }

    /**
     * 주어진 작업 정보에 해당하는 Row의 개수를 반환한다.
     *
     * @param commit 작업 정보 
     * @return 작업 개수
     */

    private int countWithQuery(COMMITTBL_H commit) {
        // Counts rows for the task's service, date and end sequence. It returns 0 when nothing
        // matches, and also when both attempts fail.
        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
            DefaultLogger.logT("> COMMITTBL_HC.countWithQuery(COMMITTBL_H)"); 
        }
        int result = 0;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        String sql = "select count(serviceid) from commit_tbl where serviceid = ? and procdate = ? and endsequence = ? ";
        CommonDatabase db = null;
        try {
            db = getConnection();
            pstmt = db.createPreparedStatement(sql);
            db.setParameter(pstmt, 1, commit.getServiceId());
            db.setParameter(pstmt, 2, commit.getProcDate());
            db.setParameter(pstmt, 3, commit.getEndSequence());
            rs = pstmt.executeQuery();
            while (rs.next() == true) {
                result = rs.getInt(1);
            }
            _reset = true;
        }
        catch (Exception ex) {
            DefaultLogger.logE(ex, "failed to get commit table info"); 
            if (_reset == true) {
                _reset = false;
                return countWithQuery(commit);
            }
        }
        finally {
            if (pstmt != null) {
                try {
                    pstmt.close();
                }
                catch (Exception ex) {
                }
            }
            if (rs != null) {
                try {
                    rs.close();
                }
                catch (Exception ex) {
                }
            }
            if (db != null) {
                freeConnection(db);
            }
        }
        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
            DefaultLogger.logT("< COMMITTBL_HC.countWithQuery(COMMITTBL_H)"); 
        }
        return result;
    }

    /**
     * 주어진 작업 종료 순번에 해당하는 Row의 개수를 반환한다.
     *
     * @param service 서비스명
     * @param finish 작업 종료 순번
     * @return 작업 개수
     */

    private int countByServiceAndEnd(String service, String finish) {
        // Counts rows for one service and end sequence on every processing date. It returns 0 if
        // the query and its retry fail.
        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
            DefaultLogger.logT("> COMMITTBL_HC.countWithQuery(String, String)"); 
        }
        int result = 0;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        String sql = "select count(serviceid) from commit_tbl where serviceid = ? and endsequence = ? ";
        CommonDatabase db = null;
        try {
            db = getConnection();
            pstmt = db.createPreparedStatement(sql);
            db.setParameter(pstmt, 1, service);
            db.setParameter(pstmt, 2, finish);
            rs = pstmt.executeQuery();
            while (rs.next() == true) {
                result = rs.getInt(1);
            }
            _reset = true;
        }
        catch (Exception ex) {
            DefaultLogger.logE(ex, "failed to get commit table info"); 
            if (_reset == true) {
                _reset = false;
                return countByServiceAndEnd(service, finish);
            }
        }
        finally {
            if (pstmt != null) {
                try {
                    pstmt.close();
                }
                catch (Exception ex) {
                }
            }
            if (rs != null) {
                try {
                    rs.close();
                }
                catch (Exception ex) {
                }
            }
            if (db != null) {
                freeConnection(db);
            }
        }
        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
            DefaultLogger.logT("< COMMITTBL_HC.countWithQuery(String, String)"); 
        }
        return result;
    }

    /**
     * 작업 시작 순번, 작업 종료 순번, 혹은 둘 다를 조건으로 아직 완료되지 못한 작업을 검색한다.
     *
     * <BR>여러개의 Row가 검색되는 경우 마지막으로 읽은 Row의 정보를 반환한다.
     *
     * @param t 작업 정보. 시작 혹은 종료 순번, 혹은 시작/종료 순번을 가지고 검색이 가능하다.
     * @return 미완료된 작업 정보, 없는 경우 null return
     */

    private COMMITTBL_H queryIncomplete(COMMITTBL_H t) {
        // The argument must carry a start sequence, an end sequence or both. The three prepared
        // variants below differ only in which of these sequences they filter on. Every variant
        // leaves out rows whose iscompleted is 'S'.
        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
            DefaultLogger.logT("> COMMITTBL_HC.getWithQuery(COMMITTBL_H)"); 
        }
        COMMITTBL_H commit = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        String sql = null;
        String sql1 = "select "
                + " serviceid, procdate, startsequence, endsequence, "
                + "realcount, lastupdated, rstartsequence, rendsequence, " 
                + "sourcetable, targettable, targetfile,  "
                + "iscompleted " 
                + "from commit_tbl "
                + "where serviceid = ? and procdate = ? and iscompleted != 'S' and startsequence = ? ";
        String sql2 = "select "
                + " serviceid, procdate, startsequence, endsequence, "
                + "realcount, lastupdated, rstartsequence, rendsequence, " 
                + "sourcetable, targettable, targetfile,  "
                + "iscompleted " 
                + "from commit_tbl "
                + "where serviceid = ? and procdate = ? and iscompleted != 'S' and endsequence = ? ";
        String sql3 = "select "
                + " serviceid, procdate, startsequence, endsequence, "
                + "realcount, lastupdated, rstartsequence, rendsequence, " 
                + "sourcetable, targettable, targetfile,  "
                + "iscompleted " 
                + "from commit_tbl "
                + "where serviceid = ? and procdate = ? and startsequence = ? and iscompleted != 'S' and endsequence = ? ";
        CommonDatabase db = null;
        try {
            db = getConnection();
            // Start only selects sql1, end only selects sql2, and both select sql3. For example, a
            // task with start "100" and no end matches an incomplete row with startsequence 100,
            // whatever its end sequence is.
            if (t.getStartSequence() != null && t.getEndSequence() == null) {
                sql = sql1;
                pstmt = db.createPreparedStatement(sql);
                db.setParameter(pstmt, 1, t.getServiceId());
                db.setParameter(pstmt, 2, t.getProcDate());
                db.setParameter(pstmt, 3, t.getStartSequence());
            }
            else if (t.getStartSequence() == null && t.getEndSequence() != null) {
                sql = sql2;
                pstmt = db.createPreparedStatement(sql);
                db.setParameter(pstmt, 1, t.getServiceId());
                db.setParameter(pstmt, 2, t.getProcDate());
                db.setParameter(pstmt, 3, t.getEndSequence());
            }
            else if (t.getStartSequence() != null && t.getEndSequence() != null) {
                sql = sql3;
                pstmt = db.createPreparedStatement(sql);
                db.setParameter(pstmt, 1, t.getServiceId());
                db.setParameter(pstmt, 2, t.getProcDate());
                db.setParameter(pstmt, 3, t.getStartSequence());
                db.setParameter(pstmt, 4, t.getEndSequence());
            }
            if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
                DefaultLogger.logV("[" + t.getServiceId() + "] query to get commit data [" + sql + "]" + t.getServiceId() + "][" + t.getProcDate() + "][" + t.getStartSequence() + "][" + t.getEndSequence() + "]"); 
                DefaultLogger.logV("[" + t.getServiceId() + "] find commit data for " + t.getServiceId() + "," + t.getStartSequence() + "," + t.getEndSequence() + "," + t.getProcDate()); 
            }
            rs = pstmt.executeQuery();
            while (rs.next() == true) {
                // Service, start sequence and date come from the argument rather than from the
                // row, so when only the end sequence was given, the returned task's start sequence
                // is null too. The other fields are read from the row.
                commit = new COMMITTBL_H();
                commit.setServiceId(t.getServiceId());
                commit.setStartSequence(t.getStartSequence());
                commit.setProcDate(t.getProcDate());
                commit.setEndSequence(rs.getString("ENDSEQUENCE"));
                commit.setLastUpdated(rs.getString("LASTUPDATED"));
                commit.setRealCount(rs.getInt("REALCOUNT"));
                commit.setRstartSequence(rs.getString("RSTARTSEQUENCE"));
                commit.setSourceTableName(rs.getString("SOURCETABLE"));
                commit.setTargetFileName(rs.getString("TARGETFILE"));
                commit.setTargetTableName(rs.getString("TARGETTABLE"));
                commit.setRendSequence(rs.getString("RENDSEQUENCE"));
                commit.setJobStatus(rs.getString("ISCOMPLETED"));
                if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
                    DefaultLogger.logN("[" + t.getServiceId() + "] found commit data for " + commit.getServiceId() + "," + commit.getStartSequence() + "," + commit.getEndSequence() + "," + commit.getProcDate() + ", real count = " + commit.getRealCount()); 
                }
            }
            _reset = true;
        }
        catch (Exception ex) {
            DefaultLogger.logE(ex, "failed to get commit table info"); 
            if (_reset == true) {
                _reset = false;
                // The single retry returns null if it also fails.
                return queryIncomplete(t);
            }
        }
        finally {
            if (pstmt != null) {
                try {
                    pstmt.close();
                }
                catch (Exception ex) {
                }
            }
            if (rs != null) {
                try {
                    rs.close();
                }
                catch (Exception ex) {
                }
            }
            if (db != null) {
                freeConnection(db);
            }
        }
        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
            DefaultLogger.logT("< COMMITTBL_HC.getWithQuery(COMMITTBL_H)"); 
        }
        return commit;
    }

    /**
     * 작업을 삭제한다. 작업 일자가 비어 있으면 서비스의 모든 작업을 삭제한다.
     *
     * @param service 서비스명
     * @param date 작업 일자
     * @param finish 작업 종료 순번
     * @return 삭제된 Row의 개수
     */

    private int deleteByEndSequence(String service, String date, String finish) {
        // There are three statement shapes, and the placeholder positions shift between them. That
        // is why the binding below counts positions with an index instead of fixed numbers.
        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
            DefaultLogger.logT("> COMMITTBL_HC.removeWithQuery(String, String, String)"); 
        }
        PreparedStatement stmt = null;
        String sql = null;
        int result = 0;
        CommonDatabase db = null;
        boolean isNumber = true;
        try {
            // A finish that parses is written into the SQL text and compared through to_number on
            // endSequence. With finish "120", rows with end 120, 200 or 1000 are removed, but 99
            // is kept. A finish that does not parse is bound as a parameter and compared as text.
            Double.parseDouble(finish); 
        }
        catch (NumberFormatException nfe) {
            isNumber = false;
            DefaultLogger.logE(nfe, "Number format exception occurred. assume end sequence value is not number[" + finish + "]"); 
        }
        if (isNumber == true) {
            // finish is known to be numeric here
            sql = "delete from " + "COMMIT_TBL" + " where to_number(endSequence) >= " + finish + " and procdate = ? and serviceId = ?"; 
        }
        else {
            sql = "delete from " + "COMMIT_TBL" + " where endSequence >= ? and procdate = ? and serviceId = ?"; 
        }
        // A null or whitespace-only date replaces the whole statement, so every row of the service
        // is removed. In that case finish and the numeric check no longer matter.
        boolean allDates = date == null || date.trim().length() <= 0;
        if (allDates) {
            sql = "delete from " + "COMMIT_TBL" + " where serviceId = ?"; 
        }
        try {
            db = getConnection();
            stmt = db.createPreparedStatement(sql);
            // Binding by case: with date D and a numeric finish "120", D goes to position 1 and
            // service to 2. With finish "A7", finish goes to 1, D to 2 and service to 3. With a
            // blank date, only service is bound, at position 1.
            int index = 1;
            if (!allDates) {
                if (isNumber == false) {
                    db.setParameter(stmt, index++, finish);
                }
                db.setParameter(stmt, index++, date);
            }
            db.setParameter(stmt, index, service);
            result = stmt.executeUpdate();
            db.commit();
            _reset = true;
            DefaultLogger.logN("[" + service + "] remove " + result + " from commit table on [" + service + "][" + date + "][" + finish + "]"); 
        }
        catch (Exception ex) {
            DefaultLogger.logE(ex, "failed to remove from commit table"); 
            if (_reset == true) {
                _reset = false;
                // The single retry returns 0 if it also fails. The count comes only from a
                // successful executeUpdate.
                return deleteByEndSequence(service, date, finish);
            }
        }
        finally {
            if (stmt != null) {
                try {
                    stmt.close();
                }
                catch (Exception ex) {
                }
            }
            if (db != null) {
                freeConnection(db);
            }
        }
        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
            DefaultLogger.logT("< COMMITTBL_HC.removeWithQuery(String, String, String)"); 
        }
        return result;
    }

    /**
     * 작업 정보를 업데이트한다. 
     *
     * @param commit 작업 시작 순번, 종료 순번을 포함하는 작업 정보
     */

    private void updateCommit(COMMITTBL_H commit) {
        // Rewrites end sequence, counts, replay sequences and the source and target names on the
        // row found by service, date and start sequence. The key columns and iscompleted are not
        // changed.
        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
            DefaultLogger.logT("> COMMITTBL_HC.updateWithQuery(COMMITTBL_H)"); 
        }
        PreparedStatement pstmt = null;
        String sql = "update commit_tbl  "
                + "set endsequence = ?, realcount = ?, lastupdated = ?, "
                + "rstartsequence = ?, rendsequence = ?, "
                + "sourcetable = ?, targettable = ?, targetfile = ? "
                + "where serviceid = ? and procdate = ? and startsequence = ? ";
        CommonDatabase db = null;
        try {
            db = getConnection();
            pstmt = db.createPreparedStatement(sql);
            db.setParameter(pstmt, 1, commit.getEndSequence());
            db.setParameter(pstmt, 2, commit.getRealCount());
            db.setParameter(pstmt, 3, commit.getLastUpdated());
            db.setParameter(pstmt, 4, commit.getRstartSequence());
            db.setParameter(pstmt, 5, commit.getRendSequence());
            db.setParameter(pstmt, 6, commit.getSourceTableName());
            db.setParameter(pstmt, 7, commit.getTargetTableName());
            db.setParameter(pstmt, 8, commit.getTargetFileName());
            db.setParameter(pstmt, 9, commit.getServiceId());
            db.setParameter(pstmt, 10, commit.getProcDate());
            db.setParameter(pstmt, 11, commit.getStartSequence());
            db.execute(pstmt);
            db.commit();
            _reset = true;
            if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
                DefaultLogger.logV("[" + commit.getServiceId() + "] update commit table " + commit.getServiceId() + "," + commit.getStartSequence() + "," + commit.getEndSequence() + "," + commit.getProcDate()); 
            }
        }
        catch (Exception ex) {
            DefaultLogger.logE(ex, "failed to update commit table"); 
            if (_reset == true) {
                _reset = false;
                // As in updateJobStatus, the retry's outcome is not passed back to the caller.
                updateCommit(commit);
            }
        }
        finally {
            if (pstmt != null) {
                try {
                    pstmt.close();
                }
                catch (Exception ex) {
                }
            }
            if (db != null) {
                freeConnection(db);
            }
        }
        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
            DefaultLogger.logT("< COMMITTBL_HC.updateWithQuery(COMMITTBL_H)"); 
        }
    }
}
