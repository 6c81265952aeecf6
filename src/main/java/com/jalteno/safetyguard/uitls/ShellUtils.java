package com.jalteno.safetyguard.uitls;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

public class ShellUtils {

	/**
	 * 命令执行结果，包含返回码、正常输出和错误输出
	 */
	public static class CommandResult{

		/* 命令的返回码 */
		public int exitCode;
		/* 正常输出 */
		public String successMsg;
		/* 错误输出 */
		public String errorMsg;
		
		public CommandResult(int exitCode, String successMsg, String errorMsg) {
			this.exitCode = exitCode;
			this.successMsg = successMsg;
			this.errorMsg = errorMsg;
		}
	}

	/**
	 * 执行一条 shell命令并返回结果
	 * 
	 * @param command 要执行的命令
	 * @param isRoot  是否以root权限运行
	 * @param isNeedResultMsg 是否需要返回输出结果，如果false返回结果中的输出字符串就是null
	 */
	public static CommandResult execCommand(String command, boolean isRoot, boolean isNeedResultMsg) {
		return execCommands(new String[]{command}, isRoot, isNeedResultMsg);
	}

	/**
	 * 执行一系列shell命令并返回结果
	 * 
	 * @param commands 命令List
	 * @param isRoot  是否以root权限运行
	 * @param isNeedResultMsg 是否需要返回输出结果，如果false返回结果中的输出字符串就是null
	 */
	public static CommandResult execCommand(List<String> commands, boolean isRoot, boolean isNeedResultMsg) {
		// A null list becomes a null array, which yields exitCode -1.
		return execCommands(commands == null ? null : commands.toArray(new String[]{}), isRoot, isNeedResultMsg);
	}

	
	/**
	 * 执行一系列shell命令并返回结果
	 * 
	 * @param commands 命令数组
	 * @param isRoot  是否以root权限运行
	 * @param isNeedResultMsg 是否需要返回输出结果，如果false返回结果中的输出字符串就是null
	 */
	public static CommandResult execCommands(String[] commands, boolean isRoot, boolean isNeedResultMsg) {
		// -1 stays as exitCode for a null or empty array, and also when starting or writing to the
		// shell throws before waitFor returns.
		int result = -1;
		if (commands == null || commands.length == 0) return new CommandResult(result, null, null);
		
		Process process = null;
		BufferedReader successResult = null;
		BufferedReader errorResult = null;
		StringBuilder successMsg = null;
		StringBuilder errorMsg = null;
		
		DataOutputStream os = null;
		try {
			// All commands go to the stdin of one su or sh process, so they share one shell
			// session.
			process = Runtime.getRuntime().exec(isRoot ? "su" : "sh");
			os = new DataOutputStream(process.getOutputStream());
			for (String command : commands) {
				// Null entries are skipped, and every other command is terminated by a newline.
				if (command == null) continue;
				
				os.write(command.getBytes());
				os.writeBytes("\n");
				os.flush();
			}
			// Without exit the shell keeps reading stdin, which stays open until finally, and
			// waitFor would block.
			os.writeBytes("exit\n");
			os.flush();
			
			// 获取执行结果
			// Both outputs are read to their end before waitFor, the error output on a thread of
			// its own, so that a full pipe never stops the shell. Lines are joined with no
			// separator, and without isNeedResultMsg the text is dropped.
			final StringBuilder successText = new StringBuilder();
			final StringBuilder errorText = new StringBuilder();
			successResult = new BufferedReader(new InputStreamReader(process.getInputStream()));
			errorResult = new BufferedReader(new InputStreamReader(process.getErrorStream()));
			final BufferedReader errorLines = errorResult;
			Thread errorReader = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						String s;
						while ((s = errorLines.readLine()) != null) {
							errorText.append(s);
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			});
			errorReader.start();
			String s;
			while ((s = successResult.readLine()) != null) {
				successText.append(s);
			}
			errorReader.join();
			result = process.waitFor();
			if (isNeedResultMsg) {
				successMsg = successText;
				errorMsg = errorText;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (os != null) {
					os.close();
				}
				if (successResult != null) {
					successResult.close();
				}
				if (errorResult != null) {
					errorResult.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (process != null) {
				// The process is destroyed on every path, including failures.
				process.destroy();
			}
		}
		return new CommandResult(result, 
				successMsg == null ? null : successMsg.toString(),
				errorMsg == null ? null : errorMsg.toString());
	}

	/**
	 * 判断机器Android是否已经root，即是否获取root权限, 就是执行一条测试命令
	 */
	public static boolean isRootAvailable() {
		// True only when su starts and the echo exits with code 0.
		CommandResult result = execCommand("echo root", true, false);
		return result.exitCode == 0;
	}
	
}
