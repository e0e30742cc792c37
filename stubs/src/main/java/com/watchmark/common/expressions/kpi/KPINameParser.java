/*
 * Stand-in for the Watchmark KPI name parser (outside code, not shipped with this project):
 * only the vendor lookup in wm_vendor. No vendor (null or empty) is id 0.
 */
package com.watchmark.common.expressions.kpi;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import com.watchmark.common.exception.LocalizedException;
import com.watchmark.common.util.WmSqlUtil;

public class KPINameParser {

    private final Connection connection;

    public KPINameParser(Connection connection) {
        this.connection = connection;
    }

    public int findVendorId(String vendorName) throws LocalizedException {
        if (vendorName == null || vendorName.length() == 0) {
            return 0;
        }
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = connection.prepareStatement(
                    "SELECT vendor_id FROM wm_vendor WHERE UPPER(vendor_name) = UPPER(?)");
            ps.setString(1, vendorName);
            rs = ps.executeQuery();
            if (!rs.next()) {
                throw new LocalizedException("kpi.vendor.unknown", vendorName);
            }
            return rs.getInt(1);
        } catch (SQLException e) {
            throw new LocalizedException("kpi.vendor.sql", new Object[] {vendorName, e.getMessage()});
        } finally {
            WmSqlUtil.close(rs, ps);
        }
    }
}
