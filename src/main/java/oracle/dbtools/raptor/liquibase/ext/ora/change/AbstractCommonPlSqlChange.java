/*
 * Abstract intermediate type with no members of its own; both constructors simply forward to
 * AbstractOracleChange.
 */
package oracle.dbtools.raptor.liquibase.ext.ora.change;

public abstract class AbstractCommonPlSqlChange extends AbstractOracleChange{
    public AbstractCommonPlSqlChange(){
        super();
    }
    
    public AbstractCommonPlSqlChange(AbstractOracleChange change){
        super(change);
    }
}
