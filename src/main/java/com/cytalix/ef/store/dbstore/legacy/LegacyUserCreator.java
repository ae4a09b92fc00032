/*
 * Writes legacy users into the legacy user table, updates and deletes them there, and clears that
 * table. Every method is static synchronized, so calls from different threads run one after
 * another on the class lock. Each method wraps its statements in a transaction on the shared
 * SqlMapClient, which endTransaction rolls back if the commit is not reached. init should run
 * before insert so the table holds only the current batch.
 */
package com.cytalix.ef.store.dbstore.legacy;

import com.ibatis.sqlmap.client.SqlMapClient;
import com.cytalix.ef.config.Conf;
import com.cytalix.ef.config.SqlMapConfig;
import com.cytalix.ef.store.dbstore.org.OrgStore;
import com.cytalix.ef.user.User;
import com.cytalix.ef.user.UserException;
import com.cytalix.ef.util.Logger;

import java.sql.SQLException;

public class LegacyUserCreator
{
    private static SqlMapClient sqlMap = SqlMapConfig
            .getSqlMap(Conf.getEFSqlMapConfig());
    
    /**
     * Empties the legacy user table; failures are logged and not reported.
     */
    public synchronized static void init(){
        try
		{
			sqlMap.startTransaction();
			sqlMap.delete("Legacy.userInit");
			Logger.error("\n[TABLE INIT] : LEGACYUSER TABLE 초기화 ");
			
			sqlMap.commitTransaction();
		}
		catch (Exception e)
        {
            Logger.error(e, e.fillInStackTrace());
        }
		finally
		{
            try
            {
                sqlMap.endTransaction();
            }
            catch (SQLException e)
            {
            }
		}
    }
    
    /**
     * Returns true only when every user was written and committed; on any failure the whole batch
     * is rolled back and false is returned. The User objects passed in are modified in place.
     */
    public synchronized static boolean insert(User[] legacy)
    throws UserException
    {
		try
		{
			sqlMap.startTransaction();
			for(int i=0; i<legacy.length;i++)
			{
			    // A level of 0 counts as unset and becomes User.USER.
			    if (legacy[i].getLevel() == 0) 
	                legacy[i].setLevel(User.USER) ;
			    
			    //직급을 레거시테이블의 position값으로 set
			    if (legacy[i].getPosition() !=null && !legacy[i].getPosition().isEmpty()){
			        // The position text, when present, replaces the nickname.
			        legacy[i].setNickname(legacy[i].getPosition());
			    }
			    
			    //핸드폰번호는 빈 값으로 set
			    legacy[i].setCellular("");
			    
				//USER테이블에 넣으려하는 부서의 ID가 조직 테이블에 존재하는 지 확인.
				//같은 ID가 없을경우 "-"로 초기화.
				if(OrgStore.getOrg(legacy[i].getOrgid()) == null)
				{
					// A user whose department id is unknown to the organization store gets "-" as
					// its department and is reset to User.USER, whatever level it had above.
					legacy[i].setOrgid("-");
					legacy[i].setLevel(User.USER);
				}
				sqlMap.insert("Legacy.userInsert", legacy[i]);
			}
			sqlMap.commitTransaction();
			return true;
		}
		catch (Exception e)
		{
            Logger.error(e, e.fillInStackTrace());
		}
		finally
		{
            try
            {
                sqlMap.endTransaction();
            }
            catch (SQLException e)
            {
            }
		}
    	return false;
    }
    
    /**
     * Applies each user with the Legacy.userUpdate statement in one transaction; unlike insert, a
     * failure is rethrown as a UserException carrying the original message after the rollback.
     */
    public synchronized static void update(User[] legacy)
    throws UserException
    {
		try
		{
			sqlMap.startTransaction();
			for(int i = 0; i < legacy.length;i++)
			{
				sqlMap.insert("Legacy.userUpdate", legacy[i]);
			}
			sqlMap.commitTransaction();
		}
		catch (Exception e)
        {
            Logger.error(e, e.fillInStackTrace());
            throw new UserException(e.getMessage());
        }
        finally
        {
            try
            {
                sqlMap.endTransaction();
            }
            catch (SQLException e)
            {
            }
        }
    }
    
    /**
     * Deletes one user by id; failures surface as UserException.
     */
    public synchronized static void delete(String user_id)
    throws UserException
    {
		try
		{
			sqlMap.startTransaction();
			sqlMap.delete("Legacy.userDelete", user_id);
			sqlMap.commitTransaction();
		}
		catch (Exception e)
        {
            Logger.error(e, e.fillInStackTrace());
            throw new UserException(e.getMessage());
        }
        finally
        {
            try
            {
                sqlMap.endTransaction();
            }
            catch (SQLException e)
            {
            }
        }
    }
}
