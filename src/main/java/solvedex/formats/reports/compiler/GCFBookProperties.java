/*
 * Keeps the book's text properties in one Properties table, where a few well-known keys get
 * defaults and may write derived entries. Every key goes through setItem, which tries the WKProps
 * constant first and otherwise stores the pair unchanged.
 */
package solvedex.formats.reports.compiler;

import java.util.Properties;
import java.util.Set;

public class GCFBookProperties {
	
	private final Properties _attr = new Properties();

	
	public static enum WKProps {
		css {
			@Override
			protected void set(Properties _attr, String value) {
				// css also fills csstag: a null value gives the empty default, and any other value
				// becomes a stylesheet link to that value.
				if (value == null) _attr.put("csstag", defaultValue);
				else _attr.put("csstag", "<link rel=\"stylesheet\" type=\"text/css\" href=\""+value+"\" />");
				super.set(_attr, value);
			};
		},
		title,
		version,
		copyright,
		user_name,
		;
		
		protected final String defaultValue;
		WKProps(String dV) {defaultValue = dV;}
		WKProps() {this("");}
		protected void set(Properties _attr, String value) {
			if (value == null) value = defaultValue;
			_attr.put(this.name(), value);
		}
	}
	
	public GCFBookProperties() {
		for (final WKProps wkP : WKProps.values()) wkP.set(_attr, wkP.defaultValue); 
	}
	public void addAll(Properties src) {
		if (src == null) return;
		final Set<String> names = src.stringPropertyNames();
		for (final String key : names) {
			setItem(key, src.getProperty(key));
		}
	}
	
	public boolean setItem(String key, String value) {
		if (key == null) return false;
		try {
			WKProps.valueOf(key).set(_attr, value);
			return true;
		} catch (Exception ignore) {}
		// Keys outside WKProps land here; a null value would be rejected by Properties.
		_attr.setProperty(key,  value);
		return true;
	}
	
	public String getItem(String key, String defaultValue) {
		final String result = _attr.getProperty(key);
		return (result != null) ? result : defaultValue;
	}
	
	public String getItem(WKProps key, String defaultValue) {
		return getItem(key.name(), defaultValue);
	}
	
	
}
