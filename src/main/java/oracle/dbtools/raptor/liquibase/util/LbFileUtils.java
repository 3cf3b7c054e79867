/*
 * Resolves paths and creates, writes and numbers output files for Liquibase commands run by the
 * script runner, and it also switches the working directory and sets up java.util.logging. Path
 * results come from the directory string returned by prependCD("") on the context that LbUtils
 * holds, and most methods also read options from the command LbUtils holds, so both must be set
 * before these helpers are called. The log file and the one FileHandler are static state shared
 * across calls. configureLogging creates the handler once, and cleanup closes it and, when a
 * command is present, clears it along with that command.
 */
package oracle.dbtools.raptor.liquibase.util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.SimpleFormatter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import liquibase.Scope;
import liquibase.exception.LiquibaseException;
import liquibase.logging.LogService;
import liquibase.logging.core.JavaLogService;

import lombok.Getter;
import lombok.Setter;

import oracle.dbtools.extension.apex.command.ApexOptions;
import oracle.dbtools.raptor.liquibase.ext.ora.statement.AbstractOracleStatement;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.Messages;
import oracle.dbtools.raptor.scriptrunner.commands.liquibase.LBOptions;
import oracle.dbtools.util.Logger;

import org.apache.commons.io.FileUtils;

public class LbFileUtils {

    /**
     * Size of the byte buffer that writeInputStreamToFile uses for each read and write.
     */
    public  static final int DEFAULT_BUFFER_SIZE = 8192;


    /**
     * Set by configureLogging, or by getLogFile(false) when it creates the run log. When it is
     * non-null, configureLogging sends log output to this file.
     */
    @Getter
    @Setter
    private static File log;

    /**
     * Created on the first configureLogging call that has a log file, then reused until cleanup
     * clears it.
     */
    private static FileHandler fileHandler;

    private LbFileUtils() {
    }

    /**
     * A relative flag equal to "true" in any case gives the changelog-based directory. Any other
     * value, null included, gives just the current directory.
     */
    public static String getSourceResourceParent(AbstractOracleStatement statement) {
        String res = null;
        String relative = statement.getRelativeToChangelogFile();
        if ("true".equalsIgnoreCase(relative)) {
            res = getRelativeParentPath(statement);
        } else {
            res = getNonRelativeParentPath();
        }
        return res;
    }

    /**
     * Uses the same flag test as getSourceResourceParent, but resolves the source file itself
     * rather than its folder.
     */
    public static String getSourceResource(AbstractOracleStatement statement) {
        String res = null;
        String relative = statement.getRelativeToChangelogFile();
        if ("true".equalsIgnoreCase(relative)) {
            res = getRelativePath(statement);
        } else {
            res = getNonRelativePath(statement);
        }
        return res;
    }

    /**
     * Joins the current directory, the changelog's folder and the source. For example, with
     * directory /work, file db/main.xml and source a.sql the result is /work/db/a.sql. A changelog
     * with no folder gives /work/a.sql.
     */
    public static String getRelativePath(AbstractOracleStatement statement) {
        if (Paths.get(statement.getFile()).getParent() != null) {
            return Paths.get(LbUtils.getContext().prependCD(""),
                Paths.get(statement.getFile()).getParent().toString(), statement.getSource()).toString();
        } else {
            return Paths.get(LbUtils.getContext().prependCD(""), statement.getSource()).toString();

        }
    }

    private static String getNonRelativePath(AbstractOracleStatement statement) {
        return Paths.get(LbUtils.getContext().prependCD(""), statement.getSource()).toString();
    }

    /**
     * For source type FILE this returns the folder that holds the source: file db/main.xml with
     * source pkg/a.sql under /work gives /work/db/pkg. For any other type it returns the
     * changelog's own folder, /work/db.
     */
    public static String getRelativeParentPath(AbstractOracleStatement statement) {
        if ("FILE".equalsIgnoreCase(statement.getSourceType())) {
            Path file = Paths.get(statement.getFile());
            if (file.getParent() != null) {
                return Paths.get(LbUtils.getContext().prependCD(""), Paths.get(statement.getFile()).getParent().toString(), statement.getSource()).getParent().toString();
            } else {
                return Paths.get(LbUtils.getContext().prependCD(""), statement.getSource()).getParent().toString();
            }
        } else {
            Path file = Paths.get(statement.getFile());
            if (file.getParent() != null) {
                return Paths.get(LbUtils.getContext().prependCD(""), Paths.get(statement.getFile()).getParent().toString()).toString();
            } else {
                return Paths.get(LbUtils.getContext().prependCD("")).toString();
            }
        }
    }

    /**
     * Ignores the statement, because non-relative sources resolve from the working directory
     * alone.
     */
    private static String getNonRelativeParentPath() {
        return LbUtils.getContext().prependCD("");
    }


    public static String getFileString(ScriptRunnerContext ctx, String fileName) throws IOException {
        return getFile(ctx, fileName).toString();
    }

    /**
     * Reserves a new empty file and returns it. A bare name is placed in the current directory. If
     * OVERWRITE_FILES is off and the name is taken, the sanitized front gets _1, _2 and so on. For
     * example, out.xml becomes out_1.xml, and if that exists too, out_2.xml. When creation fails,
     * or the name has folders, control falls through to the general path logic below.
     */
    public static File getFile(ScriptRunnerContext ctx,String fileName) throws IOException {
        Path fpath = Paths.get(fileName);
        Path out;
        Path filePath = fpath;
        int parts = fpath.getNameCount();
        //a bare file name without a folder is placed in the current working directory
        if (1 == parts) {
            //pick out the front of the file to cut into parts
            String[] pcs = fileName.split("\\.");
            // Only the text before the first dot is sanitized, and the extension pieces are kept
            // as they are.
            pcs[0] = removeIllegalCharacters(pcs[0], true);
            // With no dot in the name, front is the raw fileName, so numbering works on the
            // unsanitized name.
            String front = 1 < pcs.length ? pcs[0] : fileName;
            // A name that already contains the directory prefix is used as given, so the prefix is
            // not added twice.
            if (fileName.contains(LbUtils.getContext().prependCD(""))) {
                out = fpath;
            } else {
                out = Paths.get(LbUtils.getContext().prependCD(""),fileName);
            }
            //if we aren't supposed to overwrite files, create a new one to work with
            if (!LbUtils.getCommand().isFlagSet(LBOptions.Options.OVERWRITE_FILES)) {
                int i = 1;
                String oldfront = front;
                String newfront = oldfront + "_" + i;
                String newFileName = 1 < pcs.length ? String.join(".", pcs) : fileName; // the numbered names hold the sanitized front
                while (Files.exists(out)) {
                    newFileName = newFileName.replace(oldfront, newfront);
                    out = Paths.get(LbUtils.getContext().prependCD(""),newFileName);
                    oldfront = newfront;
                    newfront = front + "_" + ++i;
                }
            }
            if(null != out.toFile().getParentFile() && out.toFile().getParentFile().isDirectory() && !out.toFile().getParentFile().exists()) {
                out.toFile().getParentFile().mkdirs();
            }
            // createNewFile returns false for an existing file. That happens when overwriting is
            // allowed, and the general branch below then handles it.
            if (out.toFile().createNewFile()) {
                return out.toFile();
            }
        }
        // For names with folders, the numbering goes on the first path element. For example,
        // dir/x.xml becomes dir_1/x.xml while that path exists. Each attempt starts again from the
        // original name, so only one suffix is ever present.
        if (!LbUtils.getCommand().isFlagSet(LBOptions.Options.OVERWRITE_FILES)) {
            String front = fpath.getName(0).toString(), newFront;
            int i = 1;
            while (Files.exists(Paths.get(Paths.get(LbUtils.getContext().prependCD(filePath.toString())).toString()))) {
                newFront = front + "_" + i++;
                filePath = Paths.get(fpath.toString().replaceFirst(front, newFront));
            }
        }
        // Here the ctx passed in supplies the prefix, while the check above uses the context from
        // LbUtils.
        if(!filePath.toString().contains(LbUtils.getContext().prependCD(""))){
            filePath = Paths.get(ctx.prependCD(filePath.toString()));
        }
        // Creates any missing parent folders so that createNewFile does not fail on a new
        // subdirectory.
        if (null != filePath.toFile().getParentFile()) {
             filePath.toFile().getParentFile().mkdirs();
        }
		boolean newFile = filePath.toFile().createNewFile();
        if (newFile) {
            return filePath.toFile();
        }
        // With overwriting on, an existing file is deleted and recreated empty, so callers always
        // write into a fresh file.
        if (LbUtils.getCommand().isFlagSet(LBOptions.Options.OVERWRITE_FILES)) {
            boolean oldDelete = filePath.toFile().delete();
			boolean oldCreate = oldDelete && filePath.toFile().createNewFile();
            if (oldDelete && oldCreate) {
                return filePath.toFile();
            }
        }
        // Reached when no file could be created or replaced, for example when the folder is not
        // writable.
        throw new IOException("Unable to create file " + filePath);
    }

    /**
     * Strips characters not allowed in file names and turns whitespace runs into underscores. For
     * example, "  My  Table? " becomes My_Table. With singleSpaces true, "a _b" becomes a_b.
     * Without it, the result is a__b.
     */
    public static String removeIllegalCharacters(String name, boolean singleSpaces) {
        String safe = name.trim();
        //remove characters that are not allowed in file names
        safe = safe.replaceAll("[\\/|\\\\|\\*|\\:|\\||\"|'|\\<|\\>|\\{|\\}|\\?|\\%|,]", "");
        // Removes at most one trailing underscore, and only before whitespace is converted.
        if (safe.endsWith("_")) {
            safe = safe.substring(0, safe.length() - 1);
        }
        safe = safe.replaceAll("\\s+", "_");
        //remove double underscores as a result of replacing multiple whitespace characters with an underscore
        if (singleSpaces)
            safe = safe.replaceAll("_{2,}", "_");

        return safe;
    }

    /**
     * Has the same side effect as getFile: the file is created, or numbered, before the path is
     * returned.
     */
    public static Path getPath(ScriptRunnerContext ctx, String fileName) throws IOException {
        return Paths.get(getFile(ctx, fileName).toString());
    }

    /**
     * Returns to the directory saved by the last setCWD. If no setCWD has run, nothing changes.
     */
    public static void unsetCWD(ScriptRunnerContext ctx) {
        Path dir = (Path) ctx.getProperty("script.runner.previous_dir");
        if (null != dir) {
            setCWD(dir.toString(), ctx);
        }
    }

    /**
     * Changes the script runner's working directory. It cleans up the argument, saves the old _PWD
     * as previous_dir, resolves the argument against the old _PWD and stores the canonical result.
     * Failures leave _PWD unchanged. A CDNOTFOUND message is written only when resolution throws
     * or the target is not a directory.
     */
    public static void setCWD(String path, ScriptRunnerContext ctx) {
        String osName ="os.name";
        String windoz ="Windows"; 
        String cdPath = path.trim();
        // Strips one pair of matching single or double quotes, but only when something is left
        // inside them.
        if(((cdPath.startsWith("'") && cdPath.endsWith("'")) || (cdPath.startsWith("\"") && cdPath.endsWith("\""))) && 2 < cdPath.length()) {
            cdPath = cdPath.substring(1,cdPath.length()-1);
        }
        // On Windows, a form like /C:/dir loses its leading slash, and then all forward slashes
        // become backslashes, giving C:\dir.
        if(System.getProperty(osName).startsWith(windoz) && cdPath.startsWith("/") &&
        3 < cdPath.length() && ":".equals(cdPath.substring(2,3))){
            cdPath = cdPath.substring(1);
        }
        if(System.getProperty(osName).startsWith(windoz)) {
            cdPath = cdPath.replace("/", "\\");
        }                    
        // A leading ~ expands to the user's home folder on non-Windows systems only.
        if(!System.getProperty(osName).startsWith(windoz) && cdPath.startsWith("~")) {
            cdPath = cdPath.replaceFirst("~",System.getProperty("user.home"));
        }
        //capture the current working directory.
        Path currentDir = Paths.get((String) ctx.getMap().get(ScriptRunnerContext.SqlplusVariable._PWD.toString()));
        //save the current working directory.
        ctx.putProperty("script.runner.previous_dir", currentDir);
        //Attempt to resolve the directory and use the resolved new working directory.
        Path newPath;
        // previous_dir is already saved before this point, so a later unsetCWD after a failed
        // change returns to the directory that was current at this call.
        try { 
            newPath = currentDir.resolve(cdPath);
        } catch (Exception e) {
            //no way to recover if we can't resolve the path.
            ctx.write(MessageFormat.format(Messages.getString("CDNOTFOUND"), cdPath) + "\n");
            return;
        }
        // toRealPath fails for a path that does not exist, and this returns with no message and no
        // change.
        try {
            //Do not write an error if we can't change directory.
            newPath = newPath.toRealPath();
        } catch (IOException e) {
             return;
        }
        // An existing path that is not a directory is reported as not found.
        File f = newPath.toFile();
        if (f.isDirectory()) {
            String cPath;
            try {
                //convert the submitted path to the canonical path.
                cPath = f.getCanonicalPath(); 
            } catch (IOException ex) {
                //Do not write an error if we can't change directory.
                 return;
            }
            //update the working directory variables.
            ctx.putProperty("script.runner.cd_command", cPath);
            // Later setCWD calls resolve relative arguments from this value.
            ctx.getMap().put(ScriptRunnerContext.SqlplusVariable._PWD.toString(), cPath);
        } else {
            ctx.write(MessageFormat.format(Messages.getString("CDNOTFOUND"), cdPath) + "\n");
        }
    }


    /**
     * Writes the data into a new timestamped error log and returns its path with the
     * current-directory prefix removed.
     */
    public static String writeErrorLog(String data) throws IOException {
        File file = getLogFile(true);
        if (!file.exists()) {
            throw new IOException("Unable to create log file.");
        }
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(file))) {
            writer.write(data);
            return file.toString().replace(LbUtils.getContext().prependCD(""), "");
        }
    }

    /**
     * Names the file from the current epoch milliseconds, as sqlcl-lb-error<millis>.log or
     * sqlcl-lb-<millis>.log. If a file with that name already exists, creation fails and an
     * IOException is thrown. Only the non-error log is stored in the static log field.
     */
    public static File getLogFile(boolean errorLog) throws IOException {

        Timestamp timestamp = new Timestamp(System.currentTimeMillis());
        if (errorLog) {
            File log = Paths.get(LbUtils.getContext().prependCD("sqlcl-lb-error" + timestamp.getTime() + ".log")).toFile();
			boolean newFile = log.createNewFile();
            if (newFile) {
                return log;
            } else {
                throw new IOException("unable to create log file");
            }
        }
        File log = Paths.get(LbUtils.getContext().prependCD("sqlcl-lb-" + timestamp.getTime() + ".log")).toFile();
		boolean newFile = log.createNewFile();
        if (newFile) {
            LbFileUtils.log = log;
            return log;
        }
        throw new IOException("unable to create log file");
    }


    /**
     * Writes the changelog data, then, when the SQL flag is set and the file is not
     * controller.xml, writes a matching DDL file. COMMENT objects take their SQL from the data
     * itself, and other types fetch DDL from the database. The file comes from the LbUtils
     * context, while DDL uses ctx's connection. The return value is the path with the directory
     * prefix removed.
     */
    public static String writeFile(ScriptRunnerContext ctx, String fileName, String data) throws LiquibaseException, IOException, SQLException {
        File file = getFile(LbUtils.getContext(), fileName);        
        BufferedWriter writer = getWriter(file);
        if (writer == null) {
            throw new IOException("Unable to create and write to file " + fileName);
        }
        writer.write(data);
        writer.close();
        String oType = (String) LbUtils.getCommand().getOptionValue(LBOptions.Options.OBJECT_TYPE);
        String oName = (String) LbUtils.getCommand().getOptionValue(LBOptions.Options.OBJECT_NAME);
        if ((LbUtils.getCommand().isFlagSet(LBOptions.Options.SQL)) && (!"controller.xml".equals(fileName))) {
	    String sql;
            if ("COMMENT".equals(oType)){
                 if (LbUtils.getCommand().getOptionValue(LBOptions.Options.CHANGE_TYPE).equals("SQL")){
		     sql = data.substring(data.indexOf("COMMENT"));
		 } else {
                     // The offset 9 is the length of "<![CDATA[", so this takes the text between
                     // the first CDATA opener and the first "]]>".
                     sql = data.substring(data.indexOf("<![CDATA[")+9,data.indexOf("]]>"));
		 }
            } else {
	       sql = DbmsMetaUtils.getDDLFromDb(ctx.getCurrentConnection(), oType, oName);
	    }
            if (sql == null) {
                throw new LiquibaseException("Unable to generate DDL for object type: " + oType + "  named: " + oName);
            }
	    BufferedWriter sqlwriter;
            // With change type SQL the main file is already .sql, so the companion becomes
            // x_sql.sql. Otherwise the last extension is replaced, so t.xml gives t.sql.
            if ((LbUtils.getCommand().isFlagSet(LBOptions.Options.SQL)) && (LbUtils.getCommand().getOptionValue(LBOptions.Options.CHANGE_TYPE).equals("SQL"))) {
	        sqlwriter = getWriter(Paths.get(file.toString().replace(".sql", "_sql.sql")).toFile());
	    } else {
                sqlwriter = getWriter(Paths.get(file.toString().replaceFirst("\\.[^.]*$", ".sql")).toFile());
	    }
            if (sqlwriter == null) {
                throw new LiquibaseException("Unable to generate DDL for object type: " + oType + "  named: " + oName);
            }           
            // Rewrites user-schema references using the current connection's schema before
            // writing.
            sql = LbUtils.replaceUserSchema(sql, LbUtils.getContext().getCurrentConnection().getSchema());
            sqlwriter.write(sql);
            sqlwriter.close();
        }
        return file.toString().replace(LbUtils.getContext().prependCD(""), "");
    }


    /**
     * Returns null instead of throwing, after reporting and logging the failure, so every caller
     * must check for null. FileWriter truncates any existing content.
     */
    public static BufferedWriter getWriter(File file) {
        try {
            Path path = Paths.get(file.toString());
            return new BufferedWriter(new FileWriter(path.toString()));
        } catch (Exception e) {
            LbUtils.report("unable to get file path for :" + file.toString());
            Logger.warn(LbFileUtils.class, e);
        }
        return null;
    }


    /**
     * Copies the stream until read returns -1, replacing the file's content. Only the output
     * stream is closed here. The input stream stays open for the caller.
     */
    public static void writeInputStreamToFile(InputStream inputStream, File file) throws IOException {
        try (FileOutputStream outputStream = new FileOutputStream(file, false)) {
            int read;
            byte[] bytes = new byte[DEFAULT_BUFFER_SIZE];
            while (-1 != (read = inputStream.read(bytes))) {
                outputStream.write(bytes, 0, read);
            }
        }
    }

    /**
     * Routes Liquibase's java log service through the "liquibase" logger and sets the line format
     * to "[date time] level [source] message", plus any throwable. The cast fails if the scope
     * holds a different log service type. When a log file is set, records go only to that file and
     * console handlers are turned off.
     */
    public static void configureLogging(Level level, File logFile) throws IOException {
        LbFileUtils.setLog(logFile);
        JavaLogService logService = ((JavaLogService) Scope.getCurrentScope().get(Scope.Attr.logService, LogService.class));
        java.util.logging.Logger liquibaseLogger = java.util.logging.Logger.getLogger("liquibase");
        logService.setParent(liquibaseLogger);
        System.setProperty("java.util.logging.SimpleFormatter.format",
            "[%1$tF %1$tT] %4$s [%2$s] %5$s%6$s%n");
        java.util.logging.Logger rootLogger = java.util.logging.Logger.getLogger("");
        Level cliLogLevel = level;


        if (null != LbFileUtils.getLog()) {
            if (null == fileHandler) {
                // The true argument makes the handler append to the log file rather than truncate
                // it.
                fileHandler = new FileHandler(LbFileUtils.getLog().toString(), true);
                fileHandler.setFormatter(new SimpleFormatter());
                rootLogger.addHandler(fileHandler);
            }
            // The level is updated on every call, even when an existing handler is reused.
            fileHandler.setLevel(level);
            // log only to the file, not to the console.
            cliLogLevel = Level.OFF;
        }
        // The level is set on the root logger, named "", and on the "liquibase" logger.
        final List<String> channels = new ArrayList<>(Arrays.asList("", "liquibase"));
        for (String channel : channels) {
            String loggerName = channel;
            if ("all".equalsIgnoreCase(loggerName)) {
                loggerName = "";
            }

            java.util.logging.Logger.getLogger(loggerName).setLevel(level);
        }

        // Only console handlers attached to the root logger are adjusted. They get OFF when a file
        // handler is in use, and the requested level otherwise.
        for (Handler handler : rootLogger.getHandlers()) {
            if (handler instanceof ConsoleHandler) {
                handler.setLevel(cliLogLevel);
            }
        }
    }

    /**
     * Flushes and closes the file handler. When a command exists, it also closes and clears the
     * command, forgets the handler and resets the recorded errors.
     */
    public static void cleanup() {
        if (null != fileHandler) {
            fileHandler.flush();
            fileHandler.close();
        }
        if (LbUtils.getCommand() != null) {
            LbUtils.getCommand().close();
            LbUtils.setCommand(null);
            fileHandler = null;
            LbUtils.resetErrors();
        }
    }

    /**
     * Tests for a strict ancestor: equal paths give false. For /a and /a/b/c, the name counts are
     * 1 and 3. /a/b does not match, so it recurses with /a/b, whose parent /a matches, and the
     * result is true.
     */
    public static boolean isAncestorOf(Path parent, Path child) {
        Path absoluteParent = parent.toAbsolutePath().normalize();
        Path absoluteChild = child.toAbsolutePath().normalize();

        // Also ends the recursion, since each step shortens the child by one name.
        if (absoluteParent.getNameCount() >= absoluteChild.getNameCount()) {
            return false; // Parent cannot be longer than or equal to child
        }

        Path immediateParent = absoluteChild.getParent();
        if (null == immediateParent) {
            return false;
        }

        // Recursive check if the given parent is an ancestor
        return isSameFileAs(absoluteParent, immediateParent) || isAncestorOf(absoluteParent, immediateParent);
    }


    /**
     * With OUTPUT_DEFAULT_SCHEMA set, this returns DEFAULT_SCHEMA_NAME if it was given, or else
     * objectOwner. Without the flag, it returns schemaOwner.
     */
    public static String getSchema(String objectOwner, String schemaOwner ) {
        String schema;
        if (LbUtils.getCommand().isFlagSet(LBOptions.Options.OUTPUT_DEFAULT_SCHEMA)) {
            if (null != LbUtils.getCommand().getOptionValue(LBOptions.Options.DEFAULT_SCHEMA_NAME)) {
                schema = (String) LbUtils.getCommand().getOptionValue(LBOptions.Options.DEFAULT_SCHEMA_NAME);
            } else {
                schema = objectOwner;
            }
        } else {
            schema = schemaOwner;

        }
        return schema;
    }

    /**
     * Files.isSameFile can throw, for example when a path does not exist. The result then falls
     * back to comparing normalized absolute paths as text.
     */
    public static boolean isSameFileAs(Path path, Path path2) {
        try {
            return Files.isSameFile(path, path2);
        } catch (IOException ioe) {
            // fall back to comparing the normalized absolute paths
            return path.toAbsolutePath().normalize().equals(path2.toAbsolutePath().normalize());
        }
    }

    public  static int matchInFile(String regex, String fileStr) throws IOException {
        File file = Paths.get(fileStr).toFile();
        return matchInFile(regex, file);

    }

    /**
     * Reads the whole file as UTF-8 and counts non-overlapping matches. For example, "aa" in
     * "aaaa" counts 2.
     */
    public  static int matchInFile(String regex, File file) throws IOException {

        Pattern pattern= Pattern.compile(regex);
        String fileContent = FileUtils.readFileToString(file, StandardCharsets.UTF_8);
        Matcher matcher = pattern.matcher(fileContent);
        int matches = 0;
        while (matcher.find()) {
            matches++;
        }
        return matches;
    }

    public static int matchInFile(String regex, Path file) throws IOException {
        return matchInFile(regex, file.toFile());
   }

    /**
     * Places the install file under the DIR option when that option is non-empty, and otherwise
     * uses fileName as given. The file goes through getFile, so it may be numbered. The return
     * value is the created file's bare name.
     */
    public static String writeApexInstallFile(String fileName, String data) throws IOException, LiquibaseException {
        String tempfile = null;
        if (null!=LbUtils.getCommand().getOptionValue(ApexOptions.Symbol.DIR) && !LbUtils.getCommand().getOptionValue(ApexOptions.Symbol.DIR).toString().isEmpty()){
            Path path = Paths.get((String) LbUtils.getCommand().getOptionValue(ApexOptions.Symbol.DIR), fileName);
            tempfile = path.normalize().toString();
        }

        if ( null == tempfile || tempfile.isEmpty()){
            tempfile= fileName;
        }
        File file = getFile(LbUtils.getContext(), tempfile);
        BufferedWriter writer = getWriter(file);
        if (null == writer) {
            throw new LiquibaseException("Unable to write Apex install file.");
        }
        writer.write(data);
        writer.close();
        return file.getName().replace(LbUtils.getContext().prependCD(""), "");
    }

}
