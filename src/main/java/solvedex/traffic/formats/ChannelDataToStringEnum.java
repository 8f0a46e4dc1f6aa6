/*
 * Text renderings of a channel: each constant turns one ChannelData into a label built from its ID
 * and its origin and destination directions and lanes.
 */
package solvedex.traffic.formats;

import java.util.function.Function;

public enum ChannelDataToStringEnum implements Function<ChannelData, String> {

	Ch {
		@Override
		public String apply(final ChannelData cd) {
			return Integer.toString(cd.getChannelID());
		}
	},
	
	DirFrom {
		@Override
		public String apply(final ChannelData cd) {
			return cd.from.getDir().name();
		}
	},

	LaneFrom {
		@Override
		public String apply(final ChannelData cd) {
			return cd.from.lane.getId();
		}
	},

	DirTo {
		@Override
		public String apply(final ChannelData cd) {
			return cd.to1.getDir().name();
		}
	},
		
	LaneTo {
		@Override
		public String apply(final ChannelData cd) {
			return cd.to1.lane.getId();
		}
	},	
	
	Ch_DirFromLane_DirToLane {
		@Override
		public String apply(final ChannelData cd) {
			final StringBuilder result = new StringBuilder();
			result.append(cd.getChannelID());
			result.append(' ');
			
			// The result has the form "ID from -> to", where each side is the direction followed
			// by its lane in brackets, but only when the lane is defined.
			appendDirInfo(cd.from, result);
			result.append(' ');
			
			result.append("->");
			result.append(' ');
			
			appendDirInfo(cd.to1, result);
			
			return result.toString();
		}

		private void appendDirInfo(final ChannelData.ToFromInfo info, final StringBuilder result) {
			result.append(info.dir);
			if (info.lane != ChannelLaneData.undefined) {
				result.append('[');
				result.append(info.lane);
				result.append(']');				
			}
		}
		
	},	
	
	
	DirTo_label_lane {
		@Override
		public String apply(final ChannelData cd) {
			// Undefined lanes are printed as they stand, unlike the other forms that check the
			// lane.
			return cd.to1.getDir().shortLabel + " " + cd.to1.lane;
		}
	},		
	
	DirTo_label_code {
		@Override
		public String apply(final ChannelData cd) {
			// An undefined direction or lane gives null, so a label is produced only for fully
			// placed channels, shaped as shortLabel:laneCode.
			if (cd.to1.getDir() == ChannelDirEnum.undefined)
				return null;

			if (cd.to1.lane == ChannelLaneData.undefined)
				return null;

			final StringBuilder result = new StringBuilder();
			result.append(cd.to1.getDir().shortLabel);
			result.append(':');
			result.append(cd.to1.lane.getCode());

			return result.toString();
		}
	},		
	
	description_dir_lane {
		@Override
		public String apply(final ChannelData cd) {
			final StringBuilder result = new StringBuilder();
			final StationLabels.LabelSetForElement lb = cd.getLabels();
			// The description, or the fallback ID, is written only when a label set exists; with
			// no labels the output starts at the bracket or is empty.
			if (lb != null) {
				String desc = lb.get(StationLabelElementField.description);
				// fall back to the channel id when no description is set
				if (desc == null) 
					desc = Integer.toString(cd.getChannelID());
				result.append(desc);
			}

			if (cd.to1.getDir() != ChannelDirEnum.undefined) {
				// The space goes before the bracket only when some text came first.
				if (result.length() > 0)
					result.append(' ');
				result.append('[');
				result.append(cd.to1.getDir().shortLabel);
				
				if (cd.to1.lane != ChannelLaneData.undefined) {
					result.append(' ');
					result.append(cd.to1.lane.getCode());
				}
				
				result.append(']');
			}
			
			return result.toString();
		}
	}
	;
	
	
	
}
