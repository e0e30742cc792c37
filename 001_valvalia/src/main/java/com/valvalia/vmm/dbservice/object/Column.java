package com.valvalia.vmm.dbservice.object;

import com.comnitel.log.manager.LoggingManager;
import com.comnitel.log.spi.CTLogger;

/**
 * represents a column within a relation
 */
public abstract class Column implements DBObject
{
   private static CTLogger logger = LoggingManager.getLogger(Column.class); 

   protected final Relation relation;
   
   protected OracleID id;
   protected String aggregator;

   private boolean is_null_ok = true;


   /**
    * adds a column to defined relation. Note, this constructor registers 
    * itself with the defined relation.
    * 
    * @param relation -- table to associate with column
    */
   public Column(Relation relation)
   {
      // The constructor registers the column with its relation, so constructing a Column always
      // adds it; the relation must not be null.
      this.relation = relation;
      this.relation.columns.addColumn(this); 
   }
   

   /**
    * marks this column as part of the relation primary key
    * 
    * @return primary key
    */
   public Key addToPrimaryKey()
   {
      // Primary key columns are forced NOT NULL, overriding any earlier setNullOk(true).
      relation.primaryKey.addColumn(this);

      is_null_ok = false;
      return relation.primaryKey;
   }
   
   /**
    * marks this column as part of a single column relation unique constraint.
    * The uniqueString is used to identify this uniqueness constraint so that subsequent
    * use of this identifier in a column definition adds the column to the 
    * specified uniqueness constraint. 
    * 
    * @param uniqueString
    *    identifier for uniqueness constraint
    */
   public void unique(String uniqueString)
   {
      // Columns passing the same identifier share one unique key, giving a multi-column
      // constraint.
      Key key = relation.getKey(uniqueString);
      key.addColumn(this);
   }
   
   /**
    * marks this column as part of a unique constraint. 
    */
   public void unique()
   {
      // Each call takes a fresh key, so the column forms its own single-column constraint.
      Key key = relation.getNextKey();
      key.addColumn(this);
   }

   
   /**
    * creates an index on the defined set of columns
    * 
    * @param unique
    *    true to make the index unique
    * @return index
    */
   public Index index(boolean unique)
   {
      Index index = relation.getIndex(unique);
      index.addColumn(this);
      return index;      
   }
   
   public void setNullOk(boolean is_null_ok)
   {
      this.is_null_ok = is_null_ok;
   }

   
   public void setName(String name)
   {
      if (name == null)
      {
         throw new IllegalArgumentException("Column name cannot be null");
      }
      
      // Checked before the id is assigned; renaming a column to its current name therefore fails
      // as a duplicate.
      boolean exists = relation.hasColumn(name);
      if (exists == true)
      {
         throw new IllegalArgumentException("Duplicate column name: " + name);
      }

      id = new OracleID(name);
   }
   
   
   /**
    * accessor for column identifier
    * 
    * @return column identifier
    */
   public OracleID getID()
   {
      return id;
   }

   
   /**
    * Requires a name; with id null this throws. Example output: "QTY NUMBER(10) NOT NULL DEFAULT
    * 0". Nullable columns still get an explicit " NULL".
    */
   public String  getDDL()
   {
      StringBuffer buffer = new StringBuffer();
      buffer.append(id.getName());
      buffer.append(" "); buffer.append(getTypeDDL());

      if (is_null_ok == false)
      {
         buffer.append(" NOT");
      }
      
      buffer.append(" NULL");
      
      String defaultValue = getDefault();
      if (defaultValue != null)
      {
         buffer.append(" DEFAULT ");
         buffer.append(defaultValue);
      }

      return buffer.toString();
   }

   /**
    * @return column DDL
    */
   protected abstract String getTypeDDL();
   

   /**
    * @return column default value DDL
    */
   protected abstract String getDefault();

   
   public abstract  String format(Object value);


   public String toString()
   {
      return getDDL();
   }

   
   abstract Column copyToRelation(Relation relation);
      
   /**
    * copies common column parameters
    * 
    * @param column
    *    column to which parameters are copied
    */
   protected Column copyCommon(Column column)
   {
      // Copies the id object itself, so a copied column keeps its name without passing the
      // duplicate check in setName.
      column.is_null_ok = is_null_ok;
      column.id = id;
      
      return column;
   }

   public boolean isValid() 
   {
      return (id != null);
   }
   
   public String getAggregator()
   {
      return aggregator;
   }

   public void setAggregator(String aggregator)
   {
      this.aggregator = aggregator;
   }


   public boolean is_null_ok()
   {
      return is_null_ok;
   }

}
