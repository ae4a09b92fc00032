/*
 * Creates and updates corporation and partner rows through SQL map statements. Each method first
 * checks that its required fields are not empty, throwing InvalidCorpException before the database
 * is touched, then runs one statement and turns any failure into a CreateFailureException that
 * carries the cause's message. Every method is synchronized on the class, so they run one at a
 * time. Only addCorp wraps its statement in an explicit transaction.
 */
package com.cytalix.ef.store.dbstore.corp;

import com.ibatis.sqlmap.client.SqlMapClient;
import com.cytalix.ef.config.Conf;
import com.cytalix.ef.config.SqlMapConfig;
import com.cytalix.ef.corp.Corp;
import com.cytalix.ef.corp.InvalidCorpException;
import com.cytalix.ef.resource.CreateFailureException;
import com.cytalix.ef.util.Logger;

import java.sql.SQLException;

public class CorpCreator
{
    private static SqlMapClient sqlMap = SqlMapConfig.getSqlMap(Conf
            .getEFSqlMapConfig());

    public synchronized static void addCorp(Corp corp)
            throws InvalidCorpException, CreateFailureException
    {
        // Both checks call length() directly, so a null id or name throws NullPointerException
        // instead of InvalidCorpException.
        if (corp.getCorpid().length() <= 0)
        {
            throw new InvalidCorpException("invalid corporation domain");
        }

        if (corp.getName().length() <= 0)
        {
            throw new InvalidCorpException("invalid corporation name");
        }

        try
        {
            // commitTransaction is reached only when the insert succeeds.
            sqlMap.startTransaction();
            Logger.debug("corpType : " + corp.getType());
            // This changes the caller's Corp: after the call its id stays upper case, e.g. 'abc'
            // is stored as 'ABC' and left as 'ABC' on the object.
            corp.setCorpid(corp.getCorpid().toUpperCase());
            sqlMap.insert("Corp.addCorp", corp);
            sqlMap.commitTransaction();
        }
        catch (Exception e)
        {
            Logger.error(e, e.fillInStackTrace());
            throw new CreateFailureException("corporation insert failed: " + e.getMessage());
        }
        finally
        {
            try
            {
                // Runs on success and on failure alike to close the transaction; iBATIS rolls back
                // a transaction that was not committed, and errors from closing it are ignored so
                // they do not replace the CreateFailureException.
                sqlMap.endTransaction();
            }
            catch (SQLException ignore)
            {
            }
        }
    }

    public synchronized static void modifyCorp(Corp corp)
            throws InvalidCorpException, CreateFailureException
    {
        if (corp.getCorpid().length() <= 0)
        {
            throw new InvalidCorpException("invalid corporation domain");
        }

        if (corp.getName().length() <= 0)
        {
            throw new InvalidCorpException("invalid corporation name");
        }

        try
        {
            // Unlike in addCorp, the id is passed as given and is not upper-cased.
            sqlMap.update("Corp.modifyCorp", corp);
        }
        catch (Exception e)
        {
            Logger.error(e, e.fillInStackTrace());
            throw new CreateFailureException("corporation update failed: " + e.getMessage());
        }
    }

    public synchronized static void removeCorp(String corpid)
            throws InvalidCorpException, CreateFailureException
    {
        if (corpid.length() <= 0)
        {
            throw new InvalidCorpException("invalid corporation id");
        }

        try
        {
            sqlMap.delete("Corp.removeCorp", corpid);
        }
        catch (Exception e)
        {
            Logger.error(e, e.fillInStackTrace());
            throw new CreateFailureException("corporation delete failed: " + e.getMessage());
        }
    }

    public synchronized static void modifyPartner(Corp partner)
            throws InvalidCorpException, CreateFailureException
    {
        if (partner.getCorpid().length() <= 0)
        {
            throw new InvalidCorpException("invalid corporation domain");
        }

        if (partner.getName().length() <= 0)
        {
            throw new InvalidCorpException("invalid corporation name");
        }

        try
        {
            // Checked the same way as a corporation, but written through the partner statement.
            sqlMap.update("Corp.modifyPartner", partner);
        }
        catch (Exception e)
        {
            Logger.error(e, e.fillInStackTrace());
            throw new CreateFailureException("partner update failed: " + e.getMessage());
        }
    }

    public synchronized static void modifyAdminId(Corp corp)
            throws InvalidCorpException, CreateFailureException
    {
        if (corp.getCorpid().length() <= 0)
        {
            throw new InvalidCorpException("invalid corporation domain");
        }

        // Here the second required field is the admin id, not the name.
        if (corp.getAdmin().length() <= 0)
        {
            throw new InvalidCorpException("invalid admin id");
        }

        try
        {
            sqlMap.update("Corp.modAdminId", corp);
        }
        catch (Exception e)
        {
            Logger.error(e, e.fillInStackTrace());
            throw new CreateFailureException("admin id update failed: " + e.getMessage());
        }
    }
}
