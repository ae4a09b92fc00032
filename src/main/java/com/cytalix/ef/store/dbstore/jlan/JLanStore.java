/*
 * Reads and writes JLAN folder rows through a shared static iBATIS SqlMapClient, built once from
 * the EF sql-map configuration, with each method running one mapped statement. Lookups and updates
 * pass their arguments as HashMap entries whose keys must match the property names the mapped
 * statements use. The JDBC calls catch SQLException, log it and fall back to a default: 0 from the
 * insert and null from lookups and lists. No transaction is opened here, so each statement runs on
 * its own.
 */
package com.cytalix.ef.store.dbstore.jlan;

import com.ibatis.sqlmap.client.SqlMapClient;
import com.cytalix.ef.config.Conf;
import com.cytalix.ef.config.SqlMapConfig;
import com.cytalix.ef.jlan.JLanFolder;
import com.cytalix.ef.util.Logger;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

public class JLanStore {
    private static SqlMapClient sqlMap = SqlMapConfig
            .getSqlMap(Conf.getEFSqlMapConfig());

    /**
     * JLAN 정보를 추가
     * 
     * @param jlanFolder object
     * @return int
     */
    public static synchronized int addJLanFolder(JLanFolder jlanFolder) {
        int jlan_id = 0;
        try {
            // The insert's return value is unboxed as the new row id; if an SQLException is
            // thrown, the method returns the initial 0.
            jlan_id = ((Integer)sqlMap.insert("JLan.addJLanFolder", jlanFolder)).intValue();
        }
        catch (SQLException e) {
        	Logger.error(e, e.fillInStackTrace());
        }
        return jlan_id;
    }

    /**
     * Returns null only when the query throws; an empty result gives a zero-length array.
     */
    public static JLanFolder[] getJLanList(){
        JLanFolder[] jLanFolder = null;
        List list = null;
        try{
            list = sqlMap.queryForList("JLan.getJLanList");
            jLanFolder = makeJLanFolder(list);
        }
        catch(SQLException sqle){
            Logger.error(sqle, sqle.fillInStackTrace());
        }
        return jLanFolder;
    }
    
    public static JLanFolder[] getRootList(){
        JLanFolder[] jLanFolder = null;
        List list = null;
        try{
            list = sqlMap.queryForList("JLan.getRootList");
            jLanFolder = makeJLanFolder(list);
        }
        catch(SQLException sqle){
            Logger.error(sqle, sqle.fillInStackTrace());
        }
        return jLanFolder;
    }

    /**
     * Both names go into one map, so the mapped statement receives them together as named
     * parameters.
     */
    public static JLanFolder getJLanFolder(String jlan_device_name, String jlan_root_name){
        JLanFolder jLanFolder = null;
        HashMap map = new HashMap();
        map.put("jlan_device_name", jlan_device_name);
        map.put("jlan_root_name", jlan_root_name);
        
        try{
            jLanFolder = (JLanFolder)sqlMap.queryForObject("JLan.getJLanFolder", map);
        }
        catch(SQLException sqle){
            Logger.error(sqle, sqle.fillInStackTrace());
        }
        return jLanFolder;
    }

    public static JLanFolder getJLanFolderInfo(String jlan_device_name){
        JLanFolder jLanFolder = null;
        HashMap map = new HashMap();
        map.put("jlan_device_name", jlan_device_name);
        
        try{
            // Only the device name is sent, so the statement is keyed on the device alone.
            jLanFolder = (JLanFolder)sqlMap.queryForObject("JLan.getJLanFolderInfo", map);
        }
        catch(SQLException sqle){
            Logger.error(sqle, sqle.fillInStackTrace());
        }
        return jLanFolder;
    }
    
    public static void updateJLanUsedSize(String jlan_root_name, long jlan_used_size){
        try{
            HashMap map = new HashMap();
            map.put("jlan_root_name", jlan_root_name);
            // The size is boxed as a Long so the map holds an object value.
            map.put("jlan_used_size", new Long(jlan_used_size));
            
            // The update statement is run through delete(), which executes the named mapped
            // statement and returns its affected-row count, here discarded.
            sqlMap.delete("JLan.updateJLanUsedSize", map);
        } 
        catch(SQLException sqle){
            Logger.error(sqle, sqle.fillInStackTrace());
        }
    }

    public static void deleteJLanFolder(String jlan_device_name){
        try{
            HashMap map = new HashMap();
            // The device name is parsed as a number; a non-numeric name throws
            // NumberFormatException, which the SQLException handler does not catch.
            map.put("jlan_device_name", new Long(jlan_device_name));
            
            sqlMap.delete("JLan.deleteJLanFolder", map);
        } 
        catch(SQLException sqle){
            Logger.error(sqle, sqle.fillInStackTrace());
        }
    }
    
    /**
     * Casts each element in list order, so every row the statement maps must be a JLanFolder or a
     * ClassCastException is thrown.
     */
    private static JLanFolder[] makeJLanFolder(List list) {
        JLanFolder[] jLanFolder = new JLanFolder[list.size()];
        for (int i = 0; i < list.size(); i++) {
        	jLanFolder[i] = (JLanFolder) list.get(i);
        }
        return jLanFolder;
    }
}
