package com.valvalia.pm.vmm.service.dictionary;

import com.comnitel.log.manager.LoggingManager;
import com.comnitel.log.spi.CTLogger;
import com.valvalia.pm.vmm.common.MessageCodes;
import com.valvalia.pm.vmm.exception.NCFieldAggregatorDefaultsException;
import com.valvalia.pm.vmm.exception.VMMException;
import com.watchmark.common.util.WmSqlUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

/**
 * Class for loading data into a NCFieldAggregatorDefaults instance from a file using standard properties format.
 *
 */
public class NCFieldAggregatorDefaultsLoader
{
    /** The Logger. */
    protected static CTLogger ctlogger = LoggingManager.getLogger(NCFieldAggregatorDefaultsLoader.class);

    /**
     * Loads an NCFieldAggregatorDefaults instance from a file using standard properties format
     * @param ncFieldAggregatorDefsFile the file to load from
     * @param conn the connection to read aggregator configuration data from.
     * @return An NCFieldAggregatorDefaults instance, or null if ncFieldAggregatorDefsFile is null
     * @throws VMMException if data not found in config table or error reading
     * file (file does not exist or incorrect format)
     */
    public static NCFieldAggregatorDefaults load(File ncFieldAggregatorDefsFile, Connection conn)
            throws VMMException
    {
        // A null file is not an error; callers get null back and the database is not queried.
        if (ncFieldAggregatorDefsFile == null)
            return null;

        ctlogger.debug1("load NC Field Aggregator defaults from file [" + ncFieldAggregatorDefsFile.getAbsolutePath()
                + "]");
        NCFieldAggregatorDefaults fieldAggregatorDefs = null;
        Statement s = null;
        ResultSet rs = null;
        BufferedReader reader = null;
        try
        {
            // Load base NC Field Definitions from the database:
            Properties fieldAggregators = new Properties();

            // Base aggregator names and ids come from the database first, so the file mappings are
            // added on top of a fully built defaults object.
            s = conn.createStatement();
            rs = s.executeQuery("SELECT aggr_name, aggr_id FROM wmd_aggregator_base");
            
            // Each row becomes name -> id; a repeated aggr_name keeps only the last id read.
            while (rs.next())
                fieldAggregators.setProperty(rs.getString(1), rs.getString(2));

            fieldAggregatorDefs = new NCFieldAggregatorDefaults(fieldAggregators);

            // load file
            reader = new BufferedReader(new FileReader(ncFieldAggregatorDefsFile));
            String line = null;

            while ((line = reader.readLine()) != null)
            {
                // Blank lines and lines whose first non-blank character is '#' are skipped, as in
                // a properties file.
                if (line.trim().length() == 0 || line.trim().startsWith("#"))
                    continue;
                
                // Exactly one '=' is allowed: "a=b=c" splits into three parts and an empty value
                // like "a=" splits into one, and both are rejected as syntax errors.
                String[] splitLine = line.split("=");
                if (splitLine.length != 2)
                {
                    // The second message argument is empty here, unlike the catch below, which
                    // appends the cause after ". ".
                    String localisedErrorMsg = ctlogger.localise(
                            MessageCodes.NC_FIELD_AGG_DEFS_PROPS_SYNTAX_ERROR,
                            new String[] {ncFieldAggregatorDefsFile.getAbsolutePath(), ""});
                    ctlogger.debug1(localisedErrorMsg);
                    throw new VMMException(localisedErrorMsg);
                }

                // add mapping
                fieldAggregatorDefs.addMapping( splitLine[0].trim(), splitLine[1].trim());
            }
        }
        catch (SQLException sqle)
        {
            // The SQL cause goes only to debug output; the thrown exception carries the localised
            // message alone.
            String localisedErrorMsg = ctlogger.localise(
                    MessageCodes.NC_FIELD_AGG_DEFS_CONFIG_DATA_READ_ERROR,
                    new String[] {});
            ctlogger.error(MessageCodes.NC_FIELD_AGG_DEFS_CONFIG_DATA_READ_ERROR);
            ctlogger.debug1(sqle.getLocalizedMessage());
            throw new NCFieldAggregatorDefaultsException(localisedErrorMsg);
        }
        catch (NCFieldAggregatorDefaultsException pse)
        {
            // A rejected mapping from addMapping is reported as a syntax error in the file, with
            // its message appended.
            String localisedErrorMsg = ctlogger.localise(
                    MessageCodes.NC_FIELD_AGG_DEFS_PROPS_SYNTAX_ERROR,
                    new String[] {ncFieldAggregatorDefsFile.getAbsolutePath(), ". "
                            + pse.getLocalizedMessage()});
            ctlogger.debug1(localisedErrorMsg);
            throw new VMMException(localisedErrorMsg);
        }
        catch (IOException ioe)
        {
            String localisedErrorMsg = ctlogger.localise(
                    MessageCodes.NC_FIELD_AGG_DEFS_PROPS_FILE_READ_ERROR,
                    new String[] {ncFieldAggregatorDefsFile.getAbsolutePath(), ". " + ioe.getMessage()});
            ctlogger.debug1(localisedErrorMsg);
            throw new VMMException(localisedErrorMsg);
        }
        finally {
        	// The result set and statement are closed whether the load succeeded or failed.
        	WmSqlUtil.close(rs, s);
            if (reader != null)
            {
                try
                {
                    reader.close();
                }
                catch (IOException ignored)
                {
                    // the file has already been read; a failed close is not an error for the caller
                }
            }
        }
        return fieldAggregatorDefs;
    }
}
