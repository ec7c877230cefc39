/*
 * Downloads a zip of configuration files into the app cache, unpacks it and reloads the
 * configuration, but only when the system settings turn on debug and give a config URL.
 * downloadConfigures checks those settings and deletes the old zip and folder. It then opens a
 * worker thread that streams the URL through getInputStream into FileUtil, unpacks the result with
 * upZipFile, and posts a success or failure code to mHandler, which shows a toast. upZipFile
 * writes each entry under the target folder and then calls ConfigureUtils.initConfigData so the
 * new files take effect.
 */
package com.zenbefen.android.factory.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.zenbefen.android.factory.base.BaseApplication;
import com.zenbefen.android.factory.file.FileUtil;
import com.maa.android.agent.instrumentation.Instrumented;
import com.mato.sdk.instrumentation.HttpInstrumentation;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/**
 * 负责下载配置檔文件。
 */
@Instrumented
public class WriteConfigures {

	/**
	 * Size of the copy buffer upZipFile allocates for each entry: 1,048,576 bytes.
	 */
	private static final int BUFF_SIZE = 1048576; // 1M Byte

	/**
	 * Set to true only after a download and unzip both return without throwing; it is written from
	 * the worker thread.
	 */
	public static boolean hasConfiguresFiles = false;
	
	public static final String ZIPNAME = "android.zip";
	public static final String ZIPDIR = "android/";
	/**
	 * Message codes for mHandler: success shows the "downloaded" toast and failure the "download
	 * failed" toast.
	 */
	public static final int success = 1000;
	public static final int failure = 1001;

	/**
	 * Downloads and unpacks the config zip only when the systemset "debug" value is 1 and
	 * "getConfigUrl_android" is non-empty. The listener's downloadFinished() is called in every
	 * outcome: on the caller's thread when skipped, otherwise on the worker thread.
	 */
	public static void downloadConfigures(Context context, final DownloadConfiguresListener listener) {
		//debug为1并且getConfigUrl_android不为空才下载配置
		if(ConvertUtils.toInt(ConfigureUtils.getSingleValue(ConfigureUtils.systemset_map,"debug","0"))==1
				&&!TextUtils.isEmpty(ConfigureUtils.getSingleValue(ConfigureUtils.systemset_map, "getConfigUrl_android", ""))){
			// All paths share the cache directory, e.g. a cache dir /c gives dir /c/, zip
			// /c/android.zip and unpack folder /c/android/.
			final String dir = StorageUtils.getCacheDirectory(context) + "/";

			File f = new File(dir);
			if (!f.exists()) {// 如果文件夹不存在
				f.mkdirs();// 创建文件夹
			}
			
			String target = (StorageUtils.getCacheDirectory(context) + "/")+ ZIPNAME;
			String targetdir = (StorageUtils.getCacheDirectory(context) + "/")+ ZIPDIR;
			File targetF = new File(target);
			if (targetF.exists()) {// 删除旧的压缩包
				targetF.delete();
			}
			File targetdirF = new File(targetdir);
			if (targetdirF.exists()) {// 删除旧的解压目录
				targetdirF.delete();
			}
			
		// 线程下载
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// getInputStream returns null for a malformed URL and throws for other I/O
					// errors; the throw lands in the catch below.
					InputStream input = getInputStream(ConfigureUtils
							.getSingleValue(ConfigureUtils.systemset_map,
									"getConfigUrl_android", ""));
					FileUtil fileUtil = new FileUtil();
					File resultFile = fileUtil.write2SDFromInput(dir,
							ZIPNAME, input);
					// A missing or zero-length result file counts as failure, so an empty download
					// is never unpacked.
					if (resultFile != null && resultFile.exists()
							&& resultFile.length() > 0) {
						LogUtil.i("下载成功debug包!\n保存在：" + resultFile.getAbsolutePath());
						// A corrupt zip makes upZipFile throw, which skips the flag and success
						// message and reports failure instead.
						upZipFile(resultFile, targetdir);
						hasConfiguresFiles = true;
						mHandler.sendEmptyMessage(success);
						if (listener != null) {
							listener.downloadFinished();
						}
					} else {
						LogUtil.i("下载debug包失败!");
						mHandler.sendEmptyMessage(failure);
						if (listener != null) {
							listener.downloadFinished();
						}
					}
				} catch (Exception e) {
					LogUtil.i("下载debug包失败!");
					mHandler.sendEmptyMessage(failure);
					if (listener != null) {
						listener.downloadFinished();
					}
				}
			}
		}).start();
	
		}else{
			// When skipped, the listener still gets downloadFinished, here synchronously on the
			// caller's thread.
			if (listener != null) {
				listener.downloadFinished();
			}
		}
	}

	/**
	 * 解压到指定目录
	 * 
	 * @param zipFile 压缩包文件
	 * @param folderPath 将文件解压到这个文件夹
	 * @throws ZipException
	 * @throws IOException
	 */
	public static void upZipFile(File zipFile, String folderPath)
			throws ZipException, IOException {
		LogUtil.i("正在解压debug包...");
		long start=System.currentTimeMillis();
		File desDir = new File(folderPath);
		if (!desDir.exists()) {
			desDir.mkdirs();
		}
		ZipFile zf = new ZipFile(zipFile);
		String desDirPath = desDir.getCanonicalPath() + File.separator;
		// Closing the ZipFile, also on an error, releases its file and any entry stream left open.
		try {
			for (Enumeration<? extends ZipEntry> entries = zf.entries(); entries.hasMoreElements();) {
				ZipEntry entry = entries.nextElement();
				InputStream in = zf.getInputStream(entry);
				// The entry path is built from the raw folderPath, then its bytes are re-read from
				// ISO-8859-1 as GB2312 to recover names written in that encoding.
				String str = folderPath + File.separator + entry.getName();
				str = new String(str.getBytes("8859_1"), "GB2312");
				File desFile = new File(str);
				// Entries that resolve outside the target folder are skipped, e.g. folder
				// /c/android and entry "../x" give /c/x, which lacks the prefix /c/android/.
				if (!desFile.getCanonicalPath().startsWith(desDirPath)) {
					in.close();
					continue;
				}
				// A directory entry becomes a folder, so the entries inside it can be written.
				if (entry.isDirectory()) {
					desFile.mkdirs();
					in.close();
					continue;
				}
				// Parent folders are created first because an entry such as "a/b.txt" may come
				// without a separate "a/" directory entry.
				if (!desFile.exists()) {
					File fileParentDir = desFile.getParentFile();
					if (!fileParentDir.exists()) {
						fileParentDir.mkdirs();
					}
					desFile.createNewFile();
				}
				// FileOutputStream truncates an existing file, so a re-run overwrites each entry
				// rather than appending.
				OutputStream out = new FileOutputStream(desFile);
				try {
					byte buffer[] = new byte[BUFF_SIZE];
					int realLength;
					while ((realLength = in.read(buffer)) > 0) {
						out.write(buffer, 0, realLength);
					}
				} finally {
					in.close();
					out.close();
				}
			}
		} finally {
			zf.close();
		}
		long end=System.currentTimeMillis();
		LogUtil.i("完成解压debug包，耗时:"+(end-start)+"ms");
		// A failure to reload the configuration is only printed, so the caller still treats the
		// unzip as a success.
		try {
			ConfigureUtils.initConfigData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static InputStream getInputStream(String urlStr) throws IOException {

		InputStream is = null;
		try {
			URL url = new URL(urlStr);
			// Since url is always a URL, the connection is always opened through
			// HttpInstrumentation.openConnection.
			HttpURLConnection urlConn = (HttpURLConnection) (!(url instanceof URL) ? url
					.openConnection() : HttpInstrumentation.openConnection(url));
			is = urlConn.getInputStream();

		} catch (MalformedURLException e) {
			e.printStackTrace();
		}

		return is;
	}

	/**
	 * Called exactly once per downloadConfigures call, whatever the outcome, on either the
	 * caller's thread or the worker thread.
	 */
	public interface DownloadConfiguresListener {
		public void downloadFinished();
	}

	/**
	 * A Handler built without a Looper binds to the thread that initializes this class, so the
	 * worker's messages and toasts run there.
	 */
	public static Handler mHandler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case success:
					Toast.makeText(BaseApplication.getInstance(), "debug模式，配置已下载", Toast.LENGTH_SHORT).show();
				break;
	
			case failure:
					Toast.makeText(BaseApplication.getInstance(), "debug模式，配置下载失败", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
	}
	};
}
