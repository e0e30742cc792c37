/*
 * Writes and removes a tech pack's network model rows over the connection inherited from
 * ServiceImpl. Callers set the owning tech pack with setTPModuleInfo before the create methods,
 * because setOwner reads that field for every inserted row; deleteEntities takes its tech pack as
 * an argument instead. Each create method prepares one INSERT and reuses it for every element of
 * the array. For contexts and entities a separate count query runs first, so names already present
 * are skipped. Any SQLException is wrapped in the method's own exception naming the element being
 * processed, and the statement is closed in finally.
 */
package com.valvalia.pm.vmm.service;

import com.valvalia.pm.vmm.exception.VMMException;
import com.valvalia.pm.vmm.service.spi.dictionary.model.TPModuleInfo;
import com.valvalia.pm.vmm.service.spi.network.exception.ContextCreationException;
import com.valvalia.pm.vmm.service.spi.network.exception.CreateEntityLinkException;
import com.valvalia.pm.vmm.service.spi.network.exception.EntityCreationException;
import com.valvalia.pm.vmm.service.spi.network.transfer.CreateEntityContextData;
import com.valvalia.pm.vmm.service.spi.network.transfer.CreateEntityData;
import com.valvalia.pm.vmm.service.spi.network.transfer.CreateEntityLinkData;
import com.watchmark.common.util.WmSqlUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

/**
 * The network model of a tech pack: entity contexts (wmn_context), entities (wmn_entity) and the
 * links between entities (wmn_entity_link), each row owned by the tech pack that created it. The
 * context and entity ids are given by the tables (sequences).
 * An entity or context that already exists (by name, in any letter case) is left as it is.
 */
public class NetworkServiceImpl extends ServiceImpl {

    /**
     * Counts contexts whose name matches ignoring case, so "Cell" and "CELL" count as the same;
     * exists treats any count above zero as present.
     */
    private static final String FIND_CONTEXT =
        "SELECT COUNT(*) FROM wmn_context WHERE UPPER(context_name) = UPPER(?)";
    private static final String INSERT_CONTEXT =
        "INSERT INTO wmn_context (context_name, context_use, tp_id) VALUES (?, ?, ?)";
    /**
     * The same case-insensitive count as FIND_CONTEXT, over entity names.
     */
    private static final String FIND_ENTITY =
        "SELECT COUNT(*) FROM wmn_entity WHERE UPPER(entity_name) = UPPER(?)";
    /**
     * Thirteen placeholders; createEntities binds every one of them for each entity, the last
     * being the owner from setOwner.
     */
    private static final String INSERT_ENTITY =
        "INSERT INTO wmn_entity (entity_name, description, entity_table, default_name_expr, "
        + "order_expr, label_expr, report_name_expr, report_name_header, order_num, is_group, "
        + "image_key, local_key_type, tp_id) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
    private static final String INSERT_LINK =
        "INSERT INTO wmn_entity_link (child_entity, parent_entity, context_name, parse_key, label, tp_id) "
        + "VALUES (?, ?, ?, ?, ?, ?)";
    /**
     * Run in this order, each bound to the tech pack id. The first statement finds entity ids
     * through wmn_entity, so it has to run before the third deletes those rows, or it would match
     * nothing and leave the instances in place.
     */
    private static final String[] DELETE_ENTITIES = new String[] {
        "DELETE FROM wmn_instance WHERE entity_id IN (SELECT entity_id FROM wmn_entity WHERE tp_id = ?)",
        "DELETE FROM wmn_entity_link WHERE tp_id = ?",
        "DELETE FROM wmn_entity WHERE tp_id = ?",
        "DELETE FROM wmn_context WHERE tp_id = ?" };

    /** The tech pack that owns what is created; null leaves the owner empty */
    private TPModuleInfo tpModuleInfo = null;

    /**
     * The create methods never clear this; it stays the owner of every later insert until set
     * again.
     */
    public void setTPModuleInfo(TPModuleInfo tpModuleInfo) {
        this.tpModuleInfo = tpModuleInfo;
    }

    /**
     * Creates the contexts that do not exist yet.
     */
    public void createEntityContexts(CreateEntityContextData[] contexts) throws ContextCreationException {
        // Declared outside the loop so the catch block can name the context being processed when
        // the SQL failed.
        int i = 0;
        PreparedStatement stmt = null;
        try {
            // One statement serves the whole array; all three parameters are rebound on each pass,
            // so no value carries over from the previous context.
            stmt = conn.prepareStatement(INSERT_CONTEXT);
            for (i = 0; i < contexts.length; i++) {
                // A null name is rejected before any query runs, with no SQL cause attached.
                if (contexts[i].getName() == null)
                    throw new ContextCreationException(contexts[i]);
                // Each check runs its own query on the same connection, so a context inserted
                // earlier in this array is seen and a repeated name later in the array is skipped.
                if (exists(FIND_CONTEXT, contexts[i].getName())) {
                    logger.debug1("Context " + contexts[i].getName() + " already exists");
                    continue;
                }
                logger.debug1("Adding Context " + contexts[i]);
                stmt.setString(1, contexts[i].getName());
                stmt.setString(2, contexts[i].getUse());
                setOwner(stmt, 3);
                stmt.executeUpdate();
            }
        } catch (SQLException ex) {
            throw new ContextCreationException(ex, contexts[i]);
        } finally {
            WmSqlUtil.closeStatement(stmt);
        }
    }

    /**
     * Creates the entities that do not exist yet.
     */
    public void createEntities(CreateEntityData[] entities) throws EntityCreationException {
        // Kept outside the loop so the catch block can report the entity that was being inserted.
        int i = 0;
        PreparedStatement stmt = null;
        try {
            // Reused for every entity; all thirteen parameters are set on each pass, so nothing is
            // left over from the previous row.
            stmt = conn.prepareStatement(INSERT_ENTITY);
            for (i = 0; i < entities.length; i++) {
                CreateEntityData data = entities[i];
                if (exists(FIND_ENTITY, data.getName())) {
                    logger.debug1("Entity " + data.getName() + " already exists");
                    continue;
                }
                logger.debug1("Adding Entity " + data);
                stmt.setString(1, data.getName());
                stmt.setString(2, data.getDescription());
                stmt.setString(3, data.getTable());
                stmt.setString(4, data.getDefaultNameExpression());
                stmt.setString(5, data.getOrderExpression());
                stmt.setString(6, data.getLabelExpression());
                stmt.setString(7, data.getReportNameExpression());
                stmt.setString(8, data.getReportNameHeader());
                // A null order is stored as SQL NULL rather than being unboxed.
                if (data.getOrder() == null)
                    stmt.setNull(9, Types.INTEGER);
                else
                    stmt.setInt(9, data.getOrder().intValue());
                // The group flag is stored as the one-letter string Y or N.
                stmt.setString(10, data.isGroup() ? "Y" : "N");
                stmt.setString(11, data.getImage());
                stmt.setString(12, data.getLocalKeyType());
                setOwner(stmt, 13);
                stmt.executeUpdate();
            }
        } catch (SQLException ex) {
            throw new EntityCreationException(ex, entities[i]);
        } finally {
            WmSqlUtil.closeStatement(stmt);
        }
    }

    /**
     * Records the links child -> parent in their context (the given one, else the one made of the
     * discriminators). A null parent is a link to the root.
     */
    public void createEntityLinks(CreateEntityLinkData[] links) throws CreateEntityLinkException {
        int i = 0;
        PreparedStatement stmt = null;
        try {
            stmt = conn.prepareStatement(INSERT_LINK);
            // Unlike contexts and entities, links get no existence check; each array element
            // becomes one new row.
            for (i = 0; i < links.length; i++) {
                logger.debug1("Adding Entity Link " + links[i]);
                stmt.setString(1, links[i].getChild());
                stmt.setString(2, links[i].getParent());
                stmt.setString(3, links[i].getContext());
                stmt.setString(4, links[i].getParseKey());
                stmt.setString(5, links[i].getLabel());
                setOwner(stmt, 6);
                stmt.executeUpdate();
            }
        } catch (SQLException ex) {
            throw new CreateEntityLinkException(ex, links[i]);
        } finally {
            WmSqlUtil.closeStatement(stmt);
        }
    }

    /**
     * Deletes the instances of the tech pack's entities, then its links, entities and contexts.
     */
    public void deleteEntities(TPModuleInfo tpModuleInfo) throws VMMException {
        PreparedStatement stmt = null;
        try {
            for (int i = 0; i < DELETE_ENTITIES.length; i++) {
                stmt = conn.prepareStatement(DELETE_ENTITIES[i]);
                // Uses the argument's id, not the tpModuleInfo field set by setTPModuleInfo.
                stmt.setInt(1, tpModuleInfo.getID());
                int count = stmt.executeUpdate();
                logger.debug1("deleteEntities() " + count + " rows: " + DELETE_ENTITIES[i]);
                // Closed on each pass because the next pass prepares a new statement into the same
                // variable; finally covers a statement left open when a call in the pass throws.
                stmt.close();
            }
        } catch (SQLException ex) {
            throw new VMMException(ex);
        } finally {
            WmSqlUtil.closeStatement(stmt);
        }
    }

    /**
     * Returns true when the count query, bound to name, yields a first row whose value is above
     * zero; the rs.next() guard makes an empty result read as false. SQLException is left for the
     * caller's catch block to wrap.
     */
    private boolean exists(String query, String name) throws SQLException {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            stmt = conn.prepareStatement(query);
            stmt.setString(1, name);
            rs = stmt.executeQuery();
            return rs.next() && rs.getInt(1) > 0;
        } finally {
            WmSqlUtil.close(rs, stmt);
        }
    }

    /**
     * Binds the owner column at the given index: SQL NULL when no tech pack has been set,
     * otherwise its id, for example at index 13 for an entity insert.
     */
    private void setOwner(PreparedStatement stmt, int index) throws SQLException {
        if (tpModuleInfo == null)
            stmt.setNull(index, Types.INTEGER);
        else
            stmt.setInt(index, tpModuleInfo.getID());
    }
}
