/*
 * Contract for a per-domain, File-based cache. It exposes an ID, a global-or-local flag and the
 * domain it serves. It gives File locations for domain info, provider info, options, named secure
 * entries and scratch data. It also gives a File for each kind of counts, geo-index or coverage
 * result, keyed by its URI. Implementations are comparable with one another, report their size as
 * a GCFDomainCacheSize, and can be cleared, with clear() returning an int.
 */
package solvedex.gcfuri.get;

import solvedex.gcfuri.protocol.GCFCountsRecentUri;
import solvedex.gcfuri.protocol.GCFCountsSelectedPeriodUri;
import solvedex.gcfuri.protocol.GCFCountsSurveyUri;
import solvedex.gcfuri.protocol.GCFDomain;
import solvedex.gcfuri.protocol.GCFIndexAllOfTypeUri;
import solvedex.gcfuri.protocol.GCFIndexCoverageUri;
import solvedex.gcfuri.protocol.GCFIndexRelatedUri;
import solvedex.gcfuri.protocol.GCFUri;

import java.io.File;

public interface GCFDomainCache extends Comparable<GCFDomainCache>
{
	String getID();
	boolean isGlobalOrLocal();
	
	GCFDomain getDomain();
	
	File getDomainInfo();
	
	File getProviderInfoFile(String providerInfoId);
	

	File getDir(GCFUri uri);
	
	File getOptionsFile();

	File getSecureFile(String name);

	File getScratchData(String cp_url);
	File[] listScratchFiles();
	

	File getGCF(GCFCountsSurveyUri uri, String type);
	File getGCF(GCFCountsRecentUri uri);
	File getGCF(GCFCountsSelectedPeriodUri uri);
	File getGeoFile(GCFIndexAllOfTypeUri uri);
	File getGeoFile(GCFIndexRelatedUri uri);
	File getCoverageFile(GCFIndexCoverageUri uri);
	
	
	GCFDomainCacheSize getSize();
	int clear();
}
