/*
 * Base for busy-hour tables derived from a parent table. The constructor copies the parent's
 * primary key name, datatype and length. The rate sets the reported frequency, and daily is used
 * when the rate is null. These tables always report themselves as time series.
 */
package com.valvalia.pm.vmm.service.spi.dictionary.model;

import com.valvalia.pm.vmm.service.dictionary.Rate;

public abstract class AbstractBusyHourTableData extends TableData {
   private Rate rate;

   public Rate getRate() {
      return this.rate;
   }

   public void setRate(Rate rate) {
      this.rate = rate;
   }

   @Override
   public String getFrequency() {
      if (this.rate == null) {
         // no rate specified: fall back to daily
         return Rate.daily.getText();
      }
      return this.rate.getText();
   }

   @Override
   public boolean isTimeSeries() {
      return true;
   }

   /**
    * Cuts replaceWhat only when it ends source, but appends replaceWith either way:
    * ("X_RAW","_RAW","_BH") gives "X_BH", and ("X","_RAW","_BH") also gives "X_BH".
    */
   protected static String replaceSuffix(String source, String replaceWhat, String replaceWith) {
      int ndx = source.length();
      if (source.endsWith(replaceWhat)) {
         ndx -= replaceWhat.length();
      }

      return new StringBuffer().append(source.substring(0, ndx)).append(replaceWith).toString();

   }

   public AbstractBusyHourTableData(TableData parentTable, Rate rate) {
      this.rate = rate;

      // set pk info equals to parent's pk
      setPrimaryKey(parentTable.getPrimaryKey());
      setPkey_datatype(parentTable.getPkey_datatype());
      setPkey_length(parentTable.getPrimaryKeyLength());
   }

	private String tablespace = null;

	public String getTablespace() {
		return this.tablespace;
	}

	public void setTablespace(String tablespace) {
		this.tablespace = tablespace;
	}
}
