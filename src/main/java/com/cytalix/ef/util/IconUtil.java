/*
 * Maps a resource to the web path of its icon image. getIcon uses PermissionChecker.isType to
 * route file resources to getFileIcon, which picks a gif by lower-cased extension, and sends
 * everything else to getFolderIcon. Both prepend the shared path prefix.
 */
package com.cytalix.ef.util;

import com.cytalix.ef.resource.Resource;
import com.cytalix.ef.store.dbstore.resource.PermissionChecker;

public class IconUtil {
	/**
	 * Public and non-final, so changing it redirects every icon URL returned afterwards.
	 */
	public static String path = "/tao/resources/images/default/";

	public IconUtil() {

	}

	public static String getIcon(String name, int obj_type) {
		// obj_type is passed along with the name, but only the extension decides which file icon
		// is used.
		if (PermissionChecker.isType(Resource.FILE, obj_type)) {
			return getFileIcon(name, obj_type);
		}
		return getFolderIcon(obj_type);
	}

	public static String getFolderIcon(int obj_type) {
		// Every non-file resource gets the same folder icon; obj_type is not consulted here.
		String icon = "tree/folder.gif";
		return path + icon;
	}

	public static String getFileIcon(String name, int obj_type) {
		// The extension comes from StringUtil.getPrincipal with "." as separator; the result must
		// be non-null, since it is lower-cased next.
		String ext = StringUtil.getPrincipal(name, ".");
		// Lower-casing makes matching case-insensitive: an extension "MOV" becomes "mov", which
		// falls in the video group and yields path + "icon/asf.gif".
		ext = ext.toLowerCase();

		// Tests run top to bottom and the first match wins. Several types share one icon, such as
		// docx with doc or tgz with zip, and any unlisted extension falls through to
		// icon/none.gif.
		if (ext.equals("asf") || ext.equals("avi") || ext.equals("wmv")
				|| ext.equals("mpg") || ext.equals("mpe") || ext.equals("mpeg")
				|| ext.equals("mov"))
			return path + "icon/asf.gif";
		else if (ext.equals("asp"))
			return path + "icon/asp.gif";
		else if (ext.equals("au") || ext.equals("wav") || ext.equals("snd"))
			return path + "icon/au.gif";
		else if (ext.equals("bat"))
			return path + "icon/bat.gif";
		else if (ext.equals("bmp"))
			return path + "icon/bmp.gif";
		else if (ext.equals("c") || ext.equals("cpp"))
			return path + "icon/c.gif";
		else if (ext.equals("com"))
			return path + "icon/com.gif";
		else if (ext.equals("doc") || ext.equals("docx"))
			return path + "icon/doc.gif";
		else if (ext.equals("dll") || ext.equals("drv") || ext.equals("sys"))
			return path + "icon/dll.gif";
		else if (ext.equals("exe"))
			return path + "icon/exe.gif";
		else if (ext.equals("gif"))
			return path + "icon/gif.gif";
		else if (ext.equals("html") || ext.equals("htm") || ext.equals("shtml"))
			return path + "icon/html.gif";
		else if (ext.equals("hwp"))
			return path + "icon/hwp.gif";
		else if (ext.equals("ini"))
			return path + "icon/ini.gif";
		else if (ext.equals("jpg") || ext.equals("jpe") || ext.equals("jpeg"))
			return path + "icon/jpg.gif";
		else if (ext.equals("mid") || ext.equals("midi"))
			return path + "icon/mid.gif";
		else if (ext.equals("mp3"))
			return path + "icon/mp3.gif";
		else if (ext.equals("pcx"))
			return path + "icon/pcx.gif";
		else if (ext.equals("pdf"))
			return path + "icon/pdf.gif";
		else if (ext.equals("png"))
			return path + "icon/png.gif";
		else if (ext.equals("ppt") || ext.equals("pptx"))
			return path + "icon/ppt.gif";
		else if (ext.equals("psd"))
			return path + "icon/psd.gif";
		else if (ext.equals("ra") || ext.equals("ram"))
			return path + "icon/ra.gif";
		else if (ext.equals("tif") || ext.equals("tiff"))
			return path + "icon/tif.gif";
		else if (ext.equals("txt") || ext.equals("asc") || ext.equals("cfg")
				|| ext.equals("conf") || ext.equals("h") || ext.equals("log")
				|| ext.equals("php3") || ext.equals("php")
				|| ext.equals("phps") || ext.equals("pl") || ext.equals("sgml")
				|| ext.equals("sh") || ext.equals("tcl"))
			return path + "icon/txt.gif";
		else if (ext.equals("xls") || ext.equals("xlsx"))
			return path + "icon/xls.gif";
		else if (ext.equals("zip") || ext.equals("arj") || ext.equals("gz")
				|| ext.equals("lhz") || ext.equals("lzh") || ext.equals("rar")
				|| ext.equals("tar") || ext.equals("tgz") || ext.equals("z"))
			return path + "icon/zip.gif";
		else
			return path + "icon/none.gif";
	}
}
