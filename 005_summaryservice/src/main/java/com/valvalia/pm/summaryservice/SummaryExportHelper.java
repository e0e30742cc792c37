/*
 * Builds one export of summary definitions by fetching the per-interval exports from the summary
 * configuration service and folding them into a single Summaries set keyed by summary name. A
 * summary that exists at several intervals therefore appears once, carrying the statuses of every
 * interval. The two static helpers do the name lookup and the status append that this merge relies
 * on. findLastSummaryExecuted then trims each summary's statuses to the most recent run per
 * interval, using getLastRunStatus to pick by end time.
 */
package com.valvalia.pm.summaryservice;

import com.comnitel.log.manager.LoggingManager;
import com.comnitel.log.spi.CTLogger;
import com.valvalia.pm.summaryservice.exception.SummaryServiceException;
import com.valvalia.pm.summaryservice.model.Status;
import com.valvalia.pm.summaryservice.model.StatusList;
import com.valvalia.pm.summaryservice.model.Summaries;
import com.valvalia.pm.summaryservice.model.Summary;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Date;

public class SummaryExportHelper {

	protected static CTLogger _logger = LoggingManager
			.getLogger(SummaryExportHelper.class);

	/**
	 * Linear search by exact, case-sensitive name. Returns the first match in summaries, or null
	 * when nothing matches or either argument is null.
	 */
	public static Summary isSummaryExists(Summaries summaries,
			Summary summary) {
		Summary result = null;
		if ((summaries != null) && (summary != null)) {
			Summary[] listOfSummaries = summaries.getSummary();
			for (int i = 0; i < listOfSummaries.length; i++) {
				if (listOfSummaries[i].getName().equals(summary.getName())) {
					result = listOfSummaries[i];
					break;
				}
			}
			return result;
		} else {
			return result;
		}
	}

	/**
	 * Appends each status of source to target's status list, in source order. Both summaries need
	 * a non-null status list.
	 */
	public static void addToStatusList(Summary source, Summary target) {
		Status[] sourceStatus = source.getStatusList().getStatus();
		for (int i = 0; i < sourceStatus.length; i++) {
			target.getStatusList().addStatus(sourceStatus[i]);
		}
	}
	
	/**
	 * All five interval exports use the caller's connection and are fetched before any merging.
	 * The merge order is hourly, raw, daily, weekly, monthly, so a summary first met in the hourly
	 * export is added then, and later intervals only add statuses to it. Example: "Sales" in both
	 * the hourly and daily exports yields one entry holding its hourly statuses followed by its
	 * daily ones. Exceptions from the service propagate to the caller.
	 */
	public Summaries exportAllSummaries(Connection connection)throws SummaryServiceException{
		ISummaryCfgService summaryService = new SummaryCfgService();
		Summaries allSummaries = new Summaries();
		Summaries dailySummaries = null;
		Summaries weeklySummaries = null;
		Summaries monthlySummaries = null;
		Summaries hourlySummaries = null;
		Summaries rawSummaries = null;
		
		dailySummaries = summaryService.exportSummareisIntv("daily", connection);
		weeklySummaries = summaryService.exportSummareisIntv("weekly", connection);
		monthlySummaries = summaryService.exportSummareisIntv("monthly", connection);
		hourlySummaries = summaryService.exportSummareisIntv("hourly", connection);
		rawSummaries = summaryService.exportSummareisIntv("raw", connection);

		// A null or empty export for an interval is skipped, and the same guard repeats for each
		// interval below.
		if(hourlySummaries != null && hourlySummaries.getSummary().length > 0){
			Summary[] hourlySummary = hourlySummaries.getSummary();
			for(int i=0; i<hourlySummary.length; i++){
				// The lookup runs against allSummaries as it grows, so duplicate names within one
				// interval export are merged too.
				Summary summ =  SummaryExportHelper.isSummaryExists(allSummaries, hourlySummary[i]);
				if(summ != null){
					SummaryExportHelper.addToStatusList(hourlySummary[i], summ);
				}else{
					allSummaries.addSummary((hourlySummary[i]));
				}
			}	
		}
		
		if(rawSummaries != null && rawSummaries.getSummary().length > 0){
			Summary[] rawSummary = rawSummaries.getSummary();
			for(int i=0; i<rawSummary.length; i++){
				Summary summ = SummaryExportHelper.isSummaryExists(allSummaries, rawSummary[i]);
				if(summ != null){
					SummaryExportHelper.addToStatusList(rawSummary[i], summ);
				}else{
					allSummaries.addSummary((rawSummary[i]));
				}
			}
		}
		if(dailySummaries != null && dailySummaries.getSummary().length > 0){
			Summary[] dailySummary = dailySummaries.getSummary();
			for(int i=0; i<dailySummary.length; i++){
				Summary summ = SummaryExportHelper.isSummaryExists(allSummaries, dailySummary[i]);
				if(summ != null){
					SummaryExportHelper.addToStatusList(dailySummary[i], summ);
				}else{
					allSummaries.addSummary((dailySummary[i]));
				}
			}
		}
		if(weeklySummaries != null && weeklySummaries.getSummary().length > 0){
			Summary[] weeklySummaryRecords = weeklySummaries.getSummary();
			for(int i=0; i < weeklySummaryRecords.length; i++){
				Summary summ = SummaryExportHelper.isSummaryExists(allSummaries, weeklySummaryRecords[i]);
				if(summ != null){
					SummaryExportHelper.addToStatusList(weeklySummaryRecords[i], summ);
				}else{
					allSummaries.addSummary((weeklySummaryRecords[i]));
				}
			}
		}
		if(monthlySummaries != null && monthlySummaries.getSummary().length > 0){
			Summary[] monthlySummaryRecords = monthlySummaries.getSummary();
			for(int i=0; i < monthlySummaryRecords.length; i++){
				Summary summ = SummaryExportHelper.isSummaryExists(allSummaries, monthlySummaryRecords[i]);
				if(summ != null){
					SummaryExportHelper.addToStatusList(monthlySummaryRecords[i], summ);
				}else{
					allSummaries.addSummary((monthlySummaryRecords[i]));
				}
			}
		}
		return allSummaries;
	}

	/**
	 * For each summary, statuses are grouped by interval and each group is reduced to its latest
	 * run, then the summary's status list is replaced. The input object is changed in place and
	 * returned. Null or empty input comes back unchanged.
	 */
	public Summaries findLastSummaryExecuted(Summaries summaries) {
		if( summaries != null && summaries.getSummary().length > 0 ){
			Summary[] summary = summaries.getSummary();
			for(int i=0; i<summary.length; i++){
				Status[] status = summary[i].getStatusList().getStatus();
				ArrayList dailyStatusRec = new ArrayList();
				ArrayList weeklyStatusRec = new ArrayList();
				ArrayList monthlyStatusRec = new ArrayList();
				ArrayList hourlyStatusRec = new ArrayList();
				ArrayList rawStatusRec = new ArrayList();
				
				// Only these five interval names are kept. A status with any other interval is
				// dropped when the list is replaced.
				for(int k=0;k<status.length;k++){
					if(status[k].getInterval().equals("daily")){
						dailyStatusRec.add(status[k]);
					}
					if(status[k].getInterval().equals("weekly")){
						weeklyStatusRec.add(status[k]);
					}
					if(status[k].getInterval().equals("monthly")){
						monthlyStatusRec.add(status[k]);
					}
					if(status[k].getInterval().equals("hourly")){
						hourlyStatusRec.add(status[k]);
					}
					if(status[k].getInterval().equals("raw")){
						rawStatusRec.add(status[k]);
					}
				}
				// The rebuilt list holds one status per interval present, ordered daily, weekly,
				// monthly, hourly, raw.
				StatusList newStatusList = new StatusList();
				if(dailyStatusRec.size() > 0 ){
					newStatusList.addStatus(getLastRunStatus(dailyStatusRec));
				}			  
				if(weeklyStatusRec.size() > 0 ){
					newStatusList.addStatus( getLastRunStatus( weeklyStatusRec ));
				}
				if(monthlyStatusRec.size() > 0 ){
					newStatusList.addStatus ( getLastRunStatus(monthlyStatusRec ));
				}
				if(hourlyStatusRec.size() > 0){
					newStatusList.addStatus(getLastRunStatus(hourlyStatusRec ));
				}
				if(rawStatusRec.size() > 0 ){
					newStatusList.addStatus(getLastRunStatus(rawStatusRec ));
				}		 
				// If no status matched a known interval, the original list stays as it was.
				if(newStatusList.getStatus().length > 0){
					summary[i].setStatusList(newStatusList);
				}
			}
		}
		return summaries;
	}

	/**
	 * Picks the status with the latest last-run end time. On a tie the earlier entry wins, because
	 * the comparison uses a strict after. Example: end times 10:00, 12:00, 12:00 select index 1.
	 * Returns null for a null or empty list, and every status needs a last run with a non-null end
	 * time.
	 */
	private Status getLastRunStatus(ArrayList statusList) {
		Status lastRunStat = null;
		if(statusList != null && statusList.size() > 0){
			Date lastRunDate = ((Status)statusList.get(0)).getLastRun().getEndTime();
			int highest = 0;
			for(int i=1;i < statusList.size();i++){
				if(((Status)statusList.get(i)).getLastRun().getEndTime().after(lastRunDate)){
					highest = i;
					lastRunDate = ((Status)statusList.get(i)).getLastRun().getEndTime();
				}
			}
			
			lastRunStat = (Status) statusList.get(highest);
		}
		return lastRunStat;
	}
	

}
