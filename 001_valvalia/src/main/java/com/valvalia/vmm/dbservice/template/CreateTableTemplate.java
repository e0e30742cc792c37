package com.valvalia.vmm.dbservice.template;

import java.text.MessageFormat;
import java.util.List;

/**
 * A CREATE TABLE template. The pattern takes {0} table name, {1} column definitions and
 * constraints, {2} tablespace and {3} partitioning clause.
 */
public class CreateTableTemplate extends Template
{
	/**
	 * The parameters of one expansion.
	 */
	public interface Properties
	{
		/** Columns then constraints, each element being its DDL text. */
		List getRelationalProperties();

		String getTableName();

		String getTablespace();

		/** The partitioning clause, "" when the table is not partitioned. */
		String getTablePartitioningClause();
	}

	/**
	 * MessageFormat treats single quotes in the pattern as escapes, so a literal quote must be
	 * doubled. Quotes and braces inside the argument values are not interpreted.
	 */
	private static final String DEFAULT_PATTERN = "create table {0}\n(\n{1}\n)\ntablespace {2}\n{3}";

	private final MessageFormat format;

	private Properties parameters = null;

	public CreateTableTemplate()
	{
		this(DEFAULT_PATTERN);
	}

	public CreateTableTemplate(String pattern)
	{
		// The pattern is parsed once here, so a malformed pattern fails at construction, not at
		// expand.
		this.format = new MessageFormat(pattern);
	}

	public void setParameters(Properties parameters)
	{
		this.parameters = parameters;
	}

	/**
	 * Each column or constraint goes on its own line, separated by commas.
	 */
	public String expand()
	{
		Object[] args = { parameters.getTableName(), join(parameters.getRelationalProperties()),
				parameters.getTablespace(), parameters.getTablePartitioningClause() };

		return format.format(args);
	}
}
