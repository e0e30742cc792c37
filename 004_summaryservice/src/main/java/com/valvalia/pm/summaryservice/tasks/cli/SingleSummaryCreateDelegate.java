/*
 * Lets a caller give a create task a ready Summary and a VMMHelper.
 */
package com.valvalia.pm.summaryservice.tasks.cli;

import com.valvalia.pm.summaryservice.model.Summary;
import com.valvalia.pm.summaryservice.utils.VMMHelper;

public interface SingleSummaryCreateDelegate 
{
	public void setSummary(Summary summary);
	public void setVMMHelper(VMMHelper helper);
}
