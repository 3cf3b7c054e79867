/*
 * Holds the attributes an Oracle change type needs to find and create a database object: its name,
 * type and owner, the source text and its type, the replace flag and the relative-path setting.
 * The copy constructor copies each of them and takes over the same change set, so the copy answers
 * getId, getFile and getAuthor just as the original does. Those three read straight from the
 * change set and give null while no change set is attached.
 */
package oracle.dbtools.raptor.liquibase.ext.ora.change;

import liquibase.change.AbstractChange;

/**
 * Base of the Oracle change types. Liquibase fills the properties by name from the changelog
 * (objectName="..", objectType="..", ownerName="..", sourceType="..", replaceIfExists="..",
 * relativeToChangelogFile=".." and the nested source element).
 */
public abstract class AbstractOracleChange extends AbstractChange {

    private String objectName;
    private String objectType;
    private String ownerName;
    private String source;
    private String sourceType;
    /**
     * Starts as true, so a changelog that leaves replaceIfExists out still gets replacement; only
     * an explicit false or a setter call changes it, and being a Boolean it can also be set to
     * null.
     */
    private Boolean replaceIfExists = true;
    private String relativeToChangelogFile;

    public AbstractOracleChange() {
    }

    /**
     * Copies the field references and shares the source's change set rather than building a new
     * one; a null argument fails with NullPointerException on the first getter.
     */
    public AbstractOracleChange(AbstractOracleChange change) {
        this.objectName = change.getObjectName();
        this.objectType = change.getObjectType();
        this.ownerName = change.getOwnerName();
        this.source = change.getSource();
        this.sourceType = change.getSourceType();
        this.replaceIfExists = change.getReplaceIfExists();
        this.relativeToChangelogFile = change.getRelativeToChangelogFile();
        setChangeSet(change.getChangeSet());
    }

    public String getObjectName() {
        return objectName;
    }

    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }

    public String getObjectType() {
        return objectType;
    }

    public void setObjectType(String objectType) {
        this.objectType = objectType;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getSourceType() {
        return sourceType;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public Boolean getReplaceIfExists() {
        return replaceIfExists;
    }

    public void setReplaceIfExists(Boolean replaceIfExists) {
        this.replaceIfExists = replaceIfExists;
    }

    public String getRelativeToChangelogFile() {
        return relativeToChangelogFile;
    }

    public void setRelativeToChangelogFile(String relativeToChangelogFile) {
        this.relativeToChangelogFile = relativeToChangelogFile;
    }

    public String getId() {
        return getChangeSet() == null ? null : getChangeSet().getId();
    }

    public String getFile() {
        return getChangeSet() == null ? null : getChangeSet().getFilePath();
    }

    public String getAuthor() {
        return getChangeSet() == null ? null : getChangeSet().getAuthor();
    }
}
