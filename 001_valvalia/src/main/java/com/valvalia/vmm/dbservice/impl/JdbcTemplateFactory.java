package com.valvalia.vmm.dbservice.impl;

import com.valvalia.vmm.dbservice.JdbcTemplate;

import java.sql.Connection;

/**
 * 
 * Factory used to provision a new JdbcTemplate instance.
 * 
 */
public class JdbcTemplateFactory
{   
    /**
     * 
     * Generates the resulting JdbcTemplate instance and assigns the connection to the resulting instance.
     * 
     * @param connection The underlying Connection for the resulting template instance.
     * @return The resulting JdbcTemplate instance.
     * 
     * @throws IllegalArgumentException if the connection is null.
     */
    public static final JdbcTemplate createTemplate(Connection connection) throws IllegalArgumentException
    {
        // Rejected here because DefaultJdbcTemplateImpl itself accepts a null connection and would
        // only fail on first use.
        if (connection == null)
        {
            throw new IllegalArgumentException(
            "JdbcTemplateFactory.createTemplate: the specified connection cannot be null");
        }

        DefaultJdbcTemplateImpl jdbcTemplate = new DefaultJdbcTemplateImpl();
        jdbcTemplate.setConnection(connection);
        
        return jdbcTemplate;
    }
}
