package com.valvalia.pm.summaryservice.tasks;

import java.sql.Connection;

/**
 * Configure summary task for number of instances
 * 
 */
public abstract class AUpdateNumOfInstTask implements ISummaryTask 
{

	private Connection _connection = null;
	/**
	 * -1 marks that no count has been set yet.
	 */
	private int _numOfInstances = - 1;
	/**
	 * The raw text of the instance count, stored separately from the int value.
	 */
	private String _noin = null;
	
	/**
	 * Attribute for number of instances	
	 */
	protected static final String NUMBER_OF_INSTANCES = "noin";
	

	/**
	 * @return
	 */
	public Connection getConnection()
	{
		return _connection;
	}

	/**
	 * @param connection
	 */
	public void setConnection(Connection connection)
	{
		_connection = connection;
	}
	
	/**
	 * @return
	 */
	public int getNumOfInstances()
	{
		return _numOfInstances;
	}

	/**
	 * @param numOfInstances
	 */
	public void setNumOfInstances(int numOfInstances)
	{
		_numOfInstances = numOfInstances;
	}
	
	/**
	 * @param param
	 */
	public void setNoin(String param)
	{
		_noin = param;
	}
	
	/**
	 * @return
	 */
	public String getNoin()
	{
		return _noin;
	}

}
