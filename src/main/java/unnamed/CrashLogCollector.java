/*
 * Base for crash-report collectors: subclasses get a context and callback in init, then
 * writeReport fills a LogFileWriter. Shared helpers turn a throwable into a one-line summary, look
 * up and cache the current process name, format key/value lines and read one key from a properties
 * file. LogFileWriter appends CRLF-terminated lines to one file at a time inside a fixed
 * directory, and reopens only when the file name changes.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import com.qihoo360.mobilesafe.crashreport.interfaces.ICrashInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.util.List;
import java.util.Properties;

public abstract class CrashLogCollector {

    /**
     * Cached across all instances; once non-empty it is returned without asking the system again.
     */
    private static String processName;

    public abstract void init(Context context, ICrashInterface callback);

    public abstract void writeReport(int mode, Thread thread, Object object, LogFileWriter writer);



    protected String describeThrowable(Throwable e) {
        StringBuilder summary = new StringBuilder();
        if (e == null || e.getStackTrace().length <= 0) {
            return summary.toString();
        } else if (e.getLocalizedMessage() != null) {
            summary.append(e.getLocalizedMessage());
        } else if (e.getMessage() != null) {
            summary.append(e.getMessage());
        } else {
            for (StackTraceElement el : e.getStackTrace()) {
                summary.append("[").append(el.getLineNumber()).append("]");
                summary.append(el.getClassName()).append(":").append(el.getMethodName());
            }
        }
        return summary.toString();
    }


    protected String getProcessName(Context context) {
        if (TextUtils.isEmpty(processName)) {
            int pid = Process.myPid();
            try {
                // Set before the lookup, so when no running process matches this pid, or the
                // lookup throws, the placeholder is returned and cached, and later calls skip the
                // query.
                processName = "unknow";
                ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningAppProcessInfo> runningApps = activityManager.getRunningAppProcesses();
                // The loop does not stop at a match; the last entry with this pid wins.
                for (ActivityManager.RunningAppProcessInfo proInfo : runningApps) {
                    if (proInfo.pid == pid) {
                        processName = proInfo.processName;
                    }
                }
                return processName;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return processName;
    }

    /**
     * value must not be null. A multi-line value is quoted with a CRLF after the opening quote and
     * a tab before the closing one, a value with spaces is simply quoted, and any other value is
     * bare: ("k", "a b") gives k="a b" and ("k", "ab") gives k=ab.
     */
    protected String formatProperty(String key, String value) {
        StringBuilder pair = new StringBuilder();
        if (value.contains("\n")) {
            pair.append(key).append("=\"\r\n").append(value).append("\t\"");
        } else if (value.contains(" ")) {
            pair.append(key).append("=\"").append(value).append("\"");
        } else {
            pair.append(key).append("=").append(value);
        }
        return pair.toString();
    }

    /**
     * Returns the key's value, "UNKNOW" when the key is absent or empty, or the describeThrowable
     * text when opening or loading the file fails.
     */
    protected String readBuildProperty(String file, String key) {
        Properties pro = null;
        FileInputStream in = null;

        String ret = null;
        try {
            pro = new Properties();
            in = new FileInputStream(new File(file));
            if (in != null) {
                pro.load(in);
                ret = pro.getProperty(key);
            }
            if (TextUtils.isEmpty(ret)) {
                ret = "UNKNOW";
            }

        } catch (Exception e) {
            ret = describeThrowable(e);
        } finally {
            try {
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    public static class LogFileWriter {
        private String fileName;
        private final String directory;
        private FileWriter writer;

        public LogFileWriter(String directory) {
            this.directory = directory;
        }


        /**
         * Opening the name already current does nothing. A different name closes the previous
         * writer and opens the new file in append mode, so earlier content is kept. If opening
         * fails, writer stays null and later appends are silently dropped.
         */
        public void openFile(String fileName) {
            if (!fileName.equals(this.fileName)) {
                this.fileName = fileName;
                if (writer != null) {
                    close();
                }
                try {
                    writer = new FileWriter(getFilePath(), true);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        public String getFilePath() {
            return directory + File.separator + fileName;
        }

        public String getDirectoryPath(){
            return directory + File.separator;
        }

        public void appendLine(String line) {
            if (writer != null) {
                try {
                    // Each line gets a CRLF ending; write failures are only printed.
                    writer.append(line + "\r\n");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        public void newLine() {
            appendLine("");
        }

        public void flush() {
            if (writer != null) {
                try {
                    writer.flush();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        public void close() {
            if (writer != null) {
                try {
                    writer.flush();
                    writer.close();
                    // Cleared so appendLine and flush do nothing until openFile opens a different
                    // file name.
                    writer = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }


    }
}
