/*
 * Holds one field of a report template: its parent template, focal and owning entity, position,
 * sort order, visibility, comment attribute and vendor. The field name and an optional branch are
 * stored apart and joined into a dotted path when read.
 */
package com.valvalia.pm.vmm.service.spi.pm.model;

/**
 * 
 * Pojo for report template fields
 *
 */
public class ReportTemplateFieldData 
{	
	private String parentTemplate = null;
	private String focalEntity = null;
	private String entity = null;
	/**
	 * Starts at -1 until setOrdinal is called.
	 */
	private int ordinal = -1;
	private String field = null;
	private String fieldBranch = null;
	private String sortOrder = null;
	/**
	 * Fields are shown unless setShown(false) is called.
	 */
	private boolean isShown = true;
	private String commentAttrName = null;
	private String vendor = null;

	
	public String getFocalEntity() {
		return focalEntity;
	}

	public void setFocalEntity(String focalEntity) {
		this.focalEntity = focalEntity;
	}

	public String getCommentAttrName() 
	{
		return commentAttrName;
	}

	public void setCommentAttrName(String commentAttrName) 
	{
		this.commentAttrName = commentAttrName;
	}

	public String getField() {
		// With branch "site" and field "name" this returns "site.name"; with no branch it returns
		// the bare field, which may be null.
		if ( fieldBranch != null )
		{
			return fieldBranch + "." + field;
		}else
		{
			return this.field;
		}
	}

	public void setField(String field) {
		this.field = field;
	}

	public String getFieldBranch() {
		return fieldBranch;
	}

	public void setFieldBranch(String fieldBranch) 
	{
		// Null or empty branches are ignored, so once a branch is set it cannot be cleared through
		// this setter.
		if ( fieldBranch == null || fieldBranch.length() == 0  )
		{
			return;
		}
		this.fieldBranch = fieldBranch;
	}


	public boolean isShown() {
		return isShown;
	}

	public void setShown(boolean isShown) {
		this.isShown = isShown;
	}

	public int getOrdinal() {
		return ordinal;
	}

	public void setOrdinal(int ordinal) {
		this.ordinal = ordinal;
	}

	public String getSortOrder() {
		return sortOrder;
	}

	public void setSortOrder(String sortOrder) {
		this.sortOrder = sortOrder;
	}

	public String getParentTemplate() {
		return parentTemplate;
	}

	public void setParentTemplate(String parentTemplate) {
		this.parentTemplate = parentTemplate;
	}

	public String getEntity() {
		return entity;
	}

	public void setEntity(String entity) {
		this.entity = entity;
	}
	
	public void setVendor(String vendor) {
		this.vendor = vendor;
	}
	
	public String getVendor() {
		return vendor;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
		
	public String toString() 
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append("[");
		buffer.append("(parentTemplate="+parentTemplate+")");
		buffer.append("(focalEntity="+focalEntity+")");
		buffer.append("(entity="+entity+")");
		// Uses getField, so the printed field includes any branch prefix.
		buffer.append("(field="+getField()+")");
		buffer.append("(ordinal="+ordinal+")");
		buffer.append("(sortOrder="+sortOrder+")");
		buffer.append("(isShown="+isShown+")");		
		buffer.append("(commentAttrName="+commentAttrName+")");
		buffer.append("]");
		return buffer.toString();
	}
}
