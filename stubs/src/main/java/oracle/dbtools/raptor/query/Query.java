/* Stand-in for SQLcl's Query: one named query of a query XML file. */
package oracle.dbtools.raptor.query;

public class Query {
    private final String sql;

    Query(String sql) {
        this.sql = sql;
    }

    public String getSql() {
        return sql;
    }
}
