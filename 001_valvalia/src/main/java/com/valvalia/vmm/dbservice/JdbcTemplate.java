/*
 * Declares JDBC helper operations: row counts, including counts with bound parameters, existence
 * checks and drops for tables and views, single-value queries, a tablespace check, and insert and
 * delete statements.
 */
package com.valvalia.vmm.dbservice;

import java.sql.SQLException;

/** ********************************************************************
 * The <code>JdbcTemplate</code> class
 * ***********************************************************************
 */
public interface JdbcTemplate {

    int count(String tableName) throws SQLException;

    /** The count of a query, with the values bound to its ? in order. */
    int count(String sql, Object[] values) throws SQLException;

    void dropTable(String tableName) throws SQLException;

    boolean tableExists(String tableName) throws SQLException;

    void dropView(String tableName) throws SQLException;

    boolean viewExists(String viewName) throws SQLException;

    String queryForString(String query) throws SQLException;

    boolean isValidTablespace(String tablespaceName) throws SQLException;

    /**
     * Beyond SQLException, this method and queryForFloat also declare IllegalArgumentException.
     */
    int queryForInt(String query) throws SQLException, IllegalArgumentException;

    float queryForFloat(String query) throws SQLException, IllegalArgumentException;

    void insert(String query) throws SQLException;

    void delete(String query) throws SQLException;
}
