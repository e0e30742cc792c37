package com.valvalia.pm.vmm.service.spi.network.transfer;

import com.valvalia.pm.vmm.service.spi.descriminator.transfer.ExtendVendorData;
import com.valvalia.pm.vmm.service.spi.dictionary.model.EntityTableData;

/**
 * CLASS
 * CreateEntityData
 * 
 * PURPOSE
 * Transfer data describing an entity to be created
 * 
 *
 */
public class CreateEntityData extends ExtendVendorData {


	// member variables

	private String						name 							= null;
	private String						description 					= null;
	private String						table 							= null;
	private String						defaultNameExpression 			= null;
	private String						orderExpression 				= null;
	private String						labelExpression 				= null;
	private String						reportNameExpression 			= null;
	private String						reportNameHeader 				= null;
	/**
	 * Boxed so that "no order given" stays null and is distinguishable from an order of zero.
	 */
	private Integer						order 							= null;
	private boolean						isGroup 						= false;
	private String						image 							= null;
	private String                      localKeyType                    = null;
	
	/**
	 * sets name of the entity
	 * 
	 * @param name
	 */
	public void setName(String name)
	{
		this.name = name;
	}
	
	/**
	 * sets description, truncated to 100 characters
	 * 
	 * @param desc - description
	 */
	public void setDescription(String desc)
	{
	    // Strings of 100 or more characters are cut to their first 100, so a stored description
	    // never exceeds 100 characters. A null argument throws NullPointerException here rather
	    // than clearing the field.
	    description = (desc.length() < 100) ? desc : desc.substring(0, 100);
	}
	
	/**
	 * sets the entity table name
	 *  
	 * @param table
	 */
	public void setTable(String table)
	{
		// The stored value is whatever EntityTableData.getEntityTableName returns for the
		// argument, so getTable may not echo back the string passed in.
		this.table = EntityTableData.getEntityTableName(table);
	}
	
	/**
	 * sets defaultNameExpression
	 *  
	 * @param expr
	 */
	public void setDefaultNameExpression(String expr)
	{
		defaultNameExpression = expr;
	}
	
	/**
	 * sets orderExpression
	 *  
	 * @param expr
	 */
	public void setOrderExpression(String expr)
	{
		orderExpression = expr;
	}
	
	/**
	 * sets labelExpression
	 * 
	 * @param expr
	 */
	public void setLabelExpression(String expr)
	{
		labelExpression = expr;
	}
	
	/**
	 * sets reportNameExpression
     * @param expr
	 */
	public void setReportNameExpression(String expr)
	{
		reportNameExpression = expr;
	}
	
	/**
	 * sets reportNameHeader
	 * @param header
	 */
	public void setReportNameHeader(String header)
	{
		reportNameHeader = header;
	}
	
	/**
	 * sets order
	 * @param order
	 */
	public void setOrder(Integer order)
	{
		this.order = order;
	}
	
	/**
	 * sets if entity is group
	 * @param group
	 */
	public void setGroup(boolean group)
	{
		isGroup = group;
	}
	
	/**
	 * sets image
	 * @param key
	 */
	public void setImage(String key)
	{
		image = key;
	}
	
	/**
	 * sets localKeyType
	 * @param type
	 */
	public void setLocalKeyType(String type)
	{
		localKeyType = type;
	}
	
	/**
	 * gets name
	 * @return name
	 */
	public String getName()
	{
        return name;
	}
	
	/**
	 * gets description
	 * @return description
	 */
    public String getDescription()
    {
        return description;
    }

	/**
     * @return Returns the table.
     */
    public String getTable()
    {
        return table;
    }

	/**
     * @return Returns the defaultNameExpression.
     */
    public String getDefaultNameExpression()
    {
        return defaultNameExpression;
    }

	/**
     * @return Returns the orderExpression.
     */
    public String getOrderExpression()
    {
        return orderExpression;
    }

	/**
     * @return Returns the labelExpression.
     */
    public String getLabelExpression()
    {
        return labelExpression;
    }
    
	/**
	 * @return Returns the reportNameExpression.
	 */
	public String getReportNameExpression() {
		return reportNameExpression;
	}
	
	/**
	 * @return Returns the reportNameHeader.
	 */
	public String getReportNameHeader() {
		return reportNameHeader;
	}

	/**
     * @return Returns the order.
     */
    public Integer getOrder()
    {
        return order;
    }

	/**
     * @return Returns the isGroup.
     */
    public boolean isGroup()
    {
        return isGroup;
    }
    
	/**
     * @return Returns the image key.
     */
    public String getImage()
    {
        return image;
    }
    
	/**
     * @return Returns the localKeyType.
     */
    public String getLocalKeyType()
    {
        return localKeyType;
    }
    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    public String toString()
    {
        // The labels here differ from the field names and from each other's casing; anything
        // parsing this output depends on these exact labels.
        StringBuffer buffer = new StringBuffer();
        
        buffer.append("[ ");
        buffer.append("(name, " + name + ") ");
        buffer.append("(" + "Entity_Desc" + ", " + description + ") ");
        buffer.append("(" + "Entity_Table" + ", " + table + ") ");
        buffer.append("(" + "DefaultNameExpr" + ", " + defaultNameExpression + ") ");
        buffer.append("(" + "EntityOrderExpr" + ", " + orderExpression + ") ");
        buffer.append("(" + "LabelExpr" + ", " + labelExpression + ") ");
        buffer.append("(" + "ReportNameExpr" + ", " + reportNameExpression + ") ");
        buffer.append("(" + "ReportNameHeader" + ", " + reportNameHeader + ") ");
        buffer.append("(" + "EntityOrderNum" + ", " + order + ") ");
        buffer.append("(" + "Group" + ", " + isGroup + ") ");
        buffer.append("(" + "ImageKey" + ", " + image + ") ");
        buffer.append("(" + "localkeytype" + ", " + localKeyType + ") ");
        buffer.append(" ]");
        
        return buffer.toString();
    }

	
}
