/*
 * Turns a script-running PL/SQL statement into one unparsed SQL string for Liquibase. getSqlString
 * picks a reader by the case-insensitive source type: the inline source, a file or a URL. It
 * rejects empty results, fills APEX placeholders for APEX statements and trims a trailing slash
 * terminator. generateSql wraps that string, and validate checks the same three source types up
 * front. Subclasses override only supports, so they share this whole path.
 */
package oracle.dbtools.raptor.liquibase.ext.ora.generator;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.Objects;

import liquibase.database.Database;
import liquibase.database.core.OracleDatabase;
import liquibase.exception.LiquibaseException;
import liquibase.exception.UnexpectedLiquibaseException;
import liquibase.exception.ValidationErrors;
import liquibase.sql.Sql;
import liquibase.sql.UnparsedSql;
import liquibase.sqlgenerator.SqlGeneratorChain;

import oracle.dbtools.extension.apex.command.ApexOptions;
import oracle.dbtools.raptor.liquibase.ext.ora.change.AbstractCommonPlSqlChange;
import oracle.dbtools.raptor.liquibase.ext.ora.statement.AbstractCommonPlSqlStatement;
import oracle.dbtools.raptor.liquibase.ext.ora.statement.RunApexScriptStatement;
import oracle.dbtools.raptor.liquibase.ext.ora.statement.RunInternalScriptStatement;
import oracle.dbtools.raptor.liquibase.util.LbFileUtils;
import oracle.dbtools.raptor.liquibase.util.LbUtils;

import org.apache.commons.io.FileUtils;

public class RunInternalScriptGenerator extends AbstractCommonPlSqlGenerator<AbstractCommonPlSqlStatement> {
    
    @Override
    public ValidationErrors validate(AbstractCommonPlSqlStatement statement, Database database, SqlGeneratorChain sqlGeneratorChain) {
      ValidationErrors errors = new ValidationErrors();
      // Checked case-insensitively, so "file" or "Url" passes, while a null source type matches
      // none of the three and is reported.
      if( !("STRING".equalsIgnoreCase(statement.getSourceType())) && !"FILE".equalsIgnoreCase(statement.getSourceType()) && !"URL".equalsIgnoreCase(statement.getSourceType()))
        errors.addError("Invalid source type, " + statement.getSourceType() + " is not STRING, FILE or URL");
      ValidationErrors superErrs = super.validate(statement, database, sqlGeneratorChain);
      if (superErrs.hasErrors())
        errors.addAll(superErrs);
      return errors;
    }
    
    /**
     * Each placeholder is replaced literally wherever it occurs, and an option with no value
     * becomes an empty string. For example, "app ${lb.apex.appId}" becomes "app 100" when the id
     * option is 100, or "app " when it is unset.
     */
    private String processApexScript(String script)  {
      String schema = (String)LbUtils.getCommand().getOptionValue(ApexOptions.Symbol.OVERRIDE_APP_SCHEMA);
      String alias = (String)LbUtils.getCommand().getOptionValue(ApexOptions.Symbol.OVERRIDE_APP_ALIAS);
      String workspace = (String)LbUtils.getCommand().getOptionValue(ApexOptions.Symbol.OVERRIDE_APP_WORKSPACE);
      String app_id = (String)LbUtils.getCommand().getOptionValue(ApexOptions.Symbol.OVERRIDE_APP_ID);
      String source = script;
      source = source.replace("${lb.apex.appId}", Objects.requireNonNullElse(app_id,""));
      source = source.replace("${lb.apex.schema}", Objects.requireNonNullElse(schema,""));
      source = source.replace("${lb.apex.alias}", Objects.requireNonNullElse(alias,""));
      source = source.replace("${lb.apex.workspace}", Objects.requireNonNullElse(workspace,""));
      return source;
    }
  
    private String getStringScript(AbstractCommonPlSqlStatement statement) {
      return statement.getSource();
    }
  
    private String getFileScript(AbstractCommonPlSqlStatement statement) throws IOException {
      String res = LbFileUtils.getSourceResource(statement);
      // A resource path that doesn't already start with the context's prependCD prefix is resolved
      // beneath it; a path that already starts with it is read as it is.
      if (!(res.startsWith(LbUtils.getContext().prependCD(""))))
        res = Paths.get(LbUtils.getContext().prependCD(""), res).toString();
      // The file is read whole as UTF-8. A missing or unreadable file raises IOException, which
      // getSqlString wraps.
      return FileUtils.readFileToString(new File(res), StandardCharsets.UTF_8);
    }
    
    private String getUrlScript(AbstractCommonPlSqlStatement statement) throws LiquibaseException {
        StringBuilder sql = new StringBuilder();
        try {
          // Round-tripping through URI makes a source that isn't a valid URI fail with
          // URISyntaxException before any connection is opened.
          URL url = new URL(statement.getSource()).toURI().toURL();
          try (BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream(), StandardCharsets.UTF_8))) {
          String inputLine;
          // readLine drops each terminator and a '\n' is appended instead, so CRLF input comes
          // back as LF and any non-empty body ends in a newline.
          while (null != (inputLine = in.readLine()))
            sql.append(inputLine).append('\n');
          }
        } catch (URISyntaxException | IOException e) {
          throw new LiquibaseException(e);
        } 
        return sql.toString();
    }
    
    public String getSqlString(AbstractCommonPlSqlChange change) throws LiquibaseException {
      // The anonymous statement carries the change's source and source type through the same
      // dispatch. It isn't a RunApexScriptStatement, so APEX placeholders stay unreplaced.
      return getSqlString(new AbstractCommonPlSqlStatement(change) {});
    }
    
    public String getSqlString(AbstractCommonPlSqlStatement statement) throws LiquibaseException{
      String script;
      if ("STRING".equalsIgnoreCase(statement.getSourceType())) {
        script = getStringScript(statement);
      } else if ("FILE".equalsIgnoreCase(statement.getSourceType())) {
        try {
          script = getFileScript(statement);
        } catch (IOException e) {
          throw new LiquibaseException(e);
        } 
      } else if ("URL".equalsIgnoreCase(statement.getSourceType())) {
        script = getUrlScript(statement);
      } else {
        throw new LiquibaseException("Invalid changelog configuration unnown script type");
      } 
      if (null == script || script.isEmpty())
        throw new LiquibaseException("Invalid changelog no script produced.");
        // Only the substitution depends on this check; the terminator trimming below runs for
        // every statement type.
        if (statement instanceof RunApexScriptStatement)
            script = processApexScript(script); 
            // strip a trailing SQL*Plus terminator
            if (script.endsWith("/\n") || script.endsWith("/")) {
                // For example, "BEGIN null; END;\n/\n" loses its final "/\n" here and becomes
                // "BEGIN null; END;\n". A script ending in a bare "/" is trimmed by the next line.
                script = script.replaceAll("/\n$", "");
                script = script.replaceAll("/$", "");
            }  
        return script;
    }
    
    
    @Override
    public ACTIONS createOrDrop() {
        return null;
    }

	/**
	 * Fails when no script can be produced.
	 */
	@Override
	public Sql[] generateSql(AbstractCommonPlSqlStatement statement, Database database, SqlGeneratorChain chain) {
      try {
		// Any failure, including LiquibaseException, is rethrown as the unchecked
		// UnexpectedLiquibaseException, which this signature allows.
		return new Sql[] {new UnparsedSql(getSqlString(statement))};
      } catch (Exception e) {
        throw new UnexpectedLiquibaseException(e);
      } 
	}

	@Override
	public boolean supports(AbstractCommonPlSqlStatement statement, Database database) {
		// Subclasses replace only this check, each claiming its own statement type.
		return (database instanceof OracleDatabase) && (statement instanceof RunInternalScriptStatement);
	}
}
