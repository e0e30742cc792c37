/*
 * Wraps an SQLException raised while adding a report template, together with the template data.
 * Its message is localised text number 16, filled from both.
 */
package com.valvalia.pm.vmm.service.spi.pm.exception;

import com.valvalia.pm.vmm.service.spi.CommandException;
import com.valvalia.pm.vmm.service.spi.pm.model.ReportTemplateData;

import java.sql.SQLException;

/**
 * Exception to capture errors generated whilst adding a report template
 * 
 *
 */
public class AddReportTemplateException extends CommandException {

	private static final long serialVersionUID = 9155660419642999015L;
	private ReportTemplateData data;

	public AddReportTemplateException(SQLException e, ReportTemplateData data) 
	{
		super(e);
		this.data = data;
	}

	@Override
	public String getMessage() 
	{
		// The first argument is the template data and the second is the message inherited from
		// CommandException.
		return logger.localise(16, new Object[] { this.data, super.getMessage() });
	}

}
