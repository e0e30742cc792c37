package com.valvalia.pm.vmm.tablemapper;

import com.comnitel.log.manager.LoggingManager;
import com.comnitel.log.spi.CTLogger;
import com.valvalia.pm.vmm.common.MessageCodes;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Maps table names to tablespaces using regular expressions, tested in the order they were added.
 */
public class TableMapper {

    protected static CTLogger ctlogger = LoggingManager.getLogger(TableMapper.class);

    /**
     * Insertion order sets the match priority, so when several patterns match a table, the one
     * added first wins.
     */
    private LinkedHashMap tableToTablespaceMap = new LinkedHashMap();

    /**
     * this method adds to a table name regular Expression to destination table space name mapping for example "STATTINS_OMS_MDA_.*_R_RC" --->
     * DA_MED_R20
     */
    public void addMapping(String tableRE, String destTablespace) {
        ctlogger.debug1("addMapping() - adding RE " + tableRE + " mapping to tablespace " + destTablespace);
        Pattern pattern = Pattern.compile(tableRE);
        // Each distinct compiled Pattern is a separate key, so adding the same expression twice
        // keeps both entries, and the earlier one still wins.
        tableToTablespaceMap.put(pattern, destTablespace);
    }

    /**
     * this method maps a table to the destinated table space for example
     * "STAT_NRM_A_R_RC_NRM" --->DA_MED_D ONLY IF IT EXISTS AS A RE REPLACEMENT
     * 
     * @param tableName
     * @param defaultTablespace tablespace used when no mapping matches
     * @return the mapped tablespace, or defaultTablespace
     */
    public String mapTable(String tableName, String defaultTablespace) {
        ctlogger.debug1("mapTable attempting to map table " + tableName);
        for (Iterator i = tableToTablespaceMap.entrySet().iterator(); i.hasNext();) {
            Map.Entry entry = (Map.Entry) i.next();
            Pattern p = (Pattern) entry.getKey();
            Matcher m = p.matcher(tableName);
            // The whole table name has to match the pattern; a match on only part of the name does
            // not count.
            if (m.matches()) {
                String tablespace = (String) entry.getValue();
                ctlogger.warn(MessageCodes.CREATING_TABLE_IN_USER_DEFINED_TABLESPACE, new String[] { tableName, tablespace });
                return tablespace;
            }
        }
        // A warning is logged for every mapped table, including those that fall back to the
        // default tablespace.
        ctlogger.warn(MessageCodes.CREATING_TABLE_IN_DEFAULT_TABLESPACE, new String[] { tableName, defaultTablespace });
        return defaultTablespace;
    }

    public String toString() {
        StringBuffer buffer = new StringBuffer("Length: " + tableToTablespaceMap.size() + " entries: \n");
        for (Iterator i = tableToTablespaceMap.entrySet().iterator(); i.hasNext();) {
            Map.Entry entry = (Map.Entry) i.next();
            Pattern p = (Pattern) entry.getKey();
            buffer.append("pattern: " + p.pattern() + " tablespace " + entry.getValue() + "\n");
        }
        return buffer.toString();
    
    }
    
    
    
}
