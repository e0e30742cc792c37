/*
 * Finds the dates that have newly loaded data for a set of tables by asking a Data Availability
 * session bean reached over JNDI. Requests for a single table go straight to that bean. Requests
 * for a list of fields first resolve each entity and field pair to its tables through a dictionary
 * built on the database connection. setJndiProviderUrl creates the bean and must run before either
 * retrieveDates overload, and the field overload also needs setConnection to have built the
 * dictionary. Both overloads end in retrieveLoadedPeriods, and failures are logged and rethrown as
 * SummaryServiceException.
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
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.naming.Context;

import org.apache.log4j.Logger;
import org.jboss.naming.NamingContextFactory;

public class DataAvailabilityDateTimeScopeDAOImpl implements SummaryDateTimeScopeDAO {

    private final Logger _logger = LogHelper.getLogger(this.getClass()); 

    protected Connection connection = null;
    
    private WmProspectDictionary dictionary = null;
    
    /**
     * Stores the connection and then builds the field-to-table dictionary on it. If building the
     * dictionary fails, the connection field is already set but the dictionary stays as before,
     * and the error is wrapped in SummaryServiceException.
     */
    public void setConnection(Connection conn) throws SummaryServiceException{
    	try{
	        this.connection = conn;
	        this.dictionary = new WmProspectDictionary(conn);

    	}catch (Exception e){
            String errorMessage = "Unable to set connection in: "+this+". Reason: "+e.getMessage();
            _logger.error(errorMessage, e);
            throw new SummaryServiceException(errorMessage, e);    		
    	}
    }
    
    private boolean local = true;
    
    public void setLocal(boolean value) {
        this.local = value;
    }
    
    private String jndiProviderUrl = null;    
        
    /**
     * Setting the URL connects at once, because the session bean is looked up and created here. A
     * bad or unreachable URL therefore fails in this setter and not at the first query.
     */
    public void setJndiProviderUrl(String value) throws SummaryServiceException {
        this.jndiProviderUrl = value;
        this.localDA = getDataAvaibilityLocalSession();
    }
    
    private DaSummaryLocalSession localDA = null;
    
    /**
     * Builds a new initial context through the JBoss naming factory on every call, pointed at
     * jndiProviderUrl. A null URL makes Hashtable.put throw, and that surfaces as
     * SummaryServiceException.
     */
    private Context getJndiContext() throws SummaryServiceException {
		Context context = null;
		
		try {
			NamingContextFactory fact = new NamingContextFactory();
			Hashtable table = new Hashtable();
			if (this._logger.isDebugEnabled()) {
				this._logger.debug("connecting to jdni provider at url: " + jndiProviderUrl);
			}
			table.put("java.naming.factory.url.pkgs ", "org.jboss.naming:org.jnp.interfaces");
			table.put("java.naming.provider.url", this.jndiProviderUrl);
			context = fact.getInitialContext(table);
		} catch (Exception e) {
			String errorMessage = "Unable to connect to Data Availability Service. Reason: " + e.getMessage();
			this._logger.error(errorMessage, e);
			throw new SummaryServiceException(errorMessage, e);
		}
		return context;
	}
    
    /**
     * Looks up the home interface under the name DaSummarySession and creates a session from it.
     * Any naming or creation failure is wrapped in SummaryServiceException.
     */
    protected DaSummaryLocalSession getDataAvaibilityLocalSession() throws SummaryServiceException {
		try {
			Context context = getJndiContext();
			DaSummaryLocalHome home = (DaSummaryLocalHome)context.lookup("DaSummarySession");
			DaSummaryLocalSession session = home.create();
			return session;
		} catch (Exception e) {
			String errorMessage = "Unable to connect to local Data Availability Service. Reason: " + e.getMessage();
			this._logger.error(errorMessage, e);
			throw new SummaryServiceException(errorMessage, e);
		}
	}
    
    /**
     * Returns a new list with each bean's start time in the order the bean returned them. Null or
     * empty input gives an empty list, never null. An element that is not a LoadedTablesTO makes
     * the cast fail, and that failure is rethrown unchecked, which retrieveLoadedPeriods then
     * wraps as SummaryServiceException.
     */
    private List convertDateBeansToDates(List dateBeans) {
        List dates = new ArrayList();
        if (dateBeans == null || dateBeans.size() == 0) {
            if(this._logger.isDebugEnabled()){
            	_logger.debug("no old data seems to be loaded according to Data Availability, doing nothing...");
            }
        } else {
            if(this._logger.isDebugEnabled()) _logger.debug("found "+dateBeans.size()+" dates for late loaded data from Data Availability...");
            try{
                for(int i=0; i<dateBeans.size(); i++) {
                	LoadedTablesTO dateBean = (LoadedTablesTO)dateBeans.get(i);
                    // Start times are not deduplicated, so two tables loaded for the same period
                    // put the same date in the list twice.
                    dates.add(dateBean.getStartTime());
                    if(this._logger.isDebugEnabled()) _logger.debug("found late data for table: "+dateBean.getTableName()+", date="+dateBean.getStartTime()+", percentage="+dateBean.getPercentageAvailableData());
                }

            }catch(Exception e){
            	String errorMessage = "Unable to parse response from DA: "+e.getMessage();
                _logger.error(errorMessage, e);
                throw new RuntimeException(errorMessage, e);            	
            }
            
            if(_logger.isDebugEnabled())_logger.debug("returning "+dates.size()+" dates to the summary service...");
        }
        return dates;
    }
    
    /**
     * Shared by both retrieveDates overloads, this hands the table list and start date to the
     * session bean and converts its answer. If setJndiProviderUrl has not run, localDA is null, so
     * the call fails inside the try and surfaces as SummaryServiceException.
     */
    protected List retrieveLoadedPeriods(List tables, Date from) throws SummaryServiceException{
    	
    	if(_logger.isDebugEnabled()){
    		_logger.debug("about to retrieve dates for late data for: "+tables.size()+" table(s), since date: "+from);
    		for(int i=0;i<tables.size(); i++){
    			_logger.debug("- from table: "+tables.get(i));
    		}
    	}

        List dates = null;
        
        try {
            List dateBeans = null;
            
            dateBeans = localDA.getLoadedTablePeriods(tables, from);
            
            dates = convertDateBeansToDates(dateBeans);
            
            return dates;
            
        } catch (Exception e) {
            String errorMessage = "Unable to retrieve loaded table periods for set of "+tables.size()+" tables. Reason:"+e.getMessage();
            _logger.error(errorMessage, e);
            throw new SummaryServiceException(errorMessage, e);
        }
        
    }

    /**
     * Rejects a null or empty table name and a null date, then queries with a one-element table
     * list. If nothing is loaded, the result is a zero-length array.
     */
    @Override
    public Date[] retrieveDates(String table, Date since) throws SummaryServiceException {
    	
    	if (table == null || table.length() == 0) {
    		throw new SummaryServiceException(this.getClass()+"#retrieveDates: the specified table "+table+" cannot be null or empty");
    	}

    	if (since == null) {
			throw new SummaryServiceException(this.getClass()+"#retrieveDates: the specified 'since' date cannot be null");    		
    	}

    	List tables = new ArrayList();
    	tables.add(table);

        List dates = this.retrieveLoadedPeriods(tables, since);
        
		return (Date[])dates.toArray(new Date[dates.size()]);
    }
    
    
    /**
     * Each element of fields is cast to a Map and read under the keys source_entity and
     * source_field. The dictionary is queried once per distinct pair, and all resulting tables are
     * merged in a set. Example: with fields (A,x), (A,x), (B,y), the dictionary is queried twice;
     * if A!x gives T1 and T2 and B!y gives T2, the bean receives T1 and T2 once each.
     */
    @Override
    public Date[] retrieveDates(List fields, Date since) throws SummaryServiceException {
    	
    	if (fields == null || fields.size() == 0) {
    		throw new SummaryServiceException(this.getClass()+"#retrieveDates: the specified fields list "+fields+" cannot be null or empty");
    	}

    	if (since == null) {
			throw new SummaryServiceException(this.getClass()+"#retrieveDates: the specified 'since' date cannot be null or empty");    		
    	}
    	
        List dates = null;
        
        KPIDefinition kpi = null;
        
        HashSet tables = new HashSet();
        
        try{

        	Iterator fieldsIterator = fields.iterator();
        	// entity!field keys already looked up, so each field's tables are fetched once
        	Map uniqueFilter = new HashMap();
            while (fieldsIterator.hasNext()) {
            	
            	Map field = (Map)fieldsIterator.next();
            	
            	String entity = (String)field.get("source_entity");
            	String fullName = (String)field.get("source_field");
            	
            	// A null entity or field name is appended as the text null, so such fields still
            	// get a key and are deduplicated like any other.
            	String uniqueKey = new StringBuffer(50).append(entity).append("!").append(fullName).toString();
            	            	
            	if (uniqueFilter.containsKey(uniqueKey)) {
                	if(_logger.isDebugEnabled())_logger.debug("field with entity="+entity+", name="+fullName+" already evaluated, proceeding with next...");
            	} else { 
            		uniqueFilter.put(uniqueKey, uniqueKey);
                	
                	List fieldTables = dictionary.retrieveTables(entity, fullName);
                	if(_logger.isDebugEnabled()){
                		_logger.debug("found the following tables for field "+uniqueKey);
                        for (Iterator it = fieldTables.iterator(); it.hasNext(); ) 
                        	_logger.debug(" - "+it.next());                		
                	}
                    tables.addAll(fieldTables);                	
                }
            }
            
            // retrieveLoadedPeriods takes a List, so the set is copied into one. The table order
            // then follows HashSet iteration and is not fixed.
            dates = this.retrieveLoadedPeriods(new ArrayList(tables), since);
         
                       		
        }catch(Exception e){
        	
        	String entity = "<not available>";
        	String fullName = "<not available>";
        	
        	if(kpi != null){
        		entity = kpi.getEntity();
        		fullName = kpi.getFullName();
        	}
        	
            // A SummaryServiceException thrown by retrieveLoadedPeriods is caught here too and
            // wrapped a second time, so its message appears after the text built here.
            String errorMessage = "Unable to retrieve dates for entity="+entity+
            ", field="+fullName+". Reason: unable to retrieve dependent tables. Reason: "+e.getMessage();
            _logger.error(errorMessage, e);
            throw new SummaryServiceException(errorMessage,e);
        }
                      
		return (Date[])dates.toArray(new Date[dates.size()]);
    }

}
