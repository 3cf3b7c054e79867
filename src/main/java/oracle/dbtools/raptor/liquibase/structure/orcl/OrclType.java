/*
 * Represents a database type as a Liquibase database object whose name, schema and source text
 * live in the base class's attribute map under string keys. Setters return the same instance so
 * calls can be chained. Equality checks class, then schema and source, then name ignoring case,
 * and the hash follows the name alone.
 */
package oracle.dbtools.raptor.liquibase.structure.orcl;

import liquibase.structure.AbstractDatabaseObject;
import liquibase.structure.DatabaseObject;
import liquibase.structure.core.Schema;

public class OrclType extends AbstractDatabaseObject {

    public OrclType() {
    }

    public OrclType(String catalogName, String schemaName, String typeName) {
        setSchema(new Schema(catalogName, schemaName));
        setName(typeName);
    }

    @Override
    public DatabaseObject[] getContainingObjects() {
        return null;
    }

    @Override
    public String getName() {
        return getAttribute("name", String.class);
    }

    @Override
    public OrclType setName(String name) {
        setAttribute("name", name);
        return this;
    }

    public String getSource() {
        // The source is read from the same attribute key that setSource writes, so the two keys
        // must change together.
        return getAttribute("procedureDefinition", String.class);
    }

    public OrclType setSource(String typeDefinition) {
        setAttribute("procedureDefinition", typeDefinition);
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

        OrclType type = (OrclType) o;

        // The schema is compared only when both sides have one, so a type with no schema can equal
        // one in schema HR if the names match.
        if (null != this.getSchema() && null != type.getSchema()) {
            boolean schemasEqual = this.getSchema().equals(type.getSchema());
            if (!schemasEqual) {
                return false;
            }
        }

        if (null != getSource() && null != type.getSource()) {
            boolean sourceEqual = this.getSource().equals(type.getSource());
            if (!sourceEqual) {
                return false;
            }
        }

        // Names compare ignoring case, so "Emp" equals "EMP", and two null names are equal.
        return null != this.getName() ? this.getName().equalsIgnoreCase(type.getName()) : null == type.getName();
    }

    @Override
    public int hashCode() {
        // The name is upper-cased so that "emp" and "EMP" hash alike, as equalsIgnoreCase
        // requires.
        return null != getName() ? getName().toUpperCase().hashCode() : 0;
    }

    @Override
    public String toString() {
        // Returns null when no name has been set.
        return getName();
    }


    @Override
    public Schema getSchema() {
        return getAttribute("schema", Schema.class);
    }

    public OrclType setSchema(Schema schema) {
        setAttribute("schema", schema);
        return this;
    }

    public OrclType setSchema(String catalog, String schema) {
        return setSchema(new Schema(catalog, schema));
    }

}
