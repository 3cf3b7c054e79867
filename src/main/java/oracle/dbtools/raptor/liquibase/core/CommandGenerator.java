/*
 * Runs Liquibase commands inside SQLcl as static entry points, each working from the current
 * command and output context reached through LbUtils rather than from its own parameters. Most
 * commands either call runCommand directly or go through setupOutFileRun, which sends the
 * command's output to a file when an output file option is given. DiffChangelogCommand and
 * HistoryCommand build their own Liquibase and Database objects, render text into in-memory
 * buffers, close those resources, and only then report. The Generate methods write changelog,
 * controller or APEX install files through SchemaGenerator, APEXExport and LbFileUtils.
 */
package oracle.dbtools.raptor.liquibase.core;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import liquibase.Liquibase;
import liquibase.changelog.ChangeLogHistoryService;
import liquibase.changelog.ChangeLogHistoryServiceFactory;
import liquibase.changelog.RanChangeSet;
import liquibase.database.Database;
import liquibase.database.DatabaseFactory;
import liquibase.database.jvm.JdbcConnection;
import liquibase.diff.DiffResult;
import liquibase.diff.compare.CompareControl;
import liquibase.diff.output.DiffOutputControl;
import liquibase.diff.output.ObjectChangeFilter;
import liquibase.diff.output.StandardObjectChangeFilter;
import liquibase.diff.output.changelog.DiffToChangeLog;
import liquibase.exception.DatabaseException;
import liquibase.exception.LiquibaseException;
import liquibase.structure.DatabaseObject;
import liquibase.structure.core.DatabaseObjectFactory;
import liquibase.util.StringUtil;

import oracle.dbtools.extension.apex.command.ApexOptions;
import oracle.dbtools.extension.apex.command.MutableCommand;
import oracle.dbtools.extension.apex.core.APEXExport;
import oracle.dbtools.raptor.liquibase.actionlogging.ActionLogTableManager;
import oracle.dbtools.raptor.liquibase.changelog.visitor.OracleChangeExecListener;
import oracle.dbtools.raptor.liquibase.generator.SchemaGenerator;
import oracle.dbtools.raptor.liquibase.util.ApexUtils;
import oracle.dbtools.raptor.liquibase.util.LbFileUtils;
import oracle.dbtools.raptor.liquibase.util.LbUtils;
import oracle.dbtools.raptor.scriptrunner.commands.liquibase.LBOptions;
import oracle.dbtools.raptor.scriptrunner.commands.liquibase.Messages;

import org.apache.commons.lang3.StringUtils;

/**
 *
 * Class to run liquibase commands within SQLcl
 * 
 */
public class CommandGenerator {
  
  /**
   * Flushes the context's output stream after the run so the checksum text the command wrote is
   * pushed out before this method returns.
   */
  public static void CalculateCheckSumCommand() throws Exception {
    LbUtils.getCommand().runCommand();     
    LbUtils.getContext().getOutputStream().flush();
    
  }

  public static void ChangeLogSyncCommand() throws Exception {
    LbUtils.getCommand().runCommand();
  }

  public static void ChangeLogSyncSqlCommand() throws Exception {
    setupOutFileRun();
  }
  
  /**
   * Shared by every *Sql and output-producing command. With no output file the command writes to
   * its default output; otherwise the name is resolved against the context and the command scope
   * writes into that file.
   */
  private static void setupOutFileRun() throws Exception {
    String outFile = (String) LbUtils.getCommand().getOptionValue(LBOptions.Options.OUTPUT_FILE);
    // first we need to set the out stream before we run the command to capture the output
    if (null == outFile || outFile.isEmpty()) {
      // if file is empty just run the command and we have everything
      LbUtils.getCommand().runCommand();      
    } else {
      // capture to an output file
      outFile = LbFileUtils.getFileString(LbUtils.getContext(), outFile);
      // FileOutputStream creates the file or truncates an existing one, so a rerun replaces
      // earlier output rather than appending to it.
      FileOutputStream writer = new FileOutputStream(outFile);
      try {
      // The output must be attached to the command scope before runCommand, or the generated text
      // would not reach the file.
      LbUtils.getCommand().getCommandScope().setOutput(writer);
      LbUtils.getCommand().runCommand();
      } finally {
      // Flush and close failures are ignored so they cannot replace an exception thrown by
      // runCommand; the file is still closed when the command fails.
      try { writer.flush(); writer.close(); }  catch (Exception e) { }
      }
      // Reached only when runCommand returned normally, so a failed run reports no generated file.
      LbUtils.getContext().write(Messages.format("FILE_GENERATED",outFile));
    }
     
  }
  
  public static void ChangeLogSyncToTagCommand() throws Exception {
    LbUtils.getCommand().runCommand();
  }

  public static void ChangeLogSyncToTagSqlCommand() throws Exception {
    setupOutFileRun();
  }

  public static void ClearCheckSumsCommand() throws Exception {
    LbUtils.getCommand().runCommand();
  }

  public static void DataCommand() throws Exception {
    setupOutFileRun();
  }

  public static void DbDocCommand() throws Exception {
    LbUtils.getCommand().runCommand();
  }

  /**
   * Compares the current connection (source) against a reference database given by the reference
   * URL, user and password options, limited to the DIFF_TYPES object types and to the include or
   * exclude filter, and turns the differences into a changelog.
   */
  public static void DiffChangelogCommand() throws Exception {
    
          // The whole changelog is buffered in memory and only written or reported after all
          // database resources are closed.
          ByteArrayOutputStream out = new ByteArrayOutputStream();
          // Auto-flush is on and the encoding is UTF-8, matching the UTF-8 decode of the buffer
          // after the try block.
          PrintStream printStream = new PrintStream(out, true, StandardCharsets.UTF_8); //out stream
          
          String outFile = (String) LbUtils.getCommand().getOptionValue(LBOptions.Options.OUTPUT_FILE);

          Liquibase liquibase = getLiquibase();
          // The source side wraps the command's own connection; the target side opens a fresh JDBC
          // connection.
          Database sourceDb = DatabaseFactory.getInstance().findCorrectDatabaseImplementation(LbUtils.getCommand().getConn());
          Database targetDb = getTargetDb();
          try {
          // An empty or missing DIFF_TYPES option yields a null type set, which is what the
          // CompareControl receives in that case.
          DiffResult diffResult = liquibase.diff(sourceDb, targetDb, new CompareControl(getSnapshotTypesSet((String) LbUtils.getCommand().getOptionValue(LBOptions.Options.DIFF_TYPES))));

          //this is the liquibase class to execute the write of change log to the outstream
          DiffOutputControl diffOutputControl = new DiffOutputControl();
          diffOutputControl.setObjectChangeFilter(getObjectChangeFilter());
          // Catalog, tablespace and schema are all left out of the generated changes, so the
          // changelog does not name the source's catalog, tablespace or schema.
          diffOutputControl.setIncludeCatalog(false);
          diffOutputControl.setIncludeTablespace(false);
          diffOutputControl.setIncludeSchema(false);
          
          DiffToChangeLog diffToChangeLog = new DiffToChangeLog(diffResult, diffOutputControl);
          // next line writes xml file to the outStream
          diffToChangeLog.print(printStream);
          } finally {
        // The print stream is closed first so every byte is in the buffer before it is read below.
        printStream.close();
        liquibase.close();
        targetDb.close();
        sourceDb.close();
          }
        
        // Read only after the stream is closed, so the text is complete.
        String ret = out.toString(StandardCharsets.UTF_8);
        // Without an output file the changelog is reported to the screen; otherwise it is written
        // to the file and only the generated file name is reported.
        if (outFile == null || outFile.isEmpty()) {
          LbUtils.report(ret);
        } else {
          String file = LbFileUtils.writeFile(LbUtils.getContext(), outFile, ret);
          LbUtils.report(Messages.format("FILE_GENERATED",file));
        }
  }

  /**
   * Builds a Liquibase instance for the CHANGELOG_FILE option over the command's connection,
   * attaches OracleChangeExecListener, then applies the optional schema, changelog table and
   * output-default-schema settings. A null or empty option leaves the Liquibase default in place.
   */
  private static Liquibase getLiquibase() throws LiquibaseException {
    Liquibase liquibase = new Liquibase((String) LbUtils.getCommand().getOptionValue(LBOptions.Options.CHANGELOG_FILE),LbUtils.getCommand().getSpa(), LbUtils.getCommand().getConn());
    liquibase.setChangeExecListener(new OracleChangeExecListener());
    
    // The one schema option sets both the default schema and the default catalog.
    if (LbUtils.getCommand().getOptionValue(LBOptions.Options.LIQUIBASE_SCHEMA_NAME) != null && !"".equals(LbUtils.getCommand().getOptionValue(LBOptions.Options.LIQUIBASE_SCHEMA_NAME)) ) {
      liquibase.getDatabase().setDefaultSchemaName((String)LbUtils.getCommand().getOptionValue(LBOptions.Options.LIQUIBASE_SCHEMA_NAME));
      liquibase.getDatabase().setDefaultCatalogName((String)LbUtils.getCommand().getOptionValue(LBOptions.Options.LIQUIBASE_SCHEMA_NAME));
    }
     if (LbUtils.getCommand().getOptionValue(LBOptions.Options.DATABASE_CHANGELOG_TABLE_NAME) != null && !"".equals(LbUtils.getCommand().getOptionValue(LBOptions.Options.DATABASE_CHANGELOG_TABLE_NAME)) ) {
      liquibase.getDatabase().setDatabaseChangeLogTableName((String)LbUtils.getCommand().getOptionValue(LBOptions.Options.DATABASE_CHANGELOG_TABLE_NAME));
      // The lock table name is the changelog table name with LOCK appended, for example MY_LOG
      // gives MY_LOGLOCK.
      liquibase.getDatabase().setDatabaseChangeLogLockTableName(LbUtils.getCommand().getOptionValue(LBOptions.Options.DATABASE_CHANGELOG_TABLE_NAME)+"LOCK");
    }
    if (LbUtils.getCommand().getOptionValue(LBOptions.Options.OUTPUT_DEFAULT_SCHEMA) != null && !"".equals(LbUtils.getCommand().getOptionValue(LBOptions.Options.OUTPUT_DEFAULT_SCHEMA)) ) {
      // The option value is cast to Boolean, so this option has to hold a Boolean and not a
      // string.
      liquibase.getDatabase().setOutputDefaultSchema((Boolean)LbUtils.getCommand().getOptionValue(LBOptions.Options.OUTPUT_DEFAULT_SCHEMA));
    }
    return liquibase;
  }
  
  /**
   * Opens a new connection each call; the caller owns the returned Database and must close it, as
   * DiffChangelogCommand does in its finally block.
   */
  private static Database getTargetDb() throws DatabaseException, SQLException {
      JdbcConnection targetConn = new JdbcConnection(DriverManager.getConnection((String)LbUtils.getCommand().getOptionValue(LBOptions.Options.REFERENCE_URL),
              (String)LbUtils.getCommand().getOptionValue(LBOptions.Options.REFERENCE_USERNAME), (String)LbUtils.getCommand().getOptionValue(LBOptions.Options.REFERENCE_PASSWORD)));
      return DatabaseFactory.getInstance().findCorrectDatabaseImplementation(targetConn);
  }
    /**
     * Turns a comma list into the object types used for the comparison, for example " table , view
     * " becomes "table,view" before parseTypes; null or empty input returns null.
     */
    private static Set<Class<? extends DatabaseObject>> getSnapshotTypesSet(String rawtypes) {
        String[] snapshotTypes = splitAndTrim(rawtypes);
        if (snapshotTypes == null || 0 == snapshotTypes.length || snapshotTypes[0] == null) {
            return null;
        }
        
        return DatabaseObjectFactory.getInstance().parseTypes(StringUtil.join(snapshotTypes, ","));
    }
    /**
     * At most one of the exclude and include options may be set; both set raises LB_BAD_FILTER.
     * The filter text is upper-cased, so "emp" matches as "EMP".
     */
    private static ObjectChangeFilter getObjectChangeFilter() throws LiquibaseException {
        String excludeObjects = (String) LbUtils.getCommand().getOptionValue(LBOptions.Options.EXCLUDE_OBJECTS);
        String includeObjects = (String) LbUtils.getCommand().getOptionValue(LBOptions.Options.INCLUDE_OBJECTS);
        
        if ((excludeObjects != null) && (includeObjects != null)) {
            throw new LiquibaseException(Messages.getString("LB_BAD_FILTER"));    
        }

        if (excludeObjects != null) {
            return new StandardObjectChangeFilter(
                    StandardObjectChangeFilter.FilterType.EXCLUDE, excludeObjects.toUpperCase());
        } else if (includeObjects != null) {
            return new StandardObjectChangeFilter(
                    StandardObjectChangeFilter.FilterType.INCLUDE, includeObjects.toUpperCase());
        }
        // With neither option set, the filter is built with a null filter type and an empty
        // pattern.
        return new StandardObjectChangeFilter(null, "");
    }   
    
    /**
     * Splits on commas and trims each piece, for example "a , b" gives ["a","b"]. Empty pieces
     * between commas stay as empty strings, while trailing empty pieces are dropped by
     * String.split, so "a,b," gives ["a","b"].
     */
    private static String[] splitAndTrim(String string) {
        if ((string == null) || string.isEmpty()) {
            return null;
        }
        String[] result = string.split(",");
        for (int i = 0, length = result.length; i < length; i++) {
            result[i] = result[i].trim();
        }
        return result;
    }

  public static void DiffCommand() throws Exception {
    setupOutFileRun();
  }

  public static void DropAllCommand() throws Exception {
    LbUtils.getCommand().runCommand();
  }

  public static void FutureRollbackCountSqlCommand() throws Exception {
    setupOutFileRun();    
  }

  public static void FutureRollbackSqlCommand() throws Exception {
    setupOutFileRun();
  }

  public static void FutureRollbackTagSqlCommand() throws Exception {
    setupOutFileRun();
  }

  public static void GenerateChangelogCommand() throws Exception {
    setupOutFileRun();
  }

  public static void ListLocksCommand() throws Exception {
    LbUtils.getCommand().runCommand();
  }

  public static void MarkNextChangesetRanCommand() throws Exception {
    LbUtils.getCommand().runCommand();
  }

  public static void MarkNextChangesetRanSqlCommand() throws Exception {
    setupOutFileRun();
  }

  public static void ReleaseLocksCommand() throws Exception {
    LbUtils.getCommand().runCommand();
  }

  public static void RollbackCommand() throws Exception {
      LbUtils.getCommand().runCommand();
  }

  public static void RollbackSqlCommand() throws Exception {
    setupOutFileRun();
  }

  public static void RollbackCountCommand() throws Exception {
    LbUtils.getCommand().runCommand();
  }

  public static void RollbackCountSqlCommand() throws Exception {
    setupOutFileRun();    
  }

  public static void RollbackToDateCommand() throws Exception {
    LbUtils.getCommand().runCommand();
  }

  public static void RollbackToDateSqlCommand() throws Exception {
    setupOutFileRun();
  }

  /**
   * Sets one parameter from NAME and VALUE. The value is upper-cased first, so "on" is accepted as
   * ON. RESET and ENGINE are matched ignoring case, but other names must match an entry of
   * LBOptions.parameters exactly as typed.
   */
  public static void SetCommand() {
    String name = (String) LbUtils.getCommand().getParsedCommand().getParameterValue(LBOptions.Options.PARAMETER);
    String value = StringUtils.upperCase((String) LbUtils.getCommand().getParsedCommand().getParameterValue(LBOptions.Options.VALUE));
    List<String> pList = Arrays.asList("ON","OFF");
    List<String> engines = Arrays.asList("JDBC","SQLCL");
    List<String> parms = Arrays.asList(LBOptions.parameters);
    // RESET only resets when the value is ON; any other RESET value falls through to the checks
    // below.
    if ("RESET".equalsIgnoreCase(name) && "ON".equalsIgnoreCase(value))
      LbUtils.resetParameters();
    else if ("ENGINE".equalsIgnoreCase(name) && engines.contains(value)) {
        // The engine accepts only JDBC or SQLCL and is stored under the upper-cased name ENGINE.
        LbUtils.setParameter(name.toUpperCase(), value);
    } else if ("ENGINE".equalsIgnoreCase(name) && !engines.contains(value)) {
        LbUtils.getContext().writeln("Invalid value for ENGINE must be JDBC or SQLCL");
    }  else   
      if (parms.contains(name) && pList.contains(value)) {
          LbUtils.setParameter(name.toUpperCase(), value);
      }
    else if (parms.contains(name) && !pList.contains(value)) {
        LbUtils.getContext().writeln("Invalid value for "+name.toUpperCase()+" must be ON or OFF");
    } else {
        LbUtils.getContext().writeln("Invalid parameter was specified");
    }
  }

  public static void ShowCommand() {
    LbUtils.showParameters();
  }

  public static void SnapShotCommand() throws Exception {
    setupOutFileRun();
  }

  public static void SnapShotReferenceCommand() throws Exception {
    LbUtils.getCommand().runCommand();
  }

  public static void StatusCommand() throws Exception {
    // Status always runs in verbose mode, whatever the user passed.
    LbUtils.getCommand().addArgumentValue("VERBOSE", Boolean.valueOf(true));
    LbUtils.getCommand().runCommand();
  }

  public static void TagCommand() throws Exception {
    LbUtils.getCommand().runCommand();
  }

  public static void TagExistsCommand() throws Exception {
    LbUtils.getCommand().runCommand();
  }

  public static void UnexpectedChangesetsCommand() throws Exception {
    setupOutFileRun();
  }

  public static void UpdateCommand() throws Exception {
    // make sure the update log table exists before running
    ActionLogTableManager tm = new ActionLogTableManager(LbUtils.getCommand().getDb());
    tm.createUpdateLogTable();
    LbUtils.getCommand().runCommand();
  }

  public static void UpdateSqlCommand() throws Exception {
    setupOutFileRun();
  }

  public static void UpdateCountCommand() throws Exception {
    // The same update log table preparation as UpdateCommand, done before the counted update runs.
    ActionLogTableManager tm = new ActionLogTableManager(LbUtils.getCommand().getDb());
    tm.createUpdateLogTable();    
    LbUtils.getCommand().runCommand();
  }

  public static void UpdateCountSqlCommand() throws Exception {
    setupOutFileRun();
  }

  public static void UpdateTestingRollbackCommand() throws Exception {
    setupOutFileRun();
  }

  public static void UpdateToTagCommand() throws Exception {
    // The same update log table preparation as UpdateCommand, done before the update up to the tag
    // runs.
    ActionLogTableManager tm = new ActionLogTableManager(LbUtils.getCommand().getDb());
    tm.createUpdateLogTable();
    LbUtils.getCommand().runCommand();
  }

  public static void UpdateToTagSqlCommand() throws Exception {
    setupOutFileRun();
  }

  public static void ValidateCommand() throws Exception {
    LbUtils.getCommand().runCommand();
  }

  // this is a sqlcl method not part of liquibase
  public static void HistoryCommand() throws Exception {
    // The report is built in a string buffer and reported only after the Liquibase instance is
    // closed.
    StringWriter sw = new StringWriter();
    PrintWriter output = new PrintWriter(sw);
    Liquibase lb = getLiquibase();
    try {
        Database database = lb.getDatabase();
        ChangeLogHistoryService historyService = ChangeLogHistoryServiceFactory.getInstance().getChangeLogService(database);
        DeploymentHistory deploymentHistory = new DeploymentHistory();
        
        DeploymentDetails deployment = null;
        
        output.write("Liquibase History for " + database.getConnection().getURL());
        output.write(System.lineSeparator());

        // Ran changesets are grouped into runs of equal deployment id, and each group is printed
        // when the next group starts. For example ids A, A, B print the A group of two when B is
        // reached, and the B group after the loop.
        for (RanChangeSet ranChangeSet : historyService.getRanChangeSets()) {
            String thisDeploymentId = ranChangeSet.getDeploymentId();
            // Objects.equals lets changesets with a null deployment id group together instead of
            // failing.
            if (deployment == null || !Objects.equals(thisDeploymentId, deployment.getDeploymentId())) {
                if (deployment != null) {
                    deployment.printReport(output);
                }
                deployment = new DeploymentDetails();
                deploymentHistory.deployments.add(deployment);
            }

            deployment.changeSets.add(ranChangeSet);
        }
        
        // A null deployment here means the history had no ran changesets at all.
        if (deployment == null) {
            output.println("No changesets deployed");
        } else {
            deployment.printReport(output);
        }

        output.flush();
    } finally {
        // Closed even when reading the history fails; the report at the end is then skipped
        // because the exception propagates.
        lb.close();
    }
        
        
        LbUtils.report(sw.toString());
    }

  /**
   * Exports APEX content, writes each exported entry to the file named by its key, picks one row
   * per run of equal work ids, and writes a controller file that installs those rows. Returns null
   * after printing NO_APEX when the export yields nothing.
   */
  public static String GenerateApexObjectCommand(Connection conn) throws Exception {    
    LinkedHashMap<String, APEXExport.RowDetails> changes = getApexChangeLogs(LbUtils.getCommand(),conn);
    if (null == changes || changes.isEmpty()){
        LbUtils.getContext().write(Messages.format("NO_APEX"));
        return null;
    }
    List<String> cKeys = new LinkedList<String>(changes.keySet());
    LinkedList<APEXExport.RowDetails> install_files = new LinkedList<APEXExport.RowDetails>();
    // Seeded with the first entry so the first comparison adds nothing when the work ids match.
    APEXExport.RowDetails lastRow = changes.get(cKeys.get(0));
    for (Map.Entry<String,APEXExport.RowDetails>  entry : changes.entrySet()) {
      String key = entry.getKey();
      APEXExport.RowDetails curRow = entry.getValue();
      // The screen output entry is neither written to a file nor used for work id tracking.
      if (key.equals(LBOptions.DEFAULT_SCREEN_OUTPUT_NAME))
        continue;
      File file = Paths.get(key).toFile();
      LbFileUtils.writeFile(LbUtils.getContext(), file.toString(),entry.getValue().getContents());
      // A row is added when the work id changes, so each run contributes its last row. For example
      // work ids W1, W1, W2 add the second W1 row here, and the W2 row is added after the loop.
      if (!Objects.equals(lastRow.getWorkId(), curRow.getWorkId())) {
        install_files.add(lastRow);
      }
      lastRow = curRow;
    }
    install_files.add(lastRow);
    return Messages.format("FILE_GENERATED",LbFileUtils.writeApexInstallFile(LBOptions.APEX_CONTROLLER_NAME, ApexUtils.genApexController(install_files,conn)));
    
  }

  /**
   * Copies the parsed command into a MutableCommand, carries over the EXPTYPE option, then runs a
   * captured APEX export on the given connection, writing through the context's output stream, and
   * returns the export results keyed by file name.
   */
  private static LinkedHashMap<String, APEXExport.RowDetails> getApexChangeLogs(ActiveCommand command, Connection conn) throws Exception {
   MutableCommand apexCommand = new MutableCommand(command.getParsedCommand());
   apexCommand.setOptionValue(ApexOptions.Symbol.EXPTYPE, command.getOptionValue(ApexOptions.Symbol.EXPTYPE));
   APEXExport apexExport = new APEXExport(apexCommand,true);
   apexExport.setCtx(LbUtils.getContext());
   apexExport.setConnection(conn);
   apexExport.setOutStream(LbUtils.getContext().getOutputStream());
   apexExport.doCapture();
   return apexExport.getResults();
  }

  public static void GenerateControlFileCommand() throws Exception {
    // The OUTPUT_FILE option is resolved against the context to the path of the master changelog.
    Path path = LbFileUtils.getPath(LbUtils.getContext(), (String)LbUtils.getCommand().getOptionValue(LBOptions.Options.OUTPUT_FILE));
    SchemaGenerator.writeMasterLog(path);
    LbUtils.getContext().write(Messages.format("CONTROLLER_CREATED", path.toString()));
  }

  public static String GenerateDbObjectCommand() throws Exception {
    SchemaGenerator gen = new SchemaGenerator();
    String change = gen.getChangeLog();
    // The file name is object name, type and change type joined and lower-cased, for example EMP,
    // TABLE and xml give emp_table.xml.
    String fileName = (LbUtils.getCommand().getOptionValue(LBOptions.Options.OBJECT_NAME)+ "_" +LbUtils.getCommand().getOptionValue(LBOptions.Options.OBJECT_TYPE) + "." + LbUtils.getCommand().getOptionValue(LBOptions.Options.CHANGE_TYPE)).toLowerCase();
    return LbFileUtils.writeFile(LbUtils.getContext(), fileName, change);
  }

  public static String GenerateOrdsModuleCommand() throws Exception {
    SchemaGenerator gen = new SchemaGenerator();
    String change = gen.getOrdsModuleChangeLog();
    
    // An empty or missing ORDS module changelog writes nothing and returns null.
    if (null == change || change.isEmpty())
        return null;
    
    String module = (String)LbUtils.getCommand().getOptionValue(LBOptions.Options.MODULE_NAME);
    // The module name is lower-cased into the file name, for example HR gives
    // ords_rest_module_hr.xml.
    String fileName = "ords_rest_module_"+module.toLowerCase()+".xml";
    return Messages.format("FILE_GENERATED", LbFileUtils.writeFile(LbUtils.getContext(), fileName, change));
  }

  public static String GenerateOrdsSchemaCommand() throws Exception {
    SchemaGenerator gen = new SchemaGenerator();
    String change = gen.getOrdsSchemaChangeLog();
    
    // As with modules, no ORDS schema changelog means no file and a null result.
    if (null == change || change.isEmpty())
        return null;
    
    return Messages.format("FILE_GENERATED", LbFileUtils.writeFile(LbUtils.getContext(), "ords_rest_schema.xml", change));
  }

  public static void GenerateSchemaCommand() throws Exception {
    SchemaGenerator gen = new SchemaGenerator();
    gen.doSchemaExport(true);
  }
  /**
   * Holds the changesets of one deployment in the order they were read; its id is the first
   * changeset's deployment id, or null while empty.
   */
  private static class DeploymentDetails {

        public List<RanChangeSet> changeSets = new ArrayList<>();

        public String getDeploymentId() {
            if (changeSets.isEmpty()) {
                return null;
            }
            return changeSets.get(0).getDeploymentId();
        }

        /**
         * Prints one summary line and then one line per changeset. The list must not be empty,
         * since the first changeset is read unconditionally.
         */
        public void printReport(PrintWriter output) {

            DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);

            String executionTime = null;
            RanChangeSet firstChangeSet = changeSets.get(0);
            if (changeSets.size() > 1) {
                RanChangeSet last = changeSets.get(changeSets.size() - 1);
                // Execution time is the gap between the first and last executed dates, for example
                // 1500 ms prints as 1.5s. A single changeset prints no time.
                long executionMs = (last.getDateExecuted().getTime() - firstChangeSet.getDateExecuted().getTime());
                executionTime = (executionMs)/1000f+"s";
            }
            StringBuilder message = new StringBuilder("- Database updated at ")
                    .append(dateFormat.format(firstChangeSet.getDateExecuted()))
                    .append(". Applied ")
                    .append(changeSets.size())
                    .append(" changeset(s)");
            if (executionTime != null) {
                message.append(" in ").append(executionTime);
            }
            message.append(", DeploymentId: ").append(firstChangeSet.getDeploymentId());

            output.println(message);

            for (RanChangeSet changeSet : changeSets) {
                output.println("  " + changeSet.toString());
            }
            output.println("");
        }
    }

    /**
     * Collects deployment groups as HistoryCommand builds them; toString gives the count, for
     * example "3 past deployments".
     */
    private static class DeploymentHistory {

        public final List<DeploymentDetails> deployments = new ArrayList<>();

        @Override
        public String toString() {
            return deployments.size() + " past deployments";
        }
    }  
  
}
