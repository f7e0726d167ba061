// Stand-in for the Sybase jConnect driver interface (com.sybase.jdbcx.SybDriver), which no
// public registry serves. Only the member common.database.SybaseDatabase calls; the driver
// classes it names (com.sybase.jdbc4.jdbc.SybDriver) come from the vendor's jar at run time.
package com.sybase.jdbcx;

public interface SybDriver extends java.sql.Driver {

	void setVersion(int version) throws java.sql.SQLException;
}
