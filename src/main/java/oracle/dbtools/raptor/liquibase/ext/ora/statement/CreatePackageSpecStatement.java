/*
 * Statement built from an Oracle change whose object type is the fixed string PACKAGE_SPEC;
 * everything else comes from its PL/SQL base class.
 */
package oracle.dbtools.raptor.liquibase.ext.ora.statement;

import oracle.dbtools.raptor.liquibase.ext.ora.change.AbstractOracleChange;

public class CreatePackageSpecStatement extends AbstractCommonPlSqlStatement {

	public CreatePackageSpecStatement(AbstractOracleChange change) {
		super(change);
	}

	@Override
	public String getObjectType() {
		return "PACKAGE_SPEC";
	}
}
