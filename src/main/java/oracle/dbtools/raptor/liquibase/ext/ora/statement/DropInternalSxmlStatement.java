/*
 * SXML statement with only a no-argument constructor, so it is built without any change.
 */
package oracle.dbtools.raptor.liquibase.ext.ora.statement;

public class DropInternalSxmlStatement extends AbstractCommonSxmlStatement {

	public DropInternalSxmlStatement() {
	}
}
