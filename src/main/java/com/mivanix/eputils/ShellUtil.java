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

    // 以root权限静默执行命令，返回进程退出码，出错时返回-1
    public static int execRootCmdSilent(String cmd) {
        // Stays -1 if su cannot be started or the wait is interrupted, so a failure is never
        // taken for a clean exit.
        int result = -1;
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
     * Reports root only when the test command ran as root and exited with 0; a denied su exits
     * with another code, and a missing su gives -1.
     */
    public static boolean haveRoot() {
        int i = ShellUtil.execRootCmdSilent("echo test"); // 通过执行测试命令来检测
        return i == 0;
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
        // Stderr comes merged into stdout, so no unread pipe can fill up and block the process.
        pb.redirectErrorStream(true);
        try {
            Process proc = pb.start();
            BufferedReader in = new BufferedReader(new InputStreamReader(proc.getInputStream()));
            BufferedReader err = new BufferedReader(new InputStreamReader(proc.getErrorStream()));
            PrintWriter out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(proc.getOutputStream())), true);
            out.println("su");
            out.println(cmd);
            out.println("exit");
            // Closing stdin ends the outer sh too once su's shell has exited, so the output ends.
            out.close();
            String s;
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
