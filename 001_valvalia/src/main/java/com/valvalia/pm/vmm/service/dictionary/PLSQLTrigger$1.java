/*
 * Declares an empty package-private class that has no members or behavior.
 */
package com.valvalia.pm.vmm.service.dictionary;

class PLSQLTrigger$1
{
}
