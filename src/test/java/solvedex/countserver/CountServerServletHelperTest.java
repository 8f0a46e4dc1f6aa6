/*
 * Builds CountServerServletHelper.UriPathData by hand, as the servlet would, and parses its path
 * and options with GCFUriParser. Each check looks at the kind of URI that results and at the
 * settings it carries. A second test checks which kind of request a path or a count-books fragment
 * stands for.
 */
package solvedex.countserver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import solvedex.gcfuri.protocol.GCFCountsRecentUri;
import solvedex.gcfuri.protocol.GCFCountsSelectedPeriod;
import solvedex.gcfuri.protocol.GCFCountsSelectedPeriodUri;
import solvedex.gcfuri.protocol.GCFCountsSurveyUri;
import solvedex.gcfuri.protocol.GCFDomainInfoUri;
import solvedex.gcfuri.protocol.GCFIndexRelatedUri;
import solvedex.gcfuri.protocol.GCFUriParser;
import solvedex.gcfuri.protocol.ResponseObservationsEnum;
import solvedex.traffic.formats.ChannelAggregationEnum;
import solvedex.traffic.formats.TallyDurationEnum;

class CountServerServletHelperTest {

	/**
	 * The URI is parsed last, from asMap(), so every option must be set before parsing or the
	 * parser would not see it.
	 */
	private static CountServerServletHelper.UriPathData request(String path, String td, String duration, String ca, String vv) {
		CountServerServletHelper.UriPathData p = new CountServerServletHelper.UriPathData();
		p.uriPath = path;
		p.responseTD = td;
		p.setDuration(duration);
		p.setChannelAggregation(ca);
		p.setResponseObservations(vv);
		p.uri = GCFUriParser.parsePathAndParams(p.uriPath, p.asMap());
		return p;
	}

	@Test
	void requestOptionsReachTheParsedUri() {
		// "3" becomes the duration, "station" the channel aggregation and "noaxles" the response
		// observations, while TD day selects a daily period.
		CountServerServletHelper.UriPathData day = request("/station/CS-1/2024/3/5", "day", "3", "station", "noaxles");
		GCFCountsSelectedPeriodUri uri = assertInstanceOf(GCFCountsSelectedPeriodUri.class, day.uri);
		assertEquals(GCFCountsSelectedPeriod.day, uri.getTimePeriod());
		assertEquals(TallyDurationEnum.day, uri.getTD());
		assertEquals(3, uri.getDuration());
		assertEquals(ChannelAggregationEnum.station, uri.getChannelAggregation());
		assertEquals(ResponseObservationsEnum.noaxles, uri.responseObservations());

		// unusable values fall back to the defaults
		GCFCountsSelectedPeriodUri month = (GCFCountsSelectedPeriodUri) request("station/CS-1/2024/3", null, "0", "lanes", "TRUE").uri;
		// For a month path, a null TD gives hr, duration "0" becomes 1, "lanes" leaves no channel
		// aggregation, and "TRUE" gives all.
		assertEquals(TallyDurationEnum.hr, month.getTD());
		assertEquals(1, month.getDuration());
		assertFalse(month.hasChannelAggregation());
		assertEquals(ResponseObservationsEnum.all, month.responseObservations());
	}

	@Test
	void pathKindsAndReportRequests() {
		// A null path is taken as a domain-info request.
		assertTrue(request(null, null, null, null, null).requestFetchDomainInfo());
		assertInstanceOf(GCFDomainInfoUri.class, request("/", null, null, null, null).uri);
		assertInstanceOf(GCFIndexRelatedUri.class, request("index/region/North/station", null, null, null, null).uri);
		assertInstanceOf(GCFCountsRecentUri.class, request("station/CS-1/recent", null, null, null, null).uri);
		// The survey ID keeps its case, and m15 is taken as the TD.
		GCFCountsSurveyUri survey = (GCFCountsSurveyUri) request("station/survey/AM-PEAK", "m15", null, null, null).uri;
		assertEquals(TallyDurationEnum.m15, survey.getTD());
		assertEquals("AM-PEAK", survey.getSurveyID());

		// A fresh UriPathData with only the fragment set: "numericreports" asks for the list,
		// while any other name asks for a single report.
		CountServerServletHelper.UriPathData p = new CountServerServletHelper.UriPathData();
		p.countBooksFragment = "numericreports";
		assertTrue(p.requestFetchNumericReportsList());
		assertFalse(p.requestFetchSingleNumericReport());
		p.countBooksFragment = "channel_motorized_time";
		assertTrue(p.requestFetchSingleNumericReport());
	}
}
