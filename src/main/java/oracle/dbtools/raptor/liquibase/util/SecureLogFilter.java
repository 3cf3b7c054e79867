/*
 * A java.util.logging filter that gathers each record's logger name, thread id, level and message
 * into text, then accepts the record.
 */
package oracle.dbtools.raptor.liquibase.util;

import java.util.logging.Filter;
import java.util.logging.LogRecord;

public class SecureLogFilter implements Filter {

	@Override
	public boolean isLoggable(LogRecord record) {
		StringBuilder sb = new StringBuilder();
		sb.append(record.getLoggerName());sb.append(System.lineSeparator());
		sb.append(record.getThreadID());sb.append(System.lineSeparator());
		sb.append(record.getLevel().getName());sb.append(System.lineSeparator());
		sb.append(record.getLoggerName());sb.append(System.lineSeparator());
		sb.append(record.getMessage());sb.append(System.lineSeparator());
		// Returning true means this filter never drops a record, whatever its level or logger.
		return true;
	}

}
