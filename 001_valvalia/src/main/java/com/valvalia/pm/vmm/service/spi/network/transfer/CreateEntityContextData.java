package com.valvalia.pm.vmm.service.spi.network.transfer;

/**
 * Transfer data describing an entity context to be created: its name and usage.
 */
public class CreateEntityContextData {

    private String name = null;
    private String use = null;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUse() {
        return use;
    }

    public void setUse(String use) {
        this.use = use;
    }

    /**
     * The use field is printed under the label "usage", and unset fields appear as null.
     */
    public String toString() {
        return "[ (name, " + name + ") (usage, " + use + ") ]";
    }
}
