/*
 * Reads the error action setting stored for one named datasource and returns it inside a
 * LoaderConfiguration, which supplies a default when nothing usable is stored.
 */
package com.valvalia.pm.vmm.lcm.dao;

import com.comnitel.log.manager.LoggingManager;
import com.comnitel.log.spi.CTLogger;
import com.valvalia.pm.vmm.lcm.model.LoaderConfiguration;
import com.watchmark.common.util.WmSqlUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class LoaderConfigurationDAO {

   /**
    * The join on datasource_id, filtered by datasource name, can return several rows.
    */
   private static String SELECT_LC_RULESET_SQL = "SELECT lc.error_action_type FROM lc_datasource d, lc_loader_config lc WHERE lc.datasource_id = d.datasource_id AND d.datasource_name = ?";

   protected static CTLogger ctlogger = LoggingManager
         .getLogger(LoaderConfigurationDAO.class);

   public static LoaderConfiguration getLoaderConfiguration(Connection connection, String datasourceName) throws SQLException
   {
      ctlogger.debug4("Retrieving configuration for datasource "+datasourceName);
      LoaderConfiguration loaderConfiguration = new LoaderConfiguration();
      PreparedStatement ps = connection.prepareStatement(SELECT_LC_RULESET_SQL);
      ps.setString(1, datasourceName);
      ResultSet rs = ps.executeQuery();
      boolean found = false;
      // Each row overwrites the value set from the previous one, so with several rows the last one
      // wins; the query has no ORDER BY, so which row that is depends on the database.
      while (rs.next()) {
         found = true;
         String  errorActionType = rs.getString(1);
         // A null column becomes an empty string, which setErrorActionType maps to "1,1".
         if (null == errorActionType)
         {
            errorActionType = "";
         }
         loaderConfiguration.setErrorActionType(errorActionType);
      }
      // With no row, the returned configuration keeps a null list, so getErrorActionType reports
      // the default.
      if (false == found) {
         ctlogger.debug1("getLoaderConfiguration() - datasource not found: "+datasourceName);
      }
      WmSqlUtil.close(ps, rs);
         
      ctlogger.debug4("Exiting LoaderConfiguration.getLoaderConfiguration()");
      return (loaderConfiguration);
   }

}
