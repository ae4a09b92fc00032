/*
 * Starts the stand-ins for the outside servers on the loopback ports that the settings of the ef
 * database name (sys_conf, ldap_info): the GRP file server, push server, OTP relay, Members server and
 * e-mail adapter of this folder; GreenMail as the SMTP server (BOX_MAIL_PORT), with IMAP on port 3143 to
 * read the mails back (any password); an LDAP directory per ldap_info row (Ldap). The stand-ins' stores
 * are under /var/lib/ef/stubs; the Members store starts from stubs/members.json.
 */
package stubs;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.URI;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class Stubs {

	public static void main(String[] args) throws Exception {
		String db = "jdbc:mariadb://localhost:3306/ef";
		File data = new File("/var/lib/ef/stubs");
		Map<String, String> conf = new HashMap<>();
		try (Connection con = DriverManager.getConnection(db, "ef", "ef")) {
			ResultSet rs = con.createStatement().executeQuery("SELECT GC_KEY, GC_VALUE FROM sys_conf");
			while (rs.next())
				conf.put(rs.getString(1), rs.getString(2));
			rs = con.createStatement().executeQuery("SELECT ip, domain FROM ldap_info ORDER BY idx");
			while (rs.next()) {
				String[] hostPort = rs.getString(1).split(":");
				Ldap.start(hostPort.length > 1 ? Integer.parseInt(hostPort[1]) : 389, rs.getString(2));
				System.out.println("LDAP " + rs.getString(1) + " " + rs.getString(2));
			}
		}
		URI grp = URI.create(conf.get("GRP_RESTFUL_URL"));
		serve(grp.getPort(), "/", new GrpServer(new File(data, "grp"), new File(conf.get("REPOSITORY_PATH")).getParentFile(), db));
		serve(Integer.parseInt(conf.get("PUSH_SERVER_PORT")), "/", new PushServer(new File(data, "push")));
		serve(Integer.parseInt(conf.get("OTP_RELAYSERVER_PORT")), "/", new OtpRelay(new File(data, "otp")));
		serve(Integer.parseInt(conf.get("BOX_SERVICE_MEMBERS_PORT")), "/", new MembersServer(new File(data, "members"), new File("stubs/members.json")));
		URI mail = URI.create(conf.get("BOX_EMAIL_ADAPTER_LINK_URL"));
		serve(mail.getPort(), mail.getPath(), new MailAdapter(new File(data, "mailadapter")));
		new GreenMail(new ServerSetup[] { new ServerSetup(Integer.parseInt(conf.get("BOX_MAIL_PORT")), "127.0.0.1", "smtp"),
				new ServerSetup(3143, "127.0.0.1", "imap") }).withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication()).start();
		System.out.println("SMTP 127.0.0.1:" + conf.get("BOX_MAIL_PORT") + ", IMAP 127.0.0.1:3143");
	}

	static void serve(int port, String path, HttpHandler handler) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext(path, handler);
		server.start();
		System.out.println(handler.getClass().getSimpleName() + " http://127.0.0.1:" + port + path);
	}
}
