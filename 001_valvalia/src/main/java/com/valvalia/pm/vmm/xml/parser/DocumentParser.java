package com.valvalia.pm.vmm.xml.parser;

import com.comnitel.log.manager.LoggingManager;
import com.comnitel.log.spi.CTLogger;
import com.valvalia.pm.vmm.exception.VMMException;
import com.valvalia.pm.vmm.service.ServiceManager;
import com.valvalia.pm.vmm.service.spi.dictionary.model.TPModuleInfo;
import com.valvalia.pm.vmm.xml.ModuleInstallException;
import com.watchmark.common.exception.LocalizedException;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.jdom.Document;

/**
 * Base for tech-pack XML parsers; subclasses implement parse and share the service manager, module
 * info and whitespace pattern.
 */
public abstract class DocumentParser {

	private static final CTLogger logger = LoggingManager
			.getLogger(DocumentParser.class);
	/**
	 * Whitespace strings to normalize
	 */
	public static final String WHITESPACE_REGEX = "[ \t\r\n]+";
	/**
	 * Regular expression pattern
	 */
	public Pattern whitespacePattern;

	/**
	 * Technology pack module
	 */
	protected TPModuleInfo tpModuleInfo = null;

	ServiceManager serviceMgr = null;

	/**
	 * Constructs documentParser
	 * 
	 * @param serviceMgr
	 */
	public DocumentParser(ServiceManager serviceMgr) {
		this.serviceMgr = serviceMgr;
		// WHITESPACE_REGEX is a fixed valid expression, so the catch never fires; if it did,
		// whitespacePattern would stay null and later matcher calls would fail.
		try {
			// Matches any run of spaces, tabs, CR or LF, so "a \r\n\tb" collapses to "a b" when
			// replaced by a single space.
			whitespacePattern = Pattern.compile(WHITESPACE_REGEX);
		} catch (PatternSyntaxException pse) {
		}
	}

	/**
	 * Parses the document.
	 * 
	 * @param document
	 *            XML representation of Tech Pack
	 * @param isCustomisedTP
	 *            Boolean value to check customisation
	 * @throws VMMException
	 *             VMM exception
	 * @throws LocalizedException
	 *             localized exception
	 * @throws ModuleInstallException
	 *             Module installation exception
	 */
	public abstract void parse(Document document, boolean isCustomisedTP)
			throws VMMException, LocalizedException, ModuleInstallException;

	/**
	 * Returns Ctlogger
	 * 
	 * @return logger
	 */
	public static CTLogger getLogger() {
		return logger;
	}

	/**
	 * Returns TPModuleInfo
	 * 
	 * @return tpModuleInfo
	 */
	public TPModuleInfo getTPModuleInfo() {
		return tpModuleInfo;
	}

	/**
	 * Sets TPModuleInfo
	 * 
	 * @param tpModuleInfo
	 */
	public void setTPModuleInfo(TPModuleInfo tpModuleInfo) {
		this.tpModuleInfo = tpModuleInfo;
	}

}
