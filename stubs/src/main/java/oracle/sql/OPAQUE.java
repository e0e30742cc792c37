/*
 * Stand-in for the Oracle JDBC client (outside code, not shipped with this project): an opaque
 * column value, here the text of an XMLType column.
 */
package oracle.sql;

public class OPAQUE {

    protected final String text;

    public OPAQUE(String text) {
        this.text = text;
    }

    public String toString() {
        return text;
    }
}
