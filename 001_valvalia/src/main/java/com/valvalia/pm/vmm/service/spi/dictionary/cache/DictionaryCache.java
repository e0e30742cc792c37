package com.valvalia.pm.vmm.service.spi.dictionary.cache;

import com.comnitel.log.manager.LoggingManager;
import com.comnitel.log.spi.CTLogger;
import com.valvalia.vmm.dbservice.JdbcTemplate;
import com.watchmark.common.util.WmSqlUtil;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * Caches dictionary data.
 * 
 */
public class DictionaryCache {

	/** SQL for retrieving technology ID. */
	private static final String GET_TECHNOLOGY_ID = "{? = call vmm_tp_dictionary_pkg.find_technology(?) }";
        /** SQL for retrieving entity ID. */
        private static final String GET_ENTITY_ID = "{? = call vmm_tp_common_pkg.find_entity(?)}";
        /** SQL for retrieving table ID. */
        private static final String GET_TABLE_ID = "{? = call vmm_tp_dictionary_pkg.find_table(?)}";

        /**
         * One logger is shared by every instance of the cache.
         */
        private static CTLogger logger = LoggingManager.getLogger(DictionaryCache.class);
	/** Cache of entityIDs. */
	private HashMap entityCache = new HashMap();
	/** Cache of tableIDs. */
	private HashMap tableCache = new HashMap();	
        /** Cache of technology IDs. */
        private HashMap technologyCache = new HashMap();
	/** Cache of vendor IDs. */
	private Map vendorCache = new HashMap();
	/** The database connection used for procedure calls. */
	private Connection connection;

	/** The JdbcTemplate instance to be used for querying. */
	private JdbcTemplate jdbc = null;

	/**
	 * Constructor for this class.
	 * 
	 * @throws java.lang.IllegalArgumentException
	 *             if the jdbcTemplate argument is null
	 */
	public DictionaryCache(final JdbcTemplate jdbcTemplate) throws IllegalArgumentException
	{
		// The template is required up front because getVendorID queries through it.
		if (jdbcTemplate == null)
		{
			throw new IllegalArgumentException();
		}
		jdbc = jdbcTemplate;
	}

	/**
	 * Must be set before getTechnologyID, getEntityID or getTableID are called, since each uses
	 * this connection for procedure calls; the caller owns the connection and this class never
	 * closes it.
	 */
	public void setConnection(Connection connection) {
	    this.connection = connection;
	}

	/**
	 * Retrieves the ID of the specified technology identifier from the Virtual PM system.
	 * 
	 * @param tech
	 *            The technology contained by the said tech pack.
	 * @return The Virtual PM technology ID.
	 * @throws SQLException
	 *             if a database error occurs during the retrieval of the ID.
	 */
	public int getTechnologyID (String tech) throws SQLException
	{
		// A cache miss goes to the database once; the result, including any value the procedure
		// returns for an unknown name, is cached for the life of this object.
		Integer id = (Integer) technologyCache.get(tech);
                CallableStatement statement = null;
        	if (id == null) {
	    		try{
        			statement = connection.prepareCall(GET_TECHNOLOGY_ID);
        			// Parameter 1 is the function return value, so the input name is parameter 2.
        			statement.setString(2, tech);
        			statement.registerOutParameter(1, java.sql.Types.INTEGER);
        			statement.execute();
        			int value = statement.getInt(1);
        			id = new Integer(value);
        			technologyCache.put( tech, id);
    	    		}
    	    		finally{
    	    		    // Closes the statement even when the call fails, in which case nothing is
    	    		    // cached and the exception propagates.
    	    		    WmSqlUtil.close(statement);
    	    		}
        	}
		return id.intValue();
	}

        /**
         * Retrieves the ID of the specified entity identifier from the Virtual PM system.
         * 
         * @param entity The entity contained by the said tech pack.
         * @return The Virtual PM entity ID.
         * @throws SQLException if a database error occurs during the retrieval of the ID.
         */
	public int getEntityID(String entity) throws SQLException
        {
		// Same lookup-and-cache pattern as getTechnologyID, using the entity procedure.
		Integer id = (Integer) entityCache.get(entity);
                CallableStatement statement = null;
        	if (id == null) {
                	try{
        			statement = connection.prepareCall(GET_ENTITY_ID);
        			statement.setString(2, entity);
        			statement.registerOutParameter(1, java.sql.Types.INTEGER);
        			statement.execute();
        			int value = statement.getInt(1);
        			id = new Integer(value);
        			entityCache.put( entity, id);
    			}
        		finally{
        		    WmSqlUtil.close(statement);
        		}
        	}
                return id.intValue();
        }

        /**
         * Retrieves the ID of the specified table identifier from the Virtual PM system.
         * 
         * @param table The table contained by the said tech pack.
         * @return The Virtual PM table ID.
         * @throws SQLException if a database error occurs during the retrieval of the ID.
         */
	public int getTableID(String table) throws SQLException
        {
		// Same lookup-and-cache pattern as getTechnologyID, using the table procedure.
		Integer id = (Integer) tableCache.get(table);
                CallableStatement statement = null;
        	if (id == null) {
                	try{
        			statement = connection.prepareCall(GET_TABLE_ID);
        			statement.setString(2, table);
        			statement.registerOutParameter(1, java.sql.Types.INTEGER);
        			statement.execute();
        			int value = statement.getInt(1);
        			id = new Integer(value);
        			tableCache.put( table, id);
        		}
        		finally{
        		    WmSqlUtil.close(statement);
        		}
        	}
                return id.intValue();
        }
	

	/**
	 * Retrieves the ID for a Vendor. 
	 * 
	 * @param vendorName The name of the vendor
	 * @return The id for the specified vendor.
	 * @throws SQLException if a database error occurs during the retrieval of the ID
	 * @throws IllegalArgumentException if the vendor name is null or empty.
	 * 
	 */
	public int getVendorID(final String vendorName)
		throws IllegalArgumentException, SQLException
	{
		// Rejected before the cache lookup, so no empty or null key is ever stored.
		if( vendorName == null || vendorName.length() == 0 )
		{
			throw new IllegalArgumentException( 
				this.getClass() + "#getVendorID: the specified vendor '" +
				vendorName + "' cannot be null or empty" );
		}
			// If it's already in the cache, don't hit the DB
		if( this.vendorCache.containsKey(vendorName) )
		{
			return ((Integer)this.vendorCache.get( vendorName ) ).intValue();
		}
		// Unlike the other lookups this uses the JdbcTemplate, not the connection. The name is
		// embedded as a SQL literal with single quotes doubled, e.g. O'Neil becomes 'O''Neil'.
		StringBuffer sb = new StringBuffer(50);
		sb.append("SELECT vendor_id FROM wm_vendor WHERE vendor_name = '");
		// Escape quotes so the name stays inside the string literal
		sb.append(vendorName.replace("'", "''"));
		sb.append("'");
		
		int vendorId = jdbc.queryForInt( sb.toString() );
		// The cache key is the unescaped name, so later calls match the caller's original string.
		this.vendorCache.put( vendorName, new Integer(vendorId) );
		return vendorId;
	}
}
