/*
 * Bundles one shared addressing object with one request object per endpoint. Each request is given
 * this instance so it can read the server and token when it runs.
 */
package solvedex.gcfuri.drivers.metrocount.atlyst;

import solvedex.gcfuri.drivers.metrocount.atlyst.list_sites.Request;

public class AtlystAPI {
	/**
	 * Field initializers run in textual order, so address is assigned before any request field
	 * below is constructed.
	 */
	public final AtlystAPIAddressing address = new AtlystAPIAddressing();
	
	
	public final Request list_sites = new Request(this);
	public final solvedex.gcfuri.drivers.metrocount.atlyst.individual_vehicles.Request individual_vehicles = new solvedex.gcfuri.drivers.metrocount.atlyst.individual_vehicles.Request(this);
	public final solvedex.gcfuri.drivers.metrocount.atlyst.interval_site_statistics.Request interval_site_statistics = new solvedex.gcfuri.drivers.metrocount.atlyst.interval_site_statistics.Request(this);
	public final solvedex.gcfuri.drivers.metrocount.atlyst.site_survey_statistics.Request site_survey_statistics = new solvedex.gcfuri.drivers.metrocount.atlyst.site_survey_statistics.Request(this);
	public final solvedex.gcfuri.drivers.metrocount.atlyst.site_yearly_statistics.Request site_yearly_statistics = new solvedex.gcfuri.drivers.metrocount.atlyst.site_yearly_statistics.Request(this);
}
