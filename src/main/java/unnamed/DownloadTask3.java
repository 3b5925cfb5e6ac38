/*
 * Runs one file download that can draw data from HTTP range connections, from peers, or both,
 * chosen by the bit mask in supportMode (bit 1 peers, bit 2 HTTP). init resolves a unique save
 * path, builds the HTTP, peer and slice managers and reloads earlier progress from the restore
 * file; start, stop and delete switch those managers on and off. onTimer is the periodic pump that
 * opens connections, asks for ranges and requests peer slices, while the on* callbacks feed
 * arriving data through writeAndHash into diskManager and record finished ranges in sliceTask.
 * checkReady guards most of these paths: once every slice is complete it starts hashing or the
 * final rename once and refuses further work. When the server sends a body that cannot be split, a
 * worker thread streams the whole URL with HttpURLConnection instead. finishStatus, errorCode and
 * errorType hold the outcome, which fillTaskInfo and buildStatusString report.
 */
package unnamed;

import com.qihoo.pdown.taskmgr.TorrentStatus;
import com.qihoo.pdown.taskmgr.eP2pType;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Executors;

public class DownloadTask3 {
	/**
	 * LISTEN_PORT works out to 20101; in the code shown it is only passed as the error argument to
	 * httpManager.onError when a ready connection cannot be registered.
	 */
	static public int BASE_PORT = 20000;
    static public int  LISTEN_PORT = BASE_PORT + 101;	
    
    /**
     * Values stored in errorType, plus a few state and flag codes. They are public static but not
     * final, so any code can reassign them and every task would see the change.
     */
    static public int ERR_TYPE_INIT = 1;
    static public int ERR_TYPE_DISK = 2;
    static public int ERR_TYPE_NETWORK = 3;
    static public int ERR_TYPE_RENAME = 4;
    static public int ERR_TYPE_TIMEOUT = 5;
    static public int ERR_TYPE_HASH = 6;
    static public int ERR_TYPE_CHECK = 7;
    static public int ERR_TYPE_P2P = 16;
    static public int ERR_TYPE_SLICE_WRITE = 17;
    static public int STATE_BUSY = 32;
    static public int STATE_PAUSED = 33;	
    static public int ERR_TYPE_RETRY = 48;
    static public int FLAG_TIMEOUT = 64;
    static public int FLAG_RESUME = 65;
    static public int FLAG_STOP = 66; 
    static public int ERR_TYPE_P2P_LIMIT = 83;
    static public int ERR_TYPE_HTTP_LIMIT = 84;

    /**
     * Values of finishStatus. Only STATE_RUNNING lets the callbacks keep dispatching work; each of
     * the others makes them return early.
     */
    static public int STATE_RUNNING = 0;
    static public int STATE_FINISHED = 1;
    static public int STATE_ERROR = 2;
    static public int STATE_TIMEOUT = 3;	
    
    static public int STATUS_INIT = 0;   // 未初始化
    static public int STATUS_STOPPED = 2;   // 暂停
    static public int STATUS_DOWNLOADING = 3; // 下载中
    
    /**
     * Parsed from the task URL and the source of file size, content hash, HTTP URL, percent and
     * mode flags; procHttpParam and procP2PParam can replace its URL later.
     */
    ProxySettings settings;
       
    private String taskUrl;
    private String savePath;
    /**
     * tempPath, restorePath and trtPath are all derived from savePath; checkExistingFile tests
     * tempPath for existence but reads the saved bitmap from restorePath.
     */
    private String tempPath;
    private String restorePath;    
    private String trtPath;      
    private int taskId;
    /**
     * errorCode normally keeps the first reported code (onHttpError only sets it while it is still
     * 0), but other error paths overwrite it.
     */
    private int errorCode;    
    private int errorType;       
    private String statusText;
    
    private PeerManager peerManager;          //P2P下载相关

    private int finishStatus;

    /**
     * Bit mask of sources: bit 1 enables peerManager, bit 2 enables httpManager. init forces it to
     * 2 (HTTP only) for workMode 2 or a low device level.
     */
    private int supportMode;
    /**
     * Idle timeout is measured from this; fillTaskInfo refreshes it whenever a rate is nonzero or
     * the task is not downloading.
     */
    private long lastActivityTime;
    private long lastRateTime;            
    
    /**
     * Base time for the progress rate and for firstErrorTime and firstResponseTime.
     */
    private long startTickTime;             
    /**
     * Equals startTickTime while running; stop and delete move it forward, and fillTaskInfo then
     * measures the rate only up to that frozen time.
     */
    private long lastUpdateTime;     		
    /**
     * Reference for the 15 second zero-rate check in onTimer; it is only moved forward when
     * retryTimes is nonzero.
     */
    private long lastTimerTime;   
    
    /**
     * Both stay -1 until the first such event, then hold milliseconds since startTickTime.
     */
    private long firstErrorTime;   
    private long firstResponseTime;   
    private long hashStartTime;   
    private String lastServerHeader;    
    
    private int status;                  //   0 未初始设, 2 暂停中,3 下载中

    /**
     * Set once the piece hash table has been handed to diskManager, so writeAndHash builds it only
     * once.
     */
    private boolean bitmapSent;
    /**
     * Ordinal of TorrentStatus; it stays UNKNOWN until onP2pMetaFile loads the metadata, and
     * requestSlices does nothing before that.
     */
    private int torrentStatus;        

    /**
     * Copy of the metadata received from a peer, kept so onP2pBitfieldSend can serve it to other
     * peers.
     */
    private int metaLength;             
    private byte[] metaData;             

    /**
     * Set after diskManager.writeData succeeds; ensureFileOpened uses it to open the target only
     * once.
     */
    private boolean fileOpened;
    /**
     * Keeps checkReady's completion action (hash or rename) from running twice.
     */
    private boolean checkStarted;   
    
    private long fileLength;          
    /**
     * restoreLength is the full file length read from the restore header, not the bytes already
     * saved; onLocationUrl compares it with the server's length.
     */
    private long restoreLength;    
    /**
     * Snapshot of downloaded plus restored bytes taken in stop, used by onLocationUrl to decide
     * whether a resume needs range support.
     */
    private long p2pRestoreLength;    

    /**
     * sliceWriteFailed only becomes terminal in onP2pPacket when needRetry was already set by
     * handleError for a 501–511 code.
     */
    private boolean sliceWriteFailed;    
    private boolean needRetry;
    
    /**
     * Location headers collected in onLocationUrl; getLocationLog reports at most the first 21.
     */
    private List<String> locationUrls = new ArrayList<String>();
    
    /**
     * Engine-wide singletons, shared with other tasks rather than owned by this one.
     */
    private DiskMessageDispatcher diskManager = Engine.getDiskManagerInstance();  

    private ProxyManager configManager = Engine.getProxyManagerInstance();

    /**
     * Gate checked by most public methods; it stays false until init and becomes false again after
     * uninit.
     */
    private boolean initialized = false;
    private HttpTaskManager httpManager = null; 

    SliceTask sliceTask = null;

    /**
     * Set by the first successful onPieceInfo; only after that does onTimer open connections and
     * request ranges.
     */
    private boolean requested = false;
    
    /**
     * Set when onHttpError receives 20506. onTimer then abandons range downloads and starts
     * UrlDownloadWorker, and the reports read downloadedLength instead of sliceTask.
     */
    private boolean chunkedEncoding = false;
    /**
     * Makes onTimer start the fallback worker only once.
     */
    private boolean cancelled = false;        
    /**
     * Volatile because the worker thread polls it in its read loop while stop and delete set it
     * from another thread.
     */
    private volatile boolean stopRequested = false;   
    
    /**
     * Written by the worker thread and read by fillTaskInfo and buildStatusString.
     */
    private volatile long downloadedLength = 0;
    /**
     * Created lazily in onHttpError before chunkedEncoding is seen by onTimer; the worker adds
     * samples and fillTaskInfo reads its speed.
     */
    private RateControl chunkedParser = null;

    /**
     * Request headers set through setParam and used only by the fallback downloadByUrl.
     */
    private String cookie = null;    
    private String userAgent = null;    
    private String referer = null;    
    
    /**
     * Kept between 1 and 5 by setParam, then overwritten with the connection count that
     * httpManager.onTimer returns.
     */
    private int maxConnections = 1;
    private boolean isWindows = false;    
    
    /**
     * Bytes are counted into httpDownloadLength when DownloadHelper.retryTimes is 4 and into
     * p2pDownloadLength otherwise.
     */
    private volatile long httpDownloadLength = 0;
    private volatile long p2pDownloadLength = 0;    

    /**
     * Outcome code of the last onPieceInfo call (1 to 5 in that method's order), reported as S5.
     */
    private int lastOpStatus = 0;
    
    /**
     * Both flags are passed to diskManager.writeData on the first open; ensureFileOpened clears
     * checkData when peers are disabled.
     */
    private boolean checkData = true;
    private boolean writeFile = true;
    
    private boolean diskCheckFailed = false;
    /**
     * 0 without peers, 1 with peers enabled, 2 once hashing ends or the disk reports a positive
     * check status; fillTaskInfo reports whether it is 2.
     */
    private int checkDataMode = 0;
    /**
     * 0 before a hash, 1 while checkFile's hash runs, 2 after onHashDone.
     */
    private int checkResult = 0;
    private long hashCostTime = 0;
    
    /**
     * The delayed connect-mode switch happens at most once; tfwSwitched records that it has been
     * used.
     */
    private boolean tfwSwitched = false;
    private boolean tfwMode = false;

    /**
     * Milliseconds from startTickTime to the moment procP2PParam enabled peers, reported as S17.
     */
    private long p2pSwitchTime = 0;
    
	/**
	 * Does nothing; init must run before any other call, because until then initialized is false
	 * and every manager except the two engine singletons is null.
	 */
	public DownloadTask3(){

	}

    /**
     * The order matters: sliceTask must be created, restarted and sized before checkExistingFile,
     * because loading the restore bitmap writes into it. It always returns true, even when the
     * restore file cannot be read.
     */
    public boolean init(int nTaskID, String strPdown, String filePath) {        
        if (DownloadHelper.debugMode) {
        	Logger3.debug("TaskID:["+nTaskID+"] task init ...");
        }

        // Asks the shared proxy manager to refresh before this task's settings are parsed.
        configManager.requestRefresh();
        
        String strUrl = strPdown.trim();

        this.taskId = nTaskID;
        this.taskUrl = strUrl;
        // uniqueFileName may append a counter and also reserves the name globally, so uninit must
        // release it.
        this.savePath = uniqueFileName(filePath);
        this.tempPath = this.savePath + ".temp";
        this.restorePath = this.savePath + ".temp!";  
        this.trtPath = this.savePath + ".trt";        
        
        this.fileLength = 0;
        this.restoreLength = 0;
        this.p2pRestoreLength = 0;

        settings = new ProxySettings();
        settings.setUrl(strUrl);

        // All timers start from the same instant, which makes fillTaskInfo treat the task as still
        // running until stop moves lastUpdateTime.
        lastActivityTime = System.currentTimeMillis();
        lastRateTime = lastActivityTime;                             
        startTickTime = lastActivityTime;                             
        lastUpdateTime = lastActivityTime; 
        lastTimerTime = lastActivityTime; 

        firstErrorTime = -1;   
        firstResponseTime = -1;   
        
        errorCode = 0; 
        errorType = 0;       
        metaData = null;                                 
        finishStatus = STATE_RUNNING;                             // 0: normal ,1: finish download, 2: error
        status = STATUS_INIT;                                     // 下载状态
        this.torrentStatus = TorrentStatus.TORRENT_STATUS_UNKNOWN.ordinal();    
        this.metaLength = 0;                             
        this.metaData = null;                          
        this.bitmapSent = false;                         
        this.supportMode = settings.getFlags();
        
        // These checks override whatever flags the URL carried, so peers are never started in
        // these environments.
        if (DownloadHelper.workMode == 2) {
        	this.supportMode = 2;
        }else if(DownloadHelper.deviceLevel <= 10) {
    		this.supportMode = 2;
    	}        

        fileOpened = false;
        checkStarted = false;        
        statusText = null;
        chunkedEncoding = false;
        cancelled = false;            
        stopRequested = false;
        
        downloadedLength = 0;
        sliceWriteFailed = false;
        needRetry = false;

        isWindows = PlatformUtil.isWindowsPath(filePath);
        if (DownloadHelper.debugMode) {
        	Logger3.debug("TaskID:["+this.taskId+"]   m_bWindows: "+isWindows);
        }        

        //处理P2P下载模块
    	httpManager = new HttpTaskManager();
        peerManager = new PeerManager();
        sliceTask = new SliceTask(this.taskId);
        
        if((this.supportMode&2) > 0) {
            httpManager.setTaskId(this.taskId);
            sliceTask.setMinFreeSlices(2);
        }

        // With peers on, checkDataMode 1 lets checkReady hand completed peer downloads to the disk
        // manager for verification.
        if((this.supportMode&1) > 0) {
            peerManager.start(settings.getSha1Hash(), settings.getFileSize(), nTaskID, settings.getPercent());
            peerManager.setPendingSends(5);
            checkDataMode = 1;
        }else{
        	checkDataMode = 0;
        }
        
        sliceTask.setParallelism(2);
        sliceTask.restart();
        
        // The size is known up front only if the URL carried it; otherwise requestRanges,
        // onLocationUrl or onP2pMetaFile sizes sliceTask later.
        fileLength = settings.getFileSize();
        if (fileLength > 0) {
        	sliceTask.initWithLength(fileLength);
        }
        
        checkExistingFile();

        initialized = true;   
        return true;

    }

    /**
     * Stops slice work, releases the reserved file name and drops the HTTP and slice managers;
     * peerManager is kept. It always returns false.
     */
    public boolean uninit() {        
        if (DownloadHelper.debugMode) {
        	Logger3.debug("TaskID:["+this.taskId+"] task Unint ...");
        }

    	httpManager.isReady();
        sliceTask.stop();
        DownloadHelper.removeUrl(this.savePath);
        httpManager = null;
        sliceTask = null;
        initialized = false;
        
        return false;
    }

    /**
     * Does nothing for a task that is already finished apart from touching lastActivityTime. A
     * failed HTTP start goes through handleError, but status still becomes downloading.
     */
    public boolean start() {        
        if (DownloadHelper.debugMode) {
        	Logger3.debug("TaskID:["+this.taskId+"] StartTask ....strPdown:"+this.taskUrl+" FileName:"+this.savePath);
        }       
        
        if (!initialized) {
        	return false;
        }       

        lastActivityTime = System.currentTimeMillis();            
        
        if (this.finishStatus != STATE_FINISHED) {
        	if((this.supportMode & 2) > 0) {
                // The third argument tells the HTTP side that a resume is expected, which is true
                // when a restore header gave a length.
                if (!httpManager.startTask(settings.getHttpUrl(),this.fileLength,this.restoreLength > 0)) {
                    handleError(httpManager.getErrorCode());
                }               
            }

            if((this.supportMode & 1) > 0) {
                peerManager.resume();
            }
            
        	this.status = STATUS_DOWNLOADING;
        	startTickTime = System.currentTimeMillis();
        	lastUpdateTime = startTickTime;
        }        
                
        return true;
    }

    /**
     * Stops both sources, cancels slice work unless the download already finished, and records how
     * much is on disk in p2pRestoreLength for later resume checks.
     */
    public boolean stop() {            
        if (DownloadHelper.debugMode) {
        	Logger3.debug("TaskID:["+this.taskId+"] StopTask ....");
        }

        if (!initialized) {
        	return false;
        }

        if((this.supportMode & 1) > 0) {
            peerManager.stop();
        }

        if((this.supportMode & 2) > 0) {
            httpManager.stopTask();
        }
        
        if (this.finishStatus != STATE_FINISHED) {
        	sliceTask.cancelAllTasks();
        }
                
        
        this.status = STATUS_STOPPED;
        lastUpdateTime = System.currentTimeMillis();
        // Also stops the fallback worker's read loop, if one is running.
        this.stopRequested = true;
        this.p2pRestoreLength = sliceTask.getDownloadedTotal() + sliceTask.getRestoreLength();       
                
        return true;
    }

    /**
     * Like stop, but removes the HTTP task and forwards nMode to diskManager.setPaused;
     * restartTask passes true before it deletes the files.
     */
    public boolean delete(boolean nMode) {    
        if (DownloadHelper.debugMode) {
        	Logger3.debug("TaskID:["+this.taskId+"] DeleteTask .... DeleteFile:"+nMode);
        }

        if (!initialized) {
        	return false;
        }
        
        if((this.supportMode & 1) > 0) {
            peerManager.stop();
        }

        if((this.supportMode & 2) > 0) {
            httpManager.removeTask();
        }

        diskManager.setPaused(this.taskId, nMode);      
        
        sliceTask.cancelAllTasks();

        // Built before status changes so that the log shows the state at the moment of deletion.
        String str = buildStatusString();

        if (DownloadHelper.debugMode) {
        	Logger3.debug("TaskID:["+this.taskId+"] DeleteTask ...."+str);
        }

        this.status = STATUS_STOPPED;
        lastUpdateTime = System.currentTimeMillis();
        this.stopRequested = true;
        
        return true;
    }

    /**
     * Fills a report from either the fallback counters or sliceTask, computes an average rate, and
     * may mark the task as timed out. Many TaskState fields carry values unrelated to their names,
     * so readers of TaskState must use this mapping, not the field names. It returns false only
     * before init.
     */
    public  boolean fillTaskInfo(TaskState taskInfo) {
       
        if (!initialized) {
        	return false;
        }
        
        long elapsed = System.currentTimeMillis();
        
        // Fallback branch: bytes come from the worker thread and the speed comes from
        // chunkedParser over a 5 unit window.
        if (chunkedEncoding){ 
            taskInfo.totalBytes = downloadedLength;
            taskInfo.downloaded = this.fileLength;
            taskInfo.lastUpdate = 0;
            
            taskInfo.endTime = downloadedLength;
            taskInfo.uploaded = downloadedLength;
            taskInfo.startTime = 0;            
                  
            taskInfo.taskPriority = this.finishStatus;  
            taskInfo.maxSpeed = this.status;  
            taskInfo.path = this.savePath;                           
            taskInfo.fileName = this.httpManager.getFinalUrl();
            taskInfo.retries = 0;
            
            taskInfo.speed = httpDownloadLength;
                
            taskInfo.elapsed = p2pDownloadLength;
            taskInfo.errorCode = chunkedParser.getSpeed(5, elapsed);
            taskInfo.taskFlags = 16384;
            taskInfo.index = 0;       
            
            taskInfo.payloadBytes =  null;
            taskInfo.offset =  0;   		            
    	            
            taskInfo.size =  this.hashCostTime;
            taskInfo.kind =  this.checkResult;           
            taskInfo.count =  this.checkDataMode == 2 ? 1 : 0;         
            
        }else{
	        // Range branch: totalBytes is this session's bytes, downloaded is the full length and
	        // uploaded adds the restored bytes, so downloaded equals uploaded once the file is
	        // complete.
	        taskInfo.totalBytes = sliceTask.getDownloadedTotal();
	        taskInfo.downloaded = sliceTask.getTotalLength();
	        taskInfo.lastUpdate = sliceTask.getNetReceived();
	        
	        taskInfo.endTime = sliceTask.getNetWritten();
	        taskInfo.uploaded = sliceTask.getDownloadedTotal() + sliceTask.getRestoreLength();
	        taskInfo.startTime = 0;            

	        taskInfo.taskPriority = this.finishStatus;  
	        taskInfo.maxSpeed = this.status;  
	        taskInfo.path = this.savePath;                           
	        taskInfo.fileName = this.httpManager.getFinalUrl();
	
	        taskInfo.speed = httpDownloadLength;	            	            
	        taskInfo.elapsed = p2pDownloadLength;
	        taskInfo.errorCode = httpManager.getRateLimit(elapsed);
	        taskInfo.retries = peerManager.nextPieceIndex(elapsed);
	        taskInfo.taskFlags = 16384;
	        taskInfo.index = sliceTask.getDownloadedCount(); 
	        
	        taskInfo.payloadBytes =  sliceTask.getBitfield();
	        // HTTP total plus the network-received count that lastUpdate already holds.
	        taskInfo.offset =  httpManager.getTotalBytes() + taskInfo.lastUpdate;

            taskInfo.size =  this.hashCostTime;
            taskInfo.kind =  this.checkResult;           
            taskInfo.count =  this.checkDataMode == 2 ? 1 : 0;                    
        }
        
        // Average rate in bytes per second as bytes times 1000 over elapsed ms; for example
        // 5,000,000 bytes after 10,000 ms gives 500,000. If the clock moved backwards, every timer
        // is reset to now so later differences stay positive.
        if (this.startTickTime == this.lastUpdateTime) {
        	if (elapsed > this.startTickTime) {
        		taskInfo.progress = (int)(taskInfo.totalBytes * 1000 / (elapsed - this.startTickTime));
        	}else {
        		taskInfo.progress = 0;
        		if (elapsed < this.startTickTime) {
	    			this.lastRateTime = elapsed;
	    			this.startTickTime = elapsed;
	    			this.lastUpdateTime = elapsed;
	    			this.lastTimerTime = elapsed;        			
        		}        			    		
        	}
    	}else {
    		// After stop or delete the divisor is frozen at the stop time, so a paused task keeps
    		// reporting its last average rate.
    		taskInfo.progress = (int)(taskInfo.totalBytes * 1000 / (this.lastUpdateTime - this.startTickTime));
    	}         
            
        taskInfo.state = this.taskId;
        taskInfo.connections = 0;              
        
        // Any nonzero HTTP rate or peer value, or a task that is not downloading, counts as
        // activity and restarts the idle clock.
        if (taskInfo.errorCode != 0 || taskInfo.retries != 0 || (this.status != STATUS_DOWNLOADING)) {
            lastActivityTime = elapsed;
        }
        
        // An idle timeout of 0 disables both the delayed mode switch and the timeout.
        if (DownloadHelper.idleTimeoutSec != 0 && (this.status == STATUS_DOWNLOADING) && (this.finishStatus == STATE_RUNNING)) {
        	
        	// In delayed mode the HTTP connect mode is switched to 2 after 10 seconds without
        	// activity, at most once.
        	if(tfwMode && !tfwSwitched && (elapsed - lastActivityTime) > 10 * 1000) {
        		httpManager.setConnectMode(2);
        		tfwSwitched = true;
        	}
        	
        	if (DownloadHelper.workMode == 2) {
        		// This overwrites a global, so every task then uses a 10 second idle timeout.
        		DownloadHelper.idleTimeoutSec = 10;
        	}      
        	
            // Times out when idle too long and the file is either incomplete or of unknown length;
            // for example downloaded 1,000 with uploaded 600 qualifies, while 1,000 and 1,000 does
            // not.
            if ((elapsed - lastActivityTime) > (DownloadHelper.idleTimeoutSec * 1000) && ((taskInfo.downloaded > 0 && (taskInfo.downloaded != taskInfo.uploaded)) || taskInfo.downloaded == 0)) {
                this.finishStatus = STATE_TIMEOUT;
                this.errorType = FLAG_TIMEOUT;
            }
        }          
        
        return true;
    }
            
	/**
	 * Every option is first passed to httpManager.setOption, then the names known here are applied
	 * locally. Numeric options use Integer.parseInt, which throws NumberFormatException on
	 * non-numeric text. It always returns true.
	 */
	public boolean setParam(String name, String value, String[] fileSize) {
		
		httpManager.setOption(name, value, fileSize);            	
		
		if (name.equals("agent")) {
			userAgent = value;
		}else if (name.equals("cookie")) {
			cookie = value;
		}else if (name.equals("refer")) {
			referer = value;
		}else if (name.equals("checkdata")) {
			this.checkData = Integer.parseInt(value) > 0 ? true : false;
		}else if (name.equals("writefile")) {
			this.writeFile = Integer.parseInt(value) > 0 ? true : false;
		}else if (name.equals("tfw")) {
			if (DownloadHelper.debugMode) {
				Logger3.debug("TaskID:["+this.taskId+"]  TFWMode:"+value);
			}			
			// Value 1 switches the connect mode at once without setting tfwMode; any other
			// positive value enables the delayed switch that fillTaskInfo and handleError perform.
			if(Integer.parseInt(value) == 1) {
				httpManager.setConnectMode(1);
			}else {
				tfwMode = Integer.parseInt(value) > 0 ? true : false;
			}
		}else if (name.equals("maxconnect")) {
			// Connection count is fixed in work mode 2, so this option is ignored there.
			if (DownloadHelper.workMode == 2) {
				return true;
			}
			
			if (DownloadHelper.singleConnectMode == 1) {
			    maxConnections = 1;
			}else {
				// Clamped to 1..5, so "0" gives 1 and "8" gives 5.
				maxConnections = Integer.parseInt(value);
				if (maxConnections <= 0) {
					maxConnections = 1;
				}else if (maxConnections > 5 ) {
					maxConnections = 5;
				}
			}
			
			// Slice mode follows the connection count here only for Windows-style paths; onTimer
			// later applies httpManager's count on any platform.
			if (isWindows) {
				sliceTask.setSliceMode(maxConnections);
			}
		}else if (name.equals("limitspeed")) {
		    int limitRate = 0;
		    
		    int nRate = Integer.parseInt(value);
		    if (nRate <= 0) {
		    	// A non-positive limit becomes 100 KiB, 102,400; the limit is global, not per
		    	// task.
		    	limitRate = 100 * (1<<10);
		    }else {
		    	limitRate = nRate;
		    }
		    
		    DownloadHelper.speedBytes = limitRate;
		}else if (name.equals("pdown")) {
    		procP2PParam(value);
		}else if (name.equals("http")) {
			procHttpParam(value);
		}		
		
		return true;
	}
	
    /**
     * Replaces the task URL only while the task is stopped, and only if the new URL does not
     * contradict the known size. The new URL is used by the next start.
     */
    private void procHttpParam(String value) { 
    	
    	if (DownloadHelper.debugMode) {
    		Logger3.debug("TaskID:["+this.taskId+"]  ProcHttpParam start...");
    	} 
    	
    	if (this.status != STATUS_STOPPED) {
    		if (DownloadHelper.debugMode) {
    			Logger3.debug("TaskID:["+this.taskId+"]  ProcHttpParam 1111...");
    		} 
    		return;
    	}	 
    	
    	ProxySettings setting = new ProxySettings();
        setting.setUrl(value);
        
    	long fileSize = settings.getFileSize();
    	long newFileSize = setting.getFileSize();
    	
        // A size already in the current settings must match the new one exactly; 0 means unknown
        // and allows any value.
        if (fileSize != 0 && fileSize != newFileSize) {
    		if (DownloadHelper.debugMode) {
    			Logger3.debug("TaskID:["+this.taskId+"]   ProcHttpParam 2222...");
    		} 
    		return;
    	} 
        
        // Also checked against the length learned from the server or the restore header, but only
        // when both values are known.
        if (this.fileLength > 0 && newFileSize > 0 && newFileSize != this.fileLength) {
    		if (DownloadHelper.debugMode) {
    			Logger3.debug("TaskID:["+this.taskId+"]  ProcHttpParam 3333...");
    		} 
    		return;
    	}
	    
        this.taskUrl = value.trim();
        settings.setUrl(this.taskUrl);	            
        
		if (DownloadHelper.debugMode) {
			Logger3.debug("TaskID:["+this.taskId+"]  ProcHttpParam   "+value);
		}    	    	
    }  	
		
    /**
     * Adds peer data to a running HTTP-only task, provided the new URL names the same HTTP source
     * and size. On success it adopts the new mode flags and starts peers, and records how long
     * into the task this happened.
     */
    private void procP2PParam(String value) { 
    	
    	if (DownloadHelper.debugMode) {
    		Logger3.debug("TaskID:["+this.taskId+"]  ProcP2PParam start...");
    	} 
    	
    	if (this.status != STATUS_DOWNLOADING) {
    		if (DownloadHelper.debugMode) {
    			Logger3.debug("TaskID:["+this.taskId+"]  ProcP2PParam 1111...");
    		} 
    		return;
    	}	 
    	
        if ((this.supportMode&1) > 0) {
    		if (DownloadHelper.debugMode) {
    			Logger3.debug("TaskID:["+this.taskId+"]  ProcP2PParam 222...");
    		}         	
        	return;
        }
        
        if (this.finishStatus != STATE_RUNNING) {
    		if (DownloadHelper.debugMode) {
    			Logger3.debug("TaskID:["+this.taskId+"]  ProcP2PParam 3333...");
    		}         	
        	return;
        }
        	   
    	ProxySettings setting = new ProxySettings();
        setting.setUrl(value);
            
        
        // Rejects a peer URL whose HTTP part differs, so peers can only be added for the file
        // already being fetched.
        if (!setting.getHttpUrl().equals(settings.getHttpUrl())) {
    		if (DownloadHelper.debugMode) {
    			Logger3.debug("TaskID:["+this.taskId+"]  ProcP2PParam http set error...");
    		}     		
            return ;
        }		                	     		  
        
    	long fileSize = settings.getFileSize();
    	long newFileSize = setting.getFileSize();
    	
        if (fileSize != 0 && fileSize != newFileSize) {
    		if (DownloadHelper.debugMode) {
    			Logger3.debug("TaskID:["+this.taskId+"]  ProcP2PParam 55555...");
    		} 
    		return;
    	} 
        
        if (this.fileLength > 0 && newFileSize > 0 && newFileSize != this.fileLength) {
    		if (DownloadHelper.debugMode) {
    			Logger3.debug("TaskID:["+this.taskId+"]  ProcP2PParam 66666...");
    		} 
    		return;
    	}
	    
        settings.setUrl(value);
        // The mode now comes from the new URL, which may also change the HTTP bit.
        this.supportMode = settings.getFlags();
        
        if((this.supportMode & 1) > 0) {
            peerManager.start(settings.getSha1Hash(), settings.getFileSize(), this.taskId, settings.getPercent());
            peerManager.setPendingSends(5);
            checkDataMode = 1;
        }

        if((this.supportMode & 1) > 0) {
            peerManager.resume();
        }

        if (DownloadHelper.debugMode) {
        	Logger3.debug("TaskID:["+this.taskId+"]  ProcP2PParam   "+value);
        }    	

        this.p2pSwitchTime =  System.currentTimeMillis() -  this.startTickTime;
    }
    /**
     * Periodic pump: it does nothing unless the task is running and downloading. It may set error
     * states, then at most once per second (or after the clock moves back) drives peer and HTTP
     * requests, or starts the fallback worker once chunked mode is set.
     */
    public  void onTimer(long elapsed) {
                
    	if (!initialized) {
    		return;
    	}
    	
    	if (this.finishStatus != STATE_RUNNING || this.status != STATUS_DOWNLOADING) {
    		return ;
    	}
    	
    	// An https source marks the task failed with 20103 on every tick, but the rest of the tick
    	// still runs.
    	if (settings.isHttps()) {
    		this.errorCode = 20103;
        	this.finishStatus = STATE_ERROR;
        	this.errorType = ERR_TYPE_P2P;  
    	} 
    	
    	// With retryTimes 0, lastTimerTime is never moved, so after 15 seconds every tick checks
    	// and a zero HTTP rate ends the task with 512.
    	if ( DownloadHelper.retryTimes == 0) {
	    	if ((elapsed - this.lastTimerTime) > 15 * 1000 ) {
	    		int rate = this.httpManager.getRateLimit(elapsed);
	    		
	    		if (rate == 0 ) {
	    			this.finishStatus = STATE_ERROR;
	    			this.errorType = ERR_TYPE_HTTP_LIMIT; 
	    			this.errorCode = 512;
	    		}
	    	}
    	}else { 
    		lastTimerTime = elapsed;
    	}
    	
    	if (checkReady()) {
    	   // Throttle: work runs when more than 1,000 ms have passed since lastRateTime or the
    	   // clock has gone backwards.
    	   if (elapsed - this.lastRateTime > 1000 || elapsed < this.lastRateTime) { 	   		   		   
               if (!chunkedEncoding) {
                   if ((this.supportMode&1) > 0) {                
                	   peerManager.removeTimedOutSessions();
                       peerManager.tickRequest();               
                       // Each ready peer slice task is given as many block requests as its window
                       // allows.
                       Vector<Integer> taskList = sliceTask.collectReadyTasks();
                       for (int i = 0; i < taskList.size(); i++) {
                    	   requestSlices(taskList.get(i));
                       }
                   } 
                    
                   if (this.requested) {
                	   flushPending();
                	   requestRanges();
                	   pickBadHttps(elapsed);
                   }
           
                   // httpManager.onTimer returns the current connection count; a change is copied
                   // into sliceTask's slice mode and maxConnections.
                   int nCount = httpManager.onTimer(elapsed);
                   if (this.maxConnections != nCount) {
                	   this.sliceTask.setSliceMode(nCount);
                	   this.maxConnections = nCount;
                   }                                      
               }else if (!this.cancelled) {
                 // Tears down range downloading, pauses disk output for this task, then runs
                 // UrlDownloadWorker on a new cached thread pool.
                 this.httpManager.removeTask();
                 this.sliceTask.cancelAllTasks();
                 this.diskManager.setPaused(this.taskId, true);                            
                 this.cancelled = true;			
                 Executors.newCachedThreadPool().submit(this.new UrlDownloadWorker());
               }
               this.lastRateTime = elapsed;            	    	    		   		   		   		   		   	   		   		    		    		   		   		   		   		  		   		    	            	
    	   }  
    	}   
    }

    /**
     * Opens as many new HTTP connections as httpManager allows, stopping at the first failure. The
     * error only ends the task if no connection or transfer is left to carry on.
     */
    public void flushPending() {
        
    	if (!initialized) {
    		return;
    	}
    	
    	if (this.finishStatus != STATE_RUNNING) {
    		return ;
    	}
    	
    	if (checkReady()) {
        	int[] nRemain = new int[1];
        	// allocateConnects reports through nRemain how many connects may be started now.
        	if (this.httpManager.allocateConnects(nRemain)) {
        		for(int i=0; i<nRemain[0]; i++) {
        			
        			int[] cid = new int[1];
                     
        			int nRet = httpManager.startConnect(cid);
        			
        			if (nRet != 0) {
        				if ((httpManager.getConnectCount() + httpManager.getHttpCount()) == 0) {
        					handleError(httpManager.getErrorCode());
        				}
        				
        				return ;
        			}
        		}
        	}      	    
    	}   

    	return;
    }

    /**
     * Gives each free HTTP slot a byte range from sliceTask and starts its transfer, stopping at
     * the first slot that cannot be served. If the length was unknown, the server's length sizes
     * sliceTask first.
     */
    public  void requestRanges() {
        
    	if (!initialized) {
    		return ;
    	}
    	
    	if (this.finishStatus != STATE_RUNNING) {
    		return ;
    	}
    	
    	if (checkReady()) {
        	int[] nRemain = new int[1];
        	if (this.httpManager.allocateHttps(nRemain)) {
        		for(int i=0; i< nRemain[0]; i++) {
        			
        			// One-element arrays act as out parameters for assignSliceRange.
        			long[] rangeStart = new long[1];
        			long[] rangeEnd = new long[1];              			
        			
        			TaskInfo pConn = httpManager.pickConnect();            
                    
        			if (pConn == null) {
        				return ;
        			}
        			
                    if (this.sliceTask.getTotalLength() == 0) {
                    	this.fileLength = this.httpManager.getFileLength();
                    	if(this.fileLength > 0) {
                    	    sliceTask.initWithLength(this.fileLength);
                    	} 
                    } 
        			
                    // Failure here usually means no unassigned range is left; the loop ends
                    // without touching task state.
                    if (!sliceTask.assignSliceRange(pConn.id, rangeStart, rangeEnd)) {
            			if (DownloadHelper.debugMode) {
            				Logger3.debug("TaskID:["+this.taskId+"] cid:"+pConn.id+" AllocRange fail ErrCode:"+sliceTask.getErrorCode());
            			}               		
                    	return;
                	}
                    
                    int nRet = httpManager.startDownload(pConn,rangeStart[0],rangeEnd[0]);
                    
        			if (nRet != 0) {
        				// Like flushPending, a start failure is fatal only when no connection or
        				// transfer remains.
        				if ((httpManager.getConnectCount() + httpManager.getHttpCount()) == 0) {
        					handleError(httpManager.getErrorCode());
        				}
        				
        				return ;
        			}                     	
        		}
        	}   
    	}   

    	return;
    }
        
    /**
     * Fills one peer connection's request window with block requests. It needs known metadata, a
     * running task and an incomplete file. If a request cannot be sent, that slice task is
     * dropped.
     */
    public void requestSlices(int nCID) {        

    	if (!initialized) {
    		return;
    	}
    	
        if (this.torrentStatus == TorrentStatus.TORRENT_STATUS_UNKNOWN.ordinal()) {
        	return;
        }
        
        if (this.finishStatus != STATE_RUNNING) {
    		return ;
    	}
    	
    	if (!checkReady() || this.status != STATUS_DOWNLOADING) {
    		return ;
    	}
    	
        ProgressTracker pSlice = sliceTask.getTask(nCID);
        if (pSlice != null) {
            pSlice.getProtocol();
            eP2pType tcpType = eP2pType.eP2pTypeTcp;

            while(pSlice.hasRoom()) {
            	int[] index = new int[1];
            	int[] rangeStart = new int[1];
            	int[] rangeEnd = new int[1];
            	
            	// Returns the piece index and the block's start and end inside it through the
            	// one-element arrays.
            	if (!sliceTask.assignSliceIndex(nCID,index, rangeStart, rangeEnd)) {
                	if (DownloadHelper.debugMode) {
        				Logger3.debug("TaskID:["+this.taskId+"] cid:"+nCID+"AllocSlice fail ErrCode:"+sliceTask.getErrorCode());
        			}	
            		return;
                } 
            	
            	
            	if (DownloadHelper.debugMode) {
    				Logger3.debug("TaskID:["+this.taskId+"] cid:"+nCID+" SendRequest Index:"+index [0]+" Start: "+rangeStart[0]+" End:"+rangeEnd[0]);
    	        }	
            	
            	if (!this.peerManager.requestBlock(nCID,index[0],rangeStart[0],rangeEnd[0])) {
            		this.sliceTask.removeTask(nCID);
            		return;
            	}        
            	
            }   
        }
    }

    /**
     * Returns true while data is still missing. On the first call after completion, while running,
     * it starts exactly one finishing step: disk verification of peer data, a hash of a small peer
     * file, or the rename. After completion it always returns false, which makes callers stop
     * requesting data.
     */
    public  boolean checkReady() {
        if (sliceTask.isComplete()) {
            if (this.finishStatus == STATE_RUNNING && !this.checkStarted) {
                // This branch leaves checkStarted false, so closeTask is called again on each
                // check until finishStatus leaves STATE_RUNNING.
                if (checkDataMode == 1 && this.torrentStatus == TorrentStatus.TORRENT_STATUS_EXIST_P2P.ordinal()) { // 校验P2P完成数据
                	if (DownloadHelper.debugMode) {
                		Logger3.debug("TaskID:["+this.taskId+"]   CheckDataStatus ");
                	}
                	diskManager.closeTask(this.taskId); 
                }else if (this.checkData && (this.supportMode & 1) > 0 && this.torrentStatus == TorrentStatus.TORRENT_STATUS_UNKNOWN.ordinal() && this.fileLength < 100*1024*1024) { // p2p下载完成进行校验
                	checkFile();
                    checkStarted = true;                    
                }else{ // http下载          
                	// Otherwise the file goes straight to its final name and both sources are shut
                	// down.
                	renameToFinal();
                    checkStarted = true;
                    
                    if ((this.supportMode & 1) > 0) {
                        peerManager.stop();
                    }
                    
                    if ((this.supportMode & 2) > 0) {
                        httpManager.removeTask();
                    }
                }
            }
           
            return false;
        }
        
        return true;        
    }

    /**
     * Drops one HTTP connection that httpManager marks for replacement. The item's errorCode field
     * is the connection id given to sliceTask.removeTask, so its range returns to the pool.
     */
    public void pickBadHttps(long elapsed) {
        
    	if (!initialized) {
    		return;
    	}
    	
    	if (this.finishStatus != STATE_RUNNING) {
    		return ;
    	}
    	
    	if (!checkReady()) {
    		return ;
    	}
        
        TaskInfo2 pItem = httpManager.pickReplaceHttp(elapsed);
        if (pItem != null) {
            if (DownloadHelper.debugMode) {
        		Logger3.debug("TaskID:["+this.taskId+"] cid:"+pItem.errorCode+" Task PickBadHttps!");
        	}            
            sliceTask.removeTask(pItem.errorCode);
            httpManager.releaseHttp(pItem);
        }       
    }

   
    public String getSavePath() {
    	return this.savePath;
    }
            
    public int getSupportMode() {
    	return this.supportMode;
    }
    
    public String getSourceName() {
    	return settings.getSha1Hash();
    }    
    
    public int getTaskId() {
    	return this.taskId;
    }   
    
    public int getErrorCode() {
    	return this.errorCode;
    }    
    
    
    /**
     * Status string followed by up to 21 redirect headers (indices 0 to 20), each as
     * LocationURLn|value.
     */
    public String getLocationLog() {
    	
    	String result = buildStatusString();
    	
    	for(int i=0; i<locationUrls.size()&& i <= 20; i++) {
    		result += ","+"LocationURL"+i+"|"+locationUrls.get(i);
    	}
    	
    	return result;
    }
    
    /**
     * Builds a comma-separated key|value status line, stores it in statusText and returns it. As a
     * side effect, on error it sets errorCode to 411 when the last message mentions a full device.
     * Only in the error case is the line capped at 600 characters.
     */
    public String buildStatusString() {
    	long downloadedTotal = 0 ;
    	long downloadLen = 0;
    	long receivedLen = 0; 
    	long writeLen = 0;
    	
    	long tmpTick = System.currentTimeMillis() - this.startTickTime;
        // The fallback reports one counter for every byte figure, since it has no slice
        // bookkeeping.
        if (this.chunkedEncoding) {
        	downloadedTotal = this.downloadedLength ;
        	downloadLen = this.downloadedLength ;
        	receivedLen = this.downloadedLength;
        	writeLen = 0;
        }else{
        	downloadedTotal = this.sliceTask.getDownloadedTotal();
        	downloadLen =this.sliceTask.getDownloadedTotal() + this.sliceTask.getRestoreLength();
        	receivedLen = this.sliceTask.getNetWritten();
        	writeLen = this.sliceTask.getNetReceived();
        }        

    	if (this.finishStatus == STATE_ERROR) {
    	    // Matches both the URL-encoded and the plain form of the message.
    	    if(DownloadHelper.lastMessage.contains("No+space+left+on+device") || DownloadHelper.lastMessage.contains("No space left on device")) {
    	    	this.errorCode = 411; // 磁盘空间不足
    	    }
    	    
    	    if (DownloadHelper.debugMode) {
        	    Logger3.debug("TaskID:["+this.taskId+"]  Exception:"+DownloadHelper.lastMessage);
        	}  
		}
    	
    	String ver = DownloadHelper.appVersion+"."+DownloadHelper.buildVersion;
    	
    	this.statusText = "Status|"+this.status+",FStatus|"+this.finishStatus+",ErrCode|"+this.errorCode
    			        +",ErrorType|"+this.errorType
    			        +",FileLen|"+this.fileLength+",TotalDownLen|"+downloadLen+",DownLen|"+downloadedTotal+
    			        ",Tick|"+tmpTick+",P2SLen|"+receivedLen+",P2PLen|"+writeLen+
    			        ",Ver|"+ver+",S1|"+DownloadHelper.retryTimes;

    	if (httpManager.isUseProxy()) {    		
    		this.statusText += ",S2|"+httpManager.getProxyServer();          		   
    		this.statusText += ",S3|"+httpManager.getProxyPort(); 
    	}        	
    	
    	if (!this.chunkedEncoding) {
    		
    		this.statusText += ",Speed|"+httpManager.getRateLimit(System.currentTimeMillis()); 
            this.statusText += ",S4|"+DownloadHelper.remainingBytes; 
            
    	}
    	    	    	
    	this.statusText += ",S5|"+this.lastOpStatus; 
    	this.statusText += ",S6|"+this.lastServerHeader;         	

    	this.statusText += ",S7|"+DownloadHelper.activeTasks; 
    	this.statusText += ",S8|"+DownloadHelper.failedTasks;     	    	
    	this.statusText += ",S9|"+this.firstErrorTime;         	
    	this.statusText += ",S10|"+this.firstResponseTime;     	    	
    	this.statusText += ",S11|"+this.httpManager.isIpAdded(); 
    	
    	this.statusText += ",S12|"+DownloadHelper.lastOffset; 
    	this.statusText += ",S13|"+DownloadHelper.downloadedBytes;     	    	
    	this.statusText += ",S14|"+DownloadHelper.connectCount;     	    	
    	this.statusText += ",S15|"+this.tfwMode;         	
    	this.statusText += ",S16|"+this.httpManager.getConnectMode(); 
    	
    	this.statusText += ",S17|"+this.p2pSwitchTime; 
    	this.statusText += ",S18|"+this.peerManager.getPeerCount();    
    	this.statusText += ",S22|"+DownloadHelper.singleConnectMode; 
   	
    	// Failure and success use different keys, S19|1 and S20|0, so readers must test for both.
    	if (this.diskCheckFailed) {
            this.statusText += ",S19|1"; 
    	}else {
            this.statusText += ",S20|0";    		
    	}
    	
    	if (this.finishStatus == STATE_ERROR) {
            this.statusText += ",S21|"+DownloadHelper.lastMessage; 
            if (statusText.length() > 600) {
            	statusText = statusText.substring(0,600);
            }
        }     	                    
    	
    	return this.statusText;
    }
    
	/**
	 * Receives the host's resolved addresses. It records the first response time, stores the first
	 * address as S6, and on success enables HTTP pumping and issues connects and ranges at once.
	 * lastOpStatus holds which step it stopped at. It returns false only before init.
	 */
	public boolean onPieceInfo(String host,String[] vips, int count) {

        if (!initialized) {
            this.lastOpStatus = 1;
            return false;
        }
        
        // Recorded before the init and state checks, so even ignored replies set it.
        if (this.firstResponseTime == -1) {
        	this.firstResponseTime = System.currentTimeMillis()- this.startTickTime;
        } 
        
		if (this.finishStatus != STATE_RUNNING) {
			this.lastOpStatus = 2;
			return true;
		}		
		
        if (!checkReady()) {        	
			this.lastOpStatus = 3;
			return true;
		}
        
        if (count > 0) {
        	this.lastServerHeader = vips[0];
        }

        if (!httpManager.addIpsToHost(host, vips, count)) {                                         
            this.lastOpStatus = 4;
        	handleError(httpManager.getErrorCode());
            return true;
        }                

        this.lastOpStatus = 5;
        // From here on onTimer keeps opening connections and requesting ranges.
        this.requested = true; 
        
        flushPending(); 
        requestRanges();

        return true;          
    }                
    
    /**
     * Called when an HTTP connection is established. It gets the connection's IP and registers it
     * with sliceTask as a port 80 source, then hands out ranges. Either failure is reported back
     * through httpManager.onError.
     */
    public  boolean onHttpReady(int cid) {

        if (!initialized) {
        	return false;
        }
        
        if (this.finishStatus != STATE_RUNNING) {
    		return true;
    	}
    	
    	if (!checkReady()) {
    		return true;
    	}
        
        if (!this.httpManager.onNotifyConnect(cid)) {
            return false;
        }

        String[] ip = new String[1];
        if (!httpManager.getConnectIp(cid, ip)) {
            // Out arrays required by onError; their results are not used here.
            int[] totalFiles = new int[1];
            int[] totalBytes = new int[1];
            
            httpManager.onError(cid, LISTEN_PORT, totalFiles, totalBytes, ip);
            return false;
        }

        if (!sliceTask.addSimpleTask(cid, ip[0], 80)) {
            int[] totalFiles = new int[1];
            int[] totalBytes = new int[1];
            
            httpManager.onError(cid, LISTEN_PORT, totalFiles, totalBytes, ip);
            return false;
        }           
       
        requestRanges();
        return true;
    }
    /**
     * Handles a response code on one connection. It collects any Location header and the first
     * error time before the init check. A rejected code drops the connection, and a resume against
     * a server that cannot serve it either fails the task or restarts from scratch. It also learns
     * the file length and restarts if the restored length disagrees with the server's.
     */
    public boolean onLocationUrl(int cid, int rescode) {    	    	
    	
    	String location = new String();
    	
    	location = this.httpManager.getConnectHeader(cid);
    	if (location.length() > 0) {
    	    this.locationUrls.add(location);
    	}
    	
        if (this.firstErrorTime == -1) {
        	this.firstErrorTime = System.currentTimeMillis()- this.startTickTime;
        }         
            
        if (!initialized) {
        	return false;
        }        
    	
        if (this.finishStatus != STATE_RUNNING) {
            sliceTask.removeTask(cid);
            httpManager.onComplete(cid);
            return false;
    	}
    	
    	if (!checkReady()) {
    		sliceTask.removeTask(cid);
            httpManager.onComplete(cid);
    		return true;
    	}
        
        if (!httpManager.onResponseCode(cid, rescode)) {
        	
        	sliceTask.removeTask(cid);
            httpManager.onComplete(cid);

           // Resume data exists but the server lacks range support or its length is invalid. With
           // retryTimes 1 or 2 this is terminal; otherwise restartTask deletes the files and
           // reinitialises this object.
           if((this.restoreLength > 0 || p2pRestoreLength > 0) && (!httpManager.isRangeSupported() || httpManager.isFileLenInvalid())){
        	   if (DownloadHelper.retryTimes == 1 || DownloadHelper.retryTimes == 2 ) {
        		   this.finishStatus = STATE_ERROR;
        		   this.errorType = ERR_TYPE_P2P_LIMIT; 
        	   }else { 
        		   restartTask();
        		   this.restoreLength = 0;
        	   }
        	   
        	   return true;
    	   }
        	
            return false;
        }
        
        if (sliceTask.getTotalLength() == 0) {
        	this.fileLength = this.httpManager.getFileLength();
        	if(this.fileLength > 0) {
        	    sliceTask.initWithLength(this.fileLength);
        	}
        }               
           
        // For example, a restore header of 1,000,000 against a server length of 1,200,000 means
        // the saved data is for a different file, so it fails or restarts in the same way.
        if (this.restoreLength > 0 && this.restoreLength != httpManager.getFileLength() ) {
        	 if (httpManager.getFileLength() >0) {
        		 if (DownloadHelper.retryTimes == 1 || DownloadHelper.retryTimes == 2) {
		    		 this.finishStatus = STATE_ERROR;
		    		 this.errorType = ERR_TYPE_P2P_LIMIT; 
        		 }else { 
        			 restartTask(); 
        		 }
        	 }
        }        
        
        return true;
    }    
                    
    /**
     * Handles a block of HTTP body data: write it, then mark the range done. The byte counters and
     * the global total are updated before any check, so they count even data that is rejected. It
     * returns true even when updating the range fails.
     */
    public boolean onHttpData(int cid, long start, int length, byte[] data) {
                    
    	DownloadHelper.remainingBytes += length;
    	
    	if (DownloadHelper.retryTimes == 4) {
	        this.httpDownloadLength += length;
    	}else {
    		this.p2pDownloadLength += length;
    	}
    	
    	if (!initialized) {
    		return false;
    	}        
    	
        if (this.finishStatus != STATE_RUNNING) {
            httpManager.onComplete(cid);
            sliceTask.removeTask(cid); 
            return false;
    	}
    	
    	if (!checkReady()) {
    		httpManager.onComplete(cid);
            sliceTask.removeTask(cid);
    		return false;
    	}        
    	
        // Each failure drops both the HTTP connection and its slice task so the range can be
        // reassigned.
        if (!httpManager.onReceiveData(cid, start, length, data)) {
            httpManager.onComplete(cid);            
            sliceTask.removeTask(cid);
            return false;
        }                
                
        if (!writeAndHash(start, length, data)) {
            httpManager.onComplete(cid);            
            sliceTask.removeTask(cid);
            return false;
       }
        
       // The range is recorded only after the bytes reached diskManager; with errCode 316,
       // replacement connections and ranges are requested straight away.
       if (!sliceTask.updateRange(cid, start, start + length)) {
            int errCode = sliceTask.getErrorCode();   
            if (DownloadHelper.debugMode) {
        		Logger3.debug("TaskID:["+this.taskId+"] cid:"+cid+" offset:"+start+" len:"+length+"  WriteRange faile! errcode:"+errCode);
            }            
            httpManager.onComplete(cid);            
            sliceTask.removeTask(cid);
           
            if (errCode == 316) {
                flushPending();
                requestRanges();
            }                       
        }
      
       return true;                  
    }
    /**
     * Records an HTTP error for a connection. It keeps the first error code, drops the slice task
     * and switches modes for two codes: 20506 turns on the whole-file fallback that onTimer
     * starts, and 20103 ends the task.
     */
    public boolean onHttpError(int cid, int errCode) {
    	
    	if (!initialized) {
    		return false;
    	}
        
    	int[] totalFiles = new int[1];
        int[] totalBytes = new int[1];
        String[] ip = new String[1];
        
    	// The first out slot is seeded with the connection's HTTP status before onError uses it.
    	totalFiles[0] = httpManager.getHttpCode(cid);        

    	if (DownloadHelper.debugMode) {
    		Logger3.debug("TaskID:["+this.taskId+"] cid:"+cid+" APIErr:"+totalFiles[0]+" reason:"+errCode+" OnNotifyHttpError");
        } 

        httpManager.onError(cid, errCode, totalFiles, totalBytes, ip);
        if (this.errorCode == 0) {
        	this.errorCode = errCode;
        }
        	
        sliceTask.removeTask(cid);
            
        if (errCode == 20506) { // gzip or chunked
			
        	if (DownloadHelper.debugMode) {
    			Logger3.debug("TaskID:["+this.taskId+"] cid:"+cid+"  chunked or gzip   ");
            } 
			
	        this.chunkedEncoding = true;
	        
	        // The rate sampler must exist before onTimer starts the worker, which adds samples to
	        // it without checking.
	        if (this.chunkedParser == null) {
	        	this.chunkedParser = new RateControl();
	        }
        }else if(errCode == 20103){
        	 this.errorCode = errCode;
        	 this.finishStatus = STATE_ERROR;
        	 this.errorType = ERR_TYPE_P2P;            	
        }

    	return true; 
    }
    
	/**
	 * Normal close: the connection and its slice task are released so their range can go to
	 * another connection.
	 */
	public boolean onHttpClosed(int cid) {
    	                            	
		if (!initialized) {
			return false;
		}
		if (DownloadHelper.debugMode) {
			Logger3.debug("TaskID:["+this.taskId+"] cid:"+cid+" OnNotifyHttpError");
        } 
        httpManager.onComplete(cid);
        sliceTask.removeTask(cid);              
    	return true;
    }
    
    public  boolean onPeerStatus(int nMsg, int cid) {
        if (!initialized) {
        	return false;
        }
        
        httpManager.onIgnored(nMsg, cid);        
        return true;
    }
    
    /**
     * Passes a peer packet to peerManager. A failure ends the task only if a 501–511 HTTP error
     * has already set needRetry; otherwise the HTTP side keeps running.
     */
    public  boolean onP2pPacket(int cid, byte[] data, int offset, int length, int type) {
    	if (!initialized) {
    		return false;
    	}
    	
        this.sliceWriteFailed = !peerManager.onPeersResponse(cid, data, offset, length, type);
        if (this.sliceWriteFailed && this.needRetry) {
        	this.finishStatus = STATE_ERROR;
        	this.errorType = ERR_TYPE_SLICE_WRITE;
        }
        
        return !this.sliceWriteFailed;
    }
    
    /**
     * connectPeer fills peerId for an accepted connection, which then goes through sendPiece.
     */
    public  boolean onP2pMessage(PeerConnection pConn) {

        int[] peerId = new int[1];
        boolean result = peerManager.connectPeer(pConn, peerId);

        if(result) {
        	return sendPiece(peerId[0]);
        }
        return false;
    }
    
    /**
     * Completes a peer handshake. Once metadata is known it sends our bitfield, then registers the
     * peer with sliceTask as a data source. It returns false if the session or its connection is
     * missing.
     */
    public  boolean sendPiece(int nMsg) {    	

    	if (!initialized) {
    		return false;
    	}
    	
        if (this.torrentStatus != TorrentStatus.TORRENT_STATUS_UNKNOWN.ordinal()) {
        	peerManager.setPendingSends(0);
        }            	        

        if (peerManager.onConnected(nMsg)) {
            if (this.torrentStatus != TorrentStatus.TORRENT_STATUS_UNKNOWN.ordinal()) {
                byte[] bitfield = this.sliceTask.getBitfield();
                // One bit per slice rounded up to whole bytes; for example 20 slices need (20 + 7)
                // / 8 = 3 bytes.
                int size = (this.sliceTask.getSliceCount() + 7) / 8;
                if(bitfield != null) {                
                     peerManager.sendPayload(nMsg, bitfield, size);
                }
          }

            PeerSession pPeer = peerManager.getSession(nMsg);
            if (pPeer != null  ) {
            	int nIP = pPeer.peer.address;
            	
            	if (pPeer.connection != null) {
            		int peerFlags = pPeer.connection.getPeerFlags();
            		return sliceTask.addP2pTask(nMsg, DownloadHelper.intToIp(nIP), pPeer.peer.port, null, 0, pPeer.connection.transportType, peerFlags);
            	}
            }
        }
    	
    	
    	return false;
    }
    
    /**
     * Records a piece the peer announced. While data is still missing it also stores the piece in
     * sliceTask and asks that peer for more.
     */
    public  boolean onPieceHave(int cid, int pieceId, byte[] pieceData) {    	

    	if (!initialized) {
    		return false;
    	}     	  	       

        peerManager.onDataReceived(cid, pieceId, pieceData);
        
       if (checkReady() ) {
    	   sliceTask.writeSlice(cid, pieceData, pieceId);
           requestSlices(cid);
       }                   
       
       return true;
    }


    
    /**
     * Writes a peer block and updates slice bookkeeping. With code 316 more blocks are requested,
     * with 315 the task is kept, and any other failure drops it. It returns true even when the
     * bookkeeping update fails.
     */
    public boolean onP2pData(int cid, int nIndex, int nStart, int nLen, byte[] pData) {  	
		
		if (!initialized) {
			return false;
		}

		if (!checkReady()) {
			return false;
		}        
        
        // Absolute file offset is index times block size plus start; for example with 262,144-byte
        // blocks, index 3, start 16,384 gives 802,816.
        if (!writeAndHash((long)nIndex*sliceTask.getBlockSize()+nStart, nLen, pData)) {
            sliceTask.removeTask(cid);    
            return false;
        }
        
        peerManager.onBytesSent(cid, nLen);
        
        if (DownloadHelper.debugMode) {
    		Logger3.debug("TaskID:["+this.taskId+"] cid:"+cid+"  OnNotifyP2PData Index:"+nIndex+" Start:"+nStart+"  len:"+nLen);
        }    

       if (!sliceTask.updateSliceBytes(cid, nIndex, nStart, nStart + nLen)) {
		      int errCode = sliceTask.getErrorCode();              
              
		      if (errCode == 316) {
    	         requestSlices(cid);
	          }else if (errCode != 315) {
    	         sliceTask.removeTask(cid);	          
	          }         	          
	      }
       
       return true;
    }

    /**
     * Validates a peer's request for our data, then hands the range to writeDataToDisk. An index
     * outside the slice count, a negative start, a non-positive length or a range past the file
     * end is refused.
     */
    public  boolean onP2pRequest(int cid, int nIndex, int nStart, int nLen) {
        
		if (!initialized) {
			return false;
		}
		
		if (DownloadHelper.debugMode) {
    		Logger3.debug("TaskID:["+this.taskId+"] cid:"+cid+"  OnNotifyP2PDataReq  Index: "+nIndex+"  start:"+nStart+" Len:"+nLen);
	    }

		if(nIndex < 0 || nIndex >= sliceTask.getSliceCount() || nStart < 0 || nLen <= 0) {
            return false;
        }
		
        // For example, with 262,144-byte blocks and a 600,000-byte file, index 2, start 0, length
        // 100,000 ends at 624,288 and is refused.
        if((long)nIndex*sliceTask.getBlockSize()+nStart+nLen > sliceTask.getTotalLength()) { 
            return false;
        }
		
        // When peerManager declines the request, true is returned without any disk access.
        if (!peerManager.onPieceStats(cid, nIndex, nStart, nLen)) {
            return true;
        }

        return writeDataToDisk(cid, (long)nIndex * sliceTask.getBlockSize()+nStart,nLen);    	    
    }

     /**
      * Accepts metadata from a peer only while none is known. It copies it, loads it into
      * sliceTask with our content hash, and on success spreads the length to the HTTP and peer
      * managers and marks the metadata as present. It then asks that peer for slices.
      */
     public  boolean onP2pMetaFile(int cid, int nLen, byte[] pData) {

        if (!initialized) {
        	return false;
        }

        if (DownloadHelper.debugMode) {
    		Logger3.debug("TaskID:["+this.taskId+"] cid:"+cid+"  OnNotifyP2PMetaFile :");
	    }          
        
        if (this.torrentStatus == TorrentStatus.TORRENT_STATUS_UNKNOWN.ordinal()) {
            // Zero length, oversize or null data is refused; System.arraycopy also throws if pData
            // holds fewer than nLen bytes.
            if (nLen == 0 || nLen > TorrentMeta.maxInfoSize || pData == null) {
            	return false;
            }

            this.metaLength = nLen;
            if (metaData != null) {
               metaData = null;
            }

            metaData = new byte[nLen];                 
            System.arraycopy(pData, 0, this.metaData, 0, this.metaLength);                
            
            if(sliceTask.loadTorrentInfo(this.metaData,this.metaLength,this.getSourceName())) {
                this.fileLength = sliceTask.getTotalLength();
                httpManager.setFileLength(this.fileLength);
                peerManager.setTotalSize(this.fileLength);
                torrentStatus = TorrentStatus.TORRENT_STATUS_EXIST_P2P.ordinal();
            }            
        }        

        if (!checkReady()) {
            return true;
        }

        requestSlices(cid);
        return true;
    }

    /**
     * Serves our stored metadata to a peer, but only once it has been loaded.
     */
    public  boolean onP2pBitfieldSend(int cid) {
    	
    	if (!initialized) {
    		return false;
    	}
    	
        if (torrentStatus != TorrentStatus.TORRENT_STATUS_UNKNOWN.ordinal() && metaLength != 0 && metaData != null) {
            peerManager.sendData(cid, metaData, metaLength);
        }
        
        return true;
    }

    /**
     * Passes the peer's choke state to both managers, then tries to request slices from that peer.
     */
    public  boolean onP2pInterestChange(int cid, int nChoking) { 	    	
    	
		if (!initialized) {
			return false;
		}
		
		if (!checkReady()) {
			return true;
		}		
    	
        peerManager.markPieceDone(cid, nChoking); 
        this.sliceTask.setSliceState(cid, nChoking);
        
        requestSlices(cid); 
        return true;
    }

    /**
     * Despite the cancel name, forwards to peerManager.sendPieceBlock and returns its result.
     */
    public  boolean onP2pCancel(int cid, int nIndex, int nStart, int nLen) {
    	if (DownloadHelper.debugMode) {
    		Logger3.debug("TaskID:["+this.taskId+"] cid:"+cid+"  OnNotifyP2PCancel  index:"+nIndex+" begin:"+nStart);
	    }    	
    	    	
        if (!initialized) {
        	return false;
        }
        
        return peerManager.sendPieceBlock(cid,nIndex,nStart,nLen);
    }
    public  boolean onP2pInterested(int cid) {
        if (DownloadHelper.debugMode) {
    		Logger3.debug("TaskID:["+this.taskId+"] cid:"+cid+"  OnNotifyP2PInterested ");
	    }    	
    	
        if (!initialized) {
        	return false;
        }
        
        return peerManager.isPeerReady(cid);
    }

    public  boolean onP2pUnchoke(int cid) {
    	if (DownloadHelper.debugMode) {
    		Logger3.debug("TaskID:["+this.taskId+"] cid:"+cid+"  OnNotifyP2PUnchoke ");
	    }    	
    	
        if (!initialized) {
        	return false;
        }
        
        if (!checkReady()) {
            return true;
        }

        requestSlices(cid);
        return true;
    }

     public  boolean onP2pError(int id, int nReason) {
    	if (DownloadHelper.debugMode) {
    		Logger3.debug("TaskID:["+this.taskId+"] cid:"+id+"  Reason "+nReason+"  OnNotifyP2PError ");
	    }   
    	
        if (!initialized) {
        	return false;
        }
        
        return peerManager.closePeer(id, nReason);
    }
    
     public  boolean onP2pRelease(int id) {
    	if (DownloadHelper.debugMode) {
    		Logger3.debug("TaskID:["+this.taskId+"] cid:"+id+"  OnNotifyP2PRelease ");
	    }   
    	
        if (!initialized) {
        	return false;
        }
        
        return peerManager.releasePeer(id);
    }

    /**
     * Peers are requested again only while the task is still running.
     */
    public  boolean onP2pRelogin() {
    	if (DownloadHelper.debugMode) {
    		Logger3.debug("TaskID:["+this.taskId+"]  OnNotifyP2PRelogin ");
	    }    	
    	
        if (!initialized) {
        	return false;
        }
        
        if (this.finishStatus == STATE_RUNNING) {
            return peerManager.requestPeers();
        }
        
        return true;
    }
    
    /**
     * Only nMsg 0 is treated as a failure, recorded as an init error.
     */
    public boolean onFileError(int nMsg, int nError) {
        if (nMsg == 0) {
        	this.errorCode = nError;
        	this.finishStatus = STATE_ERROR;
        	this.errorType = ERR_TYPE_INIT;            	
        }         
        
        return true;
    }
    
    /**
     * As with onFileError, only nMsg 0 counts, here as a disk error.
     */
    public boolean onDiskWriteError(int taskId, int nMsg, int nError) {
        if (nMsg == 0) {
        	this.errorCode = nError;
        	this.finishStatus = STATE_ERROR;
        	this.errorType = ERR_TYPE_DISK;            	
        } 
        
        return true;
    }    
    
    public  boolean onDiskCheckStatus(int status) {
        if (DownloadHelper.debugMode) {
        	Logger3.debug("TaskID:["+this.taskId+"]   OnNotifyDiskCheckStatusOps  result:"+status);
        }         	
        
        // A positive status moves checkDataMode to 2, which fillTaskInfo reports as checked.
        checkDataMode = (status > 0) ? 2 : 1;
        return true;
    }
    
    /**
     * Result of verifying one slice. A pass marks it done; a failure skips it, records the error
     * and sets the S19 flag. Results that arrive after the task stopped running are only logged.
     */
    public  boolean onDiskCheckOps(int index, int nMsg, int nError) {
 
        if(this.finishStatus != STATE_RUNNING) {
            if (DownloadHelper.debugMode) {
            	Logger3.debug("TaskID:["+this.taskId+"]  Index:"+index+" result:"+nMsg+" m_nFinishStatus:"+this.finishStatus);
            }             
            return true;
        }                

        if (nMsg == 1) {
            if (DownloadHelper.debugMode) {
            	Logger3.debug("TaskID:["+this.taskId+"]   OnNotifyDiskCheckOps  Index:" + index);
            }             
        	this.sliceTask.setSliceDone(index);
        }else{
        	this.sliceTask.skipSlice(index);
        	this.errorCode = nError;
        	this.diskCheckFailed = true;
            if (DownloadHelper.debugMode) {
            	Logger3.debug("TaskID:["+this.taskId+"]  OnNotifyDiskCheckOps Index:" + index+"  校验数据错误！");
            }             
        }
        return true;
    }
    
    /**
     * Always returns false.
     */
    public  boolean onDiskData(int nMsg, long offset, int len, byte[] data, int page, int total) {
    	return false;
    }

    
    
    /**
     * Final rename result. On success the restore bitmap file is deleted and the task finishes; on
     * failure it ends with a rename error.
     */
    public  boolean onRenameDone(int nMsg, int nErrorCode) {
    	if (DownloadHelper.debugMode) {
    		Logger3.info("TaskID:["+this.taskId+"] RenameMsg end..");
    	}         	
        if(nMsg == 1) {
            try {		
            	File file = new File(this.restorePath);
        		file.delete();		
        	} catch (Exception e) {   
        	}
        	
        	this.errorCode = 0;
        	this.finishStatus = STATE_FINISHED;
        }else {
        	 this.errorCode = nErrorCode;
             this.finishStatus = STATE_ERROR;
             this.errorType = ERR_TYPE_RENAME;        	
        }
        
        return true;
    }

    /**
     * Hash result. It records how long the hash took and marks the check done; a pass goes on to
     * the rename, a failure ends the task with a hash error.
     */
    public  boolean onHashDone(int nMsg, int nErrorCode) {
    	this.hashCostTime = System.currentTimeMillis() - this.hashStartTime;  
    	this.checkResult = 2;
        this.checkDataMode = 2;
        
    	if (DownloadHelper.debugMode) {
    		Logger3.info("TaskID:["+this.taskId+"] OnNotifyDiskFileHashOps end..");
    	}      	        
        
        if(nMsg == 1) {         	
        	renameToFinal();
        }else {
        	this.errorCode = nErrorCode;
            this.finishStatus = STATE_ERROR;
            this.errorType = ERR_TYPE_HASH;
        }
        
        return true;
    }    
        
    /**
     * Starts hashing the finished file against the source's content hash and records its start
     * time for onHashDone.
     */
    public  boolean checkFile() {
    	
    	if (DownloadHelper.debugMode) {
    		Logger3.info("TaskID:["+this.taskId+"] CheckFileMsg start..");
    	}         	
        if (!ensureFileOpened()) {
        	return false;
        }        
        
        this.checkResult = 1;
        
        this.hashStartTime = System.currentTimeMillis();
        return this.diskManager.setPath(this.taskId,this.getSourceName()); 	        
    }

    /**
     * Asks diskManager to finalise the download under savePath; the file is opened first if
     * needed.
     */
    private boolean renameToFinal() {
    	
        if (!ensureFileOpened()) {
        	return false;
        }

        if (DownloadHelper.debugMode) {
    		Logger3.info("TaskID:["+this.taskId+"] RenameMsg start.....");
    	}        
        return this.diskManager.setName(this.taskId,this.savePath);            	  
    }
    
    /**
     * Opens the target on first use and is a no-op afterwards. It fails while the length is
     * unknown, and succeeds without opening for a task that already finished. The current bitfield
     * is passed so the disk side knows which blocks are already present.
     */
    private boolean ensureFileOpened() {
        if (!fileOpened) {

            long totalLength = this.sliceTask.getTotalLength();      
            if (totalLength == 0) {
            	return false;
            }
            
            if (this.finishStatus == STATE_FINISHED) {
            	return true;
            }
            
            if ((this.supportMode & 1) <= 0) {
                this.checkData = false;
            }

            byte[] blocks = this.sliceTask.getBitfield();
        
            if (!diskManager.writeData(this.taskId,this.savePath, totalLength, blocks, blocks.length, this.writeFile, this.checkData)) {            
                return false;
            }
            
            fileOpened = true;
        }
       
        return true;
    }    
    
	/**
	 * Writes data at an absolute offset. The first write after metadata is known, with checking
	 * on, also hands over the piece hash table (20 bytes per piece, so 50 pieces give 1,000
	 * bytes). If any piece hash is still missing, it returns true without sending, so a later
	 * write tries again.
	 */
	private boolean writeAndHash(long offset, int nLen,byte[] pData) {   
 
		if (!ensureFileOpened()) {
        	return false;
        }
         
		if (!this.diskManager.writeAt(this.taskId, offset, pData, nLen)) {            
            return false;
        }

		if(this.checkData && !bitmapSent && this.torrentStatus != TorrentStatus.TORRENT_STATUS_UNKNOWN.ordinal()) {
			int sliceCount = sliceTask.getSliceCount();
            if (sliceCount == 0) {
            	return false;
            }
        
            // 20 bytes per piece hash
            byte[] payloadData = new byte[sliceCount * 20];

            for (int i = 0; i < sliceCount; i++) {
                byte[] hashValue = sliceTask.getPieceHash(i);
                if (hashValue == null) {
                	return true;
                }
                
                System.arraycopy(hashValue, 0, payloadData, i * 20, 20);
            }
            
            this.diskManager.writeBytes(this.taskId, payloadData, sliceCount * 20);
            bitmapSent = true;
		}
		
		return true;            
    }       
  
    /**
     * Opens the file if needed, then passes the peer's requested range to
     * diskManager.setSpeedLimit; both must succeed.
     */
    private boolean writeDataToDisk(int cid, long position, int nLen) {
        return (ensureFileOpened() && diskManager.setSpeedLimit(this.taskId, cid, position, nLen));
    }
  
    /**
     * Chooses the start state from the disk. A final file marks the task finished, a missing temp
     * file means a fresh start, and otherwise progress is loaded from the restore file. It always
     * returns true.
     */
    private boolean checkExistingFile() {
                
		if (new File(this.savePath).exists()) {                        
            this.finishStatus = STATE_FINISHED;                  	
        }else if (!new File(this.tempPath).exists()) {
        	if (DownloadHelper.debugMode) {
				Logger3.debug("TaskID:["+this.taskId+"] "+this.tempPath+" not exists");
            }                                 	
        }else{
        	loadRestoreFile();
        	if (DownloadHelper.debugMode) {
				Logger3.debug("TaskID:["+this.taskId+"] FileLen:"+sliceTask.getTotalLength()+" RestoreLength:"+sliceTask.getRestoreLength());
            }                                         	        	
        }

        return true;
    }
    
    /**
     * Restore file layout is a header area followed by 16 trailing bytes, so the header size is
     * the file size minus 16. Result 1 means a per-piece bitmap, from which the restored byte
     * count is computed; result 2 means raw slice state passed to sliceTask. Any other result
     * loads nothing.
     */
    private boolean loadRestoreFile() {	
    	
    	if (this.finishStatus != STATE_RUNNING) {
    		return false;
    	}
    	
        int[] nHeadSize = new int[1];
        // The long length is cast to int; a missing or unreadable file gives 0, which after
        // subtracting 16 fails the next check.
        nHeadSize[0] = (int) getRestoreFileLen(); 
        
        nHeadSize[0] -= 16;
        
        if (nHeadSize[0] <= 0) {
        	if (DownloadHelper.debugMode) {
				Logger3.debug("TaskID:["+this.taskId+"]  LoadBitmap getRestoreFileLen <= 0");
            }                 
        	return false;
        }
        
        byte[] pData = new byte[nHeadSize[0]];
        long[] nFileLen = new long[1]; 

        int result = DownloadHelper.readStoredHeader(this.restorePath, pData, nHeadSize, nFileLen);
        
        if (result == 1) {
            this.fileLength = nFileLen[0];
            this.restoreLength = nFileLen[0];
            
        	if (this.sliceTask.getTotalLength() == 0) {
                 sliceTask.initWithLength(nFileLen[0]);
            }

        	SizeLayout szLayout = new SizeLayout();
            BitVector bitVec = new BitVector();
            bitVec.setData(pData, nHeadSize[0]);
            szLayout.setTotalSize( nFileLen[0]);

            long nRestork = 0;            
            // Only the last piece can be short. For example a 10,000,000-byte file with
            // 4,194,304-byte pieces has 3 pieces, the last being 1,611,392 bytes; with bits 0 and
            // 2 set, the total is 1 × 4,194,304 + 1,611,392 = 5,805,696.
            if (bitVec.getBit(szLayout.getPieceCount() - 1)) {
                nRestork = (long) (bitVec.countBits() - 1) * szLayout.getPieceLength() + (nFileLen[0] - (long) (szLayout.getPieceCount() - 1) * szLayout.getPieceLength());
            }else {
                nRestork = (long) bitVec.countBits() * szLayout.getPieceLength();
            }
            
            this.sliceTask.setRestoreLength(nRestork);
            
            for (int i=0; i<szLayout.getPieceCount();i++) {
                if(bitVec.getBit(i)){
                    this.sliceTask.restoreBitfield(i);
                }
            }
            
            return true;
        }else if (result == 2) {
            this.fileLength = nFileLen[0];
            this.restoreLength = nFileLen[0];
            
        	if (this.sliceTask.getTotalLength() == 0) {
                sliceTask.initWithLength(nFileLen[0]);
           }
        	
        	this.sliceTask.restoreFromBytes(pData, 0, nHeadSize[0]);
        	
            return true;
        }
        
        return false;
    }
    
    /**
     * Length of the restore file, or 0 when it cannot be opened; the stack trace is logged only in
     * debug mode.
     */
    private long getRestoreFileLen() {
    	 long nRestoreLength = 0;
    	 
         try {
        	 RandomAccessFile f = new RandomAccessFile(this.restorePath,"r");
        	 nRestoreLength = f.length();	 
        	 f.close();
         } catch (Exception e) { 
        	 if (DownloadHelper.debugMode) {            	            	 
        		 StringWriter sw = new StringWriter();                      
        		 e.printStackTrace(new PrintWriter(sw)); 
        		 String str = sw.toString();                    
        		 Logger3.info("TaskID:["+this.taskId+"] getRestoreFileLen throw exception!"+str);
        	 } 
         }        
    	 
    	 return nRestoreLength;
    }
     
    /**
     * Splits the name at its last dot and inserts a counter before the suffix until the name is
     * free both on disk and in DownloadHelper's global set. For example, if a.zip exists the
     * result is a1.zip, then a2.zip. The chosen name is reserved at once, so parallel tasks get
     * distinct names.
     */
    private String uniqueFileName(String name) {
        int nPos = name.lastIndexOf(".");
        String strSuffix = "";
        if (nPos >= 0) {
            strSuffix = name.substring(nPos);
            name = name.substring(0 ,nPos);
        }

        int nCopies = 1;
        String strDisplayNew = name;
        while (new File(strDisplayNew+strSuffix).exists() || DownloadHelper.containsUrl(strDisplayNew+strSuffix)) {
            strDisplayNew = name + nCopies++;
        }

        DownloadHelper.addUrl(strDisplayNew+strSuffix);
        return strDisplayNew+strSuffix;
    }
    
    /**
     * Rebuilds the task from nothing: delete and uninit release it, the final, temp and restore
     * files are removed, then init and start run again on the same object with the same id and
     * URL. Exceptions during cleanup are ignored.
     */
    public void restartTask() {
        
        if (DownloadHelper.debugMode) {
			Logger3.info("TaskID:["+this.taskId+"]  ReStartTask");
        }        
    	try {   		
    		this.delete(true); 
    		uninit();
        	
    		File file = new File(this.savePath);
        	File oldPath = new File(this.savePath + ".temp");	
        	File oldPath2 = new File(this.savePath + ".temp!");
        	
        	file.delete();
        	oldPath.delete();
    		oldPath2.delete();        	
        } catch (Exception e) {
          
        }
                       	
        // init receives savePath, which uninit released, so uniqueFileName normally returns the
        // same name again.
        init(this.taskId, this.taskUrl, this.savePath);
        start();
    } 
             
    /**
     * Applies an error only while running. Code 0 means success and finishes the task; this is how
     * the fallback worker reports completion. Codes 501–511 first try the one-time connect-mode
     * switch, leave the task running while peers can still supply data, and otherwise fail it; all
     * three cases set RETRY and needRetry. Other codes are ignored.
     */
    private void handleError(int errCode) {

    	if (this.finishStatus == STATE_RUNNING) {
        	if (errCode == 0) {
        		this.finishStatus = STATE_FINISHED;
        		this.errorCode = 0;
        		return ;
        	}
        	
			if (errCode >= 501 && errCode <= 511) { 
				if(tfwMode && !tfwSwitched) {
					this.httpManager.setConnectMode(1);
					tfwSwitched = true;
				}else if ((this.supportMode & 1) > 0 && !sliceWriteFailed) {
	            }else {	            			           	
	            	 this.finishStatus = STATE_ERROR;	            	 
	            }
				
            	this.errorCode = errCode;	
                this.errorType = ERR_TYPE_RETRY;
                this.needRetry = true;
			}          		        	
    	}  	                
    }

	/**
	 * Runs the whole-file fallback into tempPath with a trailing "~"; exceptions end the worker
	 * and are logged only in debug mode.
	 */
	class UrlDownloadWorker implements Runnable {
	    @Override
	    public void run() {	    	
	       	String tempUrl = tempPath+"~";
	   		try {
	   			downloadByUrl(taskUrl,tempUrl);
	   		} catch (Exception e) {

	    		if (DownloadHelper.debugMode) {            	            	 
	    			StringWriter sw = new StringWriter();                      
	    			e.printStackTrace(new PrintWriter(sw)); 
	    			String str = sw.toString();                    
	    			Logger3.info("UrldownloadThread run exception!"+str);
	    		}    	        	        		
	   		}    		   		     		   		
	    }
	}
    
    /**
     * Fetches the URL in one plain GET with the stored headers and streams it to the temp file,
     * watching stopRequested. When the expected length (or, for unknown lengths, any data)
     * arrives, it renames the file into place and finishes. A non-200 response is reported as 510
     * through handleError.
     */
    private boolean downloadByUrl(String strPdown,String strTempFile) throws IOException {
    	URL url = new URL(strPdown);
		HttpURLConnection httpCon = (HttpURLConnection)url.openConnection();

		if(cookie != null) {
			httpCon.setRequestProperty("Cookie", cookie);
		}  
		
		if(userAgent != null) {
			httpCon.setRequestProperty("User-Agent", userAgent);
		}
		
		if(referer != null) {
			httpCon.setRequestProperty("Referer", referer);
		}		  
		
		int nAppose = 1024;
		int nPos = 0;
		
		httpCon.connect();
		if (httpCon.getResponseCode() == 200) {            				
			InputStream is = httpCon.getInputStream();				
			// getContentLength returns -1 when unknown, which lets the loop run until the stream
			// ends.
			fileLength = httpCon.getContentLength();                 			      	

			RandomAccessFile fs = null;
			try {
			fs = new RandomAccessFile(strTempFile,"rw");	
            byte[] buf = new byte[1024*8];
               
	 		while (!stopRequested && (downloadedLength < fileLength || fileLength <= 0)) {					
	 			// Reads at most 1,024 bytes into the 8 KiB buffer at nPos. The buffer is flushed
	 			// once fewer than 1,024 bytes of room remain, so a read never overflows it; after
	 			// eight full reads nPos is 8,192 and 8,192 + 1,024 > 8,192 triggers the write.
	 			int readed = is.read(buf, nPos, 1024);
	 			
	 			if (readed > 0) {
	 				downloadedLength += readed;
	 				
 	                chunkedParser.addSample(readed,true,System.currentTimeMillis());
	 	            
	 				if (DownloadHelper.retryTimes == 4) {
	 	 	 	        httpDownloadLength += readed;
	 				}else {
	 				    p2pDownloadLength += readed;
	 				}  	                
	 				
	     			nPos += readed; 	     				
	     				
	     			if (nPos + nAppose > buf.length ) { 
	     				fs.write(buf, 0,nPos);
	     				nPos = 0;
	     			}
	 			}else {
	 				// End of stream with no data ends the task with 20506; with data, what arrived
	 				// becomes the file length.
	 				if (downloadedLength == 0) {
	 					finishStatus = STATE_ERROR;
	 	            	errorCode = 20506;
	 				}else {
	 				    fileLength = downloadedLength;
	 				}	 				
					break;
	 			}	 			 				
			}
			
            if (nPos > 0) {
            	fs.write(buf,0,nPos);
            }            
            
			} finally {
				// Nested finally blocks close the stream and disconnect even if closing the file
				// throws.
				try {
					if (fs != null) {
						fs.close();
					}
				} finally {
					is.close();
					httpCon.disconnect();
				}
			}
            
        	
			// A stop before completion fails this test, so the partial temp file is left in place.
			if ((fileLength > 0 && downloadedLength >= fileLength) || (fileLength == 0 && downloadedLength > 0)) {
				if (fileLength == 0) {
		            fileLength = downloadedLength;
		        }
				
				File file = new File(this.savePath);
	            File file2 = new File(strTempFile);	            

	            if (!file2.renameTo(file)) {
	            	finishStatus = STATE_ERROR;
	            	errorType = ERR_TYPE_RENAME;
	            }
	            
	        	// handleError only acts while running, so a failed rename keeps the error instead
	        	// of finishing.
	        	handleError(0);			 
			}
					
    	    if (DownloadHelper.debugMode) {
    	    	Logger3.info("TaskID:["+this.taskId+"] Urldownload lFileLen:"+fileLength+" urlDownloadLen:"+downloadedLength);
    	    }            
    	    
    	    return true;
		}else {
			// 510 is in handleError's 501–511 band, so it may switch connect mode or keep the task
			// running for peers rather than fail it.
			handleError(510);						
        	httpCon.disconnect();
			return false;
		}	    	    	
    }	
}
