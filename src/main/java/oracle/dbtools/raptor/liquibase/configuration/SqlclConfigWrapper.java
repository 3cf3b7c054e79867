/*
 * Registers one SqlclConfig object as the default value of a definition under the "liquibase"
 * namespace. Liquibase code can then look up the shared state through that definition.
 */
package oracle.dbtools.raptor.liquibase.configuration;

import liquibase.configuration.AutoloadedConfigurations;
import liquibase.configuration.ConfigurationDefinition;

public class SqlclConfigWrapper implements AutoloadedConfigurations {

    public static ConfigurationDefinition<SqlclConfig> SQLCL_CONFIG;
    static {
        ConfigurationDefinition.Builder builder = new ConfigurationDefinition.Builder("liquibase");
        // The default object is built once, when the class loads, so every lookup that falls back
        // to the default gets the same instance.
        SQLCL_CONFIG = builder.define("SqlclConfig", SqlclConfig.class).setDescription("Sqlcl Config").setDefaultValue(new SqlclConfig()).addAliasKey("SqlclConfig").build();
    }

}
