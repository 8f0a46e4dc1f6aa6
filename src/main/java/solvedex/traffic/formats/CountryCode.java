/*
 * Enumerates two-letter country codes as region codes, each carrying an optional English name and
 * reference coordinate. Codes given constructor arguments supply both; bare codes get a null name
 * and a coordinate built from 0, 0. A few constants override the currency, the minute count or the
 * state list, while all others use the defaults declared after the constants.
 */
package solvedex.traffic.formats;

public enum CountryCode implements AbstractRegionCode {
	AD,
	AE("United Arab Emirates",24.333921,54.512346),
	AF,AG,AI,AL,AM,AO,AR,AS,
	AT("Austria",47.61001,14.757256),
	/**
	 * Australia returns 600 minutes (10 hours) whatever state code is passed, and builds a fresh
	 * array of its eight state codes through AbstractRegionCodeImpl.valueOf on every call.
	 */
	AU("Australia",-25.788806,134.364293) {
		@Override
		public String getCurrency() {
			return "$AUD";	
		}
		@Override
		public int getTZMinutes(String stateCode) {
			return 600;
		}
		@Override
	    public AbstractRegionCode[] getStateCodes() {
	        return new AbstractRegionCode[] { 
	        		AbstractRegionCodeImpl.valueOf("QLD"),
	        		AbstractRegionCodeImpl.valueOf("NSW"),
	        		AbstractRegionCodeImpl.valueOf("VIC"),
	        		AbstractRegionCodeImpl.valueOf("TAS"),
	        		AbstractRegionCodeImpl.valueOf("SA"),
	        		AbstractRegionCodeImpl.valueOf("WA"),
	        		AbstractRegionCodeImpl.valueOf("NT"),
	        		AbstractRegionCodeImpl.valueOf("ACT")
	        		};
	    }
	},
	AW,AX,AZ,BA,BB,BD,BE,BF,BG,BH,BI,BJ,BM,BN,BO,BR,BS,BT,BV,BW,BY,BZ,
	CA("Canada",55.12181, -96.472367), CC,CD,CF,CG,
	CH("Switzerland",46.95736, 8.327395),CI,CK,CL,CM,
	/**
	 * These overrides ignore stateCode and return one fixed minute count per country; negative
	 * counts such as CO's -300 mean minus five hours.
	 */
	CN("China",33.946823, 108.554217) {
		@Override
		public String getCurrency() {
			return "CNY";	
		}
		@Override
		public int getTZMinutes(String stateCode) {
			return 480;
		}		
	},CO("Colombia",4.270371, -72.887282) {
		@Override
		public String getCurrency() {
			return "COP";	
		}
		@Override
		public int getTZMinutes(String stateCode) {
			return -300;
		}		
	},CR,CU,CV,CX,CY,CZ,DE,DJ,DK,DM,DO,DZ,
	EC,EE,EG,EH,ER,
	ES("Spain",40.4169, -3.703) {
		@Override
		public int getTZMinutes(String stateCode) {
			return 60;
		}
	},ET,FI,FJ,FK,FM,FO,
	FR("France",46.985669, 3.010815) {
		@Override
		public int getTZMinutes(String stateCode) {
			return 60;
		}
	},GA,
	GB("Great Britain",53.125085, -1.241097),GD,GE,GF,
	GH("Ghana",7.756166, -0.995665),GI,GL,GM,GN,GP,GQ,GR,GS,GT,GU,GW,GY,
	HK("Hong Kong",22.408185, 114.16625), HM,HN,HR,HT,HU,
	ID,
	IE,
	IL("Israel",31.703135, 35.049844),
	IN("India",22.213677, 80.142793) {
		@Override
		public int getTZMinutes(String stateCode) {
			return 330;
		}
	},IO,IQ,IR,IS,
	IT("Italy",42.476454, 13.294001),
	JM,JO,
	JP("Japan",37.447435, 139.696374),
	KE("Kenya",0.531653, 38.324378),
	KG,KH,KI,KM,KN,KP,KR,KW,KY,KZ,
	LA,
	LB("Lebanon",33.905176, 35.837402),
	LC,LI,LK,LR,LS,LT,LU,LV,LY,
	MA,MC,MD,ME,MG,MH,MK,ML,MM,MN,MO,MP,MQ,MR,MS,MT,MU,MV,MW,
	MX("Mexico",23.269648, -101.538914),
	MY,MZ,
	NA,NC,NE,NF,
	NG("Nigeria",9.612712, 8.719145),
	NI,
	NL("Netherlands",52.194897, 5.713814),
	NO,NP,NR,NU,
	NZ("New Zealand",-41.939658, 172.964044) {
		@Override
		public String getCurrency() {
			return "$NZD";	
		}
		@Override
		public int getTZMinutes(String stateCode) {
			return 720;
		}
	},
	OM,PA,PE,PF,PG,PH("Philippines",12.217582, 123.359668),
	PK("Pakistan",29.5,69.1) {
		@Override
		public String getCurrency() {
			return "PKR";	
		}
	},
	PL,PM,PN,PR,PS,PT,PW,PY,QA("Qatar", 25.259389, 51.235713),RE,RO,RS,RU,RW,
	SA,SB,SC,SD,SE,SG,SH,
	SI("Slovenia",46.043147, 14.588327),
	SJ,SK,SL,SM,SN,SO,SR,ST,SV,
	SY("Syria",35.280391, 38.610962),
	SZ,TC,TD,TF,TG,TH,TJ,TK,TL,TM,TN,TO,TR,TT,TV,TW,TZ,UA,UG,UM,
	US("United States of America",40.478818, -95.129182) {
		@Override
		public String getCurrency() {
			return "$USD";	
		}
	},
	UY,UZ,VA,VC,VE,VG,VI,VN,VU,WF,WS,
	YE("Yemen",15.567405, 48.00956),
	YT,
	ZA("South Africa", -30.770448, 24.51369),
	ZM("Zambia",-14.593322, 28.235406) {
		@Override
		public String getCurrency() {
			return "ZMW";	
		}
	},
	ZW
	;
	
	@Override
	public String getDescription() {return en != null ? en : name();}
	
	public final String en;
	private CountryCode() {
		this(null, 0,0);
	}
	
	private final LatLongCoordinate coordinate;
	private CountryCode(final String en, final double lat, final double lng)  {
		this.en = en;
		this.coordinate = new LatLongCoordinate(lat, lng);
	}
	
	/**
	 * Default currency is a dollar sign before the code, so GB gives "$GB"; only constants that
	 * override it differ.
	 */
	public String getCurrency() {return "$"+name();}
	/**
	 * Appends the code name unchanged to a fixed link prefix, while getFlagIcon below uses the
	 * lower-case name.
	 */
	public String toISO_3166_Wiki() {
		return "https://en.wikipedia.org/wiki/ISO_3166-2:"+name();		
	}
	public String getFlagIcon() {
		return "https://flags.example/static/fsm/" + name().toLowerCase() + ".png";	
	}

	@Override
	public LatLongCoordinate getCoordinate() {return coordinate;}

	/**
	 * Zero for every code that does not override it, whatever stateCode is passed.
	 */
	public int getTZMinutes(final String stateCode) {return 0;}

	@Override
	public String getId() {return name();}

	/**
	 * The default is a new empty array, so callers get no states rather than null.
	 */
	public AbstractRegionCode[] getStateCodes() {
        return new AbstractRegionCode[] {  };
    }
}
