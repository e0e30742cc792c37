/*
 * Stands in for the Oracle server: turns the Oracle-only parts of the SQL the code sends into what
 * H2 takes. Physical clauses after the column list of CREATE TABLE / INDEX (tablespace, storage,
 * pctfree, compress, overflow, organization index, partitions, monitoring, on commit preserve
 * rows) are left out, as are NOORDER and over-long MAXVALUEs of sequences; a global temporary table
 * is made a plain table (H2 drops temporary tables when the database closes, Oracle keeps them); a
 * PL/SQL trigger is not created (H2 runs no PL/SQL); TRUNC(date, 'fmt') becomes DATE_TRUNC.
 */
package standin.oracle;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Sql {

    private static final Pattern CREATE = Pattern.compile("^\\s*create\\s+(?:or\\s+replace\\s+)?"
            + "(global\\s+temporary\\s+table|table|unique\\s+index|index|sequence|trigger)"
            + "\\b", Pattern.CASE_INSENSITIVE);

    private static final Pattern AS = Pattern.compile("\\sas\\s", Pattern.CASE_INSENSITIVE);

    private static final Pattern TRUNC = Pattern.compile("\\btrunc\\s*\\(", Pattern.CASE_INSENSITIVE);

    private static final Pattern DML = Pattern.compile("^\\s*(delete|update|insert|merge)\\b",
            Pattern.CASE_INSENSITIVE);

    /** Oracle TRUNC formats and the DATE_TRUNC units of the same truncation. */
    private static final String UNITS = " DD=DAY IW=ISO_WEEK MM=MONTH HH=HOUR HH24=HOUR MI=MINUTE ";

    /** What a PL/SQL trigger's DDL becomes: a statement that changes nothing. */
    private static final String NOTHING = "SET @STANDIN_PLSQL_TRIGGER_SKIPPED = 1";

    private Sql() {
    }

    static String rewrite(String sql) {
        if (sql == null) {
            return null;
        }
        Matcher create = CREATE.matcher(sql);
        if (create.find()) {
            String kind = create.group(1).toLowerCase();
            if (kind.equals("trigger")) {
                return NOTHING;
            }
            if (kind.startsWith("global")) {
                sql = sql.substring(0, create.start(1)) + "table" + sql.substring(create.end(1));
                create = CREATE.matcher(sql);
                create.find();
            }
            if (kind.equals("sequence")) {
                sql = sql.replaceAll("(?i)\\bnoorder\\b|\\bmaxvalue\\s+\\d{19,}", "");
            } else {
                int open = sql.indexOf('(', create.end());
                if (open > 0 && !AS.matcher(sql.substring(create.end(), open)).find()) {
                    int close = end(sql, open, false);
                    if (close > 0) {
                        sql = sql.substring(0, close + 1);
                    }
                }
            }
        }
        return trunc(sql);
    }

    /** TRUNC(date, 'fmt') as DATE_TRUNC('unit', date), innermost first; other TRUNCs stay. */
    private static String trunc(String sql) {
        List starts = new ArrayList();
        for (Matcher m = TRUNC.matcher(sql); m.find();) {
            starts.add(new Integer(m.start()));
        }
        for (int i = starts.size() - 1; i >= 0; i--) {
            int start = ((Integer) starts.get(i)).intValue();
            int open = sql.indexOf('(', start);
            int comma = end(sql, open, true);
            int close = end(sql, open, false);
            if (comma < 0 || close < 0 || sql.charAt(comma) != ',') {
                continue;
            }
            String format = sql.substring(comma + 1, close).trim().toUpperCase();
            int at = UNITS.indexOf(" " + format.replace("'", "") + "=");
            if (!format.startsWith("'") || at < 0) {
                continue;
            }
            String unit = UNITS.substring(UNITS.indexOf('=', at) + 1, UNITS.indexOf(' ', at + 1));
            sql = sql.substring(0, start) + "DATE_TRUNC('" + unit + "', "
                    + sql.substring(open + 1, comma) + ")" + sql.substring(close + 1);
        }
        return sql;
    }

    static boolean isDml(String sql) {
        return sql != null && DML.matcher(sql).find();
    }

    /**
     * The index of the ')' that closes the '(' at open, or with comma of the first ',' at its
     * level if that comes first; -1 when there is none. Quoted text is skipped.
     */
    private static int end(String s, int open, boolean comma) {
        int depth = 0;
        char quote = 0;
        for (int i = open; i < s.length(); i++) {
            char c = s.charAt(i);
            if (quote != 0) {
                if (c == quote) {
                    quote = 0;
                }
            } else if (c == '\'' || c == '"') {
                quote = c;
            } else if (c == '(') {
                depth++;
            } else if (c == ')' && --depth == 0 || c == ',' && comma && depth == 1) {
                return i;
            }
        }
        return -1;
    }
}
