/*
 * Mutable bean that holds a summary name, technology name, entity name and entity path, together
 * with a map of summary information and a list of udcs.
 */
package com.valvalia.pm.summaryservice.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SummaryEntityTechnology {
	private String summaryName;
	private String technologyName;
	private String entityPath;

	public HashMap getSummaryInfo() {
		return summaryInfo;
	}

	public void setSummaryInfo(HashMap summaryInfo) {
		this.summaryInfo = summaryInfo;
	}

	/**
	 * Starts as an empty map rather than null, but the setter stores whatever reference it is
	 * given, including null.
	 */
	private HashMap summaryInfo = new HashMap();

	public List getUdcs() {
		return udcs;
	}

	public void setUdcs(List udcs) {
		this.udcs = udcs;
	}

	/**
	 * The getter returns this live list, so callers that add to it change this object's state
	 * directly.
	 */
	private List udcs = new ArrayList();

	public String getEntityName() {
		return entityName;
	}

	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}

	private String entityName;

	public String getSummaryName() {
		return summaryName;
	}

	public void setSummaryName(String summaryName) {
		this.summaryName = summaryName;
	}

	public String getTechnologyName() {
		return technologyName;
	}

	public void setTechnologyName(String technologyName) {
		this.technologyName = technologyName;
	}

	public String getEntityPath() {
		return entityPath;
	}

	public void setEntityPath(String entityPath) {
		this.entityPath = entityPath;
	}
}
