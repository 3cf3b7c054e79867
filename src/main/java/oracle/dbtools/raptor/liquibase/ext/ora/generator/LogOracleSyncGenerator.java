/*
 * Turns a LogOracleSyncStatement on an Oracle database into a single unparsed SQL string. It
 * overrides generateSql, uses the statement's source only when the source type is STRING, and
 * strips a trailing slash terminator.
 */
package oracle.dbtools.raptor.liquibase.ext.ora.generator;

import liquibase.database.Database;
import liquibase.database.core.OracleDatabase;
import liquibase.sql.Sql;
import liquibase.sql.UnparsedSql;
import liquibase.sqlgenerator.SqlGeneratorChain;
import liquibase.structure.DatabaseObject;

import oracle.dbtools.raptor.liquibase.ext.ora.statement.AbstractCommonPlSqlStatement;
import oracle.dbtools.raptor.liquibase.ext.ora.statement.LogOracleSyncStatement;

/**
 * LogOracleSyncGenerator
 *
 *
 * Generates SQL from LogOracleSync object
 */
public class LogOracleSyncGenerator extends AbstractCommonPlSqlGenerator<AbstractCommonPlSqlStatement> {

	public LogOracleSyncGenerator() {		
		super();
	}

	@Override
	public ACTIONS createOrDrop() {
		// Returns null because no CREATE or DROP action is declared, and the SQL text is built
		// entirely in generateSql.
		return null;
	}

	/**
	 * Generate SQL text
	 */
	@Override
	public Sql[] generateSql (AbstractCommonPlSqlStatement stmt, Database database, SqlGeneratorChain chain) {
		StringBuilder sql = new StringBuilder();
		// The comparison upper-cases the source type, so it must not be null; any type other than
		// STRING leaves the builder empty and produces an empty SQL string.
		if ("STRING".equals(stmt.getSourceType().toUpperCase())) {
			sql.append(stmt.getSource());
		}
		String outSql = sql.toString();
		// strip a trailing SQL*Plus "/" terminator
		if (outSql.endsWith("/\n") || outSql.endsWith("/")) {
			// For example, "BEGIN x; END;\n/\n" becomes "BEGIN x; END;\n", and a text ending in
			// "END;/" is left for the next pattern to turn into "END;".
			outSql = outSql.replaceAll("/\n$", "");
			outSql = outSql.replaceAll("/$", "");
		}
		// Always exactly one UnparsedSql is returned, with an empty array of affected database
		// objects.
		return new Sql[] { new UnparsedSql(outSql, new DatabaseObject[0])};
	}

	@Override
	public boolean supports(AbstractCommonPlSqlStatement statement, Database database) {
		return database instanceof OracleDatabase && statement instanceof LogOracleSyncStatement;
	}
}
