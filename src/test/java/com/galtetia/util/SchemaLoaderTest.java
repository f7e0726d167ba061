package com.galtetia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Types;
import java.nio.file.Files;

import org.junit.Test;

import com.galtetia.common.TestSupport;
import com.galtetia.util.data.SQLTypeMap;

/**
 * SchemaLoader creates a table from a schema XML file and loads its initial rows; a second run
 * reloads it.
 */
public class SchemaLoaderTest {

	@Test
	public void createsTableWithInitialRows() throws Exception {
		TestSupport.init();

		File home = new File(System.getProperty("java.io.tmpdir"), "ut-schema-" + System.nanoTime());
		new File(home, "data").mkdirs();
		FileWriter w = new FileWriter(new File(home, "data/ut_schema.xml"));
		w.write("<schema>\n"
				+ " <table name=\"UT_SCHEMA\">\n"
				+ "  <column name=\"ID\" type=\"string\" length=\"10\" key=\"y\"/>\n"
				+ "  <column name=\"AMOUNT\" type=\"number\" length=\"10\" practal=\"2\"/>\n"
				+ "  <column name=\"CREATED\" type=\"date\"/>\n"
				+ "  <data>\n"
				+ "   <row><column>a</column><column>1.5</column><column>2020-01-31</column></row>\n"
				+ "   <row><column>b</column><column></column><column>null</column></row>\n"
				+ "  </data>\n"
				+ " </table>\n"
				+ "</schema>\n");
		w.close();
		System.setProperty("ism.home", home.getPath());

		String[] args = { "-f", "reload", "-x", "data/ut_schema.xml" };
		SchemaLoader.main(args);
		SchemaLoader.main(args);

		Connection c = TestSupport.connect();
		ResultSet rs = c.createStatement().executeQuery("select ID, AMOUNT, CREATED from UT_SCHEMA order by ID");
		assertTrue(rs.next());
		assertEquals("a", rs.getString(1));
		assertEquals(1.5, rs.getDouble(2), 0.001);
		assertEquals("2020-01-31", rs.getDate(3).toString());
		assertTrue(rs.next());
		assertEquals(0, rs.getInt(2));
		assertEquals(null, rs.getDate(3));
		assertTrue(!rs.next());
		c.createStatement().execute("drop table UT_SCHEMA");
		c.close();
	}

	/** A sequence element creates that sequence. */
	@Test
	public void createsSequence() throws Exception {
		TestSupport.init();
		Connection c = TestSupport.connect();
		c.createStatement().execute("drop sequence if exists UT_SEQ");
		File home = Files.createTempDirectory("utseq").toFile();
		new File(home, "data").mkdirs();
		Files.write(new File(home, "data/ut_seq.xml").toPath(),
				"<schema><sequence><name>UT_SEQ</name><option>start with 5</option></sequence></schema>".getBytes());
		System.setProperty("ism.home", home.getPath());
		SchemaLoader.main(new String[] { "-f", "reload", "-x", "data/ut_seq.xml" });
		ResultSet rs = c.createStatement().executeQuery("select nextval(UT_SEQ)");
		assertTrue(rs.next());
		assertEquals(5, rs.getInt(1));
		c.createStatement().execute("drop sequence UT_SEQ");
		c.close();
	}

	/** SchemaPatch's default for a modified column fills only the rows where it is null. */
	@Test
	public void patchDefaultKeepsExistingValues() throws Exception {
		TestSupport.init();
		Connection c = TestSupport.connect();
		c.createStatement().execute("drop table if exists UT_PATCH");
		c.createStatement().execute("create table UT_PATCH (ID varchar(10) primary key, NAME varchar(10))");
		c.createStatement().execute("insert into UT_PATCH values ('a', 'x'), ('b', null)");
		File home = Files.createTempDirectory("utpatch").toFile();
		new File(home, "data").mkdirs();
		Files.write(new File(home, "data/ut_patch.xml").toPath(), ("<schema><table name=\"UT_PATCH\">"
				+ "<column name=\"NAME\" type=\"string\" length=\"20\" action=\"modify\" default=\"d\"/></table></schema>").getBytes());
		System.setProperty("ism.home", home.getPath());
		SchemaPatch patch = new SchemaPatch();
		patch.setSchemaFile("data/ut_patch.xml");
		patch.loadSchema();
		ResultSet rs = c.createStatement().executeQuery("select NAME from UT_PATCH order by ID");
		assertTrue(rs.next());
		assertEquals("x", rs.getString(1));
		assertTrue(rs.next());
		assertEquals("d", rs.getString(1));
		c.createStatement().execute("drop table UT_PATCH");
		c.close();
	}

	/** SchemaViewer writes a table's columns (key marked) and rows as XML, for the owner given by -o. */
	@Test
	public void viewerWritesTableAsXml() throws Exception {
		TestSupport.init();
		Connection c = TestSupport.connect();
		c.createStatement().execute("drop table if exists UT_SVIEW");
		c.createStatement().execute("create table UT_SVIEW (ID varchar(10) primary key, NAME varchar(20))");
		c.createStatement().execute("insert into UT_SVIEW values ('k1', 'a<b')");
		File dir = Files.createTempDirectory("utsview").toFile();
		File include = new File(dir, "include.properties");
		Files.write(include.toPath(), "ut_sview=5\n".getBytes());
		File out = new File(dir, "out.xml");
		SchemaViewer.main(new String[] { "-f", out.getPath(), "-o", "test", "-i", include.getPath() });
		String xml = new String(Files.readAllBytes(out.toPath()));
		c.createStatement().execute("drop table UT_SVIEW");
		c.close();
		assertTrue(xml, xml.contains("<column name=\"id\" type = \"VARCHAR\" length = \"10\""));
		assertTrue(xml, xml.contains("key = \"true\""));
		assertTrue(xml, xml.contains("<column name=\"NAME\">a&lt;b</column>"));
		assertTrue(xml, xml.endsWith("</table>\n</schema>\n"));
	}

	/** SchemaViewer's type name for a column type not in the map, such as BIT, is VARCHAR. */
	@Test
	public void viewerTypeNameForUnmappedTypeIsVarchar() {
		assertEquals("VARCHAR", SQLTypeMap.getSQLTypeNames(6, Types.BIT));
	}

	/** HibernateMappingGenerator leaves out the tables listed in the -x file and maps the others. */
	@Test
	public void mappingGeneratorSkipsExcludedTables() throws Exception {
		TestSupport.init();
		Connection c = TestSupport.connect();
		c.createStatement().execute("create table if not exists ut_hmap_a (ID varchar(10))");
		c.createStatement().execute("create table if not exists ut_hmap_b (ID varchar(10))");
		File dir = Files.createTempDirectory("uthmap").toFile();
		File exclude = new File(dir, "exclude.properties");
		Files.write(exclude.toPath(), "ut_hmap_a=1\n".getBytes());
		File out = new File(dir, "out.xml");
		HibernateMappingGenerator.main(new String[] { "-f", out.getPath(), "-o", "test", "-x", exclude.getPath() });
		String xml = new String(Files.readAllBytes(out.toPath()));
		c.createStatement().execute("drop table ut_hmap_a, ut_hmap_b");
		c.close();
		assertTrue(!xml.contains("table=\"ut_hmap_a\""));
		assertTrue(xml.contains("table=\"ut_hmap_b\""));
	}
}
