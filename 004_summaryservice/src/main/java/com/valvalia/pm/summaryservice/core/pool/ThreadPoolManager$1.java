/*
 * Declares an empty class with no fields or methods.
 */
package com.valvalia.pm.summaryservice.core.pool;

class ThreadPoolManager$1 {}
