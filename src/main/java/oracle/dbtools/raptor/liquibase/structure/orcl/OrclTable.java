/*
 * Represents a table as a Liquibase database object, with name, schema and source held as
 * base-class attributes and SXML in a plain field. getContainingObjects parses the source with
 * SqlRecognizer and turns each referenced type name into a new OrclTable in the same schema.
 * Because of that, the source must be set before that call. Equality and hashing follow a
 * case-insensitive name rule, with schema and source compared only when both sides have them.
 */
package oracle.dbtools.raptor.liquibase.structure.orcl;

import java.util.ArrayList;
import java.util.List;

import liquibase.structure.AbstractDatabaseObject;
import liquibase.structure.DatabaseObject;
import liquibase.structure.core.Schema;

import oracle.dbtools.app.SqlRecognizer;

public class OrclTable extends AbstractDatabaseObject {
	/**
	 * Not an attribute, so it is excluded from equals and hashCode.
	 */
	String sxml;
    public OrclTable() {
    }

    /**
     * Takes an existing Schema instance as is, instead of building one from catalog and schema
     * names.
     */
    public OrclTable(Schema schema, String objectName) {
        setSchema(schema);
        setName(objectName);
    }

    public OrclTable(String catalogName, String schemaName, String objectName) {
        setSchema(new Schema(catalogName, schemaName));
        setName(objectName);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (null == o || getClass() != o.getClass()) {
            return false;
        }

        OrclTable table = (OrclTable) o;

        // A null schema on either side skips the schema test.
        if (null != this.getSchema() && null != table.getSchema()) {
            boolean schemasEqual = this.getSchema().equals(table.getSchema());
            if (!schemasEqual) {
                return false;
            }
        }

        if (null != getSource() && null != table.getSource()) {
            boolean sourceEqual = this.getSource().equals(table.getSource());
            if (!sourceEqual) {
                return false;
            }
        }

        return null != this.getName() ? this.getName().equalsIgnoreCase(table.getName()) : null == table.getName();
    }

    @Override
    public DatabaseObject[] getContainingObjects() {
        // Each referenced type becomes a stub OrclTable carrying only schema and name, with no
        // source set.
        ArrayList<DatabaseObject> depList = new ArrayList<DatabaseObject>();
        SqlRecognizer recognizer = new SqlRecognizer(getSource());
        // Example: if the recognizer reports ["ADDR_T"] for this table's source, the result holds
        // one OrclTable named ADDR_T in this table's schema.
        List<String> deps = recognizer.getReferencedTypes();
        for(String dep: deps) {
            depList.add(new OrclTable(getSchema(), dep));
        }
        return depList.toArray(new DatabaseObject[depList.size()]);
    }

    @Override
    public String getName() {
        return getAttribute("name", String.class);
    }

    @Override
    public OrclTable setName(String name) {
        setAttribute("name", name);
        return this;
    }

    @Override
    public Schema getSchema() {
        return getAttribute("schema", Schema.class);
    }

    public OrclTable setSchema(Schema schema) {
        setAttribute("schema", schema);
        return this;
    }

    public String getSource() {
        return getAttribute("source", String.class);
    }

    public OrclTable setSource(String source) {
        setAttribute("source", source);
        return this;
    }

    /**
     * Returns the stored SXML.
     */
    public  String getSxml() {
    	return sxml;
    }
	   
    /**
     * Stores the SXML.
     */
    public OrclTable setSxml(String sxml) {
    	this.sxml=sxml;
    	return this;
    }
    
    @Override
    public int hashCode() {
        // Upper-casing mirrors the ignore-case name test in equals, and null names hash to 0.
        return null != getName() ? getName().toUpperCase().hashCode() : 0;
    }

    public OrclTable setSchema(String catalog, String schema) {
        return setSchema(new Schema(catalog, schema));
    }

    @Override
    public String toString() {
        return getName();
    }
}
