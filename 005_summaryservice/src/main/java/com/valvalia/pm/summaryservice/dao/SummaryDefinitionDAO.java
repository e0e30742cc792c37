/*
 * Reads and writes summary definitions through Oracle stored procedures, using a Connection that
 * the caller supplies and that is not committed or closed here. Definitions carry their XML as an
 * Oracle XMLType: reads turn the cursor's opaque column into a string, and writes stage the string
 * in a temporary CLOB that the call converts with XMLType(?). Every read maps cursor columns the
 * same way (1 id, 2 name, 3 user id, 4 XML) and turns a user id of 0 into -1, while insertSummary
 * turns -1 back into SQL NULL. SQL failures are logged and rethrown as SummaryServiceDAOException,
 * and statements and cursors are closed in finally blocks.
 */
package com.valvalia.pm.summaryservice.dao;

import com.comnitel.log.manager.LoggingManager;
import com.comnitel.log.spi.CTLogger;
import com.valvalia.pm.summaryservice.core.datetimescoping.DTScopingHelper;
import com.valvalia.pm.summaryservice.dao.exception.SummaryServiceDAOException;
import com.valvalia.pm.summaryservice.dto.SummaryDefinitionDTO;
import com.valvalia.pm.summaryservice.utils.SummaryServiceUtils;
import com.watchmark.common.util.WmSqlUtil;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import oracle.jdbc.OracleResultSet;
import oracle.jdbc.OracleTypes;
import oracle.sql.CLOB;
import oracle.xdb.XMLType;

public class SummaryDefinitionDAO implements ISummaryDefinitionDAO
{
	protected static CTLogger _logger = LoggingManager.getLogger(SummaryDefinitionDAO.class);

	/**
	 * Single shared instance, created lazily on the first getInstance call.
	 */
	private static SummaryDefinitionDAO _instance = null;

	/**
	 * Synchronized so that concurrent first calls cannot create two instances; the class keeps no
	 * per-call state in fields, so one instance serves all callers.
	 */
	public synchronized static SummaryDefinitionDAO getInstance()
	{
		if (_instance == null)
		{
			_instance = new SummaryDefinitionDAO();
		}
		return _instance;
	}

	@Override
	public boolean deleteSummary(String summaryName, Connection connection) throws SummaryServiceDAOException
	{
		// Arguments are checked before any database work, so bad input surfaces as
		// IllegalArgumentException rather than as SummaryServiceDAOException.
		if (summaryName == null || summaryName.length() == 0)
		{
			throw new IllegalArgumentException("summaryName param is null or empty");
		}
		if (connection == null)
		{
			throw new IllegalArgumentException("connection param is null");
		}
		CallableStatement cstmt = null;
		boolean success = false;
		try
		{
			cstmt = connection.prepareCall("{call delete_summary_pkg.delete_summary (?)}");
			cstmt.setString(1, summaryName);
			// Success means the update count is exactly 1; any other count, including 0, returns
			// false without an exception.
			if (cstmt.executeUpdate() == 1)
			{
				success = true;
				if (_logger.isDebug1On())
					_logger.debug1("deleteSummary(): one summary definition deleted for summary name=" + summaryName);
			}
		}
		catch (SQLException e)
		{
			_logger.debug4("deleteSummary(): " + e.getMessage(), e);
			throw new SummaryServiceDAOException("deleteSummary(): " + e.getMessage(), e);
		}
		finally
		{
			// Runs whether or not the call failed; the connection itself stays open for the
			// caller.
			WmSqlUtil.close(cstmt);
		}
		return success;
	}

	@Override
	public SummaryDefinitionDTO findSummary(String summaryName, Connection connection) throws SummaryServiceDAOException
	{
		if (summaryName == null || summaryName.length() == 0)
		{
			throw new IllegalArgumentException("summaryName param is null or empty");
		}
		if (connection == null)
		{
			throw new IllegalArgumentException("connection param is null");
		}
		SummaryDefinitionDTO summaryDTO = null;
		CallableStatement cstmt = null;
		OracleResultSet results = null;
		try
		{
			// The second parameter is an out cursor, which is read after execution through
			// getObject(2).
			cstmt = connection.prepareCall("{call find_summary_pkg.find_summary (?,?)}");
			cstmt.setString(1, summaryName);
			cstmt.registerOutParameter(2, OracleTypes.CURSOR);
			cstmt.executeQuery();
			results = (OracleResultSet) cstmt.getObject(2);
			String summary = null;
			// Only the first row is read; if the cursor is empty the method returns null rather
			// than throwing.
			if (results.next())
			{
				XMLType xmlType = null;
				// The XML column arrives as an opaque Oracle value and has to be wrapped as
				// XMLType before its text can be read.
				xmlType = XMLType.createXML(results.getOPAQUE(4));
				summary = xmlType.getStringVal();
				summaryDTO = new SummaryDefinitionDTO();
				summaryDTO.setSummary_name(results.getString(2));
				summaryDTO.setSummary_id(results.getLong(1));
				summaryDTO.setSummary(summary);
				// getInt yields 0 for both a stored 0 and SQL NULL, and either becomes -1, the
				// value that insertSummary treats as no user.
				if (results.getInt(3) == 0)
				{
					summaryDTO.setUser_id(-1);
				}
				else
				{
					summaryDTO.setUser_id(results.getInt(3));
				}
				if (_logger.isDebug1On())
					_logger.debug1("findSummary(): one record retrieved: " + summaryDTO.getSummary_name());
			}
		}
		catch (SQLException e)
		{
			_logger.debug4("findSummary(): " + e.getMessage(), e);
			throw new SummaryServiceDAOException(e.getMessage(), e);
		}
		catch (Exception ex)
		{
			// Failures other than SQL ones, such as XML conversion errors, are wrapped the same
			// way, so callers handle a single exception type.
			_logger.debug4("findSummary(): " + ex.getMessage(), ex);
			throw new SummaryServiceDAOException(ex.getMessage(), ex);
		}
		finally
		{
			WmSqlUtil.close(results, cstmt);
		}
		return summaryDTO;
	}

	@Override
	public boolean insertSummary(SummaryDefinitionDTO bean, Connection connection) throws SummaryServiceDAOException
	{
		// A null bean fails on this check with NullPointerException, before the connection is
		// checked.
		if (bean.getSummary_name() == null || bean.getSummary_name().length() == 0)
		{
			throw new IllegalArgumentException("summaryName param is null or empty");
		}
		if (connection == null)
		{
			throw new IllegalArgumentException("connection param is null");
		}
		if (bean.getSummary() == null || bean.getSummary().length() == 0)
		{
			throw new IllegalArgumentException("xmlData param is null or empty");
		}
		boolean success = false;
		CLOB clob = null;
		CallableStatement cstmt = null;
		try
		{
			cstmt = connection.prepareCall("{call insert_summary_pkg.insert_summary (?,?, XMLType(?))}");

			// The XML text is copied into a temporary CLOB because parameter 3 is bound as a CLOB
			// and converted by XMLType(?) inside the call.
			clob = SummaryServiceUtils.getTempCLOB(bean.getSummary(), connection);
			cstmt.setString(1, bean.getSummary_name());
			// -1 is the no-user marker produced by the read methods, so it is stored as SQL NULL;
			// any other value, including 0, is sent as given.
			if (bean.getUser_id() == -1)
			{
				cstmt.setNull(2, 0);
			}
			else
			{
				cstmt.setInt(2, bean.getUser_id());
			}
			cstmt.setObject(3, clob);
			if (cstmt.executeUpdate() == 1)
			{
				success = true;
				if (_logger.isDebug1On())
					_logger.debug1("insertSummary(): one row inserted");
			}

		}
		catch (SQLException e)
		{
			_logger.debug4("insertSummary(): " + e.getMessage(), e);
			throw new SummaryServiceDAOException(e.getMessage(), e);
		}
		finally
		{
			// The statement is closed before the temporary CLOB is freed. An exception raised here
			// is rethrown and, under Java finally rules, replaces any exception already leaving
			// the try block.
			try
			{
				WmSqlUtil.close(cstmt);
				if (clob != null)
				{
					clob.freeTemporary();
				}
			}
			catch (Exception e)
			{
				_logger.debug4("insertSummary(): " + e.getMessage(), e);
				throw new SummaryServiceDAOException("insertSummary(): " + e.getMessage(), e);
			}
		}

		return success;
	}

	public boolean updateSummary(SummaryDefinitionDTO bean, Connection connection) throws SummaryServiceDAOException
	{
		if (bean.getSummary_name() == null || bean.getSummary_name().length() == 0)
		{
			throw new IllegalArgumentException("summaryName param is null or empty");
		}
		if (connection == null)
		{
			throw new IllegalArgumentException("connection param is null");
		}
		if (bean.getSummary() == null || bean.getSummary().length() == 0)
		{
			throw new IllegalArgumentException("xmlData param is null or empty");
		}
		boolean success = false;
		CLOB clob = null;
		CallableStatement cstmt = null;
		try
		{
			// Only the name and the XML are sent; the user id held in the bean is not passed to
			// this procedure.
			cstmt = connection.prepareCall("{call update_summary_pkg.update_summary (?,XMLType(?))}");

			// Same temporary-CLOB staging as in insertSummary, freed in the finally block below.
			clob = SummaryServiceUtils.getTempCLOB(bean.getSummary(), connection);
			cstmt.setString(1, bean.getSummary_name());
			cstmt.setObject(2, clob);
			if (cstmt.executeUpdate() == 1)
			{
				success = true;
				if (_logger.isDebug1On())
					_logger.debug1("updateSummary(): one row inserted");
			}

		}
		catch (SQLException e)
		{
			_logger.debug4("updateSummary(): " + e.getMessage(), e);
			throw new SummaryServiceDAOException("updateSummary(): " + e.getMessage(), e);
		}
		finally
		{
			try
			{
				WmSqlUtil.close(cstmt);
				if (clob != null)
				{
					clob.freeTemporary();
				}
			}
			catch (Exception e)
			{
				_logger.debug4("insertSummary(): " + e.getMessage(), e);
				throw new SummaryServiceDAOException("insertSummary(): " + e.getMessage(), e);
			}
		}
		return success;
	}

	@Override
	public Collection getAll(Connection connection) throws SummaryServiceDAOException
	{
		if (connection == null)
		{
			throw new IllegalArgumentException("connection param is null");
		}
		// An empty cursor yields an empty list, never null.
		List records = new ArrayList();
		SummaryDefinitionDTO summaryDTO = null;
		CallableStatement cstmt = null;
		OracleResultSet results = null;
		try
		{
			cstmt = connection.prepareCall("{call find_all_summaries_pkg.find_all_summaries(?)}");
			cstmt.registerOutParameter(1, OracleTypes.CURSOR);
			cstmt.executeQuery();
			results = (OracleResultSet) cstmt.getObject(1);
			String summary = null;
			// Each row is mapped exactly as in findSummary, with a new DTO created per row.
			while (results.next())
			{
				XMLType xmlType = null;
				xmlType = XMLType.createXML(results.getOPAQUE(4));
				summary = xmlType.getStringVal();
				summaryDTO = new SummaryDefinitionDTO();
				summaryDTO.setSummary_name(results.getString(2));
				summaryDTO.setSummary_id(results.getLong(1));
				summaryDTO.setSummary(summary);
				if (results.getInt(3) == 0)
				{
					summaryDTO.setUser_id(-1);
				}
				else
				{
					summaryDTO.setUser_id(results.getInt(3));
				}
				records.add(summaryDTO);
			}
			if (_logger.isDebug1On())
				_logger.debug1("getAll(): " + records.size() + " record retrieved");
		}
		catch (SQLException e)
		{
			_logger.debug4("getAll(): " + e.getMessage(), e);
			throw new SummaryServiceDAOException("getAll(): " + e.getMessage(), e);
		}
		catch (Exception ex)
		{
			_logger.debug4("getAll(): " + ex.getMessage());
			throw new SummaryServiceDAOException("getAll(): " + ex.getMessage(), ex);
		}
		finally
		{
			WmSqlUtil.close(results, cstmt);
		}
		return records;
	}

	/**
	 * Loads the definitions that the procedure selects for the day containing today, passing that
	 * day's bounds as formatted strings rather than as date parameters.
	 */
	public Collection getAllSummariesForRunning(Connection connection, Date today) throws SummaryServiceDAOException
	{
		if (connection == null)
		{
			throw new IllegalArgumentException("connection param is null");
		}
		List records = new ArrayList();
		SummaryDefinitionDTO summaryDTO = null;
		CallableStatement cstmt = null;
		DTScopingHelper dateTimeHelper = null;
		OracleResultSet results = null;
		SimpleDateFormat sdf = null;
		Date startDate = null;
		Date endDate = null;
		try
		{
			cstmt = connection.prepareCall("{call fd_summ_exec_pkg.find_summ_exec(?,?,?)}");
			// The helper is built on the same connection; its day-bound methods take epoch
			// milliseconds, and their results are wrapped back into Date objects.
			dateTimeHelper = new DTScopingHelper(connection);

			// This pattern gives day-month-year with 24-hour time and is the exact text the
			// procedure receives, so changing it changes the bounds it is sent; the formatter uses
			// the JVM default time zone.
			sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
			// A null today fails here with NullPointerException, which the generic catch below
			// wraps as SummaryServiceDAOException.
			startDate = new Date(dateTimeHelper.getStartOfDay(today.getTime()));
			endDate = new Date(dateTimeHelper.getEndOfDay(today.getTime()));

			cstmt.setString(1, sdf.format(startDate));
			cstmt.setString(2, sdf.format(endDate));

			cstmt.registerOutParameter(3, OracleTypes.CURSOR);
			cstmt.executeQuery();
			results = (OracleResultSet) cstmt.getObject(3);
			String summary = null;
			while (results.next())
			{
				XMLType xmlType = null;
				xmlType = XMLType.createXML(results.getOPAQUE(4));
				summary = xmlType.getStringVal();
				summaryDTO = new SummaryDefinitionDTO();
				summaryDTO.setSummary_name(results.getString(2));
				summaryDTO.setSummary_id(results.getLong(1));
				summaryDTO.setSummary(summary);
				if (results.getInt(3) == 0)
				{
					summaryDTO.setUser_id(-1);
				}
				else
				{
					summaryDTO.setUser_id(results.getInt(3));
				}
				records.add(summaryDTO);
			}
			if (_logger.isDebug1On())
				_logger.debug1("getAllSummariesForRunning(): " + records.size() + " record retrieved");
		}
		catch (SQLException e)
		{
			_logger.debug4("getAllSummariesForRunning(): " + e.getMessage(), e);
			throw new SummaryServiceDAOException("getAllSummariesForRunning(): " + e.getMessage(), e);
		}
		catch (Exception ex)
		{
			_logger.debug4("getAllSummariesForRunning(): " + ex.getMessage());
			throw new SummaryServiceDAOException("getAllSummariesForRunning(): " + ex.getMessage(), ex);
		}
		finally
		{
			WmSqlUtil.close(results, cstmt);
		}
		return records;
	}
}
