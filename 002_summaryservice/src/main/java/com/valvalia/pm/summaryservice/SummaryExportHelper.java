/*
 * Merges the per-interval summary exports into one Summaries record keyed by summary name, and can
 * then trim each summary's run statuses to the latest run per interval. exportAllSummaries pulls
 * the daily, weekly and monthly exports through a fresh SummaryCfgService. For each exported
 * summary it uses isSummaryExists to find a merged entry with the same name, then either appends
 * the newcomer's statuses to that entry through addToStatusList or adds the newcomer itself.
 * findLastSummaryExecuted is a separate pass over such a record that groups statuses by interval
 * and keeps one per group through getLastRunStatus.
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
	
	/** logger **/
	protected static CTLogger _logger = LoggingManager.getLogger(SummaryExportHelper.class);
	
	/**
	 * Linear scan by name only: returns the first entry whose name equals summariy's, or null when
	 * nothing matches or either argument is null. The interval is not compared, which is what lets
	 * exportAllSummaries fold one summary's daily, weekly and monthly exports into a single entry.
	 */
	public static Summary isSummaryExists(Summaries summaries,Summary summariy){
		
		Summary summ = null;

		if(summaries != null && summariy != null){
			Summary[] summ1 = summaries.getSummary();
			for(int i = 0; i < summ1.length; i++){
				if(summ1[i].getName().equals(summariy.getName())){
					summ = summ1[i];
					break;
				}
			}
		}
		
		return summ;
	}
	
	/**
	 * Appends every status of summ1 to the end of summ2's existing status list, changing summ2 in
	 * place and leaving summ1 as it was.
	 */
	public static void addToStatusList(Summary summ1, Summary summ2){
		
		Status[] stat1 = summ1.getStatusList().getStatus();
		
		for(int i = 0; i < stat1.length; i++){
			summ2.getStatusList().addStatus(stat1[i]);
		}
		return;
	}
	
	public Summaries exportAllSummaries(Connection connection)throws SummaryServiceException{
		ISummaryCfgService summaryCfgDAO = new SummaryCfgService();
		
		Summaries summries = new Summaries();
		Summaries dailySummaries = null;
		Summaries weeklySummariies = null;
		Summaries monthlySummaires = null;
		
		// The order daily, weekly, monthly decides which exported Summary object becomes the
		// merged entry for a name and the order of its statuses.
		dailySummaries = summaryCfgDAO.exportSummareisIntv("daily", connection);
		weeklySummariies = summaryCfgDAO.exportSummareisIntv("weekly", connection);
		monthlySummaires = summaryCfgDAO.exportSummareisIntv("monthly", connection);
		
		
		if(dailySummaries != null && dailySummaries.getSummary().length > 0){
			Summary[] dailySummary = dailySummaries.getSummary();
			
			for(int i = 0; i < dailySummary.length; i++){
				// A summary named X exported as both daily and monthly yields one entry: the daily
				// object, with its own statuses followed by the monthly ones.
				Summary summ = isSummaryExists(summries, dailySummary[i]);
				if(summ != null){
					addToStatusList(dailySummary[i], summ);
				}
				else{
					summries.addSummary(dailySummary[i]);
				}
			}
		}
		if(weeklySummariies != null && weeklySummariies.getSummary().length > 0){
			Summary[] weeklySummary = weeklySummariies.getSummary();
			
			for(int i = 0; i < weeklySummary.length; i++){
				Summary summ = isSummaryExists(summries, weeklySummary[i]);
				if(summ != null){
					addToStatusList(weeklySummary[i], summ);
				}
				else{
					summries.addSummary(weeklySummary[i]);
				}
			}
		}
		if(monthlySummaires != null && monthlySummaires.getSummary().length > 0){
			Summary[] monthlySummary = monthlySummaires.getSummary();
			
			for(int i = 0; i < monthlySummary.length; i++){
				Summary summ = isSummaryExists(summries, monthlySummary[i]);
				if(summ != null){
					addToStatusList(monthlySummary[i], summ);
				}
				else{
					summries.addSummary(monthlySummary[i]);
				}
			}
		}
		return summries;
	}
	
	/**
	 * The method iterates though each summary in the summaries record and
	 * find the last summary executed for every interval
	 * 
	 * @param summaries
	 * @return the same summaries, each with its status list reduced to the last run per interval
	 */
	
	public Summaries findLastSummaryExecuted(Summaries summaries){
		
		if(summaries != null && summaries.getSummary().length > 0){
			Summary[] summary = summaries.getSummary();
			
			for(int i = 0; i < summary.length; i++){
				Status[] status = summary[i].getStatusList().getStatus();
				ArrayList dailyStatusRec = new ArrayList();
				ArrayList weeklyStatusRec = new ArrayList();
				ArrayList monthlyStatusRec = new ArrayList();
				
				//group the status records by interval
				for(int k = 0; k < status.length; k++){
					if(status[k].getInterval().equals("daily")){
						dailyStatusRec.add(status[k]);
					}
					if(status[k].getInterval().equals("weekly")){
						weeklyStatusRec.add(status[k]);
					}
					if(status[k].getInterval().equals("monthly")){
						monthlyStatusRec.add(status[k]);
					}
				}
				StatusList newStatusList = new StatusList();
				if(dailyStatusRec.size() > 0){
					newStatusList.addStatus(getLastRunStatus(dailyStatusRec));
				}
				if(weeklyStatusRec.size() > 0){
					newStatusList.addStatus(getLastRunStatus(weeklyStatusRec));
				}
				if(monthlyStatusRec.size() > 0){
					newStatusList.addStatus(getLastRunStatus(monthlyStatusRec));
				}
				// If no status falls in the three intervals, the original list is kept rather than
				// replaced with an empty one.
				if(newStatusList.getStatus().length > 0){
					summary[i].setStatusList(newStatusList);
				}
			}
			
		}
		
		return summaries;
	}
	
	/**
	 * Picks the status whose last run has the latest end time, or returns null for a null or empty
	 * list. The test is a strict after, so on a tie the earlier entry wins: end times 10:00,
	 * 12:00, 12:00 select index 1.
	 */
	private Status getLastRunStatus(ArrayList statusList){
		Status lastRunStat = null;
		
		if(statusList != null && statusList.size() > 0){
			Date lastRunDate = ((Status)(statusList.get(0))).getLastRun().getEndTime();
			int highest = 0;
			for(int i = 1; i < statusList.size(); i++){
				if(((Status)(statusList.get(i))).getLastRun().getEndTime().after(lastRunDate)){
					highest = i;
					lastRunDate = ((Status)(statusList.get(i))).getLastRun().getEndTime();
				}
			}
			lastRunStat = (Status)(statusList.get(highest));
		}
		return lastRunStat;
	}

}
