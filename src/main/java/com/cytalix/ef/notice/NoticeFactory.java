package com.cytalix.ef.notice;

import com.cytalix.ef.transmit.GrpFileController;
import com.cytalix.ef.util.Logger;

import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpSession;

import org.json.JSONObject;

/**
 * Static helpers that each build a new GrpFileController bound to the given session and delegate
 * one bulletin-board call to it.
 */
public class NoticeFactory {

	/**
	 * 功能描述: 查看公告<br>
	 * @param startId  查询起始ID
	 * @param count  查询数量
	 * @param isActiveOnly
	 * @param command
	 * @param session
	 * @return  "result" 为 true 时返回查询结果的JSON，否则返回 null
	 */
	public static JSONObject inquiryBulletinboard(int startId, int count, boolean isActiveOnly, String command,
			HttpSession session) {
		GrpFileController gfc = new GrpFileController(session);
		JSONObject resultObj = gfc.inquiryBulletinboard(startId, count, isActiveOnly, command);
		try {
			// A null reply, or a missing or non-boolean "result" key, ends up in the catch and
			// also yields null, so callers cannot tell a failure from a false result.
			if (!resultObj.getBoolean("result"))
				return null;
			return resultObj;
		} catch (Exception e) {
			Logger.error(e, e.fillInStackTrace());
			return null;
		}
	}

    /**
     *
     * 功能描述: 获取公告附件路径<br>
     * @param session
     * @param bulletinId
     *            公告ID，必须大于0，否则返回 null
     */
    public static List<HashMap<String, Object>> getAttachedFilePath(int bulletinId, HttpSession session ) {
        // Zero and negative IDs return null without calling the controller, so callers must handle
        // null as well as a list.
        if (bulletinId > 0) {
            GrpFileController gfc = new GrpFileController(session);
            return gfc.getAttachedFilePath(bulletinId);
        }
        return null;
    }

    /**
     * 添加公告
     *
     * @param session
     * @param publicType
     *            公告类型
     * @param expireType
     *            失效类型
     * @param title
     *            公告标题
     * @param expireAt
     *            失效时间
     * @param context
     *            内容
     * @param target
     *            发布目标
     * @param fileList
     *            附件列表，每项包含 "name" 和 "path"
     */
    public static boolean addBulletinboard(int publicType, int expireType, String title, String expireAt,
                                     String context, String target, List<HashMap<String, String>> fileList, HttpSession session) {
        GrpFileController gfc = new GrpFileController(session);
        int bulletinId = gfc.insBulletinboard(publicType, expireType, title, expireAt, context, target);
        // Only a negative ID counts as failure; zero is treated as a valid bulletin ID and
        // attachments are added under it.
        if (bulletinId < 0)
            return false;
        try {
            // The bulletin is already inserted at this point. The return value of addAttachFile is
            // not checked, so only an exception makes this method return false.
            if (fileList != null && fileList.size() > 0) {
                for (HashMap<String, String> fileMap : fileList) {
                    // Files are attached in list order. An exception stops the loop, so earlier
                    // files stay attached and later ones are skipped.
                    gfc.addAttachFile(bulletinId, fileMap.get("name"), fileMap.get("path"));
                }
                return true;
            } else {
                return true;
            }
        } catch (Exception e) {
            Logger.error(e, e.fillInStackTrace());
            return false;
        }
    }

    /**
     * 功能描述: 更新公告<br>
     * @param bulletinboardId 公告ID
     * @param session
     * @param publicType 公告类型
     * @param expireType 失效类型
     * @param title 标题
     * @param expireAt 失效日期
     * @param context 内容
     * @param target 发布目标
     */
    public static boolean modifyBulletinboard(int bulletinboardId, int publicType, int expireType, String title, String expireAt,
                                              String context, String target, HttpSession session) {
        
    	GrpFileController gfc = new GrpFileController(session);
        return gfc.updBulletinboard(bulletinboardId, publicType, expireType, title, expireAt, context, target);
        
    }

    /**
     *
     * 功能描述: 删除公告<br>
     * @param session
     * @param bulletinboardId
     *            公告ID
     * @param isAutoReomve
     */
    public static boolean removeBulletinboard(int bulletinboardId, boolean isAutoReomve, HttpSession session ) {
        GrpFileController gfc = new GrpFileController(session);
        return gfc.delBulletinboard(bulletinboardId, isAutoReomve);
    }

    /**
     *
     * 功能描述: 删除公告附件<br>
     * @param session
     * @param bulletinboardId
     *            公告ID
     * @param isAllDelete
     *            是否删除所有附件，如果为false则删除 fileidList 中的附件
     * @param fileidList
     *            指定要删除的附件索引值列表，为空时不删除并返回 true
     */
    public static boolean removeAttachFile(int bulletinboardId, boolean isAllDelete, List<Integer> fileidList, HttpSession session ) {
        GrpFileController gfc = new GrpFileController(session);
        // When isAllDelete is true, fileidList is ignored entirely.
        if (isAllDelete)
            return gfc.removeAllAttachFile(bulletinboardId);
        else {
            if (fileidList != null && fileidList.size() > 0) {
                boolean isSuc = true;
                try {
                    // A false result does not stop the loop, so every ID is still tried. An
                    // exception, including one from unboxing a null element, stops it and gives
                    // false.
                    for(int fileid : fileidList) {
                        if (!gfc.removeAttachFile(bulletinboardId, fileid))
                            isSuc = false;
                    }
                } catch (Exception e) {
                    Logger.error(e, e.fillInStackTrace());
                    isSuc = false;
                }
                return isSuc;
            } else {
                // A null or empty list makes no controller call and counts as success.
                return true;
            }
        }
    }

}
