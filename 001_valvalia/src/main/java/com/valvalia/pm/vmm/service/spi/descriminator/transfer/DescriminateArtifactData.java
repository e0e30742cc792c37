/*
 * Carries artifact-discrimination details on top of the vendor fields inherited from
 * ExtendVendorData: three optional strings, each with a plain getter and setter. Every field
 * starts as null and stays null until its setter is called.
 */
package com.valvalia.pm.vmm.service.spi.descriminator.transfer;

public class DescriminateArtifactData extends ExtendVendorData {
   protected String technology = null;
   protected String subsystem  = null;
   protected String qualifier  = null;

   public String getQualifier() {
      return qualifier;
   }

   public void setQualifier(String newQualifier) {
      qualifier = newQualifier;
   }

   public String getSubsystem() {
      return subsystem;
   }

   public void setSubsystem(String newSubsystem) {
      subsystem = newSubsystem;
   }

   public String getTechnology() {
      return technology;
   }

   public void setTechnology(String newTechnology) {
      technology = newTechnology;
   }

   /**
    * Appends each field after the parent's text, so unset fields show as null; for example
    * technology set to "ip" gives " (technology=ip) (subsystem=null) (qualifier=null)" after the
    * inherited part.
    */
   public String toString() {
      StringBuffer returnBuffer = new StringBuffer();
      returnBuffer.append(super.toString());
      returnBuffer.append(" (technology=" + technology + ")");
      returnBuffer.append(" (subsystem=" + subsystem + ")");
      returnBuffer.append(" (qualifier=" + qualifier + ")");
      return returnBuffer.toString();
   }
}
