package com.valvalia.vmm.dbservice.object;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Partitioning of a relation on one column; gives the partitioning clause of CREATE TABLE.
 */
public abstract class PartitionStrategy implements DBObject
{
  /**
   * One partition; subclasses give its bound.
   */
  public abstract class Partition implements DBObject
  {
    private final OracleID id;

    protected Partition(String name)
    {
      this.id = new OracleID(name);
    }

    /** @return the bound of the partition, e.g. "values less than (...)" */
    public abstract String getCriteriaDDL();

    public abstract boolean isValid();

    public String getDDL()
    {
      // An invalid partition makes the whole clause fail rather than be skipped, so no partial DDL
      // is returned.
      if (isValid() == false)
      {
        throw new IllegalArgumentException("partition " + id + " is invalid");
      }
      return "partition " + id.getName() + " " + getCriteriaDDL();
    }
  }

  protected final Relation relation;
  protected final Column column;
  private final String type;
  /**
   * Holds Partition objects in the order added, which is their order in the clause.
   */
  private final List partitions = new ArrayList();

  protected PartitionStrategy(Relation relation, Column column, String type)
  {
    this.relation = relation;
    this.column = column;
    this.type = type;
  }

  /** Adds a partition, in order; it is also listed in the relation's partitions. */
  protected void addPartition(Partition partition)
  {
    partitions.add(partition);
    // The same object goes into both lists. Removing it from one does not remove it from the
    // other.
    relation.getPartitions().add(partition);
  }

  /**
   * Example: "\npartition by RANGE (TSTAMP)\n(\npartition P1 values less than (...),\npartition
   * P2 values less than (...)\n)\n". Without partitions the clause is a single new line.
   */
  public String getDDL()
  {
    if (partitions.isEmpty())
    {
      return "\n";
    }

    StringBuffer buffer = new StringBuffer();
    buffer.append("\npartition by ").append(type);
    buffer.append(" (").append(column.getID().getName()).append(")\n(\n");

    for (Iterator it = partitions.iterator(); it.hasNext();)
    {
      buffer.append(((Partition) it.next()).getDDL());
      // Every partition but the last gets a trailing comma, and the closing parenthesis goes on
      // its own line.
      buffer.append(it.hasNext() ? ",\n" : "\n");
    }

    buffer.append(")\n");
    return buffer.toString();
  }
}
