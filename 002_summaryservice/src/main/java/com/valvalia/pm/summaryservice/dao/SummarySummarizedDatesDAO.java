/*
 * Reads and inserts summarized-date rows, each linking one date to a summary history id, through
 * stored procedures on a caller-supplied connection. The finders read a ref-cursor out parameter
 * into a list of SummarySummarizedDatesDTO objects and close the cursor and statement in finally.
 * The insert binds the history id and date and succeeds only when exactly one row is affected. The
 * connection is left open for the caller, and getInstance supplies a shared instance.
 */
package com.valvalia.pm.summaryservice.dao;

import com.comnitel.log.manager.LoggingManager;
import com.comnitel.log.spi.CTLogger;
import com.valvalia.pm.summaryservice.dao.exception.SummaryServiceDAOException;
import com.valvalia.pm.summaryservice.dto.SummarySummarizedDatesDTO;
import com.watchmark.common.util.WmSqlUtil;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SummarySummarizedDatesDAO
	implements ISummarySummarizedDatesDAO
{

	/**
	 * Find the summary summarized dates for the given summary history id.
	 * 
	 * @param summary_history_id
	 *            <tt>long</tt> summary history id.
	 * @return Collection - summary summarized dates.
	 */
	public Collection findSummarized( long summary_history_id, Connection connection )
		throws SummaryServiceDAOException
	{

		// -1 marks an unset history id; other values, including 0, go to the procedure.
		if ( summary_history_id == -1 )
		{

			throw new IllegalArgumentException( "summary_history_id param is not set" );
		}

		if ( connection == null )
		{

			throw new IllegalArgumentException( "connection param is null" );
		}

		SummarySummarizedDatesDTO summarizedDTO = null;
		CallableStatement cstmt = null;
		ResultSet results = null;
		List records = null;

		try
		{

			cstmt = connection.prepareCall( "{call find_summarized_dates_pkg.find_summarized_dates(?,?)}" );
			cstmt.setLong( 1, summary_history_id );
			// -10 is the Oracle cursor type
			cstmt.registerOutParameter( 2, -10 );
			cstmt.executeQuery();
			results = (ResultSet) cstmt.getObject( 2 );

			// Created only after the call succeeds, so a history with no dates gives an empty
			// list, not null.
			records = new ArrayList();
			// Retrieve each summary summarized date item linked to the summary
			// history passed as parameter
			while ( results.next() )
			{

				summarizedDTO = new SummarySummarizedDatesDTO();

				summarizedDTO.setSummary_date_id( results.getLong( 1 ) );
				summarizedDTO.setSummary_history_id( results.getLong( 2 ) );
				// getDate returns a java.sql.Date, which is handed to the DTO directly; a SQL NULL
				// column gives a null date.
				summarizedDTO.setSummarized_date( results.getDate( 3 ) );

				// The message is built per row, and only when debug level 1 is on.
				if ( _logger.isDebug1On() )
				{

					_logger.debug1( "findSummarized(): " + "one record retrieved: " + "Summary history id: " +
						summarizedDTO.getSummary_history_id() );
				}

				records.add( summarizedDTO );
			}
		}
		catch ( SQLException e )
		{

			_logger.debug4( "findSummarized(): " + e.getMessage(), e );

			throw new SummaryServiceDAOException( "findSummarized(): " + e.getMessage(), e );
		}
		catch ( Exception e )
		{

			_logger.debug4( "findSummarized(): " + e.getMessage(), e );

			throw new SummaryServiceDAOException( "findSummarized(): " + e.getMessage(), e );
		}
		finally
		{

			WmSqlUtil.close( results, cstmt );
		}

		return records;
	}

	/**
	 * @return Collection - all summary summarized dates.
	 */
	public Collection getAll( Connection connection )
		throws SummaryServiceDAOException
	{

		if ( connection == null )
		{

			throw new IllegalArgumentException( "connection param is null" );
		}

		SummarySummarizedDatesDTO summarizedDTO = null;
		CallableStatement cstmt = null;
		ResultSet results = null;
		List records = null;

		try
		{

			// Uses the same mapping as findSummarized, but with no filter, so every
			// summarized-date row is returned.
			cstmt = connection.prepareCall( "{call find_all_summarized_pkg.find_all_summ_dates(?)}" );
			// -10 is the Oracle cursor type
			cstmt.registerOutParameter( 1, -10 );
			cstmt.executeQuery();
			results = (ResultSet) cstmt.getObject( 1 );

			records = new ArrayList();
			while ( results.next() )
			{

				summarizedDTO = new SummarySummarizedDatesDTO();
				summarizedDTO.setSummary_date_id( results.getLong( 1 ) );
				summarizedDTO.setSummary_history_id( results.getLong( 2 ) );
				summarizedDTO.setSummarized_date( results.getDate( 3 ) );

				if ( _logger.isDebug1On() )
				{

					_logger.debug1( "getAll(): " + "one record retrieved: " + "Summary history id: " +
						summarizedDTO.getSummary_history_id() );
				}

				records.add( summarizedDTO );
			}
		}
		catch ( SQLException e )
		{

			_logger.debug4( "getAll(): " + e.getMessage(), e );

			throw new SummaryServiceDAOException( "getAll(): " + e.getMessage(), e );
		}
		catch ( Exception e )
		{

			// Unlike the SQL branch, this branch logs without the stack trace, though the wrapped
			// exception still carries the cause.
			_logger.debug4( "getAll(): " + e.getMessage() );

			throw new SummaryServiceDAOException( "getAll(): " + e.getMessage(), e );
		}
		finally
		{

			WmSqlUtil.close( results, cstmt );
		}

		return records;
	}

	/**
	 * Insert the given summary summarized date.
	 * 
	 * @param bean
	 *            Summary summarized dates bean
	 * @return boolean success
	 */
	public boolean insertSummarized( SummarySummarizedDatesDTO bean, Connection connection )
		throws SummaryServiceDAOException
	{

		// bean must be non-null. Only the history id is required, and a null date is inserted as
		// SQL NULL.
		if ( bean.getSummary_history_id() == -1 )
		{

			throw new IllegalArgumentException( "summary_history_id param is not set" );
		}

		if ( connection == null )
		{

			throw new IllegalArgumentException( "connection param is null" );
		}

		boolean success = false;
		CallableStatement cstmt = null;

		try
		{

			cstmt = connection.prepareCall( "{call insert_summarized_pkg.insert_summarized(?,?)}" );
			cstmt.setLong( 1, bean.getSummary_history_id() );

			if ( bean.getSummarized_date() == null )
			{

				cstmt.setNull( 2, java.sql.Types.NULL );
			}
			else
			{

				// Converts the DTO date through its millisecond value into a java.sql.Date for
				// setDate.
				cstmt.setDate( 2, new java.sql.Date( bean.getSummarized_date().getTime() ) );
			}

			// Only an update count of exactly 1 sets success.
			if ( cstmt.executeUpdate() == 1 )
			{

				success = true;
				if ( _logger.isDebug1On() )
				{

					_logger.debug1( "insertSummarized(): one row inserted" );
				}
			}
		}
		catch ( SQLException e )
		{

			// Only SQLException is wrapped; other runtime exceptions propagate unwrapped after the
			// statement is closed.
			_logger.debug4( "insertSummarized(): " + e.getMessage(), e );

			throw new SummaryServiceDAOException( "insertSummarized(): " + e.getMessage(), e );
		}
		finally
		{

			WmSqlUtil.close( cstmt );
		}

		return success;
	}

	/**
	 * Lazily creates the shared instance under the class lock, so concurrent first calls get the
	 * same object.
	 */
	public static synchronized SummarySummarizedDatesDAO getInstance()
	{

		if ( _instance == null )
		{

			_instance = new SummarySummarizedDatesDAO();
		}
		return _instance;
	}

	/**
	 * Keyed by the class loaded by name below. The ternary caches it in
	 * summaryExportDefHistoryDAOClass, whose declaration has no initializer and so keeps that
	 * value.
	 */
	protected static CTLogger _logger = LoggingManager.getLogger( SummarySummarizedDatesDAO.summaryExportDefHistoryDAOClass != null
		? SummarySummarizedDatesDAO.summaryExportDefHistoryDAOClass
		: ( summaryExportDefHistoryDAOClass = loadClass( "com.valvalia.pm.summaryservice.dao.SummaryExportDefHistoryDAO" ) ) );
	private static SummarySummarizedDatesDAO _instance = null;
	static Class summaryExportDefHistoryDAOClass;

	/**
	 * ClassNotFoundException becomes NoClassDefFoundError with the original as its cause, so the
	 * logger initializer, and with it initialization of this class, fails.
	 */
	static Class loadClass( String className )
	{

		try
		{

			try
			{

				return Class.forName( className );
			}
			catch ( ClassNotFoundException x )
			{

				throw (NoClassDefFoundError) new NoClassDefFoundError().initCause( x );
			}
		}
		catch ( Throwable t )
		{

			throw sneakyThrow( t );
		}
	}

	/**
	 * Rethrows any Throwable unchecked. T is inferred as RuntimeException at the call site and the
	 * cast is erased, so the original exception propagates unchanged.
	 */
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		throw (T) t;
	}
}
