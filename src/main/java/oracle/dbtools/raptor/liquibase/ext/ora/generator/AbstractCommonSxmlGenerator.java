/*
 * Builds Liquibase SQL for an Oracle object described in SXML, creating or dropping it as the
 * subclass's createOrDrop decides. validate checks the four required fields, then asks
 * MetadataSqlGenerator for the SQL and stores it on the statement. generateSql reuses that stored
 * SQL, or builds it again if none is stored, then rewrites the schema names in each entry.
 * Validation errors are also stored on the statement, so a later validate returns them without
 * rebuilding anything.
 */
package oracle.dbtools.raptor.liquibase.ext.ora.generator;

import java.util.LinkedList;

import liquibase.database.Database;
import liquibase.database.core.OracleDatabase;
import liquibase.exception.ValidationErrors;
import liquibase.sql.Sql;
import liquibase.sql.UnparsedSql;
import liquibase.sqlgenerator.SqlGeneratorChain;
import liquibase.sqlgenerator.core.AbstractSqlGenerator;
import liquibase.statement.SqlStatement;

import oracle.dbtools.raptor.liquibase.ext.ora.statement.AbstractCommonSxmlStatement;
import oracle.dbtools.raptor.liquibase.ext.ora.statement.CreateInternalSxmlStatement;
import oracle.dbtools.raptor.liquibase.generator.MetadataSqlGenerator;
import oracle.dbtools.raptor.liquibase.util.LbUtils;
import oracle.dbtools.util.Logger;

/**
 * Generic SXML generator implementation
 */
public abstract class AbstractCommonSxmlGenerator<StatementType extends SqlStatement> extends AbstractSqlGenerator<AbstractCommonSxmlStatement> {
	/**
	 * Picks the SQL source: CREATE uses getCreateSqlSxml and DROP uses getDropSqlSxml, in both
	 * validate and generateSql.
	 */
	public static enum ACTIONS {
		  CREATE, DROP;
	}

	// validate generator, create sql that should be populated
	@Override
	public ValidationErrors validate(AbstractCommonSxmlStatement statement,
			Database database, SqlGeneratorChain chain) {
		// A stored result exists only after a failed check, because setValidation is never called
		// on success; a statement that passed is checked, and its SQL rebuilt, on every call.
		ValidationErrors validationErrors = statement.getValidation();
		if (validationErrors != null) {
			// statement has been validated
			return validationErrors;
		}
		validationErrors = new ValidationErrors();
		validationErrors.checkRequiredField("objectName", statement.getObjectName());
		validationErrors.checkRequiredField("ownerName", statement.getOwnerName());
		validationErrors.checkRequiredField("source", statement.getSource());
		validationErrors.checkRequiredField("objectType", statement.getObjectType());
		// Stops before building SQL from incomplete input, so none of the four fields can be null
		// in the calls below.
		if (validationErrors.hasErrors()) {
			statement.setValidation(validationErrors);
			return validationErrors;
		}
		// Any value other than CREATE, which here means DROP, takes the else branch.
		if (ACTIONS.CREATE == createOrDrop()) {
			try {
				statement.setSqls(MetadataSqlGenerator.getCreateSqlSxml(statement, database));
			} catch (Exception e) {
				// sql has error report this by setting it in the statement
				// because we preload the sql in statement the generatesql could
				// fail to be called
				validationErrors.addError(LbUtils.getRoot(e).getMessage());
				statement.setValidation(validationErrors);
			}
		} else {
			try {
				// Unlike the create branch, the error records the message of the thrown exception
				// itself, not that of its root cause.
				statement.setSqls(MetadataSqlGenerator.getDropSqlSxml(statement,
						database));
			} catch (Exception e) {
				// sql has error report this by setting it in the statement
				// because we preload the sql in statement the generatesql could
				// fail to be called
				validationErrors.addError(e.getMessage());
				statement.setValidation(validationErrors);

			}
		}
		// When the SQL was built, this holds no errors and the SQL stays on the statement for
		// generateSql.
		return validationErrors;
	}

	@Override
	public Sql[] generateSql(AbstractCommonSxmlStatement statement, Database database, SqlGeneratorChain chain) {
		// Returns null here, not EMPTY_SQL.
		if (!(database instanceof OracleDatabase)) {
			// not oracle ignore statement
			return null;
		}
		Sql[] sqls = statement.getSqls();
		// Reached when no SQL was stored, for example when validate was not run or failed; a build
		// failure is logged and returns EMPTY_SQL instead of throwing.
		if (sqls == null || sqls.length == 0) {
			if (ACTIONS.CREATE == createOrDrop()) {
				try {
					sqls = MetadataSqlGenerator.getCreateSqlSxml(statement, database);
				} catch (Exception e) {
					Logger.warn(AbstractCommonSxmlGenerator.class, e);
					return EMPTY_SQL;
				}
			} else {
				try {
					sqls = MetadataSqlGenerator.getDropSqlSxml(statement, database);
				} catch (Exception e) {
					Logger.warn(AbstractCommonSxmlGenerator.class, e);
					return EMPTY_SQL;
				}
			}
		}
		LinkedList<Sql> stmts = new LinkedList<Sql>();
		// Null entries are skipped, so the result can be shorter than sqls; for example two
		// entries with one null give one UnparsedSql.
		for (Sql sql : sqls) {
			if (sql != null) {
				String sqlStr;
				// Internal statements get the Liquibase schema substituted, and all others get the
				// statement's owner name.
				if(statement instanceof CreateInternalSxmlStatement) {
					sqlStr = LbUtils.replaceLiquibaseSchema(sql.toSql());
				}else{
					sqlStr = LbUtils.replaceUserSchema(sql.toSql(), statement.getOwnerName());
				}
				stmts.add(new UnparsedSql(sqlStr));
			}
		}
		return stmts.toArray(new Sql[0]);
	}

	/**
	 * Fixed by each subclass, and read in both validate and generateSql.
	 */
	public abstract ACTIONS createOrDrop();

	@Override
	public boolean supports(AbstractCommonSxmlStatement statement,
			Database database) {
		// Only the database type is checked here; subclasses narrow this to their own statement
		// class.
		if (database instanceof OracleDatabase) {
			return true;
		}
		return false;
	}

}
