/*
 * Date column type: reports DATE as its SQL type with no default, hands range partitioning to its
 * relation keyed on itself, and writes values as TO_DATE literals.
 */
package com.valvalia.vmm.dbservice.object;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Relation configuration "date" column.
 * 
 */
public class DateColumn extends Column
{
  // ----------------------------------------------------------------------
  // constructor, initializer, setters and getters
  // ----------------------------------------------------------------------
  
  public DateColumn(Relation relation)
  {
    super(relation);
  }

  protected String getTypeDDL()
  {
    return "DATE";
  }

  protected String getDefault()
  {
    return null;
  }

  public RangePartitionStrategy partitionByRange()
  {
    return relation.partitionByRange(this);
  }

  public String format(Object obj)
  {
    // The Java pattern and the SQL mask below describe the same layout, so changing one means
    // changing the other; a non-Date argument fails the cast.
    DateFormat format = new SimpleDateFormat("yyyyMMdd HHmmss");
    StringBuffer buffer = new StringBuffer();
    buffer.append("TO_DATE('");
    buffer.append(format.format((Date) obj));
    buffer.append("', 'yyyymmdd HH24MISS')");
    return buffer.toString();
  }

  Column copyToRelation(Relation relation)
  {
    return super.copyCommon(new DateColumn(relation));
  }
}
