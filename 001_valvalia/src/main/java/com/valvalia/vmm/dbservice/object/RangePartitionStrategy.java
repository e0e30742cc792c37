package com.valvalia.vmm.dbservice.object;

/**
 * A range partition strategy.
 * 
 */
public class RangePartitionStrategy extends PartitionStrategy
{
  /**
   * Implementation of Partition
   * 
   * @see com.valvalia.vmm.dbservice.object.PartitionStrategy.Partition
   */
  class RangePartition extends PartitionStrategy.Partition
  {
    // ----------------------------------------------------------------------
    // member data
    // ----------------------------------------------------------------------
    
    /** String representation of max */
    private final Object max;

    // ----------------------------------------------------------------------
    // constructor, initializer, setters and getters
    // ----------------------------------------------------------------------
    
    /** Create a new range partition */
    RangePartition(String name, Object max)
    {
      super(name);
      // The bound is formatted at construction by the column's format method, so a column that
      // returns null makes the partition invalid.
      this.max = RangePartitionStrategy.this.column.format(max);
    }

    /** Returns DDL snippet */
    public String getCriteriaDDL()
    {
      return "values less than (" + max + ")";
    }

    /** Return true if this is valid */
    public boolean isValid()
    {
      return max != null;
    }
  }

  /** Create a new range partition strategy for column */
  RangePartitionStrategy(Relation relation, Column column)
  {
    // The partitioning keyword "RANGE" is passed to the base class.
    super(relation, column, "RANGE");
  }

  /** Add a partition to this table */
  public void addPartition(String name, Object max)
  {
    super.addPartition(new RangePartition(name, max));
  }
}
