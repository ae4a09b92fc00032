/*
 * Reads duties, departments and users straight from the external legacy database over JDBC, and
 * users from the configured LDAP directories, mapping each row or entry to the application's own
 * Duty, Org and User types. The JDBC methods share the instance fields conn, pstmt and rs. Each
 * opens a new connection with connectconn, runs a query text taken from Conf, maps the rows, and
 * closes all three through disconn in its finally block. Because of these shared fields, one
 * instance should serve one call at a time. Each JDBC method logs any error and returns null, and
 * returns an empty array when the query finds no rows.
 */
package com.cytalix.ef.store.dbstore.legacy;

import com.cytalix.ef.config.Conf;
import com.cytalix.ef.duty.Duty;
import com.cytalix.ef.org.Org;
import com.cytalix.ef.store.dbstore.config.SysConfManager;
import com.cytalix.ef.store.dbstore.resource.RootFolderStore;
import com.cytalix.ef.store.dbstore.user.UserStore;
import com.cytalix.ef.user.User;
import com.cytalix.ef.util.LDAPUtils;
import com.cytalix.ef.util.Logger;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OriginalLegacyHandler {
    
    /**
     * Set by connectconn and used by the method that called it; the field is not cleared after
     * disconn closes the connection.
     */
    Connection conn=null;
    PreparedStatement pstmt=null;
    ResultSet rs=null;
    
    public Duty[] getLegacyDuty(){
        
        try{
            
            connectconn();
            
            // The configured query must return columns labelled dutyid, order and dutyname, the
            // names read below.
            String sql=Conf.LegacyDbDutyQuery();
            pstmt=conn.prepareStatement(sql);
            rs=pstmt.executeQuery();
            
            List<Duty> list=new ArrayList<Duty>();
            
            while(rs.next()){
                Duty duty=new Duty();
                // Every duty gets the company id of the root folder rather than a value from the
                // legacy row.
                duty.setCorpid(RootFolderStore.getRootFolder().getCorpid());
                duty.setDutyid(rs.getString("dutyid"));
                duty.setOrder(rs.getInt("order"));
                duty.setName(rs.getString("dutyname"));
                list.add(duty);
            }
            return list.toArray(new Duty[0]);
        }catch(Exception e){
            e.printStackTrace();
            Logger.error(e.getMessage(),e);
        }finally{
            disconn(conn,pstmt,rs);
        }
        return null;
    }

    public Org[] getLegacyOrg(){
        
        try{
            
            connectconn();
            
            // The configured query must expose orgid, orgpid, name, order and depth columns under
            // these exact labels.
            String sql=Conf.LegacyDbOrgQuery();
            pstmt=conn.prepareStatement(sql);
            rs=pstmt.executeQuery();
            
            List<Org> list=new ArrayList<Org>();
            
            while(rs.next()){
                Org org=new Org();
                org.setCorpid(RootFolderStore.getRootFolder().getCorpid());
                org.setOrgid(rs.getString("orgid"));
                org.setOrgpid(rs.getString("orgpid"));
                org.setName(rs.getString("name"));
                org.setOrder(rs.getInt("order"));
                org.setDepth(rs.getInt("depth"));
                
                list.add(org);
            }
            return list.toArray(new Org[0]);
        }catch(Exception e){
            e.printStackTrace();
            Logger.error(e.getMessage(),e);
        }finally{
            disconn(conn,pstmt,rs);
        }
        return null;
    }
    public User[] getLegacyUser(){
        
        try{
            
            connectconn();
            
            // Columns read are dutyid, orgid, email, name, userid, cellular, status, passwd and
            // position, plus level when Conf.useLegacyLevel is on.
            String sql=Conf.LegacyDbUserQuery();
            pstmt=conn.prepareStatement(sql);
            rs=pstmt.executeQuery();
            
            List<User> list=new ArrayList<User>();
            
            while(rs.next()){
                User user=new User();
                user.setCorpid(RootFolderStore.getRootFolder().getCorpid());
                user.setDutyid(rs.getString("dutyid"));
                user.setOrgid(rs.getString("orgid"));
                user.setEmail(rs.getString("email"));
                user.setName(rs.getString("name"));
                user.setUserid(rs.getString("userid"));
                user.setCellular(rs.getString("cellular"));
                user.setStatus(rs.getString("status"));
                user.setPasswd(rs.getString("passwd"));
                user.setPosition(rs.getString("position"));
                
                // With legacy levels on, the level column is used as is; otherwise an existing
                // local user keeps its current level and an unknown one gets User.USER, at the
                // cost of one UserStore lookup per row.
                if(Conf.useLegacyLevel()){
                    user.setLevel(rs.getInt("level"));        
                }else{
                    User ouser=UserStore.getUser(user.getUserid());
                    if(ouser!=null){
                        user.setLevel(ouser.getLevel());    
                    }else{
                        user.setLevel(User.USER);
                    }
                }
                
                list.add(user);
            }
            return list.toArray(new User[0]);
        }catch(Exception e){
            e.printStackTrace();
            Logger.error(e.getMessage(),e);
        }finally{
            disconn(conn,pstmt,rs);
        }
        return null;
    }
    /*
     * LDAP 정보로 부터 RETURNATTR 값을 참고해서 User에 정보를 SET해서 리턴해주는 메서드
     */
    public User[] getLegacyUserFromLDAP(){
        User[] legacyUser = null;
        
        // A null or empty list means no directory is configured, and the method then returns null
        // rather than an empty array.
        List<HashMap<String, Object>> ldapList=SysConfManager.getLdapList(); // LDAP 목록
        SysConfManager.getSystem();
        LDAPUtils ldap = new LDAPUtils();
        
        if(ldapList != null && ldapList.size()>0){
            List<User> userList = new ArrayList<User>();
            for(HashMap<String,Object> ldapInfo : ldapList){
                // Each directory entry must hold ip, domain, username, password and range; a
                // missing key throws NullPointerException out of the method, since nothing here
                // catches it.
                ldap.connection(ldapInfo.get("ip").toString(), ldapInfo.get("domain").toString(), ldapInfo.get("username").toString(), ldapInfo.get("password").toString(), ldapInfo.get("range").toString()); // 커넥션
                // Only these four attributes are requested, and the mapping below reads three of
                // them.
                String[] returnAttr = new String[]{"sAMAccountName","name", "distinguishedName", "mail"};
                
                List<HashMap<String, String>> resultList = ldap.searchInfo(ldapInfo.get("range").toString(), LDAPUtils.USER_FILTER, returnAttr); // 검색
                ldap.closeConnection(); // 접속종료
                
                if(resultList != null && resultList.size()>0){
                    for(HashMap<String, String> map : resultList){
                        // Fixed values fill the fields the directory does not supply: dutyid "1",
                        // level User.USER, blank phone numbers and department, and status "A".
                        User userInfo = new User();
                        userInfo.setCorpid(SysConfManager.getSystem().getString("DEFAULT_DOMAIN"));
                        userInfo.setAncid("system");
                        userInfo.setDutyid("1");
                        userInfo.setDutyname("미정");
                        userInfo.setLevel(User.USER);
                        userInfo.setCellular("");
                        userInfo.setPhone("");
                        
                        userInfo.setStatus("A");
                        userInfo.setUserid(map.get("sAMAccountName"));
                        userInfo.setPasswd(map.get("sAMAccountName"));
                        userInfo.setNickname(map.get("name"));
                        userInfo.setName(map.get("name"));
                        userInfo.setEmail(map.get("mail"));
                        userInfo.setOrgid(""); 
                        userInfo.setOrgname(""); 
                        userList.add(userInfo);
                    }
                }
            }
            // Users from all directories end up in one array, in directory order; it is empty when
            // every search came back empty.
            legacyUser = userList.toArray(new User[userList.size()]);
        }
        
        return legacyUser;
        
    }

    
    
    /**
     * Loads the driver class named in Conf so DriverManager can find it, then opens the connection
     * with the configured URL and account; any failure propagates to the catch block of the
     * caller.
     */
    private void connectconn() throws Exception{
        String driver=Conf.LegacyDbDriver();
        String url=Conf.LegacyDbUrl();
        String id=Conf.LegacyDbId();
        String pw=Conf.LegacyDbPw();
        
        Class.forName(driver);
        conn=DriverManager.getConnection(url,id,pw);
    }

    /**
     * Closes the result set, the statement and the connection in that order, each in its own try
     * block. A failure or a null, as when connectconn threw before any query ran, therefore does
     * not stop the remaining closes. The parameters shadow the fields of the same names.
     */
    private void disconn(Connection conn,PreparedStatement pstmt,ResultSet rs){
        try {
            rs.close();
        } catch (Exception e) {
        }
        try {
            pstmt.close();
        } catch (Exception e) {
        }
        try {
            conn.close();
        } catch (Exception e) {
        }
    }
}
