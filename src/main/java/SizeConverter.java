/*
 * Converts clothing and shoe sizes between regional size systems using fixed tables held in static
 * fields. Within a category, the regional size arrays line up by position, so position i in one
 * region corresponds to position i in another. International letter rows have fewer entries and
 * are linked through index maps instead. Callers take a category index from getCategories, a
 * region index from getRegions and a size index from getSizes, then pass all of them to
 * convertSize, which returns the matching size text.
 */
import java.util.Vector;

public final class SizeConverter {
    /**
     * These labels are stored in the tables and passed to Localizer.getString for display, while
     * convertSize compares raw region labels against the literal "International".
     */
    static String russia = "Russia";
    static String germany = "Germany";
    static String france = "France";
    static String italy = "Itally";
    static String greatBritain = "Great Britain";
    static String usa = "USA";
    static String international = "International";
    static String menClothes = "Men's clothes";
    static String womenClothes = "Women's clothes";
    static String menShoes = "Men's shoes";
    static String womenShoes = "Women's shoes";
    static String shirts = "Shirts";
    static String kidShoes = "Kid's shoes";
    static String kidClothes = "Kid's clothes";
    
    /**
     * Returns names in categories order, so a position picked from this list is the category index
     * expected by getRegions, getSizes and convertSize.
     */
    public static Vector getCategories(){
	Vector res = new Vector();
	for (int i=0;i<categories.length;i++)
	    res.addElement(Localizer.getString(categories[i].name));
	return res;
    }
    /**
     * Region order differs between tables: men's clothes list Russia before Germany, and women's
     * clothes list them the other way round. A region index is therefore meaningful only together
     * with its category, and an out-of-range index throws ArrayIndexOutOfBoundsException.
     */
    public static Vector getRegions(int category){
	Vector res = new Vector();
	for (int i=0;i<categories[category].regions.length;i++)
	    res.addElement(Localizer.getString(categories[category].regions[i].label));
	return res;
    }
    
    /**
     * The seven regional entries line up by position; for example, position 3 reads 50 in Russia,
     * 48 in France and 37 in the USA. Italian sizes are ranges kept as single strings, and nothing
     * here is parsed as a number.
     */
    static String[] russiaMenClothesSizes = new String[] {"44", "46", "48", "50", "52", "54", "56"};
    static String[] germanyMenClothesSizes = new String[] {"44", "46", "48", "50", "52", "54", "56"};
    static String[] franceMenClothesSizes = new String[] {"42", "44", "46", "48", "50", "52", "54"};
    static String[] italyMenClothesSizes = new String[] {"42-44", "44-46", "46-48", "48-50", "50-52", "52-54", "54-56"};
    static String[] greatBritainMenClothesSizes = new String[] {"34", "35", "36", "37", "38", "39", "40"};
    static String[] usaMenClothesSizes = new String[] {"34", "35", "36", "37", "38", "39", "40"};
    /**
     * Six letter entries do not align with the regional arrays, so convertSize reaches them only
     * through index maps.
     */
    static String[] letterSizes = new String[] {"S", "M", "L", "XL", "XXL", "XXXL"};
    static RegionSizes[] menClothesSizeTable = new RegionSizes[] {
	new RegionSizes(international, letterSizes),
	new RegionSizes(russia, russiaMenClothesSizes),
	new RegionSizes(germany, germanyMenClothesSizes),
	new RegionSizes(france, franceMenClothesSizes),
	new RegionSizes(italy, italyMenClothesSizes),
	new RegionSizes(greatBritain, greatBritainMenClothesSizes),
	new RegionSizes(usa, usaMenClothesSizes)
    };
    /**
     * There are ten aligned positions per region, and "N/A" fills positions where a region has no
     * equivalent. For example, Russia 56 at position 8 converts to "N/A" in France.
     */
    static String[] russiaWomenClothesSizes = new String[] {"40", "42", "44", "46", "48", "50", "52", "54", "56", "58"};
    static String[] germanyWomenClothesSizes = new String[] {"34", "36", "38", "40", "42", "44", "46", "48", "50", "52"};
    static String[] franceWomenClothesSizes = new String[] {"36", "38", "40", "42", "44", "46", "48", "50", "N/A", "N/A"};
    static String[] italyWomenClothesSizes = new String[] {"38", "40", "42", "44", "46", "48", "50", "52", "N/A", "N/A"};
    static String[] greatBritainWomenClothesSizes = new String[] {"8", "10", "12", "14", "16", "18", "20", "22", "N/A", "N/A"};
    static String[] usaWomenClothesSizes = new String[] {"6", "8", "10", "12", "14", "16", "18", "20", "N/A", "N/A"};
    static String[] womenLetterSizes = new String[] {"XS", "S", "M", "L", "XL", "XXL", "XXXL"};
    // each entry links an international size (from, 1-based) to a regional size (to, 1-based)
    static IndexMap[] menClothesIndexMaps = new IndexMap[] {
	new IndexMap() {{from=1;to=1;}},
	new IndexMap() {{from=2;to=2;}},
	new IndexMap() {{from=3;to=3;}},
	new IndexMap() {{from=3;to=4;}},
	new IndexMap() {{from=4;to=4;}},
	new IndexMap() {{from=4;to=5;}},
	new IndexMap() {{from=5;to=6;}},
	new IndexMap() {{from=6;to=7;}},
	new IndexMap() {{from=7;to=7;}},
    };
    /**
     * Each of the seven women's letter sizes maps to one or two of the ten regional positions. For
     * example, from=3 (M) covers positions 4 and 5, which are 46 and 48 in Russia. Every entry is
     * an anonymous IndexMap subclass whose instance initializer sets both fields.
     */
    static IndexMap[] womenClothesIndexMaps = new IndexMap[] {
	new IndexMap() {{from=1;to=1;}},
	new IndexMap() {{from=1;to=2;}},
	new IndexMap() {{from=2;to=3;}},
	new IndexMap() {{from=3;to=4;}},
	new IndexMap() {{from=3;to=5;}},
	new IndexMap() {{from=4;to=6;}},
	new IndexMap() {{from=5;to=7;}},
	new IndexMap() {{from=5;to=8;}},
	new IndexMap() {{from=6;to=9;}},
	new IndexMap() {{from=7;to=10;}},
    };
    static RegionSizes[] womenClothesSizeTable = new RegionSizes[] {
	new RegionSizes(international, womenLetterSizes),
	new RegionSizes(germany, germanyWomenClothesSizes),
	new RegionSizes(russia, russiaWomenClothesSizes),
	new RegionSizes(france, franceWomenClothesSizes),
	new RegionSizes(italy, italyWomenClothesSizes),
	new RegionSizes(greatBritain, greatBritainWomenClothesSizes),
	new RegionSizes(usa, usaWomenClothesSizes)
    };
    /**
     * Shoe categories have no international row, so conversion is purely by position; for example,
     * Germany 38 at position 3 gives 7,5 in the USA. Half sizes use a comma and stay plain
     * strings.
     */
    static String[] russiaWomenShoeSizesEu = new String[] {"35,5", "36", "36,5", "37", "37,5", "38", "38,5", "39", "40", "41", "42", "43"};
    static String[] germanyWomenShoeSizesEu = new String[] {"36", "37", "37,5", "38", "38,5", "39", "40", "41", "42", "43", "44", "45"};
    static String[] franceWomenShoeSizesEu = new String[] {"36", "37", "37,5", "38", "38,5", "39", "40", "41", "42", "43", "44", "45"};
    static String[] italyWomenShoeSizesEu = new String[] {"36", "37", "37,5", "38", "38,5", "39", "40", "41", "42", "43", "44", "45"};
    static String[] greatBritainWomenShoeSizes = new String[] {"3,5", "4", "4,5", "5", "5,5", "6", "6,5", "7", "7,5", "8", "9,5", "10,5"};
    static String[] usaWomenShoeSizes = new String[] {"6", "6,5", "7", "7,5", "8", "8,5", "9", "9,5", "10", "10,5", "12", "13"};
    static RegionSizes[] womenShoesSizeTable = new RegionSizes[] {
	new RegionSizes(germany, germanyWomenShoeSizesEu),
	new RegionSizes(russia, russiaWomenShoeSizesEu),
	new RegionSizes(france, franceWomenShoeSizesEu),
	new RegionSizes(italy, italyWomenShoeSizesEu),
	new RegionSizes(greatBritain, greatBritainWomenShoeSizes),
	new RegionSizes(usa, usaWomenShoeSizes)
    };
    /**
     * There are nine aligned positions per region; for example, position 5 reads 44 in Germany, 10
     * in Great Britain and 10,5 in the USA.
     */
    static String[] russiaMenShoeSizes = new String[] {"38", "38,5", "39", "40", "41", "42", "43" ,"44", "45"};
    static String[] germanyMenShoeSizes = new String[] {"39", "40", "41", "42", "43", "44", "45", "46", "47"};
    static String[] franceMenShoeSizes = new String[] {"39", "40", "41", "42", "43", "44", "45", "46", "47"};
    static String[] italyMenShoeSizes = new String[] {"39", "40", "41", "42", "43", "44", "45", "46", "47"};
    static String[] greatBritainMenShoeSizes = new String[] {"6,5", "7", "7,5", "8", "8,5", "10", "11", "12", "13,5"};
    static String[] usaMenShoeSizes = new String[] {"7", "7,5", "8", "8,5", "9", "10,5", "11,5", "12,5", "14"};
    static RegionSizes[] menShoesSizeTable = new RegionSizes[] {
	new RegionSizes(germany, germanyMenShoeSizes),
	new RegionSizes(russia, russiaMenShoeSizes),
	new RegionSizes(france, franceMenShoeSizes),
	new RegionSizes(italy, italyMenShoeSizes),
	new RegionSizes(greatBritain, greatBritainMenShoeSizes),
	new RegionSizes(usa, usaMenShoeSizes)
    };
    static String[] russiaShirtSizes = new String[] {"37", "38", "39/40", "41", "42", "43", "45", "46"};
    static String[] germanyShirtSizes = new String[] {"37", "38", "39/40", "41", "42", "43", "45", "46"};
    static String[] franceShirtSizes = new String[] {"37", "38", "39/40", "41", "42", "43", "45", "46"};
    static String[] italyShirtSizes = new String[] {"37", "38", "39/40", "41", "42", "43", "45", "46"};
    static String[] greatBritainShirtSizes = new String[] {"14,5", "15", "15,5", "16", "16,5", "17", "18", "18,5"};
    static String[] usaShirtSizes = new String[] {"14,5", "15", "15,5", "16", "16,5", "17", "18", "18,5"};
    static RegionSizes[] shirtsSizeTable = new RegionSizes[] {
	new RegionSizes(germany, germanyShirtSizes),
	new RegionSizes(russia, russiaShirtSizes),
	new RegionSizes(france, franceShirtSizes),
	new RegionSizes(italy, italyShirtSizes),
	new RegionSizes(greatBritain, greatBritainShirtSizes),
	new RegionSizes(usa, usaShirtSizes)
    };
    /**
     * The British and US values restart from low numbers partway (British 13,5 is followed by 1),
     * so order comes from position, not numeric value.
     */
    static String[] russiaKidShoeSizes = new String[] {"17", "18", "19", "20", "21", "22", "23", "24", "25", "26", "27", "28", "29", "30", "31", "31,5", "32", "33", "33,5", "34", "34,5", "35", "36", "36,5", "37", "37,5", "38", "39"};
    static String[] germanyKidShoeSizes = new String[] {"18", "19", "20", "21", "22", "23", "24", "25", "26", "27", "28", "29", "30", "31", "32", "32,5", "33", "34", "34,5", "35", "35,5", "36", "37", "37,5", "38", "38,5", "39", "40"};  
    static String[] franceKidShoeSizes = new String[] {"18", "19", "20", "21", "22", "23", "24", "25", "26", "27", "28", "29", "30", "31", "32", "32,5", "33", "34", "34,5", "35", "35,5", "36", "37", "37,5", "38", "38,5", "39", "40"};
    static String[] italyKidShoeSizes = new String[] {"18", "19", "20", "21", "22", "23", "24", "25", "26", "27", "28", "29", "30", "31", "32", "32,5", "33", "34", "34,5", "35", "35,5", "36", "37", "37,5", "38", "38,5", "39", "40"};
    static String[] greatBritainKidShoeSizes = new String[] {"2", "3", "4", "4,5", "5", "6", "7",  "8",  "8,5",  "9",  "10",  "11",  "11,5",  "12", "13", "13,5", "1", "1,5", "2", "2,5", "3", "3,5", "4", "4,5", "5", "5,5", "6", "6,5"};
    static String[] usaKidShoeSizes = new String[] {"1", "1,5", "3", "4", "5", "5,5", "6", "7", "8", "9", "9,5", "10", "11", "12", "12,5", "13", "2", "2,5", "3", "3,5", "4", "4,5", "5", "5,5", "6", "6,5", "7", "7,5"};
    static RegionSizes[] kidShoesSizeTable = new RegionSizes[] {
	new RegionSizes(germany, germanyKidShoeSizes),
	new RegionSizes(russia, russiaKidShoeSizes),
	new RegionSizes(france, franceKidShoeSizes),
	new RegionSizes(italy, italyKidShoeSizes),
	new RegionSizes(greatBritain, greatBritainKidShoeSizes),
	new RegionSizes(usa, usaKidShoeSizes)
    };
    /**
     * The international letter row of kid clothes has five entries against six regional ones. It
     * is placed last in its table, at region index 6, rather than first.
     */
    static String[] russiaKidClothesSizes = new String[] {"28", "30", "32", "34", "36", "38"};
    static String[] germanyKidClothesSizes = new String[] {"40", "50", "60", "70", "80", "90"};
    static String[] franceKidClothesSizes = new String[] {"40", "50", "60", "70", "80", "90"};
    static String[] italyKidClothesSizes = new String[] {"40", "50", "60", "70", "80", "90"};
    static String[] greatBritainKidClothesSizes = new String[] {"16", "20", "24", "28", "32", "38"};;
    static String[] usaKidClothesSizes = new String[] {"2", "4", "6", "8", "10", "12"};
    static String[] kidLetterSizes = new String[] {"XXS", "XS", "S", "M", "L"};
    static RegionSizes[] kidClothesSizeTable = new RegionSizes[] {
	new RegionSizes(germany, germanyKidClothesSizes),
	new RegionSizes(russia, russiaKidClothesSizes),
	new RegionSizes(france, franceKidClothesSizes),
	new RegionSizes(italy, italyKidClothesSizes),
	new RegionSizes(greatBritain, greatBritainKidClothesSizes),
	new RegionSizes(usa, usaKidClothesSizes),
	new RegionSizes(international, kidLetterSizes)
    };
    /**
     * Uses the same 1-based format as the clothing maps; for example, from=4 links to regional
     * positions 4 and 5.
     */
    static IndexMap[] shirtsIndexMaps = new IndexMap[] {
	new IndexMap() {{from=1;to=1;}},
	new IndexMap() {{from=2;to=2;}},
	new IndexMap() {{from=3;to=3;}},
	new IndexMap() {{from=4;to=4;}},
	new IndexMap() {{from=4;to=5;}},
	new IndexMap() {{from=5;to=6;}}			
    };
    
    // one entry per category; null where the category has no international sizes
    static IndexMap[][] indexMaps = new IndexMap[][]{
	menClothesIndexMaps,
	womenClothesIndexMaps,
	null, null, null, null,
	shirtsIndexMaps
    };
    /**
     * A category index is a position both here and in indexMaps, which convertSize reads with the
     * same index. Static fields initialize in textual order, so any table referenced here must be
     * declared above this line, or it would still be null when this array is built.
     */
    static CategorySizes[] categories = new CategorySizes[] {
	new CategorySizes(menClothes, menClothesSizeTable),
	new CategorySizes(womenClothes, womenClothesSizeTable),
	new CategorySizes(womenShoes, womenShoesSizeTable),
	new CategorySizes(menShoes, menShoesSizeTable),
	new CategorySizes(shirts, shirtsSizeTable),
	new CategorySizes(kidShoes, kidShoesSizeTable),
	new CategorySizes(kidClothes, kidClothesSizeTable)
    };
    /**
     * When both regions are the same, the source size is returned unchanged. From an international
     * row that has index maps, every map entry whose from equals index+1 contributes a target
     * size, and the results are joined with ", ". For example, men's clothes L (category 0, region
     * 0, index 2) converted to Russia (region 1) matches from=3 twice and yields "48, 50".
     * Otherwise the size is read at the same position.
     */
    public static String convertSize (int category, int from, int to, int index){
	StringBuffer res = new StringBuffer();
	System.out.println("from " + SizeConverter.categories[category].regions[from].label);
	if (from!=to) {
	    // The label check uses the unlocalized string, so it does not depend on Localizer.
	    // Categories whose indexMaps entry is null skip this branch and convert by position.
	    if (indexMaps[category]!=null && SizeConverter.categories[category].regions[from].label.equals("International")) {
		int count = 0;
		for (int p=0;p<indexMaps[category].length;p++) {
		    // Map positions are 1-based, so index+1 turns the 0-based selection into a map key. If
		    // no entry matches, an empty string is returned.
		    if (indexMaps[category][p].from == index+1) {
			if (count>0) res.append(", ");
			res.append (SizeConverter.categories[category].regions[to].sizes[indexMaps[category][p].to-1]);
			count++;
		    }
		}
	    } else {
		// When the target is international, the map entry at position index is read directly,
		// which requires a non-null map array with more than index entries. For example, men's
		// clothes Russia 50 (index 3) reads entry {3,4} and yields L.
		if (SizeConverter.categories[category].regions[to].label.equals("International"))
		    res.append (SizeConverter.categories[category].regions[to].sizes[indexMaps[category][index].from-1]);
		else res.append (SizeConverter.categories[category].regions[to].sizes[index]);
	    }
	} else {
	    res.append (SizeConverter.categories[category].regions[from].sizes[index]);
	}
	return res.toString();
    }
    /**
     * Returns the sizes in table order, so a position in this list is the index that convertSize
     * expects for this category and region.
     */
    public static Vector getSizes (int category, int region) {
	Vector res = new Vector();
	for (int i=0;i<SizeConverter.categories[category].regions[region].sizes.length;i++)
	    res.addElement (SizeConverter.categories[category].regions[region].sizes[i]);
	return res;
    }

}
