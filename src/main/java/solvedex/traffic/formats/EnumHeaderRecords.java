package solvedex.traffic.formats;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Function;

/**
 * Every header record, by its two-letter ID. A header line is the ID, a space and the value text:
 * setValues reads one line's value text into the header, getValues gives the value text of each
 * line the record has (null when it is unset). The constants are in the order a file lists them;
 * FL comes before FX, whose dates it formats.
 * <p>
 * The layout of a record held by a RawTrafficDataHeaderElement is documented on its class. The
 * others:
 * <ul>
 * <li>GK: the UUID, e.g. <code>GK 123e4567-e89b-12d3-a456-426614174000</code></li>
 * <li>FE, ST, SS, SA, SU: the text as it is, commas included</li>
 * <li>FD: the time the file was made, yyyy-MM-dd'T'HH:mm:ss.SSS</li>
 * <li>SZ: the offset from UTC, <code>+10:00</code> or <code>-05:30</code>, followed by
 * <code>,utc</code> when body times are in UTC</li>
 * <li>SR: start and end, each yyyy-MM-dd'T'HH:mm:ss.SSS or empty when unset</li>
 * <li>SC: one line per channel, see ChannelData</li>
 * <li>TD: the TallyDurationEnum name, e.g. <code>TD hr</code></li>
 * </ul>
 * Reading null into a record clears it.
 */
public enum EnumHeaderRecords {
	/**
	 * Constants are in the order records are written, so reordering them changes the file layout;
	 * FL must stay before FX.
	 */
	GK {
		@Override public String[] getValues(RawTrafficDataHeader h) {
			return h.GK == null ? null : new String[] {h.GK.toString()};
		}
		@Override public void setValues(RawTrafficDataHeader h, String value) {
			// A blank value unsets GK; text that is not a UUID throws IllegalArgumentException.
			h.GK = isEmpty(value) ? null : UUID.fromString(value.trim());
		}
	},
	/**
	 * Constants made with an element use the default getValues and setValues below.
	 */
	FV(h -> h.F.FV),
	FE {
		@Override public String[] getValues(RawTrafficDataHeader h) { return text(h.F.FE); }
		@Override public void setValues(RawTrafficDataHeader h, String value) { h.F.FE = value; }
	},
	FU(h -> h.F.FU),
	FL(h -> h.F.FL),
	FD {
		@Override public String[] getValues(RawTrafficDataHeader h) {
			// FD 0 means unset and writes no line.
			return h.F.FD == 0L ? null : new String[] {RawFmtUtils.ISO8601_MSECS_format(h.F.FD)};
		}
		@Override public void setValues(RawTrafficDataHeader h, String value) {
			h.F.FD = isEmpty(value) ? 0L : RawFmtUtils.parseUniversalDateTime23(value.trim());
		}
	},
	FX {
		@Override public String[] getValues(RawTrafficDataHeader h) {
			List<String> result = new ArrayList<>();
			// One line for each file change record.
			for (FileChangeRec r : h.F.FX) result.add(join(r.write()));
			return lines(result);
		}
		@Override public void setValues(RawTrafficDataHeader h, String value) {
			// Only null clears the whole list.
			if (value == null) h.F.FX.clear(); else h.F.FX.fromLine(value);
		}
	},
	SZ {
		@Override public String[] getValues(RawTrafficDataHeader h) {
			if (!h.S.SZ.isSet()) return null;
			String result = h.S.SZ.toString();
			if (h.S.SZ.isUTC()) result += "," + TimeZoneMeaning.utc.getId();
			return new String[] {result};
		}
		@Override public void setValues(RawTrafficDataHeader h, String value) {
			// Reset first, so a blank value leaves SZ unset.
			h.S.SZ.reset();
			if (isEmpty(value)) return;
			String[] data = RawFmtUtils.split(value.trim(), ',');
			String offset = data[0].trim();
			int sign = 1;
			// The sign is optional and defaults to plus; e.g. "-05:30" gives -(5 * 60 + 30) = -330
			// minutes, "+10" gives 600.
			if (offset.charAt(0) == '-' || offset.charAt(0) == '+') {
				if (offset.charAt(0) == '-') sign = -1;
				offset = offset.substring(1);
			}
			int[] hm = RawFmtUtils.splitInt(offset, ':');
			h.S.SZ.setFromMinutes(sign * (hm[0] * 60 + (hm.length > 1 ? hm[1] : 0)));
			// An unknown meaning name makes valueOf throw IllegalArgumentException.
			if (data.length > 1) h.S.SZ.meaning = TimeZoneMeaning.valueOf(data[1].trim());
		}
	},
	SI(h -> h.S.SI),
	SG(h -> h.S.SG),
	SP(h -> h.S.SP),
	SR {
		@Override public String[] getValues(RawTrafficDataHeader h) {
			if (!h.S.SR.isSet()) return null;
			// An unset start or end gives an empty field, so the comma always splits the two.
			return new String[] {time(h.S.SR.hasStartTime(), h.S.SR.getStartTime()) + ","
					+ time(h.S.SR.hasEndTime(), h.S.SR.getEndTime())};
		}
		@Override public void setValues(RawTrafficDataHeader h, String value) {
			// Cleared first, so a blank value leaves SR unset and a missing half stays unset.
			h.S.SR.set(0L, 0L);
			if (isEmpty(value)) return;
			String[] data = RawFmtUtils.split(value, ',');
			if (!isEmpty(data[0])) h.S.SR.setStartTime(RawFmtUtils.parseUniversalDateTime23(data[0].trim()));
			if (data.length > 1 && !isEmpty(data[1])) h.S.SR.setEndTime(RawFmtUtils.parseUniversalDateTime23(data[1].trim()));
		}
	},
	ST {
		@Override public String[] getValues(RawTrafficDataHeader h) { return text(h.S.ST); }
		@Override public void setValues(RawTrafficDataHeader h, String value) { h.S.ST = value; }
	},
	SS {
		@Override public String[] getValues(RawTrafficDataHeader h) { return text(h.S.SS); }
		@Override public void setValues(RawTrafficDataHeader h, String value) { h.S.SS = value; }
	},
	SA {
		@Override public String[] getValues(RawTrafficDataHeader h) { return text(h.S.SA); }
		@Override public void setValues(RawTrafficDataHeader h, String value) { h.S.SA = value; }
	},
	SU {
		@Override public String[] getValues(RawTrafficDataHeader h) { return text(h.S.SU); }
		@Override public void setValues(RawTrafficDataHeader h, String value) { h.S.SU = value; }
	},
	SN(h -> h.S.SN),
	SC {
		@Override public String[] getValues(RawTrafficDataHeader h) {
			List<String> result = new ArrayList<>();
			for (ChannelData cd : h.S.getAllChannels()) result.add(join(cd.write()));
			return lines(result);
		}
		/** Adds the channel, or redefines it when its ID is already there. */
		@Override public void setValues(RawTrafficDataHeader h, String value) {
			// A null or blank value changes nothing, so it never removes channels.
			if (isEmpty(value)) return;
			String[] data = RawFmtUtils.split(value, ',');
			// The first field is the channel ID; the whole line, ID included, goes to read.
			h.S.addChannel(Integer.parseInt(data[0].trim())).read(data);
		}
	},
	SL {
		@Override public String[] getValues(RawTrafficDataHeader h) {
			List<String> result = new ArrayList<>();
			// One line for each SL entry.
			for (int i = 0; i < h.S.SL.size(); i++) result.add(join(h.S.SL.write(i)));
			return lines(result);
		}
		@Override public void setValues(RawTrafficDataHeader h, String value) {
			if (value == null) h.S.SL.clear(); else h.S.SL.fromLine(value);
		}
	},
	SE {
		@Override public String[] getValues(RawTrafficDataHeader h) {
			List<String> result = new ArrayList<>();
			for (int i = 0; i < h.S.SE.size(); i++) result.add(join(h.S.SE.write(i)));
			return lines(result);
		}
		@Override public void setValues(RawTrafficDataHeader h, String value) {
			if (value == null) h.S.SE.clear(); else h.S.SE.fromLine(value);
		}
	},
	TD {
		@Override public String[] getValues(RawTrafficDataHeader h) {
			// Only a null TD gives no line; off is written by name.
			return h.T.TD == null ? null : new String[] {h.T.TD.name()};
		}
		@Override public void setValues(RawTrafficDataHeader h, String value) {
			// A blank value gives off, not null; an unknown name makes valueOf throw
			// IllegalArgumentException.
			h.T.TD = isEmpty(value) ? TallyDurationEnum.off : TallyDurationEnum.valueOf(value.trim());
		}
	},
	TF(h -> h.T.TF),
	TC(h -> h.T.TC),
	TL(h -> h.T.TL),
	TS(h -> h.T.TS),
	TO(h -> h.T.TO),
	VV(h -> h.VV),
	VA(h -> h.VA),
	VG(h -> h.VG);

	/** for records held by one header element that takes one line */
	private final Function<RawTrafficDataHeader, RawTrafficDataHeaderElement> element;

	private EnumHeaderRecords() {
		this(null);
	}

	private EnumHeaderRecords(Function<RawTrafficDataHeader, RawTrafficDataHeaderElement> element) {
		this.element = element;
	}

	/** the value text of each line of this record in the header, or null when it is unset */
	public String[] getValues(RawTrafficDataHeader header) {
		// Only constants made with an element reach this; for the others element is null.
		String[] data = element.apply(header).write();
		return data == null ? null : new String[] {join(data)};
	}

	/** Reads one line's value text (the part after the ID and space) into the header. */
	public void setValues(RawTrafficDataHeader header, String value) {
		RawTrafficDataHeaderElement e = element.apply(header);
		// null clears the record; other text is read through fromLine.
		if (value == null) e.clear(); else e.fromLine(value);
	}

	static boolean isEmpty(String value) {
		return value == null || value.trim().isEmpty();
	}

	static String[] text(String value) {
		return value == null ? null : new String[] {value};
	}

	/** the fields joined by commas, null fields as empty ones */
	static String join(String[] data) {
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < data.length; i++) {
			if (i > 0) result.append(',');
			if (data[i] != null) result.append(data[i]);
		}
		return result.toString();
	}

	static String[] lines(List<String> values) {
		// No lines gives null, so the record is not written at all.
		return values.isEmpty() ? null : values.toArray(new String[values.size()]);
	}

	static String time(boolean isSet, long time) {
		// An unset time gives an empty field, keeping the fields in place.
		return isSet ? RawFmtUtils.ISO8601_MSECS_format(time) : "";
	}
}
