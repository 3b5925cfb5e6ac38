/*
 * Splits an ordered AppEntry list into alphabetical sections for a fast-scroll index and maps
 * between sections and list positions. The sections are "*" for an empty name, A to Z for letter
 * initials and "#" for anything else. Only the labels that occur are kept, in that fixed order.
 * The constructor builds the section labels first and then each section's first position, because
 * buildPositions sizes its table from sections.
 */
package unnamed;

import android.text.TextUtils;
import android.widget.SectionIndexer;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class PackageSectionIndexer implements SectionIndexer {
	public static String STAR_KEY = "*";
	public static String HASH_KEY = "#";
	private static String[] SECTION_LABELS =
			{ STAR_KEY, "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V",
					"W", "X", "Y", "Z", HASH_KEY };
	/**
	 * sections belongs to each indexer instance, so indexers built for different lists stay apart.
	 * OTHER_SECTION_INDEX is kept per instance in the same way.
	 */
	private String[] sections;
	/**
	 * Index 0 is where "*" lands whenever it is present, since "*" comes first in SECTION_LABELS.
	 */
	private static int DEFAULT_SECTION = 0;
	private int OTHER_SECTION_INDEX = 27;
	private int itemCount;
	private int[] sectionPositions;

	public PackageSectionIndexer(List<AppEntry> list) {
		itemCount = list.size();
		buildSections(list);
		buildPositions(list);
	}

	/**
	 * Example: entries with names starting B, A and 3 put A, B and # in sectionMap. That gives
	 * sections ["A", "B", "#"] and an other index of 2.
	 */
	public void buildSections(List<AppEntry> list) {
		HashMap<String, String> sectionMap = new HashMap<String, String>();
		HashMap<String, String> sectionFinalMap = new HashMap<String, String>();
		for (String label : SECTION_LABELS) {
			sectionFinalMap.put(label, label);
		}
		for (AppEntry item : list) {
			if (TextUtils.isEmpty(item.packageName)) {
				if (sectionMap.get(STAR_KEY) == null) {
					sectionMap.put(STAR_KEY, STAR_KEY);
				} else {
					continue;
				}
			} else {
				char c = item.packageName.charAt(0);
				if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
					String key = String.valueOf(c).toUpperCase();
					if (sectionMap.get(key) == null) {
						sectionMap.put(key, key);
					}

				} else {
					if (sectionMap.get(HASH_KEY) == null) {
						sectionMap.put(HASH_KEY, HASH_KEY);
					}
				}
			}
		}
		int index = 0;
		// sectionMap holds only labels from SECTION_LABELS, so its size matches the number of
		// entries filled in below.
		sections = new String[sectionMap.size()];
		for (String label : SECTION_LABELS) {
			if (sectionMap.get(label) != null) {
				sections[index] = label;
				index++;
			}
		}
		if (sectionMap.get(HASH_KEY) != null) {
			OTHER_SECTION_INDEX = sections.length - 1;
		}
	}

	public int sectionIndexOf(String key) {

		if (key == null) {
			return DEFAULT_SECTION;
		}
		key = key.trim();
		if (key.length() == 0) {
			return DEFAULT_SECTION;
		}
		// Only the first character counts, uppercased, so "apple" and "Avocado" both map to "A". A
		// key not among the sections goes to the "#" slot when one exists.
		key = String.valueOf(key.charAt(0)).toUpperCase();
		for (int i = 0, len = sections.length; i < len; i++) {
			if (sections[i].equals(key)) {
				return i;
			}

		}

		return OTHER_SECTION_INDEX;

	}

	public void buildPositions(List<AppEntry> contacts) {
		int size = sections.length;
		sectionPositions = new int[size];
		// -1 marks sections with no entry found yet. A section keeps the position of its first
		// entry, because later entries don't overwrite it.
		Arrays.fill(sectionPositions, -1);
		int position = 0;
		for (AppEntry contact : contacts) {
			int sectionIndex = sectionIndexOf(contact.getPackageName());
			if (sectionPositions[sectionIndex] == -1) {
				sectionPositions[sectionIndex] = position;
			}
			position++;
		}

		int defaultValue = -1;
		// Each gap takes the previous section's position, or -1 if no earlier section has one.
		// Example: [0, -1, 4] becomes [0, 0, 4].
		for (int i = 0; i < size; i++) {
			if (sectionPositions[i] == -1) {
				sectionPositions[i] = defaultValue;
			}
			defaultValue = sectionPositions[i];
		}
	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		if (sectionIndex < 0 || sectionIndex >= sections.length) {
			return -1;
		}

		return sectionPositions[sectionIndex];
	}

	@Override
	public int getSectionForPosition(int position) {
		if (position < 0 || position >= itemCount) {
			return -1;
		}
		int index = Arrays.binarySearch(sectionPositions, position);
		// binarySearch needs sectionPositions in ascending order, which holds when the list is
		// grouped in section order. Example: positions [0, 3, 7] and position 5 give -3, and -(-3)
		// - 2 = 1, which is section B.
		return index >= 0 ? index : -index - 2;
	}

	@Override
	public Object[] getSections() {
		return sections;
	}
}
