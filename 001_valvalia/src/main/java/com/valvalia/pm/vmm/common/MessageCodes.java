/*
 * Holds the numeric codes as public static int fields that other code reads by name. The values
 * are all distinct, so each code maps to exactly one constant, and blank lines split them into
 * groups by range.
 */
package com.valvalia.pm.vmm.common;

public class MessageCodes {

  /**
   * The first group uses 0 and 4 to 7; no constant in this class takes 1 to 3.
   */
  public static int WARNING = 0;
  public static int ALL_MODULES_APPLIED = 4;
  public static int INSTALL_FAILED = 5;
  public static int NO_MODULES_APPLIED = 6;
  public static int COULD_NOT_INSTALL = 7;

  /**
   * Values 8 to 41 are unused here; this group runs without gaps from 42 to 53.
   */
  public static int SQL_EXCEPTION_CODE = 42;
  public static int SQL_NOT_FOUND_CODE = 43;
  public static int NO_PRIMARY_KEY_CODE = 44;
  public static int NO_FROZEN_COLUMNS_CODE = 45;
  public static int TABLE_NAME_TOO_LONG_CODE = 46;
  public static int NO_TABLE_COLUMNS_CODE = 47;
  public static int CANNOT_COMPUTE_PK_CODE = 48;
  public static int NULL_UUID_CODE = 49;
  public static int DUPLICATE_FIELD_CODE = 50;
  public static int VERIFY_FAILED_NO_SIGNATURE_FILE = 51;
  public static int VERIFY_FAILED_CORRUPTED_FILE = 52;
  public static int UNINSTALL_FAILED_REASON_DEPENDENCY = 53;
  /**
   * Values 54 to 56 are skipped, and from 57 on every integer up to 107 belongs to exactly one
   * constant.
   */
  public static int UNINSTALL_TECHPACK_INFO = 57;
  public static int PATCH_TECHPACK_STARTED = 58;
  public static int PATCH_TECHPACK_INFO = 59;
  public static int CUSTOMIZATION_TECHPACK_STARTED = 60;
  public static int CUSTOMIZATION_TECHPACK_INFO = 61;
  public static int DELETE_TACHPACK_STARTED = 62;
  public static int DELETE_TECHPACK_INFO = 63;
  public static int REQUEST_IMPACTED_UDC_LIST = 64;

  /**
   * Codes 65 to 76 continue the run that started at 57 without a break, so a code cannot be
   * slotted between existing ones without renumbering.
   */
  public static int INSTALL_TECHPACK_MODULEINSTALL_EXCEPTION = 65;
  public static int INSTALL_TECHPACK_PROCESSINGMODULE_EXCEPTION = 66;
  public static int INSTALL_TECHPACK_EXCEPTION = 67;
  public static int AUDITLOG_INSERT_ERROR = 68;
  public static int UNINSTALL_TECHPACK_FAILED = 69;
  public static int PATCH_TECHPACK_FAILED = 70;
  public static int CUSTOMIZATION_TECHPACK_FAILED = 71;
  public static int DELETE_TECHPACK_FAILED = 72;
  public static int INSTALL_TECHPACK_FAILED = 73;
  public static int INSTALL_TECHPACK_STARTED = 74;
  public static int INSTALL_TECHPACK_INFO = 75;
  public static int UNINSTALL_TECHPACK_STARTED = 76;

  public static int TECHPACK_ENTITIES_PATCHED = 77;
  public static int TECHPACK_ENTITIES_CUSTOMIZED = 78;
  public static int TECHPACK_ENTITIES_CUSTOMIZED_NONE = 79;
  public static int LOADMAP_FILES_MISSING = 80;
  public static int INDEX_ALREADY_EXISTS = 81;
  public static int USING_DEFAULT_TABLESPACE_SETTINGS = 82;
  public static int USING_CUSTOM_TABLESPACE_SETTINGS = 83;
  public static int TABLESPACE_PROPS_DOES_NOT_EXIST = 84;
  public static int TABLESPACE_PROPS_IS_NOT_READABLE = 85;
  public static int PROMPT_CONTINUE_WITH_DEFAULT_TABLESPACE_SETTINGS = 86;
  public static int TABLESPACE_PROPS_SYNTAX_ERROR = 87;
  public static int TABLESPACE_PROPS_FILE_READ_ERROR = 88;
  public static int CREATING_TABLE_IN_DEFAULT_TABLESPACE = 89;
  public static int CREATING_TABLE_IN_USER_DEFINED_TABLESPACE = 90;

  /**
   * This group picks up at 91, directly after 90; 107 is the highest value, so the next free code
   * is 108.
   */
  public static int INSTALL_TECHPACK_INTERRUPTED = 91;
  public static int SINGLE_MODULE_APPLIED = 92;
  public static int MULTIPLE_MODULES_APPLIED = 93;
  public static int CLEANUP_FAILED_ON_TERM = 94;
  public static int UNINSTALL_TECHPACK_INTERRUPTED = 95;
  public static int PATCH_TECHPACK_INTERRUPTED = 96;
  public static int DELETE_TECHPACK_INTERRUPTED = 97;
  public static int UNABLE_TO_ACQUIRE_LOCK = 98;
  public static int ERROR_ACQUIRING_LOCK = 99;
  public static int PRIMARY_KEY_MODIFIED = 100;
  public static int TABLE_RE_CREATED = 101;
  public static int TABLE_BACKED_UP = 102;
  public static int PRIMARY_KEY_MODIFIED_TABLE_BACKED_UP = 103;
  public static int DATA_MIGRATION_REQUIRED = 104;
  public static int TECHPACK_HAS_BEEN_PATCHED = 105;
  public static int PROMPT_CONTINUE_WITH_UNINSTALL = 106;
  public static int UNINSTALLING_TECHPACK = 107;
}
