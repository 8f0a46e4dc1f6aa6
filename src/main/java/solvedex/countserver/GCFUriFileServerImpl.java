/*
 * Answers GCF URI requests for counts, coverage and geographic indexes by asking a factory for a
 * getter and writing what the getter returns into files in the domain cache. The factory class is
 * named in the configuration and is built once by reflection in the constructor. Counts requests
 * all follow one cache protocol: find the cache file, refuse if it is in progress, reuse it if
 * caching is on and it is clean, otherwise mark it in progress and regenerate it. A failed or
 * empty fetch deletes the file. Coverage and geo index requests skip the status check and write
 * their file on every call. A null getter means the request is not served.
 */
package solvedex.countserver;

import solvedex.countserver.GCFUriFileServerControllerImpl.CacheFileStatus;
import solvedex.countserver.spi.GetCounts;
import solvedex.countserver.spi.GetCoverage;
import solvedex.countserver.spi.GetDomainInfo;
import solvedex.countserver.spi.GetIndexGeo;
import solvedex.countserver.spi.GetIndexRelatedGeo;
import solvedex.countserver.spi.GetSurveys;
import solvedex.countserver.spi.GetterFactory;
import solvedex.formats.io.RawTrafficDataFileDecoderCallback;
import solvedex.formats.io.RawTrafficDataFileTXTEncoder;
import solvedex.gcfuri.get.GCFUriFileServer;
import solvedex.gcfuri.get.GCFUriGetListener;
import solvedex.gcfuri.protocol.CoverageCalendarData;
import solvedex.gcfuri.protocol.DomainSupplier;
import solvedex.gcfuri.protocol.GCFCountsRecentUri;
import solvedex.gcfuri.protocol.GCFCountsSelectedPeriodUri;
import solvedex.gcfuri.protocol.GCFCountsSurveyUri;
import solvedex.gcfuri.protocol.GCFDomain;
import solvedex.gcfuri.protocol.GCFIndexAllOfTypeUri;
import solvedex.gcfuri.protocol.GCFIndexCoverageUri;
import solvedex.gcfuri.protocol.GCFIndexRelatedUri;
import solvedex.gcfuri.protocol.GCFUri;
import solvedex.gcfuri.protocol.GCFUriGetGeoResponse;
import solvedex.gcfuri.protocol.GeoJSONPrinter;
import solvedex.gcfuri.protocol.StationCoverageCalendarData;
import solvedex.gcfuri.protocol.StationCoverageDataEncoder;
import solvedex.traffic.formats.GeoType;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataHeader;

import java.io.File;

/**
 * Overrides the protected request hooks of GCFUriFileServer. Each hook picks a geo type and hands
 * the work to one of a few private helpers, so the cache logic lives in those helpers rather than
 * in the many small overrides.
 */
public final class GCFUriFileServerImpl extends GCFUriFileServer
{
	/**
	 * Supplies the controller, its cache controller, the useCache switch, and the factory class
	 * name and init settings.
	 */
	private final GCFUriFileServerConfig config;
	/**
	 * Built once per server and shared by every request. Each request asks it for a getter, and a
	 * null getter is treated as an unsupported object type or request.
	 */
	private final GetterFactory factory;
	protected GCFUriFileServerImpl(final GCFUriFileServerConfig countServerConfig) throws Exception
	{
		// The config must be assigned before createFactory runs, because createFactory reads the
		// class name, controller and init settings through this.config.
		this.config = countServerConfig;
		this.factory = this.createFactory(countServerConfig.addURIProperty);
	}	
	/**
	 * The security decision for a URI and key rests entirely with the factory. Any exception it
	 * throws propagates unchanged to the caller.
	 */
	public final void validateSecurity(final GCFUri forUri,String key) throws Exception
	{
		this.factory.validateSecurity(forUri,key);
	}
	
	/**
	 * Loads the configured factory class by name and initializes it before returning it, so the
	 * factory is ready before the constructor stores it.
	 */
	private GetterFactory createFactory(final String addProperty) throws Exception
	{
		final String className = this.config.getFactoryClassName();
		// Failing here, during construction, names the missing setting instead of surfacing later
		// as a null pointer on the first request.
		if (className == null) throw new Exception("countserver.factory not specified");
		// The class needs an accessible no-argument constructor, and a class that is not a
		// GetterFactory fails this cast with ClassCastException.
		final GetterFactory result = (GetterFactory)Class.forName(className).newInstance();
		// init receives the project, the controller and the factory settings (its data folder).
		result.init(this.config.getController().getProjectID(), this.config.getController(),this.config.getFactoryInit());
		return result;
	}
	

	@Override
	public void setSupplierInfo(DomainSupplier result) throws Exception
	{
		// The domain info getter fills the passed DomainSupplier in place. When the factory
		// returns null, the supplier is left exactly as the caller built it.
		final GetDomainInfo adapter = this.factory.newGetDomainInfo();
		if (adapter == null) return;
		adapter.get(result);		
	}


	/**
	 * Shared body of the six recent-counts hooks. For example, a status of inprogress throws at
	 * once. With useCache on and a status of clean, the existing file is returned without calling
	 * the adapter. Otherwise the file is marked in progress, filled from adapter.getRecent and
	 * returned, or deleted and null is returned.
	 */
	private File getCountsRecent(final GetCounts adapter,final GCFCountsRecentUri gcf,final String object_id) throws Exception
	{
		if (adapter == null) return null;
		final File result = this.config.controller.cacheController.getDomainCache().getGCF(gcf);
		final CacheFileStatus cacheStatus = this.config.controller.cacheController.getStatus(result);
		// throwReportInProgress always throws, so a second request for a file still being
		// generated fails here and never touches that file.
		if (cacheStatus == CacheFileStatus.inprogress) this.throwReportInProgress();
		// With useCache off, even a clean file is regenerated. Any status other than clean or
		// inprogress is also regenerated.
		if (this.config.controller.useCache() && cacheStatus == CacheFileStatus.clean) return result;
		// The mark goes on before the fetch, so a request for the same file that arrives during
		// the fetch sees inprogress at the check above.
		this.config.controller.cacheController.setInProgress(result);
		RawTrafficData rawData = null;
		try
		{
			rawData = adapter.getRecent(gcf.object_id);
		}
		finally
		{
			// The finally runs both when the adapter throws, leaving rawData null, and when it
			// returns null. In both cases the marked entry is deleted so it does not stay in
			// progress.
			if (rawData == null) this.config.controller.cacheController.delete(result);
		}
		// A null result reaches the caller as no file, not as an error.
		if (rawData == null) return null;		
		// The header must carry the URI's geo type before the encoder writes it out.
		this.assignGeoType(gcf,rawData.header);
		this.writeDataOrDelete(result,rawData);
		return result;
	}

	/**
	 * A failed write deletes the cache entry, so its in-progress mark does not stay behind.
	 */
	private void writeDataOrDelete(final File result,final RawTrafficData rawData) throws Exception
	{
		try
		{
			// The whole RawTrafficData is already in memory here, so the write is the only step
			// that can fail after the fetch.
			RawTrafficDataFileTXTEncoder.writeData(result,rawData);
		}
		catch (final Exception e)
		{
			this.config.controller.cacheController.delete(result);
			// Rethrowing the same exception after the delete keeps the original failure visible to
			// the request handler.
			throw e;
		}
	}

	/**
	 * The header may still be null if the getter failed before emitting one, so the geo type is
	 * only applied once a header exists and before close writes it out. The nested finally runs
	 * after close, so an encoder that never received a header, or failed to close, leaves no
	 * partial file behind marked as in progress.
	 */
	private void closeOrDelete(final GCFUri gcf,final File result,final RawTrafficDataFileDecoderCallback rawData) throws Exception
	{
		if (rawData.getHeader() != null) this.assignGeoType(gcf,rawData.getHeader());
		// The flag lets the finally tell a normal close from one that threw. A finally alone
		// cannot see which happened.
		boolean closed = false;
		try
		{
			rawData.close();
			closed = true;
		}
		finally
		{
			// For example, if the getter emitted a header and close succeeds, the file is kept. If
			// close throws, or no header was ever received, the file is deleted and any exception
			// from close keeps propagating.
			if (!closed || rawData.getHeader() == null) this.config.controller.cacheController.delete(result);
		}
	}

	/**
	 * Only a non-null object_type on the URI overrides the geo type. Otherwise the header keeps
	 * whatever the getter set.
	 */
	private void assignGeoType(final GCFUri uri,final RawTrafficDataHeader header)
	{
		if (uri.object_type != null) header.S.SI.geoType = uri.object_type;
	}
	/**
	 * The factory receives a geo type fixed by the method, while assignGeoType later copies the
	 * URI's own object_type into the header.
	 */
	@Override
	protected File doGetCountsRecent_Station(final GCFCountsRecentUri gcf,final GCFUriGetListener listener) throws Exception
	{
		return this.getCountsRecent(this.factory.newGetCounts(GeoType.station,gcf.object_id),gcf,gcf.object_id);
	}

	/**
	 * Same flow as the station hook, with segment as the factory's geo type.
	 */
	@Override
	protected File doGetCountsRecent_Segment(final GCFCountsRecentUri gcf,final GCFUriGetListener listener) throws Exception
	{
		return this.getCountsRecent(this.factory.newGetCounts(GeoType.segment,gcf.object_id),gcf,gcf.object_id);
	}

	/**
	 * Same flow as the station hook, with region as the factory's geo type.
	 */
	@Override
	protected File doGetCountsRecent_Region(final GCFCountsRecentUri gcf,final GCFUriGetListener listener) throws Exception
	{
		return this.getCountsRecent(this.factory.newGetCounts(GeoType.region,gcf.object_id),gcf,gcf.object_id);
	}

	/**
	 * Same flow as the station hook, with city as the factory's geo type.
	 */
	@Override
	protected File doGetCountsRecent_City(final GCFCountsRecentUri gcf,final GCFUriGetListener listener) throws Exception 
	{
		return this.getCountsRecent(this.factory.newGetCounts(GeoType.city,gcf.object_id),gcf,gcf.object_id);
	}
	
	/**
	 * Same flow as the station hook, with route as the factory's geo type.
	 */
	@Override
	protected File doGetCountsRecent_Route(final GCFCountsRecentUri gcf,final GCFUriGetListener listener) throws Exception
	{
		return this.getCountsRecent(this.factory.newGetCounts(GeoType.route, gcf.object_id),gcf,gcf.object_id);
	}	

	/**
	 * Same flow as the station hook, with group as the factory's geo type.
	 */
	@Override
	protected File doGetCountsRecent_Group(final GCFCountsRecentUri gcf,final GCFUriGetListener listener) throws Exception
	{
		return this.getCountsRecent(this.factory.newGetCounts(GeoType.group, gcf.object_id),gcf,gcf.object_id);
	}	


	/**
	 * Surveys use the same cache protocol as recent counts, but the getter is chosen by the URI's
	 * object type rather than by a fixed one.
	 */
	@Override
	protected File doGetCounts_Survey(final GCFCountsSurveyUri  gcf,final GCFUriGetListener listener) throws Exception
	{
		final GetSurveys getter = this.factory.newGetSurveys(gcf.object_type);
		if (getter ==  null) return null;
		// The cache file name comes from the getter's filename for the survey, so the getter has
		// to exist before the cache lookup.
		RawTrafficDataFilename fileName = getter.getFilename(gcf.getSurveyID());
		
		// Passing the survey filename places each survey in its own cache file under the URI's
		// location.
		final File result = this.config.controller.cacheController.getDomainCache().getGCF(gcf,fileName.toString());
		final CacheFileStatus cacheStatus = this.config.controller.cacheController.getStatus(result);
		if (cacheStatus == CacheFileStatus.inprogress) this.throwReportInProgress();
		if (this.config.controller.useCache() && cacheStatus == CacheFileStatus.clean) return result;		
		
		this.config.controller.cacheController.setInProgress(result);
		RawTrafficData rawData = null;
		try
		{
			// The observations flag and the TD value from the URI decide what the getter puts in
			// the returned data.
			rawData = getter.getSurvey(gcf.getSurveyID(),gcf.responseObservations(),gcf.getTD());
		}
		finally
		{
			if (rawData == null) this.config.controller.cacheController.delete(result);
		}
		if (rawData == null) return null;		
		this.assignGeoType(gcf,rawData.header);
		this.writeDataOrDelete(result,rawData);
		return result;
	}

	/**
	 * Annual data arrives as one RawTrafficData object and is written only after the getter
	 * returns. The channel aggregation from the URI is passed on to the getter.
	 */
	@Override
	protected File doGetCounts_Annual(final GCFCountsSelectedPeriodUri  gcf,final GCFUriGetListener listener) throws Exception
	{
		final GetCounts getter = this.factory.newGetCounts(gcf.object_type,gcf.object_id);
		if (getter ==  null) return null;
		final File result = this.config.controller.cacheController.getDomainCache().getGCF(gcf);
		final CacheFileStatus cacheStatus = this.config.controller.cacheController.getStatus(result);
		if (cacheStatus == CacheFileStatus.inprogress) this.throwReportInProgress();
		if (this.config.controller.useCache() && cacheStatus == CacheFileStatus.clean) return result;		
		
		this.config.controller.cacheController.setInProgress(result);
		RawTrafficData rawData = null;
		try
		{
			rawData = getter.getAnnual(gcf.object_id,gcf.getTD(),gcf.getChannelAggregation());
		}
		finally
		{
			if (rawData == null) this.config.controller.cacheController.delete(result);
		}
		if (rawData == null) return null;		
		this.assignGeoType(gcf,rawData.header);
		this.writeDataOrDelete(result,rawData);
		return result;
	}
	
	/**
	 * The return type is void, so each caller still needs its own if around the call. Every
	 * statement after such a call runs only when the status was not inprogress.
	 */
	private void throwReportInProgress() throws Exception
	{
		throw new Exception("Report is being generated. Please wait");
	}

	/**
	 * Unlike the annual hook, this one streams: the getter pushes data into an encoder that writes
	 * straight into the cache file, and closeOrDelete settles the file whether or not the getter
	 * threw.
	 */
	@Override
	protected File doGetCounts_Year(final GCFCountsSelectedPeriodUri gcf,final GCFUriGetListener listener) throws Exception 
	{
		final GetCounts getter = this.factory.newGetCounts(gcf.object_type,gcf.object_id);
		if (getter ==  null) return null;
		final File result = this.config.controller.cacheController.getDomainCache().getGCF(gcf);
		final CacheFileStatus cacheStatus = this.config.controller.cacheController.getStatus(result);
		if (cacheStatus == CacheFileStatus.inprogress) this.throwReportInProgress();
		if (this.config.controller.useCache() && cacheStatus == CacheFileStatus.clean) return result;		
		this.config.controller.cacheController.setInProgress(result);
		// The encoder is opened only after the in-progress mark is set, so the partly written file
		// is already marked while data flows in.
		final RawTrafficDataFileDecoderCallback rawData = RawTrafficDataFileTXTEncoder.newEncoder(result);
		
		try
		{
			getter.getYear(gcf.object_id,gcf.getYear(),gcf.getTD(),gcf.getChannelAggregation(),rawData);
		}
		finally
		{
			// closeOrDelete runs inside finally, so an exception from getYear still closes the
			// encoder and removes the partial file before it propagates.
			this.closeOrDelete(gcf,result,rawData);
		}
		// A missing header means the getter emitted nothing. closeOrDelete has already deleted the
		// file, so null is returned rather than an empty file.
		if (rawData.getHeader() == null) return null;		
		return result;
	}
		
	@Override
	protected File doGetCounts_Month(final GCFCountsSelectedPeriodUri gcf,final GCFUriGetListener listener) throws Exception 
	{
		// Here the status check comes before the getter is created. An in-progress file throws
		// even when the factory would return no getter. With useCache on, a clean file and a null
		// getter, the result is null, not the cached file.
		final File result = this.config.controller.cacheController.getDomainCache().getGCF(gcf);
		final CacheFileStatus cacheStatus = this.config.controller.cacheController.getStatus(result);
		if (cacheStatus == CacheFileStatus.inprogress) this.throwReportInProgress();
		final GetCounts getter = this.factory.newGetCounts(gcf.object_type,gcf.object_id);
		if (getter ==  null) return null;
		if (this.config.controller.useCache() && cacheStatus == CacheFileStatus.clean) return result;
		
		this.config.controller.cacheController.setInProgress(result);
		
		// Month data is streamed like year data. Duration, TD and the observations flag from the
		// URI all shape what the getter writes.
		final RawTrafficDataFileDecoderCallback rawData = RawTrafficDataFileTXTEncoder.newEncoder(result);
		
		try
		{
			getter.getMonth(gcf.object_id,gcf.getYear(),gcf.getMonth(),gcf.getDuration(),gcf.getTD(),gcf.responseObservations(),rawData);
		}
		finally	
		{
			// Same cleanup as the year hook: close the encoder, and delete the file if close
			// failed or no header arrived.
			this.closeOrDelete(gcf,result,rawData);
		}
		if (rawData.getHeader() == null) return null;		
		return result;
	}

	/**
	 * Day data comes back whole, like annual and recent counts, and goes through writeDataOrDelete
	 * after the geo type is set.
	 */
	@Override
	protected File doGetCounts_Day(final GCFCountsSelectedPeriodUri gcf,final GCFUriGetListener listener) throws Exception
	{
		final GetCounts getter = this.factory.newGetCounts(gcf.object_type,gcf.object_id);
		if (getter ==  null) return null;
		final File result = this.config.controller.cacheController.getDomainCache().getGCF(gcf);
		final CacheFileStatus cacheStatus = this.config.controller.cacheController.getStatus(result);
		if (cacheStatus == CacheFileStatus.inprogress) this.throwReportInProgress();
		if (this.config.controller.useCache() && cacheStatus == CacheFileStatus.clean) return result;
		
		this.config.controller.cacheController.setInProgress(result);
		RawTrafficData rawData = null;
		try
		{
			rawData = getter.getDay(gcf.object_id,gcf.getYear(),gcf.getMonth(),gcf.getDay(),gcf.getDuration(),gcf.getTD(),gcf.responseObservations());
		}
		finally	
		{
			if (rawData == null) this.config.controller.cacheController.delete(result);
		}
		if (rawData == null) return null;		
		this.assignGeoType(gcf,rawData.header);
		this.writeDataOrDelete(result,rawData);
		return result;
	}
		
	/**
	 * Coverage has no cache status check or in-progress mark: each call fills a fresh calendar and
	 * rewrites the coverage file.
	 */
	private File getCoverage(final GetCoverage adapter,final GCFIndexCoverageUri gcf) throws Exception
	{
		if (adapter == null) return null;
		CoverageCalendarData data = null;
		// Stations get the station-specific calendar. Every other type gets the generic calendar,
		// labelled with the enum constant's name.
		if (gcf.object_type == GeoType.station) data = new StationCoverageCalendarData(gcf.object_id);
		else data = new CoverageCalendarData(gcf.object_type.name(),gcf.object_id);
		// A false result from the adapter means no coverage, so null is returned and no file is
		// written.
		if (!adapter.get(data)) return null;
		final StationCoverageDataEncoder enc = new StationCoverageDataEncoder();
		// The adapter's day encoder must be set before printing, because it decides how each day
		// is encoded in the output.
		enc.dailyExtensionEncoder = adapter.getDayEncoder();
		final File result = this.config.controller.cacheController.getDomainCache().getCoverageFile(gcf);
		enc.printStationCoverage(data,result);
		return result;
		
	}
	/**
	 * Each coverage hook fixes the geo type for the factory. The calendar type is still chosen
	 * from the URI's object_type inside getCoverage.
	 */
	@Override
	protected File doGetCoverageStation(final GCFIndexCoverageUri gcf,final GCFUriGetListener listener) throws Exception
	{
		return this.getCoverage(this.factory.newGetCoverage(GeoType.station,gcf.object_id),gcf);
	}

	@Override
	protected File doGetCoverageRegion(final GCFIndexCoverageUri gcf,final GCFUriGetListener listener) throws Exception
	{
		return this.getCoverage(this.factory.newGetCoverage(GeoType.region,gcf.object_id),gcf);
	}
	@Override
	protected File doGetCoverageCity(final GCFIndexCoverageUri gcf,final GCFUriGetListener listener) throws Exception
	{
		return this.getCoverage(this.factory.newGetCoverage(GeoType.city,gcf.object_id),gcf);
	}

	@Override
	protected File doGetCoverageSegment(final GCFIndexCoverageUri gcf,final GCFUriGetListener listener) throws Exception
	{
		return this.getCoverage(this.factory.newGetCoverage(GeoType.segment,gcf.object_id),gcf);
	}

	@Override
	protected File doGetCoverageRoute(final GCFIndexCoverageUri gcf,final GCFUriGetListener listener) throws Exception
	{
		return this.getCoverage(this.factory.newGetCoverage(GeoType.route,gcf.object_id),gcf);
	}	

	@Override
	protected File doGetCoverageGroup(final GCFIndexCoverageUri gcf,final GCFUriGetListener listener) throws Exception
	{
		return this.getCoverage(this.factory.newGetCoverage(GeoType.group,gcf.object_id),gcf);
	}	
	
	/**
	 * Collects all features of one type into a receiver and prints them as GeoJSON to the cache
	 * file. The file is attached to the response only when the receiver is not empty.
	 */
	private void getIndex_Geo(GetIndexGeo adapter,GCFIndexAllOfTypeUri gcf,GCFUriGetGeoResponse response) throws Exception
	{
		if (adapter == null) return;
		IndexGeoReceiverImpl receiver = new IndexGeoReceiverImpl();
		adapter.get(receiver);
		// An empty result leaves the response without a raw file, and nothing is written to the
		// cache.
		if (receiver.size() == 0) return;
		final File result = this.config.controller.cacheController.getDomainCache().getGeoFile(gcf);
		GeoJSONPrinter.printFeatures(result,receiver.features());
		// The cache's ID is passed along with the file so the response can tell which domain cache
		// the file belongs to.
		response.setRawFile(result,false,this.config.controller.cacheController.getDomainCache().getID());
		
	}
	
	
	
	/**
	 * Each geo index hook only chooses the geo type. Which features get listed is up to the
	 * factory's getter.
	 */
	@Override
	protected void doGetIndex_GeoPrimaryRegion(GCFIndexAllOfTypeUri gcf,GCFUriGetListener listener,GCFUriGetGeoResponse response) throws Exception
	{
		this.getIndex_Geo(this.factory.newGetIndexGeo(GeoType.region),gcf,response);
	}

	@Override
	protected void doGetIndex_GeoPrimaryCity(GCFIndexAllOfTypeUri gcf,GCFUriGetListener listener,GCFUriGetGeoResponse response) throws Exception
	{
		this.getIndex_Geo(this.factory.newGetIndexGeo(GeoType.city),gcf,response);
	}
		

	@Override
	protected void doGetIndex_GeoPrimaryRoute(GCFIndexAllOfTypeUri gcf,GCFUriGetListener listener,GCFUriGetGeoResponse response) throws Exception
	{		
		this.getIndex_Geo(this.factory.newGetIndexGeo(GeoType.route),gcf,response);
	}	
	
	@Override
	protected void doGetIndex_GeoPrimaryGroup(GCFIndexAllOfTypeUri gcf,GCFUriGetListener listener,GCFUriGetGeoResponse response) throws Exception
	{		
		this.getIndex_Geo(this.factory.newGetIndexGeo(GeoType.group),gcf,response);
	}	
	@Override
	protected void doGetIndex_GeoPrimaryStation(GCFIndexAllOfTypeUri gcf,GCFUriGetListener listener,GCFUriGetGeoResponse response) throws Exception
	{		
		this.getIndex_Geo(this.factory.newGetIndexGeo(GeoType.station),gcf,response);
	}
	@Override
	protected void doGetIndex_GeoPrimarySegment(GCFIndexAllOfTypeUri gcf,GCFUriGetListener listener,GCFUriGetGeoResponse response) throws Exception
	{		
		this.getIndex_Geo(this.factory.newGetIndexGeo(GeoType.segment),gcf,response);
	}	
	
	/**
	 * Lists the child features related to one parent and attaches them to the response as a
	 * GeoJSON file. It returns false, without writing anything, when there is no getter, no parent
	 * ID, or no data.
	 */
	private boolean getRelatedTo(final GeoType parent,String parentID,final GeoType child,final GCFUriGetGeoResponse response) throws Exception
	{		
		final GetIndexRelatedGeo adapter = this.factory.newGetIndexRelatedGeo(parent,child);
		if (adapter == null) return false;
		if (parentID == null) return false;
		// Plus signs in the ID become spaces before the lookup. For example, "A+B" is queried as
		// "A B", and that decoded ID is also what names the cache file.
		parentID = parentID.replace('+',' ');
		final IndexGeoReceiverImpl receiver = new IndexGeoReceiverImpl();
		final boolean hasData = adapter.get(parentID,receiver);
		if (!hasData) return false;
		// The cache file is keyed by a URI rebuilt from the decoded parent ID, so "A+B" and "A B"
		// share one file.
		final GCFIndexRelatedUri uriRelated = new GCFIndexRelatedUri(parent,parentID,child);
		final File result = this.config.controller.cacheController.getDomainCache().getGeoFile(uriRelated);
		GeoJSONPrinter.printFeatures(result,receiver.features());
		// Reuses the same response call as the geo index path, so related lists and full lists are
		// handed back the same way.
		response.setRawFile(result,false,this.config.controller.cacheController.getDomainCache().getID());
		return true;
	}
	/**
	 * Each related-index hook fixes the parent and child geo types and discards getRelatedTo's
	 * boolean. When it is false, the response simply gets no file.
	 */
	@Override
	protected void doGetIndex_StationsRelatedToRegion(GCFDomain domain,String regionID,String[] addProperties,GCFUriGetListener listener,GCFUriGetGeoResponse geo_response) throws Exception
	{		
		this.getRelatedTo(GeoType.region,regionID,GeoType.station,geo_response);
	}
	
	@Override
	protected void doGetIndex_StationsRelatedToCity(GCFDomain domain,String cityID,String[] addProperties,GCFUriGetListener listener,GCFUriGetGeoResponse geo_response) throws Exception
	{		
		this.getRelatedTo(GeoType.city,cityID,GeoType.station,geo_response);
	}
	@Override
	protected void doGetIndex_StationsRelatedToRoute(GCFDomain domain,String routeID,String[] addProperties,GCFUriGetListener listener,GCFUriGetGeoResponse geo_response) throws Exception
	{		
		this.getRelatedTo(GeoType.route,routeID,GeoType.station,geo_response);
	}

	@Override
	protected void doGetIndex_StationsRelatedToGroup(GCFDomain domain,String groupID, String[] addProperties,GCFUriGetListener listener,GCFUriGetGeoResponse geo_response) throws Exception
	{
		this.getRelatedTo(GeoType.group,groupID,GeoType.station,geo_response);
	}	
	
	/**
	 * Routes related to a region, read through the region-to-route getter from the factory.
	 */
	@Override
	protected void doGetIndex_RoutesRelatedToRegion(GCFDomain domain,String regionID,String[] addProperties,GCFUriGetListener listener,GCFUriGetGeoResponse geo_response) throws Exception
	{		
		this.getRelatedTo(GeoType.region,regionID,GeoType.route,geo_response);
	}
	
	@Override
	protected void doGetIndex_RoutesRelatedToCity(GCFDomain domain, String cityID, String[] addProperties, GCFUriGetListener listener, GCFUriGetGeoResponse geo_response) throws Exception
	{
		this.getRelatedTo(GeoType.city,cityID,GeoType.route,geo_response);
	}
	@Override
	protected void doGetIndex_RoutesRelatedToGroup(GCFDomain domain,String groupID, String[] addProperties,GCFUriGetListener listener,GCFUriGetGeoResponse geo_response) throws Exception
	{
		this.getRelatedTo(GeoType.group,groupID,GeoType.route,geo_response);
	}

	/**
	 * Cities related to a region. The parent ID is decoded the same way as in every other related
	 * hook.
	 */
	@Override
	protected void doGetIndex_CitiesRelatedToRegion(GCFDomain domain,String regionID,String[] addProperties,GCFUriGetListener listener,GCFUriGetGeoResponse geo_response) throws Exception
	{		
		this.getRelatedTo(GeoType.region,regionID,GeoType.city,geo_response);
	}
	
	
	@Override
	protected void doGetIndex_CitiesRelatedToGroup(GCFDomain domain,String groupID, String[] addProperties,GCFUriGetListener listener,GCFUriGetGeoResponse geo_response) throws Exception
	{
		this.getRelatedTo(GeoType.group,groupID,GeoType.city,geo_response);
	}	
	
	@Override
	protected void doGetIndex_CitiesRelatedToRoute(GCFDomain domain, String routeID, String[] addProperties, GCFUriGetListener listener, GCFUriGetGeoResponse geo_response) throws Exception
	{
		this.getRelatedTo(GeoType.route,routeID,GeoType.city,geo_response);
	}

	/**
	 * Regions related to a city. Only the child and parent types differ from the hooks above.
	 */
	@Override
	protected void doGetIndex_RegionsRelatedToCity(final GCFDomain domain,String cityID,String[] addProperties,final GCFUriGetListener listener,final GCFUriGetGeoResponse geo_response) throws Exception
	{
		this.getRelatedTo(GeoType.city,cityID,GeoType.region,geo_response);
	}
	@Override
	protected void doGetIndex_RegionsRelatedToGroup(final GCFDomain domain,final String groupID,final String[] addProperties,final GCFUriGetListener listener,final GCFUriGetGeoResponse geo_response) throws Exception
	{
		this.getRelatedTo(GeoType.group,groupID,GeoType.region,geo_response);
	}	

	@Override
	protected void doGetIndex_RegionsRelatedToRoute(final GCFDomain domain,String routeID,String[] addProperties,final GCFUriGetListener listener,final GCFUriGetGeoResponse geo_response) throws Exception
	{
		this.getRelatedTo(GeoType.route,routeID,GeoType.region,geo_response);
	}	

	/**
	 * Groups related to a region, read through the factory's region-to-group getter.
	 */
	@Override
	protected void doGetIndex_GroupsRelatedToRegion(final GCFDomain domain,final String regionID,final String[] addProperties,final GCFUriGetListener listener,final GCFUriGetGeoResponse geo_response) throws Exception
	{
		this.getRelatedTo(GeoType.region,regionID,GeoType.group,geo_response);
	}
		
	@Override
	protected void doGetIndex_GroupsRelatedToCity(final GCFDomain domain,final String cityID,final String[] addProperties,final GCFUriGetListener listener,final GCFUriGetGeoResponse geo_response) throws Exception
	{
		this.getRelatedTo(GeoType.city,cityID,GeoType.group,geo_response);
	}
	@Override
	protected void doGetIndex_GroupsRelatedToRoute(final GCFDomain domain,final String routeID,final String[] addProperties,final GCFUriGetListener listener,final GCFUriGetGeoResponse geo_response) throws Exception
	{
		this.getRelatedTo(GeoType.route,routeID,GeoType.group,geo_response);
	}	

	/**
	 * The one hook whose parent is a station: groups related to a given station.
	 */
	@Override
	protected void doGetIndex_GroupsRelatedToStation(final GCFDomain domain,final String stationID,final String[] addProperties,final GCFUriGetListener listener,final GCFUriGetGeoResponse geo_response) throws Exception
	{
		this.getRelatedTo(GeoType.station,stationID,GeoType.group,geo_response);
	}
	/**
	 * Segments related to a region. The segment hooks below differ only in the parent type.
	 */
	@Override
	protected void doGetIndex_SegmentsRelatedToRegion(final GCFDomain domain,final String regionID,final String[] addProperties,final GCFUriGetListener listener,final GCFUriGetGeoResponse geo_response) throws Exception
	{
		this.getRelatedTo(GeoType.region,regionID,GeoType.segment,geo_response);
	}
		
	@Override
	protected void doGetIndex_SegmentsRelatedToCity(final GCFDomain domain,final String cityID,final String[] addProperties,final GCFUriGetListener listener,final GCFUriGetGeoResponse geo_response) throws Exception
	{
		this.getRelatedTo(GeoType.city,cityID,GeoType.segment,geo_response);
	}
	@Override
	protected void doGetIndex_SegmentsRelatedToGroup(final GCFDomain domain,final String groupID,final String[] addProperties,final GCFUriGetListener listener,final GCFUriGetGeoResponse geo_response) throws Exception
	{
		this.getRelatedTo(GeoType.group,groupID,GeoType.segment,geo_response);
	}
	/**
	 * Segments related to a route. The empty-result and missing-getter behavior matches every
	 * other related hook.
	 */
	@Override
	protected void doGetIndex_SegmentsRelatedToRoute(final GCFDomain domain,final String routeID,final String[] addProperties,final GCFUriGetListener listener,final GCFUriGetGeoResponse geo_response) throws Exception
	{
		this.getRelatedTo(GeoType.route,routeID,GeoType.segment,geo_response);
	}		
}
