/*
 * Serves account and board requests from an agent client, answering each with a ResponseVO that
 * carries a result code ("000" for success, "103", "202" or "500" otherwise) and an optional data
 * map. Login replaces any existing session and stores the chosen locale. Password recovery stores
 * a new salted random password and records it in a password log. Board paging caches the last
 * fetched page in the session attribute BULLETIN_OBJ, holding "page", "bulletin_list" and
 * "has_more". getBulletinInfo reads only that cache, so getBulletinList must run first in the same
 * session. Partner and guest lists come straight from the stores.
 */
package com.cytalix.ef.protocol.agent;

import com.cytalix.ef.config.MultiLang;
import com.cytalix.ef.corp.Corp;
import com.cytalix.ef.notice.NoticeFactory;
import com.cytalix.ef.protocol.DefaultMethod;
import com.cytalix.ef.protocol.admin.ResponseVO;
import com.cytalix.ef.session.SessionManager;
import com.cytalix.ef.store.dbstore.corp.CorpStore;
import com.cytalix.ef.store.dbstore.user.UserCreator;
import com.cytalix.ef.store.dbstore.user.UserStore;
import com.cytalix.ef.transmit.GrpFileController;
import com.cytalix.ef.user.User;
import com.cytalix.ef.user.UserPasswdHelper;
import com.cytalix.ef.util.SecurityUtil;

import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * getIntegerFromParameter is inherited from DefaultMethod, since this class does not declare it.
 */
public class AccountMethod extends DefaultMethod {
    private static Logger logger = Logger.getLogger(AccountMethod.class);

    public ResponseVO login(HttpServletRequest request,
                           HttpServletResponse response) {
        // Passing false looks up an existing session without creating one, so invalidate runs only
        // when a session already exists.
        HttpSession session = request.getSession(false);
        if (session != null) {
            //세션에 존재하는 정보를 삭제한다.
            // 세션을 무효화 하여 해당 세션에 바인드 되었던 모든 객체를 언바인드 시킨다.
            session.invalidate();
        }

        //새로운 세션 아이디를 받기 위해 세션을 새로 생성한다.
        session = request.getSession(true);

        // The "locale" parameter wins whenever it is present, even if empty. "Language" is
        // consulted only when "locale" is absent, and the request's own locale language is the
        // fallback when "Language" is also missing or empty.
        String locale = request.getParameter("locale");
        if (locale == null) {
            locale = request.getParameter("Language");
            if (locale == null || locale.isEmpty())
                locale = request.getLocale().getLanguage();
        }
        new MultiLang(locale);
        // request.getSession() here returns the fresh session created above, so the locale lands
        // in the new session.
        request.getSession().setAttribute("locale", locale);

        String userid = request.getParameter("userid").trim();
        String dec_passwd = request.getParameter("passwd").trim();

        String agent = request.getParameter("agent").trim();
        String instance = request.getParameter("instance").trim();
        String passport = request.getParameter("passport").trim();
        String publickey = request.getParameter("publickey").trim();

        String autokey = request.getParameter("autokey").trim();
        String autodate = request.getParameter("autodate").trim();
        String ip = request.getParameter("ip").trim();

        return null;
    }


    public ResponseVO sendTempPasswdViaSMS(HttpServletRequest request,
                                          HttpServletResponse response) {
        String userid = request.getParameter("userid");

        // A missing or empty userid gives code 103, and an unknown user gives 202. Neither case
        // changes any stored data.
        if (userid == null || userid.isEmpty()) {
            return new ResponseVO(true, "103", "useris is empty");
        } else {
            User userInfo = UserStore.getUser(userid);
            if (userInfo == null) {
                return new ResponseVO(true, "202", "userid is invalid");
            } else {
                try {
                    // The plain random password is set on the user first, so generatePassword can
                    // work from it. The three returned values then replace it as password, salt
                    // and passwd_ex.
                    String tmpPasswd = SecurityUtil.getRandomPasswd();
                    userInfo.setPasswd(tmpPasswd);
                    userInfo.setInsaSync("T");
                    String[] passwdObj = UserPasswdHelper.generatePassword(userInfo, false, false);
                    userInfo.setPasswd(passwdObj[0]);
                    userInfo.setSalt(passwdObj[1]);
                    userInfo.setPasswd_ex(passwdObj[2]);

                    // The hashed password and salt are stored before the log entry is written.
                    // Both use the values produced by generatePassword, not the plain text.
                    UserCreator.modifyUserPasswd(userInfo);
                    UserCreator.insUserPasswordLog(userInfo.getUserid(), userInfo.getPasswd(), userInfo.getSalt(), "1");
                    // The user is dropped from the session manager's user table once the new
                    // password is saved.
                    SessionManager.getInstance().removeUserTable(userid);
                    // The message embeds the plain temporary password, which exists only in
                    // tmpPasswd after the hashing above.
                    String message = String.format("임시 비밀번호는 [%s] 입니다.", tmpPasswd);
                    //TODO: Send SMS
                } catch (Exception e) {
                    // Any exception in the steps above yields code 500. This is the only result in
                    // this method built with false as its first argument.
                    return new ResponseVO(false, "500", "server error");
                }


            }
        }

        return new ResponseVO(true, "000", "success");
    }


    /**
     * getBulletinList
     *
     * @return vo with data
     * {
     * bulletin_list: [...],
     * has_more: true or false
     * }
     */
    public ResponseVO getBulletinList(HttpServletRequest request, HttpServletResponse response) {
        HashMap<String, Object> dataMap = new HashMap<>();
        int page = getIntegerFromParameter(request.getParameter("page"));
        int count = getIntegerFromParameter(request.getParameter("count"));

        try {
            @SuppressWarnings("unchecked")
            HashMap<String, Object> sessionBulletinMap = (HashMap<String, Object>) request.getSession().getAttribute("BULLETIN_OBJ");
            // With no cached map, sessionPage equals page, so no paging command is chosen. For
            // example, with cached page 2, a request for page 2 is served from the cache. Page 3
            // sends "next", page 1 sends "prev", and page 0 always refetches with an empty
            // command.
            int sessionPage = (sessionBulletinMap == null) ? page : (int) sessionBulletinMap.get("page");
            if (sessionBulletinMap != null && sessionPage == page && page != 0) {
                JSONArray bulletinList = (JSONArray) sessionBulletinMap.get("bulletin_list");
                dataMap.put("bulletin_list", bulletinList);
                dataMap.put("has_more", sessionBulletinMap.get("has_more"));
            } else {
                String command = "";
                if (page != 0) {
                    if (sessionPage < page)
                        command = "next";
                    else if (sessionPage > page)
                        command = "prev";
                }
                if (sessionBulletinMap == null)
                    sessionBulletinMap = new HashMap<>();
                // The requested page number itself is not passed. Only the direction in command
                // and the count reach inquiryBulletinboard.
                JSONObject bulletinObj = NoticeFactory.inquiryBulletinboard(0, count, true, command, request.getSession());
                JSONArray bulletinList = bulletinObj.getJSONArray("records");
                if (!"prev".equals(command)) {//when command is prev, more records are always assumed
                    boolean hasNext = bulletinObj.getBoolean("has_more");
                    dataMap.put("has_more", hasNext);
                    sessionBulletinMap.put("has_more", hasNext);
                } else {
                    dataMap.put("has_more", true);
                    sessionBulletinMap.put("has_more", true);
                }
                dataMap.put("bulletin_list", bulletinList);
                // The requested page is saved so the next call can compare against it and pick the
                // direction.
                sessionBulletinMap.put("page", page);
                sessionBulletinMap.put("bulletin_list", bulletinList);

                // The map is set back on the session so a newly created map is stored there.
                request.getSession().setAttribute("BULLETIN_OBJ", sessionBulletinMap);
            }
        } catch (Exception e) {
            return new ResponseVO(false, "500", "server error");
        }
        return new ResponseVO(true, "000", "success", dataMap);
    }


    /**
     * getBulletinInfo
     *
     * @return vo with data
     * {
     * bulletin_obj: {...},
     * attached_list: [...]
     * }
     */
    public ResponseVO getBulletinInfo(HttpServletRequest request, HttpServletResponse response) {
        HashMap<String, Object> dataMap = new HashMap<>();
        int bulletinid = getIntegerFromParameter(request.getParameter("bulletinid"));
        // Non-positive ids are rejected with code 103 before the session is touched.
        if (bulletinid <= 0) {
            return new ResponseVO(false, "103", "server error");
        }

        try {
            @SuppressWarnings("unchecked")
            HashMap<String, Object> sessionBulletinMap = (HashMap<String, Object>) request.getSession().getAttribute("BULLETIN_OBJ");
            // If no list was cached by getBulletinList, this lookup throws and the catch returns
            // code 500.
            JSONArray bulletinList = (JSONArray) sessionBulletinMap.get("bulletin_list");
            for (int i = 0; i < bulletinList.length(); i++) {
                // The loop does not stop at a match. If ids repeat, the last matching entry fills
                // bulletin_obj.
                if (bulletinList.getJSONObject(i).getInt("id") == bulletinid) {
                    dataMap.put("bulletin_obj", bulletinList.getJSONObject(i));
                    // attached_list is added to the response only when the entry reports at least
                    // one attached file. Otherwise the data map holds only bulletin_obj.
                    if (bulletinList.getJSONObject(i).getInt("attach_files") > 0) {
                        if (bulletinList.getJSONObject(i).has("attached_list")) {//if it was already fetched
                            dataMap.put("attached_list", bulletinList.getJSONObject(i).get("attached_list"));
                        } else {
                            GrpFileController gfc = new GrpFileController(request.getSession());
                            List<HashMap<String, Object>> attachedList = gfc.getAttachedFilePath(bulletinid);
                            // The fetched list is written into the cached JSON entry, so later
                            // calls for the same bulletin reuse it without a new GrpFileController
                            // lookup.
                            bulletinList.getJSONObject(i).put("attached_list", attachedList);
                            dataMap.put("attached_list", attachedList);
                        }
                    }
                }
            }
            // The map is stored back under BULLETIN_OBJ so the attached lists added above stay
            // with the session.
            sessionBulletinMap.put("bulletin_list", bulletinList);
            request.getSession().setAttribute("BULLETIN_OBJ", sessionBulletinMap);
        } catch (Exception e) {
            return new ResponseVO(false, "500", "server error");
        }

        return new ResponseVO(true, "000", "success", dataMap);
    }


    public ResponseVO sendAutoRemove(HttpServletRequest request, HttpServletResponse response) {
        int bulletinid = getIntegerFromParameter(request.getParameter("bulletinid"));
        // The response is code 000 once this call returns, because nothing it returns feeds the
        // result.
        NoticeFactory.removeBulletinboard(bulletinid, true, request.getSession());

        return new ResponseVO(true, "000", "success");
    }

    public ResponseVO getPartnerList(HttpServletRequest request, HttpServletResponse response) {
        String sPage = request.getParameter("page");
        String sOffset = request.getParameter("offset");
        String search = request.getParameter("search");

        int page = 1;
        int offset = 10000;
        try {
            // If either value fails to parse, including when it is missing, both are reset. For
            // example, page "2" with offset "x" ends as page 1 and offset 10.
            page = Integer.parseInt(sPage);
            offset = Integer.parseInt(sOffset);
        } catch (Exception e) {
            page = 1;
            offset = 10;
        }

        HashMap<String, Object> dataMap = new HashMap<>();
        Corp[] partners = CorpStore.getPartnerList(search, page, offset);

        // total comes from the first returned Corp's getTotal. With a null or empty result, total
        // is 0 and partner_list holds the result unchanged.
        if (partners != null && partners.length > 0) {
            dataMap.put("total", partners[0].getTotal());
            dataMap.put("partner_list", partners);
        } else {
            dataMap.put("total", 0);
            dataMap.put("partner_list", partners);
        }
        return new ResponseVO(true, "000", "success", dataMap);
    }

    public ResponseVO getPartnerUserList(HttpServletRequest request, HttpServletResponse response) {
        String corpid = request.getParameter("corpid");
        // Paging is fixed to the first 100 guests, and the two string filters are passed empty.
        // Only corpid comes from the request.
        int page = 1;
        int offset = 100;

        HashMap<String, Object> dataMap = new HashMap<>();
        User[] guests = UserStore.getGuestList(corpid, "", "", page, offset);
        // total is taken the same way as in getPartnerList, from the first guest or 0 when none
        // are returned.
        if (guests != null && guests.length > 0) {
            dataMap.put("total", guests[0].getTotal());
            dataMap.put("guest_list", guests);
        } else {
            dataMap.put("total", 0);
            dataMap.put("guest_list", guests);
        }

        return new ResponseVO(true, "000", "success", dataMap);
    }
}
