/*
 * Reads and updates a stored instance count through two Oracle stored procedures, keyed by the var
 * id held in SummaryEngineInstancesDTO. findNumInstances builds a fresh DTO and uses that DTO's
 * own var id as the key, while updateNumInstances uses the var id of the bean it is given. The
 * caller supplies the Connection and keeps it open. Statements and cursors are closed in finally
 * blocks, and SQL failures become SummaryServiceDAOException.
 */
package com.valvalia.pm.summaryservice.dao;

import com.comnitel.log.manager.LoggingManager;
import com.comnitel.log.spi.CTLogger;
import com.valvalia.pm.summaryservice.dao.exception.SummaryServiceDAOException;
import com.valvalia.pm.summaryservice.dto.SummaryEngineInstancesDTO;
import com.watchmark.common.util.WmSqlUtil;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.jdbc.OracleTypes;

public class SummaryEngineInstancesDAO implements ISummaryEngineInstancesDAO
{
	protected static CTLogger _logger = LoggingManager.getLogger(SummaryEngineInstancesDAO.class);

	private static SummaryEngineInstancesDAO _instance = null;

	/**
	 * Lazily creates one shared instance; synchronized so that concurrent first calls receive the
	 * same object.
	 */
	public synchronized static SummaryEngineInstancesDAO getInstance()
	{
		if (_instance == null)
		{
			_instance = new SummaryEngineInstancesDAO();
		}
		return _instance;
	}

	
	@Override
	public SummaryEngineInstancesDTO findNumInstances(Connection connection) throws SummaryServiceDAOException
	{
		if (connection == null)
		{
			throw new IllegalArgumentException("connection param is null");
		}
		SummaryEngineInstancesDTO instanceDTO = new SummaryEngineInstancesDTO();
		CallableStatement cstmt = null;
		ResultSet results = null;

		try
		{
			cstmt = connection.prepareCall("{call find_num_instance_pkg.find_instances(?,?)}");
			// The key is whatever var id a newly constructed DTO carries, since nothing sets it
			// before this call.
			cstmt.setString(1, instanceDTO.getVar_id());
			cstmt.registerOutParameter(2, OracleTypes.CURSOR);
			cstmt.executeQuery();
			results = (ResultSet) cstmt.getObject(2);
			// Only the first column of the first row is read; with no row, the DTO is returned
			// holding the count it was constructed with.
			if (results.next())
			{
				instanceDTO.setNumOfInstance(results.getInt(1));
				if (_logger.isDebug1On())
					_logger.debug1("findNumInstances(): one record retrieved: number of instances= " + instanceDTO.getNumOfInstance());
			}
		}
		catch (SQLException e)
		{
			_logger.debug4("findNumInstances(): " + e.getMessage(), e);
			throw new SummaryServiceDAOException("findNumInstances(): " + e.getMessage(), e);
		}
		catch (Exception ex)
		{
			_logger.debug4("findNumInstances(): " + ex.getMessage(), ex);
			throw new SummaryServiceDAOException("findNumInstances(): " + ex.getMessage(), ex);
		}
		finally
		{
			WmSqlUtil.close(results, cstmt);
		}
		return instanceDTO;
	}

	@Override
	public boolean updateNumInstances(SummaryEngineInstancesDTO bean, Connection connection) throws SummaryServiceDAOException
	{
		// -1 marks an unset count and is rejected; a null bean fails on this check with
		// NullPointerException.
		if (bean.getNumOfInstance() == -1)
		{
			throw new IllegalArgumentException("number of instance param is not set");
		}
		if (connection == null)
		{
			throw new IllegalArgumentException("connection param is null");
		}
		boolean success = false;
		CallableStatement cstmt = null;
		try
		{
			cstmt = connection.prepareCall("{call update_num_instance_pkg.update_instances(?,?)}");
			cstmt.setString(1, bean.getVar_id());
			cstmt.setInt(2, bean.getNumOfInstance());
			// True only when the update count is exactly 1; other counts return false without an
			// exception.
			if (cstmt.executeUpdate() == 1)
			{
				success = true;
				if (_logger.isDebug1On())
					_logger.debug1("updateNumInstances(): one row updated");
			}

		}
		catch (SQLException e)
		{
			_logger.debug4("updateNumInstances(): " + e.getMessage(), e);
			throw new SummaryServiceDAOException("updateNumInstances(): " + e.getMessage(), e);
		}
		finally
		{
			WmSqlUtil.close(cstmt);
		}

		return success;
	}

}
