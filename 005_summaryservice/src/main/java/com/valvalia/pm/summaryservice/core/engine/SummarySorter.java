/*
 * Orders Summary objects by ascending priority, then non-complex before complex as judged by
 * SummaryServiceUtils.isComplexSummary, then by name. The static compare applies the same rule as
 * SummaryDefinitionDTOSorter.
 */
package com.valvalia.pm.summaryservice.core.engine;

import com.valvalia.pm.summaryservice.model.Summary;
import com.valvalia.pm.summaryservice.utils.SummaryServiceUtils;

import java.util.Comparator;

class SummarySorter implements Comparator<Summary> {

	public SummarySorter() {
		super();
	}

	public int compare(Summary dis, Summary dat) {
		int disP = dis.getPriority();
		int datP = dat.getPriority();

		boolean disC = SummaryServiceUtils.isComplexSummary(dis);
		boolean datC = SummaryServiceUtils.isComplexSummary(dat);

		String disName = dis.getName();
		String datName = dat.getName();
		return compare(disP, datP, disC, datC, disName, datName);
	}
	
	public static int compare( int disP, int datP,
			boolean disC, boolean datC,
			String disName, String datName ) {
		if (disP != datP) {
			// Priority 2 against 5 returns -3, so the lower priority sorts first whatever the
			// complexity or name.
			return disP - datP;
		}
		
		if (disC != datC) {
			// false before (less than) true
			return disC ? 1 : -1;
		}
		
		return disName.compareTo(datName);
	}
}
