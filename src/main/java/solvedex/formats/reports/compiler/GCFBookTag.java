/*
 * Base for report tags that turn a GCFBookTagContext into text, holding the tag kind, its order of
 * appearance and its own copy of the attributes. getValue calls get, which asks the subclass's
 * doGet for a string and, when that gives null, falls back to the formatter built from the default
 * attribute, then wraps any non-null result in the pre and post attributes. Subclasses mark
 * themselves as get or exec through isGetOrExec; execValue and setHeaders do nothing unless
 * overridden. formatAs and TextItemFormat turn a raw object into plain text or an HTML img
 * element.
 */
package solvedex.formats.reports.compiler;

import solvedex.traffic.formats.StationGPS;

import java.io.PrintWriter;
import java.util.Set;

public abstract class GCFBookTag {

    public final GCFBookTagEnum tagEnum;
    /**
     * The constructor copies the given attributes into new attribute objects in this set, so
     * changes made afterwards to the caller's set do not reach this tag.
     */
    public final GCFPubTagAttributeSet attr = new GCFPubTagAttributeSet();

    /**
     * Returns the order that this was found in an input file (for sorting purposes)
     */
    public  int  getOrderOfAppearance() {return this.tagOrderOfAppearance;}
    public final int tagOrderOfAppearance;
    
    
    public GCFBookTag(GCFBookTagEnum name, int tagID, GCFPubTagAttributeSet _attr) {
        tagEnum=name;
        tagOrderOfAppearance=tagID;
        
        // pre, post and default are read from attr when asked for, so later changes to attr show.
        attr.addAll(_attr);
    }
    
    
    // every getterObj tag has some default value for when it fails
    public DefaultTagValueFormatter getDefaultValue()    {
        return new DefaultTagValueFormatter(attr.getAttribute(AttributeEnum.default_));
    }
    public String getPreValue()    {
        return attr.getAttribute(AttributeEnum.pre);
    }
    public String getPostValue()    {
        return attr.getAttribute(AttributeEnum.post);
    }
    
    /**
     * A null from get means both doGet and the default gave nothing, and null is returned without
     * pre or post. Otherwise, with pre "(" and post ")", a value "5" becomes "(5)", and an empty
     * string becomes "()".
     */
    public final String getValue(GCFBookTagContext context) {
        String value=this.get(context,getDefaultValue());
        if (value==null)
            return value;
        StringBuilder result=new StringBuilder();
        if (getPreValue()!=null)
            result.append(getPreValue());
        if (value!=null)
            result.append(value);
        if (getPostValue()!=null)
            result.append(getPostValue());
        return result.toString();
    }

    public abstract boolean isGetOrExec();

    /**
     * use isGetOrExec for whether or not to implement this
     * @param context
     */
    public void setHeaders(GCFBookTagContext context, Set<String> result) {
    }

    /**
     * The format is read from context.currentTag rather than from this tag, so the context must
     * have a current tag set before this is called.
     */
    final public String get(GCFBookTagContext context, DefaultTagValueFormatter defaultValue) {
        String result=doGet(context,context.currentTag.attr.getAttribute(AttributeEnum.format));
        return result!=null ? result :defaultValue.get(context);
    }
    
    public void execValue(GCFBookTagContext context, PrintWriter out) throws Exception {

    }
    
    /**
     * Returning null here sends every tag that does not override it to its default value.
     */
    protected String doGet(GCFBookTagContext context, String format) {
        return null;
    }


    
    /**
     * A fmt that names no TextItemFormat constant makes valueOf throw, and the plain toString is
     * used instead; fmt "imgsrc" with value "a.png" gives <img src="a.png" />.
     */
    protected String formatAs(Object value, String fmt) {
    	if (value==null)
    		return null;
    	if (fmt==null)
    		return value.toString();
    	try {
    		return TextItemFormat.valueOf(fmt).format(value);
    	} catch (Exception ex) {
    		return value.toString();
    	}
    }

    
	enum TextItemFormat {
		imgsrc {
			@Override
			public String format(Object value) {
				if (value==null)
					return null;
				return "<img src=\""+value+"\" />";
			}
		},
		
		staticmap {
	    	
			@Override
			public String format(Object value) {
	    		if (value==null)
	    			return null;
	    		// A StationGPS without a point gives null, so get falls back to the default value;
	    		// any other object is rendered with toString.
	    		if (value instanceof StationGPS) {
	    			StationGPS gps=(StationGPS)value;
	    			if (gps.isSet())
	    				return "<img src=\""+toMapUrl(gps.point.getLatitude(),gps.point.getLongitude(), 15)+"\" />";
	    			return null;
	    		} 
	    		return value.toString();
			}
			
			// Builds a static map image request centred on and marked at the point, at a fixed
			// 220x110 size; lat 1.5 and lng 2.5 give the pair "1.5,2.5".
			private String toMapUrl(double lat, double lng, int zoom) {
				String latlng=lat+","+lng;

				int width=220;
				int height=110;
				
				return "http://maps.googleapis.com/maps/api/staticmap?sensor=false&"
						+"center="+latlng+"&"
						+"zoom="+zoom+"&"
						+"size="+width+"x"+height+"&"
						+"maptype=roadmap&"
						+"markers=color:red%7Csize:mid%7C"+latlng;
				
			}
		};	
		public abstract String format(Object value);
	}

    

    @Override public String toString()    {return this.tagEnum.name()+" "+this.attr.toString();}



}
