package oracle.dbtools.raptor.liquibase.generator.changeSets.inerface;

import java.security.NoSuchAlgorithmException;
import java.sql.SQLException;

import oracle.dbtools.raptor.liquibase.exception.GenericLbException;

public interface ChangeSet {
	/**
	 * Gets a specific formatted change based on type from CHANGETYPE
	 * @return String change with populated fields
	 * @throws NoSuchAlgorithmException
	 * @throws SQLException
	 * @throws GenericLbException 
	 */
	public abstract String getChange() throws NoSuchAlgorithmException, SQLException, GenericLbException;

}
