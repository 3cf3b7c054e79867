package oracle.dbtools.raptor.liquibase.ext.ora.generator;

import liquibase.database.Database;
import liquibase.database.core.OracleDatabase;
import liquibase.sql.Sql;
import liquibase.sqlgenerator.SqlGeneratorChain;

import oracle.dbtools.raptor.liquibase.ext.ora.statement.AbstractCommonPlSqlStatement;
import oracle.dbtools.raptor.liquibase.ext.ora.statement.RollbackOraclePlSqlStatement;

/**
 * RollbackOraclePlSqlGenerator
 * Used for RollbackOraclePlSqlStatement; generates the rebuild
 * or the drop of the object
 */
public class RollbackOraclePlSqlGenerator extends AbstractCommonPlSqlGenerator<AbstractCommonPlSqlStatement> {
	ACTIONS act;

	@Override
	public ACTIONS createOrDrop() {
		return act;
	}
	
	/** 
	 * CREATE when the statement has source, otherwise DROP;
	 * replace if exists is always set to true
	 *
	 **/
	@Override
	public Sql[] generateSql(AbstractCommonPlSqlStatement stmt, Database database, SqlGeneratorChain chain) {
		if (database instanceof OracleDatabase) {
			String ddl = stmt.getSource();
			stmt.setReplaceIfExists(true);
			if (ddl != null && !"".equalsIgnoreCase(ddl)) {
				act = ACTIONS.CREATE;
			}
			else {
				act = ACTIONS.DROP;
			}
			return super.generateSql(stmt, database, chain);
		}
		return null;
	}

	@Override
	public boolean supports(AbstractCommonPlSqlStatement statement, Database database) {
		return database instanceof OracleDatabase && statement instanceof RollbackOraclePlSqlStatement;
	}

}
