/*
 * Models a stored function as a Liquibase database object whose name, schema and source text live
 * in the base class's attribute store under the keys "name", "schema" and "procedureDefinition".
 * The constructors and fluent setters fill those attributes, and equals and hashCode read them
 * back. Two instances match by case-insensitive name, with schema and source checked only when
 * both sides have them.
 */
package oracle.dbtools.raptor.liquibase.structure.orcl;

import liquibase.structure.AbstractDatabaseObject;
import liquibase.structure.DatabaseObject;
import liquibase.structure.core.Schema;

public class OrclFunction extends AbstractDatabaseObject {

    public OrclFunction() {
    }

    public OrclFunction(String catalogName, String schemaName, String functionName) {
        setSchema(new Schema(catalogName, schemaName));
        setName(functionName);
    }

    @Override
    public DatabaseObject[] getContainingObjects() {
        // Reports no containing objects, and callers receive null rather than an empty array.
        return null;
    }

    @Override
    public String getName() {
        return getAttribute("name", String.class);
    }

    @Override
    public OrclFunction setName(String name) {
        setAttribute("name", name);
        return this;
    }

    public String getSource() {
        // Reads the same "procedureDefinition" key that OrclProcedure uses for its source.
        return getAttribute("procedureDefinition", String.class);
    }

    public OrclFunction setSource(String functionDefinition) {
        setAttribute("procedureDefinition", functionDefinition);
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (null == o || getClass() != o.getClass()) {
            return false;
        }

        OrclFunction function = (OrclFunction) o;

        // A missing schema on either side skips this check, so a function without a schema can
        // equal one with a schema.
        if (null != this.getSchema() && null != function.getSchema()) {
            boolean schemasEqual = this.getSchema().equals(function.getSchema());
            if (!schemasEqual) {
                return false;
            }
        }

        if (null != getSource() && null != function.getSource()) {
            boolean sourceEqual = this.getSource().equals(function.getSource());
            if (!sourceEqual) {
                return false;
            }
        }

        // Names decide last and ignore case, so "F1" equals "f1"; two null names are equal.
        return null != this.getName() ? this.getName().equalsIgnoreCase(function.getName()) : null == function.getName();
    }

    @Override
    public int hashCode() {
        // Upper-casing matches the case-insensitive name test in equals, so "f1" and "F1" hash
        // alike; schema and source play no part.
        return null != getName() ? getName().toUpperCase().hashCode() : 0;
    }

    @Override
    public String toString() {
        return getName();
    }


    @Override
    public Schema getSchema() {
        return getAttribute("schema", Schema.class);
    }

    public OrclFunction setSchema(Schema schema) {
        setAttribute("schema", schema);
        return this;
    }

    public OrclFunction setSchema(String catalog, String schema) {
        return setSchema(new Schema(catalog, schema));
    }

}
