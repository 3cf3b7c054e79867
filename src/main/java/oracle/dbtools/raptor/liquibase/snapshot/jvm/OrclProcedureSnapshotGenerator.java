/*
 * Liquibase snapshot generator for stored procedures, built like the function generator. One query
 * per schema lists each procedure the schema owns in ALL_PROCEDURES, with its DDL from
 * dbms_metadata.get_ddl. addTo attaches every row, mapped to an OrclProcedure, to a snapshotted
 * Schema. snapshotObject either accepts the example through checkObject or runs the same query and
 * picks the row whose PROCEDURE alias equals the example's name.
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
import liquibase.snapshot.InvalidExampleException;
import liquibase.statement.core.RawSqlStatement;
import liquibase.structure.DatabaseObject;
import liquibase.structure.core.Schema;

import oracle.dbtools.raptor.liquibase.structure.orcl.OrclProcedure;

public class OrclProcedureSnapshotGenerator extends AbstractSnapshotGenerator {
	public OrclProcedureSnapshotGenerator() {
		super(OrclProcedure.class, new Class[] { Schema.class });
	}

	@Override
	protected void addTo(DatabaseObject foundObject, DatabaseSnapshot snapshot) throws DatabaseException, InvalidExampleException {
		if (foundObject instanceof Schema) {
			Schema schema = (Schema) foundObject;
			Database database = snapshot.getDatabase();
			Executor exec = Scope.getCurrentScope().getSingleton(ExecutorService.class).getExecutor("jdbc", database);
			List<Map<String, ?>> procedures = exec.queryForList(new RawSqlStatement(getProceduresSQL(schema)));
			
			
			if (null != procedures) {
				for (Map<String, ?> procedure : procedures) {
					schema.addDatabaseObject(mapToProcedure(procedure, (Schema) foundObject));
				}
			}
		}

		
	}

	@Override
	protected DatabaseObject snapshotObject(DatabaseObject example, DatabaseSnapshot snapshot) throws DatabaseException {
		// The second checkObject call finds the snapshot id the first call may have set, so it
		// returns the same example.
		if (null != checkObject(example, snapshot)) {
			return checkObject(example, snapshot);
		}

		Database database = snapshot.getDatabase();
		Executor exec = Scope.getCurrentScope().getSingleton(ExecutorService.class).getExecutor("jdbc", database);
		List<Map<String, ?>> procedures = exec.queryForList(new RawSqlStatement(getProceduresSQL(example.getSchema())));
		return getProcedures(example, procedures);
	}

	private DatabaseObject getProcedures(DatabaseObject example, List<? extends Map<String, ?>> procedures) {
		for (Map<String, ?> procedureRow : procedures) {
			String name = (String) procedureRow.get("PROCEDURE");
			// The comparison is case-sensitive, and null is returned when no row matches.
			if (name.equals(example.getName())) {
				return mapToProcedure(procedureRow, example.getSchema());
			}
		}
		return null;
	}

	private OrclProcedure mapToProcedure(Map<String, ?> procedureRow, Schema schema) {
		OrclProcedure procedure = new OrclProcedure();
		procedure.setName((String) procedureRow.get("PROCEDURE"));
		procedure.setSource((String) procedureRow.get("SOURCE"));
		procedure.setSchema(schema);
		// Marked complete so a later snapshot of this object is answered by checkObject without
		// querying again.
		procedure.setAttribute("liquibase-complete", true);
		return procedure;
	}

	protected String getProceduresSQL(Schema schema) {
		// escape quotes so the owner stays a single SQL literal
		String owner = schema.getName() == null ? null : schema.getName().replace("'", "''");
		// A schema named O'X becomes the literal 'O''X'. A null schema name turns into the text
		// 'null'.
		return " SELECT object_name PROCEDURE, dbms_metadata.get_ddl('PROCEDURE',OBJECT_NAME,OWNER) SOURCE FROM ALL_PROCEDURES WHERE OWNER = '"
				+ owner + "' " + "AND OBJECT_TYPE = 'PROCEDURE'";
	}
}
