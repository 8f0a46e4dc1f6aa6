/*
 * Base for pages listing geographic features from a GEO response. doWriteBody puts the response in
 * a bundle; printTopAndUpdateBundle parses and sorts its features, works out title, icon, centre
 * and zoom, and prints the headline; subclasses then render the parsed features through
 * doWriteGEO. When the response is not a GCFUriGetGeoResponse, only the headline is printed.
 */
package solvedex.gcfuri.browser.pagewriters;

import com.vaultagemedia.io.json.GeoJSONFeature;
import com.vaultagemedia.io.json.GeoJSONFeatureCollection;

import solvedex.gcfuri.protocol.GCFIndexRelatedUri;
import solvedex.gcfuri.protocol.GCFUriGetGeoResponse;
import solvedex.gcfuri.protocol.GCFUriSupportedData;
import solvedex.gcfuri.protocol.Parser_GEO;
import solvedex.traffic.formats.GeoType;

import java.io.PrintWriter;

abstract public class Writer_GeoJSON extends ResultWriter{
    public Writer_GeoJSON(ResultWriterContext context){
        super(context);
    }

    /**
     * Clearing this hides the headline only; parsing and sorting still run because doWriteGEO
     * needs their results.
     */
    public boolean doPrintHeadlineInformation=true;
    
    /**
     * A count of 1 picks the singular term, falling back to the type name; any other count,
     * including 0, picks the plural.
     */
    private String getTerm(GeoType t,int count){
        if(count==1) return super.getContext().term.getTerm(t,true,t.name());
        return super.getContext().term.getTerm(t,false,t.getPluralTerm());
    }

    /**
     * Carries parsed features, sorter and response from printTopAndUpdateBundle to doWriteBody;
     * all stay null without a geo response.
     */
    static class Writer_GeoJSON_Bundle{
        GeoJSONFeatureCollection stations=null;
        FeatureSorter sorter=null;
        GCFUriGetGeoResponse response=null;
    }

    private void printTopAndUpdateBundle(Writer_GeoJSON_Bundle bundle,PrintWriter out)throws Exception{
        double lnglat[]=new double[2];
        String subtitle=null;
        int zoom=0;
        if(bundle.response!=null){
            bundle.sorter=new FeatureSorter(bundle.response);
            Parser_GEO parser=new Parser_GEO();
            bundle.stations=parser.parseFeatures(bundle.response.getRawFile());
            bundle.stations.sortBy(bundle.sorter);
            lnglat=bundle.stations.getCenter().toLngLat();
            subtitle="There are "+bundle.stations.features.size()+" "+getTerm(getViewedObjectType(),bundle.stations.features.size());
            // More than one feature gets overview zoom 5; zero or one gets close zoom 14.
            zoom=bundle.stations.features.size()>1?5:14;
            
            // when the response names a station id field, take the feature ids from it
            String tryIDField=bundle.response.getStationIDField();
            if(tryIDField!=null) for(GeoJSONFeature feature:bundle.stations) feature.id=feature.properties.getString(tryIDField);
        }else{
            subtitle="";
            zoom=5;
        }

        String objectIcon=null;
        String screenTitle=null;
        String title=null;
        if(file.uri.object_id!=null){
            if(file.uri instanceof GCFIndexRelatedUri){
                GCFIndexRelatedUri related=(GCFIndexRelatedUri)file.uri;
                // Titles a related index, e.g. the plural station term, " for ", then the singular
                // route term, with the route id as title.
                screenTitle=getTerm(related.related_object_type,2)+" for "+getTerm(related.object_type,1);
                title=related.object_id;
                objectIcon=IconsEnum.asImg(related.object_type,null);
            }else{
                title=file.uri.object_type+": "+file.uri.object_id;
                objectIcon=IconsEnum.asImg(file.uri.object_type,null);
            }
        }else{
            title="Every "+getTerm(file.uri.object_type,1).toUpperCase();
            objectIcon=IconsEnum.asImg(file.uri.object_type,null);
            // A longitude of exactly 0.0, as left when there is no response, falls back to the
            // domain supplier's position.
            if(lnglat[0]==0.0) lnglat=super.getContext().getDomainSupplier().toLngLat();
        }

        if(doPrintHeadlineInformation) printHeadlineInformation(out,screenTitle,objectIcon,title,subtitle,lnglat,zoom);
    }

    @Override
    public final void doWriteBody(PrintWriter out)throws Exception{
        Writer_GeoJSON_Bundle bundle=new Writer_GeoJSON_Bundle();
        if(file.response instanceof GCFUriGetGeoResponse) bundle.response=(GCFUriGetGeoResponse)file.response;
        printTopAndUpdateBundle(bundle,out);
        // Nothing was parsed without a geo response, so the body ends after the headline.
        if(bundle.response==null) return;
        doWriteGEO(bundle.stations,bundle.sorter,super.getContext().getSupportedData(),bundle.response,out);
    }

    /**
     * Subclasses may override this to change which type the headline subtitle names.
     */
    protected GeoType getViewedObjectType(){
        return file.uri.getEffectiveGEO();
    }
    
    abstract protected void doWriteGEO(Iterable<GeoJSONFeature> features,FeatureSorter sorter,GCFUriSupportedData supported,GCFUriGetGeoResponse response,PrintWriter out)throws Exception;
}
