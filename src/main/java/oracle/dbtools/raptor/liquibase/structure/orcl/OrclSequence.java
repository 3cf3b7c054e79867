/*
 * Describes a sequence as a Liquibase database object. Name, schema and source are attributes of
 * the base object, while the SXML text is held in a separate field. Equality checks schema and
 * then source only when both objects have them, and settles on a case-insensitive name match;
 * hashCode uses the upper-cased name.
 */
package oracle.dbtools.raptor.liquibase.structure.orcl;

import liquibase.structure.AbstractDatabaseObject;
import liquibase.structure.DatabaseObject;
import liquibase.structure.core.Schema;

public class OrclSequence extends AbstractDatabaseObject {	
    /**
     * Kept outside the attribute store, so it takes no part in equals or hashCode.
     */
    String sxml;

    public OrclSequence() {
    }

    public OrclSequence(String catalogName, String schemaName, String objectName) {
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

        OrclSequence dbObject = (OrclSequence) o;

        // Either schema being null skips this test rather than failing it.
        if (null != this.getSchema() && null != dbObject.getSchema()) {
            boolean schemasEqual = this.getSchema().equals(dbObject.getSchema());
            if (!schemasEqual) {
                return false;
            }
        }

        // Sources compare exactly, and a null source on either side is not held against equality.
        if (null != getSource() && null != dbObject.getSource()) {
            boolean sourceEqual = this.getSource().equals(dbObject.getSource());
            if (!sourceEqual) {
                return false;
            }
        }

        // Example: names "SEQ_A" and "seq_a" pass, and null equals only null.
        return null != this.getName() ? this.getName().equalsIgnoreCase(dbObject.getName()) : null == dbObject.getName();
    }

    @Override
    public DatabaseObject[] getContainingObjects() {
        // Returns null for containing objects.
        return null;
    }

    @Override
    public String getName() {
        return getAttribute("name", String.class);
    }

    @Override
    public OrclSequence setName(String name) {
        setAttribute("name", name);
        return this;
    }

    @Override
    public Schema getSchema() {
        return getAttribute("schema", Schema.class);
    }

    public OrclSequence setSchema(Schema schema) {
        setAttribute("schema", schema);
        return this;
    }

    public String getSource() {
        return getAttribute("source", String.class);
    }

    public OrclSequence setSource(String source) {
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
    public OrclSequence setSxml(String sxml) {
    	this.sxml=sxml;
    	return this;
    }
    
    @Override
    public int hashCode() {
        // Matches the case-insensitive name comparison in equals; a null name gives 0.
        return null != getName() ? getName().toUpperCase().hashCode() : 0;
    }

    public OrclSequence setSchema(String catalog, String schema) {
        return setSchema(new Schema(catalog, schema));
    }

    @Override
    public String toString() {
        return getName();
    }
}
