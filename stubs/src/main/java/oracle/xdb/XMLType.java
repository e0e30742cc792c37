/*
 * Stand-in for the Oracle XML DB client (outside code, not shipped with this project): an XMLType
 * value, held as its text. XMLType(?) inside call strings is done by standin.oracle.Call.
 */
package oracle.xdb;

import java.sql.SQLException;

import oracle.sql.OPAQUE;

public class XMLType extends OPAQUE {

    private XMLType(String text) {
        super(text);
    }

    public static XMLType createXML(OPAQUE value) throws SQLException {
        return value == null ? null : new XMLType(value.toString());
    }

    public String getStringVal() throws SQLException {
        return text;
    }
}
