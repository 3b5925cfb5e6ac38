/*
 * Keeps a base value over a 13-slot history window and the last three differences between each
 * sample and that base, and getMinimum returns the smallest of those three. addSample raises the
 * current slot and the base when DownloadHelper.isGreaterThan says so. Once
 * DownloadHelper.totalBytes moves over 60000 past lastReset, it advances to the next slot and
 * rebuilds the base from all slots.
 */
package unnamed;

class RttEstimator {

	RttEstimator() {
		recent = new int[3];
		window = new int[13];
		reset();
	}

	void reset() {
		isFirstSample = false;
		sum = 0;
		idx1 = 0;
		idx2 = 0;
		lastReset = DownloadHelper.totalBytes;
		int i;
		for (i = 0; i < 3; i++) {
			recent[i] = 0;

		}
		for (i = 0; i < 13; i++) {
			window[i] = 0;
		}

	}

	void addOffset(int v) {
		assert v < 0x10000000;
		for (int i = 0; i < 13; i++) {
			window[i] += v;
		}
		sum += v;
	}

	void addSample(int m) {
		// The first sample after reset fills every slot and the base with its own value.
		if (!isFirstSample) {
			for (int i = 0; i < 13; i++) {
				window[i] = m;
			}
			sum = m;
			isFirstSample = true;
		}
		if (DownloadHelper.isGreaterThan(m, window[idx2])) {
			window[idx2] = m;
		}
		if (DownloadHelper.isGreaterThan(m, sum)) {
			sum = m;
		}
		int baseDelay = m - sum;
		recent[idx1] = baseDelay;
		idx1 = (idx1 + 1) % 3;
		// once a minute move to the next history slot and recompute the base value
		if (DownloadHelper.totalBytes - lastReset > 60000) {
			lastReset = DownloadHelper.totalBytes;
			idx2 = (idx2 + 1) % 13;
			window[idx2] = m;
			sum = window[0];
			for (int i = 0; i < 13; ++i) {
				if (DownloadHelper.isGreaterThan(window[i], sum)) {
					sum = window[i];
				}
			}
		}
	}

	int getMinimum() {
		int res = Integer.MAX_VALUE;
		for (int i = 0; i < 3; ++i) {

			res = Math.min(recent[i], res);

		}
		return res;
	}

	boolean isFirstSample;
	int sum;

	int idx1;
	int idx2;
	int recent[];
	int window[];
	long lastReset;
}
