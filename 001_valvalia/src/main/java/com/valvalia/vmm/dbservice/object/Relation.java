package com.valvalia.vmm.dbservice.object;

import com.valvalia.vmm.dbservice.exception.DBServiceException;
import com.valvalia.vmm.dbservice.template.AddNewColumnsTemplate;
import com.valvalia.vmm.dbservice.template.CreateTableTemplate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * An object that represents a db relation.  It can represent
 * a table, index-organized-table, etc.
 *
 */
public class Relation implements DBObject {

    /**
     * A container for Alter operations.
     *
     */
    public interface Alter {

	/**
	 * Determine if the specified column exists in the Relation
	 * being altered.
	 *
	 */         
	public boolean isPresent(String name) throws DBServiceException ;

    } // alter

    /* ------------------------------------------------------------------------ */

    protected final OracleID        id ;
    protected final Cols            columns ;
    private   final Map             indexes          ;
    private   final Map             triggers         ;
    private   final Map             constraints      ;
    private   final List            partitions       ;
    protected       String          tablespace       = null ;
    protected       PartitionStrategy partitionStrategy = null ;
    protected       Key             primaryKey       ;

    public Relation(String name)
        throws IllegalArgumentException {

	// The name must be non-empty because it becomes the relation's identifier and the stem of
	// every generated constraint and index name.
	if (name == null || name.length() == 0)
	    throw new IllegalArgumentException(getClass() + "#constructor: " +
					       "the specified name cannot be null or empty");

	this.id = new OracleID(name);
	this.columns     = new Cols(this) ;
	this.indexes     = new HashMap()  ;
	this.triggers    = new HashMap()  ;
	this.constraints = new HashMap()  ;
	this.partitions  = new ArrayList();

	// The constraint map is still empty here, so this always yields the relation name plus "_PK".
	String id = getNextName(constraints, "_PK") ;

	// When the name fails the identifier check the key is created with a null name.
	this.primaryKey = new Key(this, (OracleID.isValid(name)) ? id : null) ;
    } // constructor

    /**
     * Get the primary key for this relation.
     *
     */
    public Key getPrimaryKey() { return primaryKey ; }

    /**
     * Get the next <b>Unique Key</b> for this relation.
     *
     */
    public Key getNextKey() {

	// Only names already registered through addConstraint count as taken; a key obtained but not
	// added does not reserve its name.
	String uniqname = getNextName(constraints, "_UK") ;
					
	return getKey(uniqname) ;
    } // getNextKey

    /**
     * Get the unique <code>Key</code> corresponding to the specified name.
     *
     * @see Key
     */
    public Key getKey(String name) {

	OracleID ref = new OracleID(name);

	// A new Key is returned when none is registered under this name; it is not stored here.
	Key key = (Key)this.constraints.get(ref);

	if (key == null)
	    key = new Key(this, name, false);

	return key ;
    } // getKey

    /**
     * Add the specified <code>Constraint</code> to this relation.
     *
     * @see Constraint
     */
    protected void addConstraint(Constraint constraint) {

	constraints.put(constraint.id, constraint);
    } // addConstraint

    /**
     * Rename a constraint.
     *
     */
    protected void renameConstraint(OracleID oldName, OracleID newName) {

	// When no constraint is registered under the old name nothing is added under the new one.
	Constraint constraint = (Constraint) this.constraints.remove(oldName);

	if (constraint != null)
	    this.constraints.put(newName, constraint);
    } // renameConstraint

    /**
     * Find the first name of the form relation name + suffix (then with 2, 3, ...
     * appended) that is not yet a key of the specified map.
     */
    protected String getNextName(Map map, String suffix) {
        
    	final String name = this.id.getName() ;
    	
        OracleID id = new OracleID(name + suffix) ;
        
        // Candidates run name+suffix, then name+suffix+"2", "3", and so on; for "ORDERS" and "_UK"
        // with "ORDERS_UK" taken, the result is "ORDERS_UK2". The loop ends only when a free name
        // is found.
        for(int i= 2 ;; i++) {
            // Lookup is by OracleID, so the maps passed in must be keyed by OracleID for taken
            // names to be seen.
            if(map.containsKey(id)) {
                id = new OracleID(name + suffix + (i)) ;
            }else {
                return id.getName() ;
            }
        }
        
    } // getNextName

    /**
     * Get the next available name for a <b>foreign key</b> belonging to
     * this relation.
     *
     */
    protected String getNextFKName() { return getNextName(constraints, "_FK") ; }

    /**
     * Get the next index for this relation.
     *
     */
    public Index getIndex(boolean unique) {

	// Index names follow the same suffix scheme with "_NDX", counted against registered indexes
	// only.
	String name = getNextName(indexes, "_NDX") ;

	return getIndex(name, unique) ;
    } // getIndex

    /**
     * Get the <code>Index</code> with the specified name, creating a new
     * one if none is found.
     *
     * @see Index
     */
    public Index getIndex(String name, boolean unique) {

	// addIndex stores indexes under their OracleID, so the lookup goes by OracleID too.
	Index index = (Index)indexes.get(new OracleID(name));

	if (index == null)
	    (index = new Index(this, unique)).setName(name);

	return index ;
    } // getIndex

    protected void addIndex(Index index) {

	this.indexes.put(index.getID(), index);
    } // addIndex

    protected void addTrigger(Trigger trigger) {

	this.triggers.put(trigger.getID(), trigger);
    } // addTrigger

    public OracleID getID() { return this.id ; }

    public void setTablespace(String ts)
        throws NullPointerException {

	// A non-empty "dev.framework" system property takes precedence over the argument, so the given
	// tablespace is ignored whenever it is set.
	String tmpTablespace = System.getProperty("dev.framework");
			
	if(tmpTablespace != null && tmpTablespace.length() != 0)
		this.tablespace = tmpTablespace;
	else
    this.tablespace = ts ;
    } // setTablespace

    protected RangePartitionStrategy partitionByRange(Column column) {

	// Replaces any earlier partition strategy; only one applies to the relation.
	this.partitionStrategy = new RangePartitionStrategy(this, column) ;

	return (RangePartitionStrategy) this.partitionStrategy ;
    } // partitionByRange

    /**
     * Generate the create table DDL for this relation.
     *
     */
    public String getDDL(CreateTableTemplate template) {

	// Returns null rather than DDL when the relation has no columns or any constraint is invalid.
	if (isValid() == false)     return null ;

	// The template gets a fresh parameter view onto this relation's current state before
	// expanding.
	template.setParameters(new CreateTableProperties());
	
	return template.expand() ;
    } // getDDL

    /**
     * Generate the create table DDL for this relation.
     *
     * @see CreateTableTemplate
     */
    public String getDDL() {

	if (isValid() == false)     return null ;

	final CreateTableTemplate template = new CreateTableTemplate();

	return getDDL(template);
    } // getDDL

    /**
     * Generate the Alter DDL for this relation.
     *
     * @see AddNewColumnsTemplate
     */
    public String getAlterDDL(Alter alter)
        throws DBServiceException {

	final AddNewColumnsTemplate template = new AddNewColumnsTemplate();
	final AddNewColumnProperties properties = new AddNewColumnProperties(alter);
    	// Returns null when every column already exists in the altered relation.
    	return properties.populate(template);
    } // getAlterDDL

    public boolean isValid() {

	boolean valid = true ;

	// The relation is valid only with an id, at least one column and every registered constraint
	// valid.
	valid = valid && this.id != null ;
	valid = valid && this.columns.size() > 0 ;

	Iterator it = this.constraints.values().iterator();
		
	while (it.hasNext()) {

	    Constraint constraint = (Constraint) it.next() ;

	    valid = valid && constraint.isValid() ;

	} // while ... constraints

	return valid ;
    } // isValid

    public String toString() { return this.id.toString() ; }

    /**
     * Returns the create table DDL for this relation.
     *
     */
    public String getSQL() {
	
	    return this.getDDL() ;
    } // getSQL

    /**
     * A simple expression template parameter handler.
     *
     */
    private class CreateTableProperties
        implements CreateTableTemplate.Properties {

	public List getColumns(Alter alter) { return Relation.this.columns; }

	public List getRelationalProperties() {

	    // Columns come first, then constraints, so the column definitions precede constraint
	    // clauses in the generated table body.
	    final List result = new DDLList() ;

	    result.addAll(Relation.this.columns);
	    result.addAll(Relation.this.constraints.values());

	    return result ;
	} // getRelationalProperties

	public String getTableName()  {

	    return Relation.this.id.getName() ;
	} // getTableName

	public String getTablespace()  {

	    return Relation.this.tablespace ;
	} // getTablespace

	public String getTablePartitioningClause() {

	    // An empty string leaves the partitioning slot of the template blank for unpartitioned
	    // relations.
	    return (Relation.this.partitionStrategy == null) ? ""
		:  Relation.this.partitionStrategy.getDDL() ;
	} // getTablePartitioningClause

    } // inner class CreateTableProperties

    /**
     * A simple parameter handler for the <code>AddNewColumnsTemplate</code>.
     *
     */
    private class AddNewColumnProperties implements com.valvalia.vmm.dbservice.template.AddNewColumnsTemplate.Properties {

	private final DDLList newColumns ;

	/**
	 * Initialize the properties for the Alter template expansion.
	 * Determine the list of columns to be created.
	 *
	 */
	public AddNewColumnProperties(Relation.Alter alter) throws DBServiceException {

	    int nCols = 0 ;

	    this.newColumns = new DDLList() ;

	    final Iterator it = Relation.this.columns.iterator() ;

	    while (it.hasNext()) {

		final Column col = (Column) it.next() ;

		// A column is added only when the Alter target reports it absent, by name.
		if (alter.isPresent(col.id.getName()) == false) {
		    this.newColumns.add(col);
		    nCols++;
		}
	    } // while ...

	} // constructor

	public List getNewColumns() { return this.newColumns ; }

    	/**
    	 * Generate the DDL template with the associated column collection.
    	 *
    	 */
    	String populate(AddNewColumnsTemplate template)
    	{
    		// An empty column list means nothing to alter, so no template is expanded.
    		if (this.newColumns.size() == 0)     return null ;
    		template.setProperties(this);
    		return template.expand();
    	} // populate
	
	public String getTableName()  {

	    return Relation.this.id.getName() ;
	} // getTableName
    } // inner class AddNewColumnProperties

    public String getTablespace() { return this.tablespace ; }

    /**
     * return true if the relation already has the column
     * */
    public boolean hasColumn(String name)
    { 
        return this.columns.hasColumn(name);
    } // hasColumn

    public Cols getCols() { return this.columns ; }

    public List getPartitions() { return this.partitions ; }
}
