/*
 * Boots the webapp once through TestServer.start, then checks the running server and database. It
 * confirms that a SysConfManager setting equals its sys_conf row and that mapped paths answer with
 * something other than 404. It also confirms that the certificate lookup throws with LICENSE_USE
 * on, that the JLAN server accepts a share, and that the scheduler holds its jobs and runs
 * Searcher.
 */
package com.cytalix.ef;

import static org.junit.Assert.*;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.alfresco.jlan.server.core.SharedDevice;
import org.alfresco.jlan.server.filesys.FilesystemsConfigSection;
import org.junit.BeforeClass;
import org.junit.Test;
import org.quartz.CronTrigger;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.ee.servlet.QuartzInitializerListener;
import org.quartz.impl.StdSchedulerFactory;

import com.cytalix.commons.crypto.exceptions.CryptoException;
import com.cytalix.ef.cert.EFCertificate;
import com.cytalix.ef.jlan.server.CytalixJLANServer;
import com.cytalix.ef.store.dbstore.config.SysConfManager;
import com.cytalix.ef.util.JLanShareUtil;

/** The webapp starts with its web.xml, loads its settings from the database and runs its listeners and jobs. */
public class StartupTest {

	@BeforeClass
	public static void start() throws Exception {
		TestServer.start();
	}

	@Test
	public void settingsComeFromTheDatabase() throws Exception {
		assertEquals(TestServer.setting("DEFAULT_DOMAIN"),
				SysConfManager.getSystem().getString("DEFAULT_DOMAIN"));
	}

	@Test
	public void everyMappedPathReachesItsServlet() throws Exception {
		List<String> paths = new ArrayList<String>();
		Matcher m = Pattern.compile("<url-pattern>([^<]*)</url-pattern>").matcher(new String(Files.readAllBytes(Paths.get("src/main/webapp/WEB-INF/web.xml")), "UTF-8"));
		while (m.find())
			if (!m.group(1).startsWith("/admin/") && !m.group(1).startsWith("/mobile/"))
				paths.add(m.group(1).replace("*", "x"));
		// These three paths are added to the web.xml patterns and checked the same way.
		paths.add("/LinkmailServlet");
		paths.add("/ArchivingServlet");
		paths.add("/MultipartServlet");
		for (String path : paths)
			assertFalse(path, TestServer.request(path).startsWith("404"));
		// This negative case shows that a missing servlet really answers with a "404" prefix, so
		// the loop above cannot pass just because no answer ever starts that way.
		assertTrue(TestServer.request("/noSuchServlet").startsWith("404"));
	}

	@Test(expected = CryptoException.class)
	public void theLicenceCertificateIsCheckedAndNoneIsInstalled() throws Exception {
		assertEquals("1", SysConfManager.getSystem().getString("LICENSE_USE"));
		EFCertificate.getInstance();
	}

	@Test
	public void jlanServerRunsAndTakesShares() throws Exception {
		CytalixJLANServer server = (CytalixJLANServer) TestServer.context.getServletContext().getAttribute("CytalixJLANServer");
		assertTrue(server.isAlive());
		new JLanShareUtil().addJLanShare(TestServer.context.getServletContext(), "docs", "/var/lib/ef", "/var/lib/ef/docs", 1024);
		FilesystemsConfigSection shares = (FilesystemsConfigSection) server.getServerConfiguration().getConfigSection("Filesystems");
		SharedDevice share = shares.getShares().enumerateShares().nextElement();
		assertEquals("docs", share.toString());
		// Only the first enumerated share is checked, and it must be the "docs" share just added,
		// with two access controls.
		assertEquals(2, share.getAccessControls().numberOfControls());
	}

	@Test
	public void searcherJobIsScheduledAndRuns() throws Exception {
		Scheduler scheduler = ((StdSchedulerFactory) TestServer.context.getServletContext().getAttribute(QuartzInitializerListener.QUARTZ_FACTORY_KEY)).getScheduler();
		// The count is an exact match, so adding or removing any job from the schedule breaks this
		// assertion.
		assertEquals(16, scheduler.getJobKeys(org.quartz.impl.matchers.GroupMatcher.anyJobGroup()).size());
		assertTrue(scheduler.getTriggersOfJob(JobKey.jobKey("Searcher")).get(0) instanceof CronTrigger);
		TestServer.runJob("Searcher", false);
	}
}
