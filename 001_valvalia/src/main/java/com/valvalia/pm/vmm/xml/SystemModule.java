package com.valvalia.pm.vmm.xml;

import com.comnitel.log.manager.LoggingManager;
import com.comnitel.log.spi.CTLogger;
import com.valvalia.pm.vmm.exception.VMMException;
import com.valvalia.pm.vmm.ui.VMMConfig;
import com.valvalia.pm.vmm.xml.parser.MainDocumentParser;
import com.valvalia.pm.vmm.xml.parser.NEDocumentParser;
import com.watchmark.common.exception.LocalizedException;
import com.watchmark.common.util.WmSqlUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.jdom.Document;
import org.jdom.Element;

/**
 * The built-in system module of IC mode: the vendor-neutral Root entity of the network model and
 * the SYSTEM instance of it, whose FDN VMMConfig names (valvalia.vmm.system.fdn). It is installed
 * once, before the first tech pack; it has no files, so there is no signature to check.
 */
public class SystemModule {

    private static final CTLogger logger = LoggingManager.getLogger(SystemModule.class);

    private static final String ROOT_ENTITY = "Root";

    /**
     * Both sides are upper-cased, so an FDN stored in another case still counts as installed.
     */
    private static final String FIND_SYSTEM_INSTANCE =
        "SELECT COUNT(*) FROM wmn_instance WHERE UPPER(fdn) = UPPER(?)";
    /**
     * MIN(entity_id) yields one row even when several entities match Root ignoring case. Root must
     * already exist, so applyModule runs before updateInstanceTables.
     */
    private static final String INSERT_SYSTEM_INSTANCE =
        "INSERT INTO wmn_instance (entity_id, fdn) "
        + "SELECT MIN(entity_id), ? FROM wmn_entity WHERE UPPER(entity_name) = UPPER(?)";

    /**
     * Owned by the caller: nothing here commits or closes it.
     */
    private final Connection conn;

    public SystemModule(Connection conn) {
        this.conn = conn;
    }

    /**
     * True when the SYSTEM instance exists.
     */
    public boolean isSystemInstalled() throws SQLException {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            stmt = conn.prepareStatement(FIND_SYSTEM_INSTANCE);
            stmt.setString(1, VMMConfig.getInstance().getSystemInstance());
            rs = stmt.executeQuery();
            // COUNT(*) always gives one row, and a count of zero means not installed.
            return rs.next() && rs.getInt(1) > 0;
        } finally {
            WmSqlUtil.close(rs, stmt);
        }
    }

    /**
     * Parses the system module document (the vendor-neutral Root entity) as a tech pack main
     * document, so the services record the entity; the system module has no field document for
     * the NE parser.
     */
    public void applyModule(MainDocumentParser mainParser, NEDocumentParser neParser)
            throws VMMException, LocalizedException, ModuleInstallException {
        // Builds <TechPack name="Neutral"><Entity name="Root" Entity_Desc="System"/></TechPack>.
        // The entity name must stay equal to ROOT_ENTITY, which updateInstanceTables looks up.
        Element root = new Element("TechPack");
        root.setAttribute("name", "Neutral");
        Element entity = new Element("Entity");
        entity.setAttribute("name", ROOT_ENTITY);
        entity.setAttribute("Entity_Desc", "System");
        root.addContent(entity);
        logger.debug1("applyModule() installing the system module");
        mainParser.parse(new Document(root), false);
    }

    /**
     * Adds the SYSTEM instance of the Root entity; the caller commits.
     */
    public void updateInstanceTables() throws SQLException {
        // Each call inserts another row, so isSystemInstalled tells whether the call is needed.
        PreparedStatement stmt = null;
        try {
            stmt = conn.prepareStatement(INSERT_SYSTEM_INSTANCE);
            stmt.setString(1, VMMConfig.getInstance().getSystemInstance());
            stmt.setString(2, ROOT_ENTITY);
            stmt.executeUpdate();
        } finally {
            WmSqlUtil.closeStatement(stmt);
        }
    }
}
