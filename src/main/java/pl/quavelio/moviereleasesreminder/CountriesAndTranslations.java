/*
 * Turns the two-letter language and country codes used elsewhere in the app into display names
 * taken from the app's string resources. Each of the two methods builds a fresh map and stores it
 * in a static field, so the result is shared by every instance and by any code reading the fields
 * directly. Both methods read AppController.resources, so that must be set before either is
 * called. Until a method has run, its field stays null and lookups on it fail. The names come from
 * whatever resource language is active at the time of the call.
 */
package pl.quavelio.moviereleasesreminder;

import java.util.HashMap;

/**
 * Subclasses an activity but holds no instance state of its own, so any instance can be used to
 * fill the shared maps.
 */
public class CountriesAndTranslations extends MovieInfoActivity {

    /**
     * Static, so one map serves the whole process. It holds null until
     * createISOForCountriesHashMap runs, and calling get on it before then throws a
     * NullPointerException. Keys are uppercase, and HashMap lookups are case-sensitive, so "pl"
     * does not find the "PL" entry.
     */
    static HashMap <String , String> isoCountries; //Map of 2-letter country codes to country names
    /**
     * Static and null until createISOForLanguagesCodesHashMap runs. Keys are lowercase, matching
     * the form produced by Locale.getLanguage().toLowerCase() in DataDownloader. An uppercase code
     * such as "EN" finds nothing and get returns null.
     */
    static HashMap <String , String> isoTranslations; //Map of 2-letter language codes to language names

    /**
     * Fills isoTranslations with one lowercase code per language, each mapped to the matching
     * resource string. It does no lookups itself, so callers must handle null from get for any
     * code not listed here.
     */
    public void createISOForLanguagesCodesHashMap(){
        // A new map replaces the old one instead of clearing it, so calling again discards the
        // earlier entries and re-reads every string. This is how names pick up a changed resource
        // language.
        isoTranslations = new HashMap<>();
        // Each value is resolved now and stored as a plain String, so the map does not follow
        // later resource changes unless the method is called again.
        isoTranslations.put("en", AppController.resources.getString(R.string.english));
        isoTranslations.put("es", AppController.resources.getString(R.string.spanish));
        isoTranslations.put("ja", AppController.resources.getString(R.string.japanese));
        isoTranslations.put("de", AppController.resources.getString(R.string.german));
        // The same two letters can appear in both maps with different meanings, because the key
        // case and the map differ. Here "pl" means the language, while "PL" in isoCountries means
        // the country.
        isoTranslations.put("pl", AppController.resources.getString(R.string.polish));
        isoTranslations.put("fr", AppController.resources.getString(R.string.french));
        isoTranslations.put("ar", AppController.resources.getString(R.string.arabic));
        isoTranslations.put("pt", AppController.resources.getString(R.string.portuguese));
        isoTranslations.put("vi", AppController.resources.getString(R.string.vietnamese));
        isoTranslations.put("ru", AppController.resources.getString(R.string.russian));
        isoTranslations.put("zh", AppController.resources.getString(R.string.chinese));
        isoTranslations.put("it", AppController.resources.getString(R.string.italian));
        isoTranslations.put("el", AppController.resources.getString(R.string.greek));
        isoTranslations.put("sv", AppController.resources.getString(R.string.swedish));
        isoTranslations.put("hi", AppController.resources.getString(R.string.hindi));
        isoTranslations.put("no", AppController.resources.getString(R.string.norwegian));
        // "uk" here is a language key, so isoTranslations.get("uk") returns the Ukrainian string.
        // isoCountries.get("UK") returns the united_kingdom string instead, since the two maps
        // never share lookups.
        isoTranslations.put("uk", AppController.resources.getString(R.string.ukrainian));
        isoTranslations.put("sl", AppController.resources.getString(R.string.slovenian));
        isoTranslations.put("sk", AppController.resources.getString(R.string.slovak));
        isoTranslations.put("nl", AppController.resources.getString(R.string.dutch));
        isoTranslations.put("lv", AppController.resources.getString(R.string.latvian));
        isoTranslations.put("lt", AppController.resources.getString(R.string.lithuanian));
        isoTranslations.put("ko", AppController.resources.getString(R.string.korean));
        isoTranslations.put("ka", AppController.resources.getString(R.string.georgian));
        isoTranslations.put("is", AppController.resources.getString(R.string.icelandic));
        isoTranslations.put("hu", AppController.resources.getString(R.string.hungarian));
        isoTranslations.put("he", AppController.resources.getString(R.string.hebrew));
        isoTranslations.put("ga", AppController.resources.getString(R.string.irish));
        isoTranslations.put("et", AppController.resources.getString(R.string.estonian));
        isoTranslations.put("da", AppController.resources.getString(R.string.danish));
        isoTranslations.put("cy", AppController.resources.getString(R.string.welsh));
        isoTranslations.put("cs", AppController.resources.getString(R.string.czech));
        isoTranslations.put("ca", AppController.resources.getString(R.string.catalan));
        isoTranslations.put("bg", AppController.resources.getString(R.string.bulgarian));
        isoTranslations.put("be", AppController.resources.getString(R.string.belarusian));
        isoTranslations.put("af", AppController.resources.getString(R.string.afrikaans));
        isoTranslations.put("fi", AppController.resources.getString(R.string.finnish));
        isoTranslations.put("bn", AppController.resources.getString(R.string.bengali));
        isoTranslations.put("hy", AppController.resources.getString(R.string.armenian));
        isoTranslations.put("hr", AppController.resources.getString(R.string.croatian));
        isoTranslations.put("mk", AppController.resources.getString(R.string.macedonian));
        isoTranslations.put("mn", AppController.resources.getString(R.string.mongolian));
        isoTranslations.put("tr", AppController.resources.getString(R.string.turkish));
        isoTranslations.put("id", AppController.resources.getString(R.string.indonesian));
        isoTranslations.put("sr", AppController.resources.getString(R.string.serbian));
        isoTranslations.put("gd", AppController.resources.getString(R.string.scottish));
        isoTranslations.put("lb", AppController.resources.getString(R.string.luxembourgish));
        // "my" resolves to the burmese string in this map, while "MY" in isoCountries resolves to
        // malaysia. A caller that uppercases or lowercases a code before looking it up therefore
        // gets a different name, or null.
        isoTranslations.put("my", AppController.resources.getString(R.string.burmese));
        isoTranslations.put("pa", AppController.resources.getString(R.string.punjabi));
        isoTranslations.put("sw", AppController.resources.getString(R.string.swahili));
        isoTranslations.put("ta", AppController.resources.getString(R.string.tamil));
        isoTranslations.put("th", AppController.resources.getString(R.string.thai));
        isoTranslations.put("tk", AppController.resources.getString(R.string.turkmen));
        isoTranslations.put("uz", AppController.resources.getString(R.string.uzbek));
        isoTranslations.put("ur", AppController.resources.getString(R.string.urdu));
        isoTranslations.put("fa", AppController.resources.getString(R.string.persian));
        isoTranslations.put("ms", AppController.resources.getString(R.string.malay));
        isoTranslations.put("mr", AppController.resources.getString(R.string.marathi));
        isoTranslations.put("jv", AppController.resources.getString(R.string.javanese));
        // No key is written twice in this method, so no later put overwrites an earlier one.
        isoTranslations.put("te", AppController.resources.getString(R.string.telugu));
    }

    /**
     * Fills isoCountries with uppercase two-letter codes, each mapped to a resource string. The
     * keys are in the same case as DataDownloader.getUserLocale returns from the SIM or network,
     * so that result can be used directly as a key. No default entry exists, so unknown codes give
     * null.
     */
    public void createISOForCountriesHashMap(){
        // Replaced instead of cleared, for the same reason as in the language method. Repeated
        // calls rebuild the whole map from the current resources.
        isoCountries = new HashMap<>();
        // Entries are not sorted, and HashMap does not keep insertion order anyway, so the order
        // of these lines has no effect on lookups or on iteration.
        isoCountries.put("PL", AppController.resources.getString(R.string.poland));
        // Both "UK" and "GB" are keys, mapping to two different resource strings. Either code
        // therefore resolves to a name, and the text shown depends on which code the data source
        // supplied.
        isoCountries.put("UK", AppController.resources.getString(R.string.united_kingdom));
        isoCountries.put("US", AppController.resources.getString(R.string.united_states));
        isoCountries.put("AU", AppController.resources.getString(R.string.australia));
        isoCountries.put("AT", AppController.resources.getString(R.string.austria));
        isoCountries.put("AR", AppController.resources.getString(R.string.argentina));
        isoCountries.put("BD", AppController.resources.getString(R.string.bangladesh));
        isoCountries.put("BE", AppController.resources.getString(R.string.belgium));
        isoCountries.put("BG", AppController.resources.getString(R.string.bulgaria));
        isoCountries.put("BR", AppController.resources.getString(R.string.brazil));
        isoCountries.put("BY", AppController.resources.getString(R.string.belarus));
        isoCountries.put("CA", AppController.resources.getString(R.string.canada));
        isoCountries.put("CH", AppController.resources.getString(R.string.switzerland));
        isoCountries.put("CL", AppController.resources.getString(R.string.chile));
        isoCountries.put("CN", AppController.resources.getString(R.string.china));
        isoCountries.put("CO", AppController.resources.getString(R.string.colombia));
        isoCountries.put("CZ", AppController.resources.getString(R.string.czechia));
        isoCountries.put("DE", AppController.resources.getString(R.string.germany));
        isoCountries.put("DK", AppController.resources.getString(R.string.denmark));
        isoCountries.put("EE", AppController.resources.getString(R.string.estonia));
        isoCountries.put("EG", AppController.resources.getString(R.string.egypt));
        isoCountries.put("ES", AppController.resources.getString(R.string.spain));
        isoCountries.put("FI", AppController.resources.getString(R.string.finland));
        isoCountries.put("FR", AppController.resources.getString(R.string.france));
        // This and the "UK" entry are separate keys, so changing one resource string does not
        // change the name shown for the other code.
        isoCountries.put("GB", AppController.resources.getString(R.string.great_britain));
        isoCountries.put("GE", AppController.resources.getString(R.string.georgia));
        isoCountries.put("GL", AppController.resources.getString(R.string.greenland));
        isoCountries.put("GR", AppController.resources.getString(R.string.greece));
        isoCountries.put("HK", AppController.resources.getString(R.string.hong_kong));
        isoCountries.put("HN", AppController.resources.getString(R.string.honduras));
        isoCountries.put("HR", AppController.resources.getString(R.string.croatia));
        // "ID" is the country key. The lowercase "id" in isoTranslations is the language key, and
        // the two never collide because they live in separate maps.
        isoCountries.put("ID", AppController.resources.getString(R.string.indonesia));
        isoCountries.put("IE", AppController.resources.getString(R.string.ireland));
        isoCountries.put("IL", AppController.resources.getString(R.string.israel));
        isoCountries.put("IN", AppController.resources.getString(R.string.india));
        isoCountries.put("IQ", AppController.resources.getString(R.string.iraq));
        isoCountries.put("IR", AppController.resources.getString(R.string.iran));
        // "IS" for the country and "is" for the language are another case pair that depends on
        // callers keeping the expected letter case.
        isoCountries.put("IS", AppController.resources.getString(R.string.iceland));
        isoCountries.put("IT", AppController.resources.getString(R.string.italy));
        isoCountries.put("JM", AppController.resources.getString(R.string.jamaica));
        isoCountries.put("JP", AppController.resources.getString(R.string.japan));
        // Only this one code is mapped to the korea string, so any other code a data source uses
        // for the same country finds no name.
        isoCountries.put("KR", AppController.resources.getString(R.string.korea));
        isoCountries.put("KZ", AppController.resources.getString(R.string.kazakhstan));
        isoCountries.put("LR", AppController.resources.getString(R.string.liberia));
        isoCountries.put("LT", AppController.resources.getString(R.string.lithuania));
        isoCountries.put("LK", AppController.resources.getString(R.string.sri_lanka));
        isoCountries.put("LV", AppController.resources.getString(R.string.latvia));
        isoCountries.put("LY", AppController.resources.getString(R.string.libya));
        isoCountries.put("MD", AppController.resources.getString(R.string.moldova));
        isoCountries.put("MX", AppController.resources.getString(R.string.mexico));
        isoCountries.put("MY", AppController.resources.getString(R.string.malaysia));
        isoCountries.put("NG", AppController.resources.getString(R.string.nigeria));
        isoCountries.put("NL", AppController.resources.getString(R.string.netherlands));
        isoCountries.put("NO", AppController.resources.getString(R.string.norway));
        isoCountries.put("NZ", AppController.resources.getString(R.string.new_zeland));
        isoCountries.put("PE", AppController.resources.getString(R.string.peru));
        isoCountries.put("PH", AppController.resources.getString(R.string.phillipines));
        isoCountries.put("PK", AppController.resources.getString(R.string.pakistan));
        isoCountries.put("PR", AppController.resources.getString(R.string.puerto_rico));
        isoCountries.put("PT", AppController.resources.getString(R.string.portugal));
        isoCountries.put("PY", AppController.resources.getString(R.string.paraguay));
        isoCountries.put("RO", AppController.resources.getString(R.string.romania));
        isoCountries.put("RS", AppController.resources.getString(R.string.serbia));
        // Values are fetched one by one through getString. A missing resource here would throw and
        // leave the map partly filled, because the field was assigned before the puts.
        isoCountries.put("RU", AppController.resources.getString(R.string.russia));
        isoCountries.put("SA", AppController.resources.getString(R.string.saudi_arabia));
        isoCountries.put("SE", AppController.resources.getString(R.string.sweden));
        isoCountries.put("SG", AppController.resources.getString(R.string.singapore));
        isoCountries.put("SI", AppController.resources.getString(R.string.slovenia));
        isoCountries.put("SK", AppController.resources.getString(R.string.slovakia));
        isoCountries.put("TH", AppController.resources.getString(R.string.thailand));
        isoCountries.put("TN", AppController.resources.getString(R.string.tunisia));
        isoCountries.put("TR", AppController.resources.getString(R.string.turkey));
        isoCountries.put("UA", AppController.resources.getString(R.string.ukraine));
        isoCountries.put("UG", AppController.resources.getString(R.string.uganda));
        isoCountries.put("UY", AppController.resources.getString(R.string.uruguay));
        isoCountries.put("UZ", AppController.resources.getString(R.string.uzbekistan));
        isoCountries.put("VE", AppController.resources.getString(R.string.venezuela));
        isoCountries.put("VN", AppController.resources.getString(R.string.vietnam));
        isoCountries.put("ZA", AppController.resources.getString(R.string.south_africa));
        isoCountries.put("ZW", AppController.resources.getString(R.string.zimbabwe));
        // Entries added after the mostly alphabetical block behave the same as the others. Lookups
        // depend only on the key, not on where the put appears.
        isoCountries.put("TT", AppController.resources.getString(R.string.trinidad));
        isoCountries.put("LU", AppController.resources.getString(R.string.luxembourg));
        isoCountries.put("DZ", AppController.resources.getString(R.string.algeria));
        isoCountries.put("EC", AppController.resources.getString(R.string.ecuador));
        isoCountries.put("ET", AppController.resources.getString(R.string.ethiopia));
        isoCountries.put("BO", AppController.resources.getString(R.string.bolivia));
        isoCountries.put("DO", AppController.resources.getString(R.string.dominican));
        isoCountries.put("SY", AppController.resources.getString(R.string.syria));
        isoCountries.put("SD", AppController.resources.getString(R.string.sudan));
        isoCountries.put("JO", AppController.resources.getString(R.string.jordan));
        // A new code needs a put here plus a matching string resource. The key must be uppercase,
        // or lookups made with uppercase codes will miss it.
        isoCountries.put("AE", AppController.resources.getString(R.string.united_arab_emirates));
    }
}
