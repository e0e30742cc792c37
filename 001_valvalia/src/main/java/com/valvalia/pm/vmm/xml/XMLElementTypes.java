/*
 * Holds the string and integer constants that name XML elements, attributes and coded values, plus
 * a set of integer service codes. It has no methods or state, and other code compares parsed names
 * and values against these fields. Many constants share the same text, for example "name",
 * "vendor", "frequency", "Parent" and "ROWSET". For those, the constant a caller picks only
 * documents which element is meant; at run time the value alone cannot tell them apart, and the
 * position in the XML being read decides.
 */
package com.valvalia.pm.vmm.xml;

public class XMLElementTypes
{
    /**
     * The processor in this package loads a file with exactly this name first and skips it,
     * ignoring case, when it lists the other .xml files. It writes "main.xml" as its own literal
     * instead of using this constant, so a change here must be matched there.
     */
    public static final String MAIN_XML = "main.xml";

    /**
     * Same text as MODULE_VENDOR, FILETYPE_VENDOR, LINK_VENDOR and REPTEMPLATEFIELD_VENDOR, so an
     * equality check against any one of them also matches the others.
     */
    public static final String DOCTYPE_VENDOR = "vendor";
    
    /**
     * Equal to ROWSET_ROWSET, so either constant matches the same root element name.
     */
    public static final String DOCTYPE_ROWSET = "ROWSET";
    public static final String VENDOR_VERSION = "version";
    public static final String VENDOR_COMPAT  = "compat";
    public static final String VENDOR_NAME  = "name";
    public static final String VENDOR_SHORT_NAME  = "short_name";
    public static final String MODULE_INFO = "ModuleInfo";
    public static final String MODULE = "Module";
    /**
     * MODULE_NAME and every other constant below that holds "name" are the same string; only the
     * element currently being read says which one applies.
     */
    public static final String MODULE_NAME = "name";
    public static final String MODULE_VENDOR_VERSION = "vendor_version";
    public static final String MODULE_VENDOR = "vendor";
    public static final String MODULE_TECH   = "technology";
    public static final String MODULE_TPM_VERSION = "techpack_version";
    
    public static final String MODULE_PREREQ = "Prerequisites";
    
    public static final String MODULE_REQUIRED_TPM = "RequiredModule";
    
    public static final String MODULE_MIN_REL = "min_release";
    /**
     * Same text as VALVALIA_RELEASE; the element being read tells the two apart.
     */
    public static final String MODULE_REQUIRED_TPM_REL = "release";
    
    
    public static final String VALVALIA_RELEASE = "release";
    
    public static final String VALVALIA_COMPATIBLE_RELEASE = "compatible_release";
    
    
    public static final String MODULE_SUBSYSTEM = "subsystem";
    public static final String MODULE_TECHPACK = "techpack";
    
    /**
     * One-letter field type codes. "E", "S" and "F" are also the DATATYPE_ENUM, DATATYPE_STRING
     * and DATATYPE_FLOAT codes, so a letter can only be read once it is known whether it came from
     * a field-type value or a data-type value.
     */
    public static final String FIELDTYPE_COLUMN = "C";
    public static final String FIELDTYPE_EXPR = "E";
    public static final String FIELDTYPE_STOREDPROC = "S";
    public static final String FIELDTYPE_USERDEFCALC = "U";
    public static final String FIELDTYPE_SQLTBLFUNC = "F";
    public static final String FIELDTYPE_EXTERNAL = "X";
    
    /**
     * Six int codes spaced 100 apart, from 100 to 600. Each value is distinct, so a switch or map
     * keyed on them keeps them apart, and any new code needs a value not already used here.
     */
    public static final int DESCRIMINATOR_SERVICE = 100;
    public static final int NETWORK_SERVICE = 200;
    public static final int DICTIONARY_SERVICE = 300;
    public static final int SYSTEM_SERVICE = 400;
    public static final int PM_SERVICE = 500;
    public static final int INVENTORY_SERVICE = 600;  
    
    /**
     * Among the one-letter codes in this class, only "I" and "D" are unique; "F", "S" and "E"
     * repeat FIELDTYPE codes.
     */
    public static final String DATATYPE_INT = "I";
    public static final String DATATYPE_FLOAT = "F";
    public static final String DATATYPE_STRING = "S";
    public static final String DATATYPE_ENUM = "E";
    public static final String DATATYPE_DATE = "D";
    
    /**
     * Mixed-case values. An equals check against them is case-sensitive, so "client" would not
     * match DATASRC_CLIENT.
     */
    public static final String DATASRC_CLIENT = "Client";
    public static final String DATASRC_TRAFFIC = "Traffic";
    
    /**
     * The values are the words "string" and "integer", not the column type names the constant
     * names suggest, and must be compared as such.
     */
    public static final String DB_TYPE_VARCHAR = "string";
    public static final String DB_TYPE_INTEGER = "integer";
    
    public static final String FREQ_DAILY = "daily";
    
    /**
     * Entity names mix capitalised element-style names such as "Entity_Desc" and "DefaultNameExpr"
     * with lower-case ones such as "name" and "localkeytype". Each must match the file's spelling
     * exactly.
     */
    public static final String ENTITY_TYPE          = "Entity";
    public static final String ENTITY_NAME          = "name";
    public static final String ENTITY_DEFNAMEEXPR   = "DefaultNameExpr";
    public static final String ENTITY_DESC          = "Entity_Desc";
    public static final String ENTITY_TABLE         = "Entity_Table";
    public static final String ENTITY_ORDEREXPR     = "EntityOrderExpr";
    public static final String ENTITY_ORDERNUM     = "EntityOrderNum";    
    public static final String ENTITY_GROUP     = "Group";

    public static final String ENTITY_IMAGEKEY      = "ImageKey";
    public static final String ENTITY_LABELEXPR     = "LabelExpr";
    public static final String ENTITY_LOCALKEYTYPE  = "localkeytype";
    public static final String ENTITY_REPNAMEEXPR   = "ReportNameExpr";
    public static final String ENTITY_REPNAMEHDR    = "ReportNameHeader";

    /**
     * ENTITYCONTEXT_PARENT has the same text, "Parent", as LINK_PARENT, and ENTITYCONTEXT_CONTEXT
     * the same "context" as DICTIONARY_CONTEXT.
     */
    public static final String ENTITYCONTEXT_TYPE   = "EntityContext";
    public static final String ENTITYCONTEXT_CONTEXT = "context";
    public static final String ENTITYCONTEXT_PARENT = "Parent";

    public static final String ENTITYCONTEXT_PARSEKEY = "ParseKey";
    public static final String ENTITYCONTEXT_LABEL   = "Label";

    public static final String ENTITYDICTIONARY_TYPE = "EntityDictionary";
    public static final String ENTITYDICTIONARY_FILE = "file";
    
    
    /**
     * FILETYPE_NAME and FILETYPE_TABLE_NAME are both "name", and FILETYPE_FREQUENCY equals
     * TABLEDEF_FREQ and ROW_SQLFUNCFREQ ("frequency"). Only the element being read separates them.
     */
    public static final String FILETYPE_TYPE = "FileType";
    public static final String FILETYPE_ENTITY_NAME = "Entity_Name";
    public static final String FILETYPE_DESCRIPTION = "File_Description";
    public static final String FILETYPE_EXTENSION = "File_Extension";
    public static final String FILETYPE_FREQUENCY = "frequency";
    public static final String FILETYPE_GENERATE_LOADER = "Generate_Loader";
    public static final String FILETYPE_MODULE_NAME = "Module_Name";
    public static final String FILETYPE_NAME = "name";
    public static final String FILETYPE_VENDOR = "vendor";
    public static final String FILETYPE_TABLE_ELEMENT = "Table";
    public static final String FILETYPE_TABLE_NAME = "name";
    
    /**
     * The primary and secondary key groups repeat "name", "datatype" and "length". The key element
     * being read, not the attribute name, tells which key a value belongs to.
     */
    public static final String TABLEDEF_TYPE = "TableDefinition";
    public static final String TABLEDEF_NAME = "name";
    public static final String TABLEDEF_TBLSPACE = "tablespace";
    public static final String TABLEDEF_TBLTYPE = "table_type";
    public static final String TABLEDEF_FILETYPE = "file_type";
    public static final String TABLEDEF_ISTIMESERIES = "is_time_series";
    public static final String TABLEDEF_FREQ = "frequency";
    /**
     * Same text "entityname" as REPORTTEMPLATE_ENTITYNAME, and it differs from
     * TABLEDEF_SECKEY_ENTITY_NAME below, which is just "entity".
     */
    public static final String TABLEDEF_ENTITYNAME = "entityname";
    public static final String TABLEDEF_MOCLASS = "mo_class";
    public static final String TABLEDEF_ACTSCEN = "activate_scenario";
    public static final String TABLEDEF_PRIMKEY_TYPE = "primary_key";
    public static final String TABLEDEF_PRIMKEY_NAME = "name";
    public static final String TABLEDEF_PRIMKEY_DATATYPE = "datatype";
    public static final String TABLEDEF_PRIMKEY_LEN = "length";
    
    public static final String TABLEDEF_SECKEY_TYPE =   "secondary_key";
    public static final String TABLEDEF_SECKEY_NAME =   "name";
    public static final String TABLEDEF_SECKEY_DATATYPE = "datatype";
    public static final String TABLEDEF_SECKEY_LEN =    "length";
    public static final String TABLEDEF_SECKEY_ENTITY_NAME = "entity";
    
    
    public static final String CONTEXT_TYPE         = "Context";
    public static final String CONTEXT_NAME         = "name";
    public static final String CONTEXT_USAGE        = "usage";
    
    /**
     * LINK_CHILD_NAME and LINK_PARENT_NAME are both "name". LINK_VENDOR, LINK_TECHNOLOGY and
     * LINK_SUBSYSTEM repeat the text of MODULE_VENDOR, MODULE_TECH and MODULE_SUBSYSTEM.
     */
    public static final String LINK_CHILD           = "Child";
    public static final String LINK_PARENT          = "Parent";
    public static final String LINK_CHILD_NAME      = "name";
    public static final String LINK_PARENT_NAME     = "name";
    public static final String LINK_VENDOR          = "vendor";
    public static final String LINK_TECHNOLOGY      = "technology";
    public static final String LINK_SUBSYSTEM       = "subsystem";
    public static final String LINK_QUALIFIER       = "qualifier";
    
    /**
     * FIELDGROUP_SHORT and DESCRIMINATOR_SHORTNAME share the text "short". This differs from
     * VENDOR_SHORT_NAME, which is "short_name".
     */
    public static final String FIELDGROUP_TYPE          = "FieldGroup";
    public static final String FIELDGROUP_NAME          = "name";
    public static final String FIELDGROUP_SHORT         = "short";
    
    public static final String DICTIONARY_TYPE          = "Dictionary";
    public static final String DICTIONARY_NAME          = "name";
    public static final String DICTIONARY_CONTEXT       = "context";
    public static final String DICTIONARY_USEUDC        = "useUDC";
    
    public static String EXTRAFIELD_TYPE              = "ExtraField";
    public static String EXTRAFIELD_NAME              = "name";
    public static String EXTRAFIELD_UNIQUE              = "unique";
    public static String EXTRAFIELD_EDITABLE            = "Editable";
   
    /**
     * Capitalised type names. Vendor differs from the lower-case DOCTYPE_VENDOR "vendor" only by
     * case, so the two match only under a case-insensitive comparison.
     */
    public static final String TECHNOLOGY_TYPE = "Technology";
    public static final String VENDOR_TYPE     = "Vendor";
    public static final String SUBSYSTEM_TYPE  = "Subsystem";
    public static final String QUALIFIER_TYPE  = "Qualifier";
 
    public static final String DESCRIMINATOR_NAME  = "name";
    public static final String DESCRIMINATOR_CHAR  = "char";
    public static final String DESCRIMINATOR_SHORTNAME  = "short";
    
    public static final String SYSTEMVALUES_TYPE = "SystemValues";
    public static final String SYSTEMVALUES_VARIABLE_TYPE = "variable";
    public static final String SYSTEMVALUES_VARIABLE_NAME = "name";
    
    
    /**
     * REPORTTEMPLATE_TYPEATTR is the attribute text "type", while REPORTTEMPLATE_TYPE is the
     * element name "ReportTemplate".
     */
    public static final String REPORTTEMPLATE_TYPE      = "ReportTemplate";
    public static final String REPORTTEMPLATE_ENTITYNAME      = "entityname";
    public static final String REPORTTEMPLATE_NAME      = "name";
    public static final String REPORTTEMPLATE_DESC      = "description";
    public static final String REPORTTEMPLATE_TYPEATTR      = "type";
    public static final String REPORTTEMPLATE_CATEGORY      = "category";
    public static final String REPORTTEMPLATE_FOLDER      = "folder";
    public static final String REPORTTEMPLATE_FOLDERCAT      = "folder_category";
    public static final String REPORTEMPLATE_CRITERIA      = "criteria";
    
    public static final String REPORTEMPLATE_CHANGED      = "";
    public static final String REPORTTEMPLATE_RETAIN      = "";
    public static final String REPORTEMPLATE_RETAINDAYS      = "";
    public static final String REPORTTEMPLATE_INHERITRET      = "";
    public static final String REPORTTEMPLATE_USER      = "";
    public static final String REPORTTEMPLATE_CRITFIELD      = "";
    
    
    /**
     * These attribute names are camel case (fieldName, fieldBranch, sortOrder, isShown), while the
     * ROW_ constants use underscores (field_name, field_branch), so the two sets cannot be
     * swapped.
     */
    public static final String REPTEMPLATEFIELD_TYPE        = "ReportTemplateField";
    public static final String REPTEMPLATEFIELD_NAME        = "fieldName";
    public static final String REPTEMPLATEFIELD_BRANCH      = "fieldBranch";
    public static final String REPTEMPLATEFIELD_ORDINAL     = "ordinal";
    public static final String REPTEMPLATEFIELD_ENTITY      = "entity";
    public static final String REPTEMPLATEFIELD_SORT        = "sortOrder";
    public static final String REPTEMPLATEFIELD_SHOWN       = "isShown";
    public static final String REPTEMPLATEFIELD_COMMENTATTR = "";
    public static final String REPTEMPLATEFIELD_VENDOR      = "vendor";
    
    
    /**
     * Same text as DOCTYPE_ROWSET. The ROW_ names that follow are all lower case with underscores.
     */
    public static final String ROWSET_ROWSET    = "ROWSET";
    public static final String ROWSET_ROW       = "ROW";

    public static final String ROW_ENTITYNAME   = "entity_name";
    public static final String ROW_FIELDNAME    = "field_name"; 
    /**
     * The name says classifier, but the text is "field_branch", the same concept
     * REPTEMPLATEFIELD_BRANCH spells as "fieldBranch".
     */
    public static final String ROW_CLASSIFIER   = "field_branch";
    public static final String ROW_FIELDLABEL   = "field_label";
    public static final String ROW_FIELDHDR     = "field_header";
    public static final String ROW_FIELDHDR2    = "field_header2";
    public static final String ROW_FIELDTYPE    = "field_type";
    public static final String ROW_FIELDDESC    = "field_desc";
    public static final String ROW_FIELDAGG     = "field_aggregator";
    public static final String ROW_FIELDEMITSAGG= "field_emits_aggregator";
    public static final String ROW_DATASOURCE   = "datasource";
    public static final String ROW_FIELDGRP     = "field_group";
    public static final String ROW_TABLENAME   = "table_name";
    public static final String ROW_REFENTITY    = "reference_entity";
    public static final String ROW_COLNAME      = "col_name";
    public static final String ROW_TP_FIELD_ID  = "tp_field_id";
    /**
     * Same text as TABLEDEF_PRIMKEY_DATATYPE and TABLEDEF_SECKEY_DATATYPE, and ROW_LENGTH below
     * repeats their "length".
     */
    public static final String ROW_DATATYPE     = "datatype";
    public static final String ROW_ENUMDATATYPE = "enum_datatype";
    public static final String ROW_PRECISION    = "precision";
    public static final String ROW_SCALE        = "scale";
    public static final String ROW_LENGTH       = "length";
    public static final String ROW_READONLY     = "is_read_only";
    public static final String ROW_NULLOK       = "is_null_ok";
    public static final String ROW_FROZEN       = "is_frozen";
    public static final String ROW_FIELDORDER   = "field_order";
    public static final String ROW_DEFVAL       = "default_value";
    public static final String ROW_MINVAL       = "min_value";
    public static final String ROW_MAXVAL       = "max_value";
    public static final String ROW_UNITS= "units";
    public static final String ROW_CALCSRC      = "calc_source";
    public static final String ROW_WEIGHTFIELD  = "weight_field";
    public static final String ROW_FUNCSTR      = "func_string";
    public static final String ROW_MEASTYPE     = "measurement_type";
    public static final String ROW_TECH         = "tech";
    public static final String ROW_SQLFUNCTION  = "sql_function";
    /**
     * ROW_SQLFUNCFREQ and ROW_SQLFUNCFREQ_NAME reuse the generic "frequency" and "name", so they
     * are found by position under the sql_function value, not by unique text.
     */
    public static final String ROW_SQLFUNCFREQ  = "frequency";
    public static final String ROW_SQLFUNCFREQ_NAME = "name";
    public static final String ROW_ALIAS        = "alias";
    public static final String ROW_ALIAS_EXTRAFIELD = "extra_field";
    
    /**
     * Rollup names share the "rollup" prefix, so a prefix test on "rollup" matches all four; the
     * other three add "_entity", "_fieldname" or "_tablename".
     */
    public static final String ROW_ROLLUP       = "rollup";
    public static final String ROW_ROLLUPENTITY = "rollup_entity";
    public static final String ROW_ROLLUPFIELDNAME = "rollup_fieldname";
    public static final String ROW_ROLLUPTBLNAME   = "rollup_tablename";
    
    /**
     * ROW_COLOUR holds the spelling "color" and ROW_STRIKETHRO holds "strike_thro". Files must use
     * these exact spellings to match.
     */
    public static final String ROW_COLOUR = "color";
    public static final String ROW_BOLD   = "bold";
    public static final String ROW_STRIKETHRO  = "strike_thro";
    public static final String ROW_UNDERLINE = "underline";
    
}
