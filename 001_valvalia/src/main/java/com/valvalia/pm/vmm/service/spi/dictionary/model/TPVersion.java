package com.valvalia.pm.vmm.service.spi.dictionary.model;

import com.comnitel.log.manager.LoggingManager;
import com.comnitel.log.spi.CTLogger;
import com.valvalia.pm.vmm.common.MessageCodes;

/**
 * This class is used for validating a version against the release and compatible release of the application.
 */
public class TPVersion {

	/**
	 * The release of the application.
	 */
	private String valvaliaRelease;

	/**
	 * The minimum compatible release of the application.
	 */
	private String valvaliaCompatibleRelease;

	protected static CTLogger ctlogger = LoggingManager.getLogger(TPVersion.class);

	public TPVersion(String valvaliaCompatibleRelease, String valvaliaRelease) throws InvalidVersionStringException {
		// Both releases must be non-empty; their format is only checked later, when isCompatible
		// runs.
		if (null == valvaliaCompatibleRelease || valvaliaCompatibleRelease.equals("")) {
			throw new InvalidVersionStringException("Version string is in an invalid format:" + valvaliaCompatibleRelease);
		}

		if (null == valvaliaRelease || valvaliaRelease.equals("")) {
			throw new InvalidVersionStringException("Version string is in an invalid format:" + valvaliaRelease);
		}

		this.valvaliaCompatibleRelease = valvaliaCompatibleRelease;
		this.valvaliaRelease = valvaliaRelease;
	}

	/**
	 * This function validates the version provided with applications set of compatible releases.
	 * 
	 * @param version
	 *            The version which needs to be validated for compatibility.
	 * @return boolean - true/false based on the result of the validation built against a given TP or module.
	 */
	public boolean isCompatible(String version) {
		int versionWeighted;
		int valvaliaReleaseWeighted;
		int valvaliaCompatibleReleaseWeighted;

		if (null == version) {
			return false;
		}

		try {
			versionWeighted = getWeightedVersion(version);
			valvaliaReleaseWeighted = getWeightedVersion(valvaliaRelease);
			valvaliaCompatibleReleaseWeighted = getWeightedVersion(valvaliaCompatibleRelease);
		} catch (InvalidVersionStringException e) {
			// Any malformed string, including either stored release, is logged against the version
			// argument and makes the result false.
			ctlogger.error(MessageCodes.INVALID_TP_VERSION_STRING, new Object[] { version });
			return false;
		}

		boolean isCompatible = false;

		// An exact case-insensitive match with either bound is compatible. Otherwise the weight
		// must lie strictly between the two bounds. Example: bounds "2.0" (2000) and "3.0" (3000)
		// accept "2.5" (2500).
		isCompatible = valvaliaRelease.equalsIgnoreCase(version) || valvaliaCompatibleRelease.equalsIgnoreCase(version) || (valvaliaReleaseWeighted > versionWeighted && valvaliaCompatibleReleaseWeighted < versionWeighted);

		return isCompatible;
	}

	/**
	 * Function to convert the string representation of the version 0.0.0.0 format into an integer representation. This
	 * weighting will be used to compare the versions and identify their compatibility.
	 * 
	 * @param version -
	 *            product compatible release and release set at design time
	 * @return int - a int representation of the string representation of versions.
	 */
	public int getWeightedVersion(String version) throws InvalidVersionStringException {
		// Needs 2 to 4 numeric parts weighted 1000, 100, 10 and 1. "2.3.1" gives 2000+300+10=2310.
		// Parts of 10 or more overlap the next place, so "1.10" (2000) equals "2.0", and negative
		// parts also parse.
		String[] tokens = version.split("\\.");
		int weightedVersion = -1;

		if ((tokens.length < 2) || (tokens.length > 4)) {
			throw new InvalidVersionStringException("Version string is in an invalid format:" + version);
		}

		try {
			for (int x = 0; x < tokens.length; x++) {
				if (0 == x) {
					weightedVersion = Integer.parseInt(tokens[x]) * 1000;
				}
				if (1 == x) {
					weightedVersion += Integer.parseInt(tokens[x]) * 100;
				}
				if (2 == x) {
					weightedVersion += Integer.parseInt(tokens[x]) * 10;
				}
				if (3 == x) {
					weightedVersion += Integer.parseInt(tokens[x]) * 1;
				}
			}
		} catch (NumberFormatException e) {
			throw new InvalidVersionStringException("Version string is in an invalid format:" + version);
		}

		return weightedVersion;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("Class:");
		sb.append("TPVersion");
		sb.append(" valvaliaRelease");
		sb.append("=");
		sb.append(valvaliaRelease);
		sb.append(" valvaliaCompatibleRelease");
		sb.append("=");
		sb.append(valvaliaCompatibleRelease);
		return sb.toString();
	}

	/**
	 * An inner (non-static) class, so creating one needs a TPVersion instance; the constructor
	 * relies on the one being built.
	 */
	public class InvalidVersionStringException extends Exception {
		public InvalidVersionStringException(String s) {
			super(s);
		}
	}
}
