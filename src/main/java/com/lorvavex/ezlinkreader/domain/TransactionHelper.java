/*
 * Turns raw card transaction records, or stored field values, into typed Transaction objects and
 * supplies display text for them. A static initializer fills a registry keyed by the signed type
 * code. Each code may name one default Transaction class; otherwise it has an exact and a
 * substring keyword table, each mapping a description to a class plus two labels, an icon resource
 * and a confirmed flag. newTransaction takes the type and the printable-ASCII form of the
 * description, picks a class from that registry and builds it by reflection, falling back to
 * UnknownTransaction, and getRegistration repeats the same lookup to hand back the labels. The
 * other helpers clean descriptions, turn station and bus codes into readable text, format times
 * and dates per locale, and report MRT and unmatched records on a background thread.
 */
package com.lorvavex.ezlinkreader.domain;

import android.content.Context;
import android.os.AsyncTask;

import com.lorvavex.ezlinkreader.R;
import com.lorvavex.ezlinkreader.transactions.BusRefundTransaction;
import com.lorvavex.ezlinkreader.transactions.BusTransaction;
import com.lorvavex.ezlinkreader.transactions.CardRefundTransaction;
import com.lorvavex.ezlinkreader.transactions.CreationTransaction;
import com.lorvavex.ezlinkreader.transactions.EpsTransaction;
import com.lorvavex.ezlinkreader.transactions.ErpTransaction;
import com.lorvavex.ezlinkreader.transactions.FoodAndBeverageTransaction;
import com.lorvavex.ezlinkreader.transactions.LeisureAndEntertainmentTransaction;
import com.lorvavex.ezlinkreader.transactions.MrtRefundTransaction;
import com.lorvavex.ezlinkreader.transactions.MrtTransaction;
import com.lorvavex.ezlinkreader.transactions.OtherTransaction;
import com.lorvavex.ezlinkreader.transactions.PrivateTransportTransaction;
import com.lorvavex.ezlinkreader.transactions.RetailTransaction;
import com.lorvavex.ezlinkreader.transactions.TerminateEzReloadTransaction;
import com.lorvavex.ezlinkreader.transactions.TollTransaction;
import com.lorvavex.ezlinkreader.transactions.TopupTransaction;
import com.lorvavex.ezlinkreader.transactions.Transaction;
import com.lorvavex.ezlinkreader.transactions.UnknownTransaction;
import com.lorvavex.ezlinkreader.util.Analytics;
import com.lorvavex.ezlinkreader.util.Logger;

import java.lang.reflect.Constructor;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Every member is static. The registry is built once, when the class is initialised and before any
 * public method can run. After that, the only change a lookup makes is the empty entry ensureEntry
 * adds when getRegistration is asked about an unregistered code.
 */
public class TransactionHelper {

    // type -> {default class, wildcard keyword map, exact keyword map}
    private static Map<Integer, Object[]> map;

    static {
        // Each register call below goes through ensureEntry, so the first call for a code creates
        // its entry. Order within a code matters only for a repeated keyword: the earlier
        // registration is kept and the later one only logs a warning.
        Logger.debug("#: registering transaction types..");

        // type codes are the card's signed type byte

        // misc
        register(TopupTransaction.class, 0x03);
        // A plain (class, code) registration sets the code's default class. So for 0x03, 0x75 and
        // -126 every record becomes a TopupTransaction whatever its description, and any keyword
        // tables for such a code are never consulted by newTransaction.
        register(TopupTransaction.class, 0x75);
        // -126 is the signed value of byte 0x82. record[0] is sign-extended when widened to int,
        // so negative literals are how first bytes 0x80 to 0xFF are keyed in this registry.
        register(TopupTransaction.class, -126);
        // TODO: icons
        register(TopupTransaction.class, 0x79, "UOBATM", false, "UOB ATM", "UOB ATM");
        // Code 0x79 has no default class, so only records whose cleaned description equals one of
        // these keywords become top-ups; any other 0x79 record falls through to
        // UnknownTransaction. These calls pass no icon, so the stored icon is 0.
        register(TopupTransaction.class, 0x79, "OCBCATM", false, "OCBC ATM", "OCBC ATM");
        // matchDesc false puts these keys in the exact map for 0x02. Each keyword must equal the
        // whole cleaned description, not merely appear inside it.
        register(TopupTransaction.class, 0x02, "Mobile", false, "NETS FlashPay Reader App", "NETS FlashPay Reader应用程序");
        register(TopupTransaction.class, 0x02, "NTUC F", false, "NTUC Foodfare", "NTUC Foodfare");
        register(TopupTransaction.class, 0x02, "7-ELEV", false, "7-Eleven", "7-Eleven");
        register(TopupTransaction.class, 0x02, "CHEERS", false, "Cheers", "Cheers");
        register(TopupTransaction.class, 0x02, "XPRESS", false, "FairPrice Xpress", "FairPrice Xpress");
        // The array overload registers each keyword separately, but all of them share one class,
        // label pair and icon, so both keys resolve to registrations with identical values.
        register(TopupTransaction.class, 0x02, new String[] {"TL", "TRANSI"}, false, "TransitLink Ticket Office", "TransitLink售票处", R.mipmap.transaction_top_up);
        register(TopupTransaction.class, 0x02, "NETS", false, "NETS", "NETS");

        // mrt/lrt
        register(MrtTransaction.class, 0x30);
        // MRT records under 0x30 and -123 (byte 0x85) always become MrtTransaction.
        // trackSpecialAndUnknownTransactions picks out that exact class to check the station codes
        // in its description.
        register(MrtTransaction.class, -123);

        // bus
        register(BusTransaction.class, 0x31);
        // -122 is the signed form of byte 0x86, so it matches a record whose first byte is 0x86
        // and yields BusTransaction regardless of the description.
        register(BusTransaction.class, -122);
        // BusRefundTransaction as a default class acts as a marker. The class-based newTransaction
        // overload re-checks the description and builds an MrtRefundTransaction unless it contains
        // "SVC" or "BUS", so codes 0x76, 0x77 and -121 can yield either refund type.
        register(BusRefundTransaction.class, 0x76);
        // this could be SVC refund or MRT refund
        register(BusRefundTransaction.class, 0x77);
        register(BusRefundTransaction.class, -121);

        // card
        register(CreationTransaction.class, 0x05);
        // Codes 0x05 and -16 (byte 0xF0) both map to CreationTransaction, so two codes may share a
        // class. One code holds at most one default class, because register(Class, int) silently
        // overwrites entry[0].
        register(CreationTransaction.class, -16);
        register(TerminateEzReloadTransaction.class, -125);

        // erp
        register(ErpTransaction.class, 0x07);
        register(ErpTransaction.class, 0x08);

        // eps
        register(EpsTransaction.class, 0x09);

        // toll
        register(TollTransaction.class, 0x3b);

        // card refund
        register(CardRefundTransaction.class, 0x10);
        register(CardRefundTransaction.class, 0x78);
        register(CardRefundTransaction.class, 0x66);

        // F&B
        register(FoodAndBeverageTransaction.class, 0x01, new String[] {"ABC BA", "BRINDA", "COMMON", "LOVELI", "KOREAN",
                "NOEL B", "PAN PA", "YUMMY", "MALA X", "FISHBA"}, false,
                "Food and beverages", "饮食", R.mipmap.transaction_food_beverage);
        // The food-and-beverage keys share code 0x01 with the retail, private transport, leisure
        // and other tables below, so they all land in the same two maps for 0x01. A keyword
        // repeated under a later category would only log a warning, and the first category would
        // keep it.
        register(FoodAndBeverageTransaction.class, 0x01, "YU KEE", false,
                "Yu Kee Duck Rice", "友记", R.mipmap.transaction_food_beverage);
        register(FoodAndBeverageTransaction.class, 0x01, "GODIVA", false,
                "Godiva", "Godiva", R.mipmap.transaction_food_beverage);
        register(FoodAndBeverageTransaction.class, 0x01, "COMPAS", false,
                "Exxonmobil ACB Canteen", "Exxonmobil ACB 食堂", R.mipmap.transaction_cafeteria);
        register(FoodAndBeverageTransaction.class, 0x01, "SINPOI", false,
                "Sinpopo", "Sinpopo", R.mipmap.transaction_sinpopo);
        register(FoodAndBeverageTransaction.class, 0x01, new String[] {"UMISUS"}, false,
                "Umisushi", "Umisushi", R.mipmap.transaction_food_beverage);
        register(FoodAndBeverageTransaction.class, 0x01, new String[] {"LOY KE"}, false,
                "Loy Kee Chicken Rice", "Loy Kee Chicken Rice", R.mipmap.transaction_food_beverage);
        register(FoodAndBeverageTransaction.class, 0x01, new String[] {"MCDONA", "HANBAO"}, false,
                "McDonald's", "麦当劳", R.mipmap.transaction_mcdonalds);
        register(FoodAndBeverageTransaction.class, 0x01, "KENTUC", false,
                "KFC", "肯德基", R.mipmap.transaction_kfc);
        register(FoodAndBeverageTransaction.class, 0x01, "KOUFU", false,
                "Koufu", "口福", R.mipmap.transaction_koufu);
        register(FoodAndBeverageTransaction.class, 0x01, "FOOD J", false,
                "Food Junction", "Food Junction", R.mipmap.transaction_food_junction);
        register(FoodAndBeverageTransaction.class, 0x01, "MR BEA", false,
                "Mr Bean", "Mr Bean", R.mipmap.transaction_mr_bean);
        register(FoodAndBeverageTransaction.class, 0x01, "AC HES", false,
                "llao llao", "llao llao", R.mipmap.transaction_llao_llao);
        register(FoodAndBeverageTransaction.class, 0x01, "BURGER", false,
                "Burger King", "Burger King", R.mipmap.transaction_burger_king);
        register(FoodAndBeverageTransaction.class, 0x01, "MOS FO", false,
                "MOS Burger", "MOS Burger", R.mipmap.transaction_mos);
        register(FoodAndBeverageTransaction.class, 0x01, "GONG C", false,
                "Gong Cha", "貢茶", R.mipmap.transaction_gong_cha);
        register(FoodAndBeverageTransaction.class, 0x01, "BENGAW", false,
                "Bengawan Solo", "Bengawan Solo", R.mipmap.transaction_bengawan_solo);
        register(FoodAndBeverageTransaction.class, 0x01, new String[] {"KOI TH", "KOI"}, false,
                "Koi Thé", "Koi Thé", R.mipmap.transaction_koi);
        register(FoodAndBeverageTransaction.class, 0x01, new String[] {"TEN &", "OLDCHA", "YTP"}, false,
                "Old Chang Kee", "老曾记", R.mipmap.transaction_old_chang_kee);
        // Record descriptions are at most eight bytes, so exact keys up to eight characters, like
        // this seven-character one, can match a full description.
        register(FoodAndBeverageTransaction.class, 0x01, new String[] {"MEFTPOS"}, false,
                "Vending machine etc.", "贩卖机等", R.mipmap.transaction_vending_machine);
        register(FoodAndBeverageTransaction.class, 0x01, new String[] {"AURESYS"}, false,
                "Vending machine", "贩卖机", R.mipmap.transaction_vending_machine);
        register(FoodAndBeverageTransaction.class, 0x01, "POLAR", false,
                "Polar Puffs and Cakes", "Polar蛋糕店", R.mipmap.transaction_polar);
        register(FoodAndBeverageTransaction.class, 0x01, "PIZZA", false,
                "Pizza Hut", "Pizza Hut", R.mipmap.transaction_pizza_hut);
        register(FoodAndBeverageTransaction.class, 0x01, "PEZZO", false,
                "Pezzo Pizza", "Pezzo比萨", R.mipmap.transaction_pezzo);
        register(FoodAndBeverageTransaction.class, 0x01, "BREADT", false,
                "Breadtalk, Toast Box", "面包物语, Toast Box", R.mipmap.transaction_breadtalk);
        register(FoodAndBeverageTransaction.class, 0x01, "YOSHIN", false,
                "Yoshinoya", "吉野屋", R.mipmap.transaction_yoshinoya);
        register(FoodAndBeverageTransaction.class, 0x01, new String[] {"JOLLIB", "JOLLY"}, false,
                "Jollibean", "Jollibean", R.mipmap.transaction_jollibean);
        register(FoodAndBeverageTransaction.class, 0x01, "FOUR L", false,
                "Four Leaves", "Four Leaves", R.mipmap.transaction_four_leaves);
        register(FoodAndBeverageTransaction.class, 0x01, "ZENSHO", false,
                "Sukiya, Nakau, Coco's etc.", "Sukiya, Nakau, Coco's等", R.mipmap.transaction_zensho);
        register(FoodAndBeverageTransaction.class, 0x01, new String[] {"YA KUN", "JAY JA"}, false,
                "Ya Kun Kaya Toast", "亚坤加椰面包", R.mipmap.transaction_ya_kun);
        register(FoodAndBeverageTransaction.class, 0x01, "ZTP GI", false,
                "ZTP health products", "正中平保健品", R.mipmap.transaction_ztp);
        register(FoodAndBeverageTransaction.class, 0x01, "DE CHE", false,
                "Chateraise", "Chateraise", R.mipmap.transaction_chateraise);
        register(FoodAndBeverageTransaction.class, 0x01, "SWEE H", false,
                "Swee Heng Bakery", "瑞兴面包", R.mipmap.transaction_swee_heng);
        register(FoodAndBeverageTransaction.class, 0x01, new String[] {"HAN'S", "HANIS"}, false,
                "Han's", "Han's", R.mipmap.transaction_hans);
        register(FoodAndBeverageTransaction.class, 0x01, "NP0031", false,
                "Marmalade Toast", "Marmalade Toast", R.mipmap.transaction_toast);
        register(FoodAndBeverageTransaction.class, 0x01, new String[] {"NPMAKA"}, false,
                "NP foodcourt", "NP食堂", R.mipmap.transaction_cafeteria);
        // Exact matching makes "34NTU" and "34NTU-" distinct keys. Each spelling that occurs needs
        // its own entry, because no substring search is done for keys registered with matchDesc
        // false.
        register(FoodAndBeverageTransaction.class, 0x01, new String[] {"20NTU-", "21NTU-", "34NTU", "50NTU-", "60NTU-",
                "NTUIFC", "NTUNSF", "NTU16", "162NTU", "32NTU-", "34NTU-", "34-NTU", "38NTU-",
                "NTU16-", "NTU-CN"}, false,
                "NTU foodcourt", "NTU食堂", R.mipmap.transaction_cafeteria);
        register(FoodAndBeverageTransaction.class, 0x01, new String[] {"NUSDEC", "NUSFF"}, false,
                "NUS foodcourt", "NUS食堂", R.mipmap.transaction_cafeteria);
        register(FoodAndBeverageTransaction.class, 0x01, new String[] {"SIM-CN"}, false,
                "Canteen", "食堂", R.mipmap.transaction_cafeteria);
        register(FoodAndBeverageTransaction.class, 0x01, "CHILLI", false,
                "Food Court", "食阁", R.mipmap.transaction_food_beverage);
        register(FoodAndBeverageTransaction.class, 0x01, "SRI KA", false,
                "Sri Kalikamba Wines", "Sri Kalikamba Wines", R.mipmap.transaction_food_beverage);
        register(FoodAndBeverageTransaction.class, 0x01, "NIE-CN", false,
                "NIE foodcourt", "NIE食堂", R.mipmap.transaction_cafeteria);
        register(FoodAndBeverageTransaction.class, 0x01, new String[] {"WARBUR"}, false,
                "Warburg vending machine", "Warburg贩卖机", R.mipmap.transaction_vending_machine);
        register(FoodAndBeverageTransaction.class, 0x01, new String[] {"BEEWOR", "GOLDEN"}, false,
                "Jollibee", "Jollibee", R.mipmap.transaction_jollibee);
        register(FoodAndBeverageTransaction.class, 0x01, "HWEE M", false,
                "Sharetea", "歇脚亭", R.mipmap.transaction_sharetea);
        register(FoodAndBeverageTransaction.class, 0x01, "EMPRES", false,
                "Empress Porridge", "Empress Porridge", R.mipmap.transaction_food_beverage);
        register(FoodAndBeverageTransaction.class, 0x01, "ESTONI", false,
                "Mam Mam", "Mam Mam", R.mipmap.transaction_food_beverage);
        register(FoodAndBeverageTransaction.class, 0x01, "POON R", false,
                "Kaffe & Toast", "Kaffe & Toast", R.mipmap.transaction_food_beverage);
        register(FoodAndBeverageTransaction.class, 0x01, "GALA F", false,
                "Lanzhou beef noodles etc.", "兰州牛肉面等", R.mipmap.transaction_food_beverage);
        register(FoodAndBeverageTransaction.class, 0x01, "CRUSSH", false,
                "Crussh Acai Bowl", "Crussh Acai Bowl", R.mipmap.transaction_food_beverage);

        // F&B
        register(FoodAndBeverageTransaction.class, -96, new String[] {"CTN3202", "CTN3205", "CTN3378", "CTN4609", "CTN4678",
                "CTN4720", "CTN4848", "CTN4984", "CTN6253", "CTN6275", "CTN7587", "CTN7629",
                "CTN7630", "CTN7636", "CTN7638", "CTN7680", "CTN7685", "CTN7686", "CTN7688",
                "CTN7751", "CTN7756", "CTN8191", "CTN8193", "CTN8196", "CTN9013"
                , "CTN4586", "CTN6089", "CTN6273", "CTN7631", "CTN8260", "CTN8261", "CTN8265",
                "CTN8271", "CTN8272", "CTN8383", "CTN8384", "CTN8446", "CTN9042"
                , "CTN7714", "CTN8192", "CTN9275", "CTN8198", "CTN8387"}, false,
                "Gong Cha", "貢茶", R.mipmap.transaction_gong_cha);
        // -96 is byte 0xA0. No registration under -96 sets matchDesc, so its wildcard map stays
        // empty. A -96 record therefore resolves only when its cleaned description equals one of
        // these keys; a key absent from every -96 list gives UnknownTransaction.
        register(FoodAndBeverageTransaction.class, -96, new String[] {"CTN1809", "CTN1813", "CTN1814", "CTN1823", "CTN1831",
                "CTN1836", "CTN2457", "CTN2516", "CTN2974", "CTN2979", "CTN3383"
                , "CTN3681", "CTN3869", "CTN3870", "CTN3865", "CTN3871", "CTN3872"
                , "CTN4545", "CTN4562", "CTN4654", "CTN4696", "CTN4857", "CTN4896", "CTN4978", "CTN5018"
                , "CTN6194", "CTN6195", "CTN6241", "CTN6244", "CTN6245", "CTN6284", "CTN6352", "CTN6485"
                , "CTN7125", "CTN7428", "CTN7588"
                , "CTN8817", "CTN8901", "CTN8965", "CTN8918", "CTN9096"
                , "CTN1824", "CTN1826", "CTN3105", "CTN3602", "CTN3693", "CTN3864"
                , "CTN3873", "CTN4758", "CTN4855", "CTN4860", "CTN8264", "CTN7748", "CTN8923"
                , "CTN5024", "CTN3194", "CTN6190", "CTN7740", "CTN7747"
                , "CTN3090", "CTN4795", "CTN4843"
                }, false,
                "Koi", "Koi", R.mipmap.transaction_koi);
        // The bare "CTN" and "TIT" keys match only a description that is exactly those three
        // letters after cleaning. They do not catch every description that starts with them.
        register(FoodAndBeverageTransaction.class, -96, new String[] {
                "CTN", "CTN0168", "CTN2011", "CTN2316", "CTN2398", "CTN2406", "CTN2436", "CTN2451",
                "CTN2489", "CTN2526", "CTN2551", "CTN2563", "CTN2594", "CTN2625", "CTN2682", "CTN2730",
                "CTN2734", "CTN2744", "CTN2932", "CTN3004", "CTN3147", "CTN3844", "CTN3853", "CTN4004",
                "CTN5187", "CTN6535", "CTN7637", "CTN8421",
                "CTN9313", "CTN9498", "CTN9911",
                "TIT", "TIT1281", "TIT1354", "TIT1901", "TIT1912", "TIT1968", "TIT2207", "TIT2151", "TIT2165",
                "TIT2223", "TIT2250", "TIT2257", "TIT2276", "TIT2283", "TIT2355", "TIT2361", "TIT2365",
                "TIT2395", "TIT2451", "TIT2526", "TIT2537", "TIT2624", "TIT2652", "TIT2847", "TIT2861",
                "TIT3177", "TIT3854", "TIT5186", "TIT5224", "TIT5239"
                , "TIT1905", "TIT2177", "TIT2182", "TIT2241", "TIT2242", "TIT2259",
                "TIT2479", "TIT2555", "TIT2576", "TIT2658", "TIT2672", "TIT2674", "TIT2817", "TIT3868"
                , "TIT8919"
                , "CTN2231", "CTN2391", "CTN2395", "CTN2399", "CTN8547"
                , "CTN6409"
                , "CTN2689"
                , "CTN5171", "TIT2231"
                , "CTN8919"
                , "CTN2814"
                , "CTN2153", "CTN2694", "CTN5249"
                , "CTN6492"
                , "CTN1690"
                , "CTN8799"
                , "CTN9162"
                , "CTN9248"
                , "CTN9397"
                , "CTN9888"
                , "CTN1425", "CTN7757"
                , "CTN7786", "CTN7913"
                , "TIT1700"
                , "TIT2263", "TIT2309"
                , "TIT2524"
                , "TIT2581"
                , "TIT2810"
                , "TIT2844"
                , "TIT5267", "CTN9664", "CTN2288", "CTN2363"
                , "CTN2857", "CTN3884", "CTN8125", "TIT2265", "TIT2621", "TIT2777", "TIT2862", "CTN7203", "TIT2236", "TIT8914"
                        },
                false,
                "Vending machine", "贩卖机", R.mipmap.transaction_vending_machine);
        register(FoodAndBeverageTransaction.class, -96, new String[] {"CTN4600", "CTN9003"}, false,
                "Cafeteria at Siemens Centre", "Siemens中心自助餐馆", R.mipmap.transaction_cafeteria);
        register(FoodAndBeverageTransaction.class, -96, new String[] {"SFIP", "CTN9009", "CTN3374", "CTN4945", "CTN6237",
                "CTN6326", "CTN9018", "TIT7703", "CTN2024", "CTN8362", "CTN8968"
                , "CTN4805", "CTN9092", "CTN8248"
                }, false,
                "Canteen", "食堂", R.mipmap.transaction_cafeteria);
        register(FoodAndBeverageTransaction.class, -96, new String[] {"CTN7089"}, false,
                "Sapporo Petit Doughnut", "Sapporo Petit Doughnut", R.mipmap.transaction_donut);
        register(FoodAndBeverageTransaction.class, -96, new String[] {"UCON"}, false,
                "Sharetea", "歇脚亭", R.mipmap.transaction_sharetea);
        register(FoodAndBeverageTransaction.class, -96, new String[] {"SPCL"}, false,
                "Spinelli Coffee", "Spinelli Coffee", R.mipmap.transaction_cafeteria);
        register(FoodAndBeverageTransaction.class, -96, new String[] {"CTN3110"}, false,
                "iTEA", "iTEA", R.mipmap.transaction_food_beverage);
        register(FoodAndBeverageTransaction.class, -96, new String[] {"AV-HC", "CTN2283", "CTN2480", "CTN3201", "CTN4688",
                "CTN8230", "CTN8353", "CTN8370", "CTN8902", "CTN8976", "CTN9022"
                , "CTN8308"
                , "CTN6052"}, false,
                "Food and beverages", "饮食", R.mipmap.transaction_food_beverage);
        register(FoodAndBeverageTransaction.class, -96, new String[] {"TIT7701", "TIT7705", "TIT3065", "TIT3068", "TIT3070",
                "TIT3096", "TIT3102"}, false,
                "Murata Canteen", "Murata食堂", R.mipmap.transaction_cafeteria);
        register(FoodAndBeverageTransaction.class, -96, new String[] {"CTN2148", "CTN2868", "CTN2509", "CTN1864"}, false,
                "Warburg vending machine", "Warburg贩卖机", R.mipmap.transaction_vending_machine);

        // retail
        register(RetailTransaction.class, 0x01, new String[] {"ANGEL", "GLOBAL"}, false,
                "Retail", "零售", R.mipmap.transaction_retail);
        register(RetailTransaction.class, 0x01, "YUE HW", false,
                "Yue Hwa Chinese Products", "裕華國貨", R.mipmap.transaction_yue_hwa);
        register(RetailTransaction.class, 0x01, "UNIQLO", false,
                "Uniqlo", "Uniqlo", R.mipmap.transaction_uniqlo);
        register(RetailTransaction.class, 0x01, "METRO", false,
                "Metro", "美羅", R.mipmap.transaction_metro);
        register(RetailTransaction.class, 0x01, "DAISO", false,
                "Daiso", "Daiso", R.mipmap.transaction_daiso);
        register(RetailTransaction.class, 0x01, new String[] {"NTUC", "NTUC F"}, false,
                "NTUC FairPrice, Cheers", "NTUC FairPrice, Cheers", R.mipmap.transaction_ntuc_fairprice);
        register(RetailTransaction.class, 0x01, "GUARDI", false,
                "Guardian", "Guardian", R.mipmap.transaction_guardian);
        register(RetailTransaction.class, 0x01, "WATSON", false,
                "Watsons", "Watsons", R.mipmap.transaction_watsons);
        register(RetailTransaction.class, 0x01, "CHEERS", false,
                "Cheers", "Cheers", R.mipmap.transaction_cheers);
        register(RetailTransaction.class, 0x01, "U STAR", false,
                "U-Stars Supermarket", "福星超市", R.mipmap.transaction_u_stars);
        register(RetailTransaction.class, 0x01, new String[] {"7-ELEV", "7SEVEN"}, false,
                "7-Eleven", "7-Eleven", R.mipmap.transaction_7_eleven);
        register(RetailTransaction.class, 0x01, "TAKASH", false,
                "Takashimaya", "高島屋", R.mipmap.transaction_takashimaya);
        register(RetailTransaction.class, 0x01, "COLD S", false,
                "Cold Storage, Giant Supermarket", "Cold Storage, Giant Supermarket", R.mipmap.transaction_cold_storage);
        register(RetailTransaction.class, 0x01, new String[] {"SHENG", "SHENGS"}, false,
                "Sheng Siong Supermarket", "昇菘超市", R.mipmap.transaction_sheng_siong);
        register(RetailTransaction.class, 0x01, "SPH BU", false,
                "SPH Buzz", "SPH Buzz", R.mipmap.transaction_buzz);
        register(RetailTransaction.class, 0x01, "SHELL", false,
                "Shell Station", "Shell站", R.mipmap.transaction_shell);
        register(RetailTransaction.class, 0x01, "POPULA", false,
                "Popular Bookstore", "大众书局", R.mipmap.transaction_popular);
        register(RetailTransaction.class, 0x01, "KINOKU", false,
                "Kinokuniya Bookstore", "纪伊国屋书店", R.mipmap.transaction_kinokuniya);
        register(RetailTransaction.class, 0x01, "MOTHER", false,
                "Mothercare", "Mothercare", R.mipmap.transaction_mothercare);
        register(RetailTransaction.class, 0x01, "G2000", false,
                "G2000", "G2000", R.mipmap.transaction_g2000);
        register(RetailTransaction.class, 0x01, "EU YAN", false,
                "Eu Yan Sang", "余仁生", R.mipmap.transaction_eu_yan_sang);
        register(RetailTransaction.class, 0x01, "CHALLE", false,
                "Challenger", "Challenger", R.mipmap.transaction_challenger);
        register(RetailTransaction.class, 0x01, "TOKYU", false,
                "Tokyu Hands", "Tokyu Hands", R.mipmap.transaction_tokyu_hands);
        register(RetailTransaction.class, 0x01, "GIANT", false,
                "Giant", "Giant", R.mipmap.transaction_giant);
        register(RetailTransaction.class, 0x01, "ISETAN", false,
                "Isetan", "伊勢丹", R.mipmap.transaction_isetan);
        register(RetailTransaction.class, 0x01, "SMART9", false,
                "NTU hall minimart", "NTU hall minimart", R.mipmap.transaction_retail);
        register(RetailTransaction.class, 0x01, "DECATH", false,
                "Decathlon", "Decathlon", R.mipmap.transaction_decathlon);
        register(RetailTransaction.class, 0x01, "SOL MA", false,
                "SOL Mart", "SOL Mart", R.mipmap.transaction_retail);
        register(RetailTransaction.class, 0x01, "CHOPS", false,
                "Value Dollar", "Value Dollar", R.mipmap.transaction_retail);

        // retail
        register(RetailTransaction.class, -96, new String[] {"NTUC F", "NTUC"}, false,
                "NTUC FairPrice, Cheers", "NTUC FairPrice, Cheers", R.mipmap.transaction_ntuc_fairprice);
        // Several keys here and below are also recognised by getTransactionLocation through its
        // own contains checks. That labelling is independent of this registry, which decides the
        // class and registration.
        register(RetailTransaction.class, -96, new String[] {"CHEE", "CTN2915", "CTN2987", "CTN3157", "CTN3198", "CTN8484",
                "CTN8891", "CTN6546",
                "CTN8359", "CTN3160", "CTN2953"}, false,
                "Cheers", "Cheers", R.mipmap.transaction_cheers);
        register(RetailTransaction.class, -96, new String[] {"CTN3347", "CTN3349", "CTN6118", "CTN6163", "CTN6251",
                "CTN6296", "CTN8984", "CTN3081", "CTN6082", "CTN6174", "CTN6327"}, false,
                "Bookstore", "书店", R.mipmap.transaction_shop);
        // Mixed key shapes share one exact map. Short keys such as "POST" and seven-character ones
        // such as "CTN3284" are equally whole-description matches.
        register(RetailTransaction.class, -96, new String[] {"711S", "POST", "SV11", "CTN3284", "CTN3290", "CTN3301", "CTN4782", "TIT2800", "CTN8306",
                "CTN8249", "CTN7765", "CTN3310", "CTN6356", "CTN3292", "CTN3345", "CTN9508", "CTN4601", "CTN5009",
                "CTN6081", "CTN3295", "CTN8481", "CTN9046", "CTN9373", "CTN8979", "CTN7583", "CTN3192", "CTN4576",
                "CTN4779", "CTN4890", "CTN7715"
                , "CTN9023", "CTN9270"
                , "CTN9278", "CTN4765", "CTN4931",
                "CTN4987"
                , "CTN6064", "CTN7607"
                , "CTN6115"
                , "CTN9227"
                }, false,
                "7-Eleven", "7-Eleven", R.mipmap.transaction_7_eleven);
        register(RetailTransaction.class, -96, "COLD", false, "Cold Storage",
                "Cold Storage", R.mipmap.transaction_cold_storage);
        register(RetailTransaction.class, -96, "GIAN", false, "Giant",
                "Giant", R.mipmap.transaction_giant);
        register(RetailTransaction.class, -96, "GUAR", false, "Guardian",
                "Guardian", R.mipmap.transaction_guardian);
        register(RetailTransaction.class, -96, "CTN3850", false, "District 5",
                "District 5", R.mipmap.transaction_retail);
        register(RetailTransaction.class, -96, new String[] {"CTN3330", "CTN8997", "CTN8995", "CTN8395", "CTN2880", "CTN5216", "CTN2928", "CTN7613"}, false,
                "SPH Buzz", "SPH Buzz", R.mipmap.transaction_buzz);
        register(RetailTransaction.class, -96, new String[] {"CTN2219", "CTN5236", "CTN7290", "CTN9381"
                , "CTN2945"
                , "CTN3243"
                , "CTN6277"}, false,
                "Retail", "零售", R.mipmap.transaction_retail);
        register(RetailTransaction.class, -96, "TWOK", false, "Roche",
                "Roche", R.mipmap.transaction_roche);
        // The same keyword may be registered under other codes with a different class, because
        // each code has its own pair of tables; the record's type byte decides which table is
        // searched.
        register(RetailTransaction.class, -96, "NETS", false,
                "School canteen/bookshop", "学校食堂/书店", R.mipmap.transaction_retail);
        register(RetailTransaction.class, -96, new String[] {"CTN6085"}, false,
                "Decathlon", "Decathlon", R.mipmap.transaction_decathlon);

        // private transport
        register(PrivateTransportTransaction.class, 0x01, new String[] {"BPSV09", "BPSV10", "BPSV12"}, false,
                "Zoo Shuttle Bus Service", "动物园穿梭巴士服务", R.mipmap.transaction_premium_bus);
        // matchDesc true puts "SENT" in the 0x01 wildcard map. Any 0x01 description containing
        // those four letters, wherever they appear, becomes PrivateTransportTransaction, unless
        // the whole description first matched an exact key.
        register(PrivateTransportTransaction.class, 0x01, "SENT", true,
                "Sentosa Express", "圣淘沙捷运", R.mipmap.transaction_sentosa_express);
        register(PrivateTransportTransaction.class, 0x01, "NERAME", false,
                "Jurong Island Bus Service", "Jurong Island 巴士服务", R.mipmap.transaction_premium_bus);
        register(PrivateTransportTransaction.class, 0x01, new String[] {"COMMUT", "NP0052", "NP0118", "NP0125"}, false,
                "Premium bus service", "Premium 巴士服务", R.mipmap.transaction_premium_bus);
        register(PrivateTransportTransaction.class, 0x01, "NP0100", false,
                "Condo shuttle bus service", "公寓穿梭巴士服务", R.mipmap.transaction_premium_bus);
        register(PrivateTransportTransaction.class, 0x01, new String[] {"NP0111", "NP0136", "NP0142", "NP0150",
                "NP0108", "NP0147", "NP0187", "INGENI"}, false,
                "Causeway Link Bus Service", "Causeway Link 巴士服务", R.mipmap.transaction_premium_bus);
        register(PrivateTransportTransaction.class, 0x01, new String[] {"NP0122"}, false,
                "Resort World Sentosa Bus Service RWS8", "Resort World Sentosa 巴士服务 RWS8", R.mipmap.transaction_premium_bus);
        register(PrivateTransportTransaction.class, 0x01, "COMFORT", false,
                "Taxi, diesel & petro kiosk etc", "德士，柴油和石油加油站等", R.mipmap.transaction_taxi);

        // private transport
        register(PrivateTransportTransaction.class, -96, new String[] {"TIT8895", "TIT8957", "TIT8961"}, false,
                "IBP shuttle bus", "IBP巴士服务", R.mipmap.transaction_premium_bus);
        register(PrivateTransportTransaction.class, -96, new String[] {"TAXI", "CTXI", "CTN8765"}, false,
                "Taxi", "德士", R.mipmap.transaction_taxi);
        // This call uses the eight-argument String overload to set confirmed true, which
        // Registration.isConfirmed later reports. Here "SENT" is an exact key, unlike the 0x01
        // wildcard of the same text.
        register(PrivateTransportTransaction.class, -96, "SENT", false,
                "Sentosa Express", "圣淘沙捷运",R.mipmap.transaction_sentosa_express, true);
        register(PrivateTransportTransaction.class, -96, new String[] {"TIT4830", "TIT4954", "TIT5010",
                "TIT9066", "TIT9104", "TIT4591", "TIT4854", "TIT4861", "TIT4886",
                "TIT4907", "TIT8946", "TIT8990", "TIT9091", "TIT4544", "TIT5021", "TIT6100",
                "TIT8286", "TIT8373", "TIT8778", "TIT8804", "TIT8933", "TIT8938",
                }, false,
                "Premium Bus Service", "Premium 巴士服务", R.mipmap.transaction_premium_bus);
        // Because it is exact, "AC" matches only a description that is just those two letters once
        // cleaned; a longer description that contains them does not match.
        register(PrivateTransportTransaction.class, -96, "AC", false,
                "Advanced Coach Bus Service", "Advanced Coach 巴士服务", R.mipmap.transaction_ac);
        register(PrivateTransportTransaction.class, -96, "CTN8914", false,
                "Naik Bus", "Naik巴士服务", R.mipmap.transaction_premium_bus);
        register(PrivateTransportTransaction.class, -96, "CTN8748", false,
                "Sentosa Cove Bus", "Sentosa Cove巴士服务", R.mipmap.transaction_premium_bus);
        register(PrivateTransportTransaction.class, -96, "TIT4605", false,
                "Zoo Shuttle Bus Service", "动物园穿梭巴士服务", R.mipmap.transaction_premium_bus);
        register(PrivateTransportTransaction.class, -96, "TIT8217", false,
                "Smart bus", "Smart bus", R.mipmap.transaction_premium_bus);
        register(PrivateTransportTransaction.class, -96, "TIT8905", false,
                "one-north Rider", "one-north Rider", R.mipmap.transaction_premium_bus);
        register(PrivateTransportTransaction.class, -96, new String[] {"TIT8936", "TIT8848", "TIT8988"}, false,
                "Transtar Cross-border Bus Service", "Transtar Cross-border巴士服务", R.mipmap.transaction_premium_bus);
        register(PrivateTransportTransaction.class, -96, new String[] {"TIT4939", "TIT6353", "TIT8527", "TIT8284",
                "TIT8522"}, false,
                "Zoo Shuttle Bus", "动物园巴士服务", R.mipmap.transaction_premium_bus);
        register(PrivateTransportTransaction.class, -96, new String[] {"TIT8470", "TIT8999"}, false,
                "myBus Bus Service", "myBus巴士服务",R.mipmap.transaction_premium_bus);
        register(PrivateTransportTransaction.class, -96, "TIT8836", false,
                "Elias Green Shuttle Bus Service", "Elias Green穿梭巴士服务", R.mipmap.transaction_premium_bus);
        register(PrivateTransportTransaction.class, -96, "43ASTL", false,
                "Jurong Island Bus Service", "Jurong Island 巴士服务", R.mipmap.transaction_premium_bus);

        // leisure and entertainment
        register(LeisureAndEntertainmentTransaction.class, 0x01, "GARDEN", false,
                "Garden by the Bay", "滨海湾花园", R.mipmap.transaction_leisure_entertainment);
        register(LeisureAndEntertainmentTransaction.class, 0x01, "CATHAY", false,
                "Cathay Cineplex", "国泰电影院", R.mipmap.transaction_cathay);
        // TODO: icon
        register(LeisureAndEntertainmentTransaction.class, 0x01, "SNSA02", false,
                "SAFRA", "SAFRA", R.mipmap.transaction_other);
        register(LeisureAndEntertainmentTransaction.class, 0x01, new String[] {"JESC08", "WOSC01", "WOSC06", "CSPR01", "SKSC11"}, false,
                "Swimming complex ticket", "游泳池门票", R.mipmap.transaction_swimming);
        register(LeisureAndEntertainmentTransaction.class, 0x01, new String[] {"SPPL19"}, false,
                "Singapore Pools", "Singapore Pools", R.mipmap.transaction_singapore_pools);

        // leisure and entertainment
        register(LeisureAndEntertainmentTransaction.class, -96, "TURF", false,
                "Singapore Turf Club", "Singapore Turf Club", R.mipmap.transaction_turfclub);
        register(LeisureAndEntertainmentTransaction.class, -96, new String[] {"SSCN"
                , "CTN1711", "CTN1791", "CTN7218", "CTN7737"
                , "TIT8805", "TIT9032", "TIT9044", "TIT9046", "TIT9053", "TIT9056", "TIT9057",
                "TIT9068", "TIT9076", "TIT9078", "TIT9079", "TIT9085", "TIT9087", "TIT9111", "TIT9114",
                "TIT9115", "TIT9118", "TIT9121", "TIT9122", "TIT9123", "TIT9125", "TIT9127"
                , "CTN0020", "CTN0143", "CTN0163", "CTN0165"
                , "CTN2653", "CTN2916", "CTN2954", "CTN3026"
                , "CTN7093"
                , "CTN7387", "CTN7390", "CTN7394"
                , "CTN7687", "CTN7698", "CTN7700"
                , "CTN9932", "CTN9940"
                , "CTN9971"
                , "TIT6009"
                , "CTN7682", "CTN0167"
                , "CTN0247"
                , "CTN7727"
                , "CTN2525"
                , "CTN1694"
                , "CTN1719"
                , "CTN4014"
                , "CTN4267"
                , "CTN6009"
                , "CTN7697"
                , "CTN7733"
                }, false,
                "ActiveSG Swimming complex ticket", "ActiveSG游泳池门票",R.mipmap.transaction_swimming);
        register(LeisureAndEntertainmentTransaction.class, -96, new String[] {"CTN1797", "CTN6103", "TIT4704"
                , "TIT9048"
                , "CTN0242"
                , "CTN3311"
                }, false,
                "ActiveSG", "ActiveSG", R.mipmap.transaction_sport);
        register(LeisureAndEntertainmentTransaction.class, -96, "VRST", false,
                "Singapore Pools Betting Centre", "新加坡博彩中心", R.mipmap.transaction_leisure_entertainment);

        // other
        register(OtherTransaction.class, 0x01, "SENG", true,
                "Printing", "打印", R.mipmap.transaction_printing);
        // These printing keys are exact, while "USPP24" and "USPP35" below are wildcards. An 0x01
        // description like "USPP24 X" misses the exact lookup and then resolves through the
        // wildcard search.
        register(OtherTransaction.class, 0x01, new String[] {"CSPL08", "USPP12", "USPP15", "USPP21", "USPP30", "CSPL23", "CSPL36"}, false,
                "Printing", "打印", R.mipmap.transaction_printing);
        register(OtherTransaction.class, 0x01, new String[] {"TOPPAR", "THEMCS", "MP3551", "OGPTEL", "PRSK01",
                "HIAPHU", "AHPZ01"
                , "HSBCIN"}, false,
                "Parking fee", "停车费", R.mipmap.transaction_parking);
        register(OtherTransaction.class, 0x01, "PAYMEN", false,
                "Library payment, Sentosa Express, printing etc", "图书馆付款，圣淘沙捷运，打印等", R.mipmap.transaction_other);
        // As a wildcard, "QBHS" matches any 0x01 description containing it; under -96 the same
        // text is registered below as an exact key.
        register(OtherTransaction.class, 0x01, "QBHS", true,
                "QB House", "QB House", R.mipmap.transaction_qb_house);
        register(OtherTransaction.class, 0x01, "STORHU", false,
                "StorHub self storage", "StorHub self storage", R.mipmap.transaction_other);
        register(OtherTransaction.class, 0x01, new String[] {"COPIER"}, false,
                "Photocopying", "复印", R.mipmap.transaction_photocopy);
        // Wildcards sit in a HashMap and are scanned in its iteration order, not registration
        // order. So if one description contained two wildcard keys, such as "USPP24" and "SENG",
        // registration order would not decide which one wins.
        register(OtherTransaction.class, 0x01, new String[] {"USPP24"}, true,
                "Printing", "打印", R.mipmap.transaction_printing);
        register(OtherTransaction.class, 0x01, new String[] {"USPP35"}, true,
                "Photocopying", "复印", R.mipmap.transaction_photocopy);
        register(OtherTransaction.class, 0x01, new String[] {"CARDTE"}, false,
                "Premium bus service, cafe etc.", "Premium巴士服务，食堂等", R.mipmap.transaction_other);
        register(OtherTransaction.class, 0x01, "JASONS", false,
                "JasonSally Hairdressers", "JasonSally Hairdressers", R.mipmap.transaction_other);
        register(OtherTransaction.class, 0x01, new String[] {"CSPL30", "CSPL34", "CSPL22"}, false,
                "Campus supplies, printing etc", "校园用品，打印", R.mipmap.transaction_printing);
        register(OtherTransaction.class, 0x01, "SINGAP", false,
                "Singapore Pools, SAM kiosk payment", "Singapore Pools，SAM kiosk付款", R.mipmap.transaction_sam);
        register(OtherTransaction.class, 0x01, "REPUBL", false,
                "Republic Polytechnic", "Pepublic Polytechnic", R.mipmap.transaction_other);

        // library
        register(OtherTransaction.class, -96, new String[] {"CTN1578", "CTN2027", "CTN2090", "CTN2419", "CTN2488",
                "CTN3010", "CTN3065", "CTN3338", "CTN5361", "CTN5482", "CTN5532", "CTN5705",
                "CTN6022", "CTN8998", "CTN9642"
                , "CTN1582"
                , "CTN2780"
                , "CTN2835"
                , "CTN3283"
                , "CTN5952"
                , "CTN5431"
                , "CTN5550"
                , "CTN5566"
                , "CTN2631"
                , "CTN4226"
                , "CTN2217"
                , "CTN2320"
                , "CTN1522"
                , "CTN2322"
                , "CTN2461"
                , "TIT2489"
                , "CTN2761"
                , "CTN1998"
                , "CTN2961"
                , "CTN3034"
                , "CTN2818"
                , "CTN5543"
                , "CTN6042"
                }, false,
                "Library payment", "图书馆付款", R.mipmap.transaction_other);
        // "MEFTPOS" is also a food-and-beverage key under 0x01. The record's code decides which
        // class and label apply.
        register(OtherTransaction.class, -96, "MEFTPOS", false,
                "IJOOZ vending machine, mini KTV, ActiveSG, printing, gift box etc.", "IJOOZ贩卖机，迷你KTV，ActiveSG，印刷，礼品盒等", R.mipmap.transaction_ijooz);
        register(OtherTransaction.class, -96, new String[] {"QBHS", "QBSE"}, false,
                "QB House", "QB House", R.mipmap.transaction_qb_house);
        // Short keys such as "USPP" and "CSPL" are exact here. They do not act as prefixes for the
        // longer printing codes registered under 0x01.
        register(OtherTransaction.class, -96, new String[] {"SENG", "USPP", "CSPL", "CTN2374", "CTN2511", "CTN9590", "TIT2807", "TIT5193",
                "CSPL30",
                "CTN3303",
                "EAZI"}, false,
                "Printing", "打印", R.mipmap.transaction_printing);
        // This uses the six-argument overload, so no icon is stored and getIconResourceId returns
        // 0 for this registration.
        register(OtherTransaction.class, -96, "NERA", false,
                "McDonald's, KFC, food court, canteen, shuttle bus services, library fines, locker etc.",
                "麦当劳，肯德基，食阁，食堂，穿梭巴士，图书馆罚款，储物柜等");
        register(OtherTransaction.class, -96, "CTN0001", false,
                "Swimming pool ticket, zoo shuttle bus etc.", "游泳池门票，动物园短程巴士等");
        register(OtherTransaction.class, -96, new String[] {"PPOW", "CTN4893"}, false,
                "Laundry", "洗衣店", R.mipmap.transaction_laundry);
        // TODO: icon
        register(OtherTransaction.class, -96, "CTN3382", false,
                "Medical consultation", "医疗咨询");
        register(OtherTransaction.class, -96, new String[] {"ICAS", "CTN4669"}, false,
                "Immigration & Checkpoints Authority of Singapore", "移民与关卡局", R.mipmap.transaction_ica);
        register(OtherTransaction.class, -96, "CTN7604", false,
                "Community Club", "民众联络所", R.mipmap.transaction_pa);
        register(OtherTransaction.class, -96, "STEL", false,
                "Public phone", "公用电话", R.mipmap.transaction_phone);

        // EZ-Link card
        register(OtherTransaction.class, 0x32, "EZL EIR", false, "EZ-Link card deduction", "EZ-Link卡扣除", R.mipmap.transaction_other);

        // Reached once, at the end of class initialisation. An exception thrown by a register call
        // before this point is not caught, so it would make class initialisation fail.
        Logger.debug("#: registering completed.");
    }

    /**
     * Decodes one raw record: byte 0 is the type code, bytes 1 to 3 a signed 24-bit amount, bytes
     * 4 to 7 a big-endian 32-bit seconds count, and bytes 8 to 15 a zero-terminated description.
     * The array needs at least 16 bytes. A shorter one throws ArrayIndexOutOfBoundsException in
     * this method, outside any try block.
     */
    public static Transaction newTransaction(byte[] record) {
        // Assigning the byte to an int sign-extends it, so a first byte of 0xA0 becomes -96,
        // matching the negative codes used in the registry.
        int transactionTypeByte = record[0];
        // Each shifted byte is sign-extended as an int, so the masks keep only its own eight bits.
        // For example, bytes 00 01 F4 give 0x0001F4 = 500.
        int rawAmount = ((record[1] << 16) & 0xff0000)
                | ((record[2] << 8) & 0xff00)
                | (record[3] & 0xff);
        // Restores the sign of the 24-bit amount by filling the top byte. For example, bytes FF FF
        // 9C give 0xFFFF9C, which becomes 0xFFFFFF9C = -100.
        if ((record[1] & 0x80) != 0) {
            rawAmount |= 0xff000000;
        }
        // seconds since the card's epoch, converted to unix time
        int seconds = (((((record[4] << 24) & 0xff000000)
                          | ((record[5] << 16) & 0xff0000))
                         | ((record[6] << 8) & 0xff00))
                        | (record[7] & 0xff));
        // Moves the card's count onto Unix time with two fixed offsets. A count of 0 gives
        // 788947200 - 57600 = 788889600 seconds.
        seconds = 788947200 + seconds - 57600;
        // The 1000L literal makes the multiplication long, so the millisecond value cannot
        // overflow an int: 788889600 seconds become 788889600000 ms.
        long timemillis = 1000L * seconds;
        // Nine bytes leave room for a zero terminator after the eight description bytes.
        byte[] desc = new byte[9];
        for (int i = 0; i < 8; i++) {
            desc[i] = record[i + 8];
        }
        // The terminator is only a guard. The scan below stops at index 8 anyway, so a description
        // with no zero byte keeps all eight characters.
        desc[8] = 0;
        int len = 0;
        // Counts the bytes before the first zero. For example, 'S','V','C',' ','1','2',0,0 gives
        // len 6, so only "SVC 12" is decoded.
        for (int i = 0; i < 8; i++) {
            if (desc[i] == 0) {
                break;
            }
            len++;
        }
        // new String decodes with the platform default charset, and trim drops surrounding spaces.
        // The registry lookup cleans this again with getAsciiString.
        String displayDesc = new String(desc, 0, len).trim();
        // Records parsed from the card pass false for fromDatabase. The other public overload passes
        // true.
        return newTransaction(timemillis, transactionTypeByte, rawAmount, displayDesc, false);
    }

    /**
     * Rebuilds a transaction from fields already decoded, passing fromDatabase as true. type must
     * be the sign-extended code, for example -96 rather than 160, or no registration matches and
     * an UnknownTransaction is returned.
     */
    public static Transaction newTransaction(long timemillis, int type, int rawAmount,
                                             String displayDesc) {
        return newTransaction(timemillis, type, rawAmount, displayDesc, true);
    }

    /**
     * Returns at once and runs the checks on AsyncTask's background executor, so the caller must
     * not change the list while the task iterates it. An MRT or MRT refund description of the form
     * "A-B" has both codes passed to Station.checkStationCode. UnknownTransaction records are sent
     * to Analytics with their type, description and raw amount.
     */
    public static void trackSpecialAndUnknownTransactions(final List<Transaction> transactions) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    for (Transaction tran : transactions) {
                        Class clazz = tran.getClass();
                        // Compares exact runtime classes, so a subclass of these types is not
                        // checked. BusRefundTransaction objects are skipped here.
                        if (clazz == MrtTransaction.class
                                || clazz == MrtRefundTransaction.class) {
                            // Only the leading printable-ASCII part is split. "A1-B2" yields two
                            // codes; a description with three parts, or one without a dash, is
                            // skipped.
                            String desc = getAsciiString(tran.getData());
                            String[] codes = desc.split("-");
                            if (codes.length == 2) {
                                Station.checkStationCode(codes[0].trim());
                                Station.checkStationCode(codes[1].trim());
                            }
                        } else if (clazz == UnknownTransaction.class) {
                            // Every record that fell through the registry reaches this branch, so
                            // its type, description and amount are reported together.
                            Analytics.trackUnknownTransaction(tran.getType(), tran.getData(),
                                    tran.getRawAmount());
                        }
                    }
                } catch (Exception e) {
                    // A failing record ends the loop: records after it in the list are not
                    // checked, and the error is only logged.
                    Logger.error(e);
                }
            }
        });
    }

    /**
     * Returns the localized from-to text when the cleaned description splits into exactly two
     * parts on '-', looking up each code with Station.getStationByCode. Otherwise it wraps
     * getTransactionLocation's result in the localized at-station message. There is no try block
     * here, so an exception from a lookup or from getDisplayName reaches the caller, unlike in
     * getTransactionLocation.
     */
    public static String getMrtStations(Context context, String desc) {
        String[] codes = getAsciiString(desc).split("-");
        if (codes.length == 2) {
            Station station0 = Station.getStationByCode(codes[0].trim());
            String name0 = station0.getDisplayName();
            Station station1 = Station.getStationByCode(codes[1].trim());
            String name1 = station1.getDisplayName();
            // The resource string takes two arguments: name0 is the code before the dash, name1
            // the code after it.
            return String.format(
                    context.getString(R.string.trans_details_station_n_to_n), name0, name1);
        } else {
            return String.format(
                    context.getString(R.string.msg_trans_at_station_n), getTransactionLocation(context, desc));
        }
    }

    /**
     * Cleans the description, removes one leading "SVC" or "BUS" and trims the rest. "SVC 174"
     * becomes "174", and "BUS" alone becomes an empty string. The prefix test is case-sensitive.
     */
    public static String getBusService(String desc) {
        desc = getAsciiString(desc);
        if (desc.startsWith("SVC") || desc.startsWith("BUS")) {
            desc = desc.substring(3);
        }
        return desc.trim();
    }

    /**
     * Turns a description into a location label. A station code followed by one of five terminal
     * suffixes becomes a localized label with the station's short name. A few known substrings
     * become fixed names, and anything else is returned in its printable-ASCII form. The checks
     * run in order, so a description containing both " GTM" and " PSC" is treated as GTM.
     */
    public static String getTransactionLocation(Context context, String desc) {
        try {
            desc = getAsciiString(desc);
            // contains is used, not endsWith, so the marker may sit anywhere. The station code is
            // everything before its last occurrence, trimmed, so "A1 GTM" gives code "A1".
            if (desc.contains(" GTM")) {
                String code = desc.substring(0, desc.lastIndexOf(" GTM"));
                code = code.trim();
                Station station = Station.getStationByCode(code);
                String name = station.getShortDisplayName();
                desc = String.format(context.getString(R.string.label_n_gtm), name);
            } else if (desc.contains(" PSC")) {
                String code = desc.substring(0, desc.lastIndexOf(" PSC"));
                code = code.trim();
                Station station = Station.getStationByCode(code);
                String name = station.getShortDisplayName();
                desc = String.format(context.getString(R.string.label_n_psc), name);
            } else if (desc.contains(" TUM")) {
                String code = desc.substring(0, desc.lastIndexOf(" TUM"));
                code = code.trim();
                Station station = Station.getStationByCode(code);
                String name = station.getShortDisplayName();
                desc = String.format(context.getString(R.string.label_n_tum), name);
            } else if (desc.contains(" AVM")) {
                String code = desc.substring(0, desc.lastIndexOf(" AVM"));
                code = code.trim();
                Station station = Station.getStationByCode(code);
                String name = station.getShortDisplayName();
                desc = String.format(context.getString(R.string.label_n_avm), name);
            } else if (desc.contains(" TSO")) {
                String code = desc.substring(0, desc.lastIndexOf(" TSO"));
                code = code.trim();
                Station station = Station.getStationByCode(code);
                String name = station.getShortDisplayName();
                desc = String.format(context.getString(R.string.label_n_tso), name);
            } else if (desc.contains("AXS")) {
                desc = "AXS Station";
            } else if (desc.contains("CHEE")) {
                desc = "Cheers";
            } else if (desc.contains("DBS")) {
                desc = context.getString(R.string.label_dbs_atm);
            } else if (desc.contains("OCBC")) {
                desc = context.getString(R.string.label_ocbc_atm);
            } else if (desc.contains("UOB")) {
                desc = context.getString(R.string.label_uob_atm);
            } else if (desc.contains("EZL APP")) {
                desc = "EZ-Link Mobile App";
            } else if (desc.contains("SV11")) {
                desc = "7-Eleven";
            } else {
                // Nothing matched, and desc is already cleaned, so this call returns it unchanged;
                // getAsciiString gives the same result when applied twice.
                desc = getAsciiString(desc);
            }
        } catch (Exception e) {
            // A failure in the station lookup or formatting is logged, and the printable-ASCII
            // description is shown instead of a label.
            Logger.error(e);
            desc = getAsciiString(desc);
        }
        return desc;
    }

    /**
     * Keeps only the leading run of printable ASCII characters (0x20 to 0x7E) and trims it. The
     * scan stops at the first character outside that range rather than skipping it, so "A1", a
     * zero character and then "XYZ" give "A1", and a string starting with such a character gives
     * "". Both newTransaction and getRegistration clean descriptions through this method, so
     * registered keys must already be in this trimmed form. A null argument throws
     * NullPointerException at desc.length().
     */
    public static String getAsciiString(String desc) {
        String result = "";
        for (int j = 0; j < desc.length(); j++) {
            char ch = desc.charAt(j);
            if (ch >= 0x20 && ch <= 0x7e) {
                result += ch;
            } else {
                break;
            }
        }
        return result.trim();
    }

    /**
     * Builds a new SimpleDateFormat on every call, so no formatter instance is shared between
     * threads. For a default language of "zh", the pattern puts the AM/PM marker before the hour
     * and uses literal characters in place of the colon. Otherwise "h:mm a" gives text such as
     * 2:05 PM for 14:05, using the default locale because none is passed.
     */
    public static String getDisplayTime(Date instant) {
        if (Locale.getDefault().getLanguage().equals("zh")) {
            SimpleDateFormat format = new SimpleDateFormat("ah'时'mm'分'", Locale.getDefault());
            return format.format(instant);
        } else {
            SimpleDateFormat format = new SimpleDateFormat("h:mm a");
            return format.format(instant);
        }
    }

    /**
     * Uses the same locale switch as getDisplayTime. "zh" gets year, month and day with literal
     * separators followed by the full weekday name. Other languages get full weekday, unpadded
     * day, abbreviated month and four-digit year, with names in the default locale.
     */
    public static String getDisplayDate(Date instant) {
        if (Locale.getDefault().getLanguage().equals("zh")) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy'年'M'月'd'日' EEEE", Locale.getDefault());
            return format.format(instant);
        } else {
            SimpleDateFormat format = new SimpleDateFormat("EEEE d MMM yyyy");
            return format.format(instant);
        }
    }

    private static void register(Class clazz, int type, String desc, boolean matchDesc) {
        register(clazz, type, desc, matchDesc, null, null, 0, false);
    }

    /**
     * Delegates with icon 0, so the resulting registration reports icon 0 and confirmed false.
     */
    private static void register(Class clazz, int type, String desc, boolean matchDesc,
                                 String defaultDisplayDesc, String chineseDisplayDesc) {
        register(clazz, type, desc, matchDesc, defaultDisplayDesc, chineseDisplayDesc, 0);
    }
    /**
     * Forwards to the eight-argument String overload with confirmed false.
     */
    private static void register(Class clazz, int type, String desc, boolean matchDesc,
                                 String defaultDisplayDesc, String chineseDisplayDesc, int iconResource) {
        register(clazz, type, desc, matchDesc, defaultDisplayDesc, chineseDisplayDesc, iconResource, false);
    }
    /**
     * Array form without a confirmed argument. Every keyword in desc gets the same class, labels
     * and icon, with confirmed false.
     */
    private static void register(Class clazz, int type, String[] desc, boolean matchDesc,
                                 String defaultDisplayDesc, String chineseDisplayDesc, int iconResource) {
        register(clazz, type, desc, matchDesc, defaultDisplayDesc, chineseDisplayDesc, iconResource, false);
    }

    private static void register(Class clazz, int type, String desc, boolean matchDesc,
                                 String defaultDisplayDesc, String chineseDisplayDesc, boolean confirmed) {
        register(clazz, type, desc, matchDesc, defaultDisplayDesc, chineseDisplayDesc, 0, confirmed);
    }

    /**
     * Stores one registration record {class, default label, Chinese label, icon, confirmed}, in
     * the wildcard map (entry[1]) when matchDesc is true and otherwise in the exact map
     * (entry[2]). Registration and newTransaction read this slot order, so changing it here means
     * changing it there too. A key already in the chosen map is not replaced; the call only logs a
     * warning, so the first registration of a keyword for a code wins.
     */
    private static void register(Class clazz, int type, String desc, boolean matchDesc,
                                 String defaultDisplayDesc, String chineseDisplayDesc, int iconResource,
                                 boolean confirmed) {
        Object[] entry = ensureEntry(type);
        if (matchDesc) {
            Map<String, Object[]> wildcardMap = (Map) entry[1];
            if (wildcardMap.containsKey(desc)) {
                Logger.warn("#: wildcard keyword already mapped: %d/%s", type, desc);
            } else {
                Object[] modelRegistration = new Object[] {clazz, defaultDisplayDesc, chineseDisplayDesc, iconResource, confirmed};
                wildcardMap.put(desc, modelRegistration);
            }
        } else {
            Map<String, Object[]> keywordMap = (Map) entry[2];
            if (keywordMap.containsKey(desc)) {
                Logger.warn("#: keyword already mapped: %d/%s", type, desc);
            } else {
                Object[] modelRegistration = new Object[] {clazz, defaultDisplayDesc, chineseDisplayDesc, iconResource, confirmed};
                keywordMap.put(desc, modelRegistration);
            }
        }
    }

    /**
     * Array variant of the same logic. Each element is checked and stored on its own, so a
     * duplicate element is skipped with a warning while the rest of the array is still registered.
     * Every key gets its own new record array, though all hold the same values.
     */
    private static void register(Class clazz, int type, String[] desc, boolean matchDesc,
                                 String defaultDisplayDesc, String chineseDisplayDesc,
                                 int iconResource, boolean confirmed) {
        Object[] entry = ensureEntry(type);
        if (matchDesc) {
            Map<String, Object[]> wildcardMap = (Map) entry[1];
            for (String s : desc) {
                if (wildcardMap.containsKey(s)) {
                    Logger.warn("#: wildcard keyword already mapped: %d/%s", type, s);
                } else {
                    Object[] modelRegistration = new Object[] {clazz, defaultDisplayDesc, chineseDisplayDesc, iconResource, confirmed};
                    wildcardMap.put(s, modelRegistration);
                }
            }
        } else {
            Map<String, Object[]> keywordMap = (Map) entry[2];
            for (String s : desc) {
                if (keywordMap.containsKey(s)) {
                    Logger.warn("#: keyword already mapped: %d/%s", type, s);
                } else {
                    Object[] modelRegistration = new Object[] {clazz, defaultDisplayDesc, chineseDisplayDesc, iconResource, confirmed};
                    keywordMap.put(s, modelRegistration);
                }
            }
        }
    }

    /**
     * Sets or replaces the code's default class, with no duplicate warning, unlike keyword
     * registration. Once set, newTransaction uses this class for every record of that code and
     * ignores both keyword maps.
     */
    private static void register(Class clazz, int type) {
        Object[] entry = ensureEntry(type);
        entry[0] = clazz;
    }

    private static void register(Class clazz, int type, boolean matchDesc) {
        Object[] entry = ensureEntry(type);
        entry[0] = clazz;
    }

    /**
     * Read-only view of one registration record. Each getter indexes the array and falls back to
     * 0, false or "" if that slot throws on the cast.
     */
    public static class Registration {

        /**
         * The same array held in the keyword map, kept by reference.
         */
        private final Object[] data;

        /**
         * Package-private, so outside this package instances come from getRegistration.
         */
        Registration(Object[] data) {
            this.data = data;
        }

        /**
         * Slot 3 holds the int boxed by register, so registrations made through overloads without
         * an icon return 0 here.
         */
        public int getIconResourceId() {
            try {
                return (int) data[3];
            } catch (Exception e) {
                Logger.error(e);
            }
            return 0;
        }

        /**
         * Slot 4 holds the confirmed flag. Only registrations made with confirmed true, such as
         * the -96 "SENT" entry, return true.
         */
        public boolean isConfirmed() {
            try {
                return (boolean) data[4];
            } catch (Exception e) {
                Logger.error(e);
            }
            return false;
        }

        /**
         * Picks slot 2 when the default language is "zh" and slot 1 otherwise. The "" fallback
         * applies only if the cast throws; a null label would be returned as null.
         */
        public String getDescription() {
            try {
                int i = Locale.getDefault().getLanguage().equals("zh") ? 2 : 1;
                return (String) data[i];
            } catch (Exception e) {
                Logger.error(e);
            }
            return "";
        }
    }

    /**
     * Looks up display data for a transaction already built. It returns null when clazz is the
     * code's default class; otherwise it returns the exact-keyword registration for the cleaned
     * description, else the first wildcard key the description contains, else null. For example,
     * code 0x77 defaults to BusRefundTransaction, so for an MrtRefundTransaction from that code
     * the default test fails, both keyword maps are empty, and null is returned.
     */
    public static Registration getRegistration(Class clazz, int type, String desc) {
        try {
            // For an unregistered code, ensureEntry inserts an empty entry as a side effect.
            // newTransaction still returns UnknownTransaction for that code, because the entry has
            // no class and no keywords.
            Object[] entry = ensureEntry(type);
            // For keyword-only codes entry[0] is null, so any non-null class goes on to the
            // keyword search.
            if (clazz == entry[0]) {
                // no registration needed
                return null;
            }
            Map<String, Object[]> keywordMap = (Map) entry[2];
            desc = getAsciiString(desc);
            if (keywordMap.containsKey(desc)) {
                return new Registration(keywordMap.get(desc));
            } else {
                Map<String, Object[]> wildcardMap = (Map) entry[1];
                // Scans the same wildcard map in the same way as newTransaction. While the map is
                // unchanged, both methods pick the same key even when several could match.
                for (String p : wildcardMap.keySet()) {
                    if (desc.contains(p)) {
                        return new Registration(wildcardMap.get(p));
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(e);
        }
        return null;
    }

    /**
     * Returns the code's three-slot entry {default class, wildcard map, exact map}, creating the
     * Hashtable on first use and an empty entry for a new code. Codes become Integer keys, so -96
     * and 160 are different keys.
     */
    private static Object[] ensureEntry(int type) {
        if (map == null) {
            map = new Hashtable<>();
        }
        Object[] entry;
        if (map.containsKey(type)) {
            entry = map.get(type);
        } else {
            entry = new Object[] {null, new HashMap<String, Object[]>(), new HashMap<String, Object[]>()};
            map.put(type, entry);
        }
        return entry;
    }

    /**
     * Chooses the class in three steps: a default class for the code wins outright; otherwise the
     * cleaned description is looked up exactly, then checked for each wildcard key it contains.
     * The original displayDesc, not the cleaned one, is passed on to the constructor. An
     * unregistered code, a miss in both maps, or any exception ends in an UnknownTransaction with
     * the same fields.
     */
    private static Transaction newTransaction(long timemillis, int type, int rawAmount,
                                              String displayDesc, boolean fromDatabase) {
        try {
            if (map == null) {
                return null;
            }
            if (map.containsKey(type)) {
                Object[] entry = map.get(type);
                // For example, code 0x31 has a default class, so a record with any description,
                // even an empty one, becomes a BusTransaction.
                if (entry[0] != null) {
                    Class clazz = (Class) entry[0];
                    return newTransaction(clazz, timemillis, type, rawAmount, displayDesc, fromDatabase);
                } else {
                    Map<String, Object[]> keywordMap = (Map) entry[2];
                    // Cleaning first means trailing spaces, or bytes after a control character, do
                    // not block an exact match: "CTN " and "CTN" both hit the -96 "CTN" key.
                    String fixed = getAsciiString(displayDesc);
                    if (keywordMap.containsKey(fixed)) {
                        Class clazz = (Class) keywordMap.get(fixed)[0];
                        return newTransaction(clazz, timemillis, type, rawAmount, displayDesc, fromDatabase);
                    } else {
                        Map<String, Object[]> wildcardMap = (Map) entry[1];
                        // For example, under 0x01 "USPP24 X" misses the exact map, then contains
                        // the wildcard "USPP24" and becomes an OtherTransaction.
                        for (String p : wildcardMap.keySet()) {
                            if (fixed.contains(p)) {
                                Class clazz = (Class) wildcardMap.get(p)[0];
                                return newTransaction(clazz, timemillis, type, rawAmount, displayDesc, fromDatabase);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(e);
        }
        return new UnknownTransaction(timemillis, type, rawAmount, displayDesc, fromDatabase);
    }

    /**
     * Builds the chosen class. BusRefundTransaction is special-cased: a description with neither
     * "SVC" nor "BUS" gives MrtRefundTransaction, so "A1-B2" under 0x77 becomes an MRT refund
     * while "SVC 12" stays a bus refund. Every other class is built reflectively, so it must
     * declare a public constructor taking (long, int, int, String, boolean); getConstructor does
     * not find non-public ones. A missing or failing constructor is logged and yields
     * UnknownTransaction.
     */
    private static Transaction newTransaction(Class<? extends Transaction> clazz,
                                              long timemillis, int type, int rawAmount,
                                              String displayDesc, boolean fromDatabase) {
        try {
            if (clazz == BusRefundTransaction.class) {
                // Tests the uncleaned, case-sensitive displayDesc, so text after a control
                // character still counts here.
                if (!displayDesc.contains("SVC") && !displayDesc.contains("BUS")) {
                    return new MrtRefundTransaction(timemillis, type, rawAmount, displayDesc, fromDatabase);
                } else {
                    return new BusRefundTransaction(timemillis, type, rawAmount, displayDesc, fromDatabase);
                }
            } else {
                Constructor<? extends Transaction> constructor = clazz.getConstructor(
                        long.class, int.class, int.class, String.class, boolean.class);
                // newInstance wraps any exception from the constructor in
                // InvocationTargetException, which the catch below turns into an
                // UnknownTransaction.
                return constructor.newInstance(timemillis, type, rawAmount, displayDesc, fromDatabase);
            }
        } catch (Exception e) {
            Logger.error(e);
        }
        return new UnknownTransaction(timemillis, type, rawAmount, displayDesc, fromDatabase);
    }
}
