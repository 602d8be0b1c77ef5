/*
 * Runs an external command and returns its standard output as text. It returns "" if starting or
 * reading the command fails. The finally block closes all three process streams and destroys the
 * process whether or not the command succeeded.
 */
package com.melnovio.clean.utils;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ShellUtils {

	/**
	 * 执行shell命令
	 * @param command
	 */
	public static String execCommand(String command){
		String returnString ="";
		Process pro = null;
		try {
			// Runtime.exec(String) splits the command on whitespace and runs it without a shell,
			// so pipes, quotes and redirects are not interpreted.
			pro = Runtime.getRuntime().exec(command);
			InputStream input = pro.getInputStream();
			InputStreamReader inputStreamReader = new InputStreamReader(input);
			BufferedReader buffer = new BufferedReader(inputStreamReader);
			StringBuilder sb = new StringBuilder("");
			// Standard output is read until it ends, and each line gets a '\n', so non-empty
			// output always ends with a newline.
			for (String line = null; (line = buffer.readLine()) != null;) {
				sb.append(line).append('\n');
			}
			returnString+=sb.toString();
			try {  
                // A non-zero exit code is only reported on stderr. The output collected so far is
                // still returned.
                if (pro.waitFor() != 0) {  
                    System.err.println("exit value = "  
                            + pro.exitValue());  
                }  
            } catch (InterruptedException e) {  
                System.err.println(e);  
            }  

		} catch (Exception e) {
			// Any failure replaces partial output with "", so callers cannot tell an error from a
			// command that printed nothing.
			returnString=""; 
			e.printStackTrace();
		} finally {
			if (pro != null) {
				closeQuietly(pro.getInputStream());
				closeQuietly(pro.getErrorStream());
				closeQuietly(pro.getOutputStream());
				pro.destroy();
			}
		}
		return returnString;
	}

	/**
	 * Only IOException is ignored here. Other exceptions still propagate.
	 */
	private static void closeQuietly(Closeable c) {
		try {
			c.close();
		} catch (IOException e) {
			// ignore
		}
	}
}
