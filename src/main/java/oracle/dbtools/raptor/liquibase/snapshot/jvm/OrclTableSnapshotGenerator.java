/*
 * Liquibase snapshot generator for tables. For one schema it lists ALL_TABLES rows with each
 * table's DDL from dbms_metadata.get_ddl and its SXML from dbms_metadata.get_SXML. addTo attaches
 * an OrclTable for every row to a snapshotted Schema. snapshotObject uses checkObject first, then
 * falls back to querying and matching TABLE_NAME exactly against the example's name. Mapping
 * removes the schema qualifier from the DDL but stores the SXML as returned.
 */
package oracle.dbtools.raptor.liquibase.snapshot.jvm;

import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import liquibase.Scope;
import liquibase.database.Database;
import liquibase.exception.DatabaseException;
import liquibase.executor.Executor;
import liquibase.executor.ExecutorService;
import liquibase.snapshot.DatabaseSnapshot;
import liquibase.statement.core.RawSqlStatement;
import liquibase.structure.DatabaseObject;
import liquibase.structure.core.Schema;

import oracle.dbtools.raptor.liquibase.structure.orcl.OrclTable;

public class OrclTableSnapshotGenerator extends AbstractSnapshotGenerator {
	public OrclTableSnapshotGenerator() {
		super(OrclTable.class, new Class[] { Schema.class });
	}

	protected void addTo(DatabaseObject foundObject, DatabaseSnapshot snapshot) throws DatabaseException {
		if (foundObject instanceof Schema) {
			Schema schema = (Schema) foundObject;
			Database database = snapshot.getDatabase();
			Executor exec = Scope.getCurrentScope().getSingleton(ExecutorService.class).getExecutor("jdbc", database);
			List<Map<String, ?>> tables = exec.queryForList(new RawSqlStatement(getTablesSQL(schema)));
			if (null != tables) {
				for (Map<String, ?> table : tables) {
					schema.addDatabaseObject(mapToTable(table, (Schema) foundObject));
				}
			}
		}

	}

	@Override
	protected DatabaseObject snapshotObject(DatabaseObject example, DatabaseSnapshot snapshot) throws DatabaseException {
		// Calling checkObject twice is harmless: once it has assigned an id, the second call
		// returns the same example.
		if (null != checkObject(example, snapshot)) {
			return checkObject(example, snapshot);
		}
		Database database = snapshot.getDatabase();
		Executor exec = Scope.getCurrentScope().getSingleton(ExecutorService.class).getExecutor("jdbc", database);
		List<Map<String, ?>> tables = exec.queryForList(new RawSqlStatement(getTablesSQL(example.getSchema())));
		return getTables(example, tables);
	}

	private DatabaseObject getTables(DatabaseObject example, List<? extends Map<String, ?>> tables) {
		for (Map<String, ?> tableRow : tables) {
			String name = (String) tableRow.get("TABLE_NAME");
			// The name match is exact and case-sensitive, and no match gives null.
			if (name.equals(example.getName())) {
				return mapToTable(tableRow, example.getSchema());
			}
		}
		return null;
	}

	private OrclTable mapToTable(Map<String, ?> tableRow, Schema schema) {
		OrclTable table = new OrclTable();
		table.setName((String) tableRow.get("TABLE_NAME"));
		String source = (String) tableRow.get("SOURCE");
		// strip quoted and unquoted schema qualifiers from the DDL
		source = source.replaceAll("\"" + Pattern.quote(schema.getName()) + "\"[.]", "");
		// The lookbehind stops at names that merely end in the schema name, so with schema HR the
		// text HR.EMP is stripped but MYHR.EMP is kept.
		source = source.replaceAll("(?<![\\w$#])" + Pattern.quote(schema.getName()) + "[.]", "");
		table.setSource(source);
		table.setSxml((String) tableRow.get("SXML"));
		table.setSchema(schema);
		// Marking it complete lets checkObject accept it when it returns as an example.
		table.setAttribute("liquibase-complete", true);
		return table;
	}

	protected String getTablesSQL(Schema schema) {
		// escape quotes so the owner stays a single SQL literal
		String owner = schema.getName() == null ? null : schema.getName().replace("'", "''");
		return "SELECT TABLE_NAME, dbms_metadata.get_ddl('TABLE',TABLE_NAME,OWNER) SOURCE, "
				+ " dbms_metadata.get_SXML('TABLE',TABLE_NAME,OWNER) SXML FROM ALL_TABLES WHERE OWNER = '"
				+ owner + "'";
	}
}
