package com.valvalia.vmm.dbservice.object;

import com.watchmark.common.util.Digester;

public class Index extends Cols implements DBObject
{
   static final long serialVersionUID = 1344844706976055600L;
   private final boolean unique;

   private OracleID id;

   private String tablespace;


   public Index(Relation relation, boolean unique)
   {
      super(relation);
      this.unique = unique;

      // Defaults to the relation's tablespace; getDDL uses it again if this is later set to null.
      this.tablespace = relation.tablespace;
   }


   public void setName(String name)
   {
      if (name == null)
      {
         throw new IllegalArgumentException("Index name cannot be null");
      }

      id = new OracleID(name);
   }


   public String getUniqueName()
   {
      return getUniqueName((String)null);
   }

   /** 
    * Attempts to return a unique name for this index, built from the relation name,
    * the suffix and a digest of the column names.
    * 
    * @param suffix - The suffix for this index name unless specified it will default to underscore.
	*
	* @return The actual index name. 
	*/
	public String getUniqueName(String suffix)
   {
      String base = relation.getID().getName();

      Digester digester = new Digester();
      digester.accumulate(getNames());

	  // Example: relation ORDERS with no suffix gives "ORDERS_" plus a hex digest of the column
	  // list. The same columns in the same order always give the same name. Changing the order
	  // changes the name.
	  String idx_name = base + (suffix != null ? suffix : "_") + digester.get16BitDigestHex();

      // Passing it through OracleID upper-cases it; length is not reduced, so a long relation name
      // can exceed 30 characters.
      return (new OracleID(idx_name)).getName();
   }


   public void setTableSpace(String tablespace)
   {
      this.tablespace = tablespace;
   }


   public OracleID getID()
   {
      return id;
   }


   public String getDDL()
   {
      if (isValid() == false)
      {
         throw new IllegalArgumentException("index is invalid");
      }

      OracleID table = relation.getID();
      if (tablespace == null)
      {
         tablespace = relation.tablespace;
      }

      StringBuffer buffer = new StringBuffer();
      buffer.append("\ncreate ");
      buffer.append(unique ? "unique index " : "index ");

      // The DDL uses the derived name, not a name set through setName.
      buffer.append(getUniqueName());
      buffer.append(" on ");
      buffer.append(table.getName());
      buffer.append(" ("); buffer.append(getNames()); buffer.append(")"); 

      if (tablespace != null)
      {
         buffer.append(" tablespace "); buffer.append(tablespace);
      }

      return buffer.toString();
   }


   public void addColumn(Column column)
   {
      super.addColumn(column);
      // Called on every column added, so the relation receives this index once per column and must
      // tolerate repeats.
      relation.addIndex(this);
   }
}
