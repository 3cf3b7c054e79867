/*
 * Wraps one resource bundle, named by BUNDLE_NAME, behind static helpers that look up strings,
 * formatted text, images, icons and integers by key. Callers pass one of the key constants
 * declared here. Each static helper forwards to the matching Impl method of a single private
 * instance. That instance is built once, when the class is initialized, using this class's own
 * class loader.
 */
package oracle.dbtools.raptor.scriptrunner.commands.liquibase;

import java.awt.Image;
import java.util.ResourceBundle;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.MessagesBase;

public class Messages extends MessagesBase {
	/**
	 * This key differs from its constant's name: its value contains a dot, so the bundle entry
	 * must be spelled SQLclVersion.VERSION.
	 */
	public static final String SQLclVersion_VERSION = "SQLclVersion.VERSION";
	/**
	 * Every other constant holds its own name as its value, so the bundle entry must use exactly
	 * that spelling; renaming a constant without changing its string leaves the looked-up key
	 * unchanged.
	 */
	public static final String SQLCLVERSION = "SQLCLVERSION";
	public static final String BAD_VIEW_PERMISSION = "BAD_VIEW_PERMISSION";
	public static final String LB_GENERIC_ERROR = "LB_GENERIC_ERROR";
	public static final String LB_REPARSED = "LB_REPARSED";
	public static final String CHANGELOG_GENERATED = "CHANGELOG_GENERATED";
	public static final String LB_FILE_CREATED = "LB_FILE_CREATED";
	public static final String LB_EXTRA_PARAM = "LB_EXTRA_PARAM";
	public static final String LB_SYNS = "LB_SYNS";
	public static final String LB_FLAGS = "LB_FLAGS";
	public static final String LB_TAG_SUCCESS = "LB_TAG_SUCCESS";
	public static final String LB_UNKNOWN_PARAM = "LB_UNKNOWN_PARAM";
	public static final String LB_FILE_NOT_CREATED = "LB_FILE_NOT_CREATED";
	public static final String LB_ERROR = "LB_ERROR";
	public static final String LB_TRANSFORM_ERROR = "LB_TRANSFORM_ERROR";
	public static final String HELP_ERROR = "HELP_ERROR";
	public static final String OBJECT_NOT_FOUND = "OBJECT_NOT_FOUND";
	public static final String LB_ENCODING_ERROR = "LB_ENCODING_ERROR";
	public static final String CONTROLLER_CREATED = "CONTROLLER_CREATED";
	public static final String LB_NO_ROLLBACK = "LB_NO_ROLLBACK";
	public static final String NO_APEX = "NO_APEX";
	public static final String LB_IO_ERROR = "LB_IO_ERROR";
	public static final String LB_NO_OBJECT = "LB_NO_OBJECT";
	public static final String FILE_GENERATED = "FILE_GENERATED";
	public static final String LB_NO_PARSE = "LB_NO_PARSE";
	public static final String LB_NO_UPDATESQL = "LB_NO_UPDATESQL";
	public static final String LB_BAD_FILTER = "LB_BAD_FILTER";
	public static final String LB_SQL_ERROR = "LB_SQL_ERROR";
	public static final String BAD_CL_DATA = "BAD_CL_DATA";
	public static final String LP_PARSE_ISSUE = "LP_PARSE_ISSUE";
	public static final String LB_FILE_VALID = "LB_FILE_VALID";
	public static final String LB_OPERATION_SUCCESS = "LB_OPERATION_SUCCESS";
	public static final String LB_OBJECT_TYPES = "LB_OBJECT_TYPES";
	public static final String LB_PARSER_ERROR = "LB_PARSER_ERROR";
	public static final String NO_ROLLBACK = "NO_ROLLBACK";
	public static final String LB_PARAMETER_ISSUE = "LB_PARAMETER_ISSUE";
	public static final String CHANGELOG_CREATED = "CHANGELOG_CREATED";
	public static final String NO_OUTPUT = "NO_OUTPUT";
	public static final String LB_GRANTS = "LB_GRANTS";
	public static final String LB_NO_CONTEXT = "LB_NO_CONTEXT";
	public static final String LB_EXTENTION_DESC = "LB_EXTENTION_DESC";
	public static final String SYS_UNSUPPORTED = "SYS_UNSUPPORTED";
	public static final String LB_UNKNOWN_COMMAND = "LB_UNKNOWN_COMMAND";
	public static final String LB_BAD_COMMAND = "LB_BAD_COMMAND";
	public static final String LB_LOGFILE_ERROR = "LB_LOGFILE_ERROR";
	public static final String LB_NO_LOCKS = "LB_NO_LOCKS";
	public static final String LB_DB_ERROR = "LB_DB_ERROR";
	public static final String VALIDATE_PASS = "VALIDATE_PASS";
	public static final String LB_NO_CONNECTION = "LB_NO_CONNECTION";
	public static final String COMMAND_ERROR = "COMMAND_ERROR";
	public static final String LB_GENERIC_ERROR2 = "LB_GENERIC_ERROR2";
	public static final String LB_LOGGING_ERROR = "LB_LOGGING_ERROR";
	public static final String LB_FAILED_PARSE = "LB_FAILED_PARSE";
	public static final String LB_CHECK_SUCCESS = "LB_CHECK_SUCCESS";
	public static final String LB_LOCK_SUCCESS = "LB_LOCK_SUCCESS";
	public static final String LB_TAGCHECK_SUCCESS = "LB_TAGCHECK_SUCCESS";
	public static final String LB_DBDOC_DONE = "LB_DBDOC_DONE";
	public static final String LB_TAGCHECK_FAIL = "LB_TAGCHECK_FAIL";
	public static final String BAD_PERMISSION = "BAD_PERMISSION";
	public static final String LB_MISSING_PARAM = "LB_MISSING_PARAM";
	/**
	 * Base name handed to the parent constructor; it must match where this class's class loader
	 * can find the bundle.
	 */
	private static final String BUNDLE_NAME = "oracle.dbtools.raptor.scriptrunner.commands.liquibase.Messages"; //$NON-NLS-1$

	/**
	 * Private, so INSTANCE stays the only object of this class; passing this class's loader makes
	 * the bundle lookup use the same loader that loaded Messages.
	 */
	private Messages() {
		super(BUNDLE_NAME, Messages.class.getClassLoader());
	}

	public static String getString(String key) {
		return INSTANCE.getStringImpl(key);
	}
	/**
	 * Shorthand that returns exactly what getString returns for the same key.
	 */
	public static String get(String key) {
		return getString(key);
	}
	public static Image getImage(String key) {
		return INSTANCE.getImageImpl(key);
	}
	
	/**
	 * The arguments travel to formatImpl as one array, so a call with no arguments still passes an
	 * empty array rather than null.
	 */
	public static String format(String key, Object... arguments) {
		return INSTANCE.formatImpl(key,  arguments);
	}
	
	public static Icon getIcon(String key) {
		return INSTANCE.getIconImpl(key);
	}
	public static Integer getInteger(String key) {
		return INSTANCE.getIntegerImpl(key);
	}
	/**
	 * Although declared after the methods, this initializer runs during class initialization,
	 * before any static method here can be called from outside. BUNDLE_NAME is a compile-time
	 * constant, so it is already usable when this constructor runs.
	 */
	private static final Messages INSTANCE = new Messages();
	/**
	 * Exposes the underlying bundle held by INSTANCE, for callers that need more than single-key
	 * lookups.
	 */
	static public ResourceBundle getBundle() {
		return INSTANCE.getResourceBundle();
	}

}
