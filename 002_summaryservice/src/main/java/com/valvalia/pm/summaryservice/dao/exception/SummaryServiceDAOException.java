package com.valvalia.pm.summaryservice.dao.exception;

/**
 * The Class SummaryServiceDAOException.
 */
public class SummaryServiceDAOException extends Exception {
	/**
	 * instantiates new SummaryServiceDAOException.
	 */
	public SummaryServiceDAOException(){
		super();
	}
	
	/**
	 * instantiates new SummaryServiceDAOException.
	 *
	 * @param msg msg
	 */
	public SummaryServiceDAOException(String msg){
		super(msg);
	}
	
	/**
	 * instantiates new SummaryServiceDAOException.
	 *
	 * @param msg msg
	 * @param throwable throwable
	 */
	public SummaryServiceDAOException(String msg, Throwable throwable){
		super(msg, throwable);
	}
	
	/**
	 * instantiates new SummaryServiceDAOException.
	 *
	 * @param thr thr
	 */
	public SummaryServiceDAOException(Throwable thr){
		super(thr);
	}

}
