/*
 * Collects the distinct entity names a Summaries model refers to, all at construction time. For
 * each summary with a source entity, that entity is added first, then the entities of the source
 * fields in its field list, so getEntities returns them in first-seen order. Null names are
 * skipped, and repeats are dropped by a linear contains check on the shared list. A summary whose
 * source or source entity is null contributes nothing, and its fields are not read either.
 */
package com.valvalia.pm.summaryservice.utils;

import com.valvalia.pm.summaryservice.model.Field;
import com.valvalia.pm.summaryservice.model.Summaries;
import com.valvalia.pm.summaryservice.model.Summary;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SummariesEntityParser {

	private List entities = new ArrayList();

	public List getEntities() {
		return entities;
	}

	private void addNewEntity(String entity) {
		if (entity != null && !entities.contains(entity)) {
			entities.add(entity);
		}
	}

	public SummariesEntityParser(Summaries summaries) {
		Iterator summaryIt = summaries.iterateSummary();
		while (summaryIt.hasNext()) {
			Summary s = (Summary) summaryIt.next();
			if (s.getSource() != null) {
				String focalEntity = s.getSource().getEntity();

				if (focalEntity != null) {
					addNewEntity(focalEntity);
					if (s.getSource().getFieldList() != null) {

						Iterator fieldIt = s.getSource().getFieldList().iterateField();
						while (fieldIt.hasNext()) {
							Field f = (Field) fieldIt.next();
							if (f.getSourceField() != null) {
								addNewEntity(f.getSourceField().getEntity());
							}
						}
					}
				}
			}
		}
	}
}
