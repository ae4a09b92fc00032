/*
 * Static data-access layer for user records. It runs named iBATIS SQL map statements against one
 * shared SqlMapClient and returns User objects, arrays, lists, counts or flags. Each method builds
 * a parameter map and calls queryForObject, queryForList or update. Many lookups add the combined
 * PRIVATE/FOLDER/SYSTEM mask and a level to that map. On an exception the error is logged and the
 * method returns the value it started with (null, 0, -1, false or a preset string) instead of
 * throwing. Paged lookups run a count statement, then a page statement with start/num offsets, and
 * store the total on the first returned User.
 */
package com.cytalix.ef.store.dbstore.user;

import com.ibatis.sqlmap.client.SqlMapClient;
import com.cytalix.ef.config.Conf;
import com.cytalix.ef.config.SqlMapConfig;
import com.cytalix.ef.resource.Resource;
import com.cytalix.ef.user.User;
import com.cytalix.ef.util.Logger;
import com.cytalix.ef.util.SecurityUtil;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

/**
 * Needed because queryForList returns a raw List, which several methods assign straight to generic
 * List or HashMap types.
 */
@SuppressWarnings("unchecked")
public class UserStore {

    /**
     * Created once when the class initializes, from the path given by Conf.getEFSqlMapConfig(),
     * and shared by every method. The startTransaction/commitTransaction/endTransaction calls
     * below act on the calling thread's transaction in this client.
     */
    private static SqlMapClient sqlMap = SqlMapConfig.getSqlMap(Conf.getEFSqlMapConfig());

    /**
     * user_info 테이블에서 userid값에 해당하는 User 객체 반환
     *
     * @param userid userid     사용자 아이디
     * @return Object            user_info 테이블정보 User 객체
     */
    public static User getUser(String userid) {
        // Stays null when no row matches or the query throws, so callers must null-check the
        // result.
        User user = null;

        try {
            HashMap<String, Object> map = new HashMap<String, Object>();

            // Bitwise OR of three Resource flags, passed to the statement as the PRIVATE
            // parameter; most user lookups here pass the same combined mask.
            map.put("PRIVATE", new Integer(Resource.PRIVATE | Resource.FOLDER | Resource.SYSTEM));
            map.put("userid", userid);
            // queryForObject throws an SQLException if the statement yields more than one row;
            // that is caught below and null is returned.
            user = (User) sqlMap.queryForObject("User.getUser", map);

        } catch (SQLException e) {
            Logger.error(e, e.fillInStackTrace());
        }
        return user;
    }

    /**
     * USER_INFO 정보 가져오기
     *
     * @param map 조회 조건
     * @return
     */
    public static User getUser(HashMap map) {
        User user = null;

        try {
            // Writes into the caller's own map, so after the call the caller's map holds PRIVATE,
            // replacing any value it had under that key.
            map.put("PRIVATE", new Integer(Resource.PRIVATE | Resource.FOLDER | Resource.SYSTEM));
            user = (User) sqlMap.queryForObject("User.getUser", map);

        } catch (SQLException e) {
            Logger.error(e, e.fillInStackTrace());
        }
        return user;
    }

    public static User[] getAllPassword() {
        User[] users = null;
        List list = null;
        try {

            // Runs with no parameter object, so the statement alone decides which rows come back.
            list = sqlMap.queryForList("User.getAllPassword");
            // queryForList yields an empty list when nothing matches, so makeUsers returns a
            // zero-length array; null is returned only when the query throws.
            users = makeUsers(list);

        } catch (SQLException e) {
            Logger.error(e, e.fillInStackTrace());
        }
        return users;
    }

    /**
     * 해당 조직에 해당하는 사용자리스트를 반환
     *
     * @param orgid (orgid는 범위내에서만 검색하도록 정의할수 있다 => ""넣으면 범위아님) userid : 관리자아이디
     * @return User[]
     */
    public static User[] getUserList(String orgid, String userid, int collected, String searchType, String value) {
        User[] users = null;
        List list = null;
        try {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("PRIVATE", new Integer(Resource.PRIVATE | Resource.FOLDER | Resource.SYSTEM));
            // Level is fixed at 1 for this lookup; the paged getUserList overload takes the level
            // as an argument instead.
            map.put("level", new Integer(1));
            map.put("orgid", orgid);
            // The caller's id goes under "id", so it does not collide with the "userid" search key
            // set below.
            map.put("id", userid);
            // Autoboxed to Integer when stored in the map.
            map.put("collected", collected);
            // A filter is added only when both searchType and value are non-empty, and only for
            // "username" or "userid"; any other searchType, e.g. "email" with value "kim", adds no
            // search key at all.
            if (searchType != null && !searchType.isEmpty() && value != null && !value.isEmpty()) {
                if ("username".equals(searchType)) {
                    map.put("name", value);
                } else if ("userid".equals(searchType)) {
                    map.put("userid", value);
                }
            }

            list = sqlMap.queryForList("User.getUserList", map);

            users = makeUsers(list);

        } catch (SQLException e) {
            Logger.error(e, e.fillInStackTrace());
        }
        return users;
    }

    /**
     * 해당 조직에 해당하는 사용자리스트를 반환
     *
     * @param orgid 조직아이디
     * @return User[]
     */
    public static User[] getorgUserList(String orgid) {
        User[] users = null;
        List list = null;
        try {
            HashMap<String, Object> map = new HashMap();
            // Only orgid is passed; no PRIVATE mask or level, unlike the other list lookups.
            map.put("orgid", orgid);

            list = sqlMap.queryForList("User.getOrgUserList", map);

            users = makeUsers(list);

        } catch (SQLException e) {
            Logger.error(e, e.fillInStackTrace());
        }
        return users;
    }

    /**
     * 해당 조직에 해당하는 사용자리스트를 반환
     *
     * @param corpid 회사아이디 (corpid는 범위내에서만 검색하도록 정의할수 있다 => ""넣으면 범위아님)
     * @param search 검색
     * @return User[]
     */
    public static User[] getUserList(String corpid, String search) {
        User[] users = null;
        List list = null;
        try {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("PRIVATE", new Integer(Resource.PRIVATE | Resource.FOLDER | Resource.SYSTEM));
            map.put("level", new Integer(1));
            map.put("corpid", corpid);
            // The search text goes under "name", the same key the username filter uses in the
            // other overloads.
            map.put("name", search);

            list = sqlMap.queryForList("User.getUserListByCorpid", map);

            users = makeUsers(list);

        } catch (Exception e) {
            // Catches every Exception, not only SQLException, so a ClassCastException in makeUsers
            // also ends in a logged error and a null result.
            Logger.error(e, e.fillInStackTrace());
        }
        return users;
    }

    public static User[] getLevelUserList() {
        User[] users = null;
        List list = null;
        try {
            // No parameter map; the statement's own filter decides which users are returned.
            list = sqlMap.queryForList("User.getLevelUser");

            users = makeUsers(list);

        } catch (Exception e) {
            Logger.error(e, e.fillInStackTrace());

        }

        return users;
    }

    /**
     * 해당 조직에 해당하는 사용자리스트를 반환
     *
     * @param corpid 회사아이디 (corpid는 범위내에서만 검색하도록 정의할수 있다 => ""넣으면 범위아님)
     * @param search 검색
     * @param status 상태 - 사용가능 (A : user_info.status, A : resource.status )
     * @return User[]
     */
    public static User[] getUserList(String corpid, String search, String status) {
        User[] users = null;
        List list = null;
        try {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("PRIVATE", new Integer(Resource.PRIVATE | Resource.FOLDER | Resource.SYSTEM));
            map.put("level", new Integer(1));
            map.put("corpid", corpid);
            map.put("name", search);
            // Same statement as the two-argument overload; the only difference is that a status
            // key is present.
            map.put("status", status);

            list = sqlMap.queryForList("User.getUserListByCorpid", map);

            users = makeUsers(list);

        } catch (Exception e) {
            Logger.error(e, e.fillInStackTrace());
        }
        return users;
    }

    //전체 관리자 목록을 가지고 온다
    public static User[] getCreateAdminUserList() {
        User[] users = null;
        List list = null;
        try {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("PRIVATE", new Integer(Resource.PRIVATE | Resource.FOLDER | Resource.SYSTEM));
            map.put("level", new Integer(1));
            // Same statement as the corpid lookups, but with no corpid, name or status key.
            list = sqlMap.queryForList("User.getUserListByCorpid", map);
            users = makeUsers(list);
        } catch (Exception e) {
            Logger.error(e, e.fillInStackTrace());
        }
        return users;
    }

    /**
     * 페이지단위로 사용자리스트를 구해옴
     *
     * @param field   필드명
     * @param search  검색
     * @param corpid  회사아이디
     * @param page    페이지
     * @param pageLen 페이지 사이즈
     * @return User[]
     */
    public static User[] getUserList(String field, String search, String order, String corpid, int page, int pageLen, String status) {
        // Delegates with level 1, giving the same level the other list lookups use.
        return getUserList(field, search, order, corpid, page, pageLen, status, 1);
    }

    /**
     * 페이지단위로 사용자리스트를 구해옴
     *
     * @param field   필드명
     * @param search  검색
     * @param corpid  회사아이디
     * @param page    페이지
     * @param pageLen 페이지 사이즈
     * @return User[]
     */
    public static User[] getUserList(String field, String search, String order, String corpid, int page, int pageLen, String status, int level) {
        // A page below 1 is raised to 1 so the computed start offset is never negative; pageLen is
        // used as given.
        if (page < 1) page = 1;

        User[] users = null;
        List list = null;
        try {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("PRIVATE", new Integer(Resource.PRIVATE | Resource.FOLDER | Resource.SYSTEM));
            map.put("level", new Integer(level));
            map.put("corpid", corpid);
            // field and order are dereferenced below without a null check, so both must be
            // non-null; an empty order is allowed.
            map.put("status", status);

            // Only "username", "userid" and "orgname" add a search key; any other field value
            // lists all matches for the remaining keys.
            if (field.equals("username")) {
                map.put("name", search);
            } else if (field.equals("userid")) {
                map.put("userid", search);
            } else if (field.equals("orgname")) {
                map.put("orgname", search);
            }

            // The count runs before start, num and order are added, so total covers every matching
            // row, not just one page.
            int total = (Integer) sqlMap.queryForObject("User.getUserListCount", map);
            Logger.debug("list size : " + total);
            // Offset into the full result; e.g. page 3 with pageLen 20 gives start 40 and num 20,
            // i.e. rows 41 to 60.
            map.put("start", new Integer((page - 1) * pageLen));
            map.put("num", new Integer(pageLen));

            // An empty order string leaves the key out, so the statement uses its default
            // ordering.
            if (!order.equals("")) {
                map.put("order", order);
            }

            System.out.println(map);
            System.out.println("===========================================");
            System.out.println("===========================================");


            list = sqlMap.queryForList("User.getUserPageList", map);

            users = makeUsers(list);

            // Callers read the overall count from users[0].getTotal; when the requested page is
            // past the end, the array is empty and the total is not recorded anywhere.
            if (total > 0 && users.length > 0) {
                users[0].setTotal(total);
            }

        } catch (SQLException e) {
            Logger.error(e, e.fillInStackTrace());
        }
        return users;
    }

    /**
     * Returns the raw result list instead of an array, using the same statement as the orgid
     * lookup but without orgid, id or search keys.
     */
    public static List<User> getAllUserList() {
        List<User> list = null;
        try {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("PRIVATE", new Integer(Resource.PRIVATE | Resource.FOLDER | Resource.SYSTEM));
            map.put("level", new Integer(1));

            list = sqlMap.queryForList("User.getUserList", map);

        } catch (SQLException e) {
            Logger.error(e, e.fillInStackTrace());
        }
        return list;
    }

    ///전체 관리자 카운트
    public static int getCreateAdminUserListCount() {
        int cnt = 0;
        try {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("PRIVATE", new Integer(Resource.PRIVATE | Resource.FOLDER | Resource.SYSTEM));
            map.put("level", new Integer(1));

            // The count is the only value returned; a failed query leaves it at 0.
            cnt = (Integer) sqlMap.queryForObject("User.getCreateAdminUserListCount", map);

        } catch (SQLException e) {
            Logger.error(e, e.fillInStackTrace());
        }
        return cnt;
    }

    public static User[] getnotLicenceUserList(String field, String search, String corpid, int page, int pageLen) {
        // Follows the same count-then-page pattern as the paged getUserList, but uses Legacy
        // statements and passes no PRIVATE mask, level, status or order.
        if (page < 1) page = 1;

        User[] users = null;
        List list = null;
        try {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("corpid", corpid);

            if (field.equals("username")) {
                map.put("name", search);
            } else if (field.equals("userid")) {
                map.put("userid", search);
            } else if (field.equals("orgname")) {
                map.put("orgname", search);
            }

            // Counted before start and num are added, so the total spans every match.
            int total = (Integer) sqlMap.queryForObject("Legacy.getnotLicenceUserCount", map);
            Logger.debug("list size : " + total);
            map.put("start", new Integer((page - 1) * pageLen));
            map.put("num", new Integer(pageLen));
            System.out.println(map);
            System.out.println("===========================================");
            System.out.println("===========================================");


            list = sqlMap.queryForList("Legacy.getnotLicenceUserList", map);

            users = makeUsers(list);

            if (total > 0 && users.length > 0) {
                users[0].setTotal(total);
            }

        } catch (SQLException e) {
            Logger.error(e, e.fillInStackTrace());
        }
        return users;
    }

    /**
     * Guest목록 반환
     *
     * @param corpid  회사아이디
     * @param search  검색
     * @param page    페이지
     * @param pageLen 페이지 사이즈
     * @return User[]
     */
    public static User[] getGuestList(String corpid, String field, String search, int page, int pageLen) {
        List list = null;

        User[] users = null;
        try {
            // No PRIVATE mask or level here; the guest lookup passes corpid and the value 2 under
            // GUEST.
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("corpid", corpid);
            map.put("GUEST", new Integer(2));

            // Only "username" and "userid" add a search key; "orgname" is not handled for guests.
            if (field.equals("username")) {
                map.put("name", search);
            } else if (field.equals("userid")) {
                map.put("userid", search);
            }

            // The total comes from fetching the complete matching list and taking its size,
            // instead of from a separate count statement.
            list = sqlMap.queryForList("User.getGuestList", map);

            int total = list.size();
            // The full list is emptied before the page query replaces it.
            list.clear();
            // Same offset formula as the other paged methods, e.g. page 2 with pageLen 10 gives
            // start 10.
            map.put("start", new Integer((page - 1) * pageLen));
            map.put("num", new Integer(pageLen));

            list = sqlMap.queryForList("User.getGuestPageList", map);
            users = makeUsers(list);
            // If total is positive but the page comes back empty, users[0] throws; the catch logs
            // it, and the already-built empty array is returned.
            if (total > 0) {
                users[0].setTotal(total);
            }

        } catch (Exception e) {
            Logger.error(e, e.fillInStackTrace());
        }

        return users;
    }

    public static User[] getDormantAccount() {
        User[] users = null;
        List list = null;
        try {
            HashMap<String, Object> map = new HashMap<String, Object>();
            // Level 1 and status "A" are fixed; the statement decides what counts as dormant.
            map.put("level", new Integer(1));
            map.put("status", "A");
            list = sqlMap.queryForList("User.getDormantAccount", map);
            users = makeUsers(list);

        } catch (SQLException e) {
            Logger.error(e, e.fillInStackTrace());
        }
        return users;
    }

    /**
     * 사용자의 수
     *
     * @param corpid 회사아이디 (null이면 전체)
     * @return int
     */
    public static int getUserCount(String corpid) {
        int userCnt = 0;
        try {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("level", new Integer(1));
            // A null corpid leaves the key out, so the count covers all companies; getUserCount()
            // relies on this.
            if (corpid != null) {
                map.put("corpid", corpid);
            }

            userCnt = (Integer) sqlMap.queryForObject("User.getUserCount", map);

        } catch (Exception e) {
            Logger.error(e, e.fillInStackTrace());
        }
        return userCnt;
    }

    public static int getUserCount() {
        // Passes null so the count is not limited to one company.
        return getUserCount(null);
    }

    public static int getGuestCount() {
        int guestCnt = 0;
        try {
            HashMap<String, Object> map = new HashMap<String, Object>();
            // Same GUEST value as the guest list lookups, with no company filter.
            map.put("GUEST", new Integer(2));

            guestCnt = (Integer) sqlMap.queryForObject("User.getGuestCount", map);

        } catch (Exception e) {
            Logger.error(e, e.fillInStackTrace());
        }
        return guestCnt;
    }

    public static int getGuestCount(String partnerid) {
        int guestCnt = 0;
        try {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("GUEST", new Integer(2));
            // Narrows the guest count to one partner id through a separate statement.
            map.put("partnerid", partnerid);

            guestCnt = (Integer) sqlMap.queryForObject("User.getGuestCountByCorpid", map);

        } catch (Exception e) {
            Logger.error(e, e.fillInStackTrace());
        }
        return guestCnt;
    }

    /**
     * 해당 조직의 사용자 수
     *
     * @param orgid 조직 아이디
     * @return int
     */
    public static int getOrgUserCount(String orgid) {
        int userCnt = 0;
        try {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("level", new Integer(1));
            // Reuses the User.getUserCount statement, but scopes it with orgid instead of corpid.
            map.put("orgid", orgid);

            userCnt = (Integer) sqlMap.queryForObject("User.getUserCount", map);

        } catch (Exception e) {
            Logger.error(e, e.fillInStackTrace());
        }
        return userCnt;
    }

    public static User[] getAllGuest(String partnerid) {
        User[] guests = null;
        List list = null;
        try {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("GUEST", new Integer(2));
            map.put("partnerid", partnerid);

            list = sqlMap.queryForList("User.getAllGuest", map);

            // Guards makeUsers against a null list; in that case the method returns null instead
            // of an empty array.
            if (list != null) {
                guests = makeUsers(list);
            }
        } catch (Exception e) {
            Logger.error(e, e.fillInStackTrace());
        }
        return guests;
    }

    /**
     * Copies each element into a User array of the same size, in list order. A null list raises
     * NullPointerException, and an element that is not a User raises ClassCastException; callers
     * that only catch SQLException let both propagate.
     */
    public static User[] makeUsers(List list) {
        User[] users = new User[list.size()];
        for (int i = 0; i < list.size(); i++) {
            users[i] = (User) list.get(i);
        }
        return users;
    }

    /**
     * 해당 조직에 해당하는 삭제 사용자리스트를 반환
     *
     * @param orgid 조직아이디
     * @return User[]
     */
    public static User[] getUserDeleteList(String orgid) {
        User[] users = null;
        List list = null;
        try {
            // Every parameter is a string here, so the map is typed HashMap<String, String>.
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("orgid", orgid);

            list = sqlMap.queryForList("User.getUserDeleteList", map);

            users = makeUsers(list);

        } catch (SQLException e) {
            Logger.error(e, e.fillInStackTrace());
        }
        return users;
    }

    /**
     * 페이지단위로 사용자리스트를 구해옴
     *
     * @param corpid  회사아이디 (corpid는 범위내에서만 검색하도록 정의할수 있다 => ""넣으면 범위아님)
     * @param search  검색
     * @param page    페이지
     * @param pageLen 페이지 사이즈
     * @return User[]
     */
    public static User[] getUserDeleteList(String field, String search, String order, String corpid, int page, int pageLen) {
        // The same count-then-page pattern as the paged getUserList, using the delete-list
        // statements, with no PRIVATE mask, level or status.
        if (page < 1) page = 1;

        User[] users = null;
        List list = null;
        try {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("corpid", corpid);

            if (field.equals("username")) {
                map.put("name", search);
            } else if (field.equals("userid")) {
                map.put("userid", search);
            }

            // Counted before the paging keys are added, so the total spans every deleted user that
            // matches.
            int total = (Integer) sqlMap.queryForObject("User.getUserDeleteListCount", map);
            map.put("start", new Integer((page - 1) * pageLen));
            map.put("num", new Integer(pageLen));

            if (!order.equals("")) {
                map.put("order", order);
            }

            list = sqlMap.queryForList("User.getUserDeletePageList", map);

            users = makeUsers(list);

            if (total > 0 && users.length > 0) {
                users[0].setTotal(total);
            }

        } catch (SQLException e) {
            Logger.error(e, e.fillInStackTrace());
        }
        return users;
    }

    /**
     * 로그인시 사용자 PW 체크
     *
     * @param param
     * @return
     */
    public static int getLoginParamCnt(String param) {
        int cnt = 0;
        try {
            // The raw string is passed directly as the statement parameter, without a map.
            cnt = (Integer) sqlMap.queryForObject("User.getLoginParamCnt", param);

        } catch (SQLException e) {
            Logger.error(e, e.fillInStackTrace());
        }
        return cnt;
    }

    /**
     * 해당 계열사에 해당하는 부서장 혹은 연락처관리자 목록 값 반환
     *
     * @param oi_orid   부서타입 (연락처관리자 M  부서장 T)
     * @param oi_name   부서장 혹인 연락처관리자 명(부서장 = 팀장, 연락처관리자는부서이름넣음 )
     * @param ui_name   사용자명
     * @return User[] User정보
     */
    public static User[] getSubmanagerUserList(String oi_orid, String oi_name, String ui_name) {
        // The map is built outside the try block, since putting values into a new HashMap throws
        // no SQLException.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("oi_orid", oi_orid);
        map.put("oi_name", oi_name);
        map.put("ui_name", ui_name);

        User[] users = null;
        List list = null;
        try {
            list = sqlMap.queryForList("User.getSubmanager", map);
            users = makeUsers(list);

        } catch (SQLException e) {
            Logger.error(e, e.fillInStackTrace());
        }
        return users;
    }

    /**
     * 로그인 오류 카운트 업데이트
     *
     * @param userid
     */
    public static void updatePasswdErrorCount(String userid) {
        try {
            // The single update runs in an explicit transaction on the shared client.
            // commitTransaction must come before endTransaction, or the change is not committed.
            sqlMap.startTransaction();

            sqlMap.update("User.updatePasswdErrorCount", userid);

            sqlMap.commitTransaction();

        } catch (Exception e) {
            Logger.error(e, e.fillInStackTrace());

        } finally {
            try {
                // Runs in finally so the transaction is released even when the update or commit
                // throws; errors raised while ending it are ignored.
                sqlMap.endTransaction();
            } catch (SQLException e) {
            }
        }
    }

    /**
     * 사용자가 속한 조직에서 해당 등급의 사용자 목록을 가져옴
     *
     * @param userid 사용자아이디
     * @param level  유저등급
     * @return List  해당조직에 해당하는 유저 목록
     */
    public static List<User> getLevelUserInOrgWithUser(String userid, int level) {
        List<User> result = null;
        try {
            // The query runs inside a transaction that is committed and then ended in finally, the
            // same sequence the update methods use.
            sqlMap.startTransaction();

            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("userid", userid);
            map.put("level", level);

            result = sqlMap.queryForList("User.getLevelUserInOrgWithUser", map);

            sqlMap.commitTransaction();

        } catch (Exception e) {
            Logger.error(e, e.fillInStackTrace());
        } finally {
            try {
                sqlMap.endTransaction();
            } catch (SQLException e) {
            }
        }

        return result;
    }

    /**
     * 해당 사용자의 패스워드 암호화하여 반환
     *
     * @param userid
     * @return
     */
    public static String getFPassWd(String userid) {
        String result = null;
        try {

            // The stored value is returned as its MD5 hash string from SecurityUtil; a missing row
            // stays null and is not hashed.
            result = (String) sqlMap.queryForObject("User.getFPassWd", userid);
            if (result != null) {
                result = SecurityUtil.getMD5HashString(result);
            }

        } catch (SQLException e) {
            Logger.error(e, e.fillInStackTrace());
        }
        return result;
    }


    /*
     * 로그인 타입이 0 또는 2 이면 ID + PW 사용 가능
     * 로그인 타입 정보가 없으면 1 로 간주
     */
    public static boolean canIDPW(String userid) {
        // 0 is kept only if the query throws; a missing row becomes 1. So a failed lookup yields
        // true, while an unknown user yields false.
        int loginType = 0;
        try {
            Object tmp = sqlMap.queryForObject("User.getLoginType", userid);
            if (tmp == null) loginType = 1;
            else
                loginType = (Integer) tmp;
        } catch (SQLException e) {
            Logger.error(e, e.fillInStackTrace());
        }
        // Only login types 0 and 2 allow ID and password; 1 or any other value returns false.
        if (loginType == 0 || loginType == 2) return true;
        else return false;

    }


    public static int getLogintype(String userid) {

        // Uses the same lookup as canIDPW but returns the type itself: 1 when no row exists, 0
        // when the query throws.
        int loginType = 0;
        try {

            Object tmp = sqlMap.queryForObject("User.getLoginType", userid);
            if (tmp == null) loginType = 1;
            else
                loginType = (Integer) tmp;

        } catch (SQLException e) {
            Logger.error(e, e.fillInStackTrace());
        }
        return loginType;
    }

    /**
     * 해당 부서(폴더) 의 관리자를 가져옴
     *
     * @param folderid 부서아이디
     * @return List  해당 부서의 관리자 목록
     */
    public static List<User> getManager(String folderid) {
        List<User> user = null;
        try {

            // folderid is passed directly as the parameter; the list is null only if the query
            // fails.
            user = sqlMap.queryForList("User.getManager", folderid);
        } catch (SQLException e) {
            Logger.error(e, e.fillInStackTrace());
        }

        return user;
    }

    public static int getLastRemoveIdx(String userid) {

        // -1 means no row was found or the query failed; otherwise the stored index is returned.
        int idx = -1;
        try {

            Object tmp = sqlMap.queryForObject("User.getLastRemoveIdx", userid);
            if (tmp != null) idx = (Integer) tmp;
        } catch (SQLException e) {
            Logger.error(e, e.fillInStackTrace());
        }
        return idx;
    }

    /**
     * 로그인 오류 카운트 리셋
     *
     * @param userid
     */
    public static void resetPasswdErrorCount(String userid) {
        try {
            sqlMap.startTransaction();

            // Same transaction sequence as updatePasswdErrorCount: start, update, commit, then end
            // in finally.
            sqlMap.update("User.resetPasswdErrorCount", userid);

            sqlMap.commitTransaction();

        } catch (Exception e) {
            Logger.error(e, e.fillInStackTrace());
        } finally {
            try {
                sqlMap.endTransaction();
            } catch (SQLException e) {
            }
        }
    }

    /**
     * 대납할 결재자를 구해온다.
     *
     * @param userid 대납할 해당사용자
     * @return
     */
    public static User getApprover(String userid) {
        User approver = null;
        try {
            // Null when no approver row exists or the query fails; more than one row also ends in
            // null through the caught SQLException.
            approver = (User) sqlMap.queryForObject("User.getApprover", userid);
        } catch (SQLException e) {
            Logger.error(e, e.fillInStackTrace());
        }
        return approver;
    }

    // mac_address 를 키로 하는 설치 정보 목록
    public static HashMap<String, HashMap<String, String>> getInstallationList() {
        // Created up front so callers get an empty map, not null, when there are no rows or the
        // query fails.
        HashMap<String, HashMap<String, String>> returnMap = new HashMap<String, HashMap<String, String>>();
        try {
            // The statement name has no namespace prefix, unlike the User.* statements above.
            List<HashMap<String, String>> installationLIst = sqlMap.queryForList("getInstallationList");

            if (installationLIst.size() > 0) {
                for (HashMap<String, String> obj : installationLIst) {
                    // Rows are keyed by their mac_address value; a later row with the same address
                    // replaces an earlier one.
                    returnMap.put(obj.get("mac_address"), obj);
                }
                return returnMap;
            }
        } catch (SQLException e) {
            Logger.error(e, e.fillInStackTrace());
        }
        return returnMap;
    }

    public static boolean existsInstallationMode(HashMap<String, String> params) {
        boolean isExists = false;
        try {
            // Any positive count gives true; zero, or any exception, gives false.
            int cnt = (Integer) sqlMap.queryForObject("existsInstallationMode", params);
            if (cnt > 0) {
                isExists = true;
            }
        } catch (Exception e) {
            Logger.error(e, e.fillInStackTrace());
        }
        return isExists;
    }

    public static List<HashMap<String, Object>> getUserPasswordLog(HashMap<String, Object> params) {
        List<HashMap<String, Object>> returnList = null;
        try {
            // The caller's map is passed unchanged, and the rows come back as column-to-value
            // maps.
            returnList = sqlMap.queryForList("getUserPasswordLog", params);
        } catch (Exception e) {
            Logger.error(e, e.fillInStackTrace());
        }
        return returnList;
    }

    public static User getSuperAdmin() {
        User user = null;
        try {
            // Run with no parameter; null when no row exists or the query fails.
            user = (User) sqlMap.queryForObject("getSuperAdmin");
        } catch (SQLException e) {
            Logger.error(e, e.fillInStackTrace());
        }
        return user;
    }

    public static List<HashMap<String, String>> getOrgUserSortList(String userid, String orgid) {
        List<HashMap<String, String>> returnList = null;
        // Both ids are passed as strings to the sort-list statement.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("orgid", orgid);
        params.put("userid", userid);

        try {
            returnList = sqlMap.queryForList("getOrgUserSortList", params);
        } catch (SQLException e) {
            Logger.error(e, e.fillInStackTrace());
        }
        return returnList;
    }

    public static List<HashMap<String, Object>> getUserLockFileList(HashMap<String, Object> params) {
        List<HashMap<String, Object>> returnList = null;
        try {
            // Rows come back as maps; the list is null only if the query throws.
            returnList = sqlMap.queryForList("getUserLockFileList", params);
        } catch (Exception e) {
            Logger.error(e, e.fillInStackTrace());
        }
        return returnList;
    }

    public static List<HashMap<String, Object>> getUnLockFileList(HashMap<String, Object> params) {
        List<HashMap<String, Object>> returnList = null;
        try {
            // Same pattern as the lock-file list, using its own statement.
            returnList = sqlMap.queryForList("getUnLockFileList", params);
        } catch (Exception e) {
            Logger.error(e, e.fillInStackTrace());
        }
        return returnList;
    }

    public static int getUserLockFileListCnt(HashMap<String, Object> params) {
        int cnt = 0;
        try {
            // Pairs with getUserLockFileList, taking the same kind of parameter map to count
            // matching rows.
            cnt = (Integer) sqlMap.queryForObject("getUserLockFileListCnt", params);
        } catch (Exception e) {
            Logger.error(e, e.fillInStackTrace());
        }
        return cnt;
    }

    public static List<User> getOrgManagerList(HashMap<String, Object> params) {
        List<User> returnList = null;
        try {
            // Rows are returned as a List<User> without conversion to an array.
            returnList = sqlMap.queryForList("getOrgManagerList", params);

        } catch (Exception e) {
            Logger.error(e, e.fillInStackTrace());
        }
        return returnList;
    }

    /**
     * 접속 유저의 프린터 사용여부 정보를 DB 에서 조회하여 반환
     *
     * @param userid
     * @return
     */

    public static String getEnablePrint(String userid) {
        // "N" is returned only when the query throws; if there is no row, queryForObject returns
        // null, which replaces "N", so the method returns null.
        String enablePrint = "N";
        try {
            enablePrint = (String) sqlMap.queryForObject("getEnablePrint", userid);
        } catch (Exception e) {
            Logger.error(e, e.fillInStackTrace());
        }
        return enablePrint;
    }
}
