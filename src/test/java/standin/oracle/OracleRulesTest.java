package standin.oracle;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;

import junit.framework.TestCase;
import oracle.jdbc.OracleResultSet;
import oracle.jdbc.OracleTypes;
import oracle.xdb.XMLType;

/**
 * The Oracle behaviour the code rests on, as the database stand-in gives it: generated DDL with
 * Oracle's physical clauses, Oracle error codes, calls with OUT cursors, TRUNC of dates.
 */
public class OracleRulesTest extends TestCase {

    private Connection connection;

    protected void setUp() throws Exception {
        connection = StandIn.connect("jdbc:h2:mem:rules;MODE=Oracle");
    }

    protected void tearDown() throws Exception {
        connection.close();
    }

    public void testGeneratedDdlAndTruncOfDates() throws Exception {
        Statement s = connection.createStatement();
        s.execute("create table X_TAB\n(\nTSTAMP DATE NOT NULL,\nC1 NUMBER\n)\n ORGANIZATION INDEX"
                + " tablespace TS COMPRESS 1\n pctfree 5 overflow tablespace TS_OVFW\n pctfree 5"
                + " partition by range (TSTAMP) (partition P2024051500 values less than (TO_DATE("
                + "'20240516 000000','yyyymmdd HH24MISS')))storage(\nfreelists 4\n)\nmonitoring\n");
        s.execute("\ncreate index X_TAB_1F2E on X_TAB (C1) tablespace TS");
        assertErrorCode(s, "\ncreate index X_TAB_1F2E on X_TAB (C1) tablespace TS", 1408);
        assertErrorCode(s, "drop table NOPE", 942);
        s.execute("create global temporary table X_LTM\n(\nA NUMBER\n)\non commit preserve rows");

        s.execute("insert into X_TAB values (TIMESTAMP '2024-05-15 13:45:12', 7.5)");
        ResultSet rs = s.executeQuery("select trunc(tstamp,'DD'), trunc(tstamp, 'IW'),"
                + " TRUNC(TSTAMP,'MM'), trunc(tstamp,'HH'), trunc(tstamp,'MI'), trunc(c1) from X_TAB");
        assertTrue(rs.next());
        assertEquals(Timestamp.valueOf("2024-05-15 00:00:00"), rs.getTimestamp(1));
        assertEquals(Timestamp.valueOf("2024-05-13 00:00:00"), rs.getTimestamp(2));
        assertEquals(Timestamp.valueOf("2024-05-01 00:00:00"), rs.getTimestamp(3));
        assertEquals(Timestamp.valueOf("2024-05-15 13:00:00"), rs.getTimestamp(4));
        assertEquals(Timestamp.valueOf("2024-05-15 13:45:00"), rs.getTimestamp(5));
        assertEquals(7, rs.getInt(6));
    }

    public void testCallWithOutCursorAndUpdateCountOne() throws Exception {
        CallableStatement insert = connection.prepareCall(
                "begin insert_summary_pkg.insert_summary(?, ?, XMLType(?)); end;");
        insert.setString(1, "S");
        insert.setNull(2, 0);
        assertUnboundFails(insert);
        insert.setString(3, "<summary/>");
        assertEquals(1, insert.executeUpdate());

        CallableStatement find = connection.prepareCall("{call find_summary_pkg.find_summary (?,?)}");
        find.setString(1, "S");
        find.registerOutParameter(2, OracleTypes.CURSOR);
        assertFalse(find.executeQuery().next());
        OracleResultSet cursor = (OracleResultSet) find.getObject(2);
        assertTrue(cursor.next());
        assertEquals("<summary/>", XMLType.createXML(cursor.getOPAQUE(4)).getStringVal());

        // Oracle counts a call as one row, whatever it changed
        CallableStatement delete = connection.prepareCall("{call delete_summary_pkg.delete_summary (?)}");
        delete.setString(1, "NONE");
        assertEquals(1, delete.executeUpdate());
    }

    private static void assertUnboundFails(CallableStatement call) {
        try {
            call.executeUpdate();
            fail("a placeholder was left unbound");
        } catch (SQLException e) {
            assertEquals(17041, e.getErrorCode());
        }
    }

    private static void assertErrorCode(Statement s, String sql, int code) {
        try {
            s.execute(sql);
            fail(sql);
        } catch (SQLException e) {
            assertEquals(code, e.getErrorCode());
        }
    }
}
