/*
 * Loads data-structure rules: load reads the DataStructure header, then its data entries, the
 * detail for each entry, its length-field info, ISO messages and XML messages, each from its own
 * DAO keyed by the structure id. The entries must be set before the details are read, because each
 * detail lookup uses an entry's index.
 */
package com.galtetia.rule.loader.local;

import com.galtetia.common.database.CommonDatabase;
import com.galtetia.rule.entity.DataStructure;
import com.galtetia.rule.entity.Rule;
import com.galtetia.rule.entity.data.Data;
import com.galtetia.rule.loader.dao.data.DataDAO;
import com.galtetia.rule.loader.dao.data.DataStructureDAO;
import com.galtetia.rule.loader.dao.data.DetailDAO;
import com.galtetia.rule.loader.dao.data.ISOMessageDAO;
import com.galtetia.rule.loader.dao.data.LengthFieldInfoDAO;
import com.galtetia.rule.loader.dao.data.XMLMessageDAO;

import java.sql.SQLException;

public class DataStructureManager extends LocalLoader {

	public DataStructureManager(CommonDatabase database) {
		super("data",database);
	}

	public String[] getList() throws SQLException {
		DataStructureDAO d = new DataStructureDAO(this.db);
		return d.getList();
	}

	public Rule load(String id) throws SQLException {
		DataStructureDAO d = new DataStructureDAO(this.db);
		DataStructure r = d.getDataStructure(id);
		// An unknown id returns null and skips every sub-query.
		if(r != null) {
			// The version is the time of this load in milliseconds.
			r.setVersion(System.currentTimeMillis());
			DataDAO subd = new DataDAO(this.db);
			r.setData(subd.getDatas(id));
			DetailDAO dedao = new DetailDAO(this.db);
			// One detail query runs per entry, keyed by the structure id plus that entry's index,
			// so an entry with index 3 gets the detail for (id, 3).
			for(int i=0;i<r.getData().length;i++) {
				Data da = r.getData()[i];
				da.setDetail(dedao.getDetail(id,da.getIndex()));
			}			

			LengthFieldInfoDAO ldao = new LengthFieldInfoDAO(this.db);
			r.setLengths(ldao.getLengthFieldInfo(id));

			ISOMessageDAO isodao = new ISOMessageDAO(this.db);
			r.setIsoMessages(isodao.getISOMessages(id));

			XMLMessageDAO xmldao = new XMLMessageDAO(this.db);
			r.setXMLMessages(xmldao.getXMLMessages(id));
		}
		return r;
	}

}
