package oracle.dbtools.raptor.liquibase.generator.changeSets.core;

import liquibase.exception.DatabaseException;

import oracle.dbtools.raptor.liquibase.exception.ObjectNotFoundException;

public class JsonChangeSet extends AbstractChangeSet {

	public JsonChangeSet() throws ObjectNotFoundException, DatabaseException {

	}

	@Override
	public String getChange() {
		return null;
	}

}
