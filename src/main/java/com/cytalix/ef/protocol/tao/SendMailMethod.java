/*
 * Shares repository files by mail. For each receiver it records one Transmission per XML file
 * entry and fills an HTML template with sender, subject, message, file list, expiry, download link
 * and read link. init reads login identity and request parameters; execute runs check and then
 * sendOB. All transmissions from one call share an id derived from the current time, which is
 * appended to both links, and each record gets its own idx from the store sequence. After the
 * loop, MailSender.sendOB is called once with the whole receiver array and the body built in the
 * last receiver pass.
 */
package com.cytalix.ef.protocol.tao;

import com.cytalix.ef.config.Conf;
import com.cytalix.ef.config.SysConf;
import com.cytalix.ef.protocol.ForbiddenException;
import com.cytalix.ef.protocol.UnAuthorizedException;
import com.cytalix.ef.protocol.xml.XMLHelper;
import com.cytalix.ef.resource.CreateFailureException;
import com.cytalix.ef.resource.ShareFolder;
import com.cytalix.ef.resource.ShareFolderFactory;
import com.cytalix.ef.session.RequestWrapper;
import com.cytalix.ef.store.dbstore.config.SysConfManager;
import com.cytalix.ef.store.dbstore.resource.PermissionChecker;
import com.cytalix.ef.store.dbstore.transmit.TransmissionCreator;
import com.cytalix.ef.store.dbstore.transmit.TransmissionStore;
import com.cytalix.ef.transmit.SecurityHelper;
import com.cytalix.ef.transmit.Transmission;
import com.cytalix.ef.util.Logger;
import com.cytalix.ef.util.MailSender;
import com.cytalix.ef.util.StringUtil;

import java.net.URLDecoder;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jdom.Element;

public class SendMailMethod extends HttpMethod
{
	private String domain;
	private String userid;
	private String username;
	private String parent;
	private String sender;
	private String[] receiver;
	private boolean inbound;

	private String subject;
	private String contents;

	/**
	 * Top-level elements from the request body; their name, path and size children describe one
	 * file each.
	 */
	private List xml;

	public SendMailMethod(HttpServletRequest request,
			HttpServletResponse response) throws UnAuthorizedException
	{
		super(request, response);
		init();
	}

	public void init()
	{
		RequestWrapper req = new RequestWrapper(request);
		domain = login.getCorpid();
		userid = login.getUserid();
		username = login.getUserName();
		parent = req.getString("Target");
		sender = login.getUserEmail();
		receiver = req.getParameterValues("Receiver");
		inbound = req.getBoolean("InBound");

		subject = URLDecoder.decode(request.getParameter("Subject"));
		contents = URLDecoder.decode(request.getParameter("Contents"));
		xml = XMLHelper.getXmlBody(request);
	}

	/**
	 * Requires PermissionChecker.canDo with 2 on the origin folder of Target, or throws
	 * ForbiddenException before anything is recorded or sent.
	 */
	public void check() throws UnAuthorizedException, ForbiddenException
	{
		ShareFolder originFolder = ShareFolderFactory.getOrginFolder(null,
				parent, login);
		if (!PermissionChecker
				.canDo(2, originFolder.getPermission()))
			throw new ForbiddenException();
	}

	@Override
	public void execute() throws UnAuthorizedException,
			CreateFailureException, ForbiddenException
	{
		check();
		sendOB(xml);
	}

	public void sendOB(List xml) throws CreateFailureException
	{
		Iterator i = null;
		Element child = null;
		Iterator j = null;

		Element el;
		String name = "";
		String path = "";
		String size = "";

		String body = "";
		StringBuffer list = new StringBuffer();
		Transmission tr = null;
		String id = "";
		// One id per call: the current millisecond time as text, passed through
		// SecurityHelper.getKey and appended to both the weblink.jsp and recvActn.jsp URLs.
		id = SecurityHelper.getKey(new Long(System.currentTimeMillis())
				.toString());
		String link = "http://" + Conf.getHostDomain() + ":"
				+ Conf.getHostPort() + "/mail/weblink.jsp?id=";
		String recv = "http://" + Conf.getHostDomain() + ":"
				+ Conf.getHostPort() + "/mail/recvActn.jsp?id=";
		link += id;
		recv += id;

		// Records are created per receiver per file, so 2 receivers and 3 file entries give 6
		// transmit calls, all with the same id.
		for (int r = 0; r < receiver.length; r++)
		{
			// The iterator is re-created for each receiver so every receiver walks all XML entries
			// again.
			i = xml.iterator();
			while (i.hasNext())
			{
				child = (Element) i.next();
				j = child.getChildren().iterator();

				while (j.hasNext())
				{
					el = (Element) j.next();
					// name, path and size are not reset between entries, so an entry lacking one
					// of them reuses the previous entry's value.
					if (el.getName().equals("name"))
					{
						name = el.getValue();
						list.append(name + " : ");
					}
					else if (el.getName().equals("path"))
					{
						path = StringUtil.getRealPath(el.getValue());
					}
					else if (el.getName().equals("size"))
					{
						size = el.getValue();
						// Size arrives in bytes. Integer division by 1024 passes whole kilobytes
						// to printFileSize, so 1,500 bytes passes 1 and anything under 1,024
						// passes 0.
						list.append(StringUtil.printFileSize(Long
								.parseLong(size) / 1024) + "<br>\n");
					}
				}

				Logger.debug(name + " : " + path + " : " + size);

				tr = new Transmission();
				tr.setId(id);
				tr.setIdx(SecurityHelper.getKey(TransmissionStore
						.getSequence()));
				tr.setFolderid(parent);
				tr.setPath(path);
				tr.setTo(receiver[r]);
				tr.setFrom(sender);
				tr.setSubject(subject);
				tr.setMessage(contents);
				tr.setStatus(1);
				// The size is clamped before the int cast. 3,000,000,000 bytes is stored as
				// 2,147,483,647, whereas a plain cast would wrap to -1,294,967,296.
				tr.setSize((int) Math.min(Long.parseLong(size), Integer.MAX_VALUE));

				SysConf sysConf = SysConfManager.getSystem();
				// Limit count and date are read from system configuration for every entry. The
				// same date string later fills ${EXPDATE}.
				tr.setLimitcount(sysConf.getInt("SHARE_LIMITCOUNT"));
				tr.setLimitdate(sysConf.getString("SHARE_LIMITDATE"));

				Logger.debug("limit date : " + tr.getLimitdate());

				TransmissionCreator.transmit(tr);
			}

			body = makeMailContents();
			// Matcher.quoteReplacement keeps '$' and '\' in user text from being read as group
			// references. Without it, a subject such as 'cost $1' would throw because the pattern
			// has no group 1.
			body = body.replaceAll("\\$\\{SENDER\\}", Matcher.quoteReplacement(username));
			body = body.replaceAll("\\$\\{SUBJECT\\}", Matcher.quoteReplacement(subject));
			body = body.replaceAll("\\$\\{MESG\\}", Matcher.quoteReplacement(StringUtil
					.toHTML(contents)));
			body = body.replaceAll("\\$\\{FILELIST\\}", Matcher.quoteReplacement(list.toString()));
			body = body.replaceAll("\\$\\{EXPDATE\\}", tr.getLimitdate());
			body = body.replaceAll("\\$\\{LINK\\}", link);
			body = body.replaceAll("\\$\\{READ\\}", recv);
			// Clearing list makes the next receiver's file list start empty instead of repeating
			// earlier entries.
			list.delete(0, list.length());
		}

		// Runs once after all receivers, using the full receiver array and the body from the final
		// loop pass.
		MailSender.sendOB(sender, receiver, null, null,
				subject, body, true);
	}

	/**
	 * Returns the HTML template with ${...} placeholders that sendOB fills; its fixed text is
	 * Korean. ${LINK} appears twice, as href and as link text, and one replaceAll covers both.
	 * ${READ} is the source of a 1x1 image, so displaying the mail requests the recvActn.jsp URL.
	 */
	public String makeMailContents()
	{
		StringBuffer sb = new StringBuffer();
		sb
				.append("<b>${SENDER}</b> 님이 공유하신 파일입니다.</b><br>\n");
		sb.append("+++++++++++++++++++++++++++++++++++++++++++<br>\n");
		sb.append("<b>제목</b> : ${SUBJECT}<br><br>\n");
		sb.append("<b>메세지</b><br>\n");
		sb.append("${MESG}<br>\n");
		sb.append("<br>\n");
		sb.append("<br>\n");
		sb.append("> 첨부파일<br>\n");
		sb.append("${FILELIST}<br>\n");
		sb.append("> 공유 기간 : ${EXPDATE} 일<br>\n");
		sb.append("+++++++++++++++++++++++++++++++++++++++++++<br><br>\n");
		sb
				.append("* 첨부된 파일을 다운로드 하시려면 아래의 링크를 클릭하시기 바랍니다.<br>\n");
		sb
				.append("<b><a href=\"${LINK}\" target=\"_blank\">${LINK}</a></b><br><br>\n");
		sb
				.append("* 첨부된 파일은 공유자가 삭제 또는 취소한 경우 열리지 않을 수 있습니다.<br>\n");
		sb
				.append("또한 공유 기간에 초과된 경우 해당 링크 주소가 유효하지 않을수 있습니다.<br>\n");
		sb.append("<img src=\"${READ}\" width=\"1\" height=\"1\" alt=\"\">\n");
		return sb.toString();
	}
}
