/*
 * Supplies the sync framework with its settings: the members server address, port and module id
 * from Conf, the data source name, and, for each event kind, the class that handles it. Handler
 * classes are named by fully qualified strings, so renaming or moving one requires updating its
 * string here. Corp insert, change and delete all share one handler, as do the three user events.
 * The role event returns null.
 */
package com.cytalix.members.sync;

import com.estorm.sync.proc.SyncPropertySetter;
import com.cytalix.ef.config.Conf;

/**
 * 제공되는 기본 인터페이스를 사용하여 연동을 시작한다.
 *
 */
public class SyncMapper extends SyncPropertySetter {

	@Override
	public String getAlldataprocclass() {
		return "com.cytalix.members.sync.SyncAllData";
	}

	@Override
	public String getAllorgprocclass() {
		return "com.cytalix.members.sync.SyncOrg";
	}

	@Override
	public String getAllpositionprocclass() {
		return "com.cytalix.members.sync.SyncPosition";
	}

	@Override
	public String getAllroleprocclass() {
		return null;
	}

	@Override
	public String getCorpchangeprocclass() {
		return "com.cytalix.members.sync.SyncCorp";
	}

	@Override
	public String getCorpdeleteprocclass() {
		return "com.cytalix.members.sync.SyncCorp";
	}

	@Override
	public String getCorpinsertprocclass() {
		return "com.cytalix.members.sync.SyncCorp";
	}

	@Override
	public String getDatasourcename() {
		return "efms";
	}

	@Override
	public String getMembersip() {
		return Conf.getMembersIp();
	}

	@Override
	public String getMembersport() {
		return Conf.getMembersPort();
	}

	@Override
	public String getModuleid() {
		return Conf.getBoxCode();
	}

	@Override
	public String getPolicychangeprocclass() {
		return "com.cytalix.members.sync.SyncPolicy";
	}

	@Override
	public String getUserchangeprocclass() {
		return "com.cytalix.members.sync.SyncUser";
	}

	@Override
	public String getUserdeleteprocclass() {
		return "com.cytalix.members.sync.SyncUser";
	}

	@Override
	public String getUserinsertprocclass() {
		return "com.cytalix.members.sync.SyncUser";
	}

}
