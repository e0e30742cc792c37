package com.valvalia.vmm.dbservice.object;

/**
 * Oracle identifier. The ID has to follow Oracle database object naming constraints, in particular the name cannot be longer than 30 characters.
 *<br/>
 * If name constraints are followed, then the name DDL is appended to the specified DDL statement, otherwise the name DDL fragment is not appended. <br/>
 * In both cases the statement is part of a CREATE statement
 */
public class OracleID
{
    public static final int MAX_LEN = 30;
    private static final String ANNONYMOUS = "ANNONYMOUS";


   private final String id; 
   private final boolean annonymous;

   /**
    * Shared static counter without synchronization; generated names are ANNONYMOUS0, ANNONYMOUS1
    * and so on.
    */
   private static int next = 0;


   OracleID(String id)
   {
      if (id == null)
      {
         id = ANNONYMOUS + next++;
      }
        
        // Validity is tested before upper-casing; names over 30 characters, or starting with
        // ANNONYMOUS, are kept but marked anonymous.
        annonymous = !isValid(id);
        this.id = id.toUpperCase();
   }

   
   /**
    * Returns the appropriate name value based on the SQL name limits defined by Oracle.
    * 
    * @return the appropriate name value based on the SQL name limits defined by Oracle.
    */
   public String getName()
   {
      return id;
   }


    /**
     * Returns the DDL representation of this identifier. If the identifier is annonymous it returns a zero length String.
     * <p>
     * This method prepends the specified keyword to the return value. i.e. if the specified keyword is "unique key"
     * then the return value will be "unique key &lt;id&gt;".
     * </p>
     *
     * @param keyword  SQL Keywords.
     * @return the DDL representation of this identifier.
     */
    String getDDL(String keyword)
    {
        // An anonymous id contributes nothing, so the statement is created without a named clause.
        if (annonymous)
        return "";
        else
        return keyword + " " + id + " ";
    }


   public boolean equals(Object o)
   {
      // A non-OracleID argument throws ClassCastException instead of returning false.
      OracleID that = (OracleID)o;

      return that != null && id.equals(that.id);
   }

   
   public int hashCode()
   {
      return id.hashCode();
   }

           
   /**
    * @see java.lang.Object#toString()
    */
   public String toString()
   {
      return id;
   }

   
   public boolean isAnnonymous()
   {
      return annonymous;
   }

    /**
     * Returns false rather than throwing for long names; only null or empty input throws.
     */
    public static boolean isValid(String id) throws IllegalArgumentException
    {
        boolean result = false;

        if (id == null || id.length() == 0)
            throw new IllegalArgumentException(
                    "OracleID#isValid: the specified name value cannot be null or empty");

        // must adhere to the 30 character limit imposed by SQL Oracle.
        if (id.length() <= MAX_LEN && ! id.startsWith(ANNONYMOUS))
            result = true;

        return result;
    }
}
