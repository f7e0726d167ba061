/*
 * Loads the inputs for one entity's simultaneous calls in a service template from the
 * SimulRouteInput table, ordered by InputIndex. getSimulRouteInputs passes the template ID and
 * entity order to the inherited getData and builds one SimulRouteInput per row. It closes the
 * result through closeStmt even when reading fails.
 */
package com.galtetia.rule.loader.dao.servicemodel;

import com.galtetia.common.database.CommonDatabase;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.rule.entity.servicemap.SimulRouteInput;
import com.galtetia.rule.loader.dao.AbstractDAO;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * DAO Class
 *
 *
 */
public class SimulRouteInputDAO extends AbstractDAO {

    private static String tname = "SimulRouteInput";
    /**
     * Selects the same columns as the RouteInput query minus path. The SimulRouteInput constructor
     * therefore gets seven arguments: the two keys plus these five columns.
     */
    private static String sql = new StringBuilder(" select sourcedataIndex, sourcedetailIndex, sourcefieldIndex, value, fieldId ")
            .append(" from ").append(tname).append(" where ServiceTempleteId = ? and EntityOrder = ? ").append(" order by InputIndex ").toString();

    public SimulRouteInputDAO(CommonDatabase db) {
        super(db,sql,tname);
    }

    public SimulRouteInput[] getSimulRouteInputs(String servicetype, int invokingOrder) throws SQLException {

        ResultSet rs = null;
        ArrayList<SimulRouteInput> list = new ArrayList<SimulRouteInput>();

        try {
            rs = getData(servicetype, invokingOrder);
            while(rs.next()) {
                // The three source indexes use getInt, so a NULL in them reads as 0. The template
                // ID and order come from the arguments.
                list.add(new SimulRouteInput(servicetype, invokingOrder, rs.getInt(1), rs.getInt(2),
                        rs.getInt(3), rs.getString(4), rs.getString(5)));
            }
        } finally {
            closeStmt(rs);
        }
        // Without braces, this if guards only the log call. The return below always runs and gives
        // a zero-length array when nothing matched.
        if (list.size() == 0 && DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
            DefaultLogger.logN(new StringBuilder("[").append(servicetype).append("] ")
                    .append(tname).append("  does not exist").toString());
        return list.toArray(new SimulRouteInput[0]);
    }
}
