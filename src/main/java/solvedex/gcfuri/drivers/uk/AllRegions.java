/*
 * Maps each UK region to the names of its local authorities. It also derives the name and download
 * address of the region's traffic count CSV from the enum constant's name. getTrafficCSVUrl
 * appends the name from getTrafficCSV to a fixed base address, so the local file name and the
 * remote one always match.
 */
package solvedex.gcfuri.drivers.uk;

public class AllRegions {

	/**
	 * Declaration order matters to callers that walk values(): Get reports download progress as
	 * the ordinal divided by the number of regions.
	 */
	enum Region {
		
		/**
		 * Each constant overrides getAuthorities with its own literal list. Every call builds a
		 * new array, so changing a returned array does not affect later calls.
		 */
		East_Midlands { 
			@Override
			public String[] getAuthorities() {
				return new String[] {"Derby","Derbyshire","Leicester","Leicestershire","Lincolnshire","Northamptonshire","Nottingham","Nottinghamshire","Rutland"};
			}
		},
	    East_of_England  { 
			@Override
			public String[] getAuthorities() {
				return new String[] {"Bedford","Cambridgeshire","Central Bedfordshire","Essex","Hertfordshire","Luton","Norfolk","Peterborough","Southend-on-Sea","Suffolk","Thurrock"};
			}
		}, 
	    London  { 
			@Override
			public String[] getAuthorities() {
				return new String[] {"Barking and Dagenham","Barnet","Bexley","Brent","Bromley","Camden","City of London","Croydon","Ealing","Enfield","Greenwich","Hackney","Hammersmith and Fulham","Haringey","Harrow","Havering","Hillingdon","Hounslow","Islington","Kensington and Chelsea","Kingston upon Thames","Lambeth","Lewisham","Merton","Newham","Redbridge","Richmond upon Thames","Southwark","Sutton","Tower Hamlets","Waltham Forest","Wandsworth","Westminster"};
			}
		}, 
	    /**
	     * Merseyside has no underscore, so its CSV name is simply "Merseyside.csv".
	     */
	    Merseyside  { 
			@Override
			public String[] getAuthorities() {
				return new String[] {"Knowsley","Liverpool","Sefton","St. Helens","Wirral"};
			}
		},
	    North_East  { 
			@Override
			public String[] getAuthorities() {
				return new String[] {"Darlington","Durham","Gateshead","Hartlepool","Middlesbrough","Newcastle upon Tyne","North Tyneside","Northumberland","Redcar and Cleveland","South Tyneside","Stockton-on-Tees","Sunderland"};
			}
		},
	    North_West  { 
			@Override
			public String[] getAuthorities() {
				return new String[] {"Blackburn with Darwen","Blackpool","Bolton","Bury","Cumbria","East Cheshire","Halton","Lancashire","Manchester","Oldham","Rochdale","Salford","Stockport","Tameside","Trafford","Warrington","West Cheshire","Wigan"};
			}
		},
	    Scotland  { 
			@Override
			public String[] getAuthorities() {
				return new String[] {"Aberdeen City","Aberdeenshire","Angus","Argyll and Bute","City of Edinburgh","Clackmannanshire","Comhairle nan Eilean Siar","Dumfries and Galloway","Dundee City","East Ayrshire","East Dunbartonshire","East Lothian","East Renfrewshire","Falkirk","Fife","Glasgow City","Highland","Inverclyde","Midlothian","Moray","North Ayrshire","North Lanarkshire","Orkney Islands","Perth and Kinross","Renfrewshire","Scottish Borders","Shetland Islands","South Ayrshire","South Lanarkshire","Stirling","West Dunbartonshire","West Lothian"};
			}
		},
	    South_East  { 
			@Override
			public String[] getAuthorities() {
				return new String[] {"Bracknell Forest","Brighton and Hove","Buckinghamshire","East Sussex","Hampshire","Isle of Wight","Kent","Medway","Milton Keynes","Oxfordshire","Portsmouth","Reading","Slough","Southampton","Surrey","West Berkshire","West Sussex","Windsor and Maidenhead","Wokingham"};
			}
		}, 
	    South_West { 
			@Override
			public String[] getAuthorities() {
				// Authority names are kept exactly as written, including embedded commas as in
				// "Bristol, City of". Cornwall and the Isles of Scilly appear as two separate
				// entries.
				return new String[] {"Bath and North East Somerset","Bournemouth","Bristol, City of","Cornwall excluding Isles of Scilly","Devon","Dorset","Gloucestershire","Isles of Scilly","North Somerset","Plymouth","Poole","Somerset","South Gloucestershire","Swindon","Torbay","Wiltshire"};
			}
		}, 
	    Wales { 
			@Override
			public String[] getAuthorities() {
				return new String[] {"Blaenau Gwent","Bridgend","Caerphilly","Cardiff","Carmarthenshire","Ceredigion","Conwy","Denbighshire","Flintshire","Gwynedd","Isle of Anglesey","Merthyr Tydfil","Monmouthshire","Neath Port Talbot","Newport","Pembrokeshire","Powys","Rhondda, Cynon, Taff","Swansea","The Vale of Glamorgan","Torfaen","Wrexham"};
			}
		},  
	    West_Midlands { 
			@Override
			public String[] getAuthorities() {
				return new String[] {"Birmingham","Coventry","Dudley","Herefordshire, County of","Sandwell","Shropshire","Solihull","Staffordshire","Stoke-on-Trent","Telford and Wrekin","Walsall","Warwickshire","Wolverhampton","Worcestershire"};
			}
		},  
	    /**
	     * Multi-word regions use underscores in place of spaces; getTrafficCSV turns this one into
	     * "Yorkshire and the Humber.csv".
	     */
	    Yorkshire_and_the_Humber {  
			@Override
			public String[] getAuthorities() {
				return new String[] {"Barnsley","Bradford","Calderdale","Doncaster","East Riding of Yorkshire","Kingston upon Hull, City of","Kirklees","Leeds","North East Lincolnshire","North Lincolnshire","North Yorkshire","Rotherham","Sheffield","Wakefield","York"};
			}
		}; 

		/**
		 * Abstract, so every new constant must supply its own authority list or the enum will not
		 * compile.
		 */
		public abstract String[] getAuthorities();	
		
		public String getTrafficCSV() {
			// Replaces each underscore with a space and appends ".csv", so East_of_England becomes
			// "East of England.csv".
			return(name().replace('_', ' ') + ".csv");
		}

		public String getTrafficCSVUrl() {
			// The address ends with the same file name that Get uses for its local scratch copy.
			return("http://api.dft.gov.uk/v3/trafficcounts/export/data/traffic/region/" + getTrafficCSV());
		}
	}	
}
