package com.valvalia.vmm.dbservice.object;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A list of DBObjs whose elements are read as their DDL strings.
 * 
 */
class DDLList extends AbstractList
{
  private final List dbObjs;

  DDLList()
  {
    this(new ArrayList());
  }

  DDLList(List dbObjs)
  {
    // The element list is copied, so later changes to the caller's list do not affect this one.
    this.dbObjs = new ArrayList(dbObjs);
  }

  DDLList(Collection collection)
  {
    dbObjs = new ArrayList();
    dbObjs.addAll(collection);
  }

  public Object get(int index)
  {
    // Reading an element returns its DDL string, which is built fresh on every call.
    DBObject dbObj = (DBObject) dbObjs.get(index);
    return dbObj.getDDL();
  }

  public int size()
  {
    return dbObjs.size();
  }

  public void add(int index, Object obj)
  {
    // Non-DBObject values are rejected here, so get() can always cast its element.
    if (obj == null)
      throw new IllegalArgumentException("DBObj is null");
    else if (!(obj instanceof DBObject))
      throw new IllegalArgumentException("Cannot add instance of " + obj.getClass() + " to DDLList");

    dbObjs.add(index, obj);
  }

  /**
   * @return This list turned into a string, with elements seperated by the
   *         specified token
   */
  public String getDDL2(String token)
  {
    return getDDL2(null, token, null);
  }

  /**
   * @return This list turned into a string, with elements seperated by the
   *         specified token
   */
  public String getDDL2(String terminator, String token, String prefix)
  {
    StringBuffer buffer = new StringBuffer();

    if (terminator == null)
      terminator = "";
    if (prefix == null)
      prefix = "";

    // An empty list gives "", with no terminator and no prefix.
    int last = size() - 1;
    if (last >= 0)
      buffer.append(terminator);

    // Each item except the last is followed by prefix, token and the next terminator. Example:
    // terminator "(", token ",", prefix ")" on A,B gives "(A),(B)".
    for (int i = 0; i < last; i++)
    {
      buffer.append(get(i));
      buffer.append(prefix);
      buffer.append(token);
      buffer.append(terminator);
    }

    if (last >= 0)
    {
      buffer.append(get(last));
      buffer.append(prefix);
    }

    return buffer.toString();
  }
}
