/*
 * Holds a ruleset id and an error action setting kept as a list of comma-split tokens; a missing
 * or empty setting falls back to "1,1", both when it is set and when it is read back.
 */
package com.valvalia.pm.vmm.lcm.model;

import java.util.ArrayList;
import java.util.List;

public class LoaderConfiguration {
   private int rulesetID = -1;
   private ArrayList errorActionTypeList = null;
   private static String DEFAULT_ERROR_ACTION_TYPE = "1,1";

   public void setRulesetID(int rulesetID) {
      this.rulesetID = rulesetID;
   }

   public int getRulesetID() {
      return (this.rulesetID);
   }

   /**
    * Splitting drops trailing empty tokens, so "2,3,4" gives three entries, "2," gives one and ","
    * gives none.
    */
   public void setErrorActionType(String errActionType) {
      if ((null == errActionType) || (0 == errActionType.length())) {
         errActionType = DEFAULT_ERROR_ACTION_TYPE;
      }
   
      String [] errorActions = errActionType.split(",");
      errorActionTypeList = new ArrayList(errorActions.length);
      for (int i=0; i < errorActions.length; i++) {
         errorActionTypeList.add(errorActions[i]);
      }
   }

   public List getErrorActionTypeList() {
      return (errorActionTypeList);
   }
   
   /**
    * Rebuilds the string from the first two tokens only: ["2","3","4"] gives "2,3", a single "5"
    * is doubled to "5,5", and an empty list yields the default.
    */
   public String getErrorActionType() {
      if ((null == errorActionTypeList) || (0 == errorActionTypeList.size())) {
         return (DEFAULT_ERROR_ACTION_TYPE);
      }
      
      StringBuffer sb = new StringBuffer();
      sb.append(errorActionTypeList.get(0)).append(",");
      if (errorActionTypeList.size() == 1) {
        sb.append(errorActionTypeList.get(0));
      } else {
        sb.append(errorActionTypeList.get(1));
      }
      return sb.toString();
   }

   public String toString() {
    return new StringBuffer().append("RulesetID=").append(rulesetID).append(", ErrorActionType=")
         .append(errorActionTypeList).toString();
   }
}
