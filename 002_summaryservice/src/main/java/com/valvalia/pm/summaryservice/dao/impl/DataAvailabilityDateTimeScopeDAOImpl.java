/*
 * Finds the dates for which late data has been loaded by asking a data availability session bean,
 * reached over JNDI, for the loaded periods of database tables. setJndiProviderUrl immediately
 * looks up and creates the session, so it must precede any retrieval. setConnection builds a
 * WmProspectDictionary, which the field-based retrieval needs. retrieveDates either wraps a single
 * table name or resolves a list of field maps into tables through the dictionary. Both paths go
 * through retrieveLoadedPeriods, which queries the session, and convertDateBeansToDates, which
 * keeps each result's start time. Subclasses can replace the session lookup and the period query
 * to change where dates come from.
 */
package com.valvalia.pm.summaryservice.dao.impl;

import com.valvalia.networkassure.dataavailability.ejb.summary.DaSummaryLocalHome;
import com.valvalia.networkassure.dataavailability.ejb.summary.DaSummaryLocalSession;
import com.valvalia.networkassure.dataavailability.engine.summary.impl.to.LoadedTablesTO;
import com.valvalia.pm.summaryservice.dao.SummaryDateTimeScopeDAO;
import com.valvalia.pm.summaryservice.exception.SummaryServiceException;
import com.valvalia.pm.vmm.service.summary.KPIDefinition;
import com.watchmark.common.expressions.dictionary.WmProspectDictionary;
import com.watchmark.common.logging.LogHelper;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.naming.Context;

import org.apache.log4j.Logger;
import org.jboss.naming.NamingContextFactory;

/**
 * The Class DataAvailabilityDateTimeScopeDAOImpl.
 */
public class DataAvailabilityDateTimeScopeDAOImpl implements
		SummaryDateTimeScopeDAO {

	private final Logger _logger = LogHelper.getLogger(this.getClass());

	protected Connection connection = null;

	/**
	 * Built in setConnection and used only by the field-based retrieveDates to map a field to its
	 * tables; it stays null until setConnection succeeds.
	 */
	private WmProspectDictionary dictionary = null;

	/**
	 * Assign the JDBC connection.
	 * 
	 * @param conn
	 *            jdbc connection
	 * 
	 * @see com.valvalia.pm.summaryservice.dao.SummaryDateTimeScopeDAO#setConnection(java.sql.Connection)
	 */
	public void setConnection(final Connection conn)
			throws SummaryServiceException {
		try {
			this.connection = conn;
			// The connection is stored before the dictionary is built, so a failure here leaves
			// the new connection in place with the old dictionary, and the failure is rethrown as
			// SummaryServiceException.
			this.dictionary = new WmProspectDictionary(conn);
		} catch (final Exception e) {
			String errorMessage = new StringBuffer(
					"Unable to set connection in: ").append(this).append(
					". Reason: ").append(e.getMessage()).toString();
			_logger.error(errorMessage, e);
			throw new SummaryServiceException(errorMessage, e);
		}
	}
	
	
	
	/**
	 * Instantiates a new data availability date time scope dao impl.
	 */
	public DataAvailabilityDateTimeScopeDAOImpl() {
		super();		
	}

	private boolean local = true;
	/**
	 * Sets the local.
	 *
	 * @param value value
	 */
	public void setLocal(boolean value){
		local = value;
	}
	
	private String jndiProviderUrl = null;
	/**
	 * Sets the jndi provider url.
	 *
	 * @param value value
	 * @throws SummaryServiceException the summary service exception
	 */
	public void setJndiProviderUrl(String value) throws SummaryServiceException{
		this.jndiProviderUrl = value;
		// The session is created as soon as the URL is set, so a lookup failure surfaces in this
		// setter; each later call replaces the session, and retrieval before the first call finds
		// localDA null.
		localDA = this.getDataAvaibilityLocalSession();
		
	}
	private DaSummaryLocalSession localDA = null;
	
	
	
	private Context getJndiContext() throws SummaryServiceException {
		Context context = null;
		try {

			NamingContextFactory fact = new NamingContextFactory();
			Hashtable h = new Hashtable();
			if (_logger.isDebugEnabled()) {
				_logger.debug(new StringBuffer(
						"connecting to jdni provider at url: ").append(
						jndiProviderUrl).toString());
			}
			h.put("java.naming.factory.url.pkgs ",
					"org.jboss.naming:org.jnp.interfaces");
			// Hashtable rejects null values, so if no provider URL was set the
			// NullPointerException thrown here is caught below and reported as a failure to
			// connect.
			h.put("java.naming.provider.url", jndiProviderUrl);
			context = fact.getInitialContext(h);
		} catch (Exception e) {
			String errorMessage = new StringBuffer(
					"Unable to connect to Data Availability Service. Reason: ")
					.append(e.getMessage()).toString();
			_logger.error(errorMessage, e);
			throw new SummaryServiceException(errorMessage, e);
		}
		return context;
	}

	/**
	 * Inits the EJB client for Data availability service.
	 * 
	 * @return DaSummaryLocalSession
	 * @throws SummaryServiceException
	 */
	protected DaSummaryLocalSession getDataAvaibilityLocalSession()
			throws SummaryServiceException {

		DaSummaryLocalSession session = null;
		try {
			Context context = getJndiContext();
			// The home registered under "DaSummarySession" is cast, and its create() supplies a
			// new session; any naming, cast or creation failure becomes a SummaryServiceException.
			DaSummaryLocalHome home = (DaSummaryLocalHome) context
					.lookup("DaSummarySession");
			session = home.create();

		} catch (Exception e) {
			String errorMessage = new StringBuffer(
					"Unable to connect to local Data Availability Service. Reason: ")
					.append(e.getMessage()).toString();
			_logger.error(errorMessage, e);
			throw new SummaryServiceException(errorMessage, e);
		}

		return session;
	}

	/**
	 * Convert date beans to dates.
	 *
	 * @param dateBeans date beans
	 * @return dates
	 */
	private List convertDateBeansToDates(final List dateBeans) {
		List dates = new ArrayList();
		// A null or empty response yields an empty list, never null, so callers can turn the
		// result into an array without a null check.
		if (dateBeans == null || dateBeans.size() == 0) {
			if (_logger.isDebugEnabled()) {
				_logger
						.debug("no old data seems to be loaded according to Data Availability, doing nothing...");
			}
			return dates;
		}
		if (_logger.isDebugEnabled()) {
			_logger.debug(new StringBuffer("found ").append(dateBeans.size())
					.append(" dates for late loaded data from Data Availability...")
					.toString());
		}
		try {
			for (int i = 0; i < dateBeans.size(); i++) {
				// Each element must be a LoadedTablesTO; the result keeps the input order and any
				// duplicates, one start time per element.
				LoadedTablesTO dateBean = (LoadedTablesTO) dateBeans.get(i);
				dates.add(dateBean.getStartTime());
				if (_logger.isDebugEnabled()) {
					_logger.debug(new StringBuffer("found late data for table: ")
							.append(dateBean.getTableName()).append(", date=")
							.append(dateBean.getStartTime()).append(
									", percentage=").append(
									dateBean.getPercentageAvailableData()).toString());

				}
			}
		} catch (Exception e) {
			String errorMessage = new StringBuffer(
					"Unable to parse response from DA: ").append(e.getMessage())
					.toString();
			_logger.error(errorMessage, e);
			// This unchecked wrapper is caught by retrieveLoadedPeriods and wrapped again as
			// SummaryServiceException, so callers see the checked type.
			throw(new RuntimeException(errorMessage, e));
		}
		if (_logger.isDebugEnabled()) {
			_logger.debug(new StringBuffer("returning ").append(dates.size())
					.append(" dates to the summary service...").toString());
		}
		return dates;
	}

	
	/**
	 * Gets a list of dates back from Data Availability Service, if anything
	 * goes bad an Exception is raised.
	 * 
	 * @param tables
	 *            list containing all physical entities.
	 * @param from
	 *            date since which loaded periods are looked up
	 * @return a list of dates
	 * @throws SummaryServiceException
	 *             anything goes wrong.
	 */
	protected List retrieveLoadedPeriods(final List tables, final Date from)
			throws SummaryServiceException {
		if (_logger.isDebugEnabled()) {
			_logger.debug(new StringBuffer(
					"about to retrieve dates for late data for: ").append(
					tables.size()).append(" table(s), since date: ").append(
					from).toString());
			for (int i = 0; i < tables.size(); i++) {
				_logger.debug(new StringBuffer("- from table: ").append(
						tables.get(i)).toString());
			}
		}
		List dates = null;
		try {

			List dateBeans = null;				
			// localDA is null until setJndiProviderUrl has run; in that case the
			// NullPointerException thrown here is reported as a SummaryServiceException.
			dateBeans = localDA.getLoadedTablePeriods(tables, from);
			dates = this.convertDateBeansToDates(dateBeans);
		} catch (final Exception e) {
			String errorMessage = new StringBuffer(
					"Unable to retrieve loaded table periods for set of ")
					.append(tables.size()).append(" tables. Reason:").append(
							e.getMessage()).toString();
			_logger.error(errorMessage, e);
			throw (new SummaryServiceException(errorMessage, e));
		}
		return dates;
	}

	/**
	 * Retrieves dates for a single table, see retrieveDates(List,Date).
	 * 
	 * @param table
	 *            the table being summarized
	 * @param since
	 *            date since which dates need to be returned
	 * @return array of dates
	 * @throws SummaryServiceException
	 *             anything goes wrong
	 * 
	 * @see com.valvalia.pm.summaryservice.dao.SummaryDateTimeScopeDAO#retrieveDates(java.lang.String,
	 *      java.util.Date)
	 */

	public Date[] retrieveDates(final String table, final Date since)
			throws SummaryServiceException {
		
		// Argument errors use SummaryServiceException rather than IllegalArgumentException, so
		// callers receive argument errors and service errors as the same type.
		if (table == null || table.length() == 0) {
			throw (new SummaryServiceException(new StringBuffer(
					this.getClass()).append(
					"#retrieveDates: the specified table ").append(table)
					.append(" cannot be null or empty")
					.toString()));
		}
		if (since == null) {
			throw (new SummaryServiceException(new StringBuffer(
					this.getClass()).append(
					"#retrieveDates: the specified 'since' date cannot be null")
					.toString()));
		}
		// For example, table "T" becomes the one-element list [T], and the list of dates that
		// comes back is copied into a Date array of the same size.
		List tables = new ArrayList();
		tables.add(table);
		List dates = this.retrieveLoadedPeriods(tables, since);
		return (Date[]) dates.toArray(new Date[dates.size()]);	
	}

	

	public Date[] retrieveDates(final List fields, final Date since)
	throws SummaryServiceException {
		if (fields == null || fields.size() == 0) {
			throw (new SummaryServiceException(new StringBuffer(
					this.getClass()).append(
					"#retrieveDates: the specified fields list ").append(fields)
					.append(" cannot be null or empty")
					.toString()));
		}
		if (since == null) {
			throw (new SummaryServiceException(new StringBuffer(
					this.getClass()).append(
					"#retrieveDates: the specified 'since' date cannot be null or empty")
					.toString()));
		}
		List dates = null;
		KPIDefinition kpi = null;
		List tables = new ArrayList();
		try {			
			/*
			 * a field can span over multiple tables.
			 */			
			Iterator fieldsIterator = fields.iterator();
			Map uniqueFilter = new HashMap();
			
			Map field = null;
			String entity = null;
			String fullName = null;
			String uniqueKey = null;
			
			while (fieldsIterator.hasNext()) {
				field = (Map)fieldsIterator.next();
				// Each field is a Map read by the keys "source_entity" and "source_field";
				// together they form a key such as "E!F", so a later field with entity E and name
				// F is skipped.
				entity = (String)field.get("source_entity");
				fullName = (String)field.get("source_field");
				uniqueKey = new StringBuffer(50).append(entity).append("!").
					append(fullName).toString();
				if (uniqueFilter.containsKey(uniqueKey)) {
					if (_logger.isDebugEnabled()) {
						_logger.debug(new StringBuffer(
								"field with entity=")
								.append(entity)
								.append(", name=").append(fullName).
								append(" already evaluated, proceeding with next...").
								toString());
					}
					continue;
				}				
				uniqueFilter.put(uniqueKey, uniqueKey);
				// This lookup needs setConnection to have run; tables returned for different
				// fields are appended without de-duplication, so a table used by two fields is
				// passed on twice.
				List t = this.dictionary.retrieveTables(entity, fullName);
				if (_logger.isDebugEnabled()) {
					_logger.debug(new StringBuffer(
							"found the following tables for field ")
							.append(uniqueKey).toString());
					Iterator it = t.iterator();
					while (it.hasNext()) {
						_logger.debug(new StringBuffer(" - ").append(
								it.next()).toString());
					}
				}
				tables.addAll(t);
			}

			// All collected tables are queried in one call rather than one call per field.
			dates = this.retrieveLoadedPeriods(tables, since);
		} catch (final Exception e) {
			// The message uses kpi details when kpi is set and placeholders otherwise; every
			// failure, including a SummaryServiceException from retrieveLoadedPeriods, is wrapped
			// once more.
			String entity = "<not available>";
			String fullName = "<not available>";
			if (kpi != null) {				
				entity = kpi.getEntity();
				fullName = kpi.getFullName();
			}
			String errorMessage = new StringBuffer(
					"Unable to retrieve dates for ").append("entity=").append(
					entity).append(", field=").append(
					fullName).append(
					". Reason: unable to retrieve dependent tables. Reason: ")
					.append(e.getMessage()).toString();
			_logger.error(errorMessage, e);
			throw (new SummaryServiceException(errorMessage, e));
		}
		// dates is non-null here because the base and random period queries both return a list or
		// throw.
		return (Date[]) dates.toArray(new Date[dates.size()]);	
	}

}
