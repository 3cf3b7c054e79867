/*
 * Represents a stored procedure for Liquibase, keeping name, schema and source text as the
 * attributes "name", "schema" and "procedureDefinition" of the base object. Setters return this
 * for chaining. Equality tests schema and source only when both objects carry them and then
 * compares names without regard to case, and the hash follows the upper-cased name.
 */
package oracle.dbtools.raptor.liquibase.structure.orcl;

import liquibase.structure.AbstractDatabaseObject;
import liquibase.structure.DatabaseObject;
import liquibase.structure.core.Schema;

public class OrclProcedure extends AbstractDatabaseObject {

    public OrclProcedure() {
    }

    public OrclProcedure(String catalogName, String schemaName, String procedureName) {
        setSchema(new Schema(catalogName, schemaName));
        setName(procedureName);
    }

    @Override
    public DatabaseObject[] getContainingObjects() {
        // Null, not an empty array, is returned for containing objects.
        return null;
    }

    @Override
    public String getName() {
        return getAttribute("name", String.class);
    }

    @Override
    public OrclProcedure setName(String name) {
        setAttribute("name", name);
        return this;
    }

    public String getSource() {
        return getAttribute("procedureDefinition", String.class);
    }

    public OrclProcedure setSource(String procedureDefinition) {
        setAttribute("procedureDefinition", procedureDefinition);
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

        OrclProcedure procedure = (OrclProcedure) o;

        // Schemas are compared only if both are set, so a null schema on one side counts as a
        // match.
        if (null != this.getSchema() && null != procedure.getSchema()) {
            boolean schemasEqual = this.getSchema().equals(procedure.getSchema());
            if (!schemasEqual) {
                return false;
            }
        }

        // Source text is compared exactly, including case and whitespace, and only when both sides
        // have it.
        if (null != getSource() && null != procedure.getSource()) {
            boolean sourceEqual = this.getSource().equals(procedure.getSource());
            if (!sourceEqual) {
                return false;
            }
        }

        return null != this.getName() ? this.getName().equalsIgnoreCase(procedure.getName()) : null == procedure.getName();
    }

    @Override
    public int hashCode() {
        // Hashing the upper-cased name keeps equal objects, whose names match ignoring case, in
        // the same bucket; a null name hashes to 0.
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

    public OrclProcedure setSchema(Schema schema) {
        setAttribute("schema", schema);
        return this;
    }

    public OrclProcedure setSchema(String catalog, String schema) {
        return setSchema(new Schema(catalog, schema));
    }

}
