/*
 * Reads a Summaries object from the XML file whose path is fixed at construction, using a Castor
 * Unmarshaller. Each call to unmarshall reopens and parses the file, and any failure is rethrown
 * as SummaryServiceException carrying the path and the cause.
 */
package com.valvalia.pm.summaryservice.utils;

import com.valvalia.pm.summaryservice.exception.SummaryServiceException;
import com.valvalia.pm.summaryservice.model.Summaries;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.Reader;

import org.exolab.castor.xml.Unmarshaller;

public class FileInputStreamSummariesUnmarshaller implements SummariesUnmarshaller {

	private String path = null;

	public FileInputStreamSummariesUnmarshaller(String path)
			throws SummaryServiceException {
		// Null or empty paths are rejected here, so unmarshall always has a non-empty path to
		// open.
		if ((path == null || path.length() == 0))
			throw new SummaryServiceException(
					"the specified path cannot be null or empty");
		this.path = path;
	}

	public Summaries unmarshall() throws SummaryServiceException {
		Reader reader = null;
		Summaries summaries = null;
		try {
			reader = new BufferedReader(new FileReader(new File(path)));
			Unmarshaller unmarshaller = new Unmarshaller();
			unmarshaller.setResolver(SummaryServiceUtils
					.getSummariesDescriptor());
			unmarshaller.setValidation(true);
			// The cast is inside the try too, so a root that maps to another class also ends up as
			// SummaryServiceException.
			summaries = (Summaries) unmarshaller.unmarshal(reader);
			reader.close();
		} catch (Exception e) {
			throw new SummaryServiceException(
					"unable to unmarshall file located at " + path
							+ ". Reason:" + e.getMessage(), e);
		}
		return summaries;

	}

}
