/*
 * Stand-in for the LDAP (Active Directory style) servers listed in the ldap_info table, which
 * com.cytalix.ef.util.LDAPUtils binds to as user@domain (login fallback in UserChecker, user import in
 * OriginalLegacyHandler): UnboundID's in-memory directory with the base DC=<domain parts>, no schema
 * checks, and one seeded user (ldapuser, password ldap1234) with the attributes the import reads. A bind
 * name holding "@" is taken as a userPrincipalName and bound as the entry that carries it.
 */
package stubs;

import java.net.InetAddress;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.listener.interceptor.InMemoryInterceptedSimpleBindRequest;
import com.unboundid.ldap.listener.interceptor.InMemoryOperationInterceptor;
import com.unboundid.ldap.sdk.Filter;
import com.unboundid.ldap.sdk.SearchResultEntry;
import com.unboundid.ldap.sdk.SearchScope;
import com.unboundid.ldap.sdk.SimpleBindRequest;

class Ldap {

	static InMemoryDirectoryServer start(int port, String domain) throws Exception {
		String base = "DC=" + domain.replace(".", ",DC=");
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(base);
		config.setSchema(null);
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getLoopbackAddress(), port, null));
		InMemoryDirectoryServer[] server = new InMemoryDirectoryServer[1];
		config.addInMemoryOperationInterceptor(new InMemoryOperationInterceptor() {
			public void processSimpleBindRequest(InMemoryInterceptedSimpleBindRequest request) {
				SimpleBindRequest bind = request.getRequest();
				if (!bind.getBindDN().contains("@"))
					return;
				try {
					SearchResultEntry entry = server[0].searchForEntry(base, SearchScope.SUB, Filter.createEqualityFilter("userPrincipalName", bind.getBindDN()));
					request.setRequest(new SimpleBindRequest(entry == null ? "CN=nobody," + base : entry.getDN(), bind.getPassword().getValue()));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		server[0] = new InMemoryDirectoryServer(config);
		String user = "CN=LDAP User,OU=People," + base;
		server[0].add("dn: " + base, "objectClass: top", "objectClass: domain", "dc: " + domain.split("\\.")[0]);
		server[0].add("dn: OU=People," + base, "objectClass: top", "objectClass: organizationalUnit", "ou: People");
		server[0].add("dn: " + user, "objectClass: top", "objectClass: person", "objectClass: organizationalPerson", "objectClass: user",
				"objectCategory: Person", "cn: LDAP User", "name: LDAP User", "sAMAccountName: ldapuser", "distinguishedName: " + user,
				"mail: ldapuser@" + domain, "userPrincipalName: ldapuser@" + domain, "userPassword: ldap1234");
		server[0].startListening();
		return server[0];
	}
}
