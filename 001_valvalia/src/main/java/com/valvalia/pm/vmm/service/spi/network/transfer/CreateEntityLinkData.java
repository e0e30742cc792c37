/*
 * Carries the data for creating a link between a parent and a child entity, with a label, parse
 * key and context. The context can be set directly; if it never was, getContext builds it on each
 * call from the descriminator fields inherited from DescriminateArtifactData.
 */
package com.valvalia.pm.vmm.service.spi.network.transfer;

import com.valvalia.pm.vmm.service.spi.descriminator.transfer.DescriminateArtifactData;
import com.valvalia.util.Joiner;

import java.util.ArrayList;
import java.util.List;

public class CreateEntityLinkData extends DescriminateArtifactData {

	private String label ;
	private String parent ;
	private String parseKey ;
	private String child;
	private String context;
	
	public String getLabel() {
		return label;
	}
	
	public void setLabel(String label) {
		this.label = label;
	}
	
	public String getParent() {
		return parent;
	}
	
	public void setParent(String parent) {
		// A parent named "Root" in any letter case is skipped, so the field keeps its earlier
		// value, which is null if it was never set.
		if (!"Root".equalsIgnoreCase(parent))
			this.parent = parent;
	}
	public String getParseKey() {
		return parseKey;
	}
	
	public void setParseKey(String parseKey) {
		this.parseKey = parseKey;
	}
	
	public void setChild(String name)
	{
		this.child = name;
	}
	
	public void setContext(String name)
	{
		this.context = name;		
	}
	
	public String getContext()
	{
		if (this.context != null)
		{
			return this.context;
		} else {
			// construct the context from the descriminators.
    		List descriminators = new ArrayList();
    		// Only non-null descriminators are collected, in vendor, technology, subsystem,
    		// qualifier order, and then handed to a Joiner built with "_".
    		if (vendor != null)
    		{
    			descriminators.add(vendor);
    		}
    		if (technology!= null)
    		{
    			descriminators.add(technology);
    		}
    		if (subsystem != null)
    		{
    			descriminators.add(subsystem);
    		}
    		if (qualifier != null)
    		{
    			descriminators.add(qualifier);
    		}
    		Joiner joiner = new Joiner("_");
    		return joiner.join(descriminators);
		}	
	}	
	
	/**
	 * @return the child
	 */
	public String getChild()
	{
		return child;
	}	
	
	public String toString()
	{
        StringBuffer buffer = new StringBuffer();
        
        buffer.append("[ ");
        buffer.append("(child="+child+") ");
        buffer.append("(parent="+parent + ") ");
        // Prints the context field itself, so a context that getContext derives from
        // descriminators shows here as null.
        buffer.append("(context= "+context+") ");
        buffer.append(super.toString());
        buffer.append("(label=" + label + ") ");
        buffer.append("(parseKey=" + parseKey + ") ");
        buffer.append(" ]");
        
        return buffer.toString();        
	}
}
