/*
 * Liquibase snapshot generator for stored functions. It reads each function the schema owns from
 * ALL_PROCEDURES, with its DDL from dbms_metadata.get_ddl, and turns each row into an
 * OrclFunction. addTo runs when a Schema is snapshotted and attaches all of that schema's
 * functions. snapshotObject resolves a single example by name, and returns the example itself when
 * checkObject accepts it. Rows are read by the FUNCTION and SOURCE column aliases of the query.
 */
package oracle.dbtools.raptor.liquibase.snapshot.jvm;

import java.util.List;
import java.util.Map;

import liquibase.Scope;
import liquibase.database.Database;
import liquibase.exception.DatabaseException;
import liquibase.executor.Executor;
import liquibase.executor.ExecutorService;
import liquibase.snapshot.DatabaseSnapshot;
import liquibase.statement.core.RawSqlStatement;
import liquibase.structure.DatabaseObject;
import liquibase.structure.core.Schema;

import oracle.dbtools.raptor.liquibase.structure.orcl.OrclFunction;

public class OrclFunctionSnapshotGenerator extends AbstractSnapshotGenerator {
	public OrclFunctionSnapshotGenerator() {
		super(OrclFunction.class, new Class[] { Schema.class });
	}

	@Override
	protected void addTo(DatabaseObject foundObject, DatabaseSnapshot snapshot) throws DatabaseException {
		
		
		if (foundObject instanceof Schema) {
			Schema schema = (Schema) foundObject;
			Database database = snapshot.getDatabase();
			Executor exec = Scope.getCurrentScope().getSingleton(ExecutorService.class).getExecutor("jdbc", database);
			List<Map<String, ?>> functions = exec.queryForList(new RawSqlStatement(getFunctionsSQL(schema)));
			if (null != functions) {
				for (Map<String, ?> function : functions) {
					schema.addDatabaseObject(mapToFunction(function, (Schema) foundObject));
				}
			}
		}

		
	}

	@Override
	protected DatabaseObject snapshotObject(DatabaseObject example, DatabaseSnapshot snapshot) throws DatabaseException {
		// checkObject runs twice: the first call may assign a snapshot id and clear the marker,
		// and the second then returns the example through its id branch. Both calls yield the same
		// object.
		if (null != checkObject(example, snapshot)) {
			return checkObject(example, snapshot);
		}

		Database database = snapshot.getDatabase();
		Executor exec = Scope.getCurrentScope().getSingleton(ExecutorService.class).getExecutor("jdbc", database);
		List<Map<String, ?>> functions = exec.queryForList(new RawSqlStatement(getFunctionsSQL(example.getSchema())));
		return getFunctions(example, functions);
	}

	private DatabaseObject getFunctions(DatabaseObject example, List<? extends Map<String, ?>> functions) {
		for (Map<String, ?> functionRow : functions) {
			String name = (String) functionRow.get("FUNCTION");
			// The name must match exactly, case included, the object_name returned by the query;
			// no match returns null.
			if (name.equals(example.getName())) {
				return mapToFunction(functionRow, example.getSchema());
			}
		}
		return null;
	}

	private OrclFunction mapToFunction(Map<String, ?> functionRow, Schema schema) {
		OrclFunction function = new OrclFunction();
		function.setName((String) functionRow.get("FUNCTION"));
		function.setSource((String) functionRow.get("SOURCE"));
		function.setSchema(schema);
		// The marker lets checkObject accept this object when it comes back as an example, with no
		// further query.
		function.setAttribute("liquibase-complete", true);
		return function;
	}

	protected String getFunctionsSQL(Schema schema) {
		// escape quotes so the owner stays a single SQL literal
		String owner = schema.getName() == null ? null : schema.getName().replace("'", "''");
		return "SELECT object_name FUNCTION, dbms_metadata.get_ddl('FUNCTION',OBJECT_NAME,OWNER) SOURCE FROM ALL_PROCEDURES WHERE OWNER = '"
				+ owner + "' " + "AND OBJECT_TYPE = 'FUNCTION'";
	}
}
