/*
 * Abstract layer adding no behaviour; its no-argument and copy constructors just delegate to
 * AbstractOracleChange.
 */
package oracle.dbtools.raptor.liquibase.ext.ora.change;

public abstract class AbstractCommonSxmlChange extends AbstractOracleChange{
    public AbstractCommonSxmlChange(){
        super();
    }
    
    public AbstractCommonSxmlChange(AbstractOracleChange change){
        super(change);
    }
}
