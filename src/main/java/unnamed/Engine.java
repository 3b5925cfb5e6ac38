/*
 * Holds process-wide services in static fields, each created lazily by a synchronized getter that
 * logs construction exceptions in debug mode and returns the field, which may be null. init builds
 * the core services and the logger the first time it is called on an Engine object. uninit stops
 * them once a shared reference count falls to zero. Task methods forward to the task manager only
 * after init succeeded and otherwise return false or 0.
 */
package unnamed;

import com.qihoo.pdown.taskmgr.CTrackerAgent;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.logging.Level;

public class Engine {
	/**
	 * The service fields and refCount are shared by all Engine objects; initialized belongs to
	 * each object.
	 */
	private static Engine instance = null;
	private static TaskManager taskManager = null;
	private static DiskMessageDispatcher diskManager = null;
	private static AsyncNetwork networkManager = null;
	private static CTrackerAgent trackerAgent = null;
	private static UtpManager utpManager = null;
	private static IdAllocator cidManager = null;
	private static ProxyManager proxyManager = null;
	private boolean initialized;
	/**
	 * Raised by every init call, even on an engine that is already initialized, and lowered by
	 * every uninit; teardown happens only at zero or below.
	 */
	private static int refCount = 0;

	public Engine() {
		this.initialized = false;
	}

	/**
	 * If the constructor throws, null is returned and the next call tries again.
	 */
	public static synchronized ProxyManager getProxyManagerInstance() {
		try {
			if (proxyManager == null) {
				proxyManager = new ProxyManager();
			}
		} catch (Exception ex) {
			if (DownloadHelper.debugMode) {
				StringWriter sw = new StringWriter();
				ex.printStackTrace(new PrintWriter(sw));
				Logger3.logError("Engine getProxyMgrInstance exception!" + sw.toString());
			}
		}
		return proxyManager;
	}

	public static synchronized CTrackerAgent getTrackerInstance() {
		try {
			if (trackerAgent == null) {
				trackerAgent = new CTrackerAgent();
			}
		} catch (Exception ex) {
			if (DownloadHelper.debugMode) {
				StringWriter sw = new StringWriter();
				ex.printStackTrace(new PrintWriter(sw));
				Logger3.logError("Engine getTrackerInstance exception!" + sw.toString());
			}
		}
		return trackerAgent;
	}

	public static synchronized UtpManager getUtpManagerInstance() {
		try {
			if (utpManager == null) {
				utpManager = new UtpManager();
			}
		} catch (Exception ex) {
			if (DownloadHelper.debugMode) {
				StringWriter sw = new StringWriter();
				ex.printStackTrace(new PrintWriter(sw));
				Logger3.logError("Engine theUTP exception!" + sw.toString());
			}
		}
		return utpManager;
	}

	public static synchronized Engine getEngineInstance() {
		try {
			if (instance == null) {
				instance = new Engine();
			}
		} catch (Exception ex) {
			if (DownloadHelper.debugMode) {
				StringWriter sw = new StringWriter();
				ex.printStackTrace(new PrintWriter(sw));
				Logger3.logError("Engine getEngineInstance exception!" + sw.toString());
			}
		}
		return instance;
	}

	/**
	 * Unlike the proxy, tracker, UTP and ID getters, this getter also starts what it creates, as
	 * the disk and network getters do. If start throws, the field already holds the manager, so
	 * later calls return it without retrying.
	 */
	public static synchronized TaskManager getTaskManagerInstance() {
		try {
			if (taskManager == null) {
				taskManager = new TaskManager();
				taskManager.start();
			}
		} catch (Exception ex) {
			if (DownloadHelper.debugMode) {
				StringWriter sw = new StringWriter();
				ex.printStackTrace(new PrintWriter(sw));
				Logger3.logError("Engine getTaskMgrInstance exception!" + sw.toString());
			}
		}
		return taskManager;
	}

	/**
	 * Shares the field with init, so whichever runs first creates and starts the dispatcher.
	 */
	public static synchronized DiskMessageDispatcher getDiskManagerInstance() {
		try {
			if (diskManager == null) {
				diskManager = new DiskMessageDispatcher();
				diskManager.start();
			}
		} catch (Exception ex) {
			if (DownloadHelper.debugMode) {
				StringWriter sw = new StringWriter();
				ex.printStackTrace(new PrintWriter(sw));
				Logger3.logError("Engine getDiskMgrInstance exception!" + sw.toString());
			}
		}
		return diskManager;
	}

	public static synchronized AsyncNetwork getNetworkManagerInstance() {
		try {
			if (networkManager == null) {
				networkManager = new AsyncNetwork();
				networkManager.start();
			}
		} catch (Exception ex) {
			if (DownloadHelper.debugMode) {
				StringWriter sw = new StringWriter();
				ex.printStackTrace(new PrintWriter(sw));
				Logger3.logError("Engine getNetworkMgrInstance exception!" + sw.toString());
			}
		}
		return networkManager;
	}

	public static synchronized IdAllocator getCidManagerInstance() {
		try {
			if (cidManager == null) {
				cidManager = new IdAllocator();
			}
		} catch (Exception ex) {
			if (DownloadHelper.debugMode) {
				StringWriter sw = new StringWriter();
				ex.printStackTrace(new PrintWriter(sw));
				Logger3.logError("Engine getCIDInstance exception!" + sw.toString());
			}
		}
		return cidManager;
	}

	/**
	 * Sets buildVersion and raises refCount on every call, but runs setup only while this object
	 * is not initialized. Services a getter already created are reused. The tracker is initialized
	 * and all tasks started here only when this call creates the tracker. Returns true even when
	 * setup threw.
	 */
	public boolean init(String logFile, boolean debugMode, String PDownVersion, Object Env) {
		DownloadHelper.buildVersion = PDownVersion;
		refCount++;
		if (!this.initialized) {
			try {
				if (taskManager == null) {
					taskManager = new TaskManager();
					taskManager.start();
				}
				if (diskManager == null) {
					diskManager = new DiskMessageDispatcher();
					diskManager.start();
				}
				if (networkManager == null) {
					networkManager = new AsyncNetwork();
					networkManager.start();
				}
				if (trackerAgent == null) {
					trackerAgent = new CTrackerAgent();
					trackerAgent.initialize();
					// Relies on the task manager created above.
					taskManager.startAllTasks();
				}
				if (proxyManager == null) {
					proxyManager = new ProxyManager();
					proxyManager.start(Env);
				}
				// An empty logFile keeps the current DownloadHelper.logFile. Example: "logs/"
				// becomes "logs/Log.txt" and "logs" becomes "logs/Log.txt".
				if (logFile.length() > 0) {
					boolean hasSeparator = logFile.endsWith("\\");
					if (!hasSeparator) {
						hasSeparator = logFile.endsWith("/");
					}
					if (hasSeparator) {
						DownloadHelper.logFile = logFile + "Log.txt";
					} 
					else {
						DownloadHelper.logFile = logFile + "/Log.txt";
					}
				}
				// Set after the services are built, so exceptions thrown while building them are
				// logged only if debug mode was already on.
				DownloadHelper.debugMode = debugMode;
				if (debugMode) {
					Logger3.init(DownloadHelper.logFile, Level.FINE);
				}
				else {
					Logger3.init(DownloadHelper.logFile, Level.OFF);	
				}
				// Reached only when nothing above threw; a later init retries and reuses the
				// services already created.
				this.initialized = true;
			} 
			catch (Exception ex) {
				if (DownloadHelper.debugMode) {
					StringWriter sw = new StringWriter();
					ex.printStackTrace(new PrintWriter(sw));
					Logger3.logError("Engine Init exception!" + sw.toString());
				}
			}
			if (DownloadHelper.debugMode) {
				Logger3.logInfo("PdownVersion:" + DownloadHelper.appVersion);
			}
		}
		return true;
	}

	/**
	 * Returns false only when the count reached zero but a core manager was missing or this object
	 * was not initialized. It returns true while other references remain, and also when teardown
	 * threw.
	 */
	public boolean uninit() {
		boolean uninitialized = true;
		if (DownloadHelper.debugMode) {
			Logger3.logInfo("Uninit PdownVersion:" + DownloadHelper.appVersion);
		}
		refCount--;
		if (refCount <= 0) {
			if (taskManager != null && diskManager != null && networkManager != null && this.initialized) {
				try {
					// Stops the task manager first, then the disk dispatcher, whose stop blocks
					// until its loop closes all task files or the wait times out, then the
					// network. The proxy and ID allocator fields are left set.
					taskManager.stop();
					diskManager.stop();
					networkManager.syncUninit();
					if (trackerAgent != null) {
						trackerAgent.logoutIfReady();
					}
					taskManager = null;
					diskManager = null;
					networkManager = null;
					trackerAgent = null;
					utpManager = null;
					Logger3.shutdown();
					this.initialized = false;
				} 
				catch (Exception ex) {
					if (DownloadHelper.debugMode) {
						StringWriter sw = new StringWriter();
						ex.printStackTrace(new PrintWriter(sw));
						Logger3.logError("Engine Uninit exception!" + sw.toString());
					}
				}
			} 
			else {
				uninitialized = false;
			}
		}
		return uninitialized;
	}

	/**
	 * Returns the task manager's value, or 0 when not initialized or when adding threw.
	 */
	public int createTask(String userId, String pid) {
		int CREATED = 0;
		if (taskManager != null && this.initialized) {
			try {
				CREATED = taskManager.addTask(userId, pid);
			} 
			catch (Exception ex) {
				if (DownloadHelper.debugMode) {
					StringWriter sw = new StringWriter();
					ex.printStackTrace(new PrintWriter(sw));
					Logger3.logError("Engine CreateTask exception!" + sw.toString());
				}
			}
		}
		return CREATED;
	}

	public boolean startTask(int id) {
		boolean started = false;
		if (taskManager != null && this.initialized) {
			started = true;
			try {
				started = taskManager.cancelTaskById(id);
			} 
			catch (Exception ex) {
				if (DownloadHelper.debugMode) {
					StringWriter sw = new StringWriter();
					ex.printStackTrace(new PrintWriter(sw));
					Logger3.logError("Engine StartTask exception!" + sw.toString());
				}
			}
		}
		return started;
	}

	/**
	 * In debug mode, logs the elapsed milliseconds around the pause.
	 */
	public boolean stopTask(int id) {
		long tick = System.currentTimeMillis();
		if (DownloadHelper.debugMode) {
			Logger3.logInfo("TaskID:[" + id + "] StopTask start");
		}
		boolean started = false;
		if (taskManager != null && this.initialized) {
			started = true;
			try {
				started = taskManager.pauseTaskById(id);
			} 
			catch (Exception ex) {
				if (DownloadHelper.debugMode) {
					StringWriter sw = new StringWriter();
					ex.printStackTrace(new PrintWriter(sw));
					Logger3.logError("Engine StartTask exception!" + sw.toString());
				}
			}
			if (DownloadHelper.debugMode) {
				Logger3.logInfo("TaskID:[" + id + "] StopTask end tick:" + (System.currentTimeMillis() - tick));
			}
		}
		return started;
	}

	/**
	 * deleteData is passed to the task manager as setTaskFlag's flag.
	 */
	public boolean deleteTask(int id, boolean deleteData) {
		long tick = System.currentTimeMillis();
		if (DownloadHelper.debugMode) {
			Logger3.logInfo("TaskID:[" + id + "] DeleteTask start");
		}
		boolean started = false;
		if (taskManager != null && this.initialized) {
			started = true;
			try {
				started = taskManager.setTaskFlag(id, deleteData);
			} 
			catch (Exception ex) {
				if (DownloadHelper.debugMode) {
					StringWriter sw = new StringWriter();
					ex.printStackTrace(new PrintWriter(sw));
					Logger3.logError("Engine DeleteTask exception!" + sw.toString());
				}
			}
			if (DownloadHelper.debugMode) {
				Logger3.logInfo("TaskID:[" + id + "] DeleteTask end tick:" + (System.currentTimeMillis() - tick));
			}
		}
		return started;
	}

	/**
	 * Hands the caller's state object to submitTaskWithListener and returns its result.
	 */
	public boolean queryTask(int id, TaskState state) {
		boolean hasActive = false;
		if (taskManager != null && this.initialized) {
			hasActive = true;
			try {
				hasActive = taskManager.submitTaskWithListener(id, state);
			} 
			catch (Exception ex) {
				if (DownloadHelper.debugMode) {
					StringWriter sw = new StringWriter();
					ex.printStackTrace(new PrintWriter(sw));
					Logger3.logError("Engine QueryTask exception!" + sw.toString());
				}
			}
		}
		return hasActive;
	}

	/**
	 * Returns the value from queryTaskWithUrls, which receives the caller's array; 0 when not
	 * initialized or when it threw.
	 */
	public int getLogInfo(int Token, String[] pstrInfo) {
		int len = 0;
		long tick = System.currentTimeMillis();
		if (DownloadHelper.debugMode) {
			Logger3.logInfo("TaskID:[" + Token + "] GetLogInfo start");
		}
		if (taskManager != null && this.initialized) {
			try {
				len = taskManager.queryTaskWithUrls(Token, pstrInfo);
			} catch (Exception ex) {
				if (DownloadHelper.debugMode) {
					StringWriter sw = new StringWriter();
					ex.printStackTrace(new PrintWriter(sw));
					Logger3.logError("Engine GetLogInfo exception!" + sw.toString());
				}
			}
			if (DownloadHelper.debugMode) {
				Logger3.logInfo("TaskID:[" + Token + "] GetLogInfo end tick:" + (System.currentTimeMillis() - tick));
			}
		}
		return len;
	}
	
	/**
	 * A null save or name returns false without calling the manager; the last argument passed is
	 * always 0.
	 */
	public boolean setTaskPath (int id, String save, String name)
	{
		if (taskManager != null && this.initialized) {
			if ((save != null) && (name != null)) {
				return taskManager.setTaskStringLong(id, save, name, 0);
			}
		}
		return false;
	}
	
	/**
	 * A null taskInfo or url returns false without calling the manager.
	 */
	public boolean setTaskUrl (String taskInfo, String url)
	{
		if (taskManager != null && this.initialized) {
			if ((taskInfo != null) && (url != null)) {
				return taskManager.setTaskString(taskInfo, url);
			}
		}
		return false;
	}
	
	/**
	 * A null domain returns false without calling the manager.
	 */
	public boolean setTaskLimit (String domain, int limit)
	{
		if (taskManager != null && this.initialized) {
			if (domain != null) {
				return taskManager.setTaskInt(domain, limit);
			}
		}
		return false;
	}
}
