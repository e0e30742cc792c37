/*
 * Contract for creating the four kinds of discriminator of a tech pack, each from an array of
 * DescriminatorData. Each method fails with its own exception type, so callers can tell which kind
 * failed.
 */
package com.valvalia.pm.vmm.service.spi.descriminator;

import com.valvalia.pm.vmm.service.spi.descriminator.exception.CreateQualifierException;
import com.valvalia.pm.vmm.service.spi.descriminator.exception.CreateSubsystemException;
import com.valvalia.pm.vmm.service.spi.descriminator.exception.CreateTechnologyException;
import com.valvalia.pm.vmm.service.spi.descriminator.exception.CreateVendorException;
import com.valvalia.pm.vmm.service.spi.descriminator.model.DescriminatorData;

/**
 * Creates the discriminators of a tech pack: vendors, technologies, qualifiers and subsystems.
 */
public interface DescriminatorService {

    public void createVendors(DescriminatorData[] vendors) throws CreateVendorException;

    public void createTechnologies(DescriminatorData[] technologies) throws CreateTechnologyException;

    public void createQualifiers(DescriminatorData[] qualifiers) throws CreateQualifierException;

    public void createSubsystems(DescriminatorData[] subsystems) throws CreateSubsystemException;
}
