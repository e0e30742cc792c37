package com.valvalia.pm.summaryservice.core.query;

/**
 * Singleton that maps a query type to its handler and executer.
 */
public class SimpleQueryFactory {

	private static SimpleQueryFactory _factory = new SimpleQueryFactory();

	public static final int MERGE_QUERY = 0;

	public static final int DELETE_INSERT_QUERY = 1;

	public static SimpleQueryFactory getInstance() {
		return _factory;
	}

	/**
	 * creates an instance of SimpleSummaryQuery.
	 * @param queryType merge or delete/insert, see {@link com.valvalia.pm.summaryservice.core.query.SimpleQueryFactory#DELETE_INSERT_QUERY} and {@link com.valvalia.pm.summaryservice.core.query.SimpleQueryFactory#MERGE_QUERY} 
	 * @return ISimpleSummaryQuery.
	 */
	public ISimpleSummaryQuery createQuery(int queryType) {
		// Unknown types throw IllegalArgumentException whose message is the number itself.
		switch (queryType) {
		case MERGE_QUERY:
			return new MergeQueryHandler();
		case DELETE_INSERT_QUERY:
			return new DelInsQueryHandler();
		default: {
			String errMsg = Integer.toString(queryType);
			throw new IllegalArgumentException(errMsg);
		}
		}
	}

	/**
	 * creates an instance of ISummaryQueryExecuter.
	 * @param queryType merge or delete/insert, see {@link com.valvalia.pm.summaryservice.core.query.SimpleQueryFactory#DELETE_INSERT_QUERY} and {@link com.valvalia.pm.summaryservice.core.query.SimpleQueryFactory#MERGE_QUERY} 
	 * @return ISummaryQueryExecuter.
	 */
	public ISummaryQueryExecuter createExecuter(int queryType) {
		// The executer type must match the handler type, because the executer casts the query it
		// receives.
		switch (queryType) {
		case MERGE_QUERY:
			return new MergeQueryExecuter();
		case DELETE_INSERT_QUERY:
			return new DelInsQueryExecuter();
		default: {
			String errMsg = Integer.toString(queryType);
			throw new IllegalArgumentException(errMsg);
		}
		}
	}

}
