package com.valvalia.pm.vmm.service.dictionary;

import com.comnitel.log.manager.LoggingManager;
import com.comnitel.log.spi.CTLogger;
import com.valvalia.pm.vmm.common.MessageCodes;
import com.valvalia.pm.vmm.exception.VMMException;
import com.valvalia.vmm.dbservice.object.DateColumn;
import com.valvalia.vmm.dbservice.object.RangePartitionStrategy;
import com.valvalia.vmm.dbservice.object.Relation;
import com.watchmark.common.util.WmSqlUtil;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * <p>Defines the range partitions for
 *  time series, physical traffic tables, and
 *  registers the tables for partition
 *  maintenance through
 *  {@code pkg_tpdeploy.insert_part_maint}.</p>
 */
public class TimeSeriesPartitioningTemplate {

  /**
   * SimpleDateFormat keeps mutable state, so this per-instance formatter is not safe to share
   * across threads calling applyTemplate on the same template. Partition names come out as "P"
   * plus ten digits, e.g. P2024010100.
   */
  private final DateFormat      nameFormat = new SimpleDateFormat("yyyyMMddHH");

  // begin pkg_tpdeploy.insert_part_maint(p_table_name => ..., etc.
  private final static String    ADD_PART_TABLES_ENTRY =
              "begin pkg_tpdeploy.insert_part_maint(?, ?, ?, ?, ?, ?, ?, ?, ?); end;";

  private final String                tableType;
  private final String                addSProc;

  /**
   * These four fields have no defaults: applyTemplate and addPartTableEntry need
   * setPartitioningRate and setFuturePart called first, or they fail on a null Rate.
   */
  private Rate                        partitioningRate;
  private int                         futurePart;
  private Rate                        partPeriod;
  private Date                        start;

  private int                         pastPart;
  private int                         dataPart;
  private final String                analyzeMask;




  protected static CTLogger    logger = LoggingManager.getLogger(TimeSeriesPartitioningTemplate.class);

  /**
   * Constructor.
   * @param tableType the 'type' of the table being partitioned.
   * @param addSProc the name of the stored procedure passed
   *   along with the partition maintenance entry of this table.
   */
  public TimeSeriesPartitioningTemplate( String tableType,
                                         String addSProc) {
    this.tableType = tableType;
    this.addSProc = addSProc;

    // Default counts sent as the data and past partition counts; setDataPart and setPastPart can
    // override them before registration.
    this.pastPart = 5;
    this.dataPart = 5;
    analyzeMask = "0101010";

    
    // Formatting and re-parsing with a day-only pattern truncates the current time to local
    // midnight, so partition boundaries line up with day starts.
    Date dt = new Date();
    DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
    String dateStr = dateFormat.format(dt);

    try {
      this.start = dateFormat.parse(dateStr);

    } catch (ParseException e) {
      // the date was produced by the same format, so parsing cannot fail
    }
  }

  /**
   * Sets the partition rate.
   * @param rate the partitioning rate.
   */
  public void setPartitioningRate(Rate rate) {
    this.partitioningRate = rate;
  }

  /**
   * Sets the number of future partitions and
   * the future period.
   * @param futurePart the number of future partitions.
   * @param partPeriod  the period for each partition.
   */
  public void setFuturePart(int futurePart, Rate partPeriod) {
    this.futurePart = futurePart;
    this.partPeriod = partPeriod;
  }

  /**
   * Apply this template to the relation.
   * @param relation the relation to partition.
   */
  public void applyTemplate(Relation relation) {
    DateColumn tstamp = new DateColumn(relation);
    tstamp.setName("TSTAMP");
    tstamp.addToPrimaryKey();

    RangePartitionStrategy strategy = tstamp.partitionByRange();

    // The end is futurePart periods of partPeriod after start; partitions are generated until this
    // bound is reached.
    Calendar end = GregorianCalendar.getInstance();
    end.setTime(start);

    partPeriod.increment(end, futurePart);

    Calendar current = GregorianCalendar.getInstance();
    current.setTime(start);

    // Each partition is named after its lower bound but gets the next boundary as its limit, so
    // the name is taken before current is advanced. If futurePart is zero or less, end is not
    // after start and no partition is added. The last partition may run past end when
    // partitioningRate does not divide the span evenly.
    while(current.before(end)) {
      StringBuffer nameBuf = new StringBuffer("P");

      nameBuf.append(nameFormat.format(current.getTime()));
      String name = nameBuf.toString();

      partitioningRate.increment(current, 1);
      strategy.addPartition(name, current.getTime());
    }
  }

  /**
   * Registers this relation for partition maintenance.
   * @param relation the relation which is being partitioned.
   * @param dmlConnection the connection used to perform the DMLs.
   * @throws VMMException if an error occurs.
   */
  public void addPartTableEntry(Relation relation, Connection dmlConnection)
         throws VMMException {
    if(relation == null) {
      throw new VMMException(getClass() + "#addPartTableEnty: the specified relation is null");
    }

    // Only a null tablespace is rejected here; the message prints the null value.
    if(relation.getTablespace() == null) {
      throw new VMMException(getClass() + "#addPartTableEnty: the specified relation " +
                             relation.getID() + " does not have a valid tablespace: " +
                             relation.getTablespace());
    }

    CallableStatement stmt = null;
    String relationName = relation.getID().getName();
    try {
      // Parameter order must match the nine placeholders of insert_part_maint; partPeriod is sent
      // as its text form, so it must be set before this call.
      stmt = dmlConnection.prepareCall(ADD_PART_TABLES_ENTRY);
      stmt.setString(1, relationName);
      stmt.setString(2, relation.getTablespace());
      stmt.setString(3, partPeriod.toString());
      stmt.setInt(4, dataPart);
      stmt.setInt(5, pastPart);
      stmt.setInt(6, futurePart);
      stmt.setString(7, analyzeMask);
      stmt.setString(8, addSProc);
      stmt.setString(9, tableType);

      stmt.execute();
    } catch(SQLException sqle) {
      logger.error(MessageCodes.SQL_EXCEPTION_CODE,
                   new Object[] {new Integer(sqle.getErrorCode()),
                                 sqle.getMessage(), 
                                 ADD_PART_TABLES_ENTRY,
                                 relationName});
      // The SQL error is logged with its code and the relation name before being wrapped; the
      // statement is closed in every case.
      throw new VMMException(sqle);
    } finally {
      WmSqlUtil.close(stmt);
    }
  }
  public void setPastPart(int value){
	    this.pastPart=value;
  }
  public void setDataPart(int value){
	    this.dataPart=value;
}
}
