/*
 * Loads summary export definitions together with their run history from Oracle stored procedures,
 * either for every summary of an interval or for one summary id. Both finders read the same cursor
 * layout: column 1 summary id, 2 XML definition, 3 history id, 4 interval code, 5 to 8
 * availability and last-run times, 9 result, 10 text, 11 last success time. A row whose history id
 * is 0 is still returned, carrying only its id and definition. findExDefSummaries clamps negative
 * times to zero and always sets the result, while findExDefSummary copies times unchanged and sets
 * the result only when it is non-zero.
 */
package com.valvalia.pm.summaryservice.dao;

import com.comnitel.log.manager.LoggingManager;
import com.comnitel.log.spi.CTLogger;
import com.valvalia.pm.summaryservice.dao.exception.SummaryServiceDAOException;
import com.valvalia.pm.summaryservice.dto.SummaryExportDefHistoryDTO;
import com.watchmark.common.util.WmSqlUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OracleResultSet;
import oracle.jdbc.OracleTypes;
import oracle.xdb.XMLType;

public class SummaryExportDefHistoryDAO implements ISummaryExportDefHistoryDAO
{

	protected static CTLogger _logger = LoggingManager.getLogger(SummaryExportDefHistoryDAO.class);

	private static SummaryExportDefHistoryDAO _instance = null;

	/**
	 * Lazily creates one shared instance; synchronized so that concurrent first calls receive the
	 * same object.
	 */
	public synchronized static SummaryExportDefHistoryDAO getInstance()
	{
		if (_instance == null)
		{
			_instance = new SummaryExportDefHistoryDAO();
		}
		return _instance;
	}

	@Override
	public Collection findExDefAllSummaries(Connection connection) throws SummaryServiceDAOException
	{
		return null;
	}

	@Override
	public Collection findExDefSummaries(String interval, Connection connection) throws SummaryServiceDAOException
	{
		// Validation happens before the call, so an empty interval never reaches the procedure.
		if (interval == null || interval.length() == 0)
		{
			throw new IllegalArgumentException("interval param is null or empty" );
		}
		if (connection == null)
		{
			throw new IllegalArgumentException("connection param is null");
		}
		SummaryExportDefHistoryDTO record = null;
		OracleCallableStatement cstmt = null;
		OracleResultSet results = null;
		List records = null;
		long timeValue = 0;
		try
		{
			cstmt = (OracleCallableStatement) connection.prepareCall("{call fd_inter_summary_pkg.find_Summ_inter(?,?)}");
			cstmt.setString(1, interval);
			cstmt.registerOutParameter(2, OracleTypes.CURSOR);
			cstmt.executeQuery();
			results = (OracleResultSet) cstmt.getObject(2);
			String definition = null;
			// The list is created only after the query succeeds; on any failure the method throws
			// instead of returning a partial list.
			records = new ArrayList();
			while (results.next())
			{
				XMLType xmlType = null;
				xmlType = XMLType.createXML(results.getOPAQUE(2));
				definition = xmlType.getStringVal();
				record = new SummaryExportDefHistoryDTO();
				record.setSummary_id(results.getLong(1));
				record.setDefinitioin(definition);
				// getLong gives 0 for a NULL history id as well, so a summary with no history row
				// keeps default history fields but is still added.
				if (results.getLong(3) != 0)
				{
					record.setHistory_id(results.getLong(3));

					// Only the first character of the interval text is kept; a null or empty value
					// throws, and the generic catch wraps that as SummaryServiceDAOException.
					record.setSummary_interval(results.getString(4).toCharArray()[0]);

					if (results.getTimestamp(5) != null)
					{
						timeValue = results.getTimestamp(5).getTime();
						// Times before the epoch are clamped to it; for example, a stored time of
						// -3600000 ms becomes a Date at 0 ms. The last-success time in column 11
						// is not clamped.
						if (timeValue < 0)
						{
							timeValue = 0;
						}
						record.setFirst_avail(new Date(timeValue));
					}

					if (results.getTimestamp(6) != null)
					{
						timeValue = results.getTimestamp(6).getTime();
						if (timeValue < 0)
						{
							timeValue = 0;
						}
						record.setLast_avail(new Date(timeValue));
					}

					if (results.getTimestamp(7) != null)
					{
						timeValue = results.getTimestamp(7).getTime();
						if (timeValue < 0)
						{
							timeValue = 0;
						}
						record.setLast_run_start(new Date(timeValue));
					}

					if (results.getTimestamp(8) != null)
					{
						timeValue = results.getTimestamp(8).getTime();
						if (timeValue < 0)
						{
							timeValue = 0;
						}
						record.setLast_run_end(new Date(timeValue));
					}
					
					// Set even when it is 0, so a NULL result reads back as 0.
					record.setLast_run_result(results.getInt(9));
					if (results.getString(10) != null)
					{
						record.setLast_run_text(results.getString(10));
					}
					if (results.getTimestamp(11) != null)
					{
						record.setLast_run_success(new Date(results.getTimestamp(11).getTime()));
					}
				}
				records.add(record);
				if (_logger.isDebug1On())
					_logger.debug1("findExDefSummaries(): one record retrieved: " + record.getSummary_id());
			}
		}
		catch (SQLException e)
		{
			_logger.debug4("findExDefSummaries(): " + e.getMessage(), e);
			throw new SummaryServiceDAOException("findExDefSummaries(): "+e.getMessage(), e);
		}
		catch(Exception ex)
		{
			_logger.debug4("findExDefSummaries(): " + ex.getMessage(), ex);
			throw new SummaryServiceDAOException("findExDefSummaries(): " + ex.getMessage(), ex);
		}
		finally
		{
			WmSqlUtil.close(results, cstmt);
		}
		return records;
	}

	@Override
	public Collection findExDefSummary(long summary_id, Connection connection) throws SummaryServiceDAOException
	{
		// -1 is treated as a missing id; any other value, including 0, is sent to the procedure.
		if (summary_id == -1)
		{
			throw new IllegalArgumentException("interval param is null or empty" );
		}
		if (connection == null)
		{
			throw new IllegalArgumentException("connection param is null");
		}
		SummaryExportDefHistoryDTO record = null;
		OracleCallableStatement cstmt = null;
		OracleResultSet results = null;
		List records = null;
		try
		{
			cstmt = (OracleCallableStatement) connection.prepareCall("{call fd_indv_summary_pkg.find_Summ_indv(?,?)}");
			cstmt.setLong(1, summary_id);
			cstmt.registerOutParameter(2, OracleTypes.CURSOR);
			cstmt.executeQuery();
			results = (OracleResultSet) cstmt.getObject(2);
			String definition = null;
			records = new ArrayList();
			while (results.next())
			{
				XMLType xmlType = null;
				xmlType = XMLType.createXML(results.getOPAQUE(2));
				definition = xmlType.getStringVal();
				record = new SummaryExportDefHistoryDTO();
				record.setSummary_id(results.getLong(1));
				record.setDefinitioin(definition);
				if (results.getLong(3) != 0)
				{
					record.setHistory_id(results.getLong(3));

					record.setSummary_interval(results.getString(4).toCharArray()[0]);

					// Unlike in findExDefSummaries, times are copied without clamping, so
					// pre-epoch values stay negative.
					if (results.getTimestamp(5) != null)
					{
						record.setFirst_avail(new Date(results.getTimestamp(5).getTime()));
					}

					if (results.getTimestamp(6) != null)
					{
						record.setLast_avail(new Date(results.getTimestamp(6).getTime()));
					}

					if (results.getTimestamp(7) != null)
					{
						record.setLast_run_start(new Date(results.getTimestamp(7).getTime()));
					}

					if (results.getTimestamp(8) != null)
					{
						record.setLast_run_end(new Date(results.getTimestamp(8).getTime()));
					}
					
					// A result of 0, or NULL, leaves the DTO's default value in place.
					if (results.getInt(9) != 0)
					{
						record.setLast_run_result(results.getInt(9));
					}
					
					// The text is set even when it is NULL, which overwrites any default with
					// null.
					record.setLast_run_text(results.getString(10));
					if (results.getTimestamp(11) != null)
					{
						record.setLast_run_success(new Date(results.getTimestamp(11).getTime()));
					}
				}
				if (_logger.isDebug1On())
					_logger.debug1("findExDefSummary(): one record retrieved: " + record.getSummary_id());
				// The list holds one DTO per cursor row, in cursor order.
				records.add(record);
			}
		}
		catch (SQLException e)
		{
			_logger.debug4("findExDefSummary(): " + e.getMessage(), e);
			throw new SummaryServiceDAOException("findExDefSummary(): " + e.getMessage(), e);
		}
		catch(Exception ex)
		{
			_logger.debug4("findExDefSummary(): " + ex.getMessage(), ex);
			throw new SummaryServiceDAOException("findExDefSummary(): " + ex.getMessage(), ex);
		}
		finally
		{
			WmSqlUtil.close(results, cstmt);
		}
		return records;
	}

}
