/*
 * Manages one file being downloaded. Incoming byte ranges are split into 0x4000-byte blocks and
 * buffered per block until the block is whole. Whole blocks are written into a ".temp" data file
 * and tracked in a block bitmap that is saved to a ".temp!" meta file. When every block of a piece
 * is written, the piece is SHA-1 checked against hashes from setFileHashes, or its hash is cached,
 * and failed pieces are reset so their blocks can be written again. Status reports go to the
 * TaskManager directly while DownloadHelper.errorCode is below syncThreshold; otherwise they are
 * queued and replayed by tick. The owner constructs it, calls openFile, feeds queueWrite or
 * writeData, calls tick on a timer, and ends with completeFile or closeFile.
 */
package unnamed;

import java.io.File;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

class DownloadFile {
	private static final int BLOCK_IDLE = 0; // initial state: not started
	private static final int BLOCK_UNSET = -1; // block fully written
	
	private SizeLayout layout; // size arithmetic for pieces and blocks
	private int taskId; // identifier of this download file task
	private String filePath; // final file path after download completes
	private String tempPath; // temporary path during download
	private long fileLength; // total size of the file in bytes
	
	private long lastTick; // timestamp of last tick() for periodic bitmap save
	private int errorCode; // current error code for task manager notifications
	
	/**
	 * Sized hashCount * 20 by setExpectedHash; slot i holds piece i's SHA-1 in piece order.
	 */
	private byte[] fileHashBuf; // collected piece hashes for whole-file verification
	
	private Vector<HashBuffer> fileHashes = new Vector<HashBuffer>(); // expected piece hashes
	private Vector<byte[]> blockHashes = new Vector<byte[]>(); // computed hash cache per piece
	private Vector<Integer> blockState = new Vector<Integer>(); // per-block state: BLOCK_IDLE, BLOCK_UNSET, or byte count written
	private Vector<byte[]> blockBuffers = new Vector<byte[]>(); // write buffers per block before flushing to disk
	private Map<Integer,Integer> dirtyBlocks = new HashMap<Integer,Integer>(); // blocks reset after a failed piece check
	private Vector<PeerCounter> pendingOps = new Vector<PeerCounter>(); // deferred rangeWindow/updateTaskWindow/resetTaskWindow/setTaskSpeedLimit ops
	
	ArrayList<Chunk> pendingWrites = new ArrayList<Chunk>(); // queued disk writes, sorted before flushing
	
	private Vector<Integer> unverified = new Vector<Integer>(); // pieces downloaded but not yet SHA-1 verified

	private TaskManager notifier; // proxy for synchronous/async task manager operations
	
	// background full-file verification
	private long hashedBytes; // bytes read so far in background verification
	private int hashCount; // total pieces to verify in background
	private int nextHashIndex; // next piece index to verify in background
	private String expectedHash; // expected file-level SHA-1 string
	
	// bitmap persistence state
	private BitVector pieceMap; // bit vector: 1 = block downloaded
	private byte[] lastBitmap; // previous bitmap snapshot for change detection

	private long totalWriteTime; // cumulative disk write latency for logging
	private long lastNotifyTime; // timestamp of last pending op drain
	RandomAccessFile metaFile; // meta file handle (bitmap persistence)
	RandomAccessFile dataFile; // data file handle (actual download data)
	
	private boolean diskEnabled; // false when disk I/O is disabled (memory-only mode)
	private boolean renameStarted; // true after completeFile() has been called
	
	private boolean hashPieces; // true to compute per-piece SHA-1 on completion
	
	private int syncThreshold = 80; // notifications are sent directly while DownloadHelper.errorCode is below this, else queued
	private long lastDrainTime = 0; // timestamp of last pending write drain
	
	public DownloadFile(int id, long size, byte[] bitmap, boolean useDisk, boolean computeBlockHashes) {
		this.notifier = Engine.getTaskManagerInstance();
		initialize(id, size, bitmap, useDisk, computeBlockHashes);
	}
	
	/**
	 * Resets counters and clocks, sizes the layout from the file length, and restores block
	 * progress from a saved bitmap. A bitmap is reused only when its byte length equals
	 * layout.getBlockBitfieldLength(); otherwise an empty one of that length is used, so a
	 * mismatched bitmap restarts progress from nothing.
	 */
	public void initialize(int id, long size, byte[] bitmap, boolean useDisk, boolean computeBlockHashes) {
		this.taskId = id;
		this.fileLength = size;
		this.totalWriteTime = 0;
		this.lastNotifyTime = System.currentTimeMillis();
		this.lastTick = this.lastNotifyTime;
		this.errorCode = 0;
		
		this.layout = new SizeLayout();
		this.layout.setTotalSize(fileLength);
		this.renameStarted = false;
		DownloadHelper.lastMessage = "";
		this.diskEnabled = useDisk;
		this.hashPieces = computeBlockHashes;
		
		if (bitmap != null) {
			if (layout.getBlockBitfieldLength() != bitmap.length) {
				this.pieceMap = new BitVector();
				pieceMap.extend(layout.getBlockBitfieldLength());
			} else {
				this.pieceMap = new BitVector(bitmap, bitmap.length);
			}
		} else {
			this.pieceMap = new BitVector();
			pieceMap.extend(layout.getBlockBitfieldLength());
		}
		
		// On a newly constructed object metaFile is still null, so this returns without writing;
		// clearing lastBitmap next makes the first real save after openFile always write.
		saveBitmap(true);
		lastBitmap = null;
		metaFile = null;
		dataFile = null;
		
		// The vectors are filled in block and piece order so that index i in each matches block i
		// or piece i.
		for (int i = 0; i < layout.getBlockCount(); i++) {
			blockState.add(BLOCK_IDLE);
		}
		for (int i = 0; i < layout.getBlockCount(); i++) {
			blockBuffers.add((byte[]) null);
		}
		for (int i = 0; i < layout.getPieceCount(); i++) {
			blockHashes.add((byte[]) null);
		}
		// Blocks already marked in the bitmap start as BLOCK_UNSET, so later writes to them are
		// skipped.
		for (int i = 0; i < layout.getBlockCount(); i++) {
			if (pieceMap.getBit(i)) {
				setBlockState(i, BLOCK_UNSET);
			}
		}
	}

	/**
	 * Expects the current time in ms; a time earlier than the last tick is treated as a clock jump
	 * and triggers a save instead of waiting.
	 */
	public void tick(long s) {
		// save bitmap periodically (every 5 seconds)
		if (s - lastTick > 5000 || s < lastTick) {
			lastTick = s;
			saveBitmap(false);
		}
		runOpsUntil(s);
		flushPendingWrites();
	}

	/**
	 * Closes both handles, saving the bitmap first while the meta file is still open. With
	 * hasAnyError both the .temp data file and its ! meta file are deleted. The per-block
	 * collections are then set to null, so no writes or ticks may follow. Queued chunks are not
	 * written, but their chunk.index values, which flushing passes to writeData as the length, are
	 * still added to totalBytesOut. Any exception ends cleanup silently.
	 */
	public void closeFile(boolean hasAnyError) {
		try {
			if (dataFile != null) {
				dataFile.close();
				dataFile = null;
			}
			if (metaFile != null) {
				saveBitmap(true);
				metaFile.close();
				metaFile = null;
			}
			
			if (hasAnyError == true) {
				File f1 = new File(tempPath);
				File f2 = new File(tempPath + "!");
				f1.delete();
				f2.delete();
			}
			
			if (blockState != null) {
				blockState.clear();
				blockState = null;
			}
			if (blockBuffers != null) {
				blockBuffers.clear();
				blockBuffers = null;
			}
			if (dirtyBlocks != null) {
				dirtyBlocks.clear();
				dirtyBlocks = null;
			}
			if (pendingOps != null) {
				pendingOps.clear();
				pendingOps = null;
			}
			if (lastBitmap != null) {
				lastBitmap = null;
			}
			if (pendingWrites != null) {
				for (Chunk so : pendingWrites) {
					DiskMessageDispatcher.totalBytesOut = DiskMessageDispatcher.totalBytesOut + (long) so.index;
				}
				
				pendingWrites.clear();
				pendingWrites = null;
			}
			
			if (DownloadHelper.debugMode) {
				Logger3.debug("DiskFile UnInit....");
			}
		} catch (Exception ex) {
		}
	}

	// run the oldest deferred notification
	private boolean runPendingOp() {
		// Unpacks the head of pendingOps with queueOp's field mapping and calls the matching
		// TaskManager method. An entry of any other type is still removed, so it cannot stall the
		// queue; the head is removed only after the call returns. Returns false only when the
		// queue is empty.
		if (pendingOps.size() == 0) {
			return false;
		}
		else {
			PeerCounter s = pendingOps.get(0);
			if (s.totalBytes == MessageTypes.msgType300) {
				notifier.setTaskRangeWindow(s.sentBytes, s.lastTime, s.startTime);
			}
			else if (s.totalBytes == MessageTypes.msgType301) {
				notifier.updateTaskWindow(s.sentBytes, s.recvBytes, s.lastTime, s.startTime);
			}
			else if (s.totalBytes == MessageTypes.msgType304) {
				notifier.setTaskSpeedLimit(s.sentBytes, s.lastTime, s.startTime);
			}
			else if (s.totalBytes == MessageTypes.msgType302) {
				notifier.resetTaskWindow(s.sentBytes, s.recvBytes, s.lastTime, s.startTime);
			}
			pendingOps.remove(0);
			return true;
		}
	}

	/**
	 * Runs at most once a second, or right after the clock moves back. It sorts the queue with
	 * Chunk's own ordering and writes from the front through writeData. If a second passes since
	 * the drain began, it stops and leaves the rest for a later tick. The order matters because
	 * writeToBlock drops a partial chunk that starts past the bytes already held for its block.
	 * Returns true when it wrote anything.
	 */
	private boolean flushPendingWrites() {
		long currentTick = System.currentTimeMillis();
		if (lastDrainTime > currentTick || currentTick - lastDrainTime > 1000) {
			lastDrainTime = currentTick;
			if (pendingWrites.size() != 0) {
				Collections.sort(pendingWrites);
				while(pendingWrites.size() > 0) {
					Chunk chunk = pendingWrites.get(0);
					pendingWrites.remove(0);
					
					writeData(chunk.position, chunk.data, chunk.index);
					
					if (System.currentTimeMillis() - lastDrainTime > 1000) {
						return true;
					}
				}
				return true;
			}
		}
		return false;
	}
	
	/**
	 * limit is the tick time. When DownloadHelper.errorCode is above syncThreshold nothing drains
	 * and lastNotifyTime stays put, so the next tick tries again. The count is checked after each
	 * op runs, so one pass replays at most eleven ops; it also stops once a second has passed
	 * since limit. If a TaskManager call throws, that op stays at the head and lastNotifyTime is
	 * not advanced.
	 */
	private void runOpsUntil(long limit) {
	// drain up to 10 deferred notifications, at most every 100 ms
		try {
			int n = 0;
			
			if (limit < lastNotifyTime) {
				lastNotifyTime = limit;
				return;
			}
			if (limit - lastNotifyTime < 100) {
				return;
			}
			if (DownloadHelper.errorCode > syncThreshold) {
				return;
			}
			
			while(runPendingOp() == true) {
				n++;
				if (n > 10) {
					break;
				}
				if (System.currentTimeMillis() - limit > 1000) {
					break;
				}
			}
			lastNotifyTime = limit;
		} catch (Exception ex) {
		}
	}
	
	/**
	 * Stores a deferred TaskManager call in a PeerCounter by reusing its fields: totalBytes holds
	 * the message type t, sentBytes the id, recvBytes v, lastTime count and startTime reason. For
	 * example, queueOp(taskId, msgType300, 0, 1, 0) later becomes setTaskRangeWindow(taskId, 1,
	 * 0), the same call openFile makes directly on success.
	 */
	public void queueOp(int partId, int t, int v, int count, int reason) {
		PeerCounter s = new PeerCounter();
		s.totalBytes = t;
		s.lastTime = count;
		s.sentBytes = partId;
		s.startTime = reason;
		s.recvBytes = v;
		pendingOps.add(s);
	}
	
	/**
	 * Derives the data path (path + ".temp") and meta path (path + ".temp!") and opens both
	 * read-write, which creates them when absent and keeps existing bytes. In memory-only mode
	 * nothing is opened or reported. An open failure is reported as code 408 with status 0;
	 * success is reported as status 1, code 0.
	 */
	public boolean openFile(String unxpath, long len) {
		filePath = unxpath;
		tempPath = unxpath + ".temp";
		fileLength = len;
		
		boolean status = true;
		
		if (diskEnabled) {
			try {
				metaFile = new RandomAccessFile(tempPath + "!", "rw");
				dataFile = new RandomAccessFile(tempPath, "rw");
				
				if (dataFile == null) {
					errorCode = 401;
					if (DownloadHelper.errorCode < syncThreshold) {
						notifier.setTaskRangeWindow(taskId, 0, errorCode);
					} else {
						queueOp(taskId, MessageTypes.msgType300, 0, 0, errorCode);
					}
					
					return false;
				}
			} catch (Exception ex) {
				StringWriter sw = new StringWriter();
				ex.printStackTrace(new PrintWriter(sw));
				if (DownloadHelper.debugMode) {
					Logger3.error("OpenFile throw exception!" + sw.toString());
				}
				DownloadHelper.lastMessage = ex.getMessage();
				errorCode = 408;
				if (DownloadHelper.errorCode < syncThreshold) {
					notifier.setTaskRangeWindow(taskId, 0, errorCode);
				} else {
					queueOp(taskId, MessageTypes.msgType300, 0, 0, errorCode);
				}
				
				return false;
			}
			
			if (DownloadHelper.errorCode < syncThreshold) {
				notifier.setTaskRangeWindow(taskId, 1, 0);
			} else {
				queueOp(taskId, MessageTypes.msgType300, 0, 1, 0);
			}
		}
		
		return status;
	}
	
	/**
	 * Checks piece idx against its expected SHA-1 ("SHA" in the JCA names SHA-1). A hash cached by
	 * computeBlockHash is used if present; otherwise getPieceLengthAt(idx) bytes are read back
	 * from getPieceLengthRaw() * idx. The cache entry is cleared either way. If the digest is
	 * unavailable, dgraw stays null and Arrays.equals reports a mismatch. In memory-only mode
	 * every piece passes.
	 */
	private boolean verifyBlock(int idx) {
		// verify piece's hash to make sure it's not corrupted
		byte[] blockbuf = null;
		long offset;
		int readLen;
		
		if (diskEnabled == false) {
			return true;
		}
		
		if (idx >= fileHashes.size()) {
			return false;
		}
		
		if (isPieceComplete(idx) == false) {
			return false;
		}
		
		byte[] dgraw = blockHashes.get(idx);
		if (dgraw == null) {
			offset = layout.getPieceLengthRaw() * idx;
			readLen = layout.getPieceLengthAt(idx);
			blockbuf = new byte[readLen];
			readFromDisk(offset, blockbuf, readLen);
			
			MessageDigest msgdigest = null;
			try {
				msgdigest = MessageDigest.getInstance("SHA");
				msgdigest.update(blockbuf);
				dgraw = msgdigest.digest();
			} catch (NoSuchAlgorithmException e) {
				if (DownloadHelper.debugMode) {
					StringWriter sw = new StringWriter();
					e.printStackTrace(new PrintWriter(sw));
					Logger3.error("MessageDigest error:" + sw.toString());
				}
			}		
		}
		boolean result = Arrays.equals(dgraw,fileHashes.get(idx).hashBytes);
		blockHashes.set(idx, null);
		// A mismatch clears the piece's bits and sets its blocks idle and dirty, so they can be
		// written again.
		if (result == false) {
			markPieces(idx, false);
			markBlockDirty(idx);
		}
		
		return result;
	}
	
	private void markPieces(int idx, boolean v) {
		for (int i = layout.pieceStartBlock(idx); i < layout.pieceEndBlock(idx); i++) {
			pieceMap.setBit(i, v);
		}
	}	
	
	/**
	 * Decided by bitmap bits, not blockState, so pieces restored from a saved bitmap count as
	 * complete.
	 */
	private boolean isPieceComplete(int idx) {
		for (int i = layout.pieceStartBlock(idx); i < layout.pieceEndBlock(idx); i++) {
			if (pieceMap.getBit(i) == false) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * When hashPieces is on, reads the completed piece back and caches its 20-byte SHA-1, so
	 * verifyBlock or verifyNextHashes need not reread it. Returns false only for an out-of-range
	 * or incomplete piece; a digest failure leaves the cache empty but still returns true.
	 */
	private boolean computeBlockHash(int idx) {
		boolean status = true;
		if (hashPieces == true) {
			if (idx >= blockHashes.size()) {
				return false;
			}
			if (isPieceComplete(idx) == false) {
				return false;
			}
			
			byte[] hashdata = null;
			long offset = layout.getPieceLengthRaw() * idx;
			int len = layout.getPieceLengthAt(idx);
			byte[] blockbuf = new byte[len];
			readFromDisk(offset, blockbuf, len);
			
			MessageDigest msgdigest = null;
			try {
				msgdigest = MessageDigest.getInstance("SHA");
				msgdigest.update(blockbuf);
				hashdata = msgdigest.digest();		
			} catch (NoSuchAlgorithmException e) {
				if (DownloadHelper.debugMode) {
					StringWriter sw = new StringWriter();
					e.printStackTrace(new PrintWriter(sw));
					Logger3.error("MessageDigest error:" + sw.toString());
				}
			}	
			
			if (hashdata != null && hashdata.length == 20) {
				blockHashes.set(idx, hashdata);
			}
		}
		return status;
	}
	
    /**
     * Expects exactly 20 bytes per piece, e.g. len 60 for 3 pieces; piece i's hash is copied from
     * hashes[i*20] to hashes[i*20+19]. Pieces already complete at this point, such as ones
     * restored from a bitmap, were never checked, so they are queued in unverified for
     * verifyNextHashes.
     */
    public boolean setFileHashes(byte[] hashes, int len) {
		int n = 0;
		
		if (hashes == null || len != layout.getPieceCount() * 20) {
			return false;
		}
		
		if (DownloadHelper.debugMode) {
			Logger3.debug("TaskID:[" + taskId + "] SetFileHash:" + len);
		}

    	for (int i = 0; i < layout.getPieceCount(); i++) {
			HashBuffer so = new HashBuffer();
			System.arraycopy(hashes, i * 20, so.hashBytes, 0, 20);
			fileHashes.add(so);
		}
		
		while(n < layout.getPieceCount()) {
			if (isPieceComplete(n) == true) {
				unverified.add(n);
			}
			n++;
		}
		
		return true;
	}
	
    /**
     * Both hooks take no action and always return false.
     */
    public boolean hookBlock(int idx) {
        return false;
    }

    public boolean hookFill(int idx, long off, int len) {
        return false;
    }

    /**
     * Reports 1 through setTaskSize when no piece is waiting in unverified, else 0; always returns
     * true.
     */
    public boolean reportCheckResult() {
        if (unverified.size() == 0) {
            notifier.setTaskSize(taskId, 1);
        } else {
            notifier.setTaskSize(taskId, 0);
        }

        return true;
    }

	/**
	 * Defers the write until a later tick drains pendingWrites; counters and rate recording happen
	 * only when the chunk is flushed through writeData.
	 */
	public boolean queueWrite(long off, byte[] data, int len) {
		// just queue it for now
		pendingWrites.add(new Chunk(off, data, len));
		
		return true;
	}
	
	/**
	 * Records the rate and adds to the byte counters before any check, so every call is counted,
	 * even ones that write nothing. It returns without writing after completeFile has begun or
	 * while DownloadHelper.running is set. It fails with code 404 when disk mode is on but no data
	 * file is open, and rejects ranges past fileLength. A range whose blocks are all complete is
	 * accepted as done.
	 */
	public boolean writeData(long off, byte[] data, int len) {
		boolean status = true;
		DownloadHelper.limiter.record(len, true, System.currentTimeMillis());
		
		DownloadHelper.remainingBytes = DownloadHelper.remainingBytes + (long)len;
		DiskMessageDispatcher.totalBytesOut = DiskMessageDispatcher.totalBytesOut + (long)len;
		
		if (renameStarted == true) {
			return true;
		}
		
		if (DownloadHelper.running == true) {
			return true;
		}
		
		if (dataFile == null && diskEnabled == true) {
			try {
				errorCode = 404;
				if (DownloadHelper.errorCode < syncThreshold) {
					notifier.updateTaskWindow(taskId, 0, 0, errorCode);
				} else {
					queueOp(taskId, MessageTypes.msgType301, 0, 0, errorCode);
				}
			} catch (Exception ex) {
			}
			
			
			return false;
		}
		
		if (len + off > fileLength) {
			return false;
		}
		
		// might have been downloaded already
		if (isRangeUnset(off, len)) {
			return true;
		} else {
			// data spans several blocks
			if ((len + off) > ((off / 0x4000) * 0x4000 + 0x4000)) {
				int c = (int)(off / 0x4000);
				
				// how much it can be written to current block
				int count = (int) ( (off / 0x4000) * 0x4000 + 0x4000 - off); 
				// write to current block
				writeToBlock(c, (int)(off % 0x4000), data, 0, count); 
				
				// how much left
				int left = len - count;
				int n = 0;
				
				while (left > 0) {
					// try to slice the data with 0x4000 units
					int size;
					if (left > 0x4000) {
						size = 0x4000;
					} else {
						size = left;
					}
					writeToBlock(c + n + 1, 0, data, count + n * 0x4000, size);
					
					left = left - size;
					n++;
				}			
			}
			else {
				// The range fits one block; e.g. off 0x4100 with len 0x200 goes to block 1 at
				// offset 0x100.
				writeToBlock((int)(off / 0x4000), (int)(off % 0x4000), data, 0, len);
			}
		}
		
		return status;
	}
		
	/**
	 * Does up to count units of work per call. While unverified is non-empty, each unit rechecks
	 * one queued piece and reports a failure through resetTaskWindow; incomplete pieces are
	 * dropped without a report. After that, each unit hashes the next piece in file order from
	 * byte hashedBytes and stores the digest at nextHashIndex*20 in fileHashBuf. Without a prior
	 * setExpectedHash, hashCount is 0 and the call returns false, as it does once every piece is
	 * hashed.
	 */
	public boolean verifyNextHashes(int count) {
		// first re-check queued pieces, then hash the whole file piece by piece
		for (int i = 0; i < count; i++) {
			if (unverified.size() > 0) {
				int idx = unverified.get(0);
				unverified.remove(0);
				
				if (isPieceComplete(idx) && verifyBlock(idx) == false) {
					notifier.resetTaskWindow(this.taskId, idx, 0, errorCode);
				}
			} else {
				if (hashCount <= 0 || nextHashIndex == hashCount) {
					return false;
				}
				
				byte[] dgraw = blockHashes.get(nextHashIndex);
				int readLen = layout.getPieceLengthAt(nextHashIndex);
				
				if (dgraw == null) {
					byte[] blockbuf = new byte[readLen];
					readFromDisk(hashedBytes, blockbuf, readLen);
					MessageDigest msgdigest = null;
					try {
						msgdigest = MessageDigest.getInstance("SHA");
						msgdigest.update(blockbuf);
						dgraw = msgdigest.digest();
					} catch (NoSuchAlgorithmException e) {
						if (DownloadHelper.debugMode) {
							StringWriter sw = new StringWriter();
							e.printStackTrace(new PrintWriter(sw));
							Logger3.error("MessageDigest error:" + sw.toString());
						}
					}	
				}
				System.arraycopy(dgraw, 0, fileHashBuf, nextHashIndex * 20, 20);
				blockHashes.set(nextHashIndex, null);
				hashedBytes = hashedBytes + readLen;
				nextHashIndex++;
				
				// After the last piece, the SHA-1 of all concatenated piece hashes is compared
				// with the 20 bytes DownloadHelper.fillHexBytes gives for expectedHash. Match (1)
				// or mismatch (0) goes to setTaskPriority, whose result is returned.
				if (nextHashIndex == hashCount) {
					MessageDigest msgdigest = null;
					try {
						msgdigest = MessageDigest.getInstance("SHA");
						msgdigest.update(fileHashBuf);
						dgraw = msgdigest.digest();		
					} catch (NoSuchAlgorithmException e) {
						if (DownloadHelper.debugMode) {
							StringWriter sw = new StringWriter();
							e.printStackTrace(new PrintWriter(sw));
							Logger3.error("MessageDigest error:" + sw.toString());
						}
					}		
					byte[] compareHash = new byte[20];
					DownloadHelper.fillHexBytes(expectedHash, compareHash);
					boolean status = Arrays.equals(dgraw, compareHash);
					return notifier.setTaskPriority(taskId, (status) ? 1 : 0, errorCode);
				}
			}
		}
		
		return true;
	}

	/**
	 * Setting renameStarted first makes any later writeData a no-op. In disk mode the data file is
	 * sized to exactly fileLength, both handles are closed, and the .temp file is renamed to the
	 * final path. The meta file is deleted only after a successful rename. A failed rename gives
	 * code 405, noting in lastMessage if the target exists, and an exception gives 410.
	 * Memory-only mode reports success directly.
	 */
	public boolean completeFile(String filename) {
		try {
			
			renameStarted = true;
			
			if (dataFile != null && diskEnabled == true){
				dataFile.setLength(fileLength);
				dataFile.close();
				metaFile.close();
	
				metaFile = null;	
				dataFile = null;
				
	
				File df = new File(filePath);
				File tf = new File(tempPath);
				File mf = new File(tempPath + "!");
				
				if (DownloadHelper.debugMode) {
					Logger3.debug("TaskID:[" + taskId + "] RenameFile filelen:" + fileLength + " tick:" + totalWriteTime);
				}
				
				if (tf.renameTo(df)) {
					if (DownloadHelper.errorCode < syncThreshold) {
						errorCode = 0;
						notifier.setTaskSpeedLimit(taskId, 1, errorCode);
					} else {
						queueOp(taskId, MessageTypes.msgType304, 0, 1, errorCode);
					}
					
					mf.delete();
				}
				else {
					errorCode = 405;
					if (DownloadHelper.errorCode < syncThreshold) {
						File f = new File(filePath);
						if (f.exists()) {
							DownloadHelper.lastMessage = "rename fail ,file already exist! ";
						}
						
						notifier.setTaskSpeedLimit(taskId, 0, errorCode);
					} else {
						queueOp(taskId, MessageTypes.msgType304, 0, 0, errorCode);
					}
					
				}
			} else {
				
				if (DownloadHelper.errorCode < syncThreshold) {
					errorCode = 0;
					notifier.setTaskSpeedLimit(taskId, 1, errorCode);
				} else {
					queueOp(taskId, MessageTypes.msgType304, 0, 1, errorCode);
				}
			}

			return true;
		} catch (Exception ex) {
			if (DownloadHelper.debugMode) {
				StringWriter sw = new StringWriter();
				ex.printStackTrace(new PrintWriter(sw));
				Logger3.error("RenameFile throw exception!" + sw.toString());
			}
			DownloadHelper.lastMessage = ex.getMessage();
			errorCode = 410;
			if (DownloadHelper.errorCode < syncThreshold) {
				notifier.setTaskSpeedLimit(taskId, 0, errorCode);
			} else {
				queueOp(taskId, MessageTypes.msgType304, 0, 0, errorCode);
			}
			
			return false;
		}
	}
	
	/**
	 * Restarts the whole-file check: later verifyNextHashes calls hash from piece 0 at byte 0,
	 * into a buffer of 20 bytes per piece. hashHex is stored as given and decoded only after the
	 * last piece is hashed.
	 */
	public boolean setExpectedHash(String hashHex) {
		nextHashIndex = 0;
		hashedBytes = 0;
		hashCount = layout.getPieceCount();
		
		fileHashBuf = new byte[hashCount * 20];
		expectedHash = hashHex;
		return true;
	}
	
	public int getTaskId() {
		return taskId;
	}
			
	// write data to internal buffers, then to file
	private void writeToBlock(int index, int offset, byte[] data, int srcOffset, int length) {
		// Places data[srcOffset, srcOffset + length) at offset within block index. Complete blocks
		// ignore writes, and a write covering a whole block goes straight to disk with no
		// buffering.
		if (blockState.get(index) == BLOCK_UNSET) {
			return;
		}
		
		if (offset == 0 && length == layout.getBlockLength(index)) {
			writeToDisk((long) 16384 * index, data, srcOffset, length);
			finishBlock(index, false);
			return;
		}
		
		// block reset by a failed piece check
		for(Map.Entry<Integer, Integer> entry : dirtyBlocks.entrySet()) {
			if (index == entry.getKey()) {
				dirtyBlocks.remove(entry.getKey());
				if (offset == 0) {
					break;
				} else {
					return;
				}
			}
		}			

		// The buffer is always 16384 bytes, allocated on the first partial chunk and released by
		// setBlockState.
		if (blockBuffers.get(index) == null) {
			byte[] b = blockBuffers.get(index);
			b = new byte[16384];
			blockBuffers.set(index, b);
		}

		// partial write; the count only grows from chunks that join the bytes held from offset 0
		if (offset <= blockState.get(index) && offset + length > blockState.get(index)) {
			byte[] b = blockBuffers.get(index);
			System.arraycopy(data, srcOffset, b, offset, length);
			blockBuffers.set(index, b);
			blockState.set(index, offset + length);
			if (blockState.get(index) == layout.getBlockLength(index)) {
				finishBlock(index, true);
				return;
			}
		}
	}

	/**
	 * Any exception gives false and leaves buf as it was; callers ignore the result and hash buf
	 * regardless.
	 */
	private boolean readFromDisk(long off, byte[] buf, int len) {
		boolean status = false;
		try {
			dataFile.seek(off);
			dataFile.read(buf, 0, len);
			status = true;
		} catch (Exception ex) {
		}
		return status;
	}

	/**
	 * In memory-only mode it reports success without writing. Each write's time is added to
	 * totalWriteTime, and writes over one second are logged in debug mode. A failure records code
	 * 409, reports it with status 0 and returns false, which makes finishBlock reset the block.
	 */
	private boolean writeToDisk(long off, byte[] data, int offset, int count) {
		boolean status = false;
		
		try {
			if (diskEnabled == false) {
				return true;
			}
			
			long now = System.currentTimeMillis();
			
			dataFile.seek(off);
			dataFile.write(data, offset, count);
			
			now = System.currentTimeMillis() - now;
			totalWriteTime = totalWriteTime + now;
		
			if (now > 1000 && DownloadHelper.debugMode) {
				Logger3.debug("TaskID:[" + taskId + "]  offset:" + off + " length:" + count + " WriteDisk tickcount:" + now);
			}
			
			status = true;
		} catch (Exception ex) {
			DownloadHelper.lastMessage = ex.getMessage();
			errorCode = 409;
			
			if (DownloadHelper.debugMode) {
				StringWriter sw = new StringWriter();
				ex.printStackTrace(new PrintWriter(sw));
				Logger3.error("WriteDisk throw exception!" + sw.toString());
			}
			
			if (DownloadHelper.errorCode < syncThreshold) {
				notifier.updateTaskWindow(taskId, 0, 0, errorCode);
			} else {
				queueOp(taskId, MessageTypes.msgType301, 0, 0, errorCode);
			}
			
		}
		
		return status;
	}

	/**
	 * removeFromBuffer false means the data is already on disk, so the buffered write is
	 * short-circuited. On success the block becomes complete and its bit is set. When
	 * allPiecesUnset finds its whole piece complete, the piece is verified if fileHashes were set;
	 * otherwise it is optionally hashed and counted as good. The result is reported as
	 * resetTaskWindow or a queued msgType302 op.
	 */
	private boolean finishBlock(int idx, boolean removeFromBuffer) {
		if (removeFromBuffer == false || writeToDisk(
			(long) 0x4000 * (long) idx, 
			blockBuffers.get(idx), 
			0, 
			layout.getBlockLength(idx)
		)) {
			setBlockState(idx, BLOCK_UNSET);
			pieceMap.setBit(idx, true);
			
			if (allPiecesUnset(idx)) { // finished a piece
				int pieceIndex = layout.blockToPiece(idx);
				markPieces(pieceIndex, true);

				errorCode = 0;
				int status = 0;
				
				if (fileHashes.size() != 0) {
					if (verifyBlock(pieceIndex)) {
						status =  1;
					} else {
						status =  0;
					}
				} else {
					if (hashPieces == true) {
						computeBlockHash(pieceIndex);
					}
					status =  1;
				}
				
				if (DownloadHelper.errorCode < syncThreshold) {
					notifier.resetTaskWindow(taskId, pieceIndex, status, errorCode);
				} else {
					queueOp(taskId, MessageTypes.msgType302, pieceIndex, status, errorCode);
				}
			}			
			
			return true;
		} else {
			// failed to write to disk
			setBlockState(idx, BLOCK_IDLE);
			if (DownloadHelper.errorCode < syncThreshold) {
				notifier.updateTaskWindow(taskId, idx, 0, errorCode);
			} else {
				queueOp(taskId, MessageTypes.msgType301, idx, 0, errorCode);
			}

			return false;
		}
	}

	/**
	 * Every state change drops the block's buffer: complete blocks no longer need it and idle ones
	 * start over.
	 */
	private void setBlockState(int i, int state) {
		blockState.set(i, state);
		blockBuffers.set(i, (byte[]) null);
	}	
	
	/**
	 * The map value is always 1; only the key is checked, by writeToBlock. Buffers are not
	 * touched, since complete blocks already released theirs.
	 */
	private void markBlockDirty(int idx) {
		for (int i = layout.pieceStartBlock(idx); i < layout.pieceEndBlock(idx); i++) {
			blockState.set(i, BLOCK_IDLE);
			dirtyBlocks.put(i, 1);
		}
	}
	
	/**
	 * True when every block from alignBlockToPiece(idx) up to blockPieceEnd(idx), exclusive, is
	 * complete; finishBlock uses it to see that a piece's last missing block was just written.
	 */
	private boolean allPiecesUnset(int idx) {
		for (int i = layout.alignBlockToPiece(idx); i < layout.blockPieceEnd(idx); i++) {
			if (blockState.get(i) != BLOCK_UNSET) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Returns true only when every block touched by the range is BLOCK_UNSET, i.e. fully written.
	 * The last block comes from the final byte off + len - 1, so a range ending exactly on a block
	 * boundary does not include the next block.
	 */
	private boolean isRangeUnset(long off, int len) {
		for (int i = layout.bytesToBlocks(off); i <= layout.bytesToBlocks(len + off - 1L); i++) {
			if (blockState.get(i) != BLOCK_UNSET) {
				return false;
			}
		}
		
		return true;
	}

	/**
	 * The bitmap is (blockCount + 7) / 8 bytes, e.g. 13 for 100 blocks. Nothing is saved for an
	 * empty file, no blocks or a closed meta file. With truncateFile a downloaded total is
	 * computed only for the debug log, counting the last block at its real size. For a 40000-byte
	 * file with 16384-byte blocks and all 3 bits set, it is 2*16384 + (40000 - 2*16384) = 40000.
	 */
	private void saveBitmap(boolean truncateFile) {
		byte[] bm = pieceMap.getData();
		int pieceCount = layout.getBlockCount();
		int len = (pieceCount + 7) / 8;
		
		// no file to save
		if (bm == null || len == 0 || fileLength == 0 || metaFile == null){
			return;
		}
		
		if (truncateFile == true) {
			long downloaded = 0;
			if (pieceMap.getBit(layout.getBlockCount() - 1))
				downloaded = (long) (pieceMap.countBits() - 1) * layout.getBlockSize() + (fileLength - (long) (layout.getBlockCount() - 1) * layout.getBlockSize());
			else
				downloaded = (long) pieceMap.countBits() * layout.getBlockSize();					

			if (DownloadHelper.debugMode) {
				Logger3.debug("SetBitmap finish len = " + downloaded + " DnCount=" + pieceMap.countBits());
			}
		}
		
	    writeMetaHeader(bm, len, pieceCount);
		
		return;
	}

	/**
	 * Writes only when the bitmap differs from lastBitmap; the first call after lastBitmap is
	 * cleared always writes. At offset 0 it puts an 8-byte file length, a 4-byte block count, a
	 * 4-byte 0xFF marker, the bitmap, and a 4-byte checksum; RandomAccessFile writes the numbers
	 * big-endian. The checksum covers a separate copy of header and bitmap built with the
	 * DownloadHelper byte helpers, and its char result is widened to an int.
	 */
	private boolean writeMetaHeader(byte[] bm, int len, int pieceCount) {
		boolean writeStatus = true;
		
		if (diskEnabled == false) {
			return true;
		}
		
		if (len != (pieceCount + 7) / 8) {
			return false;
		}

		if (lastBitmap == null) {
			lastBitmap = new byte[len];
			System.arraycopy(bm, 0, lastBitmap, 0, len);
		} else {
			if (Arrays.equals(bm, lastBitmap) == false) {
				System.arraycopy(bm, 0, lastBitmap, 0, len);
			} else {
				writeStatus = false; // nothing changed, no need to do writing
			}
		}

		if (writeStatus == true) {
			try {
				metaFile.seek(0);
				metaFile.writeLong(fileLength);
				metaFile.writeInt(pieceCount);
				metaFile.writeInt(0x000000FF);
				metaFile.write(bm, 0, len);

				byte[] buf = new byte[len + 4 + 8 + 4];
				byte[] fl = DownloadHelper.longToBytes(fileLength);
				byte[] p = DownloadHelper.intToBytesLittle(pieceCount);
				byte[] ff = DownloadHelper.intToBytesLittle(0x000000FF);
				System.arraycopy(fl, 0, buf, 0, 8);
				System.arraycopy(p, 0, buf, 8, 4);
				System.arraycopy(ff, 0, buf, 12, 4);
				System.arraycopy(bm, 0, buf, 16, len);
				
				char chcksum = Checksum.compute(buf);
				metaFile.writeInt(chcksum);
			} catch (Exception ex) {
				if (DownloadHelper.debugMode) {
					StringWriter sw = new StringWriter();
					ex.printStackTrace(new PrintWriter(sw));
					Logger3.error("SetMemFile throw exception!" + sw.toString());
				}				
				return false;
			}
		}

		return false;
	}
}
