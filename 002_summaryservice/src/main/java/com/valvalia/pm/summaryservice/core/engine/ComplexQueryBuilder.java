package com.valvalia.pm.summaryservice.core.engine;

import com.comnitel.log.manager.LoggingManager;
import com.comnitel.log.spi.CTLogger;
import com.valvalia.pm.summaryservice.core.DateInterval;
import com.valvalia.pm.summaryservice.exception.SummaryServiceException;
import com.watchmark.prospect.enterpriseRP.api.ReportResult;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Turns a report result into one DELETE for the summarised interval and one parameterised INSERT
 * per row, all aimed at the configured summary table.
 */
public class ComplexQueryBuilder {

	//logger
	protected static CTLogger _logger 				= LoggingManager.getLogger(ComplexQueryBuilder.class);
	private static Logger _4jlogger               	= Logger.getLogger(ComplexQueryBuilder.class);

	private SummaryConfiguration _config                     = null;
	/**
	 * SimpleDateFormat is not thread-safe, so each builder must be used by a single thread at a
	 * time. This pattern has to match the 'DD-MM-YYYY HH24:MI:SS' mask passed to TO_DATE.
	 */
	private final SimpleDateFormat _simpleDateFormat       	= new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");


	public ComplexQueryBuilder(SummaryConfiguration config) {
		super();
		_config = config;
	}	
	/**
	 * Builds delete query
	 */
	public String buildDeleteQuery(DateInterval data) {

		StringBuffer tstamp      = new StringBuffer();
		StringBuffer deleteQuery = new StringBuffer();

		// BETWEEN includes both ends, so rows stamped exactly at the interval start or end are
		// deleted too.
		tstamp.append("tstamp BETWEEN TO_DATE('");
		tstamp.append(_simpleDateFormat.format(data.getStart()));
		tstamp.append("', 'DD-MM-YYYY HH24:MI:SS') AND TO_DATE('");
		tstamp.append(_simpleDateFormat.format(data.getEnd()));
		tstamp.append("', 'DD-MM-YYYY HH24:MI:SS') \n");

		deleteQuery.append("DELETE FROM " + _config.get_fullSummaryName());
		deleteQuery.append("\n WHERE \n ");
		deleteQuery.append(tstamp);

		return deleteQuery.toString();
	}
	
	/**
	 * Builds one parameterised INSERT record per non-empty report result row.
	 */
	public SummaryTableRowRec[] getInsertsQuerys(ReportResult result, String fullSummayName, String interval, long summaryID, Collection uids) throws SummaryServiceException
	{        
		Iterator rows           = result.getRows().iterator();
		Collection fields       = result.getFields();        
		
		// The uids give the target column names and pair up with the result fields by position, so
		// the two collections must have the same size and the same order.
		if(uids.size() != fields.size()) {
			throw new SummaryServiceException("UIDS returned mismatch column size.");
		}
		
		String[] columnNames    = new String[fields.size()]; // ColName->'CONT_FRAME_TU' 
		String[] columnValues   = null; // value for the column name->20 
		SummaryTableRowRec[] rowsToInsert	= null;
		SummaryTableRowRec record			= null;
		ArrayList rowsResult      = new ArrayList();

		while (rows.hasNext()) 
		{
			// A fresh values array is made for every row because each record keeps its own array.
			// The names array is shared by all records and refilled with the same names each time.
			columnValues = new String[fields.size()];
			Map row = (Map) rows.next(); //each record		   

			//record contains field names and values

			Iterator fieldsIter = fields.iterator(); //Col names iterator
			Iterator filedsUids = uids.iterator();

			int columnIndex = 0;

			//create column:number struct
			while (filedsUids.hasNext())
			{  
				String fieldName = (String) fieldsIter.next();

				// The target column name comes from the uid, not from the report field name. The
				// field name is only used to read the value out of the row.
				columnNames[columnIndex] 		= (String) filedsUids.next();

				columnValues[columnIndex] 		= (String) row.get(fieldName);				   	    

				columnIndex++;				            
			}//end looping on columns

			String entityColName 		= result.getInstanceColumnName();
			String entityColValue		= (String) row.get(entityColName);

			// Name change here, we use the FDN field here, so this depends on entity type (PE->ELEM_ID, NE->NE_ID etc)
			// the column name would be placed later
			entityColName 				= result.getFocalEntity().getFdnAttr();
			String tstampColName 		= result.getTimeRollupColumnName();
			String tstampColValue 		= (String) row.get(tstampColName);

			//instance id column and value
			String instanceIdColumnName = result.getPrimaryKeyInstanceColumnName();
			Integer instance_id_val = (Integer)row.get(instanceIdColumnName); 

			StringBuffer queryStr = new StringBuffer();

			// Every row produces the same SQL text. The batch insert prepares only the first
			// record's query and reuses it for all rows.
			queryStr.append("INSERT INTO "+fullSummayName + "( \n ");
			//add the entity
			queryStr.append(entityColName + " ,");
			//add the tstamp
			queryStr.append("TSTAMP ,");
			//add the summary ID
			queryStr.append("SUMMARY_ID ,");
			//add the instance id
			queryStr.append(instanceIdColumnName + " ,");

			//create columns name
			for(int i=0; i<columnNames.length; i++) {
				queryStr.append(columnNames[i]);
				if(i != columnNames.length-1) {
					queryStr.append(",\n ");
				}
				else {
					queryStr.append(") \n");
				}            
			}

			//create the values
			queryStr.append("VALUES ( \n");
			//from entity and tstamp
			queryStr.append("?,");
			queryStr.append("?,");
			//summary id
			queryStr.append("?,");
			//instance id
			queryStr.append("?,");

			//values of the columns
			for(int i=0; i<columnValues.length; i++) {
				queryStr.append("?");
				if(i != columnValues.length-1) {
					queryStr.append(",");
				}
				else {
					queryStr.append(") \n");
				}            
			}

			// A row is dropped when every column value is null or blank. For example, values
			// {null, " "} are skipped, while {null, "0"} are kept.
			if (!reportResultHasEmptyColumnValues(columnValues)) {

				record = new SummaryTableRowRec(tstampColValue, entityColValue, columnNames, columnValues, interval, queryStr.toString(),summaryID,instance_id_val);
				rowsResult.add(record);
			}
		} // end looping on rows

		if(_logger.isDebug1On())
			_logger.debug1("built "+rowsResult.size()+" INSERT statements to store results of complex report...");

		rowsToInsert = (SummaryTableRowRec[])rowsResult.toArray(new SummaryTableRowRec[rowsResult.size()]);

		return rowsToInsert;
	}

	/**
	 * Checks to see if any report result row is empty for its corresponding column values.
	 */
	private boolean reportResultHasEmptyColumnValues(String[] values){

		// An empty array counts as "all empty" and returns true, so a result with no fields yields
		// no records.
		if(values==null){
			throw new IllegalArgumentException("values param is null");
		}

		boolean emptyRecords = true;

		for (int i = 0; i < values.length; i++) {
			if(values[i]!=null && values[i].trim().length()>0){
				emptyRecords = false;
				break;
			}

		}
		return emptyRecords;
	}

	/**
	 * Build insert query
	 */
	public String buildInsert() {
		return null;
	}

}
