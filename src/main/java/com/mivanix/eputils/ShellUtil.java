package com.mivanix.eputils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

/**
 * Shell命令执行类
 */

public class ShellUtil {

    // 以root权限静默执行命令，返回进程退出码，出错时返回0
    public static int execRootCmdSilent(String cmd) {
        // Stays 0 if su cannot be started or the wait is interrupted, so callers cannot tell a
        // failure from a clean exit.
        int result = 0;
        DataOutputStream dos = null;

        try {
            Process p = Runtime.getRuntime().exec("/system/bin/su");
            dos = new DataOutputStream(p.getOutputStream());

            // The command and "exit" go to su's stdin; without "exit" the root shell would keep
            // waiting for input and waitFor would never return.
            dos.writeBytes(cmd + "\n");
            dos.writeBytes("exit\n");
            dos.flush();
            p.waitFor();
            result = p.exitValue();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Reports root unless the test command's exit code is exactly -1; any other code, including 0
     * after an exception, counts as root.
     */
    public static boolean haveRoot() {
        int i = ShellUtil.execRootCmdSilent("echo test"); // 通过执行测试命令来检测
        return i != -1;
    }

    /**
     * 运行shell命令
     *
     * @param cmd 命令
     */
    public static synchronized void runShell(String cmd, String directory) {
        // Plain sh is started first, and "su" is sent as its first line so the following command
        // runs in the root shell when su succeeds.
        ProcessBuilder pb = new ProcessBuilder("/system/bin/sh");
        pb.directory(new File(directory));
        try {
            Process proc = pb.start();
            BufferedReader in = new BufferedReader(new InputStreamReader(proc.getInputStream()));
            BufferedReader err = new BufferedReader(new InputStreamReader(proc.getErrorStream()));
            PrintWriter out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(proc.getOutputStream())), true);
            out.println("su");
            out.println(cmd);
            out.println("exit");
            String s;
            // Stdout is drained fully before stderr; if the process fills the stderr pipe first,
            // both sides can block here.
            while ((s = in.readLine()) != null) {
                Logger.i("cmd", s);
            }
            while ((s = err.readLine()) != null) {
                Logger.i("cmd", s);
            }
            in.close();
            out.close();
            proc.destroy();
        } catch (Exception e) {
            System.out.println("exception:" + e);
        }
    }
}
