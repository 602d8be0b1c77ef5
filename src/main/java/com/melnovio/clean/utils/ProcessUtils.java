/*
 * Runs shell commands and reads "ps" output to check for or find processes, kills processes by
 * pid, and copies a raw resource to a file and marks it executable. isProcessRunning and findPids
 * each start their own "ps" process, read its output to the end, then close the reader and destroy
 * the process in finally.
 */
package com.melnovio.clean.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ProcessUtils {

	public static void runCommand(String COMMAND) {
		Process process = null;
		try {
			process = Runtime.getRuntime().exec(COMMAND);
			// Blocks the calling thread until the command exits; any failure is only printed, and
			// the process is destroyed either way.
			process.waitFor();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (process != null) {
				process.destroy();
			}
		}
	}

	public static boolean isProcessRunning(String processName) {
		Process mMainProcess = null;
		BufferedReader mReader = null;
		// Group 2 takes everything after the first single-letter state column, e.g. "root 1 0 1234
		// 567 ffff 0000 S /init" gives "/init".
		Pattern mPattern = Pattern.compile("(\\d+).+?\\s+[DNRSTZ]\\s+(.+)$");
		boolean mProcessIsRunning = false;
		Map<String, Void> mRunningProcesses = new HashMap<String, Void>();

		String mProcessLine = null;
		Matcher mMatcher = null;
		try {
			mMainProcess = Runtime.getRuntime().exec("ps");
			mReader = new BufferedReader(new InputStreamReader(mMainProcess.getInputStream()));

			while (true) {
				if ((mProcessLine = mReader.readLine()) == null)
					break;
				mMatcher = mPattern.matcher(mProcessLine);

				if (mMatcher.find()) {
					mRunningProcesses.put(mMatcher.group(2), null);
				}
			}

			// Needs an exact match on the whole name column, unlike findPids, which matches
			// substrings.
			if (mRunningProcesses.containsKey(processName)) {
				mProcessIsRunning = true;
			}
		} catch (IOException mException) {

		} finally {
			if (mReader != null) {
				try {
					mReader.close();
				} catch (IOException e) {
				}
			}
			if (mMainProcess != null) {
				mMainProcess.destroy();
			}
		}
		return mProcessIsRunning;
	}

	/**
	 * 查找进程ID
	 */
	public static List<Integer> findPids(String processName) {
		BufferedReader reader = null;
		Process process = null;
		List<Integer> pids = new ArrayList<Integer>();
		try {
			process = Runtime.getRuntime().exec("ps");
			reader = new BufferedReader(new InputStreamReader(process.getInputStream()));

			String line;
			// Default pid column is the second token, used when the header lacks PID or PPID.
			int pidColumn = 1;
			if ((line = reader.readLine()) != null) {
				String header = line.toUpperCase(Locale.ENGLISH);
				// Both names must appear because PPID also contains "PID"; the scan then takes the
				// first token that equals "PID" exactly, e.g. "USER PID PPID VSIZE RSS WCHAN PC
				// NAME" gives column 1.
				if (header.contains("PID") && header.contains("PPID")) {
					StringTokenizer st = new StringTokenizer(header, " ", false);
					int count = st.countTokens();
					for (int i = 0; i < count; i++) {
						String token = st.nextToken();
						if ("PID".equals(token)) {
							pidColumn = i;
							break;
						}
					}
				}

				while ((line = reader.readLine()) != null) {
					// Substring match on the whole line, so "com.foo" also picks up
					// "com.foo:remote" or any line where the text occurs in another column.
					if (line.contains(processName)) {
						StringTokenizer st = new StringTokenizer(line, " ", false);
						int count = st.countTokens();
						for (int i = 0; i < count; i++) {
							String token = st.nextToken();
							if (i == pidColumn) {
								// Only the token at pidColumn is parsed; tokens are split on
								// single spaces with empty ones dropped.
								pids.add(Integer.parseInt(token));
							}
						}
					}
				}
			}
		} catch (IOException ex) {
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
			if (process != null) {
				process.destroy();
			}
		}
		return pids;
	}

	/**
	 * 杀死进程ID
	 */
	public static void killPids(List<Integer> pids) {
		for (Integer i : pids) {
			// killProcess only succeeds for processes this app is allowed to signal; others are
			// left running without an error.
			android.os.Process.killProcess(i);
		}
	}

	/**
	 * 拷贝raw目录下文件到指定目录
	 */
	public static void copyRawResource(Context context, File dest, int rawID, boolean cover) {
		// An existing file is kept unless cover is true.
		if (dest.exists() && !cover) {
			return;
		}
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			is = context.getResources().openRawResource(rawID);
			fos = new FileOutputStream(dest);
			byte[] buf = new byte[1024];
			// Copies in 1024-byte blocks until read returns -1.
			for (int len = 0; (len = is.read(buf)) > 0;) {
				fos.write(buf, 0, len);
			}
			fos.flush();
			fos.close();
			is.close();
			// chmod 755 runs only after both streams are closed, so the whole file is written
			// before it is made executable.
			runCommand("chmod 755 " + dest);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			// Only a read or write failure removes the partial file; FileNotFoundException is
			// caught first and leaves dest as it is.
			dest.delete();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
