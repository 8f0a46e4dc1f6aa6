/*
 * Collects the distinct to1 directions of a group of channels and, as each is added, keeps as
 * primary the direction with the lowest two-way sorting code other than -1. Null is refused but
 * undefined is stored; sortedTwoWayIterator drops undefined and orders the rest by sorting code,
 * ascending or descending.
 */
package solvedex.traffic.formats;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

public class ChannelDirEnumSet extends HashSet<ChannelDirEnum> {
	private static final long serialVersionUID = 1L;
	/**
	 * Starts at Integer.MAX_VALUE so the first valid code always replaces it; e.g. adding codes 3
	 * then 1 makes the code-1 direction primary, and a later equal code keeps the earlier one.
	 */
	private int minValidSortingCode = Integer.MAX_VALUE;
	private ChannelDirEnum primaryDirection = ChannelDirEnum.undefined;

	public ChannelDirEnum getPrimary() {
		return primaryDirection;
	}
	
	public ChannelDirEnumSet(Iterable<ChannelData> channels) {
		for (ChannelData ch : channels) {		
			add(ch.to1.getDir());
		}
	}
	
	private void updatePrimaryDirection(ChannelDirEnum e) {
		int sortingCode = e.getTwoWaySortingCode();
		if (sortingCode != -1) {
			if (sortingCode < minValidSortingCode){
				minValidSortingCode  = sortingCode;
				primaryDirection = e;
			}
		}
	}

	@Override
	public boolean add(ChannelDirEnum e) {
		if (e == null) {
			return false;
		}

		// A failure reading the sorting code leaves the primary unchanged, but the direction is
		// still added.
		try {
			updatePrimaryDirection(e);
		} catch (RuntimeException e1) {
			// ignore
		}
		return super.add(e);
	}

	public boolean allValid() {
		for (ChannelDirEnum dir : this) {
			if (dir == ChannelDirEnum.undefined) {
				return false;
			}
		}
		return true;
	}
	
	public Iterable<ChannelDirEnum> sortedTwoWayIterator(boolean primaryFirstOrLast) {
		List<ChannelDirEnum> result = new ArrayList<ChannelDirEnum>();
		for (ChannelDirEnum d:this) {
			if (d != ChannelDirEnum.undefined)
				result.add(d);
		}
		
		if (result.size() < 2)
			return result;

		if (primaryFirstOrLast) {
			result.sort(new CompareChannelDirEnum());
		} else {
			result.sort(new CompareChannelDirReverseEnum());
		}
		return result; 
	}
	
	static class CompareChannelDirEnum implements Comparator<ChannelDirEnum> {
		@Override
		public int compare(ChannelDirEnum o1, ChannelDirEnum o2) {
			return o1.getTwoWaySortingCode() - o2.getTwoWaySortingCode();
		}
	}

	static class CompareChannelDirReverseEnum implements Comparator<ChannelDirEnum> {
		@Override
		public int compare(ChannelDirEnum o1, ChannelDirEnum o2) {
			return o2.getTwoWaySortingCode() - o1.getTwoWaySortingCode();
		}
	}
}
