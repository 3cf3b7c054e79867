/*
 * Picks a change-set generator from a format name, returning a new instance for each call so that
 * callers never share generators.
 */
package oracle.dbtools.raptor.liquibase.generator;

import liquibase.exception.DatabaseException;

import oracle.dbtools.raptor.liquibase.exception.ObjectNotFoundException;
import oracle.dbtools.raptor.liquibase.generator.changeSets.core.JsonChangeSet;
import oracle.dbtools.raptor.liquibase.generator.changeSets.core.SqlChangeSet;
import oracle.dbtools.raptor.liquibase.generator.changeSets.core.XmlChangeSet;
import oracle.dbtools.raptor.liquibase.generator.changeSets.core.YamlChangeSet;
import oracle.dbtools.raptor.liquibase.generator.changeSets.inerface.ChangeSet;

public class ChangeSetFactory {
   	/**
   	 * The match is exact and case-sensitive against the enum constant names, so "XML" gives an
   	 * XmlChangeSet while "xml" falls through.
   	 */
   	public ChangeSet getChangeGenerator(String changeType ) throws ObjectNotFoundException, DatabaseException {
	    if (TYPE.SQL.toString().equals(changeType)) {
	    	return new SqlChangeSet();
	    }
	    if (TYPE.YAML.toString().equals(changeType)) {
	    	return new YamlChangeSet();
	    }
	    if (TYPE.XML.toString().equals(changeType)) {
	    	return new XmlChangeSet();
	    }
	    if (TYPE.JSON.toString().equals(changeType)) {
	    	return new JsonChangeSet();
	    }
	    // Unknown and null input both end here, so callers must check for null.
	    return null;
	}
	public enum TYPE {SQL ,YAML, XML ,JSON};
}
