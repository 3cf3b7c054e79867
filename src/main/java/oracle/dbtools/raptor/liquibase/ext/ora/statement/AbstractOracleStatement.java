/*
 * Same statement model as its parent, but it keeps its own private copy of every field and
 * overrides every accessor. Reads and writes therefore go to these fields, and the parent's fields
 * keep the defaults of its no-argument constructor. Building from a change copies the change's
 * attributes and its changeset's id, author and normalized path. Copying from another statement
 * takes that statement's stored values when it has an id, or otherwise rebuilds them from its
 * changeset. Setters that affect the SQL drop the cached sqls array.
 */
package oracle.dbtools.raptor.liquibase.ext.ora.statement;

import java.nio.file.Paths;
import java.util.Objects;

import liquibase.change.Change;
import liquibase.exception.ValidationErrors;
import liquibase.sql.Sql;

import oracle.dbtools.raptor.liquibase.ext.ora.change.AbstractOracleChange;

/**
 * Implements the Liquibase Statement interfaces providing references to changelog information.
 */
public abstract class AbstractOracleStatement extends AbstractOracleBaseStatement {
    
    private String file;
    private String id;
    private String author;
    private String objectName;
    private String ownerName;
    private String objectType;
    /**
     * Remains true only when no change is supplied.
     */
    private boolean replaceIfExists = true;
    private String source;
    private String sourceType;
    private String relativeToChangelogFile;
    private Change change;
    private ValidationErrors validation;
    /**
     * Cached SQL held by this class. A null value means nothing is cached; it is cleared by the
     * constructors and most setters.
     */
    private Sql[] sqls;


    protected AbstractOracleStatement() {
    };

    /**
     * A null change leaves every field at its default. The id, author and continueOnError need a
     * changeset, and the file needs a file path as well.
     */
    protected AbstractOracleStatement(AbstractOracleChange change) {
        if(change!= null) {
            this.objectName = change.getObjectName();
            this.ownerName = change.getOwnerName();
            this.objectType = change.getObjectType();
            this.replaceIfExists = change.getReplaceIfExists();
            this.source = change.getSource();
            this.sourceType = change.getSourceType();
            this.relativeToChangelogFile = change.getRelativeToChangelogFile();
            this.change = change;
        } 
        if(change != null && change.getChangeSet() != null) {
            this.id = change.getChangeSet().getId();
            this.author = change.getChangeSet().getAuthor();
            // changeSet failOnError defaults to true
            if (change.getChangeSet().getFailOnError() != null)
                setContinueOnError(!change.getChangeSet().getFailOnError());
            else
                setContinueOnError(false);
        } 
        if(change != null && change.getChangeSet() != null && change.getChangeSet().getFilePath() != null) {
            String path = Paths.get(change.getChangeSet().getFilePath()).normalize().toString();
            // The normalized form replaces the changeset's path, so later readers of that
            // changeset see the same string as getFile.
            change.getChangeSet().setFilePath(path);
            this.file = path;
        }
        this.validation = null;
        this.sqls = null;
    };

    /**
     * Copy constructor, and stmt must not be null. An id-less source is rebuilt from its change's
     * changeset, whose change must then be an AbstractOracleChange for the casts to succeed.
     */
    protected AbstractOracleStatement(AbstractOracleStatement stmt) {
        if (stmt.getId() == null ) {
            if (stmt.getChange() != null && stmt.getChange().getChangeSet() != null &&  stmt.getChange().getChangeSet().getFilePath() != null) {
                this.file = Paths.get(stmt.getChange().getChangeSet().getFilePath()).normalize().toString();
                stmt.getChange().getChangeSet().setFilePath(this.file);
            }
            if (stmt.getChange()!= null && stmt.getChange().getChangeSet() != null) {
                this.id = stmt.getChange().getChangeSet().getId();
                this.author = stmt.getChange().getChangeSet().getAuthor();
                this.objectName = ((AbstractOracleChange)stmt.getChange()).getObjectName();
                this.ownerName = ((AbstractOracleChange)stmt.getChange()).getOwnerName();
                this.objectType = ((AbstractOracleChange)stmt.getChange()).getObjectType();
                this.source = ((AbstractOracleChange)stmt.getChange()).getSource();
                this.sourceType  = ((AbstractOracleChange)stmt.getChange()).getSourceType();
            }
         } else {
            // Read through the getters, so the object type arrives upper-cased and a null
            // relativeToChangelogFile is stored below as "false".
            this.file = stmt.getFile() == null ? null : Paths.get(stmt.getFile()).normalize().toString();
            this.id = stmt.getId();
            this.author = stmt.getAuthor();
            this.objectName = stmt.getObjectName();
            this.ownerName = stmt.getOwnerName();
            this.objectType = stmt.getObjectType();
            this.source = stmt.getSource();
            this.sourceType = stmt.getSourceType();
         }
        this.replaceIfExists = stmt.getReplaceIfExists();
        this.relativeToChangelogFile = stmt.getRelativeToChangelogFile();
        this.change = stmt.getChange();
        this.validation = stmt.getValidation();
        // The source's cached array is shared, not duplicated.
        this.sqls = stmt.sqls;
        
        // Derived again from the change rather than copied from stmt: true only when failOnError
        // is Boolean.FALSE.
        super.setContinueOnError(stmt.getChange() != null && stmt.getChange().getChangeSet() != null && Boolean.FALSE.equals(stmt.getChange().getChangeSet().getFailOnError()));
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setId(String id) {
        this.id = id;
        this.sqls = null;
    }

    @Override
    public Change getChange() {
        return change;
    }

    @Override
    public String getFile () {
        return file;
    }

    @Override
    public String getAuthor () {
        return author;
    }
    @Override
    public void setAuthor (String author) {
        this.author = author;
        this.sqls = null;
    }
 

    @Override
    public String getObjectName() {
        return objectName;
    }

    @Override
    public void setObjectName(String objectName) {
        this.objectName = objectName;
        this.sqls = null;
    }

    @Override
    public String getOwnerName() {
        return ownerName;
    }

    @Override
    public String getObjectType() {
        // Upper-cases on every read without changing the stored value.
        if(null != objectType)
            return objectType.toUpperCase();
        else
            return null;
    }

    @Override
    public void setObjectType(String objectType) {
        this.objectType = objectType;
        this.sqls = null;
    }

    @Override
    public String getSource() {
        return source;
    }

    @Override
    public void setSource(String source) {
        this.source = source;
        this.sqls = null;
    }

    @Override
    public String getSourceType() {
        return sourceType;
    }

    @Override
    public Boolean getReplaceIfExists() {
        return replaceIfExists;
    }

    @Override
    public String getRelativeToChangelogFile() {
        // Null is reported as the string "false".
        return Objects.requireNonNullElse(relativeToChangelogFile, "false");
    }

    @Override
    public ValidationErrors getValidation() {
        return validation;
    }

    @Override
    public void setValidation(ValidationErrors validation) {
        this.validation = validation;
    }

    @Override
    public void setReplaceIfExists(boolean replaceIfExists) {
        // Does not clear the cached sqls array, unlike most setters.
        this.replaceIfExists = replaceIfExists;
    }
    
    @Override
    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
        this.sqls = null;
    }


    @Override
    public void setFile(String file) {
        // Normalized on write, so getFile returns the same form the constructors produce.
        if (file != null)
            this.file = Paths.get(file).normalize().toString();
        else
            this.file = null;
        this.sqls = null;
    }

    @Override
    public void setChange(Change change) {
        this.change = change;
        this.sqls = null;
    }

    @Override
    public Sql[] getSqls() {
        return this.sqls;
    }

	@Override
	public void setSqls(Sql[] sqls) {
		this.sqls = sqls;
    }

	@Override
	public void setObjectOwner(String ownerName) {
        this.ownerName = ownerName;
        this.sqls = null;
	}

}
