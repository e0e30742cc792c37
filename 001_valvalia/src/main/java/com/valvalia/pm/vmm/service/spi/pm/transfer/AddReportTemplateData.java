package com.valvalia.pm.vmm.service.spi.pm.transfer;

import com.valvalia.pm.vmm.service.spi.network.transfer.ExtendEntityData;

import java.util.Date;

/**
 * Transfer object for adding a report template; the entity field it prints comes from
 * ExtendEntityData.
 */
public class AddReportTemplateData  extends ExtendEntityData {

   private String parentFolder = null;
   private String name = null;
   private String description = null;
   
   private Date changed = null;
   private String type = null;
   private String category = null;
   /**
    * Starts at -1 until a criteria field is set; the getter hands back -1 unchanged if the setter
    * is never called.
    */
   private int criteriaField = -1;
   private String user = null;
   
   private String parentFolderLastNode = null;

   
   /**
    * Renders this instance as a human readable string.
    * @return A human readable string.
    */
   @Override
   public String toString() 
   {
      // Fields are printed in a fixed order, and null values print as "null", so missing data
      // shows up in log output.
      StringBuffer buffer = new StringBuffer();
      
      buffer.append( "[");
      buffer.append("(entity=" + entity + ") "); 
      buffer.append("(name=" + name + ") "); 
      buffer.append("(description=" + description + ") "); 
      buffer.append("(parentFolder=" + parentFolder + ") "); 
      buffer.append("(changed=" + changed + ") "); 
      buffer.append("(type=" + type + ") "); 
      buffer.append("(category=" + category + ") "); 
      buffer.append("(criteriaField=" + criteriaField + ") "); 
      buffer.append("(user=" + user + ") "); 
      buffer.append("(parentFolderLastNode=" + parentFolderLastNode + ") "); 
      buffer.append( "]");
      
      return buffer.toString();
   }
   
   public String getCategory() {
       return category;
   }


   public void setCategory(String category) {
       this.category = category;
   }


   public Date getChanged() {
       return changed;
   }


   public void setChanged(Date changed) {
       this.changed = changed;
   }


   /**
    * @return Returns the criteriaField.
    */
    public int getCriteriaField() {
        return criteriaField;
    }

    /**
     * @param criteriaField The criteriaField to set.
     */
    public void setCriteriaField(int criteriaField) {
        this.criteriaField = criteriaField;
    }

    /**
     * @return Returns the description.
     */
    public String getDescription() {
        return description;
    }

    /**
     * @param description The description to set.
     */
    public void setDescription(String description) {
        // Descriptions longer than 255 characters are cut down to their first 255; a 300 character
        // text keeps characters 0 to 254.
        int MAX = 255;
        // A null description throws NullPointerException here, so callers must pass a non-null
        // value.
        if (description.length() > MAX) {
            this.description = description.substring(0, MAX);
        } else {
            this.description = description;
        }
    }

    /**
     * @return Returns the name.
     */
    public String getName() {
        return name;
    }

    /**
     * @param name The name to set.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return Returns the type.
     */
    public String getType() {
        return type;
    }

    /**
     * @param type The type to set.
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * @return Returns the user.
     */
    public String getUser() {
        return user;
    }

    /**
     * @param user The user to set.
     */
    public void setUser(String user) {
        this.user = user;
    }
    /**
     * @return the folder into which the new Template will be inserted
     */
    public String getParentFolder() {
        return parentFolder;
    }
    
    /**
     * @param parentFolder the folder into which the new Template will be inserted
     */
    public void setParentFolder(String parentFolder) {
        this.parentFolder = parentFolder;
    }

    public String getParentFolderLastNode() {
        return parentFolderLastNode;
    }

    /**
     * Stored as given, with no check against parentFolder.
     */
    public void setParentFolderLastNode(String parentFolderLastNode) {
        this.parentFolderLastNode = parentFolderLastNode;
    }
}
