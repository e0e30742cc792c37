package com.valvalia.pm.vmm.service.spi.pm.transfer;

/**
 * Transfer object for one field of a report template, placed by ordinal and optionally qualified
 * by a branch.
 */
public class AddReportTemplateFieldData
{
    private String parentTemplate = null;
    private String focalEntity = null;
    private String entity = null;

    /**
     * Stays -1 until an ordinal is set.
     */
    private int ordinal = -1;
    private String field = null;
    private String fieldBranch = null;
    
    private String sortOrder = null;
    
    /**
     * Fields are shown by default unless setShown(false) is called.
     */
    private boolean isShown = true;
    private String commentAttrName = null;
    
    private String vendor = null;
    
    /**
     * @return Returns the focalEntity.
     */
    public String getFocalEntity() {
        return focalEntity;
    }
    /**
     * @param focalEntity The focalEntity to set.
     */
    public void setFocalEntity(String focalEntity) {
        this.focalEntity = focalEntity;
    }
    /**
     * @return Returns the commentAttrName.
     */
    public String getCommentAttrName() {
        return commentAttrName;
    }
    /**
     * @param commentAttrName The commentAttrName to set.
     */
    public void setCommentAttrName(String commentAttrName) {
        this.commentAttrName = commentAttrName;
    }
    /**
     * @return Returns the field.
     */
    public String getField() 
    {
        // When a branch is set, the field comes back qualified by it; a branch "A" with field "B"
        // gives "A.B".
        if(this.fieldBranch!=null)
        {
            return fieldBranch + "." + field;
        }
        return field;
    }
    /**
     * @param field The field to set.
     */
    public void setField(String field) {
        this.field = field;
    }
    
    /**
     * @return Returns the fieldBranch.
     */
    public String getFieldBranch() {
        return fieldBranch;
    }
    /**
     * @param fieldBranch The fieldBranch to set.
     */
    public void setFieldBranch(String fieldBranch) {
        // Null or empty branches are ignored, so an earlier branch is kept and a set branch cannot
        // be cleared through this method.
        if( fieldBranch==null || fieldBranch.length()==0 )
        {
            return;
        }

        this.fieldBranch = fieldBranch;
    }
    /**
     * @return Returns the isShown.
     */
    public boolean isShown() {
        return isShown;
    }
    /**
     * @param isShown The isShown to set.
     */
    public void setShown(boolean isShown) {
        this.isShown = isShown;
    }
    /**
     * @return Returns the ordinal.
     */
    public int getOrdinal() {
        return ordinal;
    }
    /**
     * @param ordinal The ordinal to set.
     */
    public void setOrdinal(int ordinal) {
        this.ordinal = ordinal;
    }
    /**
     * @return Returns the sortOrder.
     */
    public String getSortOrder() {
        return sortOrder;
    }
    /**
     * @param sortOrder The sortOrder to set.
     */
    public void setSortOrder(String sortOrder) {
        this.sortOrder = sortOrder;
    }
    /**
     * @return Returns the parentTemplate.
     */
    public String getParentTemplate() {
        return parentTemplate;
    }
    /**
     * @param parentTemplate The parentTemplate to set.
     */
    public void setParentTemplate(String parentTemplate) {
        this.parentTemplate = parentTemplate;
    }
    
    /**
     * @return Returns the entity.
     */
    public String getEntity() 
    {
        return entity;
    }

    /**
     * @param entity The entity to set.
     */
    public void setEntity(String entity) 
    {
        this.entity = entity;
    }
    
	public void setVendor(String vendor) {
		this.vendor = vendor;		
	}

	public String getVendor() {
		return vendor;
	}

    /**
     * Renders this instance as a human readable string.
     * @return A human readable string.
     */
    @Override
    public String toString() {
        // Prints the qualified field from getField(), and leaves out fieldBranch and vendor.
        StringBuffer buffer = new StringBuffer();
        buffer.append("[");
        buffer.append("(parentTemplate=" + parentTemplate + ")");
        buffer.append("(focalEntity=" + focalEntity + ")");
        buffer.append("(entity=" + entity + ")");
        buffer.append("(field=" + getField() + ")");
        buffer.append("(ordinal=" + ordinal + ")");
        buffer.append("(sortOrder=" + sortOrder + ")");
        buffer.append("(isShown=" + isShown + ")");
        buffer.append("(commentAttrName=" + commentAttrName + ")");
        buffer.append("]");
        return buffer.toString();
    }    
}
