package com.valvalia.pm.vmm.service.spi.pm.model;

import com.valvalia.pm.vmm.service.spi.network.transfer.ExtendEntityData;

import java.util.Date;

/**
 * Transfer bean for a report template. Every string field starts as null, and criteriaField starts
 * at -1, which marks it as unset.
 */
public class ReportTemplateData extends ExtendEntityData 
	{
	private String parentFolder = null;
	private String name = null;
	private String description = null;
	private Date changed = null;
	private String type = null;
	private String category = null;
	/**
	 * -1 is the value before any setter call. Callers can test for it to tell that no criteria
	 * field was given.
	 */
	private int criteriaField = -1;
	private String user = null;
	private String parentFolderLastNode = null;
	
	public ReportTemplateData()
	{		
	}
	
	/**
	 * Also prints the inherited entity field first. Null fields show as "null".
	 */
	public String toString()
	{
		StringBuffer buf = new StringBuffer();
		buf.append("[");
		buf.append( new StringBuffer().append("(entity=").append(entity).append(") ").toString());
		buf.append(new StringBuffer().append("(name=").append(name).append(") ").toString());
		buf.append(new StringBuffer().append("(description=").append(description).append(") ").toString());
		buf.append(new StringBuffer().append("(parentFolder=").append(parentFolder).append(") ").toString());
		buf.append(new StringBuffer().append("(changed=").append(changed).append(") ").toString());
		buf.append(new StringBuffer().append("(type=").append(type).append(") ").toString());
		buf.append(new StringBuffer().append("(category=").append(category).append(") ").toString());
		buf.append(new StringBuffer().append("(criteriaField=").append(criteriaField).append(") ").toString());
		buf.append(new StringBuffer().append("(user=").append(user).append(") ").toString());
		buf.append(new StringBuffer().append("(parentFolderLastNode=").append(parentFolderLastNode).append(") ").toString());
		buf.append("]");
		
		return buf.toString();
	}
	/**
	 * @return Returns the category.
	 */
	public String getCategory()
	{
		return category;
	}
	/**
	 * @param category The category to set.
	 */
	public void setCategory(String category)
	{
		this.category = category;
	}
	/**
	 * @return Returns the changed.
	 */
	public Date getChanged()
	{
		return changed;
	}
	/**
	 * @param changed The changed to set.
	 */
	public void setChanged(Date changed)
	{
		this.changed = changed;
	}
	/**
	 * @return Returns the criteriaField.
	 */
	public int getCriteriaField()
	{
		return criteriaField;
	}
	/**
	 * @param criteriaField The criteriaField to set.
	 */
	public void setCriteriaField(int criteriaField)
	{
		this.criteriaField = criteriaField;
	}
	/**
	 * @return Returns the description.
	 */
	public String getDescription()
	{
		return description;
	}
	/**
	 * @param description The description to set, cut to at most 255 characters.
	 */
	public void setDescription(String description)
	{
		// A longer description is cut to the first 255 characters rather than refused. A null
		// argument throws NullPointerException when its length is read.
		int MAX_DESCRIPTION_LENGTH = 255;
		if (description.length() > MAX_DESCRIPTION_LENGTH)
		{
			this.description = description.substring(0, MAX_DESCRIPTION_LENGTH);
		}
		else
		{
			this.description = description;
		}
	}
	/**
	 * @return Returns the name.
	 */
	public String getName()
	{
		return name;
	}
	/**
	 * @param name The name to set.
	 */
	public void setName(String name)
	{
		this.name = name;
	}
	/**
	 * @return Returns the type.
	 */
	public String getType()
	{
		return type;
	}
	/**
	 * @param type The type to set.
	 */
	public void setType(String type)
	{
		this.type = type;
	}
	/**
	 * @return Returns the user.
	 */
	public String getUser()
	{
		return user;
	}
	/**
	 * @param user The user to set.
	 */
	public void setUser(String user)
	{
		this.user = user;
	}
	/**
	 * @return Returns the parentFolder.
	 */
	public String getParentFolder()
	{
		return parentFolder;
	}
	/**
	 * @param parentFolder The parentFolder to set.
	 */
	public void setParentFolder(String parentFolder)
	{
		this.parentFolder = parentFolder;
	}
	/**
	 * @return Returns the parentFolderLastNode.
	 */
	public String getParentFolderLastNode()
	{
		return parentFolderLastNode;
	}
	/**
	 * @param parentFolderLastNode The parentFolderLastNode to set.
	 */
	public void setParentFolderLastNode(String parentFolderLastNode)
	{
		this.parentFolderLastNode = parentFolderLastNode;
	}
}
