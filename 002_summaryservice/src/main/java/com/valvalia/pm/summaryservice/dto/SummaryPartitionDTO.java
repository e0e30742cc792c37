package com.valvalia.pm.summaryservice.dto;

public class SummaryPartitionDTO {
    private char partitionSize;

    private String summaryName;

    /**
     * @return Returns the partitionSize.
     */
    public char getPartitionSize() {
        return partitionSize;
    }

    /**
     * @param partitionSize The partitionSize to set.
     */
    public void setPartitionSize(char partitionSize) {
        this.partitionSize = partitionSize;
    }

    /**
     * @return Returns the summaryName.
     */
    public String getSummaryName() {
        return summaryName;
    }

    /**
     * @param summaryName The summaryName to set.
     */
    public void setSummaryName(String summaryName) {
        this.summaryName = summaryName;
    }

}
