package com.valvalia.pm.summaryservice.core.engine;

import com.valvalia.pm.summaryservice.dto.SummaryDefinitionDTO;
import com.valvalia.pm.summaryservice.model.Summary;
import com.valvalia.pm.summaryservice.utils.SummaryServiceUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

/**
 * Puts summaries in running order: ascending priority, then simple before complex, then by name.
 */
public class SummaryDefinitionSorter {

	/**
	 * Reads priority, complex and enabled flags from each definition's XML into the DTO, then
	 * sorts. The given collection is left as it is.
	 * 
	 * @param summaries the SummaryDefinitionDTOs to sort
	 * @return a new sorted list
	 */
	public static ArrayList<SummaryDefinitionDTO> sortSummaries(Collection summaries) {
		ArrayList<SummaryDefinitionDTO> sorted = new ArrayList<SummaryDefinitionDTO>();
		for (Iterator it = summaries.iterator(); it.hasNext();) {
			SummaryDefinitionDTO dto = (SummaryDefinitionDTO) it.next();
			SummaryServiceUtils.populateDTO(dto);
			sorted.add(dto);
		}
		Collections.sort(sorted, new SummaryDefinitionDTOSorter());
		return sorted;
	}

	/**
	 * @param summaries the summaries to sort
	 * @return a new sorted list
	 */
	public static ArrayList<Summary> sortModelSummaries(ArrayList<Summary> summaries) {
		ArrayList<Summary> sorted = new ArrayList<Summary>(summaries);
		Collections.sort(sorted, new SummarySorter());
		return sorted;
	}
}
