/*
 * Keeps a fixed table of rail stations and turns codes or abbreviations into display names and
 * chip styling. A static initializer fills one shared map through declareStation, keyed by
 * lower-cased codes and abbreviations. getStationByCode and checkStationCode normalize input the
 * same way before a lookup: they drop one trailing '!' or U+FFFD, trim and lower-case.
 * isCodeResolvable drops only a trailing '!'. A lookup that misses yields a new unregistered
 * Station with an empty code whose names are the raw input, so the display and styling methods
 * fall back to the plain name and the generic chip.
 */
package com.lorvavex.ezlinkreader.domain;

import android.graphics.Color;

import com.lorvavex.ezlinkreader.R;
import com.lorvavex.ezlinkreader.util.Analytics;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Station {
	/**
	 * Lookup table keyed by lower-cased short code and abbreviation. Several keys can point at one
	 * Station, and a key keeps the first Station registered under it. Only the static initializer
	 * below writes to it; afterwards it is only read.
	 */
	private static final Map<String, Station> stations = new HashMap<>();

	private final String name;
	private final String nameInChinese;
	/**
	 * Line code such as NS1. It is empty for stations built by a failed lookup, and getDisplayName
	 * and isCodeResolvable rely on that.
	 */
	private final String code;
	/**
	 * For stations built by a failed lookup, this holds the caller's original input string.
	 */
	private final String abbrev;

	/**
	 * Registers one Station under both keys and never overwrites an existing key. EW24/JUR adds
	 * ew24, but jur still returns the NS1 station. Declaring BP1 with abbreviation BP1 adds a
	 * single entry.
	 */
	private static void declareStation(String shortCode, String longAbbrevCode, String name, String nameInChinese) {
		Station station = new Station(shortCode, longAbbrevCode, name, nameInChinese);

		if (!stations.containsKey(shortCode.toLowerCase())) {
			stations.put(shortCode.toLowerCase(), station);
		}

		if (!stations.containsKey(longAbbrevCode.toLowerCase())) {
			stations.put(longAbbrevCode.toLowerCase(), station);
		}
	}

	/**
	 * Parameters run code, abbreviation, English name, Chinese name. The fallback stations pass an
	 * empty code and the raw input for the other three.
	 */
	private Station(String code, String abbrev, String name, String nameInChinese) {
		this.name = name;
		this.nameInChinese = nameInChinese;
		this.code = code;
		this.abbrev = abbrev;
	}

	/**
	 * @return the station code followed by the localized name, or only the name when there is no code
	 */
	public String getDisplayName() {
		// An empty code marks a fallback station whose name is already the raw input, so no prefix
		// is added. Otherwise NS1 under a Chinese default locale gives "NS1 裕廊东".
		if (!code.equals("")) {
			if (Locale.getDefault().getLanguage().equals("zh")) {
				return code + " " + nameInChinese;
			} else {
				return code + " " + name;
			}
		} else {
			return name;
		}
	}

	/**
	 * @return the localized station name without the code
	 */
	public String getShortDisplayName() {
		// Only the language subtag is compared, so every "zh" locale, whatever its region, gets
		// the Chinese name.
		if (Locale.getDefault().getLanguage().equals("zh")) {
			return nameInChinese;
		}
		return name;
	}

	/**
	 * @return Text color for the station chip
	 */
	public int getTextColor() {
		if (code.startsWith("CC") || (code.startsWith("CE"))) {
			return Color.parseColor("#ffffff");
		}
		return Color.parseColor("#ffffff");
	}

	/**
	 * @return the chip resource for each station
	 */
	public int getBackgroundResource() {
		// Chooses the chip by the code's two-letter line prefix. The tested prefixes do not
		// overlap, so branch order does not change the result. CE shares the CC chip, CG shares
		// the EW chip, and all light-rail prefixes share one chip. The empty code of a fallback
		// station matches nothing and gets the generic chip.
		if (code.startsWith("NE")) {
			return R.drawable.mrt_station_ne;
		} else if (code.startsWith("CC") || (code.startsWith("CE"))) {
			return R.drawable.mrt_station_cc;
		} else if (code.startsWith("EW") || code.startsWith("CG")) {
			return R.drawable.mrt_station_ew;
		} else if (code.startsWith("NS")) {
			return R.drawable.mrt_station_ns;
		} else if (code.startsWith("DT")) {
			return R.drawable.mrt_station_dt;
		} else if (code.startsWith("TE")) {
			return R.drawable.mrt_station_te;
		} else if (code.startsWith("BP")) {
			return R.drawable.lrt_station;
		} else if (code.startsWith("SE") || code.startsWith("SW") || code.startsWith("PE") || code.startsWith("PW")) {
			return R.drawable.lrt_station;
		} else {
			return R.drawable.mrt_station;
		}
	}

	/**
	 * Check if the station code is resolvable
	 * 
	 * @return true if the station code is found in list
	 */
	public boolean isCodeResolvable() {
		boolean result;
		try {
			// A station taken from the table always has a code that is a registered key, so this
			// yields true. A fallback station's empty code is never a key, so it yields false.
			String normalizedCode = code;
			if (code.endsWith("!")) {
				normalizedCode = code.substring(0, code.length()-1);
			}
			normalizedCode = normalizedCode.trim().toLowerCase();
			result = stations.containsKey(normalizedCode);
		} catch (Exception e) {
			result = false;
		}

		return result;
	}

	/**
	 * @return the longAbbrevCode
	 */
	public String getAbbreviation() {
		return abbrev;
	}
	/**
	 * Look up a station by its code or abbreviation; unknown codes yield a station named after the code
	 * 
	 * @param code station code, optionally ending with '!' or a replacement character
	 * @return the matching station
	 */
	public static Station getStationByCode(String code) {
		try {
			String normalizedCode = code;
			// The length check keeps charAt from running on an empty string. Only the last
			// character is tested before trimming, so "Cc22!" becomes "cc22", but "cc22! " keeps
			// its '!' after the trim and misses.
			if (code.endsWith("!") || code.length() > 0 && code.charAt(code.length()-1) == '\ufffd') {
				normalizedCode = code.substring(0, code.length()-1);
			}
			normalizedCode = normalizedCode.trim().toLowerCase();
			// A key shared by several declarations resolves to the first one, so "jur" returns the
			// NS1 Jurong East entry, not EW24.
			if (stations.containsKey(normalizedCode)) {
				return stations.get(normalizedCode);
			} else {
				// A miss builds a new Station on every call. It keeps the caller's original
				// spelling, marker and case included, as abbreviation and both names.
				return new Station("", code, code, code);
			}
		} catch (Exception e) {
			// Reached when code is null, because endsWith then throws. The result has null
			// abbreviation and names.
			return new Station("", code, code, code);
		}
	}

	/**
	 * Normalizes exactly like getStationByCode and reports only codes that would miss, passing the
	 * raw, unnormalized string to Analytics. Null input and any other exception are swallowed, so
	 * this never throws.
	 */
	public static void checkStationCode(String code) {
		try {
			String normalizedCode = code;
			if (code.endsWith("!") || code.length() > 0 && code.charAt(code.length()-1) == '\ufffd') {
				normalizedCode = code.substring(0, code.length()-1);
			}
			normalizedCode = normalizedCode.trim().toLowerCase();
			if (!stations.containsKey(normalizedCode)) {
				Analytics.trackUnknownStation(code);
			}
		} catch (Exception e) {
			// do nothing;
		}
	}

	/**
	 * Any static lookup would also load the class and fill the table; this lets callers do that at
	 * a chosen point without looking anything up.
	 */
	public static void initialize() {
		// Calling this triggers the static initializer
	}

	static {
		// North-South Line
		declareStation("NS1", "JUR", "Jurong East", "裕廊东");
		// Declaration order decides shared keys. NS1 above claims JUR before EW24 does, and NE6
		// claims DBN before CC1.
		declareStation("NS2", "BBT", "Bukit Batok", "武吉巴督");
		declareStation("NS3", "BGB", "Bukit Gombak", "武吉甘柏");
		declareStation("NS4", "CCK", "Choa Chu Kang", "蔡厝港");
		declareStation("NS5", "YWT", "Yew Tee", "油池");
		declareStation("NS7", "KRJ", "Kranji", "克兰芝");
		declareStation("NS8", "MSL", "Marsiling", "马西岭");
		declareStation("NS9", "WDL", "Woodlands", "兀兰");
		declareStation("NS10", "ADM", "Admiralty", "海军部");
		declareStation("NS11", "SBW", "Sembawang", "三巴旺");
		declareStation("NS12", "CBR", "Canberra", "坎贝拉");
		declareStation("NS13", "YIS", "Yishun", "义顺");
		declareStation("NS14", "KTB", "Khatib", "卡迪");
		declareStation("NS15", "YCK", "Yio Chu Kang", "杨厝港");
		declareStation("NS16", "AMK", "Ang Mo Kio", "宏茂桥");
		declareStation("NS17", "BSH", "Bishan", "碧山");
		declareStation("NS18", "BDL", "Braddell", "布莱德");
		declareStation("NS19", "TAP", "Toa Payoh", "大巴窑");
		declareStation("NS20", "NOV", "Novena", "诺维娜");
		declareStation("NS21", "NEW", "Newton", "纽顿");
		declareStation("NS22", "ORC", "Orchard", "乌节");
		declareStation("NS23", "SOM", "Somerset", "索美塞");
		declareStation("NS24", "DBG", "Dhoby Ghaut", "多美歌");
		declareStation("NS25", "CTH", "City Hall", "政府大厦");
		declareStation("NS26", "RFP", "Raffles Place", "莱佛士坊");
		declareStation("NS27", "MRB", "Marina Bay", "滨海湾");
		declareStation("NS28", "MSP", "Marina South Pier", "滨海南码头");

		// East-West Line
		// Main Line
		declareStation("EW1", "PSR", "Pasir Ris", "巴西立");
		declareStation("EW2", "TAM", "Tampines", "淡滨尼");
		declareStation("EW3", "SIM", "Simei", "四美");
		declareStation("EW4", "TNM", "Tanah Merah", "丹那美拉");
		declareStation("EW5", "BDK", "Bedok", "勿洛");
		declareStation("EW6", "KEM", "Kembangan", "景万岸");
		declareStation("EW7", "EUN", "Eunos", "友诺士");
		declareStation("EW8", "PYL", "Paya Lebar", "巴耶利峇");
		declareStation("EW9", "ALJ", "Aljunied", "阿裕尼");
		declareStation("EW10", "KAL", "Kallang", "加冷");
		declareStation("EW11", "LVR", "Lavender", "劳明达");
		declareStation("EW12", "BGS", "Bugis", "武吉士");
		// CTH and RFP are already held by NS25 and NS26, so these two calls add only the ew13 and
		// ew14 keys.
		declareStation("EW13", "CTH", "City Hall", "政府大厦");
		declareStation("EW14", "RFP", "Raffles Place", "莱佛士坊");
		declareStation("EW15", "TPG", "Tanjong Pagar", "丹戎巴葛");
		declareStation("EW16", "OTP", "Outram Park", "欧南园");
		declareStation("EW17", "TIB", "Tiong Bahru", "中峇鲁");
		declareStation("EW18", "RDH", "Redhill", "红山");
		declareStation("EW19", "QUE", "Queenstown", "女皇镇");
		declareStation("EW20", "COM", "Commonwealth", "联邦");
		declareStation("EW21", "BNV", "Buona Vista", "波那维斯达");
		declareStation("EW22", "DVR", "Dover", "杜弗");
		declareStation("EW23", "CLE", "Clementi", "金文泰");
		declareStation("EW24", "JUR", "Jurong East", "裕廊东");
		declareStation("EW25", "CNG", "Chinese Garden", "裕华园");
		declareStation("EW26", "LKS", "Lakeside", "湖畔");
		declareStation("EW27", "BNL", "Boon Lay", "文礼");
		declareStation("EW28", "PNR", "Pioneer", "先驱");
		declareStation("EW29", "JKN", "Joo Koon", "裕群");

		declareStation("EW30", "GCL", "Gul Circle", "卡尔圈");
		declareStation("EW31", "TCR", "Tuas Crescent", "大士弯");
		declareStation("EW32", "TWR", "Tuas West Road", "大士西路");
		declareStation("EW33", "TLK", "Tuas Link", "大士连路");

		// Changi Airport Branch Line
		declareStation("CG1", "XPO", "Expo", "博览");
		declareStation("CG2", "CGA", "Changi Airport", "樟宜机场");

		// North-East Line
		declareStation("NE1", "HBF", "HarbourFront", "港湾");
		declareStation("NE3", "OTN", "Outram Park", "欧南园");
		declareStation("NE4", "CNT", "Chinatown", "牛车水");
		declareStation("NE5", "CQY", "Clarke Quay", "克拉码头");
		declareStation("NE6", "DBN", "Dhoby Ghaut", "多美歌");
		declareStation("NE7", "LTI", "Little India", "小印度");
		declareStation("NE8", "FRP", "Farrer Park", "花拉公园");
		declareStation("NE9", "BNK", "Boon Keng", "文庆");
		declareStation("NE10", "PTP", "Potong Pasir", "波东巴西");
		declareStation("NE11", "WLH", "Woodleigh", "兀里");
		declareStation("NE12", "SER", "Serangoon", "实龙岗");
		declareStation("NE13", "KVN", "Kovan", "高文");
		declareStation("NE14", "HGN", "Hougang", "后港");
		declareStation("NE15", "BGK", "Buangkok", "万国");
		declareStation("NE16", "SKG", "Sengkang", "盛港");
		declareStation("NE17", "PGL", "Punggol", "榜鹅");

		// Circle Line
		declareStation("CC1", "DBN", "Dhoby Ghaut", "多美歌");
		declareStation("CC2", "BBS", "Bras Basah", "百胜");
		declareStation("CC3", "EPN", "Esplanade", "滨海中心");
		declareStation("CC4", "PMN", "Promenade", "宝门廊");
		declareStation("CC5", "NCH", "Nicoll Highway", "尼诰大道");
		declareStation("CC6", "SDM", "Stadium", "体育场");
		declareStation("CC7", "MBT", "Mountbatten", "蒙巴登");
		declareStation("CC8", "DKT", "Dakota", "达科达");
		declareStation("CC9", "PLC", "Paya Lebar", "巴耶利峇");
		declareStation("CC10", "MPS", "MacPherson", "麦波申");
		declareStation("CC11", "TSG", "Tai Seng", "大成");
		declareStation("CC12", "BLY", "Bartley", "巴特礼");
		declareStation("CC13", "SRC", "Serangoon", "实龙岗");
		declareStation("CC14", "LRC", "Lorong Chuan", "罗弄泉");
		declareStation("CC15", "BHC", "Bishan", "碧山");
		declareStation("CC16", "MRM", "Marymount", "玛丽蒙");
		declareStation("CC17", "CDT", "Caldecott", "加利谷");
		declareStation("CC19", "BTN", "Botanic Gardens", "植物园");
		declareStation("CC20", "FRR", "Farrer Road", "花拉路");
		declareStation("CC21", "HLV", "Holland Village", "荷兰村");
		declareStation("CC22", "BNC", "Buona Vista", "波那维斯达");
		// cc22 is already taken by the BNC entry, so this adds only bvc. That key maps to a
		// separate Station with the same code and names; CC29/HFC and DT21/BCL below work the same
		// way.
		declareStation("CC22", "BVC", "Buona Vista", "波那维斯达");
		declareStation("CC23", "ONH", "one-north", "纬壹");
		declareStation("CC24", "KRG", "Kent Ridge", "肯特岗");
		declareStation("CC25", "HPV", "Haw Par Villa", "虎豹别墅");
		declareStation("CC26", "PPJ", "Pasir Panjang", "巴西班让");
		declareStation("CC27", "LBD", "Labrador Park", "拉柏多公园");
		declareStation("CC28", "TLB", "Telok Blangah", "直落布兰雅");
		declareStation("CC29", "HBC", "HarbourFront", "港湾");
		declareStation("CC29", "HFC", "HarbourFront", "港湾");

		// Bayfront-Marina Station
		declareStation("CE1", "BFT", "Bayfront", "海湾舫");
		declareStation("CE2", "MRC", "Marina Bay", "滨海湾");

		// Downtown Line
		declareStation("DT1", "BPJ", "Bukit Panjang", "武吉班让");
		declareStation("DT2", "CSW", "Cashew", "凯秀");
		declareStation("DT3", "HVW", "Hillview", "山景");
		declareStation("DT5", "BTW", "Beauty World", "美世界");
		declareStation("DT6", "KAP", "King Albert Park", "阿尔柏王园");
		declareStation("DT7", "SAV", "Sixth Avenue", "第六道");
		declareStation("DT8", "TKK", "Tan Kah Kee", "陈嘉庚");
		declareStation("DT9", "BTD", "Botanic Gardens", "植物园");
		declareStation("DT10", "SVS", "Stevens", "史蒂芬");
		// dt10 already maps to the SVS entry, so only stv is added.
		declareStation("DT10", "STV", "Stevens", "史蒂芬");
		declareStation("DT11", "NTD", "Newton", "纽顿");
		declareStation("DT12", "LTD", "Little India", "小印度");
		declareStation("DT13", "RCR", "Rochor", "梧槽");
		declareStation("DT14", "BGD", "Bugis", "武吉士");
		declareStation("DT16", "BFD", "Bayfront", "海湾舫");
		declareStation("DT17", "DTN", "Downtown", "市中心");
		declareStation("DT18", "TLA", "Telok Ayer", "直落亚逸");
		declareStation("DT19", "CND", "Chinatown", "牛车水");
		declareStation("DT20", "FCN", "Fort Canning", "福康宁");
		declareStation("DT21", "BCN", "Bencoolen", "明古连");
		declareStation("DT21", "BCL", "Bencoolen", "明古连");
		declareStation("DT22", "JLB", "Jalan Besar", "惹兰勿刹");
		declareStation("DT23", "BDM", "Bendemeer", "明地迷亚");
		declareStation("DT24", "GLB", "Geylang Bahru", "芽笼峇");
		declareStation("DT25", "MTR", "Mattar", "玛达");
		declareStation("DT26", "MPD", "MacPherson", "麦波申");
		declareStation("DT27", "UBI", "Ubi", "乌美");
		declareStation("DT28", "KKB", "Kaki Bukit", "加基武吉");
		declareStation("DT29", "BDN", "Bedok North", "勿洛北");
		declareStation("DT30", "BDR", "Bedok Reservoir", "勿洛蓄水池");
		declareStation("DT31", "TPW", "Tampines West", "淡滨尼西");
		declareStation("DT32", "TPC", "Tampines", "淡滨尼");
		declareStation("DT33", "TPE", "Tampines East", "淡滨尼东");
		declareStation("DT34", "UPC", "Upper Changi", "樟宜上段");
		declareStation("DT35", "XPD", "Expo", "博览");

		// Thomson Line
		declareStation("TE1", "WDN", "Woodlands North", "兀兰北");
		declareStation("TE2", "WDT", "Woodlands", "兀兰");
		declareStation("TE3", "WDS", "Woodlands South", "兀兰南");

		// LRT (Bukit Panjang)
		declareStation("BP1", "BP1", "Choa Chu Kang", "蔡厝港");
		// Each Bukit Panjang stop is declared first with its code as abbreviation, then with a
		// letter abbreviation. The second call adds only the letter key, here ccb, and it points
		// at a Station whose abbreviation is CCB.
		declareStation("BP1", "CCB", "Choa Chu Kang", "蔡厝港");
		declareStation("BP2", "BP2", "South View", "南山");
		declareStation("BP2", "SHV", "South View", "南山");
		declareStation("BP3", "BP3", "Keat Hong", "吉丰");
		declareStation("BP3", "KTH", "Keat Hong", "吉丰");
		declareStation("BP4", "BP4", "Teck Whye", "德惠");
		declareStation("BP4", "TKW", "Teck Whye", "德惠");
		declareStation("BP5", "BP5", "Phoenix", "凤凰");
		declareStation("BP5", "PNX", "Phoenix", "凤凰");
		declareStation("BP6", "BP6", "Bukit Panjang", "武吉班让");
		declareStation("BP6", "BKP", "Bukit Panjang", "武吉班让");
		// A third alias for BP6; only bkj is new.
		declareStation("BP6", "BKJ", "Bukit Panjang", "武吉班让");
		declareStation("BP7", "BP7", "Petir", "柏提");
		declareStation("BP7", "PTR", "Petir", "柏提");
		declareStation("BP8", "BP8", "Pending", "秉定");
		declareStation("BP8", "PND", "Pending", "秉定");
		declareStation("BP9", "BP9", "Bangkit", "万吉");
		declareStation("BP9", "BKT", "Bangkit", "万吉");
		declareStation("BP10", "BP10", "Fajar", "法嘉");
		declareStation("BP10", "FJR", "Fajar", "法嘉");
		declareStation("BP11", "BP11", "Segar", "实加");
		declareStation("BP11", "SGR", "Segar", "实加");
		declareStation("BP12", "BP12", "Jelapang", "泽拉邦");
		declareStation("BP12", "JLP", "Jelapang", "泽拉邦");
		declareStation("BP13", "BP13", "Senja", "信佳");
		declareStation("BP13", "SNJ", "Senja", "信佳");
		declareStation("BP14", "BP14", "Ten Mile Junction", "十里广场");
		declareStation("BP14", "TMJ", "Ten Mile Junction", "十里广场");

		// LRT (Sengkang East)
		declareStation("SE1", "SE1", "Compassvale", "康埔桦");
		// Sengkang and Punggol light-rail stops use the code as abbreviation, so each call adds
		// exactly one key.
		declareStation("SE2", "SE2", "Rumbia", "棕美");
		declareStation("SE3", "SE3", "Bakau", "码高");
		declareStation("SE4", "SE4", "Kangkar", "港脚");
		declareStation("SE5", "SE5", "Ranggung", "兰岗");

		// LRT (Sengkang West)
		declareStation("SW1", "SW1", "Cheng Lim", "振林");
		declareStation("SW2", "SW2", "Farmway", "农道");
		declareStation("SW3", "SW3", "Kupang", "古邦");
		declareStation("SW4", "SW4", "Thanggam", "丹甘");
		declareStation("SW5", "SW5", "Fernvale", "芬微");
		declareStation("SW6", "SW6", "Layar", "拉雅");
		declareStation("SW7", "SW7", "Tongkang", "同港");
		declareStation("SW8", "SW8", "Renjong", "仁宗");

		// LRT (Punggol East)
		declareStation("PE1", "PE1", "Cove", "海湾");
		declareStation("PE2", "PE2", "Meridian", "丽园");
		declareStation("PE3", "PE3", "Coral Edge", "珊瑚");
		declareStation("PE4", "PE4", "Riviera", "里维拉");
		declareStation("PE5", "PE5", "Kadaloor", "卡达鲁");
		declareStation("PE6", "PE6", "Oasis", "绿洲");
		declareStation("PE7", "PE7", "Damai", "达迈");

		// LRT (Punggol West)
		declareStation("PW1", "PW1", "Sam Kee", "三记");
		declareStation("PW2", "PW2", "Teck Lee", "德利");
		declareStation("PW3", "PW3", "Punggol Point", "榜鹅坊");
		declareStation("PW4", "PW4", "Samudera", "山姆");
		declareStation("PW5", "PW5", "Nibong", "尼蒙");
		declareStation("PW6", "PW6", "Sumang", "苏莽");
		declareStation("PW7", "PW7", "Soo Teck", "树德");
	}
}
