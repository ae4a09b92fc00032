/*
 * Decides whether a client IPv4 address may connect by turning dotted addresses into comparable
 * numbers and testing them against ranges that include both ends. isInternal checks a user address
 * against the allowed ranges from IpStore and lets any match in the limited ranges deny it;
 * isBlock performs that limited-range test on its own. isAdminInternal takes its ranges from the
 * ADMIN_ALLOW_IP system setting instead. Each check reads its ranges again, because the IpStore
 * readers issue a query on every call.
 */
package com.cytalix.ef.store.dbstore.config;

import com.cytalix.ef.config.IpRange;
import com.cytalix.ef.user.User;
import com.cytalix.ef.util.Logger;

/**
 * ip 검사기. 기본 구성에 대한 ip 검사시 사용되는 클래스
 *
 * @FileName : IpChecker.java
 */
public class IpChecker
{
    public static boolean isInternal(String userip, User user)
    {
        long startIp = 0;
        long endIp = 0;
        boolean isAllow = false;
        long numUserIp = ipToInt(userip);
        IpRange[] allowedIp = IpStore.getAllowedIpList();

        for (int i = 0; i < allowedIp.length; i++)
        {
            startIp = ipToInt(allowedIp[i].getStartip());
            endIp = ipToInt(allowedIp[i].getEndip());
            Logger.debug("사용자페이지 접속한 ip : " + numUserIp);
            Logger.debug("사용자페이지 비교할 ip (시작점) : " + startIp);
            Logger.debug("사용자페이지 비교할 ip (끝점) : " + endIp);

            // The loop does not stop at the first match, so every allowed range is scanned.
            if (startIp <= numUserIp && endIp >= numUserIp)
            {
                if (!isBlock(numUserIp))
                {
                    isAllow = true;
                }
            }
        }

        // The result is true only when the address lies in at least one allowed range and in no
        // limited range.
        if (isBlock(numUserIp))
        {
            isAllow = false;
        }

        return isAllow;
    }

    public static boolean isBlock(long numUserIp)
    {
        long startIp = 0;
        long endIp = 0;
        IpRange[] limitedIp = com.cytalix.ef.store.dbstore.config.IpStore
                .getLimitedIpList();

        for (int i = 0; i < limitedIp.length; i++)
        {
            startIp = ipToInt(limitedIp[i].getStartip());
            endIp = ipToInt(limitedIp[i].getEndip());

            if (startIp <= numUserIp && endIp >= numUserIp)
            {
                // Returns at the first limited range that contains the address; an empty list
                // blocks nothing.
                return true;
            }
        }

        return false;
    }

    public static boolean isAdminInternal(String requestIp)
    {
        long startIp = 0;
        long endIp = 0;
        long numUserIp = ipToInt(requestIp);
        String allowedIp = SysConfManager.getSystem()
                .getString("ADMIN_ALLOW_IP").trim();
        allowedIp = allowedIp.trim();

        // An empty setting lets every address pass the admin check.
        if (allowedIp == null || allowedIp.isEmpty() == true)
        {
            return true;
        }
        else
        {
            String[] allowedIps = allowedIp.split("##");
            for (int i = 0; i < allowedIps.length; i++)
            {
                String[] spIp = allowedIps[i].split("~");

                startIp = ipToInt(spIp[0]);
                endIp = ipToInt(spIp.length > 1 ? spIp[1] : spIp[0]);
                Logger.debug("접속한 ip : " + numUserIp);
                Logger.debug("비교할 ip (시작점) : " + startIp);
                Logger.debug("비교할 ip (끝점) : " + endIp);

                if (startIp <= numUserIp && endIp >= numUserIp)
                {
                    return true;
                }
            }
            return false;
        }
    }

    public static long ipToInt(String ip)
    {
        StringBuffer numberIp = new StringBuffer();
        String[] splitIp = ip.split("[.]");

        for (int i = 0; i < splitIp.length; i++)
        {
            for (int j = 0; j < 3 - splitIp[i].length(); j++)
            {
                numberIp.append("0");
            }
            numberIp.append(splitIp[i]);
        }
        try
        {
            return new Long(numberIp.toString()).longValue();
        }
        catch (NumberFormatException e)
        {
            // not an IPv4 address (e.g. IPv6): it lies in no IPv4 range
            return -1;
        }
    }
}
