/*
 * Base for change-set generators that holds one ChangeData record and makes sure it carries DDL
 * before a subclass renders it. Construction fills in the DDL from the database when it is empty,
 * then adjusts job and trigger DDL. After that it reports, without throwing, any record still
 * missing its type, name or DDL. Subclasses reach the record through getData or the shared field,
 * implement getChange, and can hash text with getSha1fromString.
 */
package oracle.dbtools.raptor.liquibase.generator.changeSets.core;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.SQLException;
import java.util.Objects;

import liquibase.exception.DatabaseException;

import oracle.dbtools.raptor.liquibase.exception.GenericLbException;
import oracle.dbtools.raptor.liquibase.exception.ObjectNotFoundException;
import oracle.dbtools.raptor.liquibase.generator.changeSets.data.ChangeData;
import oracle.dbtools.raptor.liquibase.generator.changeSets.inerface.ChangeSet;
import oracle.dbtools.raptor.liquibase.util.DbmsMetaUtils;
import oracle.dbtools.raptor.liquibase.util.LbUtils;
import oracle.dbtools.raptor.scriptrunner.commands.liquibase.Messages;

public abstract class AbstractChangeSet implements ChangeSet {
	/**
	 * Shared with subclasses in this package; cleanDdlParam rewrites its DDL in place during
	 * construction.
	 */
	ChangeData _data = new ChangeData();

	public AbstractChangeSet() throws ObjectNotFoundException,
			DatabaseException {
		// Runs before the completeness check, so a failed lookup throws ObjectNotFoundException
		// and the report below is never reached.
		cleanDdlParam();
		if (isNull(_data.getOTYPE()) || isNull(_data.getONAME())
				|| isNull(_data.getDDL())) {
			// incomplete change data is reported, not rejected
			LbUtils.report(Messages.format(Messages.get("BAD_CL_DATA"), _data
					.getOTYPE(), _data.getONAME(), _data.getDDL()));
		}
	}

	private boolean isNull(String value) {
		return (null == value) ? true : value.isEmpty();
	}

	public ChangeData getData() {
		return _data;
	}

	protected String getSha1fromString(String data)
			throws NoSuchAlgorithmException {
		MessageDigest md = MessageDigest.getInstance("SHA-1");
		md.reset();
		md.update(data.getBytes(StandardCharsets.UTF_8));
		// Signum 1 keeps the digest positive, and %040x restores the leading zeros BigInteger
		// drops, so a digest starting with byte 0x00 still yields 40 hex digits.
		return String.format("%040x", new BigInteger(1, md.digest()));
	}

	private void cleanDdlParam() throws DatabaseException,
			ObjectNotFoundException {
		String ddl = _data.getDDL();
		String oType = _data.getOTYPE();
		String oName = _data.getONAME();
		// When the DDL is empty, type and name must be non-null or requireNonNull throws
		// NullPointerException; the DDL is then read over the command's underlying JDBC
		// connection.
		if (null == ddl || ddl.isEmpty()) {
			// need to get ddl for current object from db.

			ddl = DbmsMetaUtils.getObjectFromDb(LbUtils.getCommand().getConn()
					.getUnderlyingConnection(), Objects.requireNonNull(oType),
					Objects.requireNonNull(oName));
			if (null == ddl || ddl.isEmpty()) {

				throw new ObjectNotFoundException(Messages.getString("LB_NO_OBJECT"));
			}
		}

		if ("JOB".equalsIgnoreCase(_data.getOTYPE())) {
			// strip all double quotes from job ddl
			ddl = ddl.replaceAll("\"", "");
		}

		// drop the blank line before a trigger's closing slash
		if ("TRIGGER".equalsIgnoreCase(_data.getOTYPE())) {
			ddl = ddl.replace("\n\n/", "\n/");
		}

		_data.setDDL(ddl);
	}

	@Override
	public abstract String getChange() throws NoSuchAlgorithmException, SQLException, GenericLbException;
}
