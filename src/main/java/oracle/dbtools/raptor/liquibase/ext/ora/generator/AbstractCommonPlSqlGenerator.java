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

import oracle.dbtools.raptor.liquibase.ext.ora.statement.AbstractCommonPlSqlStatement;
import oracle.dbtools.raptor.liquibase.generator.MetadataSqlGenerator;
import oracle.dbtools.raptor.liquibase.util.LbUtils;
import oracle.dbtools.util.Logger;

/**
 * Generic PL-SQL generator implementation
 */
public abstract class AbstractCommonPlSqlGenerator<StatementType extends SqlStatement> extends AbstractSqlGenerator<AbstractCommonPlSqlStatement> {
	
	/**
	 * Selects whether validate and generateSql fetch create or drop SQL. Each subclass fixes one
	 * value through createOrDrop.
	 */
	public static enum ACTIONS {
		  CREATE, DROP;
	}

	// validate generator, create sql that should be populated
	@Override
	public ValidationErrors validate(AbstractCommonPlSqlStatement statement,
			Database database, SqlGeneratorChain chain) {
		// A stored result is returned as is. Once errors are recorded, the names are not
		// re-checked and the SQL lookup is not retried.
		ValidationErrors validationErrors = statement.getValidation();
		if (validationErrors != null) {
			// statement has been validated
			return validationErrors;
		}
		validationErrors = new ValidationErrors();
		validationErrors.checkRequiredField("objectName", statement.getObjectName());
		validationErrors.checkRequiredField("ownerName", statement.getOwnerName());
		
		// A missing object or owner name is stored and returned before any SQL lookup is
		// attempted.
		if (validationErrors.hasErrors()) {
			statement.setValidation(validationErrors);
			return validationErrors;
		}
		// The SQL is loaded into the statement here so generateSql can reuse it. A successful load
		// stores no validation, so a later call re-checks the names but skips the lookup.
		if (ACTIONS.CREATE == createOrDrop()) {
			try {
				if (statement.getSqls() == null) {
					statement.setSqls(MetadataSqlGenerator.getCreateSqlPlSql(
							statement, database));
				}
			} catch (Exception e) {
				// sql has error report this by setting it in the statement
				// because we preload the sql in statement the generatesql could
				// fail to be called
				validationErrors.addError(LbUtils.getRoot(e).getMessage());
				statement.setValidation(validationErrors);
			}
		} else {
			try {
				if (statement.getSqls() == null) {
					statement.setSqls(MetadataSqlGenerator.getDropSqlPlSql(statement,
							database));
				}
			} catch (Exception e) {
				// sql has error report this by setting it in the statement
				// because we preload the sql in statement the generatesql could
				// fail to be called
				validationErrors.addError(LbUtils.getRoot(e).getMessage());
				statement.setValidation(validationErrors);

			}
		}
		return validationErrors;
	}

	@Override
	public Sql[] generateSql(AbstractCommonPlSqlStatement statement,
			Database database, SqlGeneratorChain chain) {
		if (!(database instanceof OracleDatabase)) {
			// not oracle ignore statement
			return null;
		}
		// SQL preloaded by validate is used unchanged. The lookup below runs only when validate
		// did not set any.
		Sql[] sqls = statement.getSqls();
		if (ACTIONS.CREATE == createOrDrop()) {
			try {
				if (statement.getSqls() == null) {
					// whole overhead of following method calls can be
					// eliminated by caching it using the input statement
					sqls = MetadataSqlGenerator.getCreateSqlPlSql(statement, database);
				}
			} catch (Exception e) {
				// A lookup failure is logged and yields an empty array rather than an exception.
				Logger.warn(AbstractCommonPlSqlGenerator.class, e);
				return EMPTY_SQL;
			}
		} else {
			try {
				if (statement.getSqls() == null) {
					// whole overhead of following method calls can be
					// eliminated by caching it using the input statement
					sqls = MetadataSqlGenerator.getDropSqlPlSql(statement, database);
				}
			} catch (Exception e) {
				Logger.warn(AbstractCommonPlSqlGenerator.class, e);
				return EMPTY_SQL;
			}
		}
		// Null entries are dropped. Every remaining statement has its user schema rewritten to the
		// owner name.
		LinkedList<Sql> stmts = new LinkedList<Sql>();
		if (sqls != null) {
			for (Sql sql : sqls) {
				if (sql!=null) {
					String sqlString;
					// Role and system grants use a separate schema replacement from all other
					// object types.
					if(statement.getObjectType().equals("ROLE_GRANT") || statement.getObjectType().equals("SYSTEM_GRANT")) {
						sqlString = LbUtils.replaceUserSchemaGrants(sql.toSql(), statement.getOwnerName());
					}else{
						sqlString = LbUtils.replaceUserSchema(sql.toSql(), statement.getOwnerName());
					}
					stmts.add(new UnparsedSql(sqlString));
				}
			}
			return stmts.toArray(new Sql[0]);
		}
		// Returns null when no SQL was preloaded or fetched. This differs from the empty array
		// returned on lookup failure.
		return null;
	}

	/**
	 * Any value other than CREATE takes the drop path in both validate and generateSql.
	 */
	public abstract ACTIONS createOrDrop();

}
