/*
 * Default collector that writes a crash report plus diagnostic files into the LogFileWriter's
 * directory. init must run first, since writeReport uses the stored context and callback.
 * writeReport appends a state section built from the callback's extras to crash_report. It then
 * writes a sorted tree of the app data directory to fileHierarchy.log, the output of ps to ps.log,
 * and a copy of the system build.prop, and notes a failed copy in the report.
 */
package unnamed;

import android.content.Context;

import com.qihoo360.mobilesafe.crashreport.interfaces.ICrashInterface;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class DefaultCrashLogCollector extends CrashLogCollector {

    private ICrashInterface crashInterface;
    private Context context;
    private final String buildPropPath = "/system/build.prop";
    private final String stateHeader = "[State]";

    @Override
    public void init(Context context, ICrashInterface callback) {
        this.context = context;
        this.crashInterface = callback;
    }

    @Override
    public void writeReport(int mode, Thread thread, Object object, LogFileWriter writer) {
        // The writer is left open afterwards; flushing and closing it is up to the caller.
        writer.openFile("crash_report");
        writer.appendLine(stateHeader);
        try {
            // An exception from the callback or from formatting an entry stops the state section
            // at that point, but the rest of the report still runs.
            Map<String, String> extrainfo = crashInterface.getExtrasAfterCrash(mode, thread, object);
            if (extrainfo != null) {
                for (Map.Entry<String, String> item : extrainfo.entrySet()) {
                    writer.appendLine(formatProperty(item.getKey(), item.getValue()));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        writer.newLine();

        // The parent of getFilesDir is the app's own data directory, so the tree covers all of its
        // subfolders, not only files.
        String dataDir = context.getFilesDir().getParent();
        dumpToLog(dataDir, writer.getDirectoryPath(), "fileHierarchy.log");
        dumpProcessList(writer.getDirectoryPath() + "ps.log");

        File buildProp = new File(writer.getDirectoryPath(), "build.prop");
        int errorCode = copyBuildProp(buildProp);
        // Code 0 (copied) adds nothing; each of codes 1 to 3 appends a one-line note to the crash
        // report.
        switch (errorCode) {
            case 1:
                writer.appendLine("==The build.prop file of this device is not exist !==");
                break;
            case 2:
                writer.appendLine("==The build.prop file of this device cannot be read !==");
                break;
            case 3:
                writer.appendLine("==Got exception while getting build.prop To File !==");
                break;
            default:

                break;
        }
    }

    /**
     * Returns 0 when the copy was made, 1 when the source is missing, 2 when it exists but cannot
     * be read, and 3 when anything throws, including the copy itself.
     */
    private int copyBuildProp(File buildProp) {
        try {
            File file = new File(buildPropPath);
            if (file.exists() && file.canRead()) {
                FileUtils.copy(file, buildProp);
                return 0;
            } else if (!file.exists()) {
                return 1;
            } else {
                return 2;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 3;
        }
    }

    private void dumpProcessList(String fileName) {
        FileWriter fileWriter = null;
        try {
            // Created without append, so each report replaces an earlier ps.log.
            fileWriter = new FileWriter(fileName);

            List<String> command = new ArrayList<String>();
            command.add("ps");
            // Process here is java.lang.Process, because this file does not import the Android
            // class of that name.
            Process process = Runtime.getRuntime().exec(command.toArray(new String[command.size()]));

            InputStreamReader reader = new InputStreamReader(process.getInputStream());
            try {
                BufferedReader bReader = new BufferedReader(reader, 1024);
                String line = bReader.readLine();
                // Lines are copied until the command's output ends; a read error keeps whatever
                // was written so far.
                while (line != null) {
                    fileWriter.write(line);
                    fileWriter.write("\n");
                    line = bReader.readLine();
                }
            } catch (Exception e) {
                // read failures are ignored
            } finally {
                try {
                    reader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fileWriter != null) {
                try {
                    fileWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Uses its own LogFileWriter so the main report writer keeps its current file. The first line
     * is the root path and the tree follows it.
     */
    private void dumpToLog(String dirName, String path, String fileName) {
        LogFileWriter tempWriter = null;
        try {
            tempWriter = new LogFileWriter(path);
            tempWriter.openFile(fileName);
            tempWriter.appendLine(dirName);
            StringBuffer content = new StringBuffer();
            appendFileTree(new File(dirName), content, new StringBuffer());
            tempWriter.appendLine(content.toString());
            tempWriter.newLine();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (tempWriter != null) {
                try {
                    tempWriter.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds an indented listing depth-first: a directory gives "+name <time>" with its children
     * one space deeper, and a file gives "name <size> <time>". For a root folder d holding a
     * 12-byte file a, the output is "+d <time>\n a 12 <time>\n".
     */
    private void appendFileTree(File f, StringBuffer buf, StringBuffer prefix) {
        if (f.isDirectory()) {
            buf.append(prefix).append("+").append(f.getName());
            StringBuffer sub = new StringBuffer();
            StringBuffer newPrefix = new StringBuffer(prefix + " ");
            for (File subfile : sortFiles(f.listFiles())) {
                appendFileTree(subfile, sub, newPrefix);
            }
            // Children are built into sub first and appended after the directory's own time stamp,
            // so the directory line comes before its contents.
            buf.append(" ").append(formatDate(f.lastModified())).append("\n").append(sub);
        } else {
            long size = f.length();
            buf.append(prefix).append(f.getName());
            buf.append(" ").append(size).append(" ").append(formatDate(f.lastModified())).append("\n");
        }
    }

    private String formatDate(long time) {
        // A new formatter per call avoids sharing a SimpleDateFormat, which is not thread-safe.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        return sdf.format(new Date(time));
    }

    /**
     * Arrays.asList is backed by the given array, so the sort reorders that array in place.
     */
    private List<File> sortFiles(File[] list) {
        List<File> files = Arrays.asList(list);
        Comparator<File> cmp = new Comparator<File>() {
            @Override
            public int compare(File o1, File o2) {
                if (o1.isDirectory() && o2.isFile()) {
                    return -1;
                } else if (o1.isFile() && o2.isDirectory()) {
                    return 1;
                } else {
                    // Directories come before files; otherwise names compare with
                    // String.compareTo, which is case-sensitive, so "B" sorts before "a".
                    return o1.getName().compareTo(o2.getName());
                }
            }
        };
        Collections.sort(files, cmp);
        return files;
    }
}
