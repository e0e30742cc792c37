/*
 * Builds a TableMapper from a text file of table-pattern and tablespace pairs, one pair per line.
 * Lines are added in file order, and TableMapper.mapTable returns the first pattern that matches,
 * so earlier lines take priority. Malformed lines, invalid regular expressions and read errors are
 * each logged and rethrown as VMMException with a localised message.
 */
package com.valvalia.pm.vmm.tablemapper;

import com.comnitel.log.manager.LoggingManager;
import com.comnitel.log.spi.CTLogger;
import com.valvalia.pm.vmm.common.MessageCodes;
import com.valvalia.pm.vmm.exception.VMMException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.regex.PatternSyntaxException;

/**
 * this loader loads a mapping file for tablespaces each line in the file can be:
 * STATISTICS_RAW, DA_MED_R20 STATISTICS_RAW is mapped to table space DA_MED_R20
 */
public class TableMapperLoader {

    protected static CTLogger ctlogger = LoggingManager.getLogger(TableMapperLoader.class);

    /**
     * Reads the table to tablespace mappings from the given properties file.
     * Returns null if no file is given.
     */
    public static TableMapper load(File tablespacePropertiesFile) throws VMMException {
        // Without a file there is no mapping, and callers receive null rather than an empty
        // mapper.
        if (tablespacePropertiesFile == null) {
            return null;
        }
        ctlogger.debug1("load Tablespace Properties from file" + tablespacePropertiesFile.getAbsolutePath());
        TableMapper tableMapper = new TableMapper();
        // try-with-resources closes the reader on the normal return and on every exception thrown
        // inside.
        try (BufferedReader reader = new BufferedReader(new FileReader(tablespacePropertiesFile))) {
            String line = null;
            while ((line = reader.readLine()) != null) {
                // Lines that are blank after trimming, or whose trimmed text starts with #, are
                // skipped.
                if ((line.trim().length() != 0) && (!line.trim().startsWith("#"))) {
                    // Fields are not trimmed, so "STAT_.*, DA_MED_R20" maps to " DA_MED_R20" with
                    // a leading space. split drops trailing empty fields, so "STAT_.*," yields one
                    // field and fails the length check, and so does a pattern containing a comma
                    // such as "A{1,3},TS".
                    String[] splitLine = line.split(",");
                    if (splitLine.length != 2) {
                        ctlogger.error(MessageCodes.TABLESPACE_PROPS_SYNTAX_ERROR, new String[] { tablespacePropertiesFile.getAbsolutePath() });
                        throw new VMMException(ctlogger.localise(MessageCodes.TABLESPACE_PROPS_SYNTAX_ERROR, new String[] { tablespacePropertiesFile.getAbsolutePath() }));
                    }
                    // addMapping compiles the pattern; an invalid expression throws
                    // PatternSyntaxException, which is reported below as the same syntax error.
                    tableMapper.addMapping(splitLine[0], splitLine[1]);
                }
            }

            return tableMapper;

        } catch (PatternSyntaxException pse) {
            ctlogger.error(MessageCodes.TABLESPACE_PROPS_SYNTAX_ERROR, new String[] { tablespacePropertiesFile.getAbsolutePath() });
            throw new VMMException(ctlogger.localise(MessageCodes.TABLESPACE_PROPS_SYNTAX_ERROR, new String[] { tablespacePropertiesFile.getAbsolutePath() }));
        } catch (IOException ioe) {
            // The read failure's own message is included both in the log entry and in the rethrown
            // exception.
            ctlogger.error(MessageCodes.TABLESPACE_PROPS_FILE_READ_ERROR, new String[] { tablespacePropertiesFile.getAbsolutePath(), ioe.getMessage() });
            throw new VMMException(ctlogger.localise(MessageCodes.TABLESPACE_PROPS_FILE_READ_ERROR, new String[] { tablespacePropertiesFile.getAbsolutePath(), ioe.getMessage() }));
        }

    }

}
