/*
 * Orders summary definitions by ascending priority, then by complexity, then by summary name. The
 * instance compare reads those three fields and passes them to the static compare, which can also
 * be called with raw values.
 */
package com.valvalia.pm.summaryservice.core.engine;

import com.valvalia.pm.summaryservice.dto.SummaryDefinitionDTO;

import java.util.Comparator;

class SummaryDefinitionDTOSorter implements Comparator<SummaryDefinitionDTO> {

	public SummaryDefinitionDTOSorter() {
		super();
	}

	public int compare(SummaryDefinitionDTO dis, SummaryDefinitionDTO dat) {
		int disP = dis.getPriority();
		int datP = dat.getPriority();

		boolean disC = dis.isComplex();
		boolean datC = dat.isComplex();

		String disName = dis.getSummary_name();
		String datName = dat.getSummary_name();
		return compare(disP, datP, disC, datC, disName, datName);
	}
	
	public static int compare( int disP, int datP,
			boolean disC, boolean datC,
			String disName, String datName ) {
		if (disP != datP) {
			return disP - datP;
		}
		
		if (disC != datC) {
			// false before (less than) true
			return disC ? 1 : -1;
		}
		
		// Reached only when priority and complexity tie; a null name on either side throws
		// NullPointerException.
		return disName.compareTo(datName);
	}
}
