/*
 * Reads and writes summary history rows through stored procedures called over a caller-supplied
 * JDBC connection, mapping each row to a SummaryHistoryDTO. findHistory(long, Connection) and
 * getAll each open a callable statement, read a ref-cursor out parameter into a list of DTOs, and
 * close the cursor and statement in finally. Insert, update and delete bind DTO fields or ids as
 * inputs and report success only when exactly one row is affected. The interval lookup and the
 * interval-based delete reuse the id-based finder, so they share its argument checks and column
 * mapping. Connections are never closed here and stay owned by the caller.
 */
package com.valvalia.pm.summaryservice.dao;

import com.comnitel.log.manager.LoggingManager;
import com.comnitel.log.spi.CTLogger;
import com.valvalia.pm.summaryservice.dao.exception.SummaryServiceDAOException;
import com.valvalia.pm.summaryservice.dto.SummaryHistoryDTO;
import com.watchmark.common.logging.LogHelper;
import com.watchmark.common.util.WmSqlUtil;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SummaryHistoryDAO
	implements ISummaryHistoryDAO
{

	/**
	 * Finds the summary history row with the given summary id and
	 * interval.
	 * 
	 * @param summary_id
	 *            <tt>long</tt> summary id.
	 * @param interval
	 *            <tt>char</tt> interval character.
	 * @param connection
	 * @return Bean - a single summary history row
	 * @throws SummaryServiceDAOException
	 */
	public SummaryHistoryDTO findHistory( long summary_id, char interval, Connection connection )
		throws SummaryServiceDAOException
	{

		// Stays null when the summary has no history rows or none with the requested interval;
		// deleteHistory relies on this to return false.
		SummaryHistoryDTO bean = null;
		// The cast holds because the finder always returns an ArrayList when it returns at all.
		// Its argument checks apply here too, so a summary_id of -1 or a null connection throws
		// IllegalArgumentException.
		ArrayList records = (ArrayList) findHistory( summary_id, connection );

		if ( records != null && records.size() > 0 )
		{

			for ( int i = 0; i < records.size(); i++ )
			{

				SummaryHistoryDTO item = (SummaryHistoryDTO) records.get( i );

				// Both chars become one-character strings so equalsIgnoreCase can compare them:
				// requesting 'h' matches a row stored as 'H', and the loop stops at the first such
				// row.
				if ( String.valueOf( item.getSummary_interval() ).equalsIgnoreCase(
					String.valueOf( interval ) ) )
				{

					bean = item;
					break;
				}
			}
		}

		return bean;
	}

	/**
	 * Finds all the summary history rows with the given summary id.
	 * 
	 * @param summary_id
	 *            <tt>long</tt> summary id.
	 * @param connection
	 * @return Collection - list of summary history rows.
	 * @throws SummaryServiceDAOException
	 */
	public Collection findHistory( long summary_id, Connection connection )
		throws SummaryServiceDAOException
	{

		// -1 is the unset marker; any other value, including 0, is passed to the procedure.
		if ( summary_id == -1 )
		{

			throw new IllegalArgumentException( "summary_id param is not set" );
		}

		if ( connection == null )
		{

			throw new IllegalArgumentException( "connection param is null" );
		}

		SummaryHistoryDTO histDTO = null;
		CallableStatement cstmt = null;
		ResultSet results = null;
		List records = null;

		try
		{

			cstmt = connection.prepareCall( "{call find_summary_hist_pkg.find_summary_hist(?,?)}" );
			cstmt.setLong( 1, summary_id );
			// -10 is the Oracle cursor type
			cstmt.registerOutParameter( 2, -10 );
			cstmt.executeQuery();
			results = (ResultSet) cstmt.getObject( 2 );

			// The list is created only after the call succeeds, so nothing partial is returned on
			// an exception; a cursor with no rows gives an empty list, never null.
			records = new ArrayList();
			while ( results.next() )
			{

				histDTO = new SummaryHistoryDTO();

				histDTO.setSummary_history_id( results.getLong( 1 ) );
				histDTO.setSummary_id( results.getLong( 2 ) );
				// Only the first character of the interval column is kept. A null column throws
				// NullPointerException and an empty one throws ArrayIndexOutOfBoundsException, and
				// the generic catch below wraps both.
				histDTO.setSummary_interval( results.getString( 3 ).toCharArray()[0] );

				// Timestamps are copied to java.util.Date only when not null, so SQL NULL leaves
				// the setter uncalled and the DTO keeps its initial value for that field.
				if ( results.getTimestamp( 4 ) != null )
				{

					histDTO.setFirst_avail( new java.util.Date( results.getTimestamp( 4 ).getTime() ) );
				}

				if ( results.getTimestamp( 5 ) != null )
				{

					histDTO.setLast_avail( new java.util.Date( results.getTimestamp( 5 ).getTime() ) );
				}

				if ( results.getTimestamp( 6 ) != null )
				{

					histDTO.setLast_run_start( new java.util.Date( results.getTimestamp( 6 ).getTime() ) );
				}

				if ( results.getTimestamp( 7 ) != null )
				{

					histDTO.setLast_run_end( new java.util.Date( results.getTimestamp( 7 ).getTime() ) );
				}

				// getInt returns 0 for SQL NULL, so a null result code and a zero result code look
				// the same in the DTO.
				histDTO.setLast_run_result( results.getInt( 8 ) );
				histDTO.setLast_run_text( results.getString( 9 ) );

				if ( results.getTimestamp( 10 ) != null )
				{

					histDTO.set_last_successful_run( new java.util.Date( results.getTimestamp( 10 ).getTime() ) );
				}

				records.add( histDTO );
			}
		}
		catch ( SQLException e )
		{

			// SQL errors are wrapped without the method prefix and logged without the stack trace,
			// unlike the generic branch below.
			_logger.debug4( "findHistory(): " + e.getMessage() );

			throw new SummaryServiceDAOException( e );
		}
		catch ( Exception e )
		{

			_logger.debug4( "findHistory(): " + e.getMessage(), e );

			throw new SummaryServiceDAOException( "findHistory(): " + e.getMessage(), e );
		}
		finally
		{

			// Releases the cursor and statement on every path; the connection stays open for the
			// caller.
			WmSqlUtil.close( results, cstmt );
		}

		return records;
	}

	/**
	 * @return Collection - All summary history beans
	 */
	public Collection getAll( Connection connection )
		throws SummaryServiceDAOException
	{

		if ( connection == null )
		{

			throw new IllegalArgumentException( "connection param is null" );
		}

		SummaryHistoryDTO histDTO = null;
		CallableStatement cstmt = null;
		ResultSet results = null;
		List records = null;

		try
		{

			// Uses the same column mapping as findHistory(long, Connection), but the procedure
			// takes no filter and returns every history row, so any change to the cursor columns
			// must be made in both loops.
			cstmt = connection.prepareCall( "{call find_all_hist_summaries_pkg.find_all_hist_summaries(?)}" );
			// -10 is the Oracle cursor type
			cstmt.registerOutParameter( 1, -10 );
			cstmt.executeQuery();
			// Here the cursor comes from out parameter 1, because this call has no input
			// parameter.
			results = (ResultSet) cstmt.getObject( 1 );

			records = new ArrayList();

			while ( results.next() )
			{

				histDTO = new SummaryHistoryDTO();
				histDTO.setSummary_history_id( results.getLong( 1 ) );
				histDTO.setSummary_id( results.getLong( 2 ) );
				histDTO.setSummary_interval( results.getString( 3 ).toCharArray()[0] );
				if ( results.getTimestamp( 4 ) != null )
				{

					histDTO.setFirst_avail( new java.util.Date( results.getTimestamp( 4 ).getTime() ) );
				}

				if ( results.getTimestamp( 5 ) != null )
				{

					histDTO.setLast_avail( new java.util.Date( results.getTimestamp( 5 ).getTime() ) );
				}

				if ( results.getTimestamp( 6 ) != null )
				{

					histDTO.setLast_run_start( new java.util.Date( results.getTimestamp( 6 ).getTime() ) );
				}

				if ( results.getTimestamp( 7 ) != null )
				{

					histDTO.setLast_run_end( new java.util.Date( results.getTimestamp( 7 ).getTime() ) );
				}

				histDTO.setLast_run_result( results.getInt( 8 ) );
				histDTO.setLast_run_text( results.getString( 9 ) );

				if ( results.getTimestamp( 10 ) != null )
				{

					histDTO.set_last_successful_run( new java.util.Date( results.getTimestamp( 10 ).getTime() ) );
				}

				records.add( histDTO );
			}
		}
		catch ( SQLException e )
		{

			_logger.debug4( "getAll(): " + e.getMessage(), e );

			throw new SummaryServiceDAOException( "getAll(): " + e.getMessage(), e );
		}
		catch ( Exception e )
		{

			_logger.debug4( "getAll(): " + e.getMessage() );

			throw new SummaryServiceDAOException( "getAll(): " + e.getMessage(), e );
		}
		finally
		{

			// A failure while closing is wrapped and thrown from finally, and it replaces any
			// exception already propagating from the try or catch blocks.
			try
			{

				WmSqlUtil.close( results, cstmt );
			}
			catch ( Exception e1 )
			{

				_logger.debug4( "getAll(): " + e1.getMessage(), e1 );

				throw new SummaryServiceDAOException( "getAll(): " + e1.getMessage(), e1 );
			}
		}

		return records;
	}

	/**
	 * Insert a row for a summary definition history.
	 * 
	 * @param bean
	 *            Summary history bean
	 * @param connection
	 * @return boolean success
	 * @throws SummaryServiceDAOException
	 */
	public boolean insertHistory( SummaryHistoryDTO bean, Connection connection )
		throws SummaryServiceDAOException
	{

		// bean must be non-null, because it is dereferenced before any other check.
		if ( bean.getSummary_id() == -1 )
		{

			throw new IllegalArgumentException( "summary_id param is not set" );
		}

		if ( ( Character.toString( bean.getSummary_interval() ) == null ) || ( Character.toString( bean.getSummary_interval() ).length() == 0 ) )
		{

			throw new IllegalArgumentException( "summary_interval param is not set" );
		}

		if ( connection == null )
		{

			throw new IllegalArgumentException( "connection param is null" );
		}

		boolean success = false;
		CallableStatement cstmt = null;

		try
		{

			// Parameters 1 to 9 are inputs in the DTO's field order; parameter 10 is an out
			// parameter that receives the new row's history id.
			cstmt = connection.prepareCall( "{call insert_summary_hist_pkg.insert_summary_hist(?,?,?,?,?,?,?,?,?,?)}" );
			cstmt.setLong( 1, bean.getSummary_id() );
			cstmt.setString( 2, Character.toString( bean.getSummary_interval() ) );

			if ( bean.getFirst_avail() == null )
			{

				// Unset values are bound as SQL NULL with the generic Types.NULL, and every
				// nullable parameter below follows the same pattern.
				cstmt.setNull( 3, java.sql.Types.NULL );
			}
			else
			{

				cstmt.setTimestamp( 3, new java.sql.Timestamp( bean.getFirst_avail().getTime() ) );
			}

			if ( bean.getLast_avail() == null )
			{

				cstmt.setNull( 4, java.sql.Types.NULL );
			}
			else
			{

				cstmt.setTimestamp( 4, new java.sql.Timestamp( bean.getLast_avail().getTime() ) );
			}

			if ( bean.getLast_run_start() == null )
			{

				cstmt.setNull( 5, java.sql.Types.NULL );
			}
			else
			{

				cstmt.setTimestamp( 5, new java.sql.Timestamp( bean.getLast_run_start().getTime() ) );
			}

			if ( bean.getLast_run_end() == null )
			{

				cstmt.setNull( 6, java.sql.Types.NULL );
			}
			else
			{

				cstmt.setTimestamp( 6, new java.sql.Timestamp( bean.getLast_run_end().getTime() ) );
			}

			cstmt.setInt( 7, bean.getLast_run_result() );

			// An empty run text is stored as NULL, the same as a null one.
			if ( ( bean.getLast_run_text() == null ) || ( bean.getLast_run_text().length() == 0 ) )
			{

				cstmt.setNull( 8, java.sql.Types.NULL );
			}
			else
			{

				cstmt.setString( 8, bean.getLast_run_text() );
			}

			if ( bean.get_last_successful_run() == null )
			{

				cstmt.setNull( 9, java.sql.Types.NULL );
			}
			else
			{

				cstmt.setTimestamp( 9, new java.sql.Timestamp( bean.get_last_successful_run().getTime() ) );
			}

			// 4 is java.sql.Types.INTEGER; the value is read back with getLong once the update
			// succeeds.
			cstmt.registerOutParameter( 10, 4 );

			// Success requires an update count of exactly 1; any other count leaves success false
			// and the bean's history id untouched.
			if ( cstmt.executeUpdate() == 1 )
			{

				success = true;
			}

			if ( success )
			{

				// Writes the generated key back into the caller's bean, so the same object can
				// then be passed to updateHistory or deleteHistory(long, Connection).
				bean.setSummary_history_id( cstmt.getLong( 10 ) );

				if ( _logger.isDebug1On() )
				{

					_logger.debug1( "insertHistory(): one row inserted" );
				}
			}
		}
		catch ( Exception e )
		{

			// Every exception, SQL or not, is wrapped in SummaryServiceDAOException after logging.
			_logger.debug4( "insertHistroy(): " + e.getMessage(), e );

			throw new SummaryServiceDAOException( "insertHistroy(): " + e.getMessage(), e );
		}
		finally
		{

			WmSqlUtil.close( cstmt );
		}

		// This log4j message is written after the statement is closed, whether or not a row was
		// inserted; only a thrown exception skips it.
		if ( _4jlogger.isDebugEnabled() )
		{

			_4jlogger.debug( "inserted history entry for " + "summary=" + bean.getSummary_id() + ", " + "interval=" +
				bean.getSummary_interval() + ", " + "last successful run=" + bean.get_last_successful_run() );
		}

		return success;
	}

	/**
	 * Delete the summary history row for the given summary id and interval.
	 * 
	 * @param summary_id
	 *            <tt>long</tt> summary id.
	 * @param interval
	 *            <tt>char</tt> interval character.
	 * @param connection
	 * @return boolean success
	 * @throws SummaryServiceDAOException
	 */
	public boolean deleteHistory( long summary_id, char interval, Connection connection )
		throws SummaryServiceDAOException
	{

		boolean success = false;
		SummaryHistoryDTO historyBean = null;

		// Resolves the history id through the interval lookup, then deletes by that id, and
		// returns false without deleting when nothing matches. Example: summary 7 with rows 'D'
		// (id 31) and 'H' (id 32), asked for interval 'h', deletes row 32.
		historyBean = findHistory( summary_id, interval, connection );
		if ( historyBean != null )
		{

			success = deleteHistory( historyBean.getSummary_history_id(), connection );
		}

		return success;
	}

	/**
	 * Delete the summary history row with the given history id.
	 * 
	 * @param history_id
	 *            <tt>long</tt> summary history id.
	 * @param connection
	 * @return boolean success
	 * @throws SummaryServiceDAOException
	 */
	public boolean deleteHistory( long history_id, Connection connection )
		throws SummaryServiceDAOException
	{

		if ( connection == null )
		{

			throw new IllegalArgumentException( "connection param is null" );
		}

		CallableStatement cstmt = null;
		boolean success = false;

		try
		{

			cstmt = connection.prepareCall( "{call delete_summary_hist_pkg.delete_summary_hist(?)}" );
			cstmt.setLong( 1, history_id );

			// Success means exactly one row was deleted; a count of 0 returns false without an
			// exception.
			if ( cstmt.executeUpdate() == 1 )
			{

				success = true;
				if ( _logger.isDebug1On() )
				{

					_logger.debug1( "deleteHistory(): one summary history deleted" );
				}
			}
		}
		catch ( SQLException e )
		{

			// Only SQLException is caught, so runtime exceptions propagate unwrapped, though still
			// after the statement is closed.
			_logger.debug4( "deleteHistory(): " + e.getMessage(), e );

			throw new SummaryServiceDAOException( "deleteHistory(): " + e.getMessage(), e );
		}
		finally
		{

			WmSqlUtil.close( cstmt );
		}

		return success;
	}

	/**
	 * @param bean
	 *            Summary history bean
	 * @param connection
	 * @return boolean success
	 * @throws SummaryServiceDAOException
	 */
	public boolean updateHistory( SummaryHistoryDTO bean, Connection connection )
		throws SummaryServiceDAOException
	{

		// The summary id and interval are validated but not sent to the procedure. The row is
		// identified only by the history id bound last, so the bean needs the id set by
		// insertHistory or a finder.
		if ( bean.getSummary_id() == -1 )
		{

			throw new IllegalArgumentException( "summary_id param is not set" );
		}

		if ( ( Character.toString( bean.getSummary_interval() ) == null ) || ( Character.toString( bean.getSummary_interval() ).length() == 0 ) )
		{

			throw new IllegalArgumentException( "summary_interval param is not set" );
		}

		if ( connection == null )
		{

			throw new IllegalArgumentException( "connection param is null" );
		}

		boolean success = false;
		CallableStatement cstmt = null;

		try
		{

			// The parameter order differs from the insert: the seven mutable fields take positions
			// 1 to 7 and the history id is at position 8.
			cstmt = connection.prepareCall( "{call update_summary_hist_pkg.update_summary_hist(?,?,?,?,?,?,?,?)}" );

			if ( bean.getFirst_avail() == null )
			{

				cstmt.setNull( 1, java.sql.Types.NULL );
			}
			else
			{

				cstmt.setTimestamp( 1, new java.sql.Timestamp( bean.getFirst_avail().getTime() ) );
			}

			if ( bean.getLast_avail() == null )
			{

				cstmt.setNull( 2, java.sql.Types.NULL );
			}
			else
			{

				cstmt.setTimestamp( 2, new java.sql.Timestamp( bean.getLast_avail().getTime() ) );
			}

			if ( bean.getLast_run_start() == null )
			{

				cstmt.setNull( 3, java.sql.Types.NULL );
			}
			else
			{

				cstmt.setTimestamp( 3, new java.sql.Timestamp( bean.getLast_run_start().getTime() ) );
			}

			if ( bean.getLast_run_end() == null )
			{

				cstmt.setNull( 4, java.sql.Types.NULL );
			}
			else
			{

				cstmt.setTimestamp( 4, new java.sql.Timestamp( bean.getLast_run_end().getTime() ) );
			}

			cstmt.setInt( 5, bean.getLast_run_result() );

			if ( ( bean.getLast_run_text() == null ) || ( bean.getLast_run_text().length() == 0 ) )
			{

				cstmt.setNull( 6, java.sql.Types.NULL );
			}
			else
			{

				cstmt.setString( 6, bean.getLast_run_text() );
			}

			if ( bean.get_last_successful_run() == null )
			{

				cstmt.setNull( 7, java.sql.Types.NULL );
			}
			else
			{

				cstmt.setTimestamp( 7, new java.sql.Timestamp( bean.get_last_successful_run().getTime() ) );
			}

			cstmt.setLong( 8, bean.getSummary_history_id() );

			// A count other than 1 returns false without an exception.
			if ( cstmt.executeUpdate() == 1 )
			{

				success = true;
			}

			if ( success )
			{

				if ( _logger.isDebug1On() )
				{

					_logger.debug1( "updateHistory(): one record updated." );
				}
			}
		}
		catch ( Exception e )
		{

			_logger.debug4( "updateHistory(): " + e.getMessage(), e );

			throw new SummaryServiceDAOException( "updateHistory(): " + e.getMessage(), e );
		}
		finally
		{

			WmSqlUtil.close( cstmt );
		}

		if ( _4jlogger.isDebugEnabled() )
		{

			_4jlogger.debug( "updated history entry for " + "summary=" + bean.getSummary_id() + ", " + "interval=" +
				bean.getSummary_interval() + ", " + "last successful run=" + bean.get_last_successful_run() );
		}

		return success;
	}

	/**
	 * Lazily creates the shared instance; synchronization keeps concurrent first calls from
	 * creating two.
	 */
	public static synchronized SummaryHistoryDAO getInstance()
	{

		if ( _instance == null )
		{

			_instance = new SummaryHistoryDAO();
		}

		return _instance;
	}

	/**
	 * Both loggers are keyed by the class loaded by name below. The ternary caches that Class in
	 * summaryExportDefHistoryDAOClass, so the second initializer reuses it without calling
	 * loadClass again.
	 */
	protected static CTLogger _logger = LoggingManager.getLogger( SummaryHistoryDAO.summaryExportDefHistoryDAOClass != null
		? SummaryHistoryDAO.summaryExportDefHistoryDAOClass
		: ( summaryExportDefHistoryDAOClass = loadClass( "com.valvalia.pm.summaryservice.dao.SummaryExportDefHistoryDAO" ) ) );
	protected static org.apache.log4j.Logger _4jlogger = LogHelper.getLogger( SummaryHistoryDAO.summaryExportDefHistoryDAOClass != null
		? SummaryHistoryDAO.summaryExportDefHistoryDAOClass
		: ( summaryExportDefHistoryDAOClass = loadClass( "com.valvalia.pm.summaryservice.dao.SummaryExportDefHistoryDAO" ) ) );
	private static SummaryHistoryDAO _instance = null;
	/**
	 * Declared after the loggers but with no initializer, so the value assigned while the loggers
	 * are initialized is not reset.
	 */
	static Class summaryExportDefHistoryDAOClass;

	/**
	 * A missing class becomes NoClassDefFoundError with the ClassNotFoundException as its cause,
	 * which makes the logger initializers, and with them initialization of this class, fail.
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

			// sneakyThrow never returns; the throw keyword only satisfies the compiler's need for
			// this path to end in a return or a throw.
			throw sneakyThrow( t );
		}
	}

	/**
	 * Rethrows any Throwable without declaring it. T is inferred as RuntimeException at the call
	 * site and the cast is erased, so checked exceptions pass through unchanged.
	 */
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		throw (T) t;
	}
}
