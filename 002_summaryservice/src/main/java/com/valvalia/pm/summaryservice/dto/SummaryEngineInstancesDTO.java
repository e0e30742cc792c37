package com.valvalia.pm.summaryservice.dto;

/**
 * Holds the number of summary engine instances.
 */
public class SummaryEngineInstancesDTO {

    /**
     * A constant public field, so every instance reports the same id and it has no setter.
     */
    public final String var_id = "NumberSummaryInstance";

    /**
     * -1 means the value has not been set yet. The field is public, so it can also be written
     * directly without the setter.
     */
    public int numOfInstance = -1;

    /**
     * Getter Function.
     * @return return numbers of instance
     */
    public int getNumOfInstance() {
        return numOfInstance;
    }

    /**
     * Setter Function.
     * @param numOfInstance set numbers of instance.
     */
    public void setNumOfInstance(int numOfInstance) {
        this.numOfInstance = numOfInstance;
    }

    /**
     * Getter function.
     * @return return variable id.
     */
    public String getVar_id() {
        return var_id;
    }

}
