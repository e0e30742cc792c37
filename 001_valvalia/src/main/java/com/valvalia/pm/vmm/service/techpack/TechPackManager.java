package com.valvalia.pm.vmm.service.techpack;

import com.valvalia.pm.vmm.exception.VMMException;

/**
 * Interface describing the service responsible to install, uninstall, delete techpack
 * 
 */
public interface TechPackManager {

	/**
	 * Installs all techpacks under the techpack root
	 * 
	 * @throws VMMException
	 */
	public void installAllTechPacks() throws VMMException;

	/**
	 * Installs all the techpacks which has the name
	 * 
	 * @throws VMMException
	 */
	public void installTechPack(String name) throws VMMException;

	/**
	 * this API will return true if techpack is already installed
	 * 
	 * @param name
	 * @returns true if techpack installed
	 * @throws VMMException
	 *             in the case of any exception
	 */
	public boolean isTechPackInstalled(String name) throws VMMException;

	/**
	 * Installs all the techpacks which has the name and version the techpack that must be installed 
	 * 
	 * @throws VMMException -
	 *             in case of failure
	 */
	public void installTechPack(String name, String version)throws VMMException;

	/**
	 * Installs all the techpacks which has the name given with summary tables creation based on the flag
	 * 
	 * @throws VMMException
	 */
	public void installTechPack(String name, boolean createSummariesToo)
			throws VMMException;

	/**
	 * Installs all the techpacks which has the name and version the techpack that must be installed 
	 * and automatie summary creation based on the flag
	 * 
	 * @throws VMMException -
	 *             in case of failure
	 */
	public void installTechPack(String name, String version, boolean createSummariesToo)
			throws VMMException;
	/**
	 * Installs all the techpacks which has the name and version the techpack that must be installed 
	 * and "summarization type" .
	 * 
	 * @throws VMMException -
	 *             in case of failure
	 */
	public void installTechPack(String name, String version, boolean createSummariesToo, String summaryTypes)
			throws VMMException;
	/**
	 * Uninstalls all the techpacks which has the name given 
	 * 
	 * @throws VMMException
	 */
	public void uninstallTechPack(String name) throws VMMException;

	/**
	 * deletes tecpack(s) which has name given in its dir 
	 * 
	 * @throws VMMException -
	 *             in case of failure
	 */
	public void deleteTechPack(String name) throws VMMException;

	/**
	 * Apply the patch techpack.
	 * 
	 * @param name -
	 *            techpack name
	 * @param version -
	 *            techpack version
	 * @param folder
	 *            techpack's patch folder
	 * @throws VMMException -
	 *             in case of failure
	 */
	public void patchTechPack(String name, String version, String folder)throws VMMException;

}
