/*
 * Stand-in for the vendor Members sync settings class (com.estorm.sync.proc), which no registry
 * serves: the abstract getters that com.cytalix.members.sync.SyncMapper overrides (where the Members
 * server is and which class handles each sync event).
 */
package com.estorm.sync.proc;

public abstract class SyncPropertySetter {

	public abstract String getAlldataprocclass();

	public abstract String getAllorgprocclass();

	public abstract String getAllpositionprocclass();

	public abstract String getAllroleprocclass();

	public abstract String getCorpchangeprocclass();

	public abstract String getCorpdeleteprocclass();

	public abstract String getCorpinsertprocclass();

	public abstract String getDatasourcename();

	public abstract String getMembersip();

	public abstract String getMembersport();

	public abstract String getModuleid();

	public abstract String getPolicychangeprocclass();

	public abstract String getUserchangeprocclass();

	public abstract String getUserdeleteprocclass();

	public abstract String getUserinsertprocclass();
}
