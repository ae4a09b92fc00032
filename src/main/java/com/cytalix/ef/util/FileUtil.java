package com.cytalix.ef.util;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileUtil {

	public static final String FSEP = File.separator;

	/**
	 * 존재하는 파일 학인
	 * 
	 * @param filename
	 * @return boolean
	 */
	public static boolean isExistFile(String filename) {
		if (filename == null || filename.length() == 0)
			return false;
		else {
			File file = new File(filename);
			return file.exists();
		}
	}

	/**
	 * 파일 사이즈
	 * 
	 * @param filename
	 * @return long
	 */
	public static long getFileSize(String filename) {
		if (filename == null || filename.length() == 0)
			return 0L;
		else {
			File file = new File(filename);
			return file.length();
		}
	}

	/**
	 * 파일 최종 변경 시간
	 * 
	 * @param filename
	 * @return String
	 */
	public static String getFileLstModifyTime(String filename) {
		if (filename == null || filename.length() == 0)
			return null;
		else {
			File file = new File(filename);
			long time = file.lastModified();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss",
					Locale.KOREA);
			return sdf.format(new Date(time));
		}
	}

	/**
	 * 디렉토리 생성
	 * 
	 * @param path
	 * @return boolean
	 */
	public static boolean makeDir(String path) {
		if (path == null || path.length() == 0)
			return false;
		else {
			if (!isExistFile(path))
				return new File(path).mkdirs();
			else
				return true;
		}
	}

	/**
	 * 파일 삭제
	 * 
	 * @param filename
	 * @return boolean
	 */
	public static boolean deleteFile(String filename) {
		if (filename == null || filename.length() == 0)
			return false;
		else
			return new File(filename).delete();
	}

	/**
	 * 파일 이동
	 * 
	 * @param srcFile
	 * @param destFile
	 * @return boolean
	 */
	public static boolean renameFile(String srcFile, String destFile) {
		if (srcFile == null || destFile == null || srcFile.length() == 0
				|| destFile.length() == 0)
			return false;
		else {
			if (isExistFile(srcFile))
				return (new File(srcFile)).renameTo(new File(destFile));
			else
				return false;
		}
	}

	/**
	 * 파일 복사
	 * 
	 * @param srcFile
	 * @param destFile
	 * @return boolean
	 */
	public static boolean copyFile(String srcFile, String destFile) {
		if (srcFile == null || destFile == null || srcFile.length() == 0
				|| destFile.length() == 0)
			return false;
		else {
			if (!isExistFile(srcFile))
				return false;
			BufferedInputStream in = null;
			try {
				in = new BufferedInputStream(new FileInputStream(srcFile));
				if (!FileUtil.writeFile(in, destFile))
					return false;
			} catch (IOException e) {
				return false;
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
					}
				}
			}
			return true;
		}
	}

	/**
	 * 디렉토리 안의 파일 & 디렉토리 리스트
	 * 
	 * @param path
	 * @return String[]
	 */
	public static String[] list(String path) {
		if (path == null || path.length() == 0)
			return null;
		else {
			File file = new File(path);
			return file.list();
		}
	}

	// 파일 읽기
	public static String readFile(String filename) {
		if (filename == null || filename.length() == 0 || !isExistFile(filename))
			return null;

		StringBuffer buf = new StringBuffer();
		String data = null;
		File file = null;
		BufferedReader bReader = null;
		try {
			file = new File(filename);
			bReader = new BufferedReader(new FileReader(file));
			while ((data = bReader.readLine()) != null) {
				buf.append(data).append("\n");
			}
		} catch (IOException e) {
			return null;
		} finally {
			try {
				if (bReader != null) {
					bReader.close();
				}
			} catch (IOException e) {
			}
		}
		return buf.toString();
	}

	// 파일 읽기
	public static String readFile(InputStream in) {
		if (in == null)
			return null;

		StringBuffer buf = new StringBuffer();
		String data = null;
		BufferedReader bReader = null;
		try {
			bReader = new BufferedReader(new InputStreamReader(in));
			while ((data = bReader.readLine()) != null) {
				buf.append(data).append("\n");
			}
		} catch (IOException e) {
		} finally {
			try {
				if (bReader != null) {
					bReader.close();
				}
			} catch (Exception e) {
			}
		}
		return buf.toString();
	}

	/**
	 * 파일에 내용 쓰기
	 * 
	 * @param contents
	 * @param filename
	 * @return boolean
	 */
	public static boolean writeFile(String contents, String filename) {
		OutputStreamWriter os = null;
		boolean result = false;
		try {
			os = new FileWriter(filename);
			os.write(contents);
			result = true;
		} catch (IOException e) {
		} finally {
			try {
				if (os != null) {
					os.close();
				}
			} catch (IOException e) {
			}
		}
		return result;
	}

	/**
	 * input stream을 path 디렉토리의 filename으로 쓴다.
	 * 
	 * @param in :
	 *            input file
	 * @param path :
	 *            서버 path
	 * @param filename :
	 *            파일명
	 */
	public static boolean writeFile(InputStream in, String path, String filename) {
		if (!isExistFile(path))
			FileUtil.makeDir(path);
		return writeFile(in, (path + filename));
	}

	/**
	 * input stream을 filename으로 쓴다.
	 * 
	 * @param in -
	 *            input stream
	 * @param filename -
	 *            fullpath file name
	 * @return boolean
	 */
	public static boolean writeFile(InputStream in, String filename) {
		FileOutputStream os = null;
		boolean result = false;
		byte[] b = new byte[4096];
		int len = -1;
		try {
			os = new FileOutputStream(filename);
			while ((len = in.read(b)) != -1) {
				os.write(b, 0, len);
				os.flush();
			}
			result = true;
		} catch (IOException ex) {
			ex.printStackTrace();
			return false;
		} finally {
			try {
				if (os != null) {
					os.flush();
					os.close();
				}
			} catch (IOException e) {
			}
		}
		return true;
	}

	/**
	 * byte array를 filename으로 쓴다.
	 * 
	 * @param array -
	 *            file data
	 * @param filename -
	 *            fullpath file name
	 * @return boolean
	 */
	public static boolean writeFile(byte[] array, String filename) {
		FileOutputStream os = null;
		try {
			os = new FileOutputStream(filename);
			os.write(array);
		} catch (IOException ex) {
			ex.printStackTrace();
			return false;
		} finally {
			try {
				if (os != null) {
					os.flush();
					os.close();
				}
			} catch (IOException e) {
			}
		}
		return true;
	}
	/**
	 * file move
	 * @param inFileName
	 * @param outFileName
	 */
	public static void fileMove(String inFileName, String outFileName) {
	    FileInputStream fis = null;
	    FileOutputStream fos = null;
	    try {
	    	fis = new FileInputStream(inFileName);
	    	fos = new FileOutputStream(outFileName);
	 
	    	int data = 0;
	    	while ((data = fis.read()) != -1)
	    		fos.write(data);
	    	fis.close();
	    	fos.close();
	    	deleteFile(inFileName);
	 
	    } catch (IOException e) {
	    	e.printStackTrace();
	    } finally {
	    	try {
	    		if (fis != null)
	    			fis.close();
	    	} catch (IOException e) {
	    	}
	    	try {
	    		if (fos != null)
	    			fos.close();
	    	} catch (IOException e) {
	    	}
	    }
	}

	/**
	 * 폴더를 삭제하는 메소드
	 * 
	 * - 인자 : 폴더 File 객체 - 리턴 값 : 성공 여부 ( true = 성공 / false = 실패 )
	 */
	public static boolean deleteFolder(File targetFolder) {
		// targetFolder : 삭제를 원하는 폴더의 File 객체
		File[] childFile = targetFolder.listFiles(); // targetFolder안에 존재하는 파일들의 리스트를 가져옴
		if (childFile == null) {
			return !targetFolder.exists();
		}
		boolean confirm = false; // 삭제를 확인하는 boolean형 변수 (성공 : true, 실패 : false)
		int size = childFile.length; // targetFolder안의 모든 파일 갯수

		if (size > 0) { // 폴더 안에 파일이 존재할 경우
			for (int i = 0; i < size; i++) {
				if (childFile[i].isFile()) {// 파일일 경우 바로 삭제
					confirm = childFile[i].delete();
				} else { // 폴더일 경우 재귀호출을 통해 폴더 안의 파일들이 모두 삭제되게함.
					deleteFolder(childFile[i]);
				}
			}
		}
		targetFolder.delete(); // 빈 폴더가 되었으므로 폴더 삭제

		if (!targetFolder.exists()) { // 폴더가 존재하지 않으면 true 반환
			return true;
		}
		return false;
	}

	public static void getFileList(File targetFolder) {
		// targetFolder : 탐색할 폴더의 File 객체
		File[] childFile = targetFolder.listFiles(); // targetFolder안에 존재하는 파일들의 리스트를 가져옴
		if (childFile != null) {
			int size = childFile.length; // targetFolder안의 모든 파일 갯수

			if (size > 0) { // 폴더 안에 파일이 존재할 경우
				for (int i = 0; i < size; i++) {
					if (!childFile[i].isFile()) { // 폴더일 경우 재귀호출로 하위 폴더를 탐색함.
						getFileList(childFile[i]);
					}
				}
			}
		}

	}

	public static void main(String params[]) {
		getFileList(new File("C:/[프로젝트]ED2.5"));
	}
}
