/*
 * Tracks which 16384-byte blocks of one download are free, claimed by a source or done, and hands
 * out byte ranges to two kinds of source: mode-2 tasks (added by addSimpleTask) that take absolute
 * byte ranges and mode-1 tasks (added by addP2pTask) that take single blocks addressed by piece
 * and offset. The total length must be set once, through initWithLength or loadTorrentInfo, before
 * ranges can be chosen, because applyLength sizes the bitfield and the per-block owner list.
 * Callers alternate an assign call (assignSliceRange or assignSliceIndex) with progress reports
 * (updateRange or updateSliceBytes). Those reports move blocks to done and add to the byte
 * counters that getDownloadedTotal and isComplete read. Failures leave a numeric code in errorCode
 * for getErrorCode.
 */
package unnamed;

import com.qihoo.pdown.taskmgr.eAction;
import com.qihoo.pdown.taskmgr.eP2pType;
import com.qihoo.pdown.taskmgr.eSliceAlgorithm;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class SliceTask {
	private boolean loaded;
	TorrentMeta torrentInfo;
	private int errorCode;
	/**
	 * Set only when a loaded torrent's length disagrees with the length already applied; while
	 * true, initWithLength, assignSliceRange, updateRange and the bitfield accessors refuse to
	 * work until restart() clears it.
	 */
	private boolean failed;
	private long totalLength;
	private long restoreLength;
	private long skippedBytes;
	private long duplicateWritten;
	private long duplicateBytes;
	private long totalReceived;
	private long totalWritten;
	private long tcpReceived;
	private long tcpDuplicate;
	private long udpReceived;
	private long udpDuplicate;
	private long otherReceived;
	private long otherDuplicate;
	private long extraBytes1;
	private long extraBytes2;
	private SizeLayout sliceInfo = new SizeLayout();
	private BitVector bitfield = new BitVector();
	private int sliceMode = 1;
	/**
	 * One entry per block: 0 means free, -1 means done, and a positive value is the id of the task
	 * that currently claims the block.
	 */
	Vector<Integer> sliceOwners = new Vector<Integer>();
	/**
	 * One RangeTracker per distinct (url, threadCount) pair, created lazily by getConnection; it
	 * remembers which blocks that connection was given or has seen, so the same block is not
	 * handed to it twice.
	 */
	Vector<RangeTracker> ownerSets = new Vector<RangeTracker>();
	/**
	 * Keys are piece indexes released by skipSlice; canWriteSlice consults it and drops the entry
	 * once a block-aligned write for that piece arrives.
	 */
	Map<Integer, Integer> completedSlices = new HashMap<Integer, Integer>();
	Map<Integer, ProgressTracker> tasks = new HashMap<Integer, ProgressTracker>();
	private int simpleTaskCount;
	private int p2pTaskCount;
	/**
	 * Highest block index the backward p2p scan starts from; findLastFreeSlice lowers it past done
	 * blocks and skipSlice or updateEndGameWindow can raise or reset it.
	 */
	private int lastFreeSlice;
	private int sliceOffset;
	private int minFreeSlices;
	private int slicesPerTask;
	private int bufferMb;
	private int endGameSlices;
	/**
	 * Byte limit of the window that chooseSlice and the p2p end-game search may pick from;
	 * endGameSlices is the same limit rounded up to whole 16384-byte blocks.
	 */
	private long endGameLimit;
	private boolean endGameDisabled;
	Vector<Integer> pendingSlices = new Vector<Integer>();
	private int taskId;

	public SliceTask(int taskId) {
		this.taskId = taskId;
		this.resetState();
	}

	/**
	 * Clears owners, bitfield, tasks and skipped pieces and resets every counter, which also lets
	 * a new length be applied; the connection trackers in ownerSets are kept, and stop() is what
	 * clears them.
	 */
	public boolean restart() {
		this.sliceOwners.clear();
		this.bitfield = new BitVector();
		this.tasks.clear();
		this.completedSlices.clear();
		this.resetState();
		return true;
	}

	/**
	 * Clearing loaded allows loadTorrentInfo to run again; cancelAllTasks then drops every task
	 * and zeroes both task counters.
	 */
	public void stop() {
		this.loaded = false;
		this.ownerSets.clear();
		this.cancelAllTasks();
	}

	public int getErrorCode() {
		return this.errorCode;
	}

	/**
	 * Refused once a length mismatch has marked the task failed; otherwise applyLength accepts a
	 * non-zero length only when none is set yet.
	 */
	public boolean initWithLength(long length) {
		return !this.failed && this.applyLength(length);
	}

	public void setSliceMode(int mode) {
		this.sliceMode = mode;
	}

	public void setMinFreeSlices(int value) {
		// Values below 2 are raised to 2, so a free run owned by another task must be longer than
		// two blocks before chooseSlice will split it.
		this.minFreeSlices = value <= 2 ? 2 : value;
	}

	public void setParallelism(int value) {
		// Zero becomes 1; findLastFreeSlice multiplies this by the p2p task count.
		this.slicesPerTask = value == 0 ? 1 : value;
	}

	/**
	 * Parses torrent data, checks it against the 20-byte info hash written from hexHash, then
	 * either checks the torrent's length against an already applied length or applies it. Only a
	 * length mismatch sets failed; a parse or hash failure just discards torrentInfo and records
	 * 305.
	 */
	public boolean loadTorrentInfo(byte[] data, int offset, String hexHash) {
		boolean result = false;
		if (this.loaded) {
			this.errorCode = 306;
		} else {
			this.torrentInfo = new TorrentMeta();
			if (this.torrentInfo == null) {
				this.errorCode = 303;
			} else if (!this.torrentInfo.loadTorrent(data, offset)) {
				this.errorCode = 305;
				this.torrentInfo = null;
			} else {
				byte[] hash = new byte[20];
				DownloadHelper.fillHexBytes(hexHash, hash);
				if (!this.torrentInfo.verifyInfoHash(hash)) {
					this.errorCode = 305;
					this.torrentInfo = null;
				} else {
					// A length already set through initWithLength must agree with the torrent; a
					// mismatch is the one path here that marks the whole task failed.
					if (this.totalLength != 0L) {
						if (this.torrentInfo.getTotalLength() != this.totalLength) {
							this.errorCode = 301;
							this.failed = true;
							this.torrentInfo = null;
							return result;
						}
					} else {
						this.applyLength(this.torrentInfo.getTotalLength());
					}

					this.loaded = true;
					result = true;
				}
			}
		}

		return result;
	}

	/**
	 * Registers a mode-2 task sized to the current total length, which may still be 0 if no length
	 * is known yet; a duplicate id records 307 and is not added.
	 */
	public boolean addSimpleTask(int id, String url, int threadCount) {
		boolean result;
		if (this.findTask(id) != null) {
			this.errorCode = 307;
			result = false;
		} else {
			ProgressTracker task = new ProgressTracker(id, 2, url, threadCount, this.totalLength);
			this.tasks.put(id, task);
			++this.simpleTaskCount;
			result = true;
		}

		return result;
	}

	/**
	 * Same as addSimpleTask but for mode 1, also storing protocol and priority; when data is given
	 * it is written to the new task right away.
	 */
	public boolean addP2pTask(int id, String url, int threadCount,
			byte[] data, int offset, eP2pType protocol, int priority) {
		boolean result = true;
		if (this.findTask(id) != null) {
			this.errorCode = 307;
			result = false;
		} else {
			ProgressTracker task = new ProgressTracker(id, 1, url,
					threadCount, this.totalLength);
			task.setProtocol(protocol);
			task.setPriority(priority);
			if (data != null) {
				task.writeData(data, offset);
			}

			this.tasks.put(id, task);
			++this.p2pTaskCount;
		}

		return result;
	}

	/**
	 * Once the total length is known, the buffer length must equal the piece bitfield length from
	 * the layout, otherwise 311 is recorded and nothing is written.
	 */
	public boolean writeSlice(int id, byte[] data, int length) {
		boolean result = false;
		if (this.totalLength != 0L
				&& length != this.sliceInfo.getPieceBitfieldLength()) {
			this.errorCode = 311;
		} else {
			ProgressTracker task = this.findTask(id);
			if (task == null) {
				this.errorCode = 308;
			} else {
				result = task.writeData(data, length);
			}
		}

		return result;
	}

	public boolean setSliceState(int id, int value) {
		ProgressTracker task = this.findTask(id);
		boolean result;
		if (task == null) {
			this.errorCode = 308;
			result = false;
		} else {
			result = task.reserve(value);
		}

		return result;
	}

	public ProgressTracker getTask(int index) {
		return this.findTask(index);
	}

	/**
	 * Decrements the counter matching the task's mode, so simpleTaskCount and p2pTaskCount stay
	 * equal to the number of tasks of each mode in the map.
	 */
	public boolean removeTask(int id) {
		ProgressTracker task = this.tasks.get(Integer.valueOf(id));
		boolean result;
		if (task == null) {
			result = false;
		} else {
			if (task.getMode() == 2) {
				--this.simpleTaskCount;
			} else {
				--this.p2pTaskCount;
			}

			this.tasks.remove(Integer.valueOf(id));
			result = true;
		}

		return result;
	}

	/**
	 * len counts done bytes for the debug log only; the last block may be short. For example, with
	 * totalLength 100000, a 16384-byte block size and 7 blocks, the last block holds 100000 -
	 * 6*16384 = 1696 bytes, so three set bits including the last give 2*16384 + 1696 = 34464.
	 */
	public boolean cancelAllTasks() {
		long len;
		if (this.bitfield.getBit(this.sliceInfo.getBlockCount() - 1)) {
			len = (this.bitfield.countBits() - 1)
					* this.sliceInfo.getBlockSize();
			len += this.totalLength
					- (this.sliceInfo.getBlockCount() - 1)
					* this.sliceInfo.getBlockSize();
		} else {
			len = this.bitfield.countBits() * this.sliceInfo.getBlockSize();
		}

		if (DownloadHelper.debugMode) {
			Logger3.debug("CancelAllCID finish len = " + len);
		}

		this.simpleTaskCount = 0;
		this.p2pTaskCount = 0;
		this.tasks.clear();
		return true;
	}

	/**
	 * On success starts[0] and ends[0] hold the chosen byte range for a mode-2 task; the end-game
	 * window is refreshed first so the choice honours the current limit.
	 */
	public boolean assignSliceRange(int id, long[] starts, long[] ends) {
		boolean result = false;
		if (this.failed) {
			this.errorCode = 301;
		} else {
			this.updateEndGameWindow();
			if (this.assignSlice(id, starts, ends) != eAction.eActionStop) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * When applyReceived stops, the task's sample covering start..end is removed as well.
	 */
	public boolean updateRange(int id, long start, long end) {
		boolean result = false;
		if (this.failed) {
			this.errorCode = 301;
		} else {
			if (this.applyReceived(id, start, end) != eAction.eActionStop) {
				result = true;
			}

			if (!result) {
				ProgressTracker task = this.findTask(id);
				if (task != null) {
					task.removeSample(start, end);
				}
			}
		}
		return result;
	}

	public boolean assignSliceIndex(int id, int[] pieces, int[] starts,
			int[] ends) {
		this.updateEndGameWindow();
		return this.assignP2pSlice(id, pieces, starts, ends) != eAction.eActionStop;
	}

	/**
	 * The piece-relative offsets are turned into absolute bytes the same way applyP2pReceived
	 * does: with a raw piece length of 262144, piece 3 and offset 16384 give 3*262144 + 16384 =
	 * 802816.
	 */
	public boolean updateSliceBytes(int id, int piece, int startOffset,
			int endOffset) {
		boolean result;
		if (this.applyP2pReceived(id, piece, startOffset, endOffset) == eAction.eActionStop) {
			result = false;
		} else {
			result = true;
		}

		if (!result) {
			ProgressTracker task = this.findTask(id);
			long start = (long) piece * this.sliceInfo.getPieceLengthRaw()
					+ startOffset;
			long end = (long) piece * this.sliceInfo.getPieceLengthRaw() + endOffset;
			if (task != null) {
				task.removeSample(start, end);
			}
		}

		return result;
	}

	/**
	 * Only outside mode 1, and only for files longer than two buffers, the window is set to
	 * downloaded plus restored bytes plus two buffers, rounded down to whole buffers. With
	 * bufferMb 10 and 3 MiB done, (3 + 20) MiB rounds down to 20 MiB = 20971520 bytes, giving 1280
	 * blocks and lastFreeSlice 1279. The window stops moving once it reaches totalLength.
	 */
	public void updateEndGameWindow() {
		if (this.sliceMode != 1
				&& this.totalLength > this.bufferMb * 2L * 1024L * 1024L) {
			long window = (this.getDownloadedTotal()
					+ this.getRestoreLength()
					+ this.bufferMb * 2L * 1024L * 1024L)
					/ (this.bufferMb * 1024L * 1024L)
					* (this.bufferMb * 1024L * 1024L);
			if (this.endGameLimit != window && this.endGameLimit < this.totalLength) {
				this.endGameLimit = window > this.totalLength ? this.totalLength
						: window;
				this.endGameSlices = (int) ((this.endGameLimit + 16384L - 1L) / 16384L);
				if (this.endGameSlices > 1) {
					this.lastFreeSlice = this.endGameSlices - 1;
				}
			}
		}
	}

	/**
	 * Marks every block of piece id as done in both the bitfield and the owner list, so no range
	 * covering it is handed out again.
	 */
	public boolean restoreBitfield(int id) {
		this.setSliceBits(id, true);

		int startBlock = sliceInfo.pieceStartBlock(id);
		int endBlock = sliceInfo.pieceEndBlock(id);
		for (; startBlock < endBlock; startBlock++) {
			sliceOwners.set(startBlock, -1);
		}
		if (DownloadHelper.debugMode) {
			Logger3.debug("old RestoreBitfield:" + taskId + "]   RestoreLen = "
					+ restoreLength + " DnCount = " + bitfield.countBits());
		}
		return true;
	}

	/**
	 * Loads a saved block bitfield whose length must match the layout, derives restoreLength from
	 * it with the same short-last-block rule as cancelAllTasks, and marks every set block as done
	 * in sliceOwners.
	 */
	public boolean restoreFromBytes(byte[] data, int offset, int length) {
		boolean result = false;
		if (this.failed) {
			this.errorCode = 301;
		} else if (this.totalLength == 0L) {
			this.errorCode = 310;
		} else {
			if (data == null) {
				this.errorCode = 302;
			}

			if (length != this.sliceInfo.getBlockBitfieldLength()) {
				this.errorCode = 311;
			} else {
				this.bitfield.setData(data, length);
				if (this.bitfield.getBit(this.sliceInfo.getBlockCount() - 1)) {
					this.restoreLength = (this.bitfield.countBits() - 1)
							* this.sliceInfo.getBlockSize();
					this.restoreLength += this.totalLength
							- (this.sliceInfo.getBlockCount() - 1)
							* this.sliceInfo.getBlockSize();
				} else {
					this.restoreLength = this.bitfield.countBits()
							* this.sliceInfo.getBlockSize();
				}

				if (DownloadHelper.debugMode) {
					Logger3.debug("RestoreBitfield:" + taskId + "]   RestoreLen = "
							+ restoreLength + " DnCount = "
							+ bitfield.countBits());
				}

				for (int i = 0; i < this.sliceInfo.getBlockCount(); ++i) {
					if (this.bitfield.getBit(i)) {
						this.sliceOwners.set(i, -1);
					}
				}
				result = true;
			}
		}
		return result;
	}

	byte[] getPieceHash(int index) {
		return this.torrentInfo == null ? null : this.torrentInfo.getPieceHash(index);
	}

	public long getTotalLength() {
		return this.totalLength;
	}

	public int getBlockSize() {
		return this.sliceInfo.getPieceLength();
	}

	public int getSliceCount() {
		return this.sliceInfo.getPieceCount();
	}

	public long getRestoreLength() {
		return this.restoreLength;
	}

	public void setRestoreLength(long value) {
		this.restoreLength = value;
	}

	/**
	 * Bytes counted from both source kinds, minus duplicates and minus bytes of skipped pieces;
	 * isComplete adds restoreLength to this and compares the sum with totalLength.
	 */
	public long getDownloadedTotal() {
		return this.totalReceived + this.totalWritten
				- this.duplicateWritten - this.duplicateBytes
				- this.skippedBytes;
	}

	public long getNetWritten() {
		return this.totalWritten - this.duplicateWritten;
	}

	public long getNetReceived() {
		return this.totalReceived - this.duplicateBytes;
	}

	/**
	 * Touches every block of the piece even after a setBit failure; the result is false if any
	 * single bit could not be set.
	 */
	public boolean setSliceBits(int index, boolean value) {
		int i = this.sliceInfo.pieceStartBlock(index);
		int end = this.sliceInfo.pieceEndBlock(index);
		boolean ok = true;
		for (; i < end; i++) {
			if (!this.bitfield.setBit(i, value)) {
				ok = false;
			}
		}
		return ok;
	}

	public byte[] getBitfield() {
		return !this.failed && this.totalLength != 0L ? this.bitfield.getData() : null;
	}

	public int getDownloadedCount() {
		return this.bitfield.getLength();
	}

	public boolean setSliceDone(int index) {
		return !this.failed && this.totalLength != 0L ? this
				.setSliceBits(index, true)
				: false;
	}

	/**
	 * Gives up a piece: its bytes move into skippedBytes, its bits and owners are cleared, and
	 * every block of it that a connection had marked is recorded as seen there, so that connection
	 * is not offered it again. A piece already in completedSlices is refused, so a repeat call
	 * cannot count its bytes twice.
	 */
	public boolean skipSlice(int index) {
		boolean result;
		if (this.failed) {
			result = false;
		} else if (this.totalLength == 0L) {
			result = false;
		} else if (this.completedSlices.get(Integer.valueOf(index)) != null) {
			result = false;
		} else {
			this.skippedBytes += this.sliceInfo.getPieceLengthAt(index);
			this.setSliceBits(index, false);
			int start = this.sliceInfo.pieceStartBlock(index);
			int end = this.sliceInfo.pieceEndBlock(index);

			for (int i = start; i < end; ++i) {
				this.sliceOwners.set(i, 0);
			}

			this.completedSlices.put(Integer.valueOf(index), 1);
			for (Map.Entry<Integer, ProgressTracker> entry : this.tasks
					.entrySet()) {
				ProgressTracker value = entry.getValue();
				RangeTracker range = this.getConnection(
						value.getUrl(), value.getThreadCount());

				for (int i1 = start; i1 < end; ++i1) {
					if (range.isMarked(i1)) {
						range.addSeen(i1);
					}
				}
			}

			// Raises the backward p2p scan start so it covers the blocks just freed.
			if (this.lastFreeSlice < end) {
				this.lastFreeSlice = end - 1;
			}
			return true;
		}
		return result;
	}

	/**
	 * All three must hold: a known length, byte counters that add up exactly to it, and at least
	 * as many set bits as blocks.
	 */
	public boolean isComplete() {
		return this.totalLength != 0L
				&& this.getDownloadedTotal() + this.getRestoreLength() == this.totalLength
				&& this.bitfield.countBits() >= this.sliceInfo
						.getBlockCount();
	}

	/**
	 * Returns ids of mode-1 tasks that cannot receive but still have room. For each such task, at
	 * most one sample whose bytesLost maps to an already done block is removed before the room
	 * check, using bytesLost and retransmits as the range.
	 */
	public Vector<Integer> collectReadyTasks() {
		Vector<Integer> ready = new Vector<Integer>();
		for (Map.Entry<Integer, ProgressTracker> entry : this.tasks.entrySet()) {
			ProgressTracker task = entry.getValue();
			if (task.getMode() == 1 && !task.canReceive()) {
				task.removeStaleSample();
				Vector<TransferStats> samples = task.getSamples();

				for (int sampleIndex = 0; sampleIndex < samples.size(); ++sampleIndex) {
					TransferStats sample = samples.get(sampleIndex);
					int block = this.sliceInfo.bytesToBlocks(sample.bytesLost);
					if (this.sliceOwners.get(block).intValue() == -1) {
						task.removeSample(sample.bytesLost, sample.retransmits);
						break;
					}
				}
				if (task.hasRoom()) {
					ready.add(entry.getKey());
				}
			}
		}
		return ready;
	}

	/**
	 * Defaults: errorCode 300, at least two free slices, two slices per task and a 10 MiB end-game
	 * buffer; collections are left as they are.
	 */
	private void resetState() {
		this.errorCode = 300;
		this.failed = false;
		this.totalLength = 0L;
		this.restoreLength = 0L;
		this.skippedBytes = 0L;
		this.duplicateWritten = 0L;
		this.duplicateBytes = 0L;
		this.totalReceived = 0L;
		this.totalWritten = 0L;
		this.tcpReceived = 0L;
		this.tcpDuplicate = 0L;
		this.udpReceived = 0L;
		this.udpDuplicate = 0L;
		this.otherReceived = 0L;
		this.otherDuplicate = 0L;
		this.extraBytes1 = 0L;
		this.extraBytes2 = 0L;
		this.simpleTaskCount = 0;
		this.p2pTaskCount = 0;
		this.lastFreeSlice = 0;
		this.sliceOffset = 0;
		this.minFreeSlices = 2;
		this.slicesPerTask = 2;
		this.bufferMb = 10;
		this.endGameDisabled = false;
		this.endGameSlices = 0;
		this.endGameLimit = 0L;
		this.loaded = false;
	}

	/**
	 * Sets the layout for length, extends the bitfield and adds one free owner entry per block.
	 * Mode-2 tasks that already exist get their head length; when the task contains that size, the
	 * blocks from its head offset to the end are claimed for it.
	 */
	private boolean applyLength(long length) {
		boolean result = false;
		if (length == 0L) {
			this.errorCode = 310;
		} else if (this.totalLength != 0L) {
			this.errorCode = 312;
		} else {
			this.totalLength = length;
			this.sliceInfo.setTotalSize(length);
			this.bitfield.extend(this.sliceInfo.getBlockBitfieldLength());

			for (int i = 0; i < this.sliceInfo.getBlockCount(); ++i) {
				this.sliceOwners.add(i, Integer.valueOf(0));
			}

			this.lastFreeSlice = this.sliceOwners.size() - 1;

			for (Map.Entry<Integer, ProgressTracker> entry : this.tasks.entrySet()) {
				ProgressTracker value = entry.getValue();
				int intValue = entry.getKey().intValue();
				value.setRate(length);
				if (value.getMode() == 2) {
					value.setHeadLength(length);
					if (value.containsSize(length)) {
						this.markRange(intValue, value.getHeadOffset(),
								length);
					}
				}
			}
			result = true;
		}
		return result;
	}

	/**
	 * A piece absent from completedSlices is always writable; a skipped piece is only written
	 * again by a block-aligned offset, which also removes its skip entry, so an offset of 20000
	 * into it is refused while 32768 is accepted.
	 */
	private boolean canWriteSlice(int index, long offset) {
		boolean result;
		if (this.completedSlices.get(Integer.valueOf(index)) == null) {
			result = true;
		} else if (offset % 16384L != 0L) {
			result = false;
		} else {
			this.completedSlices.remove(Integer.valueOf(index));
			result = true;
		}
		return result;
	}

	/**
	 * Walks down from lastFreeSlice past done blocks and returns false when all are done.
	 * sliceOffset is set to lastFreeSlice minus p2pTaskCount*slicesPerTask, for example 100 - 3*2
	 * = 94, and falls back to 0 when that is not below lastFreeSlice.
	 */
	private boolean findLastFreeSlice() {
		int slice;
		for (slice = this.lastFreeSlice; slice >= 0
				&& this.sliceOwners.get(slice).intValue() == -1; --slice) {
			;
		}
		boolean result;
		if (slice < 0) {
			this.lastFreeSlice = 0;
			this.sliceOffset = 0;
			result = false;
		} else {
			this.lastFreeSlice = slice;
			this.sliceOffset = this.lastFreeSlice - this.p2pTaskCount
					* this.slicesPerTask;
			if (this.sliceOffset >= this.lastFreeSlice) {
				this.sliceOffset = 0;
			}
			result = true;
		}
		return result;
	}

	/**
	 * Groups consecutive blocks with the same owner that this task's connection has not seen into
	 * one Segment. A run whose owner task no longer exists is freed and reported with id 0. For a
	 * live owner, the segment carries its sample and update times and whether it is mode 1.
	 */
	private void collectFreeSlices(int id, Vector<Segment> out, int start,
			int end) {
		ProgressTracker task = this.getTask(id);
		if (task != null) {
			RangeTracker range = this.getConnection(task.getUrl(),
					task.getThreadCount());
			if (range != null) {
				for (; start < end; start++) {
					if (this.sliceOwners.get(start).intValue() != -1
							&& !range.containsSeen(start)) {
						int intValue = this.sliceOwners
								.get(start).intValue();
						int stop;

						for (stop = start; stop != end
								&& this.sliceOwners
										.get(stop)
										.intValue() == intValue
								&& !range.containsSeen(stop); stop++) {
							;
						}

						int last = stop - 1;
						ProgressTracker other = this
								.findTask(intValue);
						Segment segment = new Segment();
						segment.start = start;
						segment.end = stop;
						if (other == null) {
							segment.id = 0;

							for (; start < stop; start++) {
								this.sliceOwners.set(start, 0);
							}
						} else {
							segment.id = intValue;
							segment.order = other
									.getLastSampleTime();
							segment.weight = other
									.getLastUpdateTime();
							segment.selected = other.getMode() != 2;
							long elapsed = other.getElapsedTime();
							long received = other
									.getTotalReceived();
							// Owner speed in bytes per second after more than a second of
							// transfer. The integer division makes the test true only when the
							// run's bytes are below one second's worth: 4 blocks (65536 bytes) at
							// 100000 B/s give 0, so only the last two blocks are offered.
							if (elapsed > 1000L) {
								int rate = (int) (received
										* 1000L / elapsed);
								if (rate > 0) {
									int span = segment.end
											- segment.start;
									if (span
											* 16384
											/ rate < 1.0
											&& span >= 3) {
										segment.start = segment.end - 2;
									}
								}
							}
						}
						out.add(segment);
						// The for step then moves start to stop, the first block after this run.
						start = last;
					}
				}
			}
		}
	}

	/**
	 * Produces one single-block segment per undone, unseen block. group counts tasks whose sample
	 * covers the block, order and weight take the newest sample and update times among them, and a
	 * block no task covers is freed. A block is kept only after 200 ms without a sample, or 500 ms
	 * when three or more tasks cover it: age 300 with group 2 is kept, with group 3 it is not.
	 */
	private void collectSlowSlices(int id, Vector<Segment> out, int start,
			int end) {
		ProgressTracker task = this.getTask(id);
		RangeTracker range = this.getConnection(task.getUrl(),
				task.getThreadCount());
		long now = System.currentTimeMillis();

		for (; start < end; start++) {
			if (this.sliceOwners.get(start).intValue() != -1
					&& !range.containsSeen(start)) {
				Segment segment = new Segment();
				segment.id = this.sliceOwners.get(start).intValue();
				segment.start = start;
				segment.end = start + 1;
				long offset = 16384L * start;

				for (Map.Entry<Integer, ProgressTracker> entry : this.tasks
						.entrySet()) {
					ProgressTracker value = entry.getValue();
					if (value.containsOffset(offset)) {
						++segment.group;
						segment.selected = value.getMode() != 2;
						if (value.getLastSampleTime() > segment.order) {
							segment.order = value.getLastSampleTime();
						}

						if (value.getLastUpdateTime() > segment.weight) {
							segment.weight = value.getLastUpdateTime();
						}
					}
				}

				if (segment.group == 0) {
					this.sliceOwners.set(start, 0);
					segment.id = 0;
				}

				long age = now - segment.order;
				if (age >= 200L && (segment.group < 3 || age >= 500L)) {
					out.add(segment);
				}
			}
		}
	}

	/**
	 * Picks a range for an idle mode-2 task. With no known length it hands out 0 to -1 so the task
	 * can read without a size; otherwise it tries free runs first, then slow single blocks,
	 * claiming the range for id. 314 means neither search found anything.
	 */
	private eAction assignSlice(int id, long[] starts, long[] ends) {
		ProgressTracker task = this.findTask(id);

		eAction action;
		if (task == null) {
			this.errorCode = 308;
			action = eAction.eActionStop;
		} else if (task.isActive()) {
			this.errorCode = 307;
			action = eAction.eActionStop;
		} else if (task.getMode() != 2) {
			this.errorCode = 309;
			action = eAction.eActionStop;
		} else if (this.totalLength == 0L) {
			starts[0] = 0L;
			ends[0] = -1L;
			task.addSample(starts[0], ends[0]);
			action = eAction.eActionContinue;
		} else if (this.chooseSlice(
				id,
				eSliceAlgorithm.eChooseFreeSliceDesc, starts,
				ends)) {
			this.markRange(id, starts[0], ends[0]);
			task.addSample(starts[0], ends[0]);
			action = eAction.eActionContinue;
		} else if (this.chooseSlice(
				id,
				eSliceAlgorithm.eChooseSlowSliceDesc, starts,
				ends)) {
			this.markRange(id, starts[0], ends[0]);
			task.addSample(starts[0], ends[0]);
			action = eAction.eActionContinue;
		} else {
			this.errorCode = 314;
			action = eAction.eActionStop;
		}
		return action;
	}

	/**
	 * Checks a progress report for a mode-2 task, counts bytes on an already done start block as
	 * duplicate, and moves whole blocks from the task's head size up to end into the done state.
	 * The result is continue only while the range stays undone and the next block is still open;
	 * reaching the file end or meeting a done block stops with 316.
	 */
	private eAction applyReceived(int id, long start, long end) {
		eAction action;
		if (start <= this.totalLength && end <= this.totalLength) {
			ProgressTracker task = this.findTask(id);
			if (task == null) {
				this.errorCode = 308;
				action = eAction.eActionStop;
			} else {
				RangeTracker range = this.getConnection(task.getUrl(),
						task.getThreadCount());
				if (range == null) {
					action = eAction.eActionStop;
				} else if (task.getMode() != 2) {
					this.errorCode = 309;
					action = eAction.eActionStop;
				} else if (!task.isActive()) {
					this.errorCode = 307;
					action = eAction.eActionStop;
				} else if (task.getHeadOffset() != start) {
					this.errorCode = 315;
					action = eAction.eActionStop;
				} else if (this.sliceOwners.get(this.sliceInfo
						.bytesToBlocks(start)) == -1) {
					this.totalWritten += end - start;
					this.duplicateWritten += end - start;
					this.errorCode = 316;
					action = eAction.eActionStop;
				} else if (this.canWriteSlice(
						this.sliceInfo.bytesToPiece(start), start)) {
					task.updateSample(start, end);
					range.markRange(this.sliceInfo.bytesToBlocks(start),
							this.sliceInfo.bytesToBlocks(end),
							this.sliceInfo.getBlockCount());
					long headSize = task.getHeadSize();
					int from;
					int to;
					if (end == this.totalLength) {
						from = (int) (headSize / 16384L);
						to = this.sliceOwners.size();
					} else {
						// Nothing is committed until the head offset is at least one full block
						// past the head size.
						if (task.getHeadOffset() - headSize < 16384L) {
							return eAction.eActionContinue;
						}

						task.setHeadBlock(end);
						// Blocks before end/16384 are now complete: a head size of 32768 and end
						// 81920 commit blocks 2, 3 and 4.
						from = (int) (headSize / 16384L);
						to = (int) (end / 16384L);
					}

					for (; from < to; from++) {
						int blockLength = this.sliceInfo
								.getBlockLength(from);
						this.totalWritten += blockLength;
						task.addReceived(blockLength);
						// Running into a block already done means another source wrote it first,
						// so the bytes count as duplicate and the task must stop.
						if (this.sliceOwners.get(from).intValue() == -1) {
							task.addSent(blockLength);
							this.duplicateWritten += blockLength;
							this.errorCode = 316;
							return eAction.eActionStop;
						}
						this.sliceOwners.set(from, -1);
					}

					if (end != this.totalLength) {
						if (this.sliceOwners.get(to).intValue() == -1) {
							this.errorCode = 316;
							return eAction.eActionStop;
						}
						return eAction.eActionContinue;
					}

					this.errorCode = 316;
					action = eAction.eActionStop;
				} else {
					this.errorCode = 313;
					action = eAction.eActionStop;
				}
			}
		} else {
			this.errorCode = 315;
			action = eAction.eActionStop;
		}
		return action;
	}

	/**
	 * Fills starts[0] and ends[0] from the best segment, searching only up to the end-game block
	 * limit when one is active outside mode 1. A free run owned by another task is split: it must
	 * exceed minFreeSlices blocks, and the second half is taken, so if length() returns 10 for a
	 * run at block 10, the range starts at block 15 (245760). The end is capped at totalLength for
	 * a short last block.
	 */
	private boolean chooseSlice(int id, eSliceAlgorithm algorithm,
			long[] starts, long[] ends) {
		long start = 0L;
		Vector<Segment> vector = new Vector<Segment>();
		boolean result;
		if (this.getTask(id) == null) {
			result = false;
		} else {
			int limit = this.sliceOwners.size();
			if (this.endGameLimit > 0L && this.sliceMode != 1
					&& this.endGameSlices < limit) {
				limit = this.endGameSlices;
			}
			if (algorithm == eSliceAlgorithm.eChooseFreeSliceDesc) {
				this.collectFreeSlices(id, vector, 0, limit);
				Segment.sortMode = 0;
				Collections.sort(vector);
			} else {
				if (algorithm != eSliceAlgorithm.eChooseSlowSliceDesc) {
					return false;
				}

				this.collectSlowSlices(id, vector, 0, limit);
				Segment.sortMode = 1;
				Collections.sort(vector);
			}
			if (vector.isEmpty()) {
				result = false;
			} else {
				Segment segment = vector.get(0);
				if (algorithm == eSliceAlgorithm.eChooseFreeSliceDesc
						&& segment.id != 0) {
					if (segment.length() <= this.minFreeSlices) {
						return false;
					}
					start = segment.length() / 2;
				}
				starts[0] = (start + segment.start) * 16384L;
				ends[0] = Math.min(segment.end * 16384L,
						this.totalLength);
				result = true;
			}
		}
		return result;
	}

	/**
	 * Turns a piece-relative range into absolute bytes, claims those blocks for id and records the
	 * range as a sample of the task.
	 */
	private eAction assignRangeBytes(ProgressTracker task, int id, int piece,
			int startOffset, int endOffset) {
		long start = startOffset + (long) piece * this.sliceInfo.getPieceLengthRaw();
		long end = endOffset + (long) piece * this.sliceInfo.getPieceLengthRaw();
		this.markRange(id, start, end);
		task.addSample(start, end);

		// walks the assigned blocks without doing anything
		for (int block = this.sliceInfo.bytesToBlocks(start); block <= this.sliceInfo.bytesToBlocks(end - 1L); ++block) {
		}

		return eAction.eActionContinue;
	}

	/**
	 * Picks one block for a mode-1 task: first the backward scan from the last free block, then,
	 * only if the task can still receive, the end-game search among slow blocks.
	 */
	private eAction assignP2pSlice(int id, int[] pieces, int[] starts, int[] ends) {
		ProgressTracker task = this.findTask(id);
		eAction action;
		if (task == null) {
			this.errorCode = 308;
			action = eAction.eActionStop;
		} else if (task.getMode() != 1) {
			this.errorCode = 309;
			action = eAction.eActionStop;
		} else if (this.chooseP2pSlice(
				eSliceAlgorithm.eP2PChooseSliceBack, task, pieces,
				starts, ends)) {
			action = this.assignRangeBytes(task, id, pieces[0], starts[0],
					ends[0]);
		} else if (task.canReceive() && this.chooseP2pSlice(
				eSliceAlgorithm.eP2PEndGame, task, pieces, starts,
				ends)) {
			action = this.assignRangeBytes(task, id, pieces[0], starts[0],
					ends[0]);
		} else {
			this.errorCode = 314;
			action = eAction.eActionStop;
		}
		return action;
	}

	/**
	 * Validates a mode-1 report against piece bounds and the task's own sample. A report on a done
	 * block counts as a duplicate under the task's protocol. A report that completes the sample
	 * counts the bytes and marks only the start block done, since p2p ranges span one block. Both
	 * of these stop with 316; continue means the block is still being received.
	 */
	private eAction applyP2pReceived(int id, int piece, int startOffset,
			int endOffset) {
		eAction action;
		if (startOffset <= this.sliceInfo.getPieceLengthRaw()
				&& endOffset <= this.sliceInfo.getPieceLengthRaw()
				&& piece <= this.sliceInfo.getPieceCount()) {
			if (endOffset < startOffset) {
				this.errorCode = 315;
				action = eAction.eActionStop;
			} else {
				long start = startOffset + (long) piece
						* this.sliceInfo.getPieceLengthRaw();
				long end = endOffset + (long) piece
						* this.sliceInfo.getPieceLengthRaw();
				ProgressTracker task = this.findTask(id);
				if (task == null) {
					this.errorCode = 308;
					action = eAction.eActionStop;
				} else if (!task.isActive()) {
					this.errorCode = 307;
					action = eAction.eActionStop;
				} else if (task.getMode() != 1) {
					this.errorCode = 309;
					action = eAction.eActionStop;
				} else if (!task.containsOffset(start)) {
					this.errorCode = 315;
					action = eAction.eActionStop;
				} else if (this.sliceOwners.get(this.sliceInfo
						.bytesToBlocks(start)) == -1) {
					long delta = endOffset - startOffset;
					this.totalReceived += delta;
					this.duplicateBytes += delta;
					task.addSent((int) delta);
					eP2pType type = task.getProtocol();
					if (type == eP2pType.eP2pTypeTcp) {
						this.tcpReceived += delta;
						this.tcpDuplicate += delta;
					} else if (type == eP2pType.eP2pTypeUdp) {
						this.udpReceived += delta;
						this.udpDuplicate += delta;
					} else {
						this.otherReceived += delta;
						this.otherDuplicate += delta;
					}
					this.errorCode = 316;
					action = eAction.eActionStop;
				} else if (!this.canWriteSlice(
						this.sliceInfo.bytesToPiece(start), start)) {
					this.errorCode = 313;
					action = eAction.eActionStop;
				} else {
					task.updateSample(start, end);
					if (!task.containsSize(end)) {
						action = eAction.eActionContinue;
					} else {
						long delta = endOffset - startOffset;
						this.totalReceived += delta;
						eP2pType type = task.getProtocol();
						if (type == eP2pType.eP2pTypeTcp) {
							this.tcpReceived += delta;
						} else if (type == eP2pType.eP2pTypeUdp) {
							this.udpReceived += delta;
						} else {
							this.otherReceived += delta;
						}
						task.addReceived((int) delta);
						int block = this.sliceInfo.bytesToBlocks(start);
						this.sliceOwners.set(block, -1);
						this.errorCode = 316;
						action = eAction.eActionStop;
					}
				}
			}
		} else {
			this.errorCode = 315;
			action = eAction.eActionStop;
		}
		return action;
	}

	/**
	 * Both searches need a non-done block below lastFreeSlice and mark the chosen block in the
	 * connection's tracker before returning. The backward scan skips a block claimed by a mode-1
	 * task that has a sample there, and the first block of a mode-2 task's run. The end-game
	 * search takes the first slow block, in sortMode 1 order, that this task does not cover and
	 * has not seen.
	 */
	private boolean chooseP2pSlice(eSliceAlgorithm algorithm, ProgressTracker task, int[] pieces,
			int[] starts, int[] ends) {
		boolean result = false;
		if (this.findLastFreeSlice()) {
			RangeTracker range = this.getConnection(task.getUrl(),
					task.getThreadCount());
			if (algorithm == eSliceAlgorithm.eP2PChooseSliceBack) {
				for (int slice = this.lastFreeSlice; slice >= 0; slice--) {
					if (this.sliceOwners.get(slice).intValue() != -1
							&& !range.containsSeen(slice)) {
						int intValue = this.sliceOwners
								.get(slice).intValue();
						if (intValue > 0) {
							ProgressTracker other = this.findTask(intValue);
							if (other != null
									&& other.getMode() != 2
									&& other.hasSampleAtBlock(slice)
									|| other != null
									&& slice >= 1
									&& other.getMode() == 2
									&& this.sliceOwners
											.get(slice - 1)
											.intValue() != intValue) {
								continue;
							}
						}
						if (task.checkBlock(slice)) {
							this.fillSliceOffsets(slice, pieces, starts,
									ends);
							range.markRange(slice, slice,
									this.sliceInfo.getBlockCount());
							return true;
						}
					}
				}
			} else if (algorithm == eSliceAlgorithm.eP2PEndGame) {
				int size = this.sliceOwners.size();
				int limit = !this.endGameDisabled && this.endGameLimit > 0L
						&& this.endGameSlices < size ? this.endGameSlices
						: size;
				Vector<Segment> vector = new Vector<Segment>();
				this.collectSlowSlices(task.getIndex(), vector, 0,
						limit);
				Segment.sortMode = 1;
				Collections.sort(vector);

				for (int idx = 0; idx < vector.size(); ++idx) {
					Segment segment = vector.get(idx);
					if (!task.containsOffset(segment.start * 16384L)
							&& task.checkBlock(segment.start)
							&& !range.containsSeen(segment.start)) {
						this.fillSliceOffsets(segment.start, pieces,
								starts, ends);
						range.markRange(segment.start, segment.start,
								this.sliceInfo.getBlockCount());
						return true;
					}
				}
			}
		}
		return result;
	}

	/**
	 * Linear search over ownerSets by url and thread count; a miss creates and keeps a new
	 * tracker, so repeated calls for the same pair share one.
	 */
	private RangeTracker getConnection(String url, int threadCount) {
		RangeTracker range;
		for (int idx = 0; idx < this.ownerSets.size(); ++idx) {
			range = this.ownerSets.get(idx);
			if (range.matches(url, threadCount)) {
				return range;
			}
		}

		range = new RangeTracker(url, threadCount);
		this.ownerSets.add(range);
		return range;
	}

	private ProgressTracker findTask(int id) {
		return this.tasks.get(Integer.valueOf(id));
	}

	/**
	 * Inclusive of the block holding end - 1: start 16384 and end 49152 claim blocks 1 and 2.
	 */
	private void markRange(int id, long start, long end) {
		for (int block = this.sliceInfo.bytesToBlocks(start); block <= this.sliceInfo.bytesToBlocks(end - 1L); ++block) {
			this.sliceOwners.set(block, id);
		}
	}

	/**
	 * Writes the block's piece, its byte offset within that piece and that offset plus the block's
	 * own length. With 16 blocks per piece, block 35 starts at (35 % 16) * 16384 = 49152.
	 */
	private void fillSliceOffsets(int index, int[] pieces, int[] starts,
			int[] ends) {
		pieces[0] = this.sliceInfo.blockToPiece(index);
		starts[0] = index % this.sliceInfo.getBlocksPerPiece() * 16384;
		ends[0] = starts[0] + this.sliceInfo.getBlockLength(index);
	}
}
