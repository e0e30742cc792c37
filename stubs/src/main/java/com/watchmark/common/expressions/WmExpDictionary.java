/*
 * Stand-in for the Watchmark expression dictionary (outside code, not shipped with this
 * project): entities and fields by name.
 */
package com.watchmark.common.expressions;

public interface WmExpDictionary {

    WmEntity findEntity(String entityName) throws WmDictionaryException;

    WmField findField(String entityName, String fieldName) throws WmDictionaryException;
}
