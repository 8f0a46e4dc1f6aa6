/*
 * Sends HTTP GET requests to one device module and decodes the replies. Each request method adds a
 * cmd query parameter to the module endpoint through getCmd. It passes the URL and a new response
 * object to service.GET, then reads values from that object. The nested response subclasses walk
 * the returned DOM nodes: one gathers database rows as DBEventRec, one reads a single numeric id,
 * one fills a GetDataRecord and its sub-records, and one only prints. The query helpers build an
 * ARM_cff_Where and pass it through querydb, and the shared parseAnswer decodes error answers.
 */
package solvedex.gcfuri.drivers.adaptiverecognition.vidar.lpr;

import solvedex.gcfuri.drivers.GCURLEncoder;
import solvedex.gcfuri.drivers.adaptiverecognition.vidar.ANPRFragment;
import solvedex.gcfuri.drivers.adaptiverecognition.vidar.ARModule;
import solvedex.gcfuri.drivers.adaptiverecognition.vidar.ARModuleGroup;
import solvedex.gcfuri.drivers.adaptiverecognition.vidar.DBEventRec;
import solvedex.gcfuri.drivers.adaptiverecognition.vidar.VidarPlainTextResponse;
import solvedex.gcfuri.drivers.adaptiverecognition.vidar.VidarXMLResponse;
import solvedex.traffic.formats.RawFmtUtils;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Adaptive Recognition Vidar CFF-activated event data reader.
 */
public class ARM_cff extends ARModule
{
    
    @Override
    public ARModuleGroup getModuleGroup()
    {
        return ARModuleGroup.lpr;
    }
    
    /**
     * Base of every request URL: the endpoint that service.addressing returns for this module,
     * followed by a cmd parameter. For example, cmd "getid" gives endpoint + "?cmd=getid". Callers
     * append further parameters, each starting with "&".
     */
    private String getCmd( final String cmd )
    {
        return service.addressing.getModuleEndpoint( this ) + "?cmd=" + cmd;
    }
    
    // **********************
    // CONTROLS
    // **********************

    public void restart()
    {
        
    }
    
    public void cleardb()
    {
        
    }
    
    public void removebyid( final long ID )
    {
        
    }
    
    // **********************
    // CONTENT
    // **********************

    public void getfcontent( final String name )
    {
        String url = getCmd( "getfcontent" ) + "&name=" + name;
    }

    // **********************
    // DATA
    // **********************

    public List<Long> getresultlist( final ARM_cff_Where where ) throws Exception
    {
        // The condition text, including its leading "WHERE ", is appended as it stands as the
        // select parameter, while querydb passes its whole SQL through enc.
        String url = getCmd( "getresultlist" ) + "&select=" + where.toString();
        VidarXMLResponse response = new VidarSimpleXMLResponse();
        service.GET( url, response );
        
        List<Long> result = new ArrayList<Long>();
        return result;
    }
    
    /**
     * Builds the id parameter shared by getimage, getid and getdata. A non-negative ID is sent as
     * its decimal value and any negative ID as the word last, so -1 gives "id=last" and 42 gives
     * "id=42".
     */
    private String toIDParam( final long ID )
    {
        return "id=" + ( ID >= 0 ? Long.toString( ID ) : "last");
    }
    
    /**
     * Returns the response object itself rather than decoded data; the accept of that response
     * type only prints the node list to standard output.
     */
    public Object getimage( final long ID ) throws Exception
    {
        String url = getCmd( "getimage" ) + "&" + toIDParam( ID );
        VidarXMLResponse response = new VidarSimpleXMLResponse();
        service.GET( url, response );
        return response;
    }
    
    /**
     * Sends an ID, or the word last when ID is negative, and returns the id that the device
     * reports inside its ans element.
     */
    public long getid( final long ID ) throws Exception
    {
        String url = getCmd( "getid" ) + "&" + toIDParam( ID );
        VidarXMLResponse_GetID response = new VidarXMLResponse_GetID();
        service.GET( url, response );
        // Still -1 when the reply has no ans element, or when ans has no id child.
        return response.id;
    }
    
    /**
     * Fetches one full event record. The returned GetDataRecord is the one the response object
     * created and filled, so sections missing from the reply keep their field defaults.
     */
    public GetDataRecord getdata( final long ID ) throws Exception
    {
        String url = getCmd( "getdata" ) + "&" + toIDParam( ID );
        VidarXMLResponse_GetData response = new VidarXMLResponse_GetData();
        service.GET( url, response );
        return response.result;
    }
    
    // **********************
    // CONFIG
    // **********************
    
    public Object getproperty( final String propertypath ) throws Exception
    {
        // Like getimage, this returns the printing response itself, and the property path is
        // appended exactly as given.
        String url = getCmd( "getproperty" ) + "&name=" + propertypath;
        VidarXMLResponse response = new VidarSimpleXMLResponse();
        service.GET( url, response );
        return response;
    }

    /**
     * Only the value goes through enc, so characters such as & or spaces in it stay inside the
     * value parameter. The reply is read as plain text and returned for the caller to inspect.
     */
    public VidarPlainTextResponse setproperty( final String propertypath, final String value, final boolean addSaveParameter ) throws Exception
    {
        String url = getCmd( "setproperty" ) + "&name=" + propertypath + "&value=" + enc.apply( value );
        // The save flag is a bare parameter with no value, so the URL ends in ...&value=X&save.
        if ( addSaveParameter ) url += "&save";
        VidarPlainTextResponse response = new VidarPlainTextResponse();
        service.GET( url, response );
        return response;
    }

    public void setLocation( final String value ) throws Exception
    {
        // setLocation sends no save flag while setCameraID below sends one, so only a camera id
        // change carries &save.
        setproperty( "/default/cfs/db/location", value, false );
    }
    
    public void setCameraID( final String value ) throws Exception
    {
        setproperty( "/default/cfs/db/cameraid", value, true );
    }
    
    // **********************
    // QUERIES
    // **********************

    public List<DBEventRec> getDataSince( long fromUTC ) throws Exception 
    {
        // fromUTC is an inclusive lower bound, so the final SQL ends in "WHERE FRAMETIMEMS >=
        // fromUTC".
        ARM_cff_Where where = new ARM_cff_Where();
        where.setTimestampFrom( fromUTC );
        return querydb( where );
    }

    public List<DBEventRec> getDataSinceDays( final int days ) throws Exception 
    {
        // Counts back whole days from the current clock. For example, days = 2 gives a cutoff of
        // now minus 2 * MSEC_IN_DAY, which then becomes an inclusive lower bound on FRAMETIMEMS.
        long fromUTC = System.currentTimeMillis() - ( days * RawFmtUtils.MSEC_IN_DAY );
        ARM_cff_Where where = new ARM_cff_Where();
        where.setTimestampFrom( fromUTC );
        return querydb( where );
    }
    
    /**
     * The range is half open: a row whose FRAMETIMEMS equals toUTC is left out, while one equal to
     * fromUTC is kept.
     */
    public List<DBEventRec> getDataBetween( long fromUTC, long toUTC ) throws Exception 
    {
        ARM_cff_Where where = new ARM_cff_Where();
        where.setTimestampBetween( fromUTC, toUTC );
        return querydb( where );
    }
    
    /**
     * The comparison is strictly greater, so passing the highest ID already held returns only rows
     * with higher IDs. For example, vehID 100 gives "WHERE ID > 100".
     */
    public List<DBEventRec> getDataAfterID( long vehID ) throws Exception
    {
        ARM_cff_Where where = new ARM_cff_Where();
        where.setIDGreaterThan( vehID );
        return querydb( where );
    }

    /**
     * Shared by setproperty and querydb to encode values placed in the URL. As an instance field
     * initializer, it is assigned while the object is constructed, before any of these methods can
     * be called.
     */
    private final GCURLEncoder enc = new GCURLEncoder();
    
    /**
     * Sends one SQL query and returns the decoded rows. A null where fetches the whole table.
     * Otherwise the ARM_cff_Where carries a single condition, set by whichever of its setters was
     * called last, since each setter replaces the previous text.
     */
    public List<DBEventRec> querydb( final ARM_cff_Where where ) throws Exception
    {
        // The seven selected columns are exactly the names that parseRow maps into DBEventRec. A
        // column added here also needs a matching branch there, or its values are skipped.
        String sql = "SELECT ID, FRAMETIMEMS, TRIGGER_SPEED, ANPR_TEXT, ANPR_CONFIDENCE, TRIGGER_VCLASS, TRIGGER_DIRECTION FROM cffresult";
        
        // For example, getDataAfterID(100) yields "... FROM cffresult WHERE ID > 100".
        if ( where != null ) sql += " " + where.toString();
        
        // The whole statement is encoded by enc so that its spaces, quotes and comparison signs
        // arrive as one sql parameter value.
        String url = getCmd( "querydb" ) + "&sql=" + enc.apply( sql );
        VidarXMLResponse_DBEventRec response = new VidarXMLResponse_DBEventRec();
        service.GET( url, response );
        // An exception found in the response's e field after GET returns is rethrown to the caller
        // instead of handing back the rows.
        if ( response.e != null ) throw response.e;
        
        // Empty when the reply had neither a results element nor an ans whose ecode was negative.
        return response.rows;
    }
    
    public void saveproperties()
    {
        
    }
    
    /**
     * Response type that decodes nothing; getresultlist, getimage and getproperty hand their
     * replies to it.
     */
    public static class VidarSimpleXMLResponse extends VidarXMLResponse
    {
        @Override
        protected void accept( NodeList childNodes )
        {
            System.out.println( childNodes );
        }
    }
    
    /**
     * Decodes querydb replies. Each row element under results becomes a DBEventRec entry, and a
     * reply without results is checked for an ans error answer instead.
     */
    public static class VidarXMLResponse_DBEventRec extends VidarXMLResponse
    {
        
        /**
         * Filled by accept in document order; it stays empty when the reply has no results element
         * and no failing answer.
         */
        public final List<DBEventRec> rows = new ArrayList<DBEventRec>();
        
        @Override
        protected void accept( NodeList doc )
        {
            // getNamedNode looks for results among the nodes passed in. If results is missing, the
            // reply is handled as an answer-only message.
            Node results = getNamedNode( doc, "results" );
            if ( results == null ) 
            {
                // no result rows: report an error answer if the device sent one
                Node ans = getNamedNode( doc, "ans" );
                if ( ans != null )
                {
                    Answer answer = new Answer();
                    parseAnswer( ans.getChildNodes(), answer );
                    // A negative ecode aborts parsing, with the device's estr as the exception
                    // message. An ans without ecode leaves ecode at 0 and is not treated as an
                    // error.
                    if ( answer.ecode < 0 ) throw new RuntimeException( answer.estr );
                }
                return;
            }
            
            NodeList resultChildren = results.getChildNodes();
            for( int i = 0; i < resultChildren.getLength(); i++ )
            {
                Node item = resultChildren.item( i ); 
                // #text is the DOM node name of text nodes, such as whitespace between elements.
                // Skipping them leaves the element children, and elements other than row are
                // ignored.
                if ( !item.getNodeName().equals( "#text" ) )
                {
                    if ( item.getNodeName().equals( "row" ) )
                    {
                        DBEventRec dbrec = new DBEventRec();
                        // Each row gets a new DBEventRec, so entries never share state and the
                        // list keeps the order of the rows in the XML.
                        parseRow( item.getChildNodes(), dbrec );
                        rows.add( dbrec );
                    }
                }
            }
        }
        
        /**
         * Copies each known column element of one row into the matching DBEventRec field. Unknown
         * names are ignored, and a repeated name overwrites the earlier value. Numeric columns go
         * through Long.parseLong or Integer.parseInt, so a non-numeric value throws
         * NumberFormatException out of accept.
         */
        private void parseRow( NodeList row, DBEventRec result )
        {
            for( int i = 0; i < row.getLength(); i++ )
            {
                Node item = row.item( i ); 
                if ( !item.getNodeName().equals( "#text" ) )
                {
                    if ( item.getNodeName().equals( "ID" ) )
                    {
                        result.ID = Long.parseLong( getValueAttribute( item ) );
                    }
                    else
                    if ( item.getNodeName().equals( "FRAMETIMEMS" ) )
                    {
                        // In a query row the frame time is read directly as a long, while a
                        // getdata record keeps frametimems inside its capture section.
                        result.FRAMETIMEMS = Long.parseLong( getValueAttribute( item ) );
                    }
                    else
                    if ( item.getNodeName().equals( "ANPR_TEXT" ) )
                    {
                        result.ANPR_TEXT = getValueAttribute( item );
                    }
                    else
                    if ( item.getNodeName().equals( "TRIGGER_SPEED" ) ) 
                    {
                        // TRIGGER_SPEED is parsed as an int, so a value with a fractional part
                        // throws NumberFormatException.
                        result.TRIGGER_SPEED = Integer.parseInt( getValueAttribute( item ) );
                    }
                    else
                    if ( item.getNodeName().equals( "ANPR_CONFIDENCE" ) )
                    {
                        result.ANPR_CONFIDENCE = Integer.parseInt( getValueAttribute( item ) );
                    }
                    else
                    if ( item.getNodeName().equals( "TRIGGER_VCLASS" ) ) 
                    {
                        result.TRIGGER_VCLASS = Integer.parseInt( getValueAttribute( item ) );
                    }
                    else
                    if ( item.getNodeName().equals( "TRIGGER_DIRECTION" ) )
                    {
                        result.TRIGGER_DIRECTION = Integer.parseInt( getValueAttribute( item ) );
                    }
                }
            }
        }
        
    }
    
    /**
     * Decodes the getid reply: the ecode and estr of the ans element go into answer, and its id
     * child goes into id.
     */
    public static class VidarXMLResponse_GetID extends VidarXMLResponse
    {
        
        /**
         * -1 means no id element was seen.
         */
        public long id = -1;
        /**
         * Filled by parseAnswer in the same pass, so a caller can read the device's ecode and estr
         * alongside id.
         */
        public final Answer answer = new Answer(); 
        
        @Override
        protected void accept( NodeList doc )
        {
            Node ans = getNamedNode( doc, "ans" );
            // Without ans, both fields keep their initial values: id -1, ecode 0 and estr null.
            if ( ans == null ) return;
            NodeList ansChildren = ans.getChildNodes();
            parseAnswer( ansChildren, answer );
            for( int i = 0; i < ansChildren.getLength(); i++ )
            {
                Node n1 = ansChildren.item( i );
                String result_value = null;
                // Text nodes never have the name id, so this loop needs no #text check. With
                // several id elements, the last one wins.
                if ( n1.getNodeName().equals( "id" ) )
                {
                    result_value = getValueAttribute( n1 );
                    id = Long.parseLong( result_value );
                }
            }
        }
        
    }
    
    /**
     * Shared by the querydb and getid decoders. It scans the children of an ans element for ecode
     * and estr and stores them in result. Other elements are ignored, and a field whose element is
     * absent keeps its earlier value. A non-numeric ecode throws NumberFormatException.
     */
    protected static void parseAnswer( NodeList ansChildren, Answer result )
    {
        for( int i = 0; i < ansChildren.getLength(); i++ )
        {
            Node item = ansChildren.item( i ); 
            String result_value = null;
            if ( !item.getNodeName().equals( "#text" ) )
            {
                if ( item.getNodeName().equals( "ecode" ) )
                {
                    result_value = VidarXMLResponse.getValueAttribute( item );
                    result.ecode = Long.parseLong( result_value );
                }
                else
                if ( item.getNodeName().equals( "estr" ) ) 
                {
                    result_value = VidarXMLResponse.getValueAttribute( item );
                    result.estr = result_value;
                }
            }
        }
    }
    
    /**
     * Holds one decoded ans element; ecode starts at 0 and estr at null until parseAnswer sets
     * them.
     */
    public static class Answer
    {
        public long ecode;
        public String estr;
    }
    
    /**
     * Decodes the getdata reply. Each child element of result is routed by name either to a scalar
     * field of the record or to the parse method for one of its nested sections.
     */
    public static class VidarXMLResponse_GetData extends VidarXMLResponse
    {
        
        /**
         * Created once together with all its sub-records, which the parse methods below fill in
         * place rather than replace.
         */
        public final GetDataRecord result = new GetDataRecord(); 
        
        @Override
        protected void accept( NodeList doc )
        {
            // A reply without result leaves every field at its default, and getdata returns the
            // record in that state.
            Node resultnode = getNamedNode( doc, "result" );
            if ( resultnode == null ) return;
            NodeList resultChildren = resultnode.getChildNodes();
            for( int i = 0; i < resultChildren.getLength(); i++ )
            {
                Node item = resultChildren.item( i ); 
                if ( !item.getNodeName().equals( "#text" ) )
                {
                    if ( item.getNodeName().equals( "location" ) ) 
                    {
                        result.location = getValueAttribute( item );
                    }
                    else
                    if ( item.getNodeName().equals( "cameraid" ) )
                    {
                        result.cameraid = getValueAttribute( item );
                    }
                    else
                    if ( item.getNodeName().equals( "ID" ) )
                    {
                        // The record's ID is taken from this element of the reply, not from the ID
                        // passed in the request, so a request for last still yields the concrete
                        // number.
                        result.ID = Long.parseLong( getValueAttribute( item ) );
                    }
                    else
                    if ( item.getNodeName().equals( "country" ) )
                    {
                        result.country = getValueAttribute( item );
                    }
                    else
                    if ( item.getNodeName().equals( "image_hash" ) ) 
                    {
                        result.image_hash = getValueAttribute( item );
                    }
                    else
                    if ( item.getNodeName().equals( "capture" ) ) 
                    {
                        // Each section's child nodes are passed along with the record's own
                        // sub-object. Unknown element names at this level and below go to debug,
                        // whose body is empty, so they are skipped rather than raising an error.
                        parseCapture( item.getChildNodes(), result.capture );
                    }
                    else
                    if ( item.getNodeName().equals( "anpr" ) )
                    {
                        parseANPR( item.getChildNodes(), result.anpr );
                    }
                    else
                    if ( item.getNodeName().equals( "adr" ) )
                    {
                        parseADR( item.getChildNodes(), result.adr );
                    }
                    else
                    if ( item.getNodeName().equals( "mmr" ) )
                    {
                        parseMMR( item.getChildNodes(), result.mmr );
                    }
                    else
                    if ( item.getNodeName().equals( "hyd" ) )
                    {
                        parseHyd( item.getChildNodes(), result.hyd );
                    }
                    else
                    if ( item.getNodeName().equals( "motdet" ) )
                    {
                        parseMotdet( item.getChildNodes(), result.motdet );
                    }
                    else
                    if ( item.getNodeName().equals( "trigger" ) ) 
                    {
                        parseTrigger( item.getChildNodes(), result.trigger );
                    }
                    else
                    if ( item.getNodeName().equals( "misc" ) )
                    {
                        parseMisc( item.getChildNodes(), result.misc );
                    }
                    else
                    if ( item.getNodeName().equals( "images" ) )
                    {
                        parseImages( item.getChildNodes(), result.images );
                    }
                    else debug( item.getNodeName() );
                }
            }
        }
        
        /**
         * Fills the ANPRFragment held by the record, and frame is handed to setFrame as raw text.
         * type, confidence, timems and resultcnt are parsed strictly, so an empty or non-numeric
         * value throws NumberFormatException.
         */
        private void parseANPR( NodeList items, ANPRFragment result )
        {
            for( int i = 0; i < items.getLength(); i++ )
            {
                Node item = items.item( i ); 
                if ( !item.getNodeName().equals( "#text" ) )
                {
                    if ( item.getNodeName().equals( "text" ) )
                    {
                        result.text = getValueAttribute( item );
                    }
                    else
                    if ( item.getNodeName().equals( "type" ) )
                    {
                        result.type = Integer.parseInt( getValueAttribute( item ) );
                    }
                    else
                    if ( item.getNodeName().equals( "frame" ) )
                    {
                        result.setFrame( getValueAttribute( item ) );
                    }
                    else
                    if ( item.getNodeName().equals( "bgcolor" ) )
                    {
                        result.bgcolor = getValueAttribute( item );
                    }
                    else
                    if ( item.getNodeName().equals( "color" ) ) 
                    {
                        result.color = getValueAttribute( item );
                    }
                    else
                    if ( item.getNodeName().equals( "confidence" ) )
                    {
                        result.confidence = Integer.parseInt( getValueAttribute( item ) );
                    }
                    else
                    if ( item.getNodeName().equals( "timems" ) ) 
                    {
                        result.timems = Long.parseLong( getValueAttribute( item ) );
                    }
                    else
                    if ( item.getNodeName().equals( "resultcnt" ) )
                    {
                        result.resultcnt = Integer.parseInt( getValueAttribute( item ) );
                    }
                    else
                    if ( item.getNodeName().equals( "country" ) )
                    {
                        result.country = getValueAttribute( item );
                    }
                    else
                    if ( item.getNodeName().equals( "state" ) ) 
                    {
                        result.state = getValueAttribute( item );
                    }
                    else
                    if ( item.getNodeName().equals( "lpbrg" ) ) 
                    {
                        result.lpbrg = getValueAttribute( item );
                    }
                    else
                    if ( item.getNodeName().equals( "lpsrp" ) ) 
                    {
                        result.lpsrp = getValueAttribute( item );
                    }
                    else
                    if ( item.getNodeName().equals( "opt_speed" ) ) 
                    {
                        // opt_speed is the only double in this section, so a value with a decimal
                        // point is accepted here, while the int fields above would reject one.
                        result.opt_speed = Double.parseDouble( getValueAttribute( item ) );
                    }
                    else
                    if ( item.getNodeName().equals( "category" ) ) 
                    {
                        result.category = getValueAttribute( item );
                    }
                    else debug( item.getNodeName() );
                }
            }
        }
        
        /**
         * Follows the same pattern for the adr section: text stays a string, type is parsed as an
         * int, and frame goes to the sub-record's setFrame as text.
         */
        private void parseADR( NodeList items, GetDataRecord.ANPRADR result )
        {
            for( int i = 0; i < items.getLength(); i++ )
            {
                Node item = items.item( i ); 
                if ( !item.getNodeName().equals( "#text" ) )
                {
                    if ( item.getNodeName().equals( "text" ) )
                    {
                        result.text = getValueAttribute( item );
                    }
                    else
                    if ( item.getNodeName().equals( "type" ) ) 
                    {
                        result.type = Integer.parseInt( getValueAttribute( item ) );
                    }
                    else
                    if ( item.getNodeName().equals( "frame" ) ) 
                    {
                        result.setFrame( getValueAttribute( item ) );
                    }
                    else debug( item.getNodeName() );
                }
            }
        }
        
        /**
         * Every make and model field, the confidences included, is stored as the raw string, so
         * nothing in this section can fail to parse.
         */
        private void parseMMR( NodeList items, GetDataRecord.ANPRMakeModelR result )
        {
            for( int i = 0; i < items.getLength(); i++ )
            {
                Node item = items.item( i ); 
                if ( !item.getNodeName().equals( "#text" ) )
                {
                    if ( item.getNodeName().equals( "make" ) )
                    {
                        result.make = getValueAttribute( item );
                    }
                    else
                    if ( item.getNodeName().equals( "model" ) ) 
                    {
                        result.model = getValueAttribute( item );
                    }
                    else
                    if ( item.getNodeName().equals( "submodel" ) )
                    {
                        result.submodel = getValueAttribute( item );
                    }
                    else
                    if ( item.getNodeName().equals( "heading" ) ) 
                    {
                        result.heading = getValueAttribute( item );
                    }
                    else
                    if ( item.getNodeName().equals( "category" ) ) 
                    {
                        result.category = getValueAttribute( item );
                    }
                    else
                    if ( item.getNodeName().equals( "color" ) ) 
                    {
                        result.color = getValueAttribute( item );
                    }
                    else
                    if ( item.getNodeName().equals( "model_conf" ) ) 
                    {
                        result.model_conf = getValueAttribute( item );
                    }
                    else
                    if ( item.getNodeName().equals( "category_conf" ) )
                    {
                        result.category_conf = getValueAttribute( item );
                    }
                    else
                    if ( item.getNodeName().equals( "color_conf" ) ) 
                    {
                        result.color_conf = getValueAttribute( item );
                    }
                    else debug( item.getNodeName() );
                }
            }
        }
        
        /**
         * Stores frametime as text for GetDataRecord.getTime to parse later, and parses
         * frametimems and frameindex as longs right away.
         */
        private void parseCapture( NodeList items, GetDataRecord.ANPRCapture result )
        {
            for( int i = 0; i < items.getLength(); i++ )
            {
                Node item = items.item( i ); 
                if ( !item.getNodeName().equals( "#text" ) )
                {
                    if ( item.getNodeName().equals( "frametime" ) )
                    {
                        result.frametime = getValueAttribute( item );
                    }
                    else
                    if ( item.getNodeName().equals( "frametimems" ) ) 
                    {
                        result.frametimems = Long.parseLong( getValueAttribute( item ) );
                    }
                    else
                    if ( item.getNodeName().equals( "frameindex" ) ) 
                    {
                        result.frameindex = Long.parseLong( getValueAttribute( item ) );
                    }
                    else debug( item.getNodeName() );
                }
            }
        }
        
        /**
         * isveh and conf are parsed as ints, and frame is passed to the sub-record's setFrame as
         * text.
         */
        private void parseHyd( NodeList items, GetDataRecord.ANPRHyd result )
        {
            for( int i = 0; i < items.getLength(); i++ )
            {
                Node item = items.item( i ); 
                if ( !item.getNodeName().equals( "#text" ) )
                {
                    if ( item.getNodeName().equals( "isveh" ) ) 
                    {
                        result.isveh = Integer.parseInt( getValueAttribute( item ) );
                    }
                    else
                    if ( item.getNodeName().equals( "frame" ) ) 
                    {
                        result.setFrame( getValueAttribute( item ) );
                    }
                    else
                    if ( item.getNodeName().equals( "conf" ) ) 
                    {
                        result.conf = Integer.parseInt( getValueAttribute( item ) );
                    }
                    else debug( item.getNodeName() );
                }
            }
        }
        
        /**
         * rect stays text; confidence, objectid and objectix are parsed as ints.
         */
        private void parseMotdet( NodeList items, GetDataRecord.ANPRMotdet result )
        {
            for( int i = 0; i < items.getLength(); i++ )
            {
                Node item = items.item( i ); 
                if ( !item.getNodeName().equals( "#text" ) )
                {
                    if ( item.getNodeName().equals( "rect" ) )
                    {
                        result.rect = getValueAttribute( item );
                    }
                    else
                    if ( item.getNodeName().equals( "confidence" ) ) 
                    {
                        result.confidence = Integer.parseInt( getValueAttribute( item ) );
                    }
                    else
                    if ( item.getNodeName().equals( "objectid" ) ) 
                    {
                        result.objectid = Integer.parseInt( getValueAttribute( item ) );
                    }
                    else
                    if ( item.getNodeName().equals( "objectix" ) ) 
                    {
                        result.objectix = Integer.parseInt( getValueAttribute( item ) );
                    }
                    else debug( item.getNodeName() );
                }
            }
        }
        
        /**
         * speed and speed_limit are parsed as doubles; direction, category and vclass as ints;
         * timems as a long. hyd, data and zone_name are kept as text.
         */
        private void parseTrigger( NodeList items, GetDataRecord.ANPRTrigger result )
        {
            for( int i = 0; i < items.getLength(); i++ )
            {
                Node item = items.item( i ); 
                if ( !item.getNodeName().equals( "#text" ) )
                {
                    if ( item.getNodeName().equals( "speed" ) )
                    {
                        result.speed = Double.parseDouble( getValueAttribute( item ) );
                    }
                    else
                    if ( item.getNodeName().equals( "speed_limit" ) ) 
                    {
                        result.speed_limit = Double.parseDouble( getValueAttribute( item ) );
                    }
                    else
                    if ( item.getNodeName().equals( "direction" ) ) 
                    {
                        result.direction = Integer.parseInt( getValueAttribute( item ) );
                    }
                    else
                    if ( item.getNodeName().equals( "category" ) ) 
                    {
                        result.category = Integer.parseInt( getValueAttribute( item ) );
                    }
                    else
                    if ( item.getNodeName().equals( "vclass" ) ) 
                    {
                        result.vclass = Integer.parseInt( getValueAttribute( item ) );
                    }
                    else
                    if ( item.getNodeName().equals( "timems" ) ) 
                    {
                        result.timems = Long.parseLong( getValueAttribute( item ) );
                    }
                    else
                    if ( item.getNodeName().equals( "hyd" ) ) 
                    {
                        result.hyd = getValueAttribute( item );
                    }
                    else
                    if ( item.getNodeName().equals( "data" ) ) 
                    {
                        result.data = getValueAttribute( item );
                    }
                    else
                    if ( item.getNodeName().equals( "zone_name" ) ) 
                    {
                        result.zone_name = getValueAttribute( item );
                    }
                    else debug( item.getNodeName() );
                }
            }
        }
        
        /**
         * Coordinates are parsed as doubles, and a missing element leaves the field at 0.0.
         */
        private void parseMisc( NodeList items, GetDataRecord.ANPRMisc result )
        {
            for( int i = 0; i < items.getLength(); i++ )
            {
                Node item = items.item( i ); 
                if ( !item.getNodeName().equals( "#text" ) )
                {
                    if ( item.getNodeName().equals( "gps_lat" ) )
                    {
                        result.gps_lat = Double.parseDouble( getValueAttribute( item ) );
                    }
                    else
                    if ( item.getNodeName().equals( "gps_lon" ) )
                    {
                        result.gps_lon = Double.parseDouble( getValueAttribute( item ) );
                    }
                    else debug( item.getNodeName() );
                }
            }
        }
        
        /**
         * All four image entries are stored as strings, exactly as getValueAttribute returns them.
         */
        private void parseImages( NodeList items, GetDataRecord.ANPRImages result )
        {
            for( int i = 0; i < items.getLength(); i++ )
            {
                Node item = items.item( i ); 
                if ( !item.getNodeName().equals( "#text" ) )
                {
                    if ( item.getNodeName().equals( "normal_img" ) )
                    {
                        result.normal_img = getValueAttribute( item );
                    }
                    else
                    if ( item.getNodeName().equals( "lp_img" ) )
                    {
                        result.lp_img = getValueAttribute( item );
                    }
                    else
                    if ( item.getNodeName().equals( "aux_img" ) )
                    {
                        result.aux_img = getValueAttribute( item );
                    }
                    else
                    if ( item.getNodeName().equals( "strip_img" ) )
                    {
                        result.strip_img = getValueAttribute( item );
                    }
                    else debug( item.getNodeName() );
                }
            }
        }
        
        /**
         * Receives the name of every element that no branch recognised; with an empty body, such
         * names have no effect.
         */
        private void debug( Object value )
        {
            
        }
        
    }
    
    
}
