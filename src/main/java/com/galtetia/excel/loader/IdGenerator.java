/*
 * Turns SequenceParams into sequential IDs and looks up the field IDs of a field group. Both paths
 * share one lazily opened database connection. The connection is built from the rule.db.resource
 * property and is reopened whenever it is missing or reports it is not connected; close() releases
 * it. nextId asks the database for the maximum only on a params object's first use and counts up
 * in memory afterwards, so callers must keep params.current and params.loaded between calls.
 */
package com.galtetia.excel.loader;

import com.galtetia.common.Common;
import com.galtetia.common.database.CommonDatabase;
import com.galtetia.common.database.DBCommon;
import com.galtetia.common.database.DatabaseFactory;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Vector;

public final class IdGenerator {

    /**
     * Shared by getFieldIds and queryMaxId; it is opened on first need and reused until close().
     */
    private static CommonDatabase database = null;

    public static String[] getFieldIds(String groupId)
            throws Exception {
        PreparedStatement ps = null;
        ResultSet rs = null;

        Vector result = new Vector();

        String sql = "" + "select fieldid" + " from fieldgroupmap"
                + " where fieldgroupid = ?" + "";

        try {
            // Connects on demand, so callers need no setup step; a dropped connection is replaced
            // here.
            if (IdGenerator.database == null || !IdGenerator.database.isConnected()) {
                String propertyName = Common.getProperty("rule.db.resource");
                DBCommon dbCommon = Common.getResourceDB(propertyName);
                IdGenerator.database = DatabaseFactory.getDatabase(
                        dbCommon._DB_TYPE, dbCommon, false);

                IdGenerator.database.init(dbCommon);
                IdGenerator.database.connect();
            }

            ps = IdGenerator.database.createPreparedStatement(sql);

            IdGenerator.database.setParameter(ps, 1, groupId);

            rs = IdGenerator.database.query(ps);

            while (rs.next()) {
                String fieldId = rs.getString(1);

                result.add(fieldId);
            }
        } catch (Exception e) {
            throw new Exception("필드 목록을 가져오는 도중 에러가 발생하였습니다. 원인 ["
                    + e.getMessage() + "] 해당쿼리 [" + sql + "]");
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (Exception e) {
                }
            }
            if (ps != null) {
                try {
                    ps.close();
                } catch (Exception e) {
                }
            }

        }

        // A group with no rows yields an empty array, not null.
        return (String[]) result.toArray(new String[] {});
    }

    public static String nextId(SequenceParams params)
            throws Exception {
        if (params.loaded == false) {
            // 초기 로딩에선 최대값을 가져와 캐시 변수를 채운다.
            String maxId = IdGenerator.queryMaxId(params.maxQuery);

            try {
                // The first ID is one above the stored maximum; an empty table reports 0, so
                // numbering starts at 1.
                params.current = Integer.parseInt(maxId) + 1;
            } catch (Exception e) {
                throw new Exception("DB 에서 가져온 ID 최대값이 정수가 아닙니다. [" + maxId + "]");
            }

            params.loaded = true;

        } else {
            // Later calls skip the database and rely on the caller having kept current from the
            // previous call.
            params.current = params.current + 1;
        }

        String lastSequence = String.valueOf(params.current);

        // Zeros pad the number to width digits: width 6 and current 42 give 4 zeros, so prefix
        // FDST produces FDST000042. A number already wider than width makes digitCnt negative, and
        // no zeros are added.
        int digitCnt = params.width - lastSequence.length();

        String nextId = params.prefix + params.middle + params.suffix;

        for (int i = 0; i < digitCnt; i++) {
            nextId += "0";
        }

        nextId += lastSequence;

        return nextId;
    }

    public static void close() {
        if (IdGenerator.database != null) {
            IdGenerator.database.close();
        }
    }

    /**
     * Returns the first column of the first row as text. It returns 0 when there is no row or the
     * value is null or empty, and any failure is rethrown with the query text.
     */
    private static String queryMaxId(String sql)
            throws Exception {
        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            if (IdGenerator.database == null || !IdGenerator.database.isConnected()) {
                String propertyName = Common.getProperty("rule.db.resource");

                DBCommon db = Common.getResourceDB(propertyName);

                IdGenerator.database = DatabaseFactory.getDatabase(db._DB_TYPE, db, false);

                IdGenerator.database.init(db);
                IdGenerator.database.connect();

            }
            ps = IdGenerator.database.createPreparedStatement(sql);

            rs = IdGenerator.database.query(ps);

            if (!rs.next()) {
                return "0";

            } else {

                String maxSeq = rs.getString(1);

                if (maxSeq == null || maxSeq.length() == 0) {
                    return "0";
                }

                return maxSeq;
            }

        } catch (Exception e) {
            throw new Exception("ID 최대값을 가져오는 도중 에러가 발생하였습니다. 원인 ["
                    + e.getMessage() + "] 해당쿼리 [" + sql + "]");
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (Exception e) {
                }
            }
            if (ps != null) {
                try {
                    ps.close();
                } catch (Exception e) {
                }
            }

        }

    }

}
