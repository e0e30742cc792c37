/*
 * Declares a checked exception under VMMException that adds no state; each of its three
 * constructors hands its arguments to the matching superclass constructor.
 */
package com.valvalia.pm.vmm.exception;

public class PatchConfigurationException extends VMMException{

   protected static final long serialVersionUID = 1L;

   public PatchConfigurationException(){
      super();
   }
   public PatchConfigurationException(String msg){
      super(msg);
   }
   public PatchConfigurationException(String message,
         Exception e){
      super(message, e);
   }
}
