/*
 * Wraps an SQLException raised while adding a report template field, together with that field's
 * data. Its message is localised text number 17, filled with the data and the underlying message.
 */
package com.valvalia.pm.vmm.service.spi.pm.exception;

import com.valvalia.pm.vmm.service.spi.CommandException;
import com.valvalia.pm.vmm.service.spi.pm.model.ReportTemplateFieldData;

import java.sql.SQLException;

/**
 * Exception to capture errors generated whilst adding a report template field
 * 
 *
 */
public class AddReportTemplateFieldException extends CommandException {

	private static final long serialVersionUID = -8733414762332913991L;
	/**
	 * Final, so the field data given at construction cannot be replaced later.
	 */
	private final ReportTemplateFieldData data;

	public AddReportTemplateFieldException(SQLException e, ReportTemplateFieldData data) 
	{
		super(e);
		this.data = data;
	}

	@Override
	public String getMessage() 
	{
		return logger.localise(17, new Object[] { this.data, super.getMessage() });
	}

}
