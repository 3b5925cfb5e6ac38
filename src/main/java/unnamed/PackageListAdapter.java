/*
 * Shows a list of AppEntry items, each drawn with one of several row holders picked by the entry's
 * state. The constructor sorts the list in place and then normalizes it. That step moves entries
 * that don't start with a letter to the end and recomputes each entry's state. It then builds a
 * PackageSectionIndexer over the final order for SideIndexBar to fetch. getView either rebinds the
 * holder on a recycled row or inflates a new one when the recycled row carries a different holder
 * type.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public abstract class PackageListAdapter extends ArrayAdapter<AppEntry> {
	private Context context;
	/**
	 * Handed to every holder as its click listener; the holders shown here attach it to their add
	 * button.
	 */
	private AddAppFragment clickListener;
	private LayoutInflater inflater;
	/**
	 * The adapter does not implement SectionIndexer itself. SideIndexBar.setAdapter reads this
	 * field through getSectionIndexer instead.
	 */
	private PackageSectionIndexer sectionIndexer = null;

	public PackageListAdapter(Context context, int resource, List<AppEntry> list, AddAppFragment clickListener) {
		super(context, resource, list);
		this.clickListener = clickListener;
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		// The order of these steps matters: the indexer finds each section's first position from
		// the list order and initials left by sorting and normalizing. Building it earlier would
		// point sections at the wrong rows.
		Collections.sort(list, new ItemNameComparator());
		normalizeItems(list);
		setSectionIndexer((new PackageSectionIndexer(list)));
	}

	/**
	 * Moves entries whose packageName starts with a non-letter to the end, keeping their relative
	 * order. It cuts the packageName of letter-leading entries to their uppercase initial. Entries
	 * with an empty packageName stay in place. Any exception is caught and printed, which can
	 * leave the list partly normalized.
	 */
	public void normalizeItems(List<AppEntry> list) {
		try {
			int size = list.size();
			HashMap<String, Integer> timesMap = new HashMap<>();
			// items whose key does not start with a letter are moved to the end of the list
			for (int i = 0; i < size; ) {
				AppEntry item = list.get(i);
				if (!TextUtils.isEmpty(item.packageName)) {
					char ch = item.packageName.charAt(0);
					if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z')) {
						i++;
						item.packageName = String.valueOf(Character.toUpperCase(ch));
					} else {
						list.remove(i);
						list.add(item);
						size--;
					}
				} else {
					i++;
				}
			}
			size = list.size();
			for (int i = 0; i < size; i++) {
				AppEntry item = list.get(i);
				// The second pass runs over the final order and passes the index of the previous
				// entry, -1 for the first one.
				item.updateState(list, item.flags, i - 1);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public int getViewTypeCount() {
		// Must cover every value getItemViewType can return: states 0 to 10 are handled in
		// getView.
		return 11;
	}

	@Override
	public int getItemViewType(int position) {
		AppEntry item = getItem(position);
		// The entry's state is used directly as the view type, so it has to stay within 0 to
		// getViewTypeCount() - 1.
		return item.state;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AppEntry item = getItem(position);

		View rootView;
		if (convertView == null) {
			PackageItemViewHolder holder;
			PackageItemBottomViewHolder bottomHolder;
			PackageCloneItemViewHolder cloneItemHolder;
			PackageCloneAllItemViewHolder cloneAllItemHolder;
			HotPackageViewHolder hotPackageViewHolder;
			AllPackageViewHolder allPackageViewHolder;
			OtherTitleViewHolder otherTitleHolder;
			OtherNumViewHolder otherNumHolder;
			switch (item.state) {
				case 0:
					cloneItemHolder = new PackageCloneItemViewHolder(context, this.clickListener);
					cloneItemHolder.bind(item);
					rootView = cloneItemHolder.rootView;
					rootView.setTag(cloneItemHolder);
					break;
				case 1:
					holder = new PackageItemViewHolder(context, this.clickListener);
					holder.bind(item);
					rootView = holder.rootView;
					rootView.setTag(holder);
					break;
				case 2:
					bottomHolder = new PackageItemBottomViewHolder(context, this.clickListener);
					bottomHolder.bind(item);
					rootView = bottomHolder.rootView;
					rootView.setTag(bottomHolder);
					break;
				case 3:
					cloneAllItemHolder = new PackageCloneAllItemViewHolder(context, this.clickListener);
					cloneAllItemHolder.bind(item);
					rootView = cloneAllItemHolder.rootView;
					rootView.setTag(cloneAllItemHolder);
					break;
				case 4:
					hotPackageViewHolder = new HotPackageViewHolder(context, this.clickListener);
					hotPackageViewHolder.bind(item);
					rootView = hotPackageViewHolder.rootView;
					rootView.setTag(hotPackageViewHolder);
					break;
				case 5:
					holder = new PackageItemViewHolder(context, this.clickListener);
					holder.bind(item);
					rootView = holder.rootView;
					rootView.setTag(holder);
					break;
				case 6:
					bottomHolder = new PackageItemBottomViewHolder(context, this.clickListener);
					bottomHolder.bind(item);
					rootView = bottomHolder.rootView;
					rootView.setTag(bottomHolder);
					break;
				case 7:
					allPackageViewHolder = new AllPackageViewHolder(context, this.clickListener);
					allPackageViewHolder.bind(item);
					rootView = allPackageViewHolder.rootView;
					rootView.setTag(allPackageViewHolder);
					break;
				case 8:
					otherTitleHolder = new OtherTitleViewHolder(context, this.clickListener);
					otherTitleHolder.bind(item);
					rootView = otherTitleHolder.rootView;
					rootView.setTag(otherTitleHolder);
					break;
				case 9:
					otherNumHolder = new OtherNumViewHolder(context, this.clickListener);
					otherNumHolder.bind(item);
					rootView = otherNumHolder.rootView;
					rootView.setTag(otherNumHolder);
					break;
				case 10:
					holder = new PackageItemViewHolder(context, this.clickListener);
					holder.bind(item);
					rootView = holder.rootView;
					rootView.setTag(holder);
					break;
				// An unknown state leaves rootView null here; the check at the end replaces it
				// with an empty View.
				default:
					rootView = null;
			}

		} else {
			// For an unknown state none of the cases below runs, so the recycled row is returned
			// unchanged.
			rootView = convertView;
			switch (item.state) {
				case 0:
					Object objCloneItemHolder = rootView.getTag();
					// The tag decides whether the recycled row can be reused. If it holds a holder
					// of another class, a fresh holder and row are built rather than casting the
					// wrong type.
					if (objCloneItemHolder instanceof PackageCloneItemViewHolder) {
						PackageCloneItemViewHolder holder = (PackageCloneItemViewHolder) objCloneItemHolder;
						holder.bind(item);
						rootView = holder.rootView;
						rootView.setTag(holder);
					} else {
						PackageCloneItemViewHolder holder = new PackageCloneItemViewHolder(context, this.clickListener);
						holder.bind(item);
						rootView = holder.rootView;
						rootView.setTag(holder);
					}
					break;
				case 1:
					Object objHolder = rootView.getTag();
					if (objHolder instanceof PackageItemViewHolder) {
						PackageItemViewHolder holder = (PackageItemViewHolder) objHolder;
						holder.bind(item);
						rootView = holder.rootView;
						rootView.setTag(holder);
					} else {
						PackageItemViewHolder holder = new PackageItemViewHolder(context, this.clickListener);
						holder.bind(item);
						rootView = holder.rootView;
						rootView.setTag(holder);
					}
					break;
				case 2:
					Object objBottomHolder = rootView.getTag();
					if (objBottomHolder instanceof PackageItemBottomViewHolder) {
						PackageItemBottomViewHolder holder = (PackageItemBottomViewHolder) objBottomHolder;
						holder.bind(item);
						rootView = holder.rootView;
						rootView.setTag(holder);
					} else {
						PackageItemBottomViewHolder holder = new PackageItemBottomViewHolder(context,
								this.clickListener);
						holder.bind(item);
						rootView = holder.rootView;
						rootView.setTag(holder);
					}
					break;
				case 3:
					Object objAllCloneHolder = rootView.getTag();
					if (objAllCloneHolder instanceof PackageCloneAllItemViewHolder) {
						PackageCloneAllItemViewHolder holder = (PackageCloneAllItemViewHolder) objAllCloneHolder;
						holder.bind(item);
						rootView = holder.rootView;
						rootView.setTag(holder);
					} else {
						PackageCloneAllItemViewHolder holder = new PackageCloneAllItemViewHolder(context, this.clickListener);
						holder.bind(item);
						rootView = holder.rootView;
						rootView.setTag(holder);
					}
					break;
				case 4:
					Object objHotItemHolder = rootView.getTag();
					if (objHotItemHolder instanceof HotPackageViewHolder) {
						HotPackageViewHolder holder = (HotPackageViewHolder) objHotItemHolder;
						holder.bind(item);
						rootView = holder.rootView;
						rootView.setTag(holder);
					} else {
						HotPackageViewHolder holder = new HotPackageViewHolder(context, this.clickListener);
						holder.bind(item);
						rootView = holder.rootView;
						rootView.setTag(holder);
					}
					break;
				case 5:
					Object objHotPackageHolder = rootView.getTag();
					if (objHotPackageHolder instanceof PackageItemViewHolder) {
						PackageItemViewHolder holder = (PackageItemViewHolder) objHotPackageHolder;
						holder.bind(item);
						rootView = holder.rootView;
						rootView.setTag(holder);
					} else {
						PackageItemViewHolder holder = new PackageItemViewHolder(context, this.clickListener);
						holder.bind(item);
						rootView = holder.rootView;
						rootView.setTag(holder);
					}
					break;
				case 6:
					Object objHotPackageBottomHolder = rootView.getTag();
					if (objHotPackageBottomHolder instanceof PackageItemBottomViewHolder) {
						PackageItemBottomViewHolder holder = (PackageItemBottomViewHolder) objHotPackageBottomHolder;
						holder.bind(item);
						rootView = holder.rootView;
						rootView.setTag(holder);
					} else {
						PackageItemBottomViewHolder holder = new PackageItemBottomViewHolder(context, this.clickListener);
						holder.bind(item);
						rootView = holder.rootView;
						rootView.setTag(holder);
					}
					break;
				case 7:
					Object objAllHolder = rootView.getTag();
					if (objAllHolder instanceof AllPackageViewHolder) {
						AllPackageViewHolder holder = (AllPackageViewHolder) objAllHolder;
						holder.bind(item);
						rootView = holder.rootView;
						rootView.setTag(holder);
					} else {
						AllPackageViewHolder holder = new AllPackageViewHolder(context, this.clickListener);
						holder.bind(item);
						rootView = holder.rootView;
						rootView.setTag(holder);
					}
					break;
				case 8:
					Object objOtherTitleHolder = rootView.getTag();
					if (objOtherTitleHolder instanceof OtherTitleViewHolder) {
						OtherTitleViewHolder holder = (OtherTitleViewHolder) objOtherTitleHolder;
						holder.bind(item);
						rootView = holder.rootView;
						rootView.setTag(holder);
					} else {
						OtherTitleViewHolder holder = new OtherTitleViewHolder(context, this.clickListener);
						holder.bind(item);
						rootView = holder.rootView;
						rootView.setTag(holder);
					}
					break;
				case 9:
					Object objOtherTitleNumHolder = rootView.getTag();
					if (objOtherTitleNumHolder instanceof OtherNumViewHolder) {
						OtherNumViewHolder holder = (OtherNumViewHolder) objOtherTitleNumHolder;
						holder.bind(item);
						rootView = holder.rootView;
						rootView.setTag(holder);
					} else {
						OtherNumViewHolder holder = new OtherNumViewHolder(context, this.clickListener);
						holder.bind(item);
						rootView = holder.rootView;
						rootView.setTag(holder);
					}
					break;
				case 10:
					Object objOtherItemHolder = rootView.getTag();
					if (objOtherItemHolder instanceof PackageItemViewHolder) {
						PackageItemViewHolder holder = (PackageItemViewHolder) objOtherItemHolder;
						holder.bind(item);
						rootView = holder.rootView;
						rootView.setTag(holder);
					} else {
						PackageItemViewHolder holder = new PackageItemViewHolder(context, this.clickListener);
						holder.bind(item);
						rootView = holder.rootView;
						rootView.setTag(holder);
					}
					break;
			}
		}

		// getView must not return null, so an empty placeholder View stands in for an unhandled
		// state.
		if (rootView == null)
			rootView = new View(context);
		return rootView;
	}

	public PackageSectionIndexer getSectionIndexer() {
		return sectionIndexer;
	}

	public void setSectionIndexer(PackageSectionIndexer sectionIndexer) {
		this.sectionIndexer = sectionIndexer;
	}

}
